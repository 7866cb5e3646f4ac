/*
 * Collects a drop-down form field's entries and its selected index from the element's children.
 */
package com.quanelix.office.officex.docx.parse.run.runContent;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class DocxList{
	public ArrayList<String> listValues;
	public int result = 0;

	/**
	 * Entry values are kept in document order from each w:listEntry's w:val. result stays 0
	 * without a w:result, and a non-integer w:val there throws NumberFormatException.
	 */
	public DocxList(Node content)
	{
		listValues = new ArrayList<String>();
		for(int j=0;j<content.getChildNodes().getLength();j++)
		   {
			   Node obj = content.getChildNodes().item(j);
			   if(obj.getNodeName().equals("w:listEntry"))
			   {
				   for(int k=0;k<obj.getAttributes().getLength();k++)
				   {
					   Node attr = obj.getAttributes().item(k);
					   if(attr.getNodeName().equals("w:val"))
					   {
						   listValues.add(attr.getNodeValue());
					   }
				   }
			   }
			   if(obj.getNodeName().equals("w:result"))
			   {
				   for(int k=0;k<obj.getAttributes().getLength();k++)
				   {
					   Node attr = obj.getAttributes().item(k);
					   if(attr.getNodeName().equals("w:val"))
					   {
						   result = Integer.parseInt(attr.getNodeValue());
					   }
				   }
			   }
		   }
		
	}
}
