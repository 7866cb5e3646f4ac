package com.quanelix.common.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JToolBar;

/**
 *  Horizontal method to determine if we are over a region, in which to dock.
 */
public class HorizontalFlexSnapToolbarUI extends FlexSnapToolbarUI
{
  /**
   * Override in order to dock only horizontally.
   *  
   * @param c the <code>Component</code> to dock
   * @param p the current cursor location
   * @return NORTH, SOUTH, or null
   */
  @Override
  protected String getDockingConstraint(Component c, Point p)
  {
    //
    // without a location, return the constraint used before floating
    if (p == null)
    {
      return constraintBeforeFloating;
    }
    else if (c.contains(p))
    {
      // The sensitive band is the toolbar's thickness: its height when horizontal, its width when
      // vertical.
      dockingSensitivity = (toolBar.getOrientation() == JToolBar.HORIZONTAL) ? toolBar.getSize().height : toolBar.getSize().width;

      // Only the top and bottom bands dock. A point in the middle, or outside c, returns null,
      // meaning no dock.
      if (p.y < dockingSensitivity)
        return BorderLayout.NORTH;
      else if (p.y >= (c.getHeight() - dockingSensitivity))
        return BorderLayout.SOUTH;
    }

    return null;
  }
}
