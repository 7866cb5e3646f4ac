package com.quanelix.office.officex.pptx.parse;

import com.quanelix.office.officex.helper.Color;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * One entry of the extra color scheme list: its scheme colors plus its color-map attributes.
 */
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
					// Unlike PptxTheme, the whole child node is handed to Color rather than its
					// first child, and nothing is filtered, so text nodes are passed in too.
					// substring(2) fails on names shorter than two characters, such as "#text"
					// after it is trimmed.
					colors.put(child2.getNodeName().substring(2),new Color(child2));
				}
			}
			else if (child.getNodeName().equals("a:clrMap"))
			{
				for (int j = 0; j < child.getAttributes().getLength(); j++)
				{
					Node child2 = child.getAttributes().item(j);
					// Every attribute is stored under its raw name, so a namespace declaration on
					// a:clrMap becomes a mapping entry as well.
					colorMapping.put(child2.getNodeName(), child2.getNodeValue());
				}
			}
		}
	}
}
