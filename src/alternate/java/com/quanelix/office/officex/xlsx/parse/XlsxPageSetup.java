/*
 * Reads the orientation attribute of a page setup node; orientation stays an empty string when the
 * attribute is absent.
 */
package com.quanelix.office.officex.xlsx.parse;

import org.w3c.dom.Node;

public class XlsxPageSetup {

	public String orientation;
	
	public XlsxPageSetup(Node node) {
		orientation = "";
		for(int i = 0; i < node.getAttributes().getLength(); i++) {
			Node n = node.getAttributes().item(i);
			if (n.getNodeName().equals("orientation")) {
				orientation = n.getNodeValue();
			}
		}
	}
	
}
