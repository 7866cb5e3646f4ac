/*
 * Builds a text field run from a DOM element by reading its id and type attributes, its run and
 * paragraph properties, and its text, which toString returns.
 */
package com.quanelix.office.officex.pptx.parse.text.runs;

import com.quanelix.office.officex.pptx.parse.text.ParagraphProperties;

import org.w3c.dom.Node;

public class Field implements TextRun {

	String fieldId;
	private String type;
	public RunProperties runProps;
	ParagraphProperties paragraphProps;

	public String content;

	public String getType() {
		return type;
	}

	public Field(Node node, int charset) {
		for (int i = 0; i < node.getAttributes().getLength(); i++) {
			Node attribute = node.getAttributes().item(i);
			// Attribute names are compared exactly, with no prefix handling.
			if (attribute.getNodeName().equals("id"))
				fieldId = attribute.getNodeValue();
			else if (attribute.getNodeName().equals("type"))
				type = attribute.getNodeValue();
		}

		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node child = node.getChildNodes().item(i);
			// Child names must carry the a: prefix to match. Only the first child node of a:t
			// supplies content, so content stays null when no a:t has children.
			if (child.getNodeName().equals("a:rPr"))
				runProps = new RunProperties(child, charset);
			else if (child.getNodeName().equals("a:pPr"))
				paragraphProps = new ParagraphProperties(child, charset);
			else if (child.getNodeName().equals("a:t")
					&& child.getChildNodes().getLength() > 0)
				content = child.getChildNodes().item(0).getNodeValue();
		}
	}

	@Override
	public String toString() {
		return content;
	}

}
