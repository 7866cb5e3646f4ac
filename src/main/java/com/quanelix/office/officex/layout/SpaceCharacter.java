/*
 * A blank character whose width and height come from Java font metrics for the space glyph,
 * optionally widened by extra space.
 */
package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.xlsx.render.XlsxFontRender;

import java.awt.FontMetrics;

public class SpaceCharacter extends Character 
{

  @Override
  public float getHeight()
  {
    return height;
  }

  @Override
  public float getWidth()
  {
    return width;
  }

  /**
   * Width is the metrics' advance for a space plus extraSpace, and height is the metrics' line
   * height. When the metrics font is more than ten times the size of the given font, both are
   * first divided by 100 and truncated. For example, an advance of 550 becomes 5, and then
   * extraSpace is added.
   */
  public SpaceCharacter(Point position, OfficeFont font, Color c, FontMetrics charMetrics, float extraSpace) throws InterruptedException
  {
    super(' ', position, font, c, extraSpace);
    setFontMetrics(charMetrics);
    if (charMetrics.getFont().getSize() > font.javaFont.getSize() * 10)
    {
      setWidth((int) (getFontMetrics().charWidth(character) / 100.0) + extraSpace)
          ;
      setHeight(((int) (getFontMetrics().getHeight() / 100.0)));
    }
    else
    {
      setWidth(getFontMetrics().charWidth(character) + extraSpace)
          ;
      setHeight(getFontMetrics().getHeight());
    }
  }

  public SpaceCharacter(Point position, OfficeFont font, Color c, FontMetrics charMetrics) throws InterruptedException
  {
    this(position, font, c, charMetrics, 0f);
  }

  /**
   * Applies the same sizing to a spreadsheet style, using its own metrics and color and no extra
   * space.
   */
  public SpaceCharacter(Point position, XlsxFontRender style) throws InterruptedException
  {
    super(' ', position, style, style.color);
    setFontMetrics(style.metrics());
    if (getFontMetrics().getFont().getSize() > style.javaFont.getSize() * 10)
    {
      setWidth((int) (getFontMetrics().charWidth(character) / 100.0))
          ;
      setHeight(((int) (getFontMetrics().getHeight() / 100.0)));
    }
    else
    {
      setWidth(getFontMetrics().charWidth(character))
          ;
      setHeight(getFontMetrics().getHeight());
    }
  }

  @Override
  public String toString()
  {
    return " ";
  }

}
