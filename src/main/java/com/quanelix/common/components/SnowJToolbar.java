package com.quanelix.common.components;

import com.quanelix.common.components.base.JImageButton;
import com.quanelix.common.utils.AssetManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JToolBar;

/**
 * Toolbar with a tag and vertical-only or horizontal-only flags. It uses FlexSnapToolbarUI and
 * records its docking side for tooltip placement.
 */
public class SnowJToolbar extends JToolBar
{
    private String tag;
    private boolean verticalOnly = false;
    private boolean horizontalOnly = false;

    private String lastOrientation;

    /**
     * @param pTag tag identifying the toolbar
     */
    public SnowJToolbar(String pTag)
    {
        super();

        tag = pTag;
        setName("VirtualViewer");

        // Falls back to the FlexSnap color when assets has no "toolbar.color".
        setBackground(AssetManager.getInstance().getColor("toolbar.color", FlexSnapToolbarUI.getFlexSnapColor()));

        FlexSnapToolbarUI ui = new FlexSnapToolbarUI();
        setUI(ui);
        // Wraps the border the UI just installed, so this must follow setUI.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1), getBorder()));
    }


    /**
     * Reapplies the tooltip locations for the last known orientation.
     */
    public void setToolTipLocations()
    {
        // Does nothing until an orientation has been set once.
        if (lastOrientation != null)
        {
            setToolTipLocations(lastOrientation);
        }
    }

    /**
     * Positions the tooltips of the image buttons for the given docking side.
     *
     * @param orientation
     */
    public void setToolTipLocations(String orientation)
    {
        // Stored before use, so a null orientation is recorded and then throws on equals.
        lastOrientation = orientation;

        // choose the tooltip offset
        Point tooltipPoint = null;

        // Only NORTH and WEST get a fixed offset. SOUTH, EAST and any other value pass null to
        // each button.
        if (orientation.equals(BorderLayout.NORTH))
        {
            tooltipPoint = new Point(0, -15);
        }
        else if (orientation.equals(BorderLayout.SOUTH))
        {
            tooltipPoint = null;
        }
        else if (orientation.equals(BorderLayout.EAST))
        {
            tooltipPoint = null;
        }
        else if (orientation.equals(BorderLayout.WEST))
        {
            tooltipPoint = new Point(-15, -15);
        }

        Component component;
        JImageButton button;

        // Only JImageButton children are changed. Separators and other components are skipped.
        for (int componentIndex = 0; componentIndex < getComponentCount(); componentIndex++)
        {
            component = getComponent(componentIndex);

            if (component instanceof JImageButton)
            {
                button = (JImageButton) component;
                button.setToolTipLocation(tooltipPoint);
            }
        }
    }

    /**
     * Returns verticalOnly.
     *
     * @return boolean
     */
    public boolean isVerticalOnly()
    {
        return verticalOnly;
    }

    /**
     * Sets verticalOnly.
     *
     * @param verticalOnly The verticalOnly to set
     */
    public void setVerticalOnly(boolean verticalOnly)
    {
        this.verticalOnly = verticalOnly;
    }

    /**
     * Returns horizontalOnly.
     *
     * @return boolean
     */
    public boolean isHorizontalOnly()
    {
        return horizontalOnly;
    }

    /**
     * Sets horizontalOnly.
     *
     * @param horizontalOnly The horizontalOnly to set
     */
    public void setHorizontalOnly(boolean horizontalOnly)
    {
        this.horizontalOnly = horizontalOnly;
    }

    /**
     * Method getTag.
     *
     * @return String
     */
    public String getTag()
    {
        return tag;
    }

    /**
     * Method setTag.
     *
     * @param tag
     */
    public void setTag(String tag)
    {
        this.tag = tag;
    }
}
