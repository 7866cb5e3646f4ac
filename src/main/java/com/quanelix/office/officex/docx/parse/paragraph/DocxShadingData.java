package com.quanelix.office.officex.docx.parse.paragraph;

import com.quanelix.office.officex.helper.Color;

import org.w3c.dom.Node;

/**
 * A shading (w:shd) or page background (w:background): the fill color behind the content and
 * the pattern color. "auto" or a missing value leaves the color null.
 */
public class DocxShadingData
{
	public Color fill;
	public Color color;
	public String pattern;

	public DocxShadingData(Node shd, int dpi)
	{
		// Attributes not listed, such as theme colors, are ignored.
		for (int i = 0; shd.getAttributes() != null && i < shd.getAttributes().getLength(); i++) {
			Node a = shd.getAttributes().item(i);
			String name = a.getNodeName().substring(a.getNodeName().indexOf(':') + 1);
			String v = a.getNodeValue();
			switch (name) {
			case "fill": fill = color(v); break;
			case "color": color = color(v); break;
			case "val": pattern = v; break;
			}
		}
		// a page background gives its color in w:color
		if (fill == null && shd.getNodeName().endsWith("background"))
			fill = color;
	}

	private static Color color(String v)
	{
		// Only six-character values become colors. "auto" and shorter or longer text give null.
		// Example: "FF0000" gives #FF0000.
		return v == null || v.equals("auto") || v.length() != 6 ? null : new Color("#" + v);
	}
}
