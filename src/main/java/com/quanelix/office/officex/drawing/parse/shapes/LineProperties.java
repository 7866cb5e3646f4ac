/*
 * Reads a DrawingML outline element from a DOM node into public fields. Attributes give the width,
 * cap and compound type, and child elements give the fill, dash preset, join kind and arrow-head
 * types. Where a kind of child repeats, the last one read wins. copy makes an independent instance
 * whose fill is duplicated with Fill.copy, so overlay code can change a copy without touching the
 * parsed original.
 */
package com.quanelix.office.officex.drawing.parse.shapes;

import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.fills.GradientFill;
import com.quanelix.office.officex.drawing.parse.fills.NoFill;
import com.quanelix.office.officex.drawing.parse.fills.PatternFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

/**
 * An a:ln (outline) element: its width in pixels, its fill, dash, cap, join and the arrow heads
 * at its ends. Values the element does not give stay null; the width is then 0.
 */
public class LineProperties
{
	public float width;
	public Fill fill;
	public String dash;
	public String cap;
	public String compound;
	public String join;
	public String headEndType;
	public String tailEndType;

	/**
	 * Used only by copy, which then sets every field.
	 */
	private LineProperties()
	{
	}

	public LineProperties(Node node, int dpi)
	{
		// getAttributes returns null for non-element DOM nodes, so this guard keeps the loop from
		// failing on them.
		if (node.getAttributes() != null) {
			for (int i = 0; i < node.getAttributes().getLength(); i++) {
				Node a = node.getAttributes().item(i);
				switch (a.getNodeName()) {
				// The w value must be an integer string, or parseInt throws; it is converted at
				// the caller's dpi.
				case "w": width = OfficeHelper.emusToPixf(Integer.parseInt(a.getNodeValue()), dpi); break;
				case "cap": cap = a.getNodeValue(); break;
				case "cmpd": compound = a.getNodeValue(); break;
				}
			}
		}
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node c = node.getChildNodes().item(i);
			// Strips any namespace prefix: "a:prstDash" gives indexOf 1, so substring(2) is
			// "prstDash"; a name with no colon gives indexOf -1 and stays whole.
			String name = c.getNodeName().substring(c.getNodeName().indexOf(':') + 1);
			switch (name) {
			case "noFill": fill = new NoFill(); break;
			case "solidFill": fill = new SolidFill(c); break;
			case "gradFill": fill = new GradientFill(c); break;
			case "pattFill": fill = new PatternFill(c); break;
			case "prstDash": dash = attr(c, "val"); break;
			// The join is stored as the child element's own local name.
			case "round": case "bevel": case "miter": join = name; break;
			case "headEnd": headEndType = attr(c, "type"); break;
			case "tailEnd": tailEndType = attr(c, "type"); break;
			}
		}
	}

	private static String attr(Node n, String name)
	{
		Node a = n.getAttributes() == null ? null : n.getAttributes().getNamedItem(name);
		return a == null ? null : a.getNodeValue();
	}

	public LineProperties copy()
	{
		LineProperties copy = new LineProperties();
		copy.width = width;
		copy.fill = fill == null ? null : fill.copy();
		copy.dash = dash;
		copy.cap = cap;
		copy.compound = compound;
		copy.join = join;
		copy.headEndType = headEndType;
		copy.tailEndType = tailEndType;
		return copy;
	}
}
