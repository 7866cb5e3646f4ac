/*
 * Holds a partial cell format made of a font, a fill colour, borders and a number format entry,
 * any of which may be null.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.layout.Borders;

import java.util.Map;

public class XlsxDifferentialFormat
{

    public XlsxFontRender font;
    public Color fill;
    public Borders border;
    public Map.Entry<Integer, String> numberFormat;

    public XlsxDifferentialFormat()
    {
        font = null;
        fill = null;
        border = null;
        numberFormat = null;
    }

    /**
     * Only non-null parts are stored. The colour is written onto the passed font object itself, so
     * every holder of that font sees it, and the colour is dropped when the font is null.
     */
    public XlsxDifferentialFormat(Borders newBorders, Color newfill, XlsxFontRender newfont, Color color)
    {
        if (newBorders != null) this.border = newBorders;
        if (newfill != null) this.fill = newfill;
        if (newfont != null)
        {
            this.font = newfont;
            this.font.color = color;
        }
    }

    /**
     * The duplicate is shallow: both formats share the same font, fill, border and number format
     * objects.
     */
    public XlsxDifferentialFormat copy()
    {
        XlsxDifferentialFormat copy = new XlsxDifferentialFormat();

        copy.font = this.font;
        copy.fill = this.fill;
        copy.border = this.border;
        copy.numberFormat = this.numberFormat;

        return copy;
    }

}
