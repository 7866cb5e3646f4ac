package com.quanelix.common.components.base;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class InactiveTab extends AbstractTab {
	
	// x-coord for the tab label
	private int labelX = 8;
	
	// amount of space on the right of the label when calculating 
	// preferred size
	private int rightpadding = 15;
	
	// indication whether to draw a bar on the right edge
	private boolean drawRightBar = true;
	
	
	public InactiveTab(TabControl parent, TabData tabData, int index) {
		super(parent, tabData, index);
	}
	
	
	/**
	 * Set whether to draw a bar on the right of the Tab.
	 * @param pRight true/false
	 */
	public void setDrawRightBar(boolean pRight) {
		drawRightBar = pRight;
	}
	
	
	public Dimension getPreferredSize() {
		try {
			FontMetrics fm = getFontMetrics(gLabelFont);
			int labelWidth = fm.stringWidth(tabData.getLabel());
			// Preferred width is the label's left offset plus its measured width plus fixed right
			// padding.
			int preferredWidth = labelX + labelWidth + rightpadding;
			return new Dimension(preferredWidth, preferredHeight);
		}
		catch (Exception e) {
			return new Dimension(0,0);
		}
	}


	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		int width   = getSize().width;
		int height  = getSize().height;
		
		g.setColor(gLineColor);
		
		g.setFont(gLabelFont);
		g.setColor(getForeground());
		g.drawString( tabData.getLabel(), labelX, labelY );
			
		g.setColor(gLineColor);

		if (drawRightBar)
			g.drawLine( width-1, 0, width-1, height );			// right
		
		// On the first tab the top line starts at x=5 so it meets the hooked corner instead of
		// overlapping it.
		g.drawLine( index == 0 ? 5 : 0, 0, width, 0); 			// top 
		g.drawLine( 0, height-1, width, height-1 ); 			// bottom

		// Only the first tab draws a left edge, starting below the hooked corner at y=5.
		if (index == 0) {
			g.setColor(gLineColor);
			drawHookedTabEdge(g, 0, 0);
			g.setColor(gLineColor);
			g.drawLine( 0, 5, 0, height ); 			// left
		}
		
		
	}

	
	

}
