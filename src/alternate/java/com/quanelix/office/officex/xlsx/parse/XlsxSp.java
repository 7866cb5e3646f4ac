/*
 * Builds a shape from its "xdr:spPr" and "xdr:txBody" children and passes the resolution to the
 * shape properties. A missing child leaves its field null, and a repeated one keeps the last.
 */
package com.quanelix.office.officex.xlsx.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxSp {

	public XlsxDrSp shapeProperties;
	public XlsxTxBody textBody;
	
	public XlsxSp(Node spNode, int resolution) {
		NodeList children = spNode.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
						
			if (n.getNodeName().equals("xdr:txBody")) {
				textBody = new XlsxTxBody(n);
			} else if (n.getNodeName().equals("xdr:spPr")) {
				shapeProperties = new XlsxDrSp(n, resolution);
			}
		}
	}
}
