/*
 * Reads a line chart group: up to two axis ids, each ser element as an XlsxChartSeries, and the
 * grouping. It then folds the series' category and value extents and lengths into the plot-wide
 * bounds, spreads and longest length inherited from XlsxGenericPlot.
 */
package com.quanelix.office.officex.xlsx.parse.charts.types;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChartSeries;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxGenericPlot;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxLinePlot extends XlsxGenericPlot {

	public XlsxLinePlot(NodeList ndl)
	{
	    // A null list returns before isCartesian is set, so that flag keeps its inherited value.
	    if(ndl == null)	return;
		isCartesian = true;
		int len = ndl.getLength();

		for (int i = 0; i < len; i++)
		{
			Node nd = ndl.item(i);
			String nds = OfficeHelper.getNodeName(nd);
			
			if (nds.equals("axId"))
			{
				// The first axId fills axisid1 while that field is negative; each later one
				// overwrites axisid2.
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

		// With one series whose values run from 3 to 9 and another from 1 to 4, yMin becomes 1 and
		// yMax 9, giving ySeriesSpread 8, provided the inherited start values do not lie outside
		// that range.
		for (XlsxChartSeries cts : series)
		{	
			xMaxSeriesNumber = Math.max(xMaxSeriesNumber, cts.maxCatNum);
			yMaxSeriesNumber = Math.max(yMaxSeriesNumber, cts.maxValNum);
			xMinSeriesNumber = Math.min(xMinSeriesNumber, cts.minCatNum);
			yMinSeriesNumber = Math.min(yMinSeriesNumber, cts.minValNum);
			maxSeriesLen = Math.max(maxSeriesLen, cts.dataPoints.size());
		}
		xSeriesSpread = xMaxSeriesNumber - xMinSeriesNumber;
		ySeriesSpread = yMaxSeriesNumber - yMinSeriesNumber;
	}
}
