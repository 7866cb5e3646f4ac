/*
 * Holds the cell-level part of a table style: border line styles keyed by edge, and a background
 * given either as a direct fill or as a theme fill reference. The constructor parses the cell
 * style node, and overlay merges another style onto this one in place. copy duplicates the fill
 * and the reference color, but its border map is a new table holding the same ThemeableLineStyle
 * objects.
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

public class TableCellStyle
{
	/**
	 * Keyed by border element name without its prefix; for example, "a:left" becomes "left".
	 */
	public Hashtable<String, ThemeableLineStyle> borderStyles = new Hashtable<String, ThemeableLineStyle>();
	// tcStyle
	public Fill backgroundFill;
	/**
	 * Stays 0 when there is no a:fillRef or no idx attribute.
	 */
	public int fillRefIndex;
	public Color fillRefColor;

	public TableCellStyle(Node tableCellStyleNode, Hashtable<String, OfficeRelData> rels, int currentResolution)
	{
		for (int i = 0; i < tableCellStyleNode.getChildNodes().getLength(); i++)
		{
			Node tblChild = tableCellStyleNode.getChildNodes().item(i);
			if (tblChild.getNodeName().equals("a:tcBdr"))
			{
				for (int j = 0; j < tblChild.getChildNodes().getLength(); j++)
				{
					Node border = tblChild.getChildNodes().item(j);
					// Any child other than an extLst, whatever its name, is treated as a border
					// and parsed as a ThemeableLineStyle.
					if (!border.getNodeName().endsWith("extLst"))
						borderStyles.put(border.getNodeName().substring(2), new ThemeableLineStyle(border, currentResolution));
				}
			}

			if (tblChild.getNodeName().equals("a:fill"))
			{
				if (tblChild.getChildNodes().getLength() > 0)
				{
					// Only the first child node is examined, and the fill type is chosen by its
					// name; if it matches none of the six kinds, backgroundFill stays unchanged.
					Node fill = tblChild.getChildNodes().item(0);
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
			else if (tblChild.getNodeName().equals("a:fillRef"))
			{
				if (tblChild.getAttributes().getNamedItem("idx") != null)
					fillRefIndex = Integer.parseInt(tblChild.getAttributes().getNamedItem("idx").getNodeValue());

				if (tblChild.getChildNodes().getLength() > 0)
					fillRefColor = new Color(tblChild.getChildNodes().item(0));
			}
		}
	}

	/**
	 * Border entries from overlay replace those with the same key and leave others in place, and a
	 * fill is copied in only when overlay has one. fillRefIndex is always taken, so if this index
	 * is 2 and overlay has no reference, the result is 0. fillRefColor is taken by reference, not
	 * copied.
	 */
	public void overlay(TableCellStyle overlay)
	{
		for (String key : overlay.borderStyles.keySet())
			borderStyles.put(key, overlay.borderStyles.get(key));
		if (overlay.backgroundFill != null)
			backgroundFill = overlay.backgroundFill.copy();
		fillRefIndex = overlay.fillRefIndex;
		if (overlay.fillRefColor != null)
			fillRefColor = overlay.fillRefColor;

	}

	/**
	 * Gives fillRefColor and backgroundFill their own copies, but the new border table shares its
	 * ThemeableLineStyle values with this instance.
	 */
	public TableCellStyle copy()
	{
		TableCellStyle copy = new TableCellStyle();
		copy.borderStyles = new Hashtable<String, ThemeableLineStyle>(borderStyles);
		if (backgroundFill != null)
			copy.backgroundFill = backgroundFill.copy();
		copy.fillRefIndex = fillRefIndex;
		if (fillRefColor != null)
			copy.fillRefColor = fillRefColor.copy();
		return copy;
	}

	/**
	 * Used only by copy, which sets every field itself.
	 */
	private TableCellStyle()
	{
	}
}
