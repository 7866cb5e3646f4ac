/*
 * Parses one table border into either an explicit line, from an a:ln child into lineProperties, or
 * a theme reference, from an a:lnRef child into lineRefId and lineRefColor. Only one of the two
 * forms is filled, and the other keeps its default of null or 0.
 */
package com.quanelix.office.officex.pptx.parse.TableStyles;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.drawing.parse.shapes.LineProperties;

import org.w3c.dom.Node;

public class ThemeableLineStyle
{
	public LineProperties lineProperties;
	public int lineRefId;
	public Color lineRefColor;

	public ThemeableLineStyle(Node lineStyleNode, int currentResolution)
	{
		// the elements
		if (lineStyleNode.getChildNodes().getLength() > 0)
		{
			// Only the first child node is examined; if it is neither a:ln nor a:lnRef, every
			// field keeps its default.
			Node lineChild = lineStyleNode.getChildNodes().item(0);

			if (lineChild.getNodeName().equals("a:ln"))
				lineProperties = new LineProperties(lineChild, currentResolution);
			else if (lineChild.getNodeName().equals("a:lnRef"))
			{
				if (lineChild.getAttributes().getNamedItem("idx") != null)
					lineRefId = Integer.parseInt(lineChild.getAttributes().getNamedItem("idx").getNodeValue());

				if (lineChild.getChildNodes().getLength() > 0)
					lineRefColor = new Color(lineChild.getChildNodes().item(0));
			}
		}
	}
}
