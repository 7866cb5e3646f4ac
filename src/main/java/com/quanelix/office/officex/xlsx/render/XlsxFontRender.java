/*
 * Builds a renderable font from parsed spreadsheet font data. A missing name, size, bold or
 * underline falls back to Arial, 10 points, not bold and "none". A java.awt.Font is made from a
 * text-attribute map whose size is converted from points to pixels at the given resolution. The
 * second constructor also resolves the colour through the style sheet renderer, while the first
 * keeps the default. Metrics and the attribute map are computed on first request and cached per
 * instance.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.xlsx.parse.XlsxFontData;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator.Attribute;
import java.util.Hashtable;
import java.util.Map;

public class XlsxFontRender extends OfficeFont
{

    /**
     * Chained by both public constructors.
     */
    private XlsxFontRender()
    {
    }

    public XlsxFontRender(XlsxFontData fontData, int resolution)
    {
        this();
        this.name = fontData.name != null ? fontData.name : "Arial";
        this.fontsize = fontData.fontsize != null ? fontData.fontsize.floatValue() : 10;
        this.bold = fontData.bold != null ? fontData.bold : false;
        this.underline = fontData.underline != null ? fontData.underline : "none";
        boolean italics = fontData.italics != null ? fontData.italics : false;

        Hashtable<Attribute, Object> attributes = new Hashtable<Attribute, Object>();
        // fontsize stays in points on the instance, but AWT gets pixels, so only the Java font's
        // size depends on the resolution.
        attributes.put(TextAttribute.SIZE, OfficeHelper.pointsToPixF(fontsize, resolution));
        attributes.put(TextAttribute.POSTURE, italics ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
        // Non-bold maps to WEIGHT_LIGHT, not WEIGHT_REGULAR.
        attributes.put(TextAttribute.WEIGHT, bold ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_LIGHT);
        attributes.put(TextAttribute.FAMILY, this.name);

        // Any value other than "superscript" or "subscript" leaves SUPERSCRIPT unset, giving
        // baseline text.
        if (fontData.vertAlign.equals("superscript"))
        {

            attributes.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);

        }
        else if (fontData.vertAlign.equals("subscript"))
        {

            attributes.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
        }

        javaFont = new Font(attributes);
    }

    public XlsxFontRender(XlsxFontData fontData, XlsxStyleSheetRender renderer, int resolution)
    {
        this();
        this.name = fontData.name != null ? fontData.name : "Arial";
        this.fontsize = fontData.fontsize != null ? fontData.fontsize.floatValue() : 10;
        this.bold = fontData.bold != null ? fontData.bold : false;
        this.underline = fontData.underline != null ? fontData.underline : "none";
        // Only this constructor sets the colour. It is whatever the style sheet renderer's
        // parseColor returns for the font's colour data.
        this.color = renderer.parseColor(fontData.color);
        boolean italics = fontData.italics != null ? fontData.italics : false;

        Hashtable<Attribute, Object> attributes = new Hashtable<Attribute, Object>();
        attributes.put(TextAttribute.SIZE, OfficeHelper.pointsToPixF(fontsize, resolution));
        attributes.put(TextAttribute.POSTURE, italics ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
        attributes.put(TextAttribute.WEIGHT, bold ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_LIGHT);
        attributes.put(TextAttribute.FAMILY, this.name);

        if (fontData.vertAlign.equals("superscript"))
        {

            attributes.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);

        }
        else if (fontData.vertAlign.equals("subscript"))
        {

            attributes.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
        }

        javaFont = new Font(attributes);
    }

    /**
     * Initialised before either constructor body runs, so the first constructor leaves it at
     * (0,0,0).
     */
    public Color color =  new Color(0,0,0);

    /**
     * Flags kept apart from the cached values. A failed metrics lookup leaves its flag false and
     * returns null, so the next call tries again.
     */
    private boolean metricsLoaded = false;
    private boolean attributesLoaded = false;

    private FontMetrics cachedMetrics;
    private Map<TextAttribute, ?> cachedAttributes;

    /**
     * Looks metrics up through the shared OfficeHelper.fontContext. The lookup only happens once
     * it has succeeded; until then each call retries and may return null.
     */
    public FontMetrics metrics()
    {

        if (!metricsLoaded)
        {
            try
            {
                cachedMetrics = OfficeHelper.fontContext.getFontMetrics(this.javaFont);
                metricsLoaded = true;
            }
            catch (Exception e)
            {
                // metrics unavailable; retried on the next call
            }
        }

        return cachedMetrics;
    }

    /**
     * Computed once, so the map reflects javaFont as it was at the first call.
     */
    public Map<TextAttribute, ?> attributes()
    {

        if (!attributesLoaded)
        {
            cachedAttributes = javaFont.getAttributes();
            attributesLoaded = true;
        }

        return cachedAttributes;
    }

    /**
     * Builds a new 100x100 image on every call only to obtain a FontRenderContext. The result is
     * the tight visual bounds of the single glyph, relative to its baseline origin, so y is
     * negative above the baseline. It is not cached.
     */
    public Rectangle2D glyphVector(char chr)
    {
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        FontRenderContext context = g2.getFontRenderContext();

        return this.javaFont.createGlyphVector(context, String.valueOf(chr)).getVisualBounds();
    }
}
