/*
 * Reads one fill element into either pattern fields or gradient fields, depending on the name of
 * its first element child. A pattern fill gives a pattern type and foreground and background
 * colors. A gradient fill gives edge and angle attributes plus parallel lists of stop positions
 * and colors.
 */
package com.quanelix.office.officex.xlsx.parse;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class XlsxFill {
	// For normal pattern fills
	public XlsxColor fgColor, bgColor;
	public String fillType;
	public String patternType;
	
	// For gradient fills
	public double top, bottom, left, right, degree; 
	public String type;
	public ArrayList<Double> stops;
	public ArrayList<XlsxColor> colors;
	
	public XlsxFill(Node fillNode) {
		// The first element child is read, skipping any leading whitespace text.
		Node fill = fillNode.getFirstChild();
		while (fill != null && fill.getNodeType() != Node.ELEMENT_NODE) {
			fill = fill.getNextSibling();
		}
		if (fill != null) {
			// The name keeps any namespace prefix, so the checks below match by suffix.
			fillType = fill.getNodeName();
		} else {
			// With no element child, neither branch runs and every field keeps its Java default,
			// including null lists.
			fillType = "";
		}
		if (fillType.endsWith("patternFill")) {
			// Without a patternType attribute the type reads "none"; a missing fgColor or bgColor
			// stays null.
			patternType = "none";
			if (fill.getAttributes().getNamedItem("patternType") != null) {
				patternType = fill.getAttributes().getNamedItem("patternType").getNodeValue();
			}
			for (int i = 0; i < fill.getChildNodes().getLength(); i++) {
				Node curColor = fill.getChildNodes().item(i);
				if (curColor.getNodeName().endsWith("fgColor")) {
					fgColor = new XlsxColor(curColor);
				} else if (curColor.getNodeName().endsWith("bgColor")) {
					bgColor = new XlsxColor(curColor);
				}
			}
		} else if (fillType.endsWith("gradientFill")) {
			stops = new ArrayList<Double>();
			colors = new ArrayList<XlsxColor>();
			// Attributes not listed here are ignored, and missing ones leave the doubles at 0. A
			// non-numeric value makes parseDouble throw NumberFormatException.
			for (int i = 0; i < fill.getAttributes().getLength(); i++) {
				Node getAttribute = fill.getAttributes().item(i);
				if (getAttribute.getNodeName().equals("bottom")) {
					bottom = Double.parseDouble(getAttribute.getNodeValue());
				} else if (getAttribute.getNodeName().equals("degree")) {
					degree = Double.parseDouble(getAttribute.getNodeValue());
				} else if (getAttribute.getNodeName().equals("left")) {
					left = Double.parseDouble(getAttribute.getNodeValue());
				} else if (getAttribute.getNodeName().equals("right")) {
					right = Double.parseDouble(getAttribute.getNodeValue());
				} else if (getAttribute.getNodeName().equals("top")) {
					top = Double.parseDouble(getAttribute.getNodeValue());
				} else if (getAttribute.getNodeName().equals("type")) {
					type = getAttribute.getNodeValue();
				} 
			}
			// Each element child (a stop) adds its position and the color built from its first
			// child node. The two appends are independent, so stops and colors can end up with
			// different lengths.
			for (int i = 0; i < fill.getChildNodes().getLength(); i++) {
				Node getPosition = fill.getChildNodes().item(i);
				// A text child has null attributes, so it is skipped.
				if (getPosition.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				if (getPosition.getAttributes().getNamedItem("position") != null) {
					stops.add(Double.parseDouble(getPosition.getAttributes().getNamedItem("position").getNodeValue()));
				}
				if (getPosition.getChildNodes().getLength() > 0) {
					colors.add(new XlsxColor(getPosition.getChildNodes().item(0)));
				}
			}
		}
	}
}
