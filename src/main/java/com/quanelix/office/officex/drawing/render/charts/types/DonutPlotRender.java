package com.quanelix.office.officex.drawing.render.charts.types;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.charts.ChartSeries;
import com.quanelix.office.officex.drawing.parse.charts.DataLabel;
import com.quanelix.office.officex.drawing.parse.charts.DataLabelSet;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.drawing.parse.charts.LayoutProperties;
import com.quanelix.office.officex.drawing.parse.charts.types.DonutPlot;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.drawing.parse.text.FieldData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphData;
import com.quanelix.office.officex.drawing.parse.text.RunData;
import com.quanelix.office.officex.drawing.parse.text.TextRun;
import com.quanelix.office.officex.drawing.render.TextBodyRender;
import com.quanelix.office.officex.drawing.render.charts.ChartRender;
import com.quanelix.office.officex.drawing.render.charts.GenericPlotRender;
import com.quanelix.office.officex.drawing.render.shapes.Arc;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;

import java.util.ArrayList;
import java.util.Map;

/**
 * Renders a donut chart from the first series only, one ring slice per numeric data point, plus
 * optional data labels at each slice's midpoint.
 */
public class DonutPlotRender extends GenericPlotRender {
	private ArrayList<Double> values;
	private double total;

	public DonutPlotRender(ChartRender render, GenericPlot plot) throws InterruptedException {
		super(render, plot);

		values = new ArrayList<Double>();

		total = 0;

		setupChartConstants();
	}

	@Override
	protected void setupChartConstants() throws InterruptedException {
		// Only series 0 is read; entries whose right value is not numeric are skipped, so list
		// indexes here can drift from data point keys.
		Map<Integer, OfficeHelper.Pair<ChartSeries.dpt, ChartSeries.dpt>> points = plot.series.get(0).dataPoints;
		for (Integer key : points.keySet()) {
			Double nVal = points.get(key).getRight().numVal();
			if (nVal != null) {
				values.add(nVal);
				// The total feeds every slice angle and every percentage; if it is zero, the
				// divisions yield NaN or infinity.
				total += nVal;
			}
		}		
	}


	// create the ring slices of the series, then the labels for them
	@Override
	public void createSeries() throws InterruptedException {
		float pieOffset = OfficeHelper.pointsToPixF(2.5f, resolution);
		float widthOffset = OfficeHelper.pointsToPixF(25f, resolution);

		// figure out our outer radius in pixels
		double radius = Math.min((render.plotSize.getX() - 1.5 * pieOffset),
				(render.plotSize.getY() - 1.5 * widthOffset)) / 2.0;
		// top left
		Point center = new Point((render.plotSize.getX() / 2.0f) - radius, (render.plotSize.getY() / 2.0f) - radius);

		// holeSize is a percentage, so 50 keeps half of the radius here; with radius 100 that
		// gives 50.
		double holeDiameter = radius * ((100.0 - ((DonutPlot) plot).holeSize) / 100.0);

		// The top-left corner is moved inward by half of that value before the ring is placed.
		center = render.topLeft.addCopy(center).addCopy(holeDiameter / 2.0, holeDiameter / 2.0);

		double width = radius - holeDiameter / 2.0; // width of ring

		// The hole diameter handed to each Arc is scaled from the outer radius; with radius 100
		// and holeSize 50 it is 50.
		double ringDiameter = radius * ((100.0 - ((DonutPlot) plot).holeSize) / 100.0);

		Point pos = center.subCopy(ringDiameter / 2.0, ringDiameter / 2.0);

		double diameter = radius * 2.0;

		double startAngle = 90;

		// Slices go clockwise from 90 degrees, each spanning its share of 360; e.g. values 1 and 3
		// give sweeps of -90 and -270.
		for (int i = 0; i < values.size(); i++) {
			double value = values.get(i);
			double degrees = (value / total) * 360.0;
			// paint the shape!
			Color c = OfficeHelper.layer(render.defaultSeriesColors[(i % render.defaultSeriesColors.length)],
					render.getSeriesColor(plot.series.get(0), i));
			// Every slice is added to the list for series 0's order, so addDataLabels can read
			// back the arcs by index.
			render.seriesShapes.get(plot.series.get(0).order).add(new Arc(pos, diameter, startAngle, (-degrees),
					ringDiameter, c));
			startAngle = startAngle - degrees;
		}

		addDataLabels();


	}

