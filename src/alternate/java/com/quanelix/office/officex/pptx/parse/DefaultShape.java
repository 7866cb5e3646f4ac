/*
 * Reads one shape element's children into the defaults a shape starts from: shape properties from
 * a:spPr or p:spPr, text body properties from a:bodyPr, default and per-level paragraph properties
 * from a:lstStyle, and a style from a:style. A repeated child overwrites the earlier result, and
 * children with other names are ignored.
 */
package com.quanelix.office.officex.pptx.parse;

import com.quanelix.office.officex.pptx.parse.shapes.PptxShapeProperties;
import com.quanelix.office.officex.pptx.parse.shapes.ShapeStyle;
import com.quanelix.office.officex.pptx.parse.shapes.TextBodyProperties;
import com.quanelix.office.officex.pptx.parse.text.ParagraphProperties;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class DefaultShape
{
	PptxShapeProperties shapeProperties;
	TextBodyProperties textBodyProperties;
	ParagraphProperties defaultParagraphProperties;
	/**
	 * Keyed by the level digit as written, so a:lvl1pPr is stored under 1, not 0.
	 */
	Hashtable<Integer, ParagraphProperties> levelProperties = new Hashtable<Integer, ParagraphProperties>();
	ShapeStyle shapeStyle;
	
	public DefaultShape(Node shapeNode, int resolution)
	{
		for (int i = 0; i < shapeNode.getChildNodes().getLength(); i++)
		{
			Node child = shapeNode.getChildNodes().item(i);
			if (child.getNodeName().equals("a:spPr") || child.getNodeName().equals("p:spPr"))
			{
				shapeProperties = new PptxShapeProperties(child, resolution);
			}
			else if (child.getNodeName().equals("a:bodyPr"))
			{
				textBodyProperties = new TextBodyProperties(child, resolution);
			}
			else if (child.getNodeName().equals("a:lstStyle"))
			{
				for (int j = 0; j < child.getChildNodes().getLength(); j++)
				{
					Node styleChild = child.getChildNodes().item(j);
					if (styleChild.getNodeName().equals("a:defPPr"))
					{
						defaultParagraphProperties = new ParagraphProperties(styleChild, resolution);
					}
					else if (styleChild.getNodeName().startsWith("a:lvl"))
					{
						// substring(5, 6) takes the one character after "a:lvl", e.g. a:lvl4pPr
						// gives 4; a non-digit there throws NumberFormatException out of the
						// constructor.
						levelProperties.put(Integer.parseInt(styleChild.getNodeName().substring(5, 6)), new ParagraphProperties(styleChild, resolution));
					}
				}
			}
			else if (child.getNodeName().equals("a:style"))
			{
				shapeStyle = new ShapeStyle(child);
			}
		}
	}
}
