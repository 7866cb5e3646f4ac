package com.quanelix.common.components;

/**
 * The horizontal (centric) version of the Flex toolbar
 */
public class HorizontalSnowJToolbar extends SnowJToolbar
{
  /**
   * Constructs a SnowJToolbar component.
   * 
   * @param name the name to give this toolbar
   */
  public HorizontalSnowJToolbar(String name)
  {
    super(name);

    // The component name is always overwritten here, whatever name was passed in.
    setName("VirtualViewer");
    setHorizontalOnly(true);

    HorizontalFlexSnapToolbarUI ui = new HorizontalFlexSnapToolbarUI();
    this.setUI(ui);
  }
}