	// prepare our data labels to be shown at the middle of each slice
	private void addDataLabels() throws InterruptedException {
		// add some data labels
		DataLabelSet dls = plot.series.get(0).dataLabels;
		if (dls != null) {
			// The label loop walks the arcs just created, so index i lines up with values and data
			// label keys only when no data point was skipped.
			ArrayList<?> slices = render.seriesShapes.get(plot.series.get(0).order);
			for (int i = 0; i < slices.size(); i++) {
				Arc a = (Arc) slices.get(i);

				double radius = a.getWidth() / 2.0;

				Point center = a.getPosition().addCopy(new Point(radius, radius));

				// This is the angle at the middle of the slice, negated because screen y grows
				// downward, so cos and sin land on the outer edge at the slice midpoint.
				double radians = OfficeHelper.degreesToRadians(-a.startAngle - (a.sp.arcLength.floatValue() / 2.0));

				double x = center.getX() + (radius * Math.cos(radians));
				double y = center.getY() + (radius * Math.sin(radians));

				Point position = new Point(x, y);

				// This is the initial label box: a fifth of the chart width by 50 points, before
				// it is centered.
				Point size = new Point(render.getWidth() / 5.0, OfficeHelper.pointsToPixF(50f, resolution));

				if (dls.dataLabels.containsKey(i)) {
					// this data label was individually specified, show that particular one
					DataLabel dl = dls.dataLabels.get(i);
					if (dl.hasLayoutProps()) {
						// make sure that we move it around according to where it should be
						LayoutProperties lp = dl.getLayoutProps();
						if (lp.x != null) {
							// move right the correct # of points
							position.moveRight(lp.x * render.getWidth());
						}
						if (lp.y != null) {
							// move down the correct # of points
							position.moveDown(lp.y * render.getHeight());
						}
					}
					// have a custom label text override?
					if (dl.hasLabelText()) {
						// render text instead
						if (dl.getLabelText().hasRichContent()) {
							// pick usual content text
							// first set alignment to ctr
							for (ParagraphData pd : dl.getLabelText().getRichContent().getParagraphs()) {
								if (pd.properties != null && pd.properties.alignment == null)
									pd.properties.alignment = "ctr";
								// render any fields within
								for (TextRun r : pd.getContent()) {
									if (r instanceof FieldData) {
										FieldData fd = (FieldData) r;
										// PERCENTAGE fields are filled in place on the parsed
										// label, rounded to whole percent; 1 of 3 gives "33%".
										if (fd.getType() != null && fd.getType().equals("PERCENTAGE")) {
											double value = values.get(i);
											double percentage = value / total * 100;

											fd.content = Math.round(percentage) + "%";
										}
									}
								}
							}
							TextBodyRender tbr = new TextBodyRender(dl.getLabelText().getRichContent(), render.theme,
									position, size, render.colorMap, resolution);

							// This centers the label box on the computed point.
							tbr.move(new Point(-tbr.getWidth() / 2.0, -tbr.getHeight() / 2.0));

							render.dataLabels.add(tbr);
						} // else we ignore it
					} else {
						// either the label is generated for us or we need to use the cached
						// DLS text data thing
						TextBodyData tbd = buildLabelBody(dls, i);

						TextBodyRender tbr = new TextBodyRender(tbd, render.theme, position, size, render.colorMap,
								resolution);

						// finagle with the width so its a bit more accurate
						float myWidth = tbr.calcContentWidth();

						if (tbd.properties != null) {
							// adjust for insets
							if (tbd.properties.leftInset != null)
								myWidth += tbd.properties.leftInset;
							if (tbd.properties.rightInset != null)
								myWidth += tbd.properties.rightInset;
						}

						tbr.setWidth(myWidth);

						tbr.alignParagraphs();

						tbr.move(new Point(-tbr.getWidth() / 2.0, -tbr.getHeight() / 2.0));

						render.dataLabels.add(tbr);
					}
				} else {
					// either the label is generated for us or we need to use the cached
					// DLS text data thing
					TextBodyData tbd = buildLabelBody(dls, i);

					TextBodyRender tbr = new TextBodyRender(tbd, render.theme, position, size, render.colorMap,
							resolution);

					// finagle with the width so its a bit more accurate
					float myWidth = tbr.calcContentWidth();

					if (tbd.properties != null) {
						// adjust for insets
						if (tbd.properties.leftInset != null)
							myWidth += tbd.properties.leftInset;
						if (tbd.properties.rightInset != null)
							myWidth += tbd.properties.rightInset;
					}

					tbr.setWidth(myWidth);

					tbr.alignParagraphs();

					tbr.move(new Point(-tbr.getWidth() / 2.0, -tbr.getHeight() / 2.0));

					render.dataLabels.add(tbr);
				}
			}
		}
	}

	/**
	 * Builds the automatic label text for point seriesNum. Only a copied template whose single
	 * paragraph is empty gets the category or percent runs; with no template, an empty body is
	 * returned.
	 */
	private TextBodyData buildLabelBody(DataLabelSet dls, int seriesNum) {
		TextBodyData tbd = null;
		if (dls.textBody != null) {
			tbd = dls.textBody.copy();
			if (tbd.getParagraphs().size() == 1 && tbd.getParagraphs().get(0).getContent().size() == 0) {
				ParagraphData pd = tbd.getParagraphs().get(0);
				if (pd.properties != null && pd.properties.alignment == null) {
					pd.properties.alignment = "ctr";
				}
				String separator = "\n";
				if (dls.separator != null)
					separator = dls.separator;
				// there is no data for this paragraph
				if (dls.showCatName) {
					// This looks up by data point key, while the percent below uses the values
					// list index.
					String text = plot.series.get(0).dataPoints.get(seriesNum).getLeft().strVal();
					RunData rd = new RunData();
					if (pd.properties != null && pd.properties.defaultRunProperties != null)
						rd.properties = pd.properties.defaultRunProperties.copy();
					// The separator follows the category even when no percent is shown after it;
					// it defaults to a newline.
					rd.content = text + separator;

					tbd.getParagraphs().get(0).getContent().add(rd);
				}

				if (dls.showPercent) {
					double value = values.get(seriesNum);
					double percentage = value / total * 100;
					String text = Math.round(percentage) + "%";
					RunData rd = new RunData();
					if (pd.properties != null && pd.properties.defaultRunProperties != null)
						rd.properties = pd.properties.defaultRunProperties.copy();
					rd.content = text;

					tbd.getParagraphs().get(0).getContent().add(rd);
				}
			}
		} else {
			tbd = new TextBodyData();
		}
		return tbd;
	}


	@Override
	public void draw(OfficePageRenderInfo oRenderInfo) throws InterruptedException {
		// not drawing anything because this method is inherited
		// and therefore other implementations of this are going to need it
		// we do all of the drawing whe we make the series
	}

	@Override
	public void move(Point moveBy) throws InterruptedException {

	}
}
