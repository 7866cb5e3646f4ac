/*
 * Paints a small fixed-size button showing two right-pointing chevrons and the count given to the
 * constructor, drawn over whatever the superclass paints. When the inherited mouse_over flag is
 * set, it first fills the interior white and outlines it with a border whose corners are cut by
 * single pixels. Preferred and minimum sizes are both fixed at 27 by 18.
 */
package com.quanelix.common.components.base;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

public class ExcessTabLauncher extends JSimpleImageButton {
    private static final Font defaultFont = new Font("Arial", Font.PLAIN, 9);
    private static final Color foregroundColor = Color.black;
    private static final Color mouseOverBackground = Color.white;
    private static final Color mouseOverForeground = new Color(113, 111, 100);

    public static final int gPreferredWidth = 27;
    public static final int gPreferredHeight = 18;
    
    /**
     * Set only in the constructor, so showing a different count needs a new instance.
     */
    private int totalExcess;

    public ExcessTabLauncher(int totalExcess) {
        this.totalExcess = totalExcess;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        int width = this.getSize().width;
        int height = this.getSize().height;
        
        g.setColor(foregroundColor);

        // The border edges stop two pixels short of each corner, and one dot per corner closes the
        // gap, which rounds the outline.
        if (mouse_over) {
            g.setColor(mouseOverBackground);
            g.fillRect(1, 1, width - 2, height - 2);

            g.setColor(mouseOverForeground);
            g.drawLine(0, 2, 0, height - 3);
            g.drawLine(2, 0, width - 3, 0);
            g.drawLine(2, 0, width - 3, 0);
            g.drawLine(width - 1, 2, width - 1, height - 3);
            g.drawLine(2, height - 1, width - 3, height - 1);

            g.drawLine(1, 1, 1, 1);
            g.drawLine(1, height - 2, 1, height - 2);
            g.drawLine(width - 2, 1, width - 2, 1);
            g.drawLine(width - 2, height - 2, width - 2, height - 2);
        }

        // The chevrons and count are black normally, but take the grey border colour left by the
        // hover branch.
        g.drawLine(2, 2, 3, 2);
        g.drawLine(3, 3, 4, 3);
        g.drawLine(4, 4, 5, 4);
        g.drawLine(3, 5, 4, 5);
        g.drawLine(2, 6, 3, 6);

        g.drawLine(6, 2, 7, 2);
        g.drawLine(7, 3, 8, 3);
        g.drawLine(8, 4, 9, 4);
        g.drawLine(7, 5, 8, 5);
        g.drawLine(6, 6, 7, 6);

        g.setFont(defaultFont);
        g.drawString(String.valueOf(totalExcess), 9, 14);
    }

    public Dimension getPreferredSize() {
        return new Dimension(gPreferredWidth, gPreferredHeight);
    }

    /**
     * Returning the preferred size keeps layouts from shrinking the button below 27 by 18.
     */
    public Dimension getMinimumSize() {
        return this.getPreferredSize();
    }
}
