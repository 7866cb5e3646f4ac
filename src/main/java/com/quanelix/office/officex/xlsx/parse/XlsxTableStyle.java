/*
 * Reads a table style's name and its pivot and table flags from attributes, then turns each
 * element child into a style element, in order.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class XlsxTableStyle {
	public String name;
	public boolean pivot;
	public boolean table;
	public ArrayList<XlsxTableStyleElement> elements;
	
	public XlsxTableStyle(Node node) {
		for(int j = 0; j < node.getAttributes().getLength(); j++) {
			Node attr = node.getAttributes().item(j);
			if (attr.getNodeName().equals("name")) {
				name = attr.getNodeValue();
			} else if (attr.getNodeName().equals("pivot")) {
				pivot = OfficeHelper.stringToBool(attr.getNodeValue());
			} else if (attr.getNodeName().equals("table")) {
				table = OfficeHelper.stringToBool(attr.getNodeValue());
			}
		}
		// The list is created only when the node has child nodes, so a style with no children
		// leaves elements null.
		if (node.getChildNodes().getLength() > 0)
			elements = new ArrayList<XlsxTableStyleElement>();
		
		// Every child element node becomes an element entry.
		for(int j = 0; j < node.getChildNodes().getLength(); j++) {
			Node child = node.getChildNodes().item(j);
			// The node type check skips whitespace text and other non-element children, so only
			// real elements are added.
			if (child.getNodeType() == Node.ELEMENT_NODE)
				elements.add(new XlsxTableStyleElement(child));
		}
	}
}
