/*
 * Reads an area chart group. It collects up to two axis ids, each ser element as an
 * XlsxChartSeries, and the grouping. It then folds the series' category and value extents and
 * lengths into the plot-wide minima, maxima, spreads and longest length inherited from
 * XlsxGenericPlot.
 */
package com.quanelix.office.officex.xlsx.parse.charts.types;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChartSeries;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxGenericPlot;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxAreaPlot extends XlsxGenericPlot {

	public XlsxAreaPlot(NodeList ndl) {
		isCartesian = true;
		int len = ndl.getLength();

		for (int i = 0; i < len; i++)
		{
			Node nd = ndl.item(i);
			String nds = OfficeHelper.getNodeName(nd);

			if (nds.equals("axId"))
			{
				// The first axId goes to axisid1 only while that field is negative. Once it is
				// set, each later axId is written to axisid2, so a third id would replace the
				// second.
				if (axisid1 < 0) {
					axisid1 = OfficeHelper.getAttributeInt(nd, "val");
				} else {
					axisid2 = OfficeHelper.getAttributeInt(nd, "val");
				}
			} else if (nds.equals("ser"))
			{
				
				XlsxChartSeries newPt = new XlsxChartSeries(nd);
				addSeries(newPt);
			} else if (nds.equals("grouping"))
			{
				grouping = OfficeHelper.getVal(nd); //stacked/standard etc
			}
		}

		// With series covering categories 1..5 and 2..8, xMin becomes 1 and xMax becomes 8, giving
		// xSeriesSpread 7, provided the inherited start values do not already lie outside that
		// range.
		for (XlsxChartSeries cts : series)
		{	
			xMaxSeriesNumber = Math.max(xMaxSeriesNumber, cts.maxCatNum);
			yMaxSeriesNumber = Math.max(yMaxSeriesNumber, cts.maxValNum);
			xMinSeriesNumber = Math.min(xMinSeriesNumber, cts.minCatNum);
			yMinSeriesNumber = Math.min(yMinSeriesNumber, cts.minValNum);
			// Tracks the longest series by its number of data points.
			maxSeriesLen = Math.max(maxSeriesLen, cts.dataPoints.size());
		}
		xSeriesSpread = xMaxSeriesNumber - xMinSeriesNumber;
		ySeriesSpread = yMaxSeriesNumber - yMinSeriesNumber;


	}
}
