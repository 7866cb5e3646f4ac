/*
 * Reads dxfId, size and type from an element's attributes. A missing number stays 0 and a missing
 * type stays null, while a non-numeric value makes parseInt throw.
 */
package com.quanelix.office.officex.xlsx.parse;

import org.w3c.dom.Node;

public class XlsxTableStyleElement {
	public int dxfId;
	public int size;
	public String type;
	
	public XlsxTableStyleElement(Node node) {
		for(int k = 0; k < node.getAttributes().getLength(); k++) {
			Node x = node.getAttributes().item(k);
			if(x.getNodeName().equals("dxfId")) {
				dxfId = Integer.parseInt(x.getNodeValue());
			} else if (x.getNodeName().equals("size")) {
				size = Integer.parseInt(x.getNodeValue());
			} else if (x.getNodeName().equals("type")) {
				type = x.getNodeValue();
			}
		}
	}
}
