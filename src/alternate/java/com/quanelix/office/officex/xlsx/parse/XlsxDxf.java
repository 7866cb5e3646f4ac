/*
 * Builds a differential format from a dxf element: each font, fill, alignment or border child goes
 * to its parser, and any part that is absent stays null.
 */
package com.quanelix.office.officex.xlsx.parse;

import org.w3c.dom.Node;

public class XlsxDxf {
	public XlsxFont font;
	public XlsxFill fill;
	public XlsxAlignment alignment;
	public XlsxBorder border;
	
	public XlsxDxf(Node dxfNode) {
		for (int i = 0; i < dxfNode.getChildNodes().getLength(); i++) {
			Node curNode = dxfNode.getChildNodes().item(i);
			
			// Suffix matching accepts names with or without a namespace prefix, and a repeated
			// child replaces the earlier one.
			if (curNode.getNodeName().endsWith("font")) {
				font = new XlsxFont(curNode);
			} else if (curNode.getNodeName().endsWith("fill")) {
				fill = new XlsxFill(curNode);
			} else if (curNode.getNodeName().endsWith("alignment")) {
				alignment = new XlsxAlignment(curNode);
			} else if (curNode.getNodeName().endsWith("border")) {
				border = new XlsxBorder(curNode);
			}
		}
	}
}
