/*
 * Parses a shape-properties element into its transform, geometry, fill, outline and
 * black-and-white mode, each built by the matching parse class from the child it finds. overlay
 * combines two of these for inheritance: it starts from a deep copy of the base and replaces each
 * part the top gives, except the transform, which is merged through Transform.overlay. copy
 * duplicates every part through that part's own copy, so the base passed to overlay is not
 * altered.
 */
package com.quanelix.office.officex.drawing.parse.shapes;

import com.quanelix.office.officex.drawing.parse.fills.BlipFill;
import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.fills.GradientFill;
import com.quanelix.office.officex.drawing.parse.fills.GroupFill;
import com.quanelix.office.officex.drawing.parse.fills.NoFill;
import com.quanelix.office.officex.drawing.parse.fills.PatternFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * A DrawingML spPr: the transform (position, size, rotation, flips), the geometry, the fill and
 * the outline of a shape. Parts the element does not give stay null, so that overlay can lay a
 * shape's own properties over those of its layout or master.
 */
public class ShapePropertiesData
{
	public Transform transform;
	public ShapeGeometry geometry;
	public Fill fill;
	public LineProperties outline;
	public String blackWhiteMode;

	public ShapePropertiesData()
	{
	}

	/**
	 * Children are matched by local name, and a later child of the same kind replaces an earlier
	 * one. prstGeom and custGeom both set the geometry field, so whichever comes last is kept.
	 * Unknown children are ignored.
	 */
	public ShapePropertiesData(Node node, Hashtable<String, OfficeRelData> rels, int dpi)
	{
		if (node.getAttributes() != null && node.getAttributes().getNamedItem("bwMode") != null)
			blackWhiteMode = node.getAttributes().getNamedItem("bwMode").getNodeValue();
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node child = node.getChildNodes().item(i);
			String name = child.getNodeName().substring(child.getNodeName().indexOf(':') + 1);
			switch (name) {
			case "xfrm": transform = new Transform(child, dpi); break;
			case "prstGeom": geometry = new PresetGeometry(child); break;
			case "custGeom": geometry = new CustomGeometry(child, dpi); break;
			case "noFill": fill = new NoFill(); break;
			case "solidFill": fill = new SolidFill(child); break;
			case "gradFill": fill = new GradientFill(child); break;
			case "blipFill": fill = new BlipFill(child, rels, dpi); break;
			case "pattFill": fill = new PatternFill(child); break;
			case "grpFill": fill = new GroupFill(); break;
			case "ln": outline = new LineProperties(child, dpi); break;
			}
		}
	}

	public ShapePropertiesData(SnowReader reader, Hashtable<String, OfficeRelData> rels, int dpi)
	{
		// Turns the reader's current element into a DOM node with toElement and parses it with the
		// node constructor.
		this(reader.toElement(), rels, dpi);
	}

	/** The properties of base with every part that top gives laid over them; null when both are null. */
	public static ShapePropertiesData overlay(ShapePropertiesData base, ShapePropertiesData top)
	{
		// With no base, the result is a fresh copy of top, so the caller never gets top itself
		// back.
		if (base == null)
			return top == null ? null : top.copy();
		ShapePropertiesData result = base.copy();
		if (top == null)
			return result;
		if (top.transform != null)
			result.transform = result.transform == null ? top.transform.copy() : Transform.overlay(result.transform, top.transform);
		if (top.geometry != null) result.geometry = top.geometry.copy();
		if (top.fill != null) result.fill = top.fill.copy();
		if (top.outline != null) result.outline = top.outline.copy();
		if (top.blackWhiteMode != null) result.blackWhiteMode = top.blackWhiteMode;
		return result;
	}

	public ShapePropertiesData copy()
	{
		ShapePropertiesData copy = new ShapePropertiesData();
		copy.transform = transform == null ? null : transform.copy();
		copy.geometry = geometry == null ? null : geometry.copy();
		copy.fill = fill == null ? null : fill.copy();
		copy.outline = outline == null ? null : outline.copy();
		copy.blackWhiteMode = blackWhiteMode;
		return copy;
	}

	/**
	 * The setters store the given object as is, without copying it.
	 */
	public Transform getTransform() { return transform; }
	public void setTransform(Transform transform) { this.transform = transform; }
	public ShapeGeometry getGeometry() { return geometry; }
	public void setGeometry(ShapeGeometry geometry) { this.geometry = geometry; }
	public Fill getFill() { return fill; }
	public void setFill(Fill fill) { this.fill = fill; }
	public LineProperties getOutline() { return outline; }
	public void setOutline(LineProperties outline) { this.outline = outline; }
}
