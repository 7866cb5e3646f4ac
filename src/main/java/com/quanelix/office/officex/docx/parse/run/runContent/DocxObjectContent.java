/*
 * Placeholder run content for an embedded object; the node is not read.
 */
package com.quanelix.office.officex.docx.parse.run.runContent;

import org.w3c.dom.Node;

public class DocxObjectContent extends DocxRunContent {
	
	public DocxObjectContent(Node content)
	{
	}
}
