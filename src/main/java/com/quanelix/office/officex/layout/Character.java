/*
 * Base type for one laid-out glyph: it carries the char, its font, color, highlight, spacing,
 * direction and rotation, plus the Java font metrics used for vertical measures. Subclasses supply
 * width and height. draw picks one of two paths: drawText paints the glyph on the page's Graphics,
 * and drawVector writes font, color and text records to the page's extract stream. Both paths draw
 * underline and strike-through as Line shapes. Before writing a glyph, the vector path converts
 * its bounds from pixels to points and checks them against the clip.
 */
package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.Drawable;
import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.FontHelper;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.rastermaster.docext;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.UnsupportedEncodingException;

public abstract class Character extends LineContent implements Drawable
{

    private boolean rToL = false;

    protected boolean isRotated = false;

    public OfficeFont font;
    public char character;

    protected Color color;

    private Color highlightColor;
    public float spacing;
    /**
     * While these metrics are unset, the ascent, descent and leading below all report 0, and
     * underline and strike lines sit on the baseline.
     */
    protected FontMetrics fontMetrics;

    public OfficeFont getFont()
    {
        return font;
    }

    public void setFont(OfficeFont font)
    {
        this.font = font;
    }

    public char getChar()
    {
        return character;
    }

    public void setChar(char character)
    {
        this.character = character;
    }

    public void setHighlightColor(Color fontColor)
    {
        this.highlightColor = fontColor;
    }

    public Color getHighlightColor()
    {
        return highlightColor;
    }

    /**
     * get the optimized JAVA FontMetrics if any.
     * 
     * @return the font metrics for this character.
     */
    public FontMetrics getFontMetrics()
    {
        return fontMetrics;
    }

    /**
     * store the optimized JAVA FontMetrics.
     * 
     * @param m
     *            - font metrics for this character.
     */
    public void setFontMetrics(FontMetrics m)
    {
        this.fontMetrics = m;
    }

    @Override
    public abstract float getHeight();

    @Override
    public abstract float getWidth();

    public boolean isrToL()
    {
        return rToL;
    }

    public void setrToL(boolean rToL)
    {
        this.rToL = rToL;
    }

    public boolean isRotated()
    {
        return isRotated;
    }

    public void setRotated(boolean isRotated)
    {
        this.isRotated = isRotated;
    }

    public Color getColor()
    {
        return color;
    }

    /**
     * A null color is replaced with black, so after this call getColor is never null.
     */
    public void setColor(Color color)
    {
        if (color == null)
            color = new Color(java.awt.Color.black);
        this.color = color;
    }

    /**
     * Starts at a default Point so that move and the draw paths have a position to read.
     */
    public Character() throws InterruptedException
    {
        this.setPosition(new Point());
    }

    /**
     * 
     * @param character
     *            - the character
     * @param position
     *            - Position on the page
     * @param font
     *            - the officeFont
     * @param color
     *            - the Color
     * @param spacing
     *            - space in between this character and the next
     * @throws InterruptedException
     */
    public Character(char character, Point position, OfficeFont font,
            Color color, float spacing) throws InterruptedException
    {
        this.setChar(character);
        // The reading direction is taken from the char itself through OfficeHelper.charIsRtl, not
        // passed in by the caller.
        this.setrToL(OfficeHelper.charIsRtl(character));
        this.setPosition(position);
        this.setFont(font);
        this.setColor(color);
        this.spacing = spacing;
    }

    /**
     * 
     * @param character
     *            - the character
     * @param position
     *            - Position on the page
     * @param font
     *            - the officeFont
     * @param color
     *            - the Color
     * @throws InterruptedException
     */
    public Character(char character, Point position, OfficeFont font,
            Color color) throws InterruptedException
    {
        this(character, position, font, color, 0);
    }

    /**
     * Only tab and space subclasses count as delimiters; a space stored in another subclass does
     * not.
     */
    public boolean isDelimiter()
    {
        return this instanceof TabCharacter || this instanceof SpaceCharacter;
    }

    public boolean isNewLineCharacter()
    {
        return this instanceof NewLineCharacter;
    }

    /**
     * Draws the character
     * 
     * @param pageContext
     *            - the page render info
     */
    @Override
    public void draw(OfficePageRenderInfo pageContext)
            throws InterruptedException
    {
        // The page context decides the output: vector extraction when it is writing vectors,
        // otherwise raster text drawing.
        if (pageContext.isWritingVector())
        {
            drawVector(pageContext);
        }
        else
        {
            drawText(pageContext);
        }
    }

