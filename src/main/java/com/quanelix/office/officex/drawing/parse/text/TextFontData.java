package com.quanelix.office.officex.drawing.parse.text;

import com.quanelix.office.officex.helper.SnowReader;

import org.w3c.dom.Node;

/**
 * Font reference read from an element such as a:latin. All four values are kept as the raw
 * attribute strings, and any that is not given stays null.
 */
public class TextFontData {

	public String typeface;
	/**
	 * charset, pitchFamily and panose are package-private. From outside the package only typeface
	 * and, through getCharset, charset can be read.
	 */
	String charset;
	String pitchFamily;
	String panose;

	/**
	 * The character set.
	 */
	public String getCharset() {
		return charset;
	}

	/**
	 * Instantiates a new TextFont object.
	 */
	public TextFontData() {
	}

	/**
	 * Instantiates a new TextFont object from an XML node.
	 * 
	 * @param node
	 *            The node
	 */
	public TextFontData(Node node) {
		// Reads the four known attributes and ignores any others; missing ones stay null.
		for (int i = 0; i < node.getAttributes().getLength(); i++) {
			Node attribute = node.getAttributes().item(i);
			String attributeName = attribute.getNodeName();

			if (attributeName.equals("typeface"))
				typeface = attribute.getNodeValue();
			else if (attributeName.equals("charset"))
				charset = attribute.getNodeValue();
			else if (attributeName.equals("pitchFamily"))
				pitchFamily = attribute.getNodeValue();
			else if (attributeName.equals("panose"))
				panose = attribute.getNodeValue();
		}
	}

	/** Reads the same attributes from the reader. */
	public TextFontData(SnowReader reader) {
		// Matches the same four names as the node constructor, so a new attribute must be added to
		// both.
		reader.forEachAttribute((name, value) -> {
			if (name.equals("typeface"))
				typeface = value;
			else if (name.equals("charset"))
				charset = value;
			else if (name.equals("pitchFamily"))
				pitchFamily = value;
			else if (name.equals("panose"))
				panose = value;
		});
	}

	/**
	 * 
	 * Creates a copy of this TextFont object.
	 *
	 * @return The copy
	 */
	public TextFontData copy() {
		// The null checks change nothing, since unset fields are null anyway. All four values are
		// immutable Strings and can be shared between copies.
		TextFontData font = new TextFontData();

		if (typeface != null)
			font.typeface = typeface;
		if (charset != null)
			font.charset = charset;
		if (pitchFamily != null)
			font.pitchFamily = pitchFamily;
		if (panose != null)
			font.panose = panose;

		return font;
	}
}
