package com.quanelix.office.officex.pptx.parse.shapes;

import org.w3c.dom.Node;

/**
 * A p:ph placeholder reference: its type (title, body, ctrTitle ...) and index, by which a
 * slide's shape is matched with the shape of its layout and master. The size, orientation and
 * whether it holds a custom prompt are kept as well. Missing values stay null.
 */
public class PlaceholderData
{
	public String type;
	public Integer index;
	public String size;
	public String orientation;
	public Boolean hasCustomPrompt;

	private PlaceholderData()
	{
	}

	public PlaceholderData(Node ph)
	{
		// A node without attributes, such as a text node, leaves every field null.
		if (ph.getAttributes() == null)
			return;
		for (int i = 0; i < ph.getAttributes().getLength(); i++) {
			Node a = ph.getAttributes().item(i);
			switch (a.getNodeName()) {
			case "type": type = a.getNodeValue(); break;
			// parseUnsignedInt rejects a minus sign, and values above Integer.MAX_VALUE wrap, so
			// "4294967295" is stored as -1.
			case "idx": index = Integer.valueOf(Integer.parseUnsignedInt(a.getNodeValue())); break;
			case "sz": size = a.getNodeValue(); break;
			case "orient": orientation = a.getNodeValue(); break;
			// Any other value, such as "0" or "false", gives false, not null.
			case "hasCustomPrompt": hasCustomPrompt = "1".equals(a.getNodeValue()) || "true".equals(a.getNodeValue()); break;
			}
		}
	}

	/**
	 * All fields are immutable, so copying the references gives an independent copy.
	 */
	public PlaceholderData copy()
	{
		PlaceholderData copy = new PlaceholderData();
		copy.type = type;
		copy.index = index;
		copy.size = size;
		copy.orientation = orientation;
		copy.hasCustomPrompt = hasCustomPrompt;
		return copy;
	}
}
