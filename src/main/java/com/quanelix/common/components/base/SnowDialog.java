/*
 * An AWT dialog that keeps its owner frame, hides and disposes itself when the window close
 * control is used, and can be positioned centered over the owner.
 */
package com.quanelix.common.components.base;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SnowDialog extends Dialog {

    public static final Dimension STANDARD_BUTTON_SIZE = new Dimension(72, 24);

    public static final Font STANDARD_TEXT_FONT = new Font("Arial", Font.PLAIN, 12);

    private Frame owner;

    protected static final Font DEFAULT_DIALOG_FONT = new Font("Arial", Font.PLAIN, 12);

    public SnowDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);

        this.owner = owner;

        // Routes the close box through close, so closing by window and closing by code behave the
        // same.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });

    }

    /**
     * Hides and disposes this dialog.
     */
    public void close() {

        setVisible(false);
        dispose();

    }

    /**
     * Centers this dialog on its parent window, shifted by the given offsets.
     */
    public void centerLocation(int offX, int offY) {

        // Requires a non-null owner; with the owner at (100, 50) and 800 by 600, and this dialog
        // 200 by 100, the result is (400, 300), so call this after sizing the dialog since its
        // current size is used.
        Point loc = owner.getLocation();
        Rectangle bounds  = owner.getBounds();
        loc.x += ((bounds.width / 2) - (getSize().width / 2)) + offX;
        loc.y += ((bounds.height / 2) - (getSize().height / 2)) + offY;
        setLocation(loc);
    }

    public void centerLocation() {
        centerLocation(0,0);
    }

    /**
     * Returns the parent frame.
     */
    public Frame getParentFrame() {
        return owner;
    }
}
