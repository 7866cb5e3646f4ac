package com.quanelix.common.components.base;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * Base for a tab strip entry: holds the tab data and position, and reports clicks and close
 * requests back to the owning TabControl.
 */
public class AbstractTab extends JPanel implements MouseListener {
    protected static Font gLabelFont = new Font("Arial", Font.PLAIN, 12);
    protected static Color gLineColor = new Color(172, 168, 153);
    protected static Color gLineShadowColor = new Color(214, 211, 195);

    protected int preferredHeight = 22;
    protected int labelY = 16;

    protected TabControl parentControl;

    protected int index;
    protected TabData tabData;
    /**
     * Direction flag for incrementValue: true steps y downward (larger values), false steps
     * upward, mirroring every drawing routine that uses it.
     */
    protected boolean tabOver = true;

    public AbstractTab(TabControl parent, TabData tabData, int index) {
        setOpaque(false);
        parentControl = parent;
        addMouseListener(this);
        this.index = index;
        this.tabData = tabData;
    }

    public TabData getTabData() {
        return tabData;
    }

    public Object getActionObject() {
        return tabData.getActivationObject();
    }

    /**
     * Draws the small hook at the tab's left edge, one pixel row per step, and then a lighter
     * shadow row set offset by one pixel.
     */
    public void drawHookedTabEdge(Graphics g, int tabEdgeXStart, int tabEdgeYStart) {        
        g.setColor(gLineColor);

        //Build the lines for the thing that hooks under the tab
        g.drawLine(tabEdgeXStart, tabEdgeYStart - 18, tabEdgeXStart, tabEdgeYStart - 1);
        int y = tabEdgeYStart; 
        g.drawLine(tabEdgeXStart + 4, y, tabEdgeXStart + 5, y);
        y = incrementValue(y);
        g.drawLine(tabEdgeXStart + 3, y, tabEdgeXStart + 3, y);
        y = incrementValue(y);
        g.drawLine(tabEdgeXStart + 2, y, tabEdgeXStart + 2, y);
        y = incrementValue(y);
        g.drawLine(tabEdgeXStart + 1, y, tabEdgeXStart + 1, y);
        y = incrementValue(y);
        g.drawLine(tabEdgeXStart + 1, y, tabEdgeXStart + 1, y); 

        //simulate shadow
        g.setColor(gLineShadowColor);
        // The shadow starts two rows above the outline and advances once before drawing, so its
        // first pixel sits one row above the outline's first row.
        y = tabEdgeYStart - 2;
        y = incrementValue(y);
        g.drawLine(tabEdgeXStart + 5, y, tabEdgeXStart + 5, y);
        y = incrementValue(y);
        g.drawLine(tabEdgeXStart + 3, y, tabEdgeXStart + 3, y);
        y = incrementValue(y);
        g.drawLine(tabEdgeXStart + 2, y, tabEdgeXStart + 2, y);
        y = incrementValue(y);
        g.drawLine(tabEdgeXStart + 1, y, tabEdgeXStart + 1, y);
        y = incrementValue(y);
        g.drawLine(tabEdgeXStart, y, tabEdgeXStart, y);
        y = incrementValue(y);
        g.drawLine(tabEdgeXStart, y, tabEdgeXStart, y);
    }

    protected int incrementValue(int currentY) {
        return incrementValue(currentY, 1);
    }
    
    /**
     * With tabOver false the step is subtracted, so a negative amount turns into an increase;
     * fillTabGradient relies on this to walk its colour index.
     */
    protected int incrementValue(int currentY, int amount) {
        if (tabOver) {
            return currentY + amount;
        }
        return currentY - amount;
    }
    
    public void tabClosing() {
        // Closing is handed to the parent control; this tab does not remove itself.
        parentControl.setClosingTab(this);
    }
    
    /**
     * This method is invoked when the mouse has been clicked on a component.
     * We set the current Active Tab.
     */
    public void mouseClicked(MouseEvent event) {
        // Any click on the tab body, not only on the label, makes this tab active.
        parentControl.setActiveTab(this);
    }

    /**
     * This method is invoked when the mouse enters a component. This does nothing
     * in here.
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * This method is invoked when the mouse exits a component. This does nothing
     * in here.
     */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * This method is invoked when a mouse button has been pressed on a component.
     * This does nothing in here.
     */
    public void mousePressed(MouseEvent e) {
    }

    /**
     * This method is invoked when a mouse button has been released on a component.
     * This does nothing in here.
     */
    public void mouseReleased(MouseEvent e) {
    }
    
    @Override
    public String toString() {
        return "AbstractTab: " + tabData.toString();
    }
}
