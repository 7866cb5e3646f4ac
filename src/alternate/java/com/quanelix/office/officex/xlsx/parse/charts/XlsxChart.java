package com.quanelix.office.officex.xlsx.parse.charts;

import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.xlsx.parse.XlsxDrPar;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxAxis;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxCategoryAxis;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxDateAxis;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxValueAxis;
import com.quanelix.office.officex.xlsx.parse.charts.types.XlsxAreaPlot;
import com.quanelix.office.officex.xlsx.parse.charts.types.XlsxBarPlot;
import com.quanelix.office.officex.xlsx.parse.charts.types.XlsxLinePlot;
import com.quanelix.office.officex.xlsx.parse.charts.types.XlsxPiePlot;
import com.quanelix.office.officex.xlsx.parse.charts.types.XlsxScatterPlot;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the class used to store the information for a chart.
 * It currently can store one or two chart plots. Axis information for
 * the plot areas is stored in the axes Map where the axis ID is the key.
 * Value, category and date axes are supported.
 * Series (data points within plot area)
 * Chart title
 * Legend position within chart
 */
public class XlsxChart
{
	/** The layout properties for the chart */
	public XlsxChartLayoutProperties layoutProperties;

	/** The shape properties for the chart */
	public ShapeProperties spChart;

	/** The shape properties for the plot area */
	public ShapeProperties spPlot;

	/** The first plot area  */
	public XlsxGenericPlot plot1;
	/** The second plot area if applicable */
	public XlsxGenericPlot plot2;

	/**
	 * Axes found in the plot area, keyed by axis ID; a later axis with the same ID replaces the
	 * earlier one.
	 */
	public Map<Integer, XlsxAxis> axes;

	/** The legend position for the chart */
	public String legendPos = null;


	/** The text contents for the chart */
	public XlsxDrPar chartTitle;
	/** True if the title is intended to float above the chart */
	public boolean titleIsFloating;

	/**
	 * Class constructor. Create a null chart container.
	 */
	public XlsxChart() {
		plot1 = null;
		plot2 = null;
		chartTitle = null;
		titleIsFloating = false;
		axes = new HashMap<Integer, XlsxAxis>();
	}

