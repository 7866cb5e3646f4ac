package com.quanelix.office.officex.docx.parse.run.runContent;

import com.quanelix.office.officex.docx.parse.DocxDocument;
import com.quanelix.office.officex.drawing.parse.ShapeType;
import com.quanelix.office.officex.drawing.parse.VMLParser;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * One VML shape of a w:pict (v:shape, v:rect, v:roundrect, v:oval, v:line, v:arc or v:image).
 * Other nodes, such as v:shapetype, give no shape and no properties.
 */
public class ShapeContent extends DocxRunContent
{
	public ShapeProperties shpProps;
	private Shape shape;

	/**
	 * For a node that shapeName rejects, shpProps and shape both stay null.
	 */
	public ShapeContent(Node node, int dpi, DocxDocument document)
	{
		String name = shapeName(node);
		if (name == null)
			return;
		String idStr = "";
		Node type = node.getAttributes().getNamedItem("type");
		if (type != null)
			idStr = type.getNodeValue().substring(1);
		Hashtable<String, OfficeRelData> rels = new Hashtable<String, OfficeRelData>(document.docRels);
		ShapeType parentType = document.getShapeType(idStr);
		if (parentType != null)
			shpProps = new ShapeProperties(node, rels, dpi, parentType);
		else
			shpProps = new ShapeProperties(node, rels, dpi);
		// The name is set before the shape is built from these properties.
		shpProps.shapeName = name;
		shape = VMLParser.getShapeFromName(name, shpProps);
	}

	/**
	 * The name VMLParser knows the shape by. For v:shape it comes from the shape type number,
	 * taken from the type reference ("#_x0000_t202" is 202) or else from o:spt; without either, a
	 * shape holding image data is a picture frame and any other a rectangle.
	 */
	private static String shapeName(Node node)
	{
		if (!node.getNodeName().startsWith("v:"))
			return null;
		switch (OfficeHelper.getNodeName(node))
		{
		case "rect": return "rect";
		case "roundrect": return "roundrect";
		case "oval": return "oval";
		case "line": return "line";
		case "arc": return "arc";
		case "image": return "pictureframe";
		case "shape": break;
		default: return null;
		}
		String spt = null;
		Node type = node.getAttributes().getNamedItem("type");
		// The number follows the last "_t". It is parsed as a float and truncated, so "202.0" also
		// gives 202.
		if (type != null && type.getNodeValue().contains("_t"))
			spt = type.getNodeValue().substring(type.getNodeValue().lastIndexOf("_t") + 2);
		else if (node.getAttributes().getNamedItem("o:spt") != null)
			spt = node.getAttributes().getNamedItem("o:spt").getNodeValue();
		if (spt != null)
		{
			try
			{
				// An unknown number, or text that does not parse, falls through to the picture
				// frame or rectangle default.
				String name = VMLParser.getInstance().getShapeTypes().get(Integer.valueOf((int) Float.parseFloat(spt)));
				if (name != null)
					return name;
			}
			catch (NumberFormatException e)
			{
				// not a shape type number: decided below
			}
		}
		for (Node child : OfficeHelper.listChildren(node))
			if (OfficeHelper.getNodeName(child).equals("imagedata"))
				return "pictureframe";
		return "rect";
	}

	public Shape getShape()
	{
		return shape;
	}

	/** The shape is drawn from the new properties too. */
	public void setShpProps(ShapeProperties props)
	{
		// Afterwards the content and its shape share one properties object.
		this.shpProps = props;
		if (shape != null)
			shape.sp = props;
	}
}
