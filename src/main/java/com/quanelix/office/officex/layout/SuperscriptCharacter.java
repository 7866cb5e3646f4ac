/*
 * A text character drawn raised or lowered as superscript or subscript. It is either painted onto
 * a Java graphics context or written as text into an extract stream. The constructor measures
 * height and ascent from the font with its superscript attribute replaced by null. That stored
 * ascent places the underline and strike lines in both drawing paths. draw takes the vector path
 * when the render info is writing vector output and the raster path otherwise. Each path reads the
 * font's superscript attribute to tell subscript from superscript.
 */
package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.FontHelper;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.rastermaster.docext;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.TextAttribute;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class SuperscriptCharacter extends TextCharacter 
{

  /**
   * Ascent measured in the constructor; getAscendingHeight returns it, and every decoration offset
   * is scaled by it.
   */
  private float ascent;

  /**
   * Height and ascent come from the metrics of that attribute-replaced font, not the metrics of
   * the font passed in.
   */
  public SuperscriptCharacter(char c, Point position, OfficeFont font, Color color) throws InterruptedException
  {
    super(c, position, font, color);
    Map fontAttributes = font.javaFont.getAttributes();
    fontAttributes.replace(TextAttribute.SUPERSCRIPT, null);
    Font newFont = new Font(fontAttributes);
    FontMetrics fm = FontHelper.getFontMetrics(newFont);
    setHeight(fm.getHeight());
    ascent = fm.getAscent();
  }

  @Override
  public float getAscendingHeight()
  {
    return ascent;
  }

  public void draw(OfficePageRenderInfo opri) throws InterruptedException
  {
    if (opri.isWritingVector())
    {
      drawVector(opri);
    }
    else
    {
      drawText(opri);
    }
  }

  /**
   * Sets the font and color, draws the glyph at its position, then draws underline and strike as
   * line shapes. Below 24-bit depth, any non-white color is drawn black; a null color leaves the
   * current graphics color unchanged.
   */
  private void drawText(OfficePageRenderInfo opri) throws InterruptedException
  {
    opri.getGraphics().setFont(font.javaFont);

    String text = getChar() + "";
    if (opri.getBitDepth() < 24 && getColor() != null && !getColor().equals(new Color(255, 255, 255)))
      opri.getGraphics().setColor(java.awt.Color.black);
    else if (getColor() != null)
      opri.getGraphics().setColor(getColor().getJavaColor());

    float revAdjX = getPosition().getX();
    float revAdjY = getPosition().getY();

    // For rotated text, the origin moves to the glyph position and turns by -π/2 so that
    // drawString at 0,0 runs vertically. Rotation and translation are then undone in reverse
    // order, so later drawing is unaffected.
    if (isRotated)
    {
      opri.getGraphics().translate(revAdjX, revAdjY);
      opri.getGraphics().rotate(-Math.PI / 2.0);
      opri.getGraphics().drawString(text, 0, 0);
      opri.getGraphics().rotate(Math.PI / 2.0);
      opri.getGraphics().translate(-revAdjX, -revAdjY);
    }
    else
    {
      opri.getGraphics().drawString(text, (int) revAdjX, (int) revAdjY);

    }

    /* underline and strikethrough */
    if (!font.underline.equals("none") && getWidth() > 0)
    {
      // Thickness is 15% of the font size, or 10% with a floor of 1 for hyperlink underlines. Size
      // 8 gives 1.2 normally and 1 for a hyperlink.
      float underlineSize = font.fontsize * 0.15f;

      if (font.underline.equals("hyperlink"))
      {
        underlineSize = Math.max(1, font.fontsize * 0.1f);

      }

      // Subscript underlines go half the ascent below the baseline, and superscript ones 0.3 of
      // the ascent above it. With ascent 20 they land at y + 10 or y - 6.
      if (getFont().javaFont.getAttributes().get(TextAttribute.SUPERSCRIPT) == TextAttribute.SUPERSCRIPT_SUB)
      { // subscript
        Point start = new Point(revAdjX, revAdjY + ascent * 0.5f);
        Point end = new Point(revAdjX + getWidth(), revAdjY + ascent * 0.5f);
        (new com.quanelix.office.officex.drawing.render.shapes.Line(start, end, color, underlineSize))
            .draw(opri);

      }
      else // superscript
      {
        Point start = new Point(revAdjX, revAdjY - ascent * 0.3f);
        Point end = new Point(revAdjX + getWidth(), revAdjY - ascent * 0.3f);
        (new com.quanelix.office.officex.drawing.render.shapes.Line(start, end, color, underlineSize))
            .draw(opri);

      }
    }

    // Strike lines sit 0.25 ascent below the baseline for subscript and 0.65 ascent above it for
    // superscript, using the same 15% thickness.
    if (font.strike)
    {
      float strikethroughSize = font.fontsize * 0.15f;
      if (getFont().javaFont.getAttributes().get(TextAttribute.SUPERSCRIPT) == TextAttribute.SUPERSCRIPT_SUB)
      { // subscript

        Point start = new Point(revAdjX, revAdjY + ascent * 0.25f);
        (new com.quanelix.office.officex.drawing.render.shapes.Line(start,
            start.addCopy(getWidth(), 0), color, strikethroughSize)).draw(opri);
      }
      else // superscript 
      {
        Point start = new Point(revAdjX, revAdjY - ascent * 0.65f);
        (new com.quanelix.office.officex.drawing.render.shapes.Line(start,
            start.addCopy(getWidth(), 0), color, strikethroughSize)).draw(opri);
      }
    }
  }

  /**
   * Writes the glyph into the extract stream with a font scaled to 70% of the original size. It
   * sets the fill color, draws underline and strike as line shapes, then adds the text with a
   * vertical shift. Angle 270 is passed when the character is rotated.
   */
  private void drawVector(OfficePageRenderInfo opri) throws InterruptedException
  {
    int angle;
    if (isRotated)
    {
      angle = 270;
    }
    else
    {
      angle = 0;
    }
    float reductionFactor = 0.7f;

    Map fontAttributes = this.getFont().javaFont.getAttributes();
    // Font size 10 becomes 7. The OfficeFont copy keeps the name, underline, bold and strike, so
    // it can be registered with the stream.
    fontAttributes.replace(TextAttribute.SIZE, this.getFont().fontsize * reductionFactor);

    Font newFont = new Font(fontAttributes);
    OfficeFont newCharFont = new OfficeFont(newFont, this.getFont().name, this.getFont().underline,
        this.getFont().fontsize * reductionFactor, this.getFont().bold, this.getFont().strike);

    opri.getGraphics().setFont(newCharFont.javaFont);

    FontHelper.addFontToStream(newCharFont, angle, opri);

    if (getColor() != null)
      docext.snbd_add_color(opri.getExtractStream(), getColor().getRed(), getColor().getGreen(), getColor().getBlue());

    // vertical shift of the text, proportional to the ascent of the reduced font
    float determinedScaling = 4.0f;
    // The shift is four times the reduced font's ascent, so an ascent of 6 gives 24. It is negated
    // for subscript. Because the text y is the position minus the shift, superscript text is
    // written higher and subscript text lower.
    determinedScaling *= FontHelper.getFontMetrics(newCharFont.javaFont).getAscent() * 1.0f;

    if (newCharFont.javaFont.getAttributes().get(TextAttribute.SUPERSCRIPT) == TextAttribute.SUPERSCRIPT_SUB)
    {
      determinedScaling *= -1; // for subscript
    }

    float revAdjX = getPosition().getX();
    float revAdjY = getPosition().getY();
    /* underline and strikethrough */
    if (!this.font.underline.equals("none") && getWidth() > 0)
    {
      float underlineSize = this.font.fontsize * 0.15f;

      if (this.font.underline.equals("hyperlink"))
      {
        underlineSize = Math.max(1, this.font.fontsize * 0.1f);
      }

      // These offsets use the constructor's ascent, not the reduced font's: 0.6 of it below the
      // baseline for subscript and 0.35 above it for superscript.
      if (getFont().javaFont.getAttributes().get(TextAttribute.SUPERSCRIPT) == TextAttribute.SUPERSCRIPT_SUB)
      { // subscript
        Point start = new Point(revAdjX, revAdjY + ascent * 0.6f);
        Point end = new Point(revAdjX + getWidth(), revAdjY + ascent * 0.6f);
        (new com.quanelix.office.officex.drawing.render.shapes.Line(start, end, color, underlineSize))
            .draw(opri);

      }
      else // superscript
      {
        Point start = new Point(revAdjX, revAdjY - ascent * 0.35f);
        Point end = new Point(revAdjX + getWidth(), revAdjY - ascent * 0.35f);

        (new com.quanelix.office.officex.drawing.render.shapes.Line(start, end, color, underlineSize))
            .draw(opri);

      }
    }

    // Strike offsets are 0.3 ascent below the baseline for subscript and 0.7 above it for
    // superscript.
    if (this.font.strike)
    {
      float strikethroughSize = this.font.fontsize * 0.15f;
      if (getFont().javaFont.getAttributes().get(TextAttribute.SUPERSCRIPT) == TextAttribute.SUPERSCRIPT_SUB)
      { // subscript

        Point start = new Point(revAdjX, revAdjY + ascent * 0.3f);
        (new com.quanelix.office.officex.drawing.render.shapes.Line(start,
            start.addCopy(getWidth(), 0), color, strikethroughSize)).draw(opri);
      }
      else // superscript 
      {

        Point start = new Point(revAdjX, revAdjY - ascent * 0.7f);

        (new com.quanelix.office.officex.drawing.render.shapes.Line(start,
            start.addCopy(getWidth(), 0), color, strikethroughSize)).draw(opri);

      }
    }

    byte[] arr = null;
    String space = getChar() + "";
    // Characters above 255 do not fit in one byte, so they are sent as UTF-16LE bytes through the
    // unicode call; all others go as a single byte. Position and size are truncated to whole
    // pixels and converted to points at the page resolution.
    if (getChar() > 255)
    {
      try
      {
        arr = space.getBytes("UTF-16LE");
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
      }
      docext.snbd_add_text_unicode(opri.getExtractStream(), arr, 0, OfficeHelper.pixToPoints((int) getPosition().getX(), opri.getResolution()),
          OfficeHelper.pixToPoints((int) (getPosition().getY() - determinedScaling), opri.getResolution()), OfficeHelper.pixToPoints((int) getWidth(), opri.getResolution()),
          OfficeHelper.pixToPoints((int) getHeight(), opri.getResolution()), 2);
    }
    else
    {

      arr = new byte[]{ (byte) getChar() };

      docext.snbd_add_text(opri.getExtractStream(), arr, 0, OfficeHelper.pixToPoints((int) getPosition().getX(), opri.getResolution()),
          OfficeHelper.pixToPoints((int) (getPosition().getY() - determinedScaling), opri.getResolution()), OfficeHelper.pixToPoints((int) getWidth(), opri.getResolution()),
          OfficeHelper.pixToPoints((int) getHeight(), opri.getResolution()), 1);

    }

  }

}
