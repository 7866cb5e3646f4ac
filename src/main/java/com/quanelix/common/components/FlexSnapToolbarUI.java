package com.quanelix.common.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Point;

import javax.swing.JToolBar;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * Toolbar UI whose docking sides are chosen by getDockingConstraint, so that subclasses can
 * limit where a toolbar docks. When the toolbar docks, a SnowJToolbar is told its side so that
 * it can place its tooltips.
 */
public class FlexSnapToolbarUI extends BasicToolBarUI
{
  /**
   * This class only hands out the colour through getFlexSnapColor and never paints with it.
   */
  private static final Color FLEXSNAP_COLOR = new Color(0xEE, 0xEE, 0xEE);

  /** The side the toolbar was docked on before it started floating. */
  protected String constraintBeforeFloating = BorderLayout.NORTH;

  /** The thickness of the band along an edge in which a drop docks. */
  protected int dockingSensitivity = 0;

  public static Color getFlexSnapColor()
  {
    return FLEXSNAP_COLOR;
  }

  /**
   * Returns the side of c that the point p docks to, or null when p docks nowhere; p is in c's
   * coordinates. A null p gives the side used before floating.
   */
  protected String getDockingConstraint(Component c, Point p)
  {
    if (p == null)
    {
      return constraintBeforeFloating;
    }
    if (c.contains(p))
    {
      // The band is as thick as the toolbar. For a 30-px-tall horizontal toolbar over a 400x300
      // container, y < 30 docks north and y >= 270 docks south.
      dockingSensitivity = (toolBar.getOrientation() == JToolBar.HORIZONTAL) ? toolBar.getSize().height : toolBar.getSize().width;

      // North and south are checked first, so a drop in a corner docks top or bottom, not at a
      // side.
      if (p.y < dockingSensitivity)
        return BorderLayout.NORTH;
      if (p.y >= (c.getHeight() - dockingSensitivity))
        return BorderLayout.SOUTH;
      if (p.x < dockingSensitivity)
        return BorderLayout.WEST;
      if (p.x >= (c.getWidth() - dockingSensitivity))
        return BorderLayout.EAST;
    }
    return null;
  }

  public boolean canDock(Component c, Point p)
  {
    // A null point never docks here, even though getDockingConstraint gives a fallback side for
    // null.
    return p != null && getDockingConstraint(c, p) != null;
  }

  /**
   * Docks on the side that getDockingConstraint gives for p (p in the docking container's
   * coordinates) rather than the one the basic UI would choose.
   */
  public void setFloating(boolean b, Point p)
  {
    if (b)
    {
      Container parent = toolBar.getParent();
      LayoutManager layout = (parent == null) ? null : parent.getLayout();
      if (layout instanceof BorderLayout)
      {
        // This records the current side so that a drop outside every band re-docks where the
        // toolbar came from.
        Object side = ((BorderLayout) layout).getConstraints(toolBar);
        if (side != null)
        {
          constraintBeforeFloating = (String) side;
        }
      }
      super.setFloating(true, p);
      // Returning early means the re-docking code below runs only when floating ends.
      return;
    }

    super.setFloating(false, p);
    Container dock = toolBar.getParent();
    String side = (dock == null) ? null : getDockingConstraint(dock, p);
    if (side == null)
    {
      side = constraintBeforeFloating;
    }
    if (dock != null && dock.getLayout() instanceof BorderLayout)
    {
      dock.remove(toolBar);
      dock.add(toolBar, side);
      // The orientation follows the side: north and south are horizontal, and east and west are
      // vertical.
      setOrientation(BorderLayout.NORTH.equals(side) || BorderLayout.SOUTH.equals(side) ? JToolBar.HORIZONTAL : JToolBar.VERTICAL);
      dock.validate();
    }
    // The side is remembered even when the dock has no BorderLayout, so it becomes the fallback
    // for the next float.
    constraintBeforeFloating = side;
    if (toolBar instanceof SnowJToolbar)
    {
      ((SnowJToolbar) toolBar).setToolTipLocations(side);
    }
  }
}
