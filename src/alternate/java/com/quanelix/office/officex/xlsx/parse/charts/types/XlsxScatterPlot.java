/*
 * Reads a scatter chart group: up to two axis ids, each ser element as an XlsxChartSeries, and the
 * grouping. It then computes the plot-wide category and value minima, maxima and spreads inherited
 * from XlsxGenericPlot, but not the longest series length.
 */
package com.quanelix.office.officex.xlsx.parse.charts.types;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChartSeries;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxGenericPlot;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxScatterPlot extends XlsxGenericPlot {

	public XlsxScatterPlot(NodeList ndl) 
	{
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

		// For example, x values of 0.5 to 4 in one series and 1 to 6 in another give xMin 0.5,
		// xMax 6 and xSeriesSpread 5.5, provided the inherited start values do not lie outside
		// that range.
		for (XlsxChartSeries cts : series)
		{	
			if(cts.maxCatNum > xMaxSeriesNumber) { this.xMaxSeriesNumber = cts.maxCatNum; }
			if(cts.maxValNum > yMaxSeriesNumber) { this.yMaxSeriesNumber = cts.maxValNum; }
			if(cts.minCatNum < xMinSeriesNumber) { this.xMinSeriesNumber = cts.minCatNum; }
			if(cts.minValNum < yMinSeriesNumber) { this.yMinSeriesNumber = cts.minValNum; }
		}
		xSeriesSpread = xMaxSeriesNumber - xMinSeriesNumber;
		ySeriesSpread = yMaxSeriesNumber - yMinSeriesNumber;
	}
}
