/*
 * Holds a simple field's instruction; a missing w:instr, or a node without attributes, leaves the
 * empty string.
 */
package com.quanelix.office.officex.docx.parse.run.runContent;

import org.w3c.dom.Node;

/** A w:fldSimple: its instruction (w:instr), e.g. "NUMPAGES". */
public class DocxSimpleFieldContent extends DocxRunContent
{
	public String instruction;

	public DocxSimpleFieldContent(Node node)
	{
		Node instr = node.getAttributes() == null ? null : node.getAttributes().getNamedItem("w:instr");
		instruction = instr == null ? "" : instr.getNodeValue();
	}
}
