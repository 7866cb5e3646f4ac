/*
 * Copies a positional tab's alignment, leader and relativeTo attributes as raw strings; any other
 * attribute is skipped.
 */
package com.quanelix.office.officex.docx.parse.run.runContent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DocxPTabContent extends DocxRunContent {
	String alignment;
	String leader;
	private String relativeTo;
	
	/**
	 * Each field stays null when its attribute is missing, including when the node has no
	 * attribute map.
	 */
	public DocxPTabContent(Node node)
	{
		NamedNodeMap nnm = node.getAttributes(); 
		int size = (nnm != null) ? nnm.getLength() : 0;

		for (int i = 0; i < size; i++) 
		{
		    Node cur = nnm.item(i);  
		    String nodeName = cur.getNodeName();
		    if(nodeName.equals("w:alignment"))
		    	this.alignment = cur.getNodeValue();
		    else if(nodeName.equals("w:leader"))
		    	this.leader = cur.getNodeValue();
		    else if(nodeName.equals("w:relativeTo"))
		    	this.relativeTo = cur.getNodeValue();
		    else
		    	continue;
		}
	}
	
	public String getRelativeTo()
	{
		return this.relativeTo;
	}
	
	public String getAlignment()
	{
		return this.alignment;
	}
}
