/*
 * Reads a font element's child elements into flags, sizes and names, taking each child's value
 * from its first attribute. The b, i and u children are matched by exact name, with or without the
 * x: prefix, and the rest by suffix; checks run in the order written. Fields a font does not
 * mention keep the initial values declared here.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

public class XlsxFont {
	public XlsxColor color;
	public boolean condense, outline, shadow, strike;
	public boolean extend;
	public Boolean b, italics; // Boolean so that an unspecified value (null) differs from false
	public int family, charset;
	public String scheme = "";
	public Float sz;
	public String u = "none", vertAlign = "";
	public String name;
	
	public XlsxFont(Node font) {
		for (int i = 0; i < font.getChildNodes().getLength(); i++) {
			Node getAttributes = font.getChildNodes().item(i);
			// The value is the first attribute, whatever its name. A child without attributes
			// leaves the value empty.
			String getAttributeValue = "";
			if (getAttributes.getAttributes() != null && getAttributes.getAttributes().getLength() > 0) {
				getAttributeValue = getAttributes.getAttributes().item(0).getNodeValue();
			} 
			if (getAttributes.getNodeName().equals("b") || getAttributes.getNodeName().equals("x:b")) {
				// An empty value means the flag is on, so a bare <b/> gives b = true, while a val
				// of "0" is handed to stringToBool.
				if (getAttributeValue.equals("")) {
					b = true;
				} else {
					b = OfficeHelper.stringToBool(getAttributeValue);
				}
			} else if (getAttributes.getNodeName().endsWith("charset")) {
				// Integer.parseInt throws NumberFormatException on an empty or non-numeric value,
				// and so does the family branch.
				charset = Integer.parseInt(getAttributeValue);
			} else if (getAttributes.getNodeName().endsWith("color")) {
				color = new XlsxColor(getAttributes);
			} else if (getAttributes.getNodeName().endsWith("condense")) {
				condense = OfficeHelper.stringToBool(getAttributeValue);
			} else if (getAttributes.getNodeName().endsWith("extend")) {
				extend = OfficeHelper.stringToBool(getAttributeValue);
			} else if (getAttributes.getNodeName().endsWith("family")) {
				family = Integer.parseInt(getAttributeValue);
			} else if (getAttributes.getNodeName().equals("i") || getAttributes.getNodeName().equals("x:i")) {
				if (getAttributeValue.equals("")) {
					italics = true;
				} else {
					italics = OfficeHelper.stringToBool(getAttributeValue);
				}
			} else if (getAttributes.getNodeName().endsWith("outline")) {
				outline = OfficeHelper.stringToBool(getAttributeValue);
			} else if (getAttributes.getNodeName().endsWith("rFont") || getAttributes.getNodeName().endsWith("name")) {
				name = getAttributeValue;
			} else if (getAttributes.getNodeName().endsWith("scheme")) {
				scheme = getAttributeValue;
			} else if (getAttributes.getNodeName().endsWith("shadow")) {
				shadow = OfficeHelper.stringToBool(getAttributeValue);
			} else if (getAttributes.getNodeName().endsWith("strike")) {
				strike = OfficeHelper.stringToBool(getAttributeValue);
			} else if (getAttributes.getNodeName().endsWith("sz")) {
				// sz is kept as a nullable Float, so a font without sz leaves it null rather than
				// 0.
				sz = Float.parseFloat(getAttributeValue);
			} else if (getAttributes.getNodeName().equals("u") || getAttributes.getNodeName().equals("x:u")) {
				// A bare u element means single underline; otherwise the attribute text, e.g.
				// "double", is kept as given.
				if (getAttributeValue.equals("")) {
					u = "single";
				} else {
					u = getAttributeValue;
				}
			} else if (getAttributes.getNodeName().endsWith("vertAlign")) {
				vertAlign = getAttributeValue;
			}
		}
	}
}
