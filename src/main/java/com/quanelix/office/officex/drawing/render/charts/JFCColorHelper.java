package com.quanelix.office.officex.drawing.render.charts;

import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.drawing.parse.charts.Chart;
import com.quanelix.office.officex.drawing.parse.charts.ChartSeries;
import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.fills.NoFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.helper.Color;

import java.awt.Paint;
import java.util.Hashtable;
import java.util.Map;

/**
 * Resolves the colors of a chart for JFreeChart: scheme colors through the theme and its color
 * map, series without a color of their own take the theme accents in turn.
 */
public class JFCColorHelper
{
	private final OfficeTheme theme;
	private final Hashtable<String, String> colorMap;

	public JFCColorHelper(OfficeTheme theme, Map<String, String> colorOverrides)
	{
		this.theme = theme;
		// Hashtable refuses null keys and values, so an override map holding a null throws here. A
		// null map leaves colorMap null.
		this.colorMap = colorOverrides == null ? null : new Hashtable<String, String>(colorOverrides);
	}

	/** The color of a solid fill, or null for no fill or another kind of fill. */
	public java.awt.Color fillColor(Fill fill)
	{
		if (!(fill instanceof SolidFill) || ((SolidFill) fill).getColor() == null)
			return null;
		Color c = ((SolidFill) fill).getColor();
		// A scheme color is looked up in the theme, and the fill's own transforms are applied on
		// top. If the theme has no such color, the color's own transformed value is used.
		if (c.getSchemeName() != null && theme != null) {
			Color themed = theme.getColor(c.getSchemeName(), colorMap);
			if (themed != null)
				return themed.applyTransforms(c.getColorTransforms()).getTransformedColor().getJavaColor();
		}
		return c.getTransformedColor().getJavaColor();
	}

	/** The fill of series number index: its own solid fill, else accent 1 to 6 of the theme. */
	public java.awt.Color seriesColor(ChartSeries series, int index)
	{
		java.awt.Color own = series.spPr != null ? fillColor(series.spPr.getFill()) : null;
		if (own != null)
			return own;
		// The series' declared index wins over its list position, so accents follow the file's
		// numbering.
		int n = series.index != null ? series.index : index;
		if (theme != null) {
			// Accents cycle through six: index 0 gives accent1, index 6 gives accent1 again, and
			// index 7 gives accent2.
			Color accent = theme.getColor("accent" + (n % 6 + 1), colorMap);
			if (accent != null)
				return accent.getTransformedColor().getJavaColor();
		}
		// With no theme or no such accent, the six built-in colors cycle the same way.
		return DEFAULTS[n % DEFAULTS.length];
	}

	/** The outline of a series: its own solid line color, else its fill color. */
	public java.awt.Color seriesLineColor(ChartSeries series, int index)
	{
		// An outline with no fill, or one whose color cannot be resolved, falls back to the series
		// fill color.
		if (series.spPr != null && series.spPr.getOutline() != null && !(series.spPr.getOutline().fill instanceof NoFill)) {
			java.awt.Color c = fillColor(series.spPr.getOutline().fill);
			if (c != null)
				return c;
		}
		return seriesColor(series, index);
	}

	public Paint chartBackgroundColor(Chart chart)
	{
		// A chart without a fill color gets a white background.
		return chart.spChart != null && chart.spChart.fillColor != null ? chart.spChart.fillColor.getJavaColor() : java.awt.Color.white;
	}

	public Paint plotBackgroundColor(Chart chart)
	{
		return chart.spPlot != null && chart.spPlot.fillColor != null ? chart.spPlot.fillColor.getJavaColor() : java.awt.Color.white;
	}

	private static final java.awt.Color[] DEFAULTS = { new java.awt.Color(0x4A, 0x7E, 0xBB), new java.awt.Color(0xC6, 0x62, 0x5F),
			new java.awt.Color(0x98, 0xB9, 0x54), new java.awt.Color(0x80, 0x64, 0xA2), new java.awt.Color(0x4B, 0xAC, 0xC6),
			new java.awt.Color(0xF7, 0x96, 0x46) };
}
