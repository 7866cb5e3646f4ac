package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.xlsx.render.XlsxFontRender;

import java.awt.FontMetrics;

public class InvisibleCharacter extends Character
{

    @Override
    public float getHeight()
    {
        // The glyph contributes no height, only a width.
        return 0;
    }

    @Override
    public float getWidth()
    {
        return this.width;
    }

    /**
     * Used for paragraphs with no information.
     */
    public InvisibleCharacter(char character, Point position,
            XlsxFontRender font, Color color) throws InterruptedException
    {
        // preventing character from drawing, mockcharacter should be
        // constructed outside.
        super(' ', position, font, color);
        this.setFontMetrics(font.metrics());
        // The metrics must be set before charWidth is called; the width is measured from the
        // requested character, not from the space.
        this.setWidth(getFontMetrics().charWidth(character));
    }

    /**
     * Invisible character takes the width of the given character, measured
     * with the given font metrics.
     */
    public InvisibleCharacter(char character, Point position, OfficeFont font,
            FontMetrics largest, Color color) throws InterruptedException
    {
        // preventing character from drawing, mockcharacter should be
        // constructed outside.
        super(' ', position, font, color);
        this.setFontMetrics(largest);
        // The width comes from the supplied metrics, which may belong to a font other than the one
        // stored on this character.
        this.setWidth(getFontMetrics().charWidth(character));
    }

    @Override
    public String toString()
    {
        return " ";
    }
}
