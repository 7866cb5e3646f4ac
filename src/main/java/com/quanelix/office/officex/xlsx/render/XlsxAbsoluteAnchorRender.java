/*
 * Draws one absolutely placed drawing object on a sheet, which may be a picture, a text box, a
 * group shape or a chart. The constructor prepares what it can from the parsed anchor: a picture
 * renderer with crop data and content key, or a group shape renderer, plus the chart's position
 * and extents. Text boxes are built only in draw, because they need the theme carried by the
 * page's render info. draw paints white backgrounds first, then the picture, the text and finally
 * the chart. The chart goes to one of two chart renderers, depending on its first plot's type.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.AreaPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.DonutPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.PiePlot;
import com.quanelix.office.officex.drawing.render.CroppingInfo;
import com.quanelix.office.officex.drawing.render.TextBodyRender;
import com.quanelix.office.officex.drawing.render.charts.ChartRender;
import com.quanelix.office.officex.drawing.render.charts.JFChart;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Picture;
import com.quanelix.office.officex.xlsx.parse.XlsxAbsoluteAnchor;

/**
 * A renderer for XlsxAbsoluteAnchor
 * 
 */
public class XlsxAbsoluteAnchorRender extends XlsxDrawingAnchorRender
{
	/**
	 * Parsed anchor that supplies the position, extents and content for every drawing step.
	 */
	public XlsxAbsoluteAnchor anchor;

	public void draw(OfficePageRenderInfo info) throws InterruptedException
	{
		// A white rectangle fills the picture's bounds first, so the picture sits on an opaque
		// white background.
		if (picture != null)
		{
			new Rectangle(picture.getPosition(), picture.getWidth(),
					picture.getHeight(), new Color(255, 255, 255)).draw(info);
		}
		// textbox is an inherited field that is only assigned further down, so the white
		// background uses the box built by an earlier draw call.
		if (textbox != null)
		{
			new Rectangle(textbox.getPosition(), textbox.getWidth(),
					textbox.getHeight(), new Color(255, 255, 255)).draw(info);
		}
		if (anchor.picture != null)
		{
			picture.draw(info);
		}
		if(anchor.shape != null && anchor.shape.textBody != null)
		{
			// The cast requires XlsxPageRenderInfo, because the theme comes from its styles; the
			// box spans anchor.position to anchor.extents.
			textbox = new TextBodyRender(anchor.shape.textBody,((XlsxPageRenderInfo) info).styles.theme, anchor.position,
					anchor.extents, info.colorMap, info.getResolution());
			textbox.draw(info);
		}
		if (chart != null)
		{
			// The theme is looked up under the chart's override name, or under the key "DEFAULT"
			// when there is no override.
			OfficeTheme theme = ((XlsxPageRenderInfo) info).themes
					.get(chart.chartThemeOverride != null ? chart.chartThemeOverride: "DEFAULT");
			GenericPlot plot = chart.plots.get(0);
			// Only the first plot decides the renderer: pie, donut and area charts go to
			// ChartRender, and every other plot type goes to JFChart.
			if(plot instanceof PiePlot  || plot instanceof DonutPlot || plot instanceof AreaPlot)
			{
				// ChartRender takes extents before position, while JFChart takes position before
				// extents.
				new ChartRender(chart, anchor.extents,
						anchor.position, theme, info.colorMap, info.getResolution()).draw(info);
			}
			else
			{
				new JFChart(chart, anchor.position, anchor.extents, theme, info.colorMap,
						info.getResolution()).draw(info);
			}
		}
	}

	public XlsxAbsoluteAnchorRender(XlsxAbsoluteAnchor anchor,
			XlsxSheetRender sheetrender) throws InterruptedException
	{
		this.anchor = anchor;
		// The sheet's top-left origin is the page margin offset, that is (left margin, top
		// margin).
		this.sheetTopLeft = new Point(sheetrender.sheetData.pageMargins.left,
				sheetrender.sheetData.pageMargins.top);
		if (this.anchor.picture != null)
		{
			// The picture starts with default points for both corners; only its crop rectangle and
			// content key come from the anchor here.
			picture = new Picture(new Point(), new Point(), sheetrender.sheetData.sheetRef);
			if(this.anchor.picture.srcRect != null)
			{
				picture.setCropInfo(new CroppingInfo(this.anchor.picture.srcRect));
			}
			picture.setGraphicContentKey(this.anchor.picture.embedTarget);
		}
		else if(this.anchor.shape != null && this.anchor.shape.textBody != null)
		{
			// Text boxes are created when drawing
		}
		else if(this.anchor.groupShape != null)
		{
			groupShape = new XlsxGroupShapeRender(this.anchor.groupShape, sheetrender);
		}
		if (anchor.chartTarget != null)
		{
			// For charts, left holds the anchor's top-left position and right holds its extents.
			this.chartPos = new OfficeHelper.Pair<Point,Point>();
			this.chartPos.left = this.anchor.position.copy();
			this.chartPos.right = this.anchor.extents.copy();
		}
	}
}