    /**
     * The point is an offset added to the current position, not a target; moving (10, 5) by (3,
     * -2) gives (13, 3).
     */
    @Override
    public void move(Point point)
    {
        float newX = this.getPosition().getX() + point.getX();
        float newY = this.getPosition().getY() + point.getY();

        pos = new Point(newX, newY);
    }

    @Override
    public float getDescendingHeight()
    {
        return (float) (fontMetrics == null ? 0 : fontMetrics.getDescent());
    }

    @Override
    public float getAscendingHeight()
    {
        return (float) (fontMetrics == null ? 0 : fontMetrics.getAscent());
    }

    @Override
    public float getLeading()
    {
        return (float) (fontMetrics == null ? 0 : fontMetrics.getLeading());
    }

    /**
     * Sets the font and color, draws the char at its baseline position, then adds underline and
     * strike lines on top.
     */
    private void drawText(OfficePageRenderInfo pageContext)
            throws InterruptedException
    {
        pageContext.getGraphics().setFont(this.getFont().javaFont);

        String str = getChar() + "";

        // On pages with less than 24-bit depth, any non-white color is drawn as black and white
        // stays white; at full depth the char's own color is used.
        if (pageContext.getBitDepth() < 24 && getColor() != null
                && !getColor().equals(new Color(255, 255, 255)))
        {
            pageContext.getGraphics().setColor(java.awt.Color.black);
        }
        else if (this.getColor() != null)
        {
            pageContext.getGraphics().setColor(this.getColor().getJavaColor());
        }
        float x = this.getPosition().getX();
        float y = this.getPosition().getY();

        // For rotated glyphs the origin moves to the glyph, turns a quarter turn
        // counter-clockwise, and the string is drawn at 0,0. The rotation and the translation are
        // then undone in reverse order, so later drawing on the shared Graphics is not affected.
        if (isRotated)
        {
            pageContext.getGraphics().translate(x, y);
            pageContext.getGraphics().rotate(-Math.PI / 2.0);
            pageContext.getGraphics().drawString(str, 0, 0);
            pageContext.getGraphics().rotate(Math.PI / 2.0);
            pageContext.getGraphics().translate(-x, -y);
        }
        else
        {
            // The position is truncated to whole pixels, so x 12.8 draws at 12.
            pageContext.getGraphics().drawString(str, (int) x, (int) y);
        }

        // Underlines are skipped for zero-width characters, which have nothing to underline.
        if (!this.font.underline.equals("none") && this.getWidth() > 0)
        {
            float thickness = 1;
            // The thickness grows with font size but never drops below 1: a size 20 font gives
            // 1.5, and a size 10 font gives 0.75, which is raised to 1.
            thickness = Math.max(thickness, (font.javaFont.getSize() * .075f));

            if (this.font.underline.equals("hyperlink"))
            {
                thickness = Math.max(thickness, (font.javaFont.getSize() * .075f));
            }
            // The underline sits three quarters of the descent below the baseline, for example 3
            // pixels down for a descent of 4.
            Point start = new Point(x, y + (this.getDescendingHeight() * .75f));
            com.quanelix.office.officex.drawing.render.shapes.Line myLine = new com.quanelix.office.officex.drawing.render.shapes.Line(
                    start, start.addCopy(this.getWidth(), 0), this.color,
                    thickness);
            myLine.draw(pageContext);
        }

        // Unlike the underline, the strike line is drawn even when the width is 0.
        if (font.strike)
        {
            float thickness = 1;
            thickness = Math.max(thickness, (font.javaFont.getSize() * .075f));

            // The strike line is placed one descent above the baseline.
            Point start = new Point(x, y - (this.getDescendingHeight()));
            com.quanelix.office.officex.drawing.render.shapes.Line myLine = new com.quanelix.office.officex.drawing.render.shapes.Line(
                    start, start.addCopy(this.getWidth(), 0), this.color,
                    thickness);
            myLine.draw(pageContext);

        }
    }

