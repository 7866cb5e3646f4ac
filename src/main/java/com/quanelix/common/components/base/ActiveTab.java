package com.quanelix.common.components.base;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The selected tab: it draws a hook on the left, a gradient fill and a curved flange on the right,
 * and carries a close button.
 */
public class ActiveTab extends AbstractTab {
	private static int LEFT_BUTTON_PAD = 5;
	private static int RIGHT_BUTTON_PAD = 5;
	
	/**
	 * Exactly 23 shades: fillTabGradient draws 23 rows and reads one entry per row, so a shorter
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	private static Color[] DEFAULT_GRADIENT_COLORS = { 
        new Color(237, 234, 218), new Color(238, 235, 220),
        new Color(239, 236, 221), new Color(240, 237, 223),
        new Color(241, 238, 225), new Color(241, 239, 227),
        new Color(242, 240, 228), new Color(243, 241, 230),
        new Color(244, 242, 232), new Color(245, 243, 233),
        new Color(246, 244, 235), new Color(246, 245, 237),
        new Color(247, 246, 238), new Color(248, 247, 240),
        new Color(249, 248, 242), new Color(250, 249, 244),
        new Color(251, 250, 245), new Color(251, 251, 247),
        new Color(252, 252, 249), new Color(253, 253, 250),
        new Color(254, 254, 252), new Color(255, 255, 254), 
        new Color(255, 255, 255) };
    
    private static Color gActiveColor = Color.white;

	private JSimpleImageButtonPlain mCloseButton;

    private int labelX = 8;
    int tabCurveWidth = 34;
    int tabCurveHeight = 22;
    
    /**
     * Must be set before the first ActiveTab is built; the constructor and getPreferredSize read
     * their width and throw NullPointerException if they are still null.
     */
    public static Image gCloseEnabledImage;
    public static Image gClosePressedImage;
   
    /**
     * Contains an array of colors used to create a gradient that makes the active 
     * tab look like it is a bit rounded at the top.
     *  
     */
    private Color[] mGradientColors = DEFAULT_GRADIENT_COLORS;

