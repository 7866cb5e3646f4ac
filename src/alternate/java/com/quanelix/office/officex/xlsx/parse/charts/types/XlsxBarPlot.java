/*
 * Reads a bar chart group. Besides the axis ids, series and grouping, it keeps bar direction,
 * varyColors and gap width in private fields. After parsing it computes the plot-wide category and
 * value extents, and their spreads, from the series.
 */
package com.quanelix.office.officex.xlsx.parse.charts.types;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChartSeries;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxGenericPlot;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxBarPlot extends XlsxGenericPlot {

	private String barDir, varyColors;
	private Float gapWidth;	

	public XlsxBarPlot(NodeList ndl) 
	{
		isCartesian = true;
		// A null list returns right after isCartesian is set, so every other field keeps its
		// inherited or default value.
		if(ndl == null)	return;
		int len = ndl.getLength();

		for (int i = 0; i < len; i++)
		{
			Node nd = ndl.item(i);
			String nds = OfficeHelper.getNodeName(nd);

			if (nds.equals("axId")) //this is how to find the corresponding axis
			{
				// The first axId fills axisid1 while that field is negative; each later one is
				// written to axisid2.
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
				grouping = OfficeHelper.getVal(nd);
			} else if (nds.equals("barDir"))
			{
				barDir = OfficeHelper.getVal(nd);
			} else if (nds.equals("varyColors"))
			{
				varyColors = OfficeHelper.getVal(nd);
			} else if (nds.equals("gapWidth"))
			{
				// A non-numeric val throws NumberFormatException.
				gapWidth = Float.parseFloat(OfficeHelper.getVal(nd));
			}
		}

		//Calculates the maximum and minimum value of the series values loaded from the XML.
		for (XlsxChartSeries cts : series)
		{	
			if(cts.maxCatNum > xMaxSeriesNumber) { this.xMaxSeriesNumber = cts.maxCatNum; }
			if(cts.maxValNum > yMaxSeriesNumber) { this.yMaxSeriesNumber = cts.maxValNum; }
			if(cts.minCatNum < xMinSeriesNumber) { this.xMinSeriesNumber = cts.minCatNum; }
			if(cts.minValNum < yMinSeriesNumber) { this.yMinSeriesNumber = cts.minValNum; }
		}
		// For example, value extents of -2 and 10 across all series give ySeriesSpread 12.
		xSeriesSpread = xMaxSeriesNumber - xMinSeriesNumber;
		ySeriesSpread = yMaxSeriesNumber - yMinSeriesNumber;
	}
}
