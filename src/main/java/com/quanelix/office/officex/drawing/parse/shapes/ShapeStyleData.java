/*
 * Holds the style references of a shape: for the line, fill, effect and font, an index into a
 * style table and an optional color, read from the children of a style node. overlay builds a new
 * style from a copy of a base and takes every non-null value of the overrides, so a shape's own
 * style can be laid over an inherited one. Null in any field means the matching element or
 * attribute was absent.
 */
package com.quanelix.office.officex.drawing.parse.shapes;

import com.quanelix.office.officex.helper.Color;

import org.w3c.dom.Node;

public class ShapeStyleData
{
	/**
	 * Null when the style node has no lnRef child, or when that child has no idx attribute.
	 */
	private Integer lnRefIndex;
	private Color lnRefColor;
	private Integer fillRefIndex;
	private Color fillRefColor;
	private Integer effectRefIndex;
	private Color effectRefColor;
	/**
	 * Unlike the other indices, the font index is kept as the attribute's text rather than parsed
	 * as a number.
	 */
	private String fontRefIndex;
	private Color fontRefColor;

	public Integer getLnRefIndex()
	{
		return lnRefIndex;
	}

	public void setLnRefIndex(Integer lnRefIndex)
	{
		this.lnRefIndex = lnRefIndex;
	}

	public Color getLnRefColor()
	{
		return lnRefColor;
	}

	public void setLnRefColor(Color lnRefColor)
	{
		this.lnRefColor = lnRefColor;
	}

	public Integer getFillRefIndex()
	{
		return fillRefIndex;
	}

	public void setFillRefIndex(Integer fillRefIndex)
	{
		this.fillRefIndex = fillRefIndex;
	}

	public Color getFillRefColor()
	{
		return fillRefColor;
	}

	public void setFillRefColor(Color fillRefColor)
	{
		this.fillRefColor = fillRefColor;
	}

	public Integer getEffectRefIndex()
	{
		return effectRefIndex;
	}

	public void setEffectRefIndex(Integer effectRefIndex)
	{
		this.effectRefIndex = effectRefIndex;
	}

	public Color getEffectRefColor()
	{
		return effectRefColor;
	}

	public void setEffectRefColor(Color effectRefColor)
	{
		this.effectRefColor = effectRefColor;
	}

	public String getFontRefIndex()
	{
		return fontRefIndex;
	}

	public void setFontRefIndex(String fontRefIndex)
	{
		this.fontRefIndex = fontRefIndex;
	}

	public Color getFontRefColor()
	{
		return fontRefColor;
	}

	public void setFontRefColor(Color fontRefColor)
	{
		this.fontRefColor = fontRefColor;
	}
	
	/**
	 * Overlays a specified ShapeStyle on to a base ShapeStyle by copying the non null fields from the 
	 * overlay ShapeStyle
	 * @param base the base ShapeStyle that is used as the base layer when finding out the final look of a shape
	 * @param overrides the ShapeStyle with values to overwrite existing attributes
	 * @return a new ShapeStyle that is a result of the overlay of these two ShapeStyles
	 */
	public static ShapeStyleData overlay(ShapeStyleData base, ShapeStyleData overrides)
	{
		// base and overrides must both be non-null, since both are dereferenced. Colors taken from
		// overrides are stored as the same objects, not copies. Example: a base with lnRef idx 2
		// and a color, under overrides with lnRef idx 1 and no color, gives idx 1 with the base's
		// copied color.
		ShapeStyleData newStyle = base.copy();
		
		if(overrides.getLnRefIndex() != null) newStyle.setLnRefIndex(overrides.getLnRefIndex());
		if(overrides.getLnRefColor() != null) newStyle.setLnRefColor(overrides.getLnRefColor());
		
		if(overrides.getFillRefIndex() != null) newStyle.setFillRefIndex(overrides.getFillRefIndex());
		if(overrides.getFillRefColor() != null) newStyle.setFillRefColor(overrides.getFillRefColor());
		
		if(overrides.getEffectRefIndex() != null) newStyle.setEffectRefIndex(overrides.getEffectRefIndex());
		if(overrides.getEffectRefColor() != null) newStyle.setEffectRefColor(overrides.getEffectRefColor());
		
		if(overrides.getFontRefIndex() != null) newStyle.setFontRefIndex(overrides.getFontRefIndex());
		if(overrides.getFontRefColor() != null) newStyle.setFontRefColor(overrides.getFontRefColor());
		return newStyle;
	}
	
	/**
	 * Used only by copy; every field starts null.
	 */
	private ShapeStyleData()
	{
		
	}
	
	/**
	 * Parses a style node from a shape contained in a slide
	 * @param styleNode the style node of a shape
	 */
	public ShapeStyleData(Node styleNode)
	{
		// Only direct children are read, and a later child of the same kind can overwrite values
		// set by an earlier one.
		for(int i = 0; i < styleNode.getChildNodes().getLength(); i++)
		{
			Node n = styleNode.getChildNodes().item(i);
			// Drops the first two characters, so names are assumed to carry a one-letter prefix
			// and a colon: "a:fillRef" becomes "fillRef". Text nodes such as "#text" become "ext"
			// and match nothing.
			String name = n.getNodeName().substring(2);
			
			if(name.equals("lnRef"))
			{
				// idx must be an integer string, or parseInt throws NumberFormatException.
				if(n.getAttributes().getNamedItem("idx") != null) this.lnRefIndex = Integer.parseInt(n.getAttributes().getNamedItem("idx").getNodeValue());
				// The first child node, whatever its kind, is handed to Color as the color
				// element.
				if(n.getChildNodes().getLength() > 0) this.lnRefColor = new Color(n.getChildNodes().item(0));
			}
			else if(name.equals("fillRef"))
			{
				if(n.getAttributes().getNamedItem("idx") != null) this.fillRefIndex = Integer.parseInt(n.getAttributes().getNamedItem("idx").getNodeValue());
				if(n.getChildNodes().getLength() > 0) this.fillRefColor = new Color(n.getChildNodes().item(0));
			}
			else if(name.equals("effectRef"))
			{
				if(n.getAttributes().getNamedItem("idx") != null) this.effectRefIndex = Integer.parseInt(n.getAttributes().getNamedItem("idx").getNodeValue());
				if(n.getChildNodes().getLength() > 0) this.effectRefColor = new Color(n.getChildNodes().item(0));
			}
			else if(name.equals("fontRef"))
			{
				if(n.getAttributes().getNamedItem("idx") != null) this.fontRefIndex = n.getAttributes().getNamedItem("idx").getNodeValue();
				if(n.getChildNodes().getLength() > 0) this.fontRefColor = new Color(n.getChildNodes().item(0));
			}
		}
	}
	
	/**
	 * The indices are immutable Integer and String values, so sharing them is enough.
	 */
	public ShapeStyleData copy()
	{
		ShapeStyleData rval = new ShapeStyleData();
		
		rval.setLnRefIndex(this.lnRefIndex);
		rval.setFillRefIndex(this.fillRefIndex);
		rval.setEffectRefIndex(this.effectRefIndex);
		rval.setFontRefIndex(this.fontRefIndex);
		
		// The line, effect and font colors are duplicated with Color.copy.
		if(this.getLnRefColor() != null) rval.setLnRefColor(this.getLnRefColor().copy()); 
		if(this.getFillRefColor() != null) rval.setFillRefColor(this.fillRefColor); 
		if(this.getEffectRefColor() != null) rval.setEffectRefColor(this.getEffectRefColor().copy());
		if(this.getFontRefColor() != null) rval.setFontRefColor(this.getFontRefColor().copy()); 
		return rval;
	}
}
