/*
 * Builds the data for a chartsheet part, keeping the number taken from its drawing reference plus
 * a state and a name that callers set through setters. The two constructors fill the same
 * drawingId field, one by walking a SnowReader and one by scanning a DOM NodeList, and both ignore
 * every other child element.
 */
package com.quanelix.office.officex.drawing.parse.charts;

import com.quanelix.office.officex.helper.SnowReader;
import com.quanelix.office.officex.xlsx.parse.XlsxSheetData;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChartsheetData implements XlsxSheetData
{	
	public String state;
	public String sheetName;
	/**
	 * Stays 0 when no drawing child is found.
	 */
	private int drawingId;
	
	@Override
	public String getState() 
	{		
		return state;
	}
	
	public void setState(String state)
	{
		this.state = state;
	}
	
	public int getDrawingId()
	{
		return drawingId;
	}	
	
	@Override
	public String getName() 
	{
		return sheetName;
	}
	
	public void setName(String name)
	{
		this.sheetName = name;
	}	
	
	public ChartsheetData(SnowReader xmlReader)
	{		
		xmlReader.forEachChildElement((childName)->
		{
			switch(childName)
			{			
				case "drawing" :
					xmlReader.forEachAttribute((attrName, attrValue)->
					{
						if(attrName.equals("id"))
						{
							// Drops the first three characters of the id and parses the rest, so
							// "rId5" yields 5; a shorter or non-numeric value throws.
							drawingId = Integer.parseInt(attrValue.substring(3));
						}
					});
					break;
					
				case "sheetPr" : break;
				case "sheetViews" : break;
				case "pageMargins" : break;
				default : break;
			}
		});
	}
		
	public ChartsheetData(NodeList nodeList)
	{
		int len = nodeList.getLength();
		
		for(int i = 0; i < len; i ++)
		{
			Node n = nodeList.item(i);
			String nodeName = n.getNodeName();
			
			if(nodeName.equals("sheetPr")){}
			else if(nodeName.equals("sheetViews")){}
			else if(nodeName.equals("pageMargins")){}
			else if(nodeName.equals("drawing"))
			{
				drawingId = Integer.parseInt(n.getAttributes().getNamedItem("r:id").getNodeValue().substring(3));
			}
		}	
	}	
}
