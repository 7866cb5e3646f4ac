/*
 * Reads page margin attributes in inches and converts each one to pixels at the given dpi.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

public class XlsxMargins {
	public float bottom, footer, header, left, right, top;
	
	public XlsxMargins(Node pageMargins, int dpi) {
		// Values are given in inches and converted to pixels at the given dpi
		String units = "in";
		// Each value gets the "in" suffix before conversion, e.g. "0.75" becomes "0.75in". Unknown
		// attributes are ignored, and absent margins stay 0.
		for (int i = 0; i < pageMargins.getAttributes().getLength(); i++) {
			Node setting = pageMargins.getAttributes().item(i);
			if (setting.getNodeName().equals("bottom")) {
				bottom = OfficeHelper.unitsToPixF(setting.getNodeValue()+units, dpi);
			} else if (setting.getNodeName().equals("footer")) {
				footer = OfficeHelper.unitsToPixF(setting.getNodeValue()+units, dpi);
			} else if (setting.getNodeName().equals("header")) {
				header = OfficeHelper.unitsToPixF(setting.getNodeValue()+units, dpi);
			} else if (setting.getNodeName().equals("left")) {
				left = OfficeHelper.unitsToPixF(setting.getNodeValue()+units, dpi);
			} else if (setting.getNodeName().equals("right")) {
				right = OfficeHelper.unitsToPixF(setting.getNodeValue()+units, dpi);
			} else if (setting.getNodeName().equals("top")) {
				top = OfficeHelper.unitsToPixF(setting.getNodeValue()+units, dpi);
			}
		}
	}
}
