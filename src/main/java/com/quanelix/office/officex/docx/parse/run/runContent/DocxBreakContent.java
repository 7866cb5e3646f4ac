/*
 * Holds the attributes of a break run element. w:clear and w:type are copied as raw strings, and
 * any other attribute is ignored.
 */
package com.quanelix.office.officex.docx.parse.run.runContent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DocxBreakContent extends DocxRunContent{
	private String clearType;
	private String breakType;
	
	public DocxBreakContent(){
	}

	/**
	 * Either field stays null when its attribute is absent. This includes a node with no attribute
	 * map, which is treated as having size 0.
	 */
	public DocxBreakContent(Node content)
	{
		NamedNodeMap nnm = content.getAttributes(); 
		int size = (nnm != null) ? nnm.getLength() : 0;
		for (int i = 0; i < size; i++) 
		{
		    Node item = nnm.item(i);
		    String nodeName = item.getNodeName();
		    if (nodeName.equals("w:clear"))
				this.setClearType(item.getNodeValue());
		    else if(nodeName.equals("w:type"))
		    	this.setBreakType(item.getNodeValue());
		}
	}
	
	public String getClearType() {
		return clearType;
	}

	public void setClearType(String clearType) {
		this.clearType = clearType;
	}

	public String getBreakType() {
		return breakType;
	}

	public void setBreakType(String type) {
		this.breakType = type;
	}
}
