package com.quanelix.office.officex.docx.parse.paragraph;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

/**
 * One border edge of a paragraph, run, table or cell (w:top, w:left, w:bottom, w:right,
 * w:between, w:insideH ...): its location (the element name), line style (w:val), width in
 * pixels (w:sz is in eighths of a point), spacing in points and color (null for auto).
 */
public class DocxBorderData
{
	public String location;
	public String value;
	public Float size;
	public Float space;
	public Color color;

	public DocxBorderData(Node border, int dpi)
	{
		// The prefix is dropped, so w:insideH gives "insideH". A name without a colon is kept
		// whole because indexOf gives -1.
		location = border.getNodeName().substring(border.getNodeName().indexOf(':') + 1);
		for (int i = 0; border.getAttributes() != null && i < border.getAttributes().getLength(); i++) {
			Node a = border.getAttributes().item(i);
			String name = a.getNodeName().substring(a.getNodeName().indexOf(':') + 1);
			String v = a.getNodeValue();
			switch (name) {
			case "val": value = v; break;
			// Example: w:sz 4 is 4 / 8 = 0.5 pt, which is then turned into pixels at dpi.
			case "sz": size = OfficeHelper.pointsToPixF(Float.parseFloat(v) / 8f, dpi); break;
			case "space": space = Float.parseFloat(v); break;
			case "color":
				if (!v.equals("auto"))
					color = new Color("#" + v);
				break;
			}
		}
		// A border without w:val counts as no line.
		if (value == null)
			value = "none";
	}
}
