/*
 * Parses one extra color scheme entry. Its a:clrScheme child becomes a scheme name plus a map of
 * slot colors, and its a:clrMap child's attributes become a map from each attribute name to its
 * value. Either part stays empty when its element is missing, and a repeated element adds to the
 * same maps.
 */
package com.quanelix.office.officex.pptx.parse;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;

import java.util.Hashtable;

import org.w3c.dom.Node;

class ExtraColorScheme
{
	String schemeName;
	Hashtable<String, Color> colors = new Hashtable<String, Color>();
	Hashtable<String, String> colorMapping = new Hashtable<String, String>();

	public ExtraColorScheme(Node clrMapNode)
	{
		for (int i = 0; i < clrMapNode.getChildNodes().getLength(); i++)
		{
			Node child = clrMapNode.getChildNodes().item(i);
			if (child.getNodeName().equals("a:clrScheme"))
			{
				if(child.getAttributes().getNamedItem("name")!=null)
					schemeName = child.getAttributes().getNamedItem("name").getNodeValue();

				for (int j = 0; j < child.getChildNodes().getLength(); j++)
				{
					Node child2 = child.getChildNodes().item(j);
					// Only element children are used, and each is unwrapped to its inner color
					// element before being handed to Color.
					if (child2.getNodeType() != Node.ELEMENT_NODE)
						continue;
					Node colorNode = OfficeHelper.firstElementChild(child2);
					if (colorNode == null)
						continue;
					// Slot keys drop the two-character prefix, so "a:dk1" is stored as "dk1".
					colors.put(child2.getNodeName().substring(2),new Color(colorNode));
				}
			}
			else if (child.getNodeName().equals("a:clrMap"))
			{
				for (int j = 0; j < child.getAttributes().getLength(); j++)
				{
					Node child2 = child.getAttributes().item(j);
					// Attribute names are stored exactly as written, and every attribute of
					// a:clrMap is kept.
					colorMapping.put(child2.getNodeName(), child2.getNodeValue());
				}
			}
		}
	}
}
