/*
 * Holds one drawing text run: its character properties from a:rPr and its text from a:t. Runs are
 * combined through applyProps, which lays a second run's non-default properties over a copy of
 * this one. Because of this, the initial values declared below act as the "unset" markers that
 * applyProps compares against, and changing any of them changes which properties get overlaid.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

public class XlsxDrRun implements Cloneable {
	/**
	 * These initial values double as the defaults applyProps checks; a field still equal to its
	 * default is treated as not set.
	 */
	public Boolean baseline = false;
	public Boolean bold = false; // from b (Bold)
	public Color color = new Color(0,0,0);  // From the solidFill and schemeClr if needed
	public String themeColor = null;
	public String csTypeFace = null; // From a:cs (Complex Script Font)
	public String lang = null; // language tag
	public Boolean italics = false;
	/**
	 * Size is in points after parsing, since sz is divided by 100.
	 */
	public Float size = 0.0f;
	public Boolean strike = false;
	public String text = "";
	public String latinTypeFace = null; // From a:latin typeface
	public String underline = "none"; // from u (Underline)
	
	/**
	 * The no-argument constructor gives a run with only default values, which copy and applyProps
	 * rely on.
	 */
	public XlsxDrRun() {
		
	}
	
	public XlsxDrRun(Node rnNode){
		this();
		for (int i = 0; i < rnNode.getChildNodes().getLength(); i++) {
			Node curNode = rnNode.getChildNodes().item(i);
			
			if (curNode.getNodeName().equals("a:rPr")) {
				// Attributes not listed are ignored. A run without a:rPr keeps every default.
				for (int j = 0; j < curNode.getAttributes().getLength(); j++) {
					Node getSetting = curNode.getAttributes().item(j);
					if (getSetting.getNodeName().equals("b")) {
						bold = OfficeHelper.stringToBool(getSetting.getNodeValue());
					} else if (getSetting.getNodeName().equals("baseline")) {
						baseline = OfficeHelper.stringToBool(getSetting.getNodeValue());
					} else if (getSetting.getNodeName().equals("i")) {
						italics = OfficeHelper.stringToBool(getSetting.getNodeValue());
					} else if (getSetting.getNodeName().equals("lang")) {
						lang = getSetting.getNodeValue();
					} else if (getSetting.getNodeName().equals("sz")) {
						float newSize = Float.parseFloat(getSetting.getNodeValue());
						// sz is in hundredths of a point, e.g. "1100" becomes 11.0.
						newSize /= 100;
						size = newSize;
					} else if (getSetting.getNodeName().equals("strike")) {
						// Only "sngStrike" turns strike on; any other value, such as "noStrike",
						// turns it off.
						strike = getSetting.getNodeValue().equals("sngStrike");
					} else if (getSetting.getNodeName().equals("u")) {
						underline = getSetting.getNodeValue();
					} 
				}
				
				for (int j = 0; j < curNode.getChildNodes().getLength(); j++) {
					Node getSetting = curNode.getChildNodes().item(j);
					if (getSetting.getNodeName().equals("a:latin")) {
						if (getSetting.hasAttributes()) {
							// Reads the typeface attribute by name.
							Node typeface = getSetting.getAttributes().getNamedItem("typeface");
							if (typeface != null) {
								latinTypeFace = typeface.getNodeValue();
							}
						}
					} else if (getSetting.getNodeName().equals("a:cs")) {
						if (getSetting.hasAttributes()) {
							Node typeface = getSetting.getAttributes().getNamedItem("typeface");
							if (typeface != null) {
								csTypeFace = typeface.getNodeValue();
							}
						}
					} else if (getSetting.getNodeName().equals("a:solidFill")) {
						// This will only handle sRgb and schemeClr for now
						for (int k = 0; k < getSetting.getChildNodes().getLength(); k++) {
							Node getColor = getSetting.getChildNodes().item(k);
							String nodeName = getColor.getNodeName();
							if (nodeName.equals("a:srgbClr")) { 
								if (getColor.getAttributes() != null) {
									Node hexVal = getColor.getAttributes().getNamedItem("val");
									if (hexVal != null) {
										// The six-character val is split into three two-character
										// parts, e.g. "A1B2C3" into "A1", "B2", "C3". A value
										// shorter than six characters makes substring throw
										// StringIndexOutOfBoundsException.
										color = new Color(hexVal.getNodeValue().substring(0,2), hexVal.getNodeValue().substring(2,4), hexVal.getNodeValue().substring(4,6));
									} 
								}
							} else if (nodeName.equals("a:schemeClr")) {
								if (getColor.getAttributes() != null) {
									Node hexVal = getColor.getAttributes().getNamedItem("val");
									if (hexVal != null) {
										// A scheme color only records its name; color keeps its
										// previous value, so a fill holding both kinds sets both
										// fields.
										themeColor = hexVal.getNodeValue();
									} 
								}
							}
						}
						
					}
				}
			} else if (curNode.getNodeName().equals("a:t")) {
				// An empty a:t element gives empty text.
				text = curNode.getTextContent();
			}
		}
	}
	
	@Override
	public Object clone() {
		// This delegates to copy instead of super.clone, so no CloneNotSupportedException can
		// arise.
		return copy();
	}
	
	/**
	 * Shallow copy: color is shared with the source.
	 */
	public XlsxDrRun copy() {
		XlsxDrRun copyRun = new XlsxDrRun();
		copyRun.baseline = baseline;
		copyRun.bold = bold;
		copyRun.color = color;
		copyRun.themeColor = themeColor;
		copyRun.csTypeFace = csTypeFace;
		copyRun.lang = lang;
		copyRun.italics = italics;
		copyRun.size = size;
		copyRun.strike = strike;
		copyRun.text = text;
		copyRun.latinTypeFace = latinTypeFace;
		copyRun.underline = underline;
		return copyRun;
	}
	
	/**
	 * Returns a copy of this run with every non-null field of usingProps that differs from the
	 * defaults above laid over it; a null usingProps gives a plain copy.
	 */
	public XlsxDrRun applyProps(XlsxDrRun usingProps) {
		XlsxDrRun copy = (XlsxDrRun) clone();
		if (usingProps == null) {
			return copy;
		}
		// Compared against a fresh default run, an overlay value equal to a default never
		// overwrites the copy. For example, a copy with bold true and usingProps with bold false
		// stays bold.
		XlsxDrRun defaults = new XlsxDrRun();
		if (usingProps.baseline != null && !usingProps.baseline.equals(defaults.baseline)) {
			copy.baseline = usingProps.baseline;
		}
		if (usingProps.bold != null && !usingProps.bold.equals(defaults.bold)) {
			copy.bold = usingProps.bold;
		}
		if (usingProps.color != null && !usingProps.color.equals(defaults.color)) {
			copy.color = usingProps.color;
		}
		// Fields whose default is null are overlaid whenever usingProps sets them, with no
		// comparison against a default.
		if (usingProps.themeColor != null) {
			copy.themeColor = usingProps.themeColor;
		}
		if (usingProps.csTypeFace != null) {
			copy.csTypeFace = usingProps.csTypeFace;
		}
		if (usingProps.lang != null) {
			copy.lang = usingProps.lang;
		}
		if (usingProps.italics != null && !usingProps.italics.equals(defaults.italics)) {
			copy.italics = usingProps.italics;
		}
		if (usingProps.size != null && !usingProps.size.equals(defaults.size)) {
			copy.size = usingProps.size;
		}
		if (usingProps.strike != null && !usingProps.strike.equals(defaults.strike)) {
			copy.strike = usingProps.strike;
		}
		// Text is overlaid too, but a props run with its default "" text keeps the copy's text.
		if (usingProps.text != null && !usingProps.text.equals(defaults.text)) {
			copy.text = usingProps.text;
		}
		if (usingProps.latinTypeFace != null) {
			copy.latinTypeFace = usingProps.latinTypeFace;
		}
		if (usingProps.underline != null && !usingProps.underline.equals(defaults.underline)) {
			copy.underline = usingProps.underline;
		}
		return copy;
	}
}
