/*
 * Builds a toolbar marked vertical-only whose UI accepts only vertical orientation and east or
 * west docking.
 */
package com.quanelix.common.components;

public class VerticalSnowJToolbar extends SnowJToolbar
{
    /**
     * @param tag  tag identifying the toolbar
     */
    public VerticalSnowJToolbar(String tag)
    {
        super(tag);

        setName("VirtualViewer");
        setVerticalOnly(true);

        VerticalFlexSnapToolbarUI ui = new VerticalFlexSnapToolbarUI();
        setUI(ui);
    }
}
