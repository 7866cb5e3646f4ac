package com.quanelix.office.officex.docx.parse.run.runContent;

import org.w3c.dom.Node;

/** A w:instrText of a complex field: the field instruction, e.g. " PAGE ". */
public class DocxInstructionContent extends DocxRunContent
{
	public String instruction;

	public DocxInstructionContent(Node node)
	{
		// A null text content is stored as an empty instruction. Spaces are kept.
		instruction = node.getTextContent() == null ? "" : node.getTextContent();
	}
}