    /**
     * Constructor - Creates an active tab.  The
     * parent must also be passed in so we can tell who to set as the active
     * tab when this tab is clicked on. 
     * 
     * @param parent
     * @param tabData
     * @param index
     */
    public ActiveTab(TabControl parent, TabData tabData, int index) {
        super(parent, tabData, index);
        this.addMouseListener(this);
        setLayout(new BorderLayout(0, 0));

        mCloseButton = new JSimpleImageButtonPlain(gCloseEnabledImage, gClosePressedImage, null, "Close");
        // The width is used for both dimensions, so the button is always square.
        mCloseButton.setPreferredSize(new Dimension(gCloseEnabledImage.getWidth(null), 
            gCloseEnabledImage.getWidth(null)));
        add(mCloseButton, BorderLayout.EAST);

		mCloseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				tabClosing();
			}
		});
    }

    /**
     * The right inset of 33 keeps the close button clear of the 34-pixel flange area that
     * paintTabs draws.
     */
    @Override
    public Insets getInsets() {
        // top, left, bottom, right
        return new Insets(6, 15, 5, 33);
    }
    
    /**
     * Invoked to get the preferred size for this tab.  The width covers the
     * label, the button used to close the tab and the curve of the tab
     * showing that it is the active tab.
     * 
     * @return The Dimension denoting how large the active tab should be.
     */
    public Dimension getPreferredSize() {
        // A tab with no label takes up no space.
        if (tabData.getLabel() == null) {
            return new Dimension(0, 0);
        }
        
        FontMetrics fm = this.getFontMetrics(gLabelFont);

        if (fm == null) {
            return new Dimension(0, 0);
        }

        int labelWidth = fm.stringWidth(tabData.getLabel());
        int buttonWidth = LEFT_BUTTON_PAD + 
        	gCloseEnabledImage.getWidth(null) + RIGHT_BUTTON_PAD;
        // Example: a label 40 wide gives 8 + 40 + (5 + image width + 5) + 34; with a 16-pixel
        // image that is 108.
        int preferredWidth = labelX + labelWidth + buttonWidth + tabCurveWidth;
        return new Dimension(preferredWidth, preferredHeight);
    }

    /**
     * Sets the gradient colors for the active tab.
     * 
     * @param base the gray base color of the tab
     * @param active the ending in the gradient for the active tab.
     */
    public void setGradientColors(Color base, Color active) {
        int baseRed = base.getRed();
        int baseGreen = base.getGreen();
        int baseBlue = base.getBlue();
        int activeRed = active.getRed();
        int activeGreen = active.getGreen();
        int activeBlue = active.getBlue();

        // At least two steps are needed, or steps - 1 is zero and the division throws
        // ArithmeticException.
        int steps = mGradientColors.length;

        // The integer division truncates, so the last shade can fall short of the active colour.
        // Example: 255 - 200 = 55 over 22 steps gives 2 per step, so the last red is 244, not 255.
        int redincrement = (activeRed - baseRed) / (steps - 1);
        int greenincrement = (activeGreen - baseGreen) / (steps - 1);
        int blueincrement = (activeBlue - baseBlue) / (steps - 1);
        
        for (int gradientIndex = 0; gradientIndex < steps; gradientIndex++) {
            int newColorRed = baseRed + (gradientIndex * redincrement);
            int newColorGreen = baseGreen + (gradientIndex * greenincrement);
            int newColorBlue = baseBlue + (gradientIndex * blueincrement);            
            // Each component lies between base and active, so it stays within 0 to 255 and the
            // Color constructor accepts it.
            mGradientColors[gradientIndex] = new Color(newColorRed, newColorGreen, newColorBlue);
        }
    }

    /**
     * Paints the active tab component and the top line
     * 
     * @param g The Graphics instances for drawing this component
     */
    public void paintComponent(Graphics g) {
        // paint the component, this makes the button associated with
        // this tab be drawn.
        super.paintComponent(g);

        int height = this.getSize().height;
        int width = this.getSize().width;
        
        g.setColor(this.getBackground());
        // Clears the whole area with the background before the outline is drawn, so earlier pixels
        // never show through.
        g.fillRect(0, 0, width, height);
        
        paintTabs(g);
        
        g.setColor(gLineColor);
        // The first tab starts its top line at x = 5 so the line does not cover the hook drawn at
        // the left edge.
        g.drawLine((index == 0) ? 5 : 0, 0, width, 0);//between tabs at top        
    }

    /**
     * Paints the Tab component onto the given graphics surface
     * 
     * @param g The Graphics instance.
     */
    public void paintTabs(Graphics g) {
        int height = this.getSize().height;
        int width = this.getSize().width;
        
        g.setColor(gLineColor);

        int x = 0;
        int y = 0;

        // draw the tab "hook" to the bottom of the tab
        g.setColor(gLineColor);
        drawHookedTabEdge(g, x, y);
        
        g.setColor(gLineColor);
        g.drawLine(x, y + 5, x, y + height);

        int tabIndex = 0;

        //Now fill the tab with the colors of the gradient.
        //Tab curve includes the tab curve and the total tab width
        x = 0;
        y = 0;

        // The flange fills the last tabCurveWidth pixels, ending at the right edge of the
        // component.
        x = width - (tabCurveWidth);
        drawTabFlange(g, x, y);
        
        g.setColor(gLineColor);

        int fillYStart = 0;
        
        if (!tabOver) {
            // When tabs hang downward the fill starts at the bottom row and steps upward.
            fillYStart = height;
        }
        
        x = 0;
        fillTabGradient(g, mGradientColors, fillYStart, x, width - tabCurveWidth);

        g.setColor(getForeground());
        g.setFont(gLabelFont);
        // Drawn last so the label sits on top of the gradient.
        g.drawString(tabData.getLabel(), labelX, labelY);
    }

    /**
     * Fills the current tab with the given gradient colors.
     * 
     * @param g The Graphics instance.
     * @param gradientColors The Colors array to iterate over
     * @param fillY The Y position of the top of the tab to fill
     * @param tabStartX The xLocation of where the tab component begins
     * @param tabEndX The x location of where the tab curve begins
     */
    public void fillTabGradient(Graphics g, Color[] gradientColors, int fillY, int tabStartX, int tabEndX) {
        int gradientIndex = 0;
        int startTabX = tabStartX;
        
        if (tabOver) {
            // When tabOver is true the index starts at the last colour and, with a step of -1,
            // moves down toward 0. When false it starts at 0 and the subtraction of -1 moves it
            // up. Either way all 23 rows use each colour once.
            gradientIndex = gradientColors.length - 1;
        }

        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 6, fillY, tabEndX - 1, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        // Each row ends a little further right of tabEndX, following the flange curve, so the fill
        // stays inside the outline.
        g.drawLine(startTabX + 4, fillY, tabEndX + 2, fillY);
        
        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 3, fillY, tabEndX + 5, fillY);
        
        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2, fillY, tabEndX + 7, fillY);
        
        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 8, fillY);
        
        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 10, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 11, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 12, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 13, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 14, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 15, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 16, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 17, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 18, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 19, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 20, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 21, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 22, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 24, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 25, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 27, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        g.drawLine(startTabX + 2 , fillY, tabEndX + 30, fillY);

        gradientIndex = incrementValue(gradientIndex, -1);
        fillY = incrementValue(fillY);
        g.setColor(gradientColors[gradientIndex]);
        // The final row reaches tabEndX + 33, matching the flange's last point at offset 34 minus
        // the one-pixel border.
        g.drawLine(startTabX + 2 , fillY, tabEndX + 33, fillY);
    }

    /**
     * Draws the curve used at the end of the tab.
     * 
     * @param g The Graphics instance
     * @param tabCurveXStart The x location of where the curve starts
     * @param tabCurveYStart The y location of where the curve starts
     */
    public void drawTabFlange(Graphics g, int tabCurveXStart, int tabCurveYStart) {
        // Each of the 23 steps moves one row and to the right by the amounts below, drawing the
        // flange that slopes from the top of the tab toward its base.
        int y = tabCurveYStart;
        g.setColor(gLineColor);

        g.drawLine(tabCurveXStart , y, tabCurveXStart + 2, y); 
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 3, y, tabCurveXStart + 5, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 6, y, tabCurveXStart + 7, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 8, y, tabCurveXStart + 8, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 9, y, tabCurveXStart + 10, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 11, y, tabCurveXStart + 11, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 12, y, tabCurveXStart + 12, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 13, y, tabCurveXStart + 13, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 14, y, tabCurveXStart + 14, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 15, y, tabCurveXStart + 15, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 16, y, tabCurveXStart + 16, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 17, y, tabCurveXStart + 17, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 18, y, tabCurveXStart + 18, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 19, y, tabCurveXStart + 19, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 20, y, tabCurveXStart + 20, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 21, y, tabCurveXStart + 21, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 22, y, tabCurveXStart + 22, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 23, y, tabCurveXStart + 24, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 25, y, tabCurveXStart + 25, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 26, y, tabCurveXStart + 27, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 28, y, tabCurveXStart + 30, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 31, y , tabCurveXStart + 33, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 34, y, tabCurveXStart + 34, y);
        
        //draw shadow
        g.setColor(gLineShadowColor);
        // The shadow repeats the same rows, marking only the leading pixel of each outline
        // segment.
        y = tabCurveYStart;
        g.drawLine(tabCurveXStart + 3, y, tabCurveXStart + 3, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 6, y, tabCurveXStart + 6, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 8, y, tabCurveXStart + 8, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 9, y, tabCurveXStart + 9, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 11, y, tabCurveXStart + 11, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 12, y, tabCurveXStart + 12, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 13, y, tabCurveXStart + 13, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 14, y, tabCurveXStart + 14, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 15, y, tabCurveXStart + 15, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 16, y, tabCurveXStart + 16, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 17, y, tabCurveXStart + 17, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 18, y, tabCurveXStart + 18, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 19, y, tabCurveXStart + 19, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 20, y, tabCurveXStart + 20, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 21, y, tabCurveXStart + 21, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 22, y, tabCurveXStart + 22, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 23, y, tabCurveXStart + 23, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 25, y, tabCurveXStart + 25, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 26, y, tabCurveXStart + 26, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 28, y, tabCurveXStart + 28, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 31, y , tabCurveXStart + 31, y);
        y = incrementValue(y);
        g.drawLine(tabCurveXStart + 34, y, tabCurveXStart + 34, y);
    }

}
