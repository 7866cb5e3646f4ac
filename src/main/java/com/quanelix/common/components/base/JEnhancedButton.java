/*
 * Turns the image button into a two-click toggle. The first press latches it down and fires an
 * action, and the release that follows is ignored. The next press and release unlatches it and
 * fires again. setPressed lets code change the latched state without firing anything.
 */
package com.quanelix.common.components.base;

import java.awt.Image;
import java.awt.event.MouseEvent;

public class JEnhancedButton extends JImageButton
{
    private boolean mSticky;
    private boolean mJustPressed;
    
    public JEnhancedButton( Image imgSrc, String helpstr ) {
        super( imgSrc, helpstr );
    }

    public JEnhancedButton( Image enabledSrc, Image disabledSrc, String helpstr )
    {
        super( enabledSrc, disabledSrc, helpstr );
    }
    
    public void setSticky() {
        mSticky = true;
    }
    
    public void setPressed(boolean pressed)
    {
        this.pressed = pressed;
        repaint();
    }
    
    public boolean isPressed()
    {
        return pressed;
    }
    
    /**
     * Left empty so the base class click handling, which sets pressed back to false, cannot undo
     * the latch.
     */
    public void mouseClicked( MouseEvent me)
    {
        // do nothing...
    }
    
    public void mouseEntered(MouseEvent me)
    {
        super.mouseEntered( me );
    }
    
    public void mouseExited(MouseEvent me)
    {
        super.mouseExited( me );
    }
    
    public void mousePressed(MouseEvent me)
    {
        if (enabled)
        {
            if ( pressed == false ) {
                pressed = true;
                // Marks this press so the matching release does not immediately unlatch the
                // button.
                mJustPressed = true;

                fireActionEvent();

            }

            repaint();
        }
    }
    
    public void mouseReleased( MouseEvent me )
    {
        // The release fires here wherever the pointer is, since the bounds test of the base class
        // is not repeated.
        if ( enabled && pressed == true && !mJustPressed ) {
            pressed = false;
            fireActionEvent();
        }
        
        mJustPressed = false;

        repaint();
    }
}
