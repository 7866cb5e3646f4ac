package com.quanelix.office.officex.drawing.parse.graphics;

import com.quanelix.office.officex.helper.SnowReader;

import org.w3c.dom.Node;

/**
 * An a:srcRect: how much of the picture is cut off at each edge, in percent of its size
 * ("25%" or 25000 thousandths both give 25). Missing edges stay 0.
 */
public class SourceRect
{
	public float left;
	public float top;
	public float right;
	public float bottom;

	/**
	 * Used only by copy.
	 */
	private SourceRect()
	{
	}

	public SourceRect(SnowReader reader)
	{
		reader.forEachAttribute((name, value) -> set(name, value));
	}

	public SourceRect(Node node)
	{
		for (int i = 0; i < node.getAttributes().getLength(); i++) {
			Node a = node.getAttributes().item(i);
			set(a.getNodeName(), a.getNodeValue());
		}
	}

	private void set(String name, String value)
	{
		// The value is parsed before the name is checked, so an unknown attribute with a
		// non-numeric value still throws NumberFormatException.
		float v = value.endsWith("%") ? Float.parseFloat(value.replace("%", "")) : Float.parseFloat(value) / 1000f;
		// Only l, t, r and b are stored. Other names are ignored after parsing.
		switch (name) {
		case "l": left = v; break;
		case "t": top = v; break;
		case "r": right = v; break;
		case "b": bottom = v; break;
		}
	}

	public SourceRect copy()
	{
		SourceRect copy = new SourceRect();
		copy.left = left;
		copy.top = top;
		copy.right = right;
		copy.bottom = bottom;
		return copy;
	}
}
