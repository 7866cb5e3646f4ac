/*
 * Collects each "a:p" child of a text body as a paragraph, in order; other children are skipped,
 * and the list starts empty.
 */
package com.quanelix.office.officex.xlsx.parse;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class XlsxTxBody {

	public ArrayList<XlsxDrPar> paragraphs = new ArrayList<XlsxDrPar>();
	
	public XlsxTxBody(Node txNode) {
		for (int i=0; i < txNode.getChildNodes().getLength(); i++) {
			Node n = txNode.getChildNodes().item(i);
			if (n.getNodeName().equals("a:p")) {
				paragraphs.add(new XlsxDrPar(n));
			}
		}
		
	}
	
}
