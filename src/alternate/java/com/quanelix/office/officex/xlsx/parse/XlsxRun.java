/*
 * Reads one rich-text run. An "rPr" child becomes the run font, and the text comes from a "t"
 * element or a bare text node; getText returns "" when no text was found.
 */
package com.quanelix.office.officex.xlsx.parse;

import org.w3c.dom.Node;

public class XlsxRun {
	public XlsxFont rPr;
	private String text;
	
	public String getText() { 
		if(text != null) { 
			return text; 
		} else {
			return ""; 
		}
	}

	public XlsxRun(Node nodeXml) {
		for(int i = 0; i < nodeXml.getChildNodes().getLength(); i++) {
			Node n = nodeXml.getChildNodes().item(i);
			if (n.getNodeName().equals("rPr")) {
				rPr = new XlsxFont(n);
				if (rPr == null) {
					if (n.getFirstChild()!= null)
						rPr = new XlsxFont(n.getFirstChild());
				}
			} else if (n.getNodeName().equals("t") || n.getNodeName().equals("#text") ) {
				// A "t" element has a null node value, so its first child's value is used, and a
				// later "t" replaces earlier text.
				if (n.getNodeValue() != null) {
					// whitespace between child elements is not run text
					if (text == null && n.getNodeValue().trim().length() > 0)
						text = n.getNodeValue();
				} else if (n.getFirstChild() != null) {
					// fall back to the text child of the element
					text = n.getFirstChild().getNodeValue();
				}
			}
		}
	}
}