	/**
	 * Class constructor. Read in a chart container at the given node
	 *
	 * @param node the XML node containing the chart information
	 * @param sheetIndex the index passed on to the axes and shape properties
	 */
	public XlsxChart(final Node node, final int sheetIndex) {
    	// Start from the empty state so a null node gives a chart with no plots, no title and an
    	// empty axis map.
    	this();
    	if (node == null) {
    		return;
    	}
	    NodeList kids = null;
		kids = node.getChildNodes();
		for (int ni = 0, niLen = kids.getLength(); ni < niLen; ni++) {
			Node node1 = kids.item(ni);
			String nn1 = localName(node1);
			if (nn1.equals("chart")) {
				NodeList kids1 = node1.getChildNodes();
			    for (int ni1 = 0, niLen1 = kids1.getLength(); ni1 < niLen1; ni1++) {
				    Node node2 = kids1.item(ni1);
					String nn2 = localName(node2);
					if (nn2.equals("title")) {
				    	NodeList kids2 = node2.getChildNodes();
					    for (int ni2 = 0, niLen2 = kids2.getLength(); ni2 < niLen2; ni2++) {
						    Node node3 = kids2.item(ni2);
							String nn3 = localName(node3);
							if (nn3.equals("tx")) {
						    	NodeList kids3 = node3.getChildNodes();
							    for (int ni3 = 0, niLen3 = kids3.getLength(); ni3 < niLen3; ni3++) {
								    Node node4 = kids3.item(ni3);
									// Only rich-text titles are read; each "p" paragraph replaces
									// the previous one, so only the last paragraph is kept as the
									// title.
									if (localName(node4).equals("rich")) {
									    NodeList kids4 = node4.getChildNodes();
									    for (int n4 = 0, l4 = kids4.getLength(); n4 < l4; n4++) {
										    Node n5 = kids4.item(n4);
											if (localName(n5).equals("p")) {
									    		chartTitle = new XlsxDrPar(n5);
									    	}
									    }
									}
								}
							} else if (nn3.equals("overlay")) {
					    		// Any overlay value other than 0 marks the title as floating.
					    		if (OfficeHelper.getAttributeInt(node3, "val") == 0) {
						    		titleIsFloating = false;
						    	} else {
						    		titleIsFloating = true;
						    	}
				    		}
				    	}
					} else if (nn2.equals("plotArea")) {
				    	NodeList kids2 = node2.getChildNodes();
					    for (int ni2 = 0, niLen2 = kids2.getLength(); ni2 < niLen2; ni2++) {
						    Node node3 = kids2.item(ni2);
							String nn3 = localName(node3);
							if (nn3.equals("valAx")) {
								XlsxValueAxis axis = new XlsxValueAxis(node3.getChildNodes(), sheetIndex);
								axes.put(axis.axisId, axis);
							} else if (nn3.equals("catAx")) {
								XlsxCategoryAxis axis = new XlsxCategoryAxis(node3.getChildNodes(), sheetIndex);
								axes.put(axis.axisId, axis);
							} else if (nn3.equals("dateAx")) {
								XlsxDateAxis axis = new XlsxDateAxis(node3.getChildNodes(), sheetIndex);
								axes.put(axis.axisId, axis);
							} else if (nn3.equals("layout")) {
								layoutProperties = new XlsxChartLayoutProperties(node3.getFirstChild());
							} else if (nn3.equals("lineChart")) {
							    addChart(new XlsxLinePlot(node3.getChildNodes()));
							} else if (nn3.equals("barChart")) {
							    addChart(new XlsxBarPlot(node3.getChildNodes()));
							} else if (nn3.equals("pieChart")) {
							    addChart(new XlsxPiePlot(node3.getChildNodes()));
							} else if (nn3.equals("scatterChart")) {
							    addChart(new XlsxScatterPlot(node3.getChildNodes()));
							} else if (nn3.equals("areaChart")) {
								addChart(new XlsxAreaPlot(node3.getChildNodes()));
							} else if (nn3.equals("spPr")) {
								spPlot = new ShapeProperties(node3, sheetIndex);
							}
					    }
					    // Axes are attached only after the whole plot area is read, because axis
					    // elements can follow the chart-type elements. Pie plots take no axes.
					    if (plot1 != null && !(plot1 instanceof XlsxPiePlot)) {
					    	plot1.addAxes(axes);
					    }
					    if (plot2 != null && !(plot2 instanceof XlsxPiePlot)) {
					    	plot2.addAxes(axes);
					    }
					} else if (nn2.equals("legend")) {
				    	NodeList kids2 = node2.getChildNodes();
					    for (int ni2 = 0, niLen2 = kids2.getLength(); ni2 < niLen2; ni2++) {
						    Node node3 = kids2.item(ni2);
						    if (localName(node3).equals("legendPos")) {
					    		legendPos = OfficeHelper.getVal(node3);
						    }
					    }
					} else if (nn2.equals("plotVisOnly")) {
				    	// Stays null when the chart has no plotVisOnly element.
				    	plotVisOnly = OfficeHelper.stringToBool(OfficeHelper.getVal(node2));
				    }
				}
		    }
			else if (nn1.equals("spPr")) {
				spChart = new ShapeProperties(node1, sheetIndex);
			}
		}
	}

	/**
	 * Only two plot slots exist: the first plot fills plot1, and every later plot overwrites
	 * plot2, so with three chart types only the first and last are kept.
	 */
	public void addChart(final XlsxGenericPlot plot) {
    	if (plot1 == null) {
    		plot1 = plot;
    	} else {
    		plot2 = plot;
    	}
	}

	/**
	 * @return the chart title text contents
	 */
	public String getChartTitleContent() {
		String s = "";
		// Returns an empty string when there is no title or it has no runs.
		if (chartTitle == null || chartTitle.runs == null || chartTitle.runs.isEmpty()) {
			return s;
		}
		Integer size = chartTitle.runs.size();
		for (int r = 0; r < size; r++) {
			s += chartTitle.runs.get(r).text;
		}
		return s;
	}

	/**
	 * @return true if there is a chart at least one plot area
	 */
	public boolean hasChart() {
		return plot1 != null || plot2 != null;
	}

	/**
	 * Get the local name from the XML node given.
	 *
	 * @param node the XML node that contains the local name
	 * @return the local name from an XML node
	 */
	private String localName(final Node node) {
		// Drops the first two characters as a namespace prefix, so it assumes a two-character
		// prefix such as "c:"; "c:chart" gives "chart". A null node gives "" so the callers'
		// equals checks never see null.
		return node != null ? node.getNodeName().substring(2) : "";
	}

	/** The plotVisOnly value of the chart, null if not given */
	private Boolean plotVisOnly = null;
}
