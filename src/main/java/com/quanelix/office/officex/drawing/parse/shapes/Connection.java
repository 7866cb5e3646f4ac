package com.quanelix.office.officex.drawing.parse.shapes;

import org.w3c.dom.Node;

/**
 * An a:cxn connection site of a custom geometry: its angle and position, kept as written
 * (numbers or guide names).
 */
public class Connection
{
	public String angle;
	public String x;
	public String y;

	public Connection(Node node)
	{
		// The angle is kept as text, so it may be a number or a guide name. It is null when
		// absent.
		if (node.getAttributes() != null && node.getAttributes().getNamedItem("ang") != null)
			angle = node.getAttributes().getNamedItem("ang").getNodeValue();
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node pos = node.getChildNodes().item(i);
			// Matching on the "pos" suffix accepts any prefix. A later pos child overwrites the x
			// and y of an earlier one.
			if (pos.getNodeName().endsWith("pos") && pos.getAttributes() != null) {
				if (pos.getAttributes().getNamedItem("x") != null) x = pos.getAttributes().getNamedItem("x").getNodeValue();
				if (pos.getAttributes().getNamedItem("y") != null) y = pos.getAttributes().getNamedItem("y").getNodeValue();
			}
		}
	}
}
