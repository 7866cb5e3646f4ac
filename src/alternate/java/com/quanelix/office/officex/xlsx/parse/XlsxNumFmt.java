/*
 * Builds a number format entry from one DOM node's attributes, keeping its format code and integer
 * id.
 */
package com.quanelix.office.officex.xlsx.parse;

import org.w3c.dom.Node;

public class XlsxNumFmt {
	
	public String formatCode;
	public int numFmtId;
	
	public XlsxNumFmt() { }
	
	public XlsxNumFmt(Node numFmtNode) {
		
		for (int i=0; i<numFmtNode.getAttributes().getLength(); i++) {
			Node attrib = numFmtNode.getAttributes().item(i);

			// Matching by suffix accepts prefixed or bare attribute names; a non-numeric id makes
			// parseInt throw NumberFormatException.
			if (attrib.getNodeName().endsWith("formatCode")) {
				formatCode = attrib.getNodeValue();
			} else if (attrib.getNodeName().endsWith("numFmtId")) { 
				numFmtId = Integer.parseInt(attrib.getNodeValue());
			}
		}
	}
	
}
