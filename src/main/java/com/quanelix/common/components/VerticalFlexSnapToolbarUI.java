/*
 * Restricts a flexible toolbar UI to vertical use: orientation changes other than VERTICAL are
 * ignored, and a dragged toolbar can dock only on the east or west edge.
 */
package com.quanelix.common.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JToolBar;

public class VerticalFlexSnapToolbarUI extends FlexSnapToolbarUI
{
    public void setOrientation(int orientation)
    {
        if (orientation != javax.swing.SwingConstants.VERTICAL)
        {
            return;
        }

        super.setOrientation(orientation);
    }

    protected String getDockingConstraint(java.awt.Component c, java.awt.Point p)
    {
        if (p == null)
        {
            return constraintBeforeFloating;
        }
        else if (c.contains(p))
        {
            // The threshold is the toolbar's thickness. For example, with a toolbar 30 wide in an
            // 800-wide container, x ≥ 770 docks east and x < 30 docks west; elsewhere null means
            // no docking.
            dockingSensitivity = (toolBar.getOrientation() == JToolBar.HORIZONTAL) ? toolBar.getSize().height : toolBar.getSize().width;

            if (p.x >= (c.getWidth() - dockingSensitivity))
            {
                return BorderLayout.EAST;
            }
            else if (p.x < dockingSensitivity)
            {
                return BorderLayout.WEST;
            }
        }

        return null;
    }
}
