/*
 * Holds the text formatting for one table part: bold and italic flags from attributes, a direct
 * color, Latin, East Asian and complex font data, and a theme font reference with its color. The
 * constructor parses the node, and overlay merges another style over this one in place. copy
 * duplicates the style so that later overlays on the copy leave this one unchanged.
 */
package com.quanelix.office.officex.pptx.parse.TableStyles;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.drawing.parse.text.TextFontData;

import org.w3c.dom.Node;

public class TableTextStyle
{
	// attributes
	boolean bold;
	/**
	 * Both flags default to false when their attribute is absent.
	 */
	boolean italic;

	// elements
	Color color;
	TextFontData latinFont;
	TextFontData eastAsianFont;
	TextFontData complexFont;
	/**
	 * Kept as the raw idx string rather than parsed to an int; null means there is no font
	 * reference.
	 */
	String fontRefIndex;
	Color fontRefColor;

	public TableTextStyle(Node tableTextStyleNode)
	{
		// read the attributes of the elements
		for (int i = 0; i < tableTextStyleNode.getAttributes().getLength(); i++)
		{
			Node attr = tableTextStyleNode.getAttributes().item(i);
			if (attr.getNodeName().equals("b"))
				bold = OfficeHelper.stringToBool(attr.getNodeValue());
			else if (attr.getNodeName().equals("i"))
				italic = OfficeHelper.stringToBool(attr.getNodeValue());
		}

		// read the remaining elements into the properties
		for (int i = 0; i < tableTextStyleNode.getChildNodes().getLength(); i++)
		{
			Node child = tableTextStyleNode.getChildNodes().item(i);
			// Any child whose name ends in "Clr", such as a:srgbClr or a:schemeClr, is taken as
			// the color, and a later one replaces an earlier one.
			if (child.getNodeName().endsWith("Clr"))
				color = new Color(child);
			else if (child.getNodeName().equals("a:font"))
			{
				// read all of the fonts
				for (int j = 0; j < child.getChildNodes().getLength(); j++)
				{
					Node fontChild = child.getChildNodes().item(j);
					if (fontChild.getNodeName().equals("a:latin"))
						latinFont = new TextFontData(fontChild);
					else if (fontChild.getNodeName().equals("a:ea"))
						eastAsianFont = new TextFontData(fontChild);
					else if (fontChild.getNodeName().equals("a:cs"))
						complexFont = new TextFontData(fontChild);
				}
			}
			else if (child.getNodeName().equals("a:fontRef"))
			{
				// get the index
				if (child.getAttributes().getNamedItem("idx") != null)
					fontRefIndex = child.getAttributes().getNamedItem("idx").getNodeValue();

				// get the color
				if (child.getChildNodes().getLength() > 0)
					fontRefColor = new Color(child.getChildNodes().item(0));

			}
		}
	}

	/**
	 * Used only by copy, which then fills in the fields.
	 */
	private TableTextStyle()
	{

	}

	/**
	 * Bold and italic are OR-ed, so an overlay can turn them on but never off: true with false
	 * stays true. Colors are copied, while the font data objects are taken by reference.
	 */
	public void overlay(TableTextStyle overlay)
	{
		bold |= overlay.bold;
		italic |= overlay.italic;
		if (overlay.color != null)
			color = overlay.color.copy();
		if (overlay.latinFont != null)
			latinFont = overlay.latinFont;
		if (overlay.eastAsianFont != null)
			eastAsianFont = overlay.eastAsianFont;
		if (overlay.complexFont != null)
			complexFont = overlay.complexFont;
		if (overlay.fontRefIndex != null)
			fontRefIndex = overlay.fontRefIndex;
		if (overlay.fontRefColor != null)
			fontRefColor = overlay.fontRefColor.copy();
	}

	/**
	 * Each non-null reference field gets its own copy except fontRefIndex, a String, which is
	 * immutable and so can be shared.
	 */
	public TableTextStyle copy()
	{
		TableTextStyle copy = new TableTextStyle();
		copy.bold = bold;
		copy.italic = italic;
		if (color != null)
			copy.color = color.copy();
		if (latinFont != null)
			copy.latinFont = latinFont.copy();
		if (eastAsianFont != null)
			copy.eastAsianFont = eastAsianFont.copy();
		if (complexFont != null)
			copy.complexFont = complexFont.copy();
		if (fontRefIndex != null)
			copy.fontRefIndex = fontRefIndex;
		if (fontRefColor != null)
			copy.fontRefColor = fontRefColor.copy();
		return copy;
	}
}
