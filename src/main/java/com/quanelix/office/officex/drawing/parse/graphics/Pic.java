/*
 * Reads one DrawingML picture into public fields, from either a streaming reader or a DOM node.
 * Both constructors fill the same fields: the cNvPr id and name, the crop rectangle, the shape
 * properties and the blip's relationship id, which embed resolves through the rels. Each then ends
 * with takeRotation.
 */
package com.quanelix.office.officex.drawing.parse.graphics;

import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * A DrawingML picture (pic:pic / xdr:pic): its shape properties, the crop rectangle and the
 * media part its blip embeds (resolved through the rels when they are given).
 */
public class Pic
{
	public ShapePropertiesData spProps;
	public SourceRect srcRect;
	/** The target of the r:embed relationship, e.g. ../media/image1.png; null when unresolved. */
	public String embedTarget;
	/** The relationship id of the blip. */
	public String embedId;
	public int id;
	public String name;
	/** Rotation in degrees, from the transform of the shape properties. */
	public float rotation;

	/**
	 * Visits child elements in document order, comparing element and attribute names without a
	 * prefix.
	 */
	public Pic(SnowReader reader, Hashtable<String, OfficeRelData> rels, int dpi)
	{
		reader.forEachChildElement((String child) -> {
			switch (child) {
			case "nvPicPr":
				reader.forEachChildElement((String nv) -> {
					if (nv.equals("cNvPr")) {
						reader.forEachAttribute((n, v) -> {
							// Integer.parseInt throws NumberFormatException when the id is not a
							// decimal integer.
							if (n.equals("id")) id = Integer.parseInt(v);
							else if (n.equals("name")) name = v;
						});
					}
				});
				break;
			case "blipFill":
				reader.forEachChildElement((String b) -> {
					if (b.equals("blip")) {
						reader.forEachAttribute((n, v) -> {
							if (n.equals("embed")) embed(v, rels);
						});
					} else if (b.equals("srcRect")) {
						srcRect = new SourceRect(reader);
					}
				});
				break;
			case "spPr":
				spProps = new ShapePropertiesData(reader, rels, dpi);
				break;
			}
		});
		// Rotation is read only after the loop, because spPr may come before or after the other
		// children.
		takeRotation();
	}

	/**
	 * Element names are matched by their local part, but the blip attribute is looked up by its
	 * qualified name below.
	 */
	public Pic(Node pic, Hashtable<String, OfficeRelData> rels, int dpi)
	{
		for (int i = 0; i < pic.getChildNodes().getLength(); i++) {
			Node child = pic.getChildNodes().item(i);
			String name = local(child);
			if (name.equals("nvPicPr")) {
				for (int j = 0; j < child.getChildNodes().getLength(); j++) {
					Node nv = child.getChildNodes().item(j);
					if (local(nv).equals("cNvPr") && nv.getAttributes() != null) {
						Node idNode = nv.getAttributes().getNamedItem("id");
						if (idNode != null) id = Integer.parseInt(idNode.getNodeValue());
						Node nameNode = nv.getAttributes().getNamedItem("name");
						if (nameNode != null) this.name = nameNode.getNodeValue();
					}
				}
			} else if (name.equals("blipFill")) {
				for (int j = 0; j < child.getChildNodes().getLength(); j++) {
					Node b = child.getChildNodes().item(j);
					if (local(b).equals("blip") && b.getAttributes() != null) {
						// Only an attribute written exactly as r:embed is found; any other prefix
						// leaves embedId null.
						Node embed = b.getAttributes().getNamedItem("r:embed");
						if (embed != null) embed(embed.getNodeValue(), rels);
					} else if (local(b).equals("srcRect")) {
						srcRect = new SourceRect(b);
					}
				}
			} else if (name.equals("spPr")) {
				spProps = new ShapePropertiesData(child, rels, dpi);
			}
		}
		takeRotation();
	}

	/**
	 * Drops the prefix: "a:blip" gives "blip". A name without a colon has indexOf -1, so
	 * substring(0) returns it whole.
	 */
	private static String local(Node n)
	{
		String name = n.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	/**
	 * The id is kept even when rels is null or lacks it, leaving embedTarget null. A later blip
	 * overwrites both fields.
	 */
	private void embed(String id, Hashtable<String, OfficeRelData> rels)
	{
		embedId = id;
		if (rels != null && rels.containsKey(id))
			embedTarget = rels.get(id).target;
	}

	/**
	 * Without a transform or rot, rotation keeps its default of 0.
	 */
	private void takeRotation()
	{
		if (spProps != null && spProps.transform != null && spProps.transform.rot != null)
			rotation = spProps.transform.rot;
	}

	/**
	 * Offset and extents are null when there are no shape properties or no transform.
	 */
	public Point getOffset()
	{
		return spProps != null && spProps.transform != null ? spProps.transform.offset : null;
	}

	public Point getExtents()
	{
		return spProps != null && spProps.transform != null ? spProps.transform.extents : null;
	}
}
