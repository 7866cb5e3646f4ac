package com.quanelix.office.officex.docx.parse.run.runContent;

import org.w3c.dom.Node;

/** A w:footnoteReference in the text: the id of the footnote it marks. */
public class DocxFootnoteReference extends DocxRunContent
{
	public int id;

	/**
	 * Without a w:id the id stays 0. A w:id that is not an integer throws NumberFormatException.
	 */
	public DocxFootnoteReference(Node node)
	{
		Node idNode = node.getAttributes() == null ? null : node.getAttributes().getNamedItem("w:id");
		if (idNode != null)
			id = Integer.parseInt(idNode.getNodeValue());
	}
}
