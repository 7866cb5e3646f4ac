/*
 * Reads a date axis on top of the shared axis fields. It collects the base, major and minor time
 * units from val attributes and the auto setting from element text. After the pass, a major or
 * minor unit that was not given takes the base unit, provided a base unit was found.
 */
package com.quanelix.office.officex.xlsx.parse.charts.axes;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.xlsx.helper.EasyDateTime;

import org.w3c.dom.NodeList;

public class XlsxDateAxis extends XlsxAxis{

	public EasyDateTime dMin;
	public EasyDateTime dMax;
	public String baseTimeUnit; //days/months/years - unit of category axis used to group data points
	public String majorTimeUnit;
	public String minorTimeUnit;
	public Float autoCategoryAxis; //true if system automatically sets the major/minor times
	public int categoryMinBounds;
	public int categoryMaxBounds;
	public int cagetoryRange;

	public XlsxDateAxis(NodeList ndl, int themeNumber) {
		super(ndl, themeNumber);
		
		// Starts as an empty string so the fallback below can test for a missing base unit by
		// comparing with "".
		String baseTimeUnit="";
		for(int i = 0; i<ndl.getLength(); i++)
		{
			String str = ndl.item(i).getNodeName().substring(2);
			
			if(str.equals("baseTimeUnit")) {
				baseTimeUnit = OfficeHelper.getAttribute(ndl.item(i),"val");
			} else if(str.equals("majorTimeUnit")) {
				majorTimeUnit = OfficeHelper.getAttribute(ndl.item(i),"val");
			} else if(str.equals("minorTimeUnit")) {
				minorTimeUnit = OfficeHelper.getAttribute(ndl.item(i),"val");
			} else if(str.equals("auto")) {
				// Converts the element's text content, not its val attribute.
				autoCategoryAxis = OfficeHelper.nullableFloat(ndl.item(i).getTextContent());
			} else if(str.equals("baseTimeUnit")) {
				baseTimeUnit = OfficeHelper.getAttribute(ndl.item(i),"val");
			}
			
		}
		
		//major/minor units that weren't given fall back to the base time unit
		
		if(majorTimeUnit == null && !baseTimeUnit.equals(""))
			majorTimeUnit = baseTimeUnit;
		// For example, base unit days with major unit months and no minor unit keeps major as
		// months and sets minor to days.
		if(minorTimeUnit == null && !baseTimeUnit.equals(""))
			minorTimeUnit = baseTimeUnit;
	}
}