    /**
     * Writes the font (with its rotation) and the color to the extract stream and draws the
     * decoration lines, then adds the glyph text only if its point-based bounds pass isInClip.
     */
    private void drawVector(OfficePageRenderInfo pageContext)
            throws InterruptedException
    {
        int rotation = 0;
        // Rotated glyphs are reported to the font stream at 270 degrees; all others at 0.
        if (isRotated)
        {
            rotation = 270;
        }

        pageContext.getGraphics().setFont(this.getFont().javaFont);

        FontHelper.addFontToStream(this.getFont(), rotation, pageContext);

        if (getColor() != null)
        {
            docext.snbd_add_color(pageContext.getExtractStream(), this.getColor()
                    .getRed(), this.getColor().getGreen(), this.getColor()
                    .getBlue());
        }

        if (!this.font.underline.equals("none") && this.getWidth() > 0)
        {
            float thickness = 1;
            thickness = Math.max(thickness, (font.javaFont.getSize() * .075f));

            if (this.font.underline.equals("hyperlink"))
            {
                thickness = Math.max(thickness, (font.javaFont.getSize() * .075f));
            }
            Point start = new Point(this.getPosition().getX(),
                    this.getPosition().getY() + (this.getDescendingHeight() * .75f));
            com.quanelix.office.officex.drawing.render.shapes.Line myLine = new com.quanelix.office.officex.drawing.render.shapes.Line(
                    start, start.addCopy(this.getWidth(), 0), this.color,
                    thickness);

            myLine.draw(pageContext);
        }

        if (font.strike)
        {
            float thickness = 1;
            thickness = Math.max(thickness, (font.javaFont.getSize() * .075f));

            Point start = new Point(this.getPosition().getX(), this.getPosition()
                    .getY() - (this.getDescendingHeight()));
            com.quanelix.office.officex.drawing.render.shapes.Line myLine = new com.quanelix.office.officex.drawing.render.shapes.Line(
                    start, start.addCopy(this.getWidth(), 0), this.color,
                    thickness);
            myLine.draw(pageContext);

        }

        // convert position and size from pixels to points
        float xFinal = OfficeHelper.pixToPoints((int) this.getPosition().getX(),
                pageContext.getResolution());
        // Each coordinate is cast to int before conversion, so fractional pixels are dropped.
        float yFinal = OfficeHelper.pixToPoints((int) this.getPosition().getY(),
                pageContext.getResolution());
        float widthFinal = OfficeHelper.pixToPoints((int) this.getWidth(),
                pageContext.getResolution());
        float heightFinal = OfficeHelper.pixToPoints((int) this.getHeight(),
                pageContext.getResolution());

        // Glyphs outside the rectangular clip are not written to the stream, although their
        // underline and strike lines were already drawn above.
        if (isInClip(pageContext.getGraphics().getClip(), xFinal, yFinal,
                widthFinal, heightFinal, pageContext.getResolution()))
        {
            byte[] txtBuff = null;

            String inputString = "" + this.getChar();
            // Chars above 255 do not fit in one byte, so they are encoded as UTF-16LE and written
            // with the unicode call; all others are written as a single byte.
            if (this.getChar() > 255)
            {

                try
                {
                    txtBuff = inputString.getBytes("UTF-16LE");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                docext.snbd_add_text_unicode(pageContext.getExtractStream(),
                        txtBuff, 0, xFinal, yFinal, widthFinal,
                        heightFinal, 2);
            }
            else
            {
                // The cast keeps only the low byte, which holds the whole char because it is 255
                // or below.
                txtBuff = new byte[]
                { (byte) this.getChar() };
                docext.snbd_add_text(pageContext.getExtractStream(), txtBuff,
                        0, xFinal, yFinal, widthFinal,
                        heightFinal, 1);
            }
        }
    }

    /**
     * A null clip accepts every glyph, and a clip that is not a Rectangle rejects every glyph. For
     * a Rectangle, the clip and the glyph's ascent and descent are converted to points at the
     * given resolution and compared with the glyph's bounds.
     */
    private boolean isInClip(Shape clip, float startxFinal, float startyFinal,
            float widthFinal, float heightFinal, int resolution)
    {
        if (clip != null)
        {
            if (clip instanceof Rectangle)
            {
                Rectangle pageClip = (Rectangle) clip;

                float pageXFinal = OfficeHelper.pixToPoints(pageClip.x, resolution);
                float pageYFinal = OfficeHelper.pixToPoints(pageClip.y, resolution);
                float pageWidthFinal = OfficeHelper.pixToPoints(pageClip.width,
                        resolution);
                OfficeHelper.pixToPoints(pageClip.height, resolution);

                float ascentFinal = OfficeHelper.pixToPoints(
                        (int) this.getAscendingHeight(), resolution);
                float descentFinal = OfficeHelper.pixToPoints(
                        (int) this.getDescendingHeight(), resolution);

                // The glyph must lie within the clip's left and right edges, and its top (y minus
                // ascent plus descent) must not be above the clip's top. With a clip from x 0 and
                // width 100, a glyph at x 90 with width 15 ends at 105 and is rejected.
                if (pageXFinal <= startxFinal
                        && pageXFinal + pageWidthFinal >= (startxFinal + widthFinal)
                        && pageYFinal <= startyFinal - ascentFinal + descentFinal)
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns the stored char as a one-character string.
     */
    @Override
    public String toString()
    {
        return character + "";
    }
}
