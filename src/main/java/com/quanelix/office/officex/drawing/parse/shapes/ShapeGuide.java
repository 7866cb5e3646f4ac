package com.quanelix.office.officex.drawing.parse.shapes;

import org.w3c.dom.Node;

/**
 * This class implements shape guides and adjustments as used in OOX, and provides those values to <code>CustomGeometry</code>.
 * 
 *@see CustomGeometry
 */
public class ShapeGuide {
	public String name;
	public String formula;
	
	/**
	 * This constructor parses OOX guides and adjustment values.
	 * 
	 * @param xmlNode
	 */
	ShapeGuide(Node xmlNode) {
		// Missing attributes leave the name or formula null.
		for (int i = 0; i < xmlNode.getAttributes().getLength(); i++) {
			Node att = xmlNode.getAttributes().item(i);
			if (att.getNodeName().equals("name")) {
				name = att.getNodeValue();
			}
			else if (att.getNodeName().equals("fmla")) {
				formula = att.getNodeValue();
			}
		}
	}
}
