package com.quanelix.common.components.base;

import javax.swing.JPanel;

/**
 * A panel that paints through an off-screen buffer, so that its contents do not flicker while
 * they are redrawn.
 */
public class DoubleBufferPanel extends JPanel
{
    public DoubleBufferPanel()
    {
        // The true argument asks JPanel to use double buffering.
        super(true);
    }
}
