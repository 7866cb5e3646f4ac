/*
 * Reads a pie chart group: the varyColors setting, each ser element and the first slice angle,
 * exposed through two getters. It reads no axis ids, computes no extents, and adds series directly
 * to the series list rather than through addSeries.
 */
package com.quanelix.office.officex.xlsx.parse.charts.types;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChartSeries;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxGenericPlot;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxPiePlot extends XlsxGenericPlot {

	private boolean varyColorsEnabled;

	private float firstSliceAngle;

	public XlsxPiePlot(NodeList ndl)
	{
		int len = ndl.getLength();
		for(int i = 0; i<len; i++)
		{
			Node nd = ndl.item(i);
			String str = nd.getNodeName().substring(2);
			
			if(str.equals("varyColors"))
			{
				// A varyColors element with no val attribute counts as enabled; otherwise the val
				// text is converted by stringToBool.
				if (nd.getAttributes().getNamedItem("val") == null)
					varyColorsEnabled = true;
				else
					varyColorsEnabled = OfficeHelper.stringToBool(nd.getAttributes().getNamedItem("val").getNodeValue());
			} else if(str.equals("ser"))
			{
				series.add(new XlsxChartSeries(nd));
			} else if(str.equals("firstSliceAng"))
			{
				// firstSliceAngle stays 0 when the element is absent; a non-numeric val throws
				// NumberFormatException.
				firstSliceAngle = Float.parseFloat(OfficeHelper.getVal(nd));
			}
		}
	}
	
	public boolean varyColors()
	{
		return varyColorsEnabled;
	}
	
	public float getFirstSliceAngle()
	{
		return firstSliceAngle;
	}
}
