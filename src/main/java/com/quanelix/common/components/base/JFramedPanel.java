package com.quanelix.common.components.base;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 *  Provides a container for a group of controls with a titled border
 */
public class JFramedPanel extends JPanel
{
	private int topOffset = 5;
	private int titleOffset = 8;
	private int titleBorder = 4;
	
	private String title = "";
	
	/**
	 * Title text is drawn in this blue; the frame lines use the border color below.
	 */
	private static final Color gTitleColor       = new Color(0,70,213);
	
	private static final Color paintBorderColor  = new Color(208,208,191);

    /** 
     *	Constructor
     */
    public JFramedPanel(String title) {
		super();
		setTitle(title);
    }

	public Insets getInsets() {
		// The 12-pixel top inset keeps child components clear of the title drawn over the top
		// line.
		return new Insets(12,4,4,4);
	}
	

	/* (non-Javadoc)
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) 
	{
		super.paint(g);
		
		g.setColor( paintBorderColor );
		
		// The top line is split around the title: it runs to stopTopLine, resumes after the text
		// plus padding on both sides.
		int titleWidth  = g.getFontMetrics().stringWidth( title );
		int titleHeight = g.getFontMetrics().getHeight();

		// With the defaults the line stops at x=13 and the title starts at x=17.
		int stopTopLine  = 0 + topOffset + titleOffset;
		int resumeTopLine = stopTopLine + titleWidth;

		g.drawLine( 0,0 + topOffset, stopTopLine, 0 + topOffset );

		g.setColor( gTitleColor );
		// Baseline is half of font height plus topOffset, so the text straddles the top line at
		// y=5.
		g.drawString( title, stopTopLine + titleBorder, (titleHeight + topOffset) / 2 );
		
		g.setColor( paintBorderColor );
		g.drawLine( resumeTopLine + 2 * titleBorder, 0 + topOffset, getSize().width-1, 0 + topOffset );
		
		g.drawLine( 0,0 + topOffset, 0, getSize().height-1 );
		g.drawLine( getSize().width-1,0 + topOffset, getSize().width-1, getSize().height-1 );
		g.drawLine( 0,getSize().height-1, getSize().width-1, getSize().height-1 );
	}
	
	
	/**
	 * Sets the enabled state of the panel and of all its child components.
	 * @param tf <CODE>true</CODE> to enable the object, <CODE>false</CODE> to disable it.
	 */
	public void setEnabled(boolean tf) {

		super.setEnabled(tf);
		// Children are enabled or disabled with the panel; components added later keep their own
		// state.
		for (int x = 0; x<getComponentCount(); x++) {
			getComponent(x).setEnabled(tf);
		}
		repaint();
	}
	
	/**
	 * Sets the title of the framed panel 
	 */
	public void setTitle(String pTitle) {
		title = pTitle;
	}
}
