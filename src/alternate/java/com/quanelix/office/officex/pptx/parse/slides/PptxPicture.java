/*
 * Parses a PresentationML picture element into a slide object that holds its image relationship
 * number, crop rectangle, shape properties, shape id and an optional placeholder marker. The
 * constructor walks the element's children once. copy and overlay then build new pictures from
 * parsed ones, and overlay lets a higher slide level replace the values of a lower one.
 */
package com.quanelix.office.officex.pptx.parse.slides;

import com.quanelix.office.officex.drawing.parse.graphics.SourceRect;
import com.quanelix.office.officex.pptx.parse.shapes.PlaceholderData;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShapeProperties;

import org.w3c.dom.Node;

public class PptxPicture extends SlideObject
{
	// extended pptx specific shape properties
	private PptxShapeProperties shapeProperties;
	/**
	 * Numeric part of the r:embed relationship id, so "rId7" gives 7; it stays 0 when no blip
	 * embed is found.
	 */
	public int embedID;
	/**
	 * Shape id from the id attribute of p:cNvPr; it stays 0 when that attribute is absent.
	 */
	public int id;
	public SourceRect srcRect;
	/**
	 * The parsing constructor does not set this; only copy and overlay carry it along.
	 */
	public String sourcePath;

	public PptxShapeProperties getShapeProperties()
	{
		return shapeProperties;
	}

	public void setShapeProperties(PptxShapeProperties shapeProperties)
	{
		this.shapeProperties = shapeProperties;
	}

	/**
	 * Starts from a copy of bottom, so values top lacks are inherited. embedID and id are taken
	 * from top unconditionally, so a top that never parsed them replaces bottom's values with 0.
	 * srcRect and sourcePath replace bottom's only when top has them.
	 */
	public static PptxPicture overlay(PptxPicture bottom, PptxPicture top)
	{
		PptxPicture ret = bottom.copy();

		// When both exist the properties are merged, when only top has them they are copied, and
		// when only bottom has them the copy made by copy() is kept.
		if (top.shapeProperties != null)
			if (bottom.shapeProperties == null)
				ret.shapeProperties = top.shapeProperties.copy();
			else
				ret.shapeProperties = PptxShapeProperties.overlay(bottom.shapeProperties, top.shapeProperties);

		ret.embedID = top.embedID;
		ret.id = top.id;

		if (top.srcRect != null)
			ret.srcRect = top.srcRect.copy();
		if (top.sourcePath != null)
			ret.sourcePath = top.sourcePath;

		return ret;
	}

	public PptxPicture(Node pic, String slideName, int slideNum)
	{
		super(slideName);
		Node child;
		String nodeName;

		for (int i = 0; i < pic.getChildNodes().getLength(); i++)
		{
			child = pic.getChildNodes().item(i);
			nodeName = child.getNodeName();
			// Strips the namespace prefix. A name without a colon gives indexOf -1, so
			// substring(0) keeps the whole name. The nested children below are still matched with
			// their prefixes.
			nodeName = nodeName.substring(nodeName.indexOf(":") + 1);

			if (nodeName.equals("blipFill"))
			{
				for (int j = 0; j < child.getChildNodes().getLength(); j++)
				{
					Node node = child.getChildNodes().item(j);

					if (node.getNodeName().equals("a:blip"))
					{
						for (int k = 0; k < node.getAttributes().getLength(); k++)
						{
							Node attr = node.getAttributes().item(k);
							if (attr.getNodeName().equals("r:embed"))
							{
								// For "rId12", lastIndexOf returns 0, index becomes 3, and the
								// parsed number is 12.
								int index = attr.getNodeValue().lastIndexOf("rId") + "rId".length();
								embedID = Integer.parseInt(attr.getNodeValue().substring(index));
							}
						}
					}
					else if (node.getNodeName().equals("a:srcRect"))
					{
						srcRect = new SourceRect(node);
					}
				}
			}

			else if (nodeName.equals("spPr"))
			{
				setShapeProperties(new PptxShapeProperties(child, slideNum));
			}

			else if (nodeName.equals("nvPicPr"))
			{
				for (int j = 0; j < child.getChildNodes().getLength(); j++)
				{
					Node node = child.getChildNodes().item(j);
					String n = node.getNodeName();

					if (n.equals("p:cNvPr") && node.getAttributes().getNamedItem("id") != null)
					{
						id = Integer.parseInt(node.getAttributes().getNamedItem("id").getNodeValue());
					}
					else if (n.equals("p:nvPr"))
					{
						for (int k = 0; k < node.getChildNodes().getLength(); k++)
						{
							Node nr = node.getChildNodes().item(k);
							if (nr.getNodeName().equals("p:ph"))
							{
								// Marks this picture as a placeholder, which lets slide overlay
								// pair it with a matching object on a lower level.
								setPlaceholder(new PlaceholderData(nr));
							}
						}
					}
				}
			}
		}
	}

	public PptxPicture(String slideName)
	{
		super(slideName);
	}

	@Override
	public PptxPicture copy()
	{
		// The new picture gets this slide name, and shape properties and srcRect are duplicated
		// through their own copy methods.
		PptxPicture ret = new PptxPicture(getSlideName());

		if (getShapeProperties() != null)
		{
			ret.setShapeProperties(getShapeProperties().copy());
		}

		ret.embedID = embedID;
		ret.id = id;

		if (srcRect != null)
			ret.srcRect = srcRect.copy();
		if (sourcePath != null)
			ret.sourcePath = sourcePath;

		return ret;
	}
}
