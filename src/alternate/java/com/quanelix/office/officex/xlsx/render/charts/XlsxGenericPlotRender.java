/*
 * Base class for chart plot renderers: the constructor sets the inherited position, width and
 * height from the given top-left point and size, and keeps the resolution, while subclasses build
 * their shapes inside that rectangle.
 */
package com.quanelix.office.officex.xlsx.render.charts;

import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxGenericPlot;

public abstract class XlsxGenericPlotRender extends Graphics {

    public float majorTickLen;
    public float minorTickLen;
    public boolean majorDrawTick;
    public boolean minorDrawTick;
    public float majorLabelOffset;
    protected int resolution;
    public float xLabelDrawOffset;
    public float yLabelDrawOffset;
    /**
     * Nine default series colours; subclasses wrap the series index with a modulus, so later
     * series reuse colours from the start of the list.
     */
    protected Color[] DEFAULT_SERIES_COLORS = new Color[] { new Color(0x4A, 0x7E, 0xBB), new Color(0xC6, 0x62, 0x5F),
            new Color(0x98, 0xB9, 0x54), new Color(0x80, 0x64, 0xA2), new Color(0x4B, 0xAC, 0xC6), new Color(0xF7, 0x96, 0x46),
            new Color(0x2C, 0x4D, 0x75), new Color(0x77, 0x2C, 0x2A), new Color(0x5F, 0x75, 0x30) };

    public XlsxGenericPlotRender(XlsxGenericPlot plot, Point plotSize, Point topLeft, int resolution) {
        this.resolution = resolution;
        this.pos = topLeft;
        this.width = plotSize.getX();
        this.height = plotSize.getY();
    }

}
