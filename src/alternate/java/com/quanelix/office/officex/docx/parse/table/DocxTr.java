/*
 * Turns a w:tr DOM element into a table row. The constructor scans the element's direct children
 * in order and keeps w:trPr as the row properties. It builds a DocxTc for each w:tc, including
 * cells wrapped one level deep in w:sdt/w:sdtContent. toString wraps the cells' strings in square
 * brackets.
 */
package com.quanelix.office.officex.docx.parse.table;

import com.quanelix.office.officex.docx.parse.DocxDocument;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class DocxTr {
	//A row to represent a row
	//Contains a List of Cells
	private ArrayList<DocxTc> cells;
	
	public ArrayList<DocxTc> getCells() {
		return cells;
	}

	public void setCells(ArrayList<DocxTc> cells) {
		this.cells = cells;
	}
	
	/**
	 * Remains null when the row has no w:trPr child; a later w:trPr overwrites an earlier one.
	 */
	private DocxTableRowData trPr;

	public DocxTableRowData getTrPr() {
		return trPr;
	}
	/**
	 * @param trPr the trPr to set
	 */
	public void setTrPr(DocxTableRowData trPr)
	{
		this.trPr = trPr;
	}
	public DocxTr(){
		
	}
	
	public DocxTr(Node element, int index, DocxDocument document){
		// Created even for a childless element, so a row built here always has a list, while the
		// no-argument constructor leaves it null.
		cells=new ArrayList<DocxTc>();
		
		Node curNode;
		if (element.getChildNodes().getLength()>0){
			
			for (int i = 0; i <element.getChildNodes().getLength(); i++)
			{
				curNode=element.getChildNodes().item(i);
				
				if (curNode.getNodeName().equals("w:trPr"))
				{
					trPr=new DocxTableRowData(curNode,index);
				}
				else if (curNode.getNodeName().equals("w:tc"))
				{
					cells.add(new DocxTc(curNode,index, document));
				}
				else if(curNode.getNodeName().equals("w:sdt"))
				{
					
					Node curNode2;
					for (int m = 0; m < curNode.getChildNodes().getLength(); m++)
					{
						
						curNode2=curNode.getChildNodes().item(m);
						if (curNode2.getNodeName().equals("w:sdtContent"))
						{
							Node curNode3;
							// Only w:tc nodes inside w:sdtContent become cells; other wrapped
							// nodes are ignored.
							for (int n = 0; n < curNode2.getChildNodes().getLength(); n++)
							{
								curNode3=curNode2.getChildNodes().item(n);
								if (curNode3.getNodeName().equals("w:tc"))
								{
									cells.add(new DocxTc(curNode3,index, document));
								}
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public String toString()
	{
		// For example, two cells holding one paragraph each give [(p1)(p2)] with no separators,
		// where p1 and p2 are the paragraphs' own strings.
		String ret="[";
		for (DocxTc tc : this.cells)
		{
			ret+=tc.toString();
		}
		ret+="]";
		return ret;
	}
}
