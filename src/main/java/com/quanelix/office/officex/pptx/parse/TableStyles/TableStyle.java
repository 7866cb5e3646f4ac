/*
 * Parses a table style element into an id, a display name, a table background and a set of part
 * styles. Attributes give styleId and styleName, the a:tblBg child gives the background, and each
 * other child except extLst becomes a TablePartStyle keyed by its name without the prefix.
 * getPartStyle looks parts up by that key. copy duplicates the fill and the color, but the part
 * map is a new table sharing the same TablePartStyle objects.
 */
package com.quanelix.office.officex.pptx.parse.TableStyles;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.drawing.parse.fills.BlipFill;
import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.fills.GradientFill;
import com.quanelix.office.officex.drawing.parse.fills.GroupFill;
import com.quanelix.office.officex.drawing.parse.fills.NoFill;
import com.quanelix.office.officex.drawing.parse.fills.PatternFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class TableStyle
{
	private String styleId;

	public String getId()
	{
		return this.styleId;
	}

	public String name;

	/**
	 * Set only from the a:tblBg child; background stays null and the index 0 when it is absent.
	 */
	Fill backgroundFill;
	int fillRefIndex;
	Color fillRefColor;

	/**
	 * Keyed by the child name minus its two-character prefix, so a child named a:band1H is stored
	 * as "band1H".
	 */
	Hashtable<String, TablePartStyle> partStyles = new Hashtable<String, TablePartStyle>();
	public TablePartStyle getPartStyle(String partName)
	{
		// Returns null when the style had no child for that part.
		return partStyles.get(partName);
	}

	public TableStyle(Node tableStyleNode, Hashtable<String, OfficeRelData> rels, int currentResolution)
	{
		// read the details of the table style
		for (int i = 0; i < tableStyleNode.getAttributes().getLength(); i++)
		{
			Node attr = tableStyleNode.getAttributes().item(i);
			if (attr.getNodeName().equals("styleId"))
				styleId = attr.getNodeValue();
			else if (attr.getNodeName().equals("styleName"))
				name = attr.getNodeValue();
		}

		for (int i = 0; i < tableStyleNode.getChildNodes().getLength(); i++)
		{
			Node tblChild = tableStyleNode.getChildNodes().item(i);
			if (tblChild.getNodeName().equals("a:tblBg"))
			{
				// Inside a:tblBg, only a:fill and a:fillRef children are read.
				for (int j = 0; j < tblChild.getChildNodes().getLength(); j++)
				{
					Node tblChild2 = tblChild.getChildNodes().item(j);
					if (tblChild2.getNodeName().equals("a:fill"))
					{
						if (tblChild2.getChildNodes().getLength() > 0)
						{
							// Only the first child node decides the fill type, as in
							// TableCellStyle.
							Node fill = tblChild2.getChildNodes().item(0);
							if (fill.getNodeName().equals("a:noFill"))
								backgroundFill = new NoFill();
							else if (fill.getNodeName().equals("a:solidFill"))
								backgroundFill = new SolidFill(fill);
							else if (fill.getNodeName().equals("a:gradFill"))
								backgroundFill = new GradientFill(fill);
							else if (fill.getNodeName().equals("a:blipFill"))
								backgroundFill = new BlipFill(fill, rels, currentResolution);
							else if (fill.getNodeName().equals("a:pattFill"))
								backgroundFill = new PatternFill(fill);
							else if (fill.getNodeName().equals("a:grpFill"))
								backgroundFill = new GroupFill();
						}
					}
					else if (tblChild2.getNodeName().equals("a:fillRef"))
					{
						if (tblChild2.getAttributes().getNamedItem("idx") != null)
							fillRefIndex = Integer.parseInt(tblChild2.getAttributes().getNamedItem("idx").getNodeValue());

						if (tblChild2.getChildNodes().getLength() > 0)
							fillRefColor = new Color(tblChild2.getChildNodes().item(0));
					}
				}
			}
			else if (!tblChild.getNodeName().endsWith("extLst"))
				partStyles.put(tblChild.getNodeName().substring(2), new TablePartStyle(tblChild, rels, currentResolution));
		}
	}

	private TableStyle()
	{
	}

	/**
	 * Uses the private constructor so that no node is parsed, then carries each field over.
	 */
	public TableStyle copy()
	{
		TableStyle copy = new TableStyle();
		if (styleId != null)
			copy.styleId = styleId;
		if (name != null)
			copy.name = name;
		if (backgroundFill != null)
			copy.backgroundFill = backgroundFill.copy();
		copy.fillRefIndex = fillRefIndex;
		if (fillRefColor != null)
			copy.fillRefColor = fillRefColor.copy();
		copy.partStyles = new Hashtable<String, TablePartStyle>(partStyles);
		return copy;
	}

}
