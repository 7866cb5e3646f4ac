/*
 * Draws a bordered image button with a centered icon, a nine-part frame of shared static images on
 * hover, a sunken edge on press, and a gray image when disabled. Mouse handling and listener lists
 * come from the base class. The static paintButton does all drawing from the state passed to it,
 * so other components can reuse it. The frame images must be installed through setImages before
 * any enabled, unpressed button is hovered, because hover painting reads their sizes.
 */
package com.quanelix.common.components.base;

import com.quanelix.common.utils.AssetManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

public class JImageButton extends JSimpleImageButton
{
	private Point toolTipLocation;
	private ActionListener lastListener;

	public static Image IMG_NE, IMG_E, IMG_SE, IMG_S, IMG_SW, IMG_W, IMG_NW, IMG_N, IMG_FILL;
	
	private static final Color disabledBorderColor  = Color.gray;
	private static final Color enabledBorderColor   = Color.black;

	private static final Color HIGHLIGHT_COLOR = Color.white;
	private static final Color SHADOW_COLOR    = Color.gray;			

	protected static Dimension gPreferredSize;
	
	public static void setImages( Image ne, Image e, Image se, Image s, Image sw, Image w, Image nw, Image n, Image fill ) {
		
		IMG_NE = ne;
		IMG_E = e;
		IMG_SE = se;
		IMG_S = s;
		IMG_SW = sw;
		IMG_W = w;
		IMG_NW = nw;
		IMG_N = n;
		IMG_FILL = fill;
	}
	
	protected static Dimension DEFAULT_PREFERRED_SIZE = new Dimension( 26, 26 );
	
	static
	{
		gPreferredSize = DEFAULT_PREFERRED_SIZE;
		// Starts from 26 by 26 and then takes the size configured under image-button.size, falling
		// back to the same default; each button built afterwards uses it as its preferred size.
		gPreferredSize = AssetManager.getInstance().getDimension( "image-button.size", DEFAULT_PREFERRED_SIZE );
	}

	public void addActionListener( ActionListener listener )
	{
		super.addActionListener( listener );
		
		// Only the most recently added listener is kept here, and fireEvent calls just that one
		// with an event of id 0, while the base class notifies every listener.
		lastListener = listener;
	}
	
	public void fireEvent()
	{
		if (lastListener != null)
		{
			ActionEvent evt = new ActionEvent( this, 0, "" );
			lastListener.actionPerformed( evt );
		}
	}

    public Point getToolTipLocation(MouseEvent event)
    {
        return toolTipLocation;
    }
    
    public void setToolTipLocation( Point p ) {
        
        if ( p == null ) {
            toolTipLocation = null;
        } else {
            // Copying keeps later changes to the caller's Point from moving the tooltip; a null
            // location lets Swing place the tooltip in its default spot.
            toolTipLocation = new Point( p.x, p.y );
        }
    }
            
    public JImageButton( Image enabledSrc, String helpstr) {
    	this(enabledSrc, null, helpstr);
    	
    }
    
    public Component getComponent() {
    	return this;
    }
    
    public JImageButton( Image enabledSrc, Image disabledSrc, String helpstr) {
		// No pressed image is given, so the pressed state is drawn as a bevel around the enabled
		// image.
		super( enabledSrc, null, disabledSrc, helpstr );
    	setPreferredSize( gPreferredSize );
    }
  
    public Insets getInsets() {
        return new Insets(0,0, getSize().width - 1, getSize().height - 1);
    }
    
    public void setEnabled(boolean tf) {
        // Sets only the flag that the base class uses for painting and mouse handling, not the
        // Component enabled state, so isEnabled keeps its old value.
        enabled = tf;
        repaint();
    }
    
    public void paintComponent( Graphics g ) {
    	super.paintComponent( g );
    	paintButton( g, getSize(), enabledImage, pressedImage, disabledImage, enabled, pressed, mouse_over );
    }

	public static void paintButton( Graphics g, Dimension size, Image enabledImage, Image pressedImage, Image disabledImage, boolean enabled, boolean pressed, boolean mouse_over )
	{
		if (enabledImage == null) {
			
			drawError( g, 0, size );
			return;
		}
		
		int width   = size.width;
		int height  = size.height;
		
		int iconWidth   = enabledImage.getWidth( null );
		int iconHeight  = enabledImage.getHeight( null );
		// Centers the icon, so a 16 pixel icon in a 26 pixel button starts at x = 5; a larger icon
		// gives a negative offset and is clipped on both sides.
		int iconX       = (width  - iconWidth)  / 2;
		int iconY       = (height - iconHeight) / 2;			
		
		// draw the border around the button...
		
		g.setColor( enabled ? enabledBorderColor : disabledBorderColor );
		boolean state = false;

		if( !pressed && mouse_over && enabled )
		{
			// The fill is stretched over the whole button, corners are drawn at their natural
			// size, and edges are stretched between them, so with 4 pixel corners a 26 pixel wide
			// button gets an 18 pixel top edge.
			g.drawImage( IMG_FILL, 0,0, width, height, null );
			
			g.drawImage( IMG_NE, width - IMG_NE.getWidth(null), 0, null );
			g.drawImage( IMG_NW, 0, 0, null );
			g.drawImage( IMG_SE, width - IMG_SE.getWidth(null), height - IMG_SE.getHeight(null), null );
			g.drawImage( IMG_SW, 0, height - IMG_SW.getHeight(null), null );
			
			g.drawImage( IMG_N, IMG_NW.getWidth(null), 0, width - IMG_NW.getWidth(null) - IMG_NE.getWidth(null), IMG_N.getHeight(null), null );
			g.drawImage( IMG_S, IMG_SW.getWidth(null), height - IMG_S.getHeight(null), width - IMG_SW.getWidth(null) - IMG_SE.getWidth(null), IMG_S.getHeight(null), null );

			g.drawImage( IMG_E, width - IMG_E.getWidth(null), IMG_NE.getHeight(null), IMG_E.getWidth(null), height - IMG_NE.getHeight(null) - IMG_SE.getHeight(null), null );
			g.drawImage( IMG_W, 0, IMG_NW.getHeight(null), IMG_W.getWidth(null), height - IMG_NW.getHeight(null) - IMG_SW.getHeight(null), null );
		}
		
		
		// draw the inside part of the button
		if (!enabled) 
		{
			// not enabled
			if (disabledImage != null && !state) {
				state = g.drawImage( disabledImage, iconX, iconY, null );
			}

			// A disabled button gets no bevel and stops here.
			return;
		}

		if (pressed) 
		{
			// A dark top and left edge with a light bottom and right edge give a sunken look.
			g.setColor( SHADOW_COLOR );
			g.drawLine( 0, 0, 0, height );
			g.drawLine( 0, 0, width, 0 );
			
			g.setColor( HIGHLIGHT_COLOR );
			g.drawLine( width - 1, 0, width - 1, height );
			g.drawLine( 0, height - 1, width, height - 1 );  

			if( enabledImage != null ) {
	
				if (!state) {
					state = g.drawImage( enabledImage, iconX, iconY, null );
				}
				
			} else {
				
				drawError( g, 1, size );
			}
		}
		else {

			if( enabledImage != null ) {

				if (!state) {
					state = g.drawImage( enabledImage, iconX, iconY, null );
				}
				
			} else {
				
				drawError( g, 0, size );
			}
			
		}

	}


}
