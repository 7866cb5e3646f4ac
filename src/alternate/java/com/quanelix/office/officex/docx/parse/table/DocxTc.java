/*
 * Turns a w:tc DOM element into a table cell. The constructor walks the element's direct children
 * in document order. It stores w:tcPr as the cell's properties and appends each w:p and w:tbl to
 * content as a paragraph or a nested table. Content controls (w:sdt) are opened one level, through
 * their w:sdtContent children. toString then prints the collected content inside parentheses.
 */
package com.quanelix.office.officex.docx.parse.table;

import com.quanelix.office.officex.docx.parse.DocxBLC;
import com.quanelix.office.officex.docx.parse.DocxDocument;
import com.quanelix.office.officex.docx.parse.paragraph.DocxPar;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class DocxTc
{	
	//The TableCellProperties
	private DocxTableCellData tcPr;	
	//The element type may vary.
	private ArrayList<DocxBLC> content;
	
	/**
	 * Taken from the w:id attribute; it stays null when the element has no attributes at all.
	 */
	String cellId;
	/**
	 * @return the tcPr
	 */
	public DocxTableCellData getTcPr()
	{
		return tcPr;
	}
	/**
	 * @param tcPr the tcPr to set
	 */
	public void setTcPr(DocxTableCellData tcPr)
	{
		this.tcPr = tcPr;
	}
	/**
	 * @return the content
	 */
	public ArrayList<DocxBLC> getContent()
	{
		return content;
	}
	/**
	 * @param content the content to set
	 */
	public void setContent(ArrayList<DocxBLC> content)
	{
		this.content = content;
	}
	public DocxTc()
	{
		
	}
	/**
	 * init
	 * @param element
	 * @param index
	 * @param document
	 */
	public DocxTc(Node element, int index, DocxDocument document)
	{
		if (element.getAttributes().getLength()>0)
		{
			this.cellId= element.getAttributes().getNamedItem("w:id").getNodeValue();
		}
		// Only this constructor creates the list; after the no-argument constructor, content stays
		// null until setContent is called.
		content=new ArrayList<DocxBLC>();
		Node curNode;
		for (int i = 0; i < element.getChildNodes().getLength(); i++)
		{
			curNode=element.getChildNodes().item(i);
			
			if (curNode.getNodeName().equals("w:tcPr"))
			{
				// If several w:tcPr children appear, each one replaces the previous, so the last
				// one wins.
				this.setTcPr(DocxTableCellData.createFromNode(curNode,index));
			}
			else if (curNode.getNodeName().equals("w:p")) 
			{
				content.add(new DocxPar(curNode,index, document));
			}
			else if (curNode.getNodeName().equals("w:tbl"))
			{
				content.add(new DocxTbl(curNode,index, document));
			}
			else if (curNode.getNodeName().equals("w:sdt"))
			{
				Node curNode2;
				for (int j = 0; j < curNode.getChildNodes().getLength(); j++)
				{					
					curNode2=curNode.getChildNodes().item(j);
					// Children of w:sdt other than w:sdtContent are skipped, and inside
					// w:sdtContent only w:p and w:tbl are kept, in their original order.
					if (curNode2.getNodeName().equals("w:sdtContent"))
					{
						Node curNode3;
						for (int m = 0; m < curNode2.getChildNodes().getLength(); m++)
						{
							curNode3=curNode2.getChildNodes().item(m);
							
							if (curNode3.getNodeName().equals("w:p"))
							{
								content.add(new DocxPar(curNode3,index, document));
							}
							else if (curNode3.getNodeName().equals("w:tbl"))
							{
								content.add(new DocxTbl(curNode3,index, document));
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
		// A cell holding two paragraphs prints as an opening parenthesis, both paragraph strings
		// joined with no separator, then a closing parenthesis.
		String ret=	"(";
		for (DocxBLC bx : content)
		{
			ret+=bx.toString();
		}
		
		ret+=")";
		return ret;
	}
}
