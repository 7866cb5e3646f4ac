/*
 * Parses one style element into public fields. Identifying attributes come from the element
 * itself, while child elements supply names, inheritance links, and run, paragraph, table, row and
 * cell properties parsed by their own classes. copy and clone return a style that shares the
 * formatting objects but has none of the identifying fields.
 */
package com.quanelix.office.officex.docx.parse;

import com.quanelix.office.officex.docx.parse.paragraph.DocxParagraphProperties;
import com.quanelix.office.officex.docx.parse.run.DocxRunData;
import com.quanelix.office.officex.docx.parse.table.DocxTableCellData;
import com.quanelix.office.officex.docx.parse.table.DocxTableData;
import com.quanelix.office.officex.docx.parse.table.DocxTableRowData;
import com.quanelix.office.officex.docx.parse.table.DocxTableStyleData;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * Defines a style.
 * 
 */
public class DocxStyle implements Cloneable
{
	/**
	 * style ID used in the document
	 */
	public String styleId;
	/**
	 * style type (e.g. paragraph, character, table)
	 */
	public String type;

	/**
	 * whether this style is the default
	 */
	public boolean defaultStyle;
	/**
	 * style name
	 */
	public String name;
	/**
	 * list of other aliases
	 */
	public String aliases[];
	
	/**
	 * style this one is based on
	 */
	public String basedOn;
	
	/**
	 * corresponding style for other style type 
	 * (paragraph <-> character)
	 */
	public String link;
	
	/**
	 * style applied to the next paragraph
	 */
	public String next;
	
	//Text Attributes
	public DocxRunData rPr;
	
	//Paragraph and Numbering Attributes
	public DocxParagraphProperties pPr;
	
	//Table Attributes
	public DocxTableData tblPr;
	public DocxTableRowData trPr;
	public DocxTableCellData tcPr;
	
	//conditional formatting associated with a table style
	public Hashtable<String, DocxTableStyleData> tblStylePrs;
	
	/**
	 *  
	 * @param styleNode Style node containing any style data.
	 */
	public DocxStyle(Node styleNode, int jdocVer)
	{
		// Other attributes are ignored; when these are missing, defaultStyle stays false and
		// styleId and type stay null.
		for(int i=0; i<styleNode.getAttributes().getLength(); i++)
		{
			Node attr = styleNode.getAttributes().item(i);
			
			if(attr.getNodeName().equals("w:default"))
			{
				defaultStyle = OfficeHelper.stringToBool(attr.getNodeValue());
			}
			else if(attr.getNodeName().equals("w:styleId"))
			{
				styleId = attr.getNodeValue();
			}
			else if(attr.getNodeName().equals("w:type"))
			{
				type = attr.getNodeValue();
			}
		}
		
		for(int i=0; i<styleNode.getChildNodes().getLength(); i++)
		{
			Node styleAttrNode = styleNode.getChildNodes().item(i);
			
			if (styleAttrNode.getNodeName().equals("w:aliases"))
			{
				// split does no trimming and drops trailing empty pieces, so "Title, T1," gives
				// "Title" and " T1".
				aliases = styleAttrNode.getAttributes().getNamedItem("w:val").getNodeValue().split(",");
			}
			else if(styleAttrNode.getNodeName().equals("w:basedOn"))
			{
				basedOn = styleAttrNode.getAttributes().getNamedItem("w:val").getNodeValue();
			}
			else if(styleAttrNode.getNodeName().equals("w:link"))
			{
				link = styleAttrNode.getAttributes().getNamedItem("w:val").getNodeValue();
			}
			else if(styleAttrNode.getNodeName().equals("w:name"))
			{
				name = styleAttrNode.getAttributes().getNamedItem("w:val").getNodeValue();
			}
			else if(styleAttrNode.getNodeName().equals("w:next"))
			{
				next = styleAttrNode.getAttributes().getNamedItem("w:val").getNodeValue();
			}
			else if(styleAttrNode.getNodeName().equals("w:rPr"))
			{
				rPr = new DocxRunData(styleAttrNode, jdocVer);
			}
			else if(styleAttrNode.getNodeName().equals("w:pPr"))
			{
				// The paragraph properties get a new, empty relationship table, so no relationship
				// entries reach them from here.
				pPr = new DocxParagraphProperties(styleAttrNode, new Hashtable<String, OfficeRelData>(), jdocVer);
			}
			else if(styleAttrNode.getNodeName().equals("w:tblPr"))
			{
				tblPr = new DocxTableData(styleAttrNode, jdocVer);
			}
			else if(styleAttrNode.getNodeName().equals("w:tblStylePr"))
			{
				// The table is created only on the first w:tblStylePr, so it stays null for styles
				// without one and callers must check for null.
				if(tblStylePrs == null)
					tblStylePrs = new Hashtable<String, DocxTableStyleData>();
				
				DocxTableStyleData tblStylePr = new DocxTableStyleData(styleAttrNode, jdocVer);
				// A later w:tblStylePr with the same type replaces the earlier one.
				tblStylePrs.put(tblStylePr.getType(), tblStylePr);
			}
			else if(styleAttrNode.getNodeName().equals("w:tcPr"))
			{
				tcPr = new DocxTableCellData(styleAttrNode, jdocVer);
			}
			else if(styleAttrNode.getNodeName().equals("w:trPr"))
			{
				trPr = new DocxTableRowData(styleAttrNode, jdocVer);
			}
		}
		
	}
	
	public DocxStyle()
	{
		
	}
	
	/**
	 * Return a copy of this instance's formatting properties.
	 * @return A clone.
	 */
	public Object clone()
	{
		// Object.clone is not called, so no CloneNotSupportedException can arise, and the result
		// is the same partial copy that copy returns.
		return copy();
	}
	
	public DocxStyle copy()
	{
		// styleId, type, name, aliases, basedOn, link, next and defaultStyle are not copied, so
		// they stay null or false in the result.
		DocxStyle newDocxStyle = new DocxStyle();
		// Property objects are shared by reference, so a change to one of them shows in both
		// styles.
		newDocxStyle.rPr = rPr;
		newDocxStyle.pPr = pPr;
		newDocxStyle.tblPr = tblPr;
		// A new Hashtable lets entries be added or removed on either side independently, though
		// the DocxTableStyleData values are still shared.
		newDocxStyle.tblStylePrs = (tblStylePrs == null) ? null : new Hashtable<String, DocxTableStyleData>(tblStylePrs);
		newDocxStyle.tcPr = tcPr;
		newDocxStyle.trPr = trPr;
		return newDocxStyle;
	}
}
