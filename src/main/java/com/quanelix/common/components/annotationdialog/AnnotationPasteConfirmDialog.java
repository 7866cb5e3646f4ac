/*
 * Shows a small fixed-size, centered dialog telling the user that annotations were pasted, with
 * one OK button. The title and message come from AssetManager strings with English fallbacks.
 * Every way out disposes the dialog: the window close box, releasing the mouse over OK, or
 * releasing space or Enter while OK has focus.
 */
package com.quanelix.common.components.annotationdialog;

import com.quanelix.common.components.base.SnowDialog;
import com.quanelix.common.utils.AssetManager;
import com.quanelix.snapplet.applets.SnappletFrame;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;

public class AnnotationPasteConfirmDialog extends SnowDialog
{
    private static final Dimension PAGE_FIELD_SIZE = new Dimension(20, 20);
    private static final Dimension TEXT_FIELD_SIZE = new Dimension(150, 20);
    private static final Dimension DIALOG_SIZE = new Dimension(350, 95);
    private AssetManager mAssets = AssetManager.getInstance();

    public AnnotationPasteConfirmDialog(SnappletFrame mainApp, boolean modal)
    {
        // The title is passed empty and set just below, because the mAssets field is only
        // initialized after the superclass constructor returns.
        super(mainApp.getFrame(), "", modal);
        FlowLayout layout = new FlowLayout();
        setTitle(mAssets.getString("annotation-confirm-dialog.title", "Annotations Pasted"));
        butOk = new JButton(mAssets.getString("dialog.ok-button.str=OK", "OK"));
        lblMessage = new JLabel(mAssets.getString("annotation-confirm-dialog.message", "Annotations Pasted"));
        lblMessage.setHorizontalTextPosition(JLabel.RIGHT);
        setSize(DIALOG_SIZE);
        centerLocation();
        layout.setAlignment(FlowLayout.CENTER);
        setLayout(layout);
        add(lblMessage);
        add(butOk);
        setResizable(false);
        // Listeners are attached last, once butOk exists; calling addListeners earlier would
        // dereference a null button.
        addListeners();
    }

    private void addListeners()
    {
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                dispose();
            }
        });
        
    	butOk.addMouseListener(new MouseAdapter()
    	{
    		public void mouseReleased(MouseEvent e)
    		{
    			dispose();
    		}
    	});
    	
        // Only a released space, or Enter (which yields '\n'), disposes the dialog; any other key
        // leaves it open.
        butOk.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                if (e.getKeyChar() == ' ' || e.getKeyChar() == '\n')
                    dispose();
            }
        });
    	
    }

    private JLabel lblMessage;
    private JButton butOk;
}
