/*
 * An OfficePicture with zIndex 0, placed at a given position and size, whose image content is
 * looked up by a key.
 */
package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.helper.Point;

public class Picture extends OfficePicture 
{
  public Picture(float width, float height, Point pos, String path) throws InterruptedException
  {
    this.zIndex = 0;
    setPosition(pos);
    setWidth(width);
    setHeight(height);
    setGraphicContentKey(path);
  }

  /**
   * Writes the fields directly instead of using setters, taking the width from the size point's x
   * and the height from its y.
   */
  public Picture(Point position, Point size, String key)
  {
    this.zIndex = 0;

    this.pos = position;

    this.width = size.getX();
    this.height = size.getY();
    setGraphicContentKey(key);
  }

}
