package com.quanelix.office;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Text measuring and font switching for the document renderers.
 */
class TextLayout
{
  /**
   * Width (x) and height (y) of text in font on the graphics' device, in pixels.
   */
  static DoublePoint measureText(Font font, String text, Graphics2D graphics)
  {
    Rectangle2D bounds = font.getStringBounds(text, graphics.getFontRenderContext());
    return new DoublePoint(bounds.getWidth(), bounds.getHeight());
  }

  /**
   * Sets font on the graphics and returns the font it had before, so the caller can put it back.
   */
  static Font applyFont(Graphics2D graphics, Font font)
  {
    Font previous = graphics.getFont();
    graphics.setFont(font);
    return previous;
  }

  /**
   * Puts font back on the graphics; returns the font being replaced.
   */
  static Font restoreFont(Graphics2D graphics, Font font)
  {
    return applyFont(graphics, font);
  }
}
