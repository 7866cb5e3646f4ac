package com.quanelix.common.components.base;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Draws one image, such as a dialog's icon, at the panel's top left corner.
 */
public class ImageIconPanel extends JPanel
{
    private Image image;

    public ImageIconPanel(Image image)
    {
        this.image = image;
        setOpaque(false);
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // A dialog may have no icon set, in which case the panel stays empty.
        if (image != null)
        {
            // Drawn at its natural size, unscaled. Passing this as the observer repaints the panel
            // as the image finishes loading.
            g.drawImage(image, 0, 0, this);
        }
    }
}
