/*
 * Colour swatch: setColor stores the colour and repaints, then paintComponent fills the inner area
 * with it, or light grey when disabled, inside a dark grey frame.
 */
package com.quanelix.common.components.annotationdialog;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A swatch that shows one colour; a disabled swatch is drawn grey.
 */
public class SplotchPanel extends JPanel
{
    private Color color = Color.black;

    public void setColor(Color color)
    {
        this.color = color;
        repaint();
    }

    public Color getColor()
    {
        return color;
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        g.setColor(isEnabled() ? color : Color.lightGray);
        // A 20-pixel-wide panel gets a fill over x 2 to 17, framed by a rectangle spanning x 1 to
        // 18.
        g.fillRect(2, 2, getWidth() - 4, getHeight() - 4);
        g.setColor(Color.darkGray);
        g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
    }
}
