/*
 * Parses a complex field character element. Its w:fldCharType attribute becomes fieldCharType, and
 * a w:ffData child marks the field as form data and may supply a drop-down list or a check box.
 * Those children are handed to DocxList and DocxCheckBoxData, which pull their own values from the
 * nodes. The dpi is passed on only to the check box, for size conversion.
 */
package com.quanelix.office.officex.docx.parse.run.runContent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocxComplexFieldContent extends DocxRunContent{

	/**
	 * Stays the empty string, never null, when the element has no w:fldCharType attribute.
	 */
	public String fieldCharType = "";
	public DocxList ddList;
	public DocxCheckBoxData checkBox;
	/** True when the field character holds form-field data (w:ffData). */
	public boolean ffData;
	
	/**
	 * Attributes are read before children, but the two passes set different fields, so their order
	 * does not change the result.
	 */
	public DocxComplexFieldContent(Node content, int dpi)
	{
		/* parse attributes */
		NamedNodeMap nnm = content.getAttributes(); 
		int size = (nnm != null) ? nnm.getLength() : 0;
		for (int i = 0; i < size; i++) 
		{
		    Node item = nnm.item(i);
		    String nodeName = item.getNodeName();
		    if(nodeName.equals("w:fldCharType"))
		    {
		    	fieldCharType = item.getNodeValue();
		    }
		    else if(nodeName.equals("fldLock")) 
		    {
		    	//not implemented
		    }
		    else if(nodeName.equals("dirty")) 
		    {
		    	//not implemented
		    }
		}
		
		/* parse children */
		for(int i=0;i<content.getChildNodes().getLength();i++)
		{
			Node current = content.getChildNodes().item(i);
			// Every w:ffData child is scanned. If several appear, a later ddList or checkBox
			// replaces an earlier one, and ffData stays true once set.
			if(current.getNodeName().equals("w:ffData"))
				{
					ffData = true;
					NodeList nodeList = current.getChildNodes();
					int len = nodeList.getLength();
					for (int j = 0; j < len; ++j)
					{
						Node node = nodeList.item(j);
						String nodeName = node.getNodeName();
		                
		                if(nodeName.equals("w:name"))
		                { 
		                	//not implemented
		                }
		                else if(nodeName.equals("w:label"))
		                {
		                	//not implemented
		                }
		                else if(nodeName.equals("w:tabIndex"))
		                {
		                	//not implemented
		                }
		                else if(nodeName.equals("w:enabled"))
		                {
		                	//not implemented
		                }
		                else if(nodeName.equals("w:calcOnExit"))
		                {
		                	//not implemented
		                }
		                else if(nodeName.equals("w:entryMacro"))
		                {
		                	//not implemented
		                }
		                else if(nodeName.equals("w:exitMacro"))
		                {
		                	//not implemented
		                }
		                else if(nodeName.equals("w:helpText"))
		                {
		                	//not implemented
		                }
		                else if(nodeName.equals("w:statusText"))
		                {
		                	//not implemented
		                }
		                else if(nodeName.equals("w:ddList"))
		                {
		                	// Left null unless a w:ddList is present, so readers must check for
		                	// null before using its values.
		                	ddList =  new DocxList(node);
		                }
		                else if(nodeName.equals("w:checkBox"))
		                {
		                    checkBox = new DocxCheckBoxData(node, dpi);
		                }
		                else if(nodeName.equals("w:textInput"))
		                {
		                	//not implemented
		                }
					}
				
			}
		}
	}
}
