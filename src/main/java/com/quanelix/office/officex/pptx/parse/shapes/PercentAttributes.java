/*
 * Reads the d and sp attributes of a node into floats, dropping any percent sign before parsing;
 * an attribute that is absent leaves its field at zero.
 */
package com.quanelix.office.officex.pptx.parse.shapes;

import org.w3c.dom.Node;

class PercentAttributes
{
	float dValue;
	float spValue;
	
	public PercentAttributes(Node attrNode)
	{
		for(int i = 0; i < attrNode.getAttributes().getLength(); i++)
		{
			Node attribute = attrNode.getAttributes().item(i);
			if(attribute.getNodeName().equals("d")) this.dValue = Float.parseFloat(attribute.getNodeValue().replace("%", ""));
			else if(attribute.getNodeName().equals("sp")) this.spValue = Float.parseFloat(attribute.getNodeValue().replace("%", ""));
		}
	}
}
