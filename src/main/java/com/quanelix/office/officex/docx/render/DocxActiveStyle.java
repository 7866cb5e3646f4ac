/*
 * Works out the effective formatting for the element being rendered in a DOCX document: run,
 * paragraph, table, row, cell and section properties. rebuild starts from the document defaults,
 * then layers styles in order: table styles from the enclosing block stack, then the paragraph
 * style, then the character style, then direct table, paragraph, numbering and run properties,
 * with later layers overriding earlier ones. applyStyle resolves a style's basedOn chain
 * recursively before its own settings. It uses a static stack shared by all instances to avoid
 * re-entering a style already in progress. Last, a theme font is substituted when the run's ASCII
 * font is missing or only inherited from the document default.
 */
package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.docx.parse.DocxBLC;
import com.quanelix.office.officex.docx.parse.DocxDocument;
import com.quanelix.office.officex.docx.parse.DocxStyle;
import com.quanelix.office.officex.docx.parse.paragraph.DocxPar;
import com.quanelix.office.officex.docx.parse.paragraph.DocxParagraphProperties;
import com.quanelix.office.officex.docx.parse.run.DocxRunData;
import com.quanelix.office.officex.docx.parse.section.DocxSectionData;
import com.quanelix.office.officex.docx.parse.table.DocxTableCellData;
import com.quanelix.office.officex.docx.parse.table.DocxTableData;
import com.quanelix.office.officex.docx.parse.table.DocxTableRowData;
import com.quanelix.office.officex.docx.parse.table.DocxTableStyleData;
import com.quanelix.office.officex.docx.parse.table.DocxTbl;

import java.util.Hashtable;
import java.util.Stack;

public class DocxActiveStyle
{
	public DocxRunData rPr = null;
	public DocxParagraphProperties pPr = null;
	public DocxTableData tblPr = null;
	/**
	 * Conditional table formatting keyed by its type string, merged across every style applied
	 * since the last reset.
	 */
	Hashtable<String, DocxTableStyleData> tableStyles = null; 
	DocxTableCellData cellData = null;
	DocxTableRowData rowData = null;
	public DocxSectionData sectPr = null;
	DocxDocument document = null;
	
	
	
	public DocxSectionData getSectPr()
	{
		return sectPr;
	}
	
	public void setSectPr(DocxSectionData sectPr)
	{
		this.sectPr = sectPr;
	}
	/**
	 * Static, so it is shared by every instance; it holds the ids of styles whose applyStyle call
	 * is still running, so a basedOn cycle such as A based on B based on A stops instead of
	 * recursing forever.
	 */
	static Stack<String> styleStack = new Stack<String>();
	
	public DocxActiveStyle(DocxDocument document)
	{
		this.document = document;
		rPr = new DocxRunData();
		pPr = new DocxParagraphProperties();
		this.tblPr = new DocxTableData();
		this.tableStyles = new Hashtable<String, DocxTableStyleData>();
		this.cellData = new DocxTableCellData();
		this.rowData = new DocxTableRowData();
		this.setSectPr(new DocxSectionData());
	}
	
	/**
	 * Leaves every field null, including document; copy fills them in afterwards.
	 */
	public DocxActiveStyle()
	{
	}
	
	/**
	 * Requires document to be non-null; the defaults are copied so that merging styles into rPr
	 * and pPr starts from a separate object.
	 */
	public void reset()
	{
		rPr = document.docDefaultRunPr.copy();
		pPr = document.docDefaultParPr.copy();
		tblPr = new DocxTableData();
		this.tableStyles = new Hashtable<String, DocxTableStyleData>();
		this.cellData = new DocxTableCellData();
		this.rowData = new DocxTableRowData();
		this.setSectPr(new DocxSectionData());
	}
	
	/**
	 * Every part is copied except tableStyles, which is shared, so applyStyle on the copy also
	 * changes the original's map.
	 */
	public DocxActiveStyle copy()
	{
		DocxActiveStyle that = new DocxActiveStyle();
		that.document = this.document;
		
		if(this.rPr != null) that.rPr = this.rPr.copy();
		if(this.pPr != null) that.pPr = this.pPr.copy();
		if(this.tblPr != null) that.tblPr = this.tblPr.copy();
		if(this.tableStyles != null) that.tableStyles = this.tableStyles;
		if(this.cellData != null) that.cellData = this.cellData.copy();
		if(this.rowData != null) that.rowData = this.rowData.copy();
		if(this.sectPr != null) that.setSectPr(this.sectPr.copy());
				
		return that;
	}
	
	public void applyStyle(DocxStyle style, DocxRender render)
	{
		// Pushed before the basedOn recursion so that the chain can see this id, and popped at the
		// end.
		styleStack.push(style.styleId);
		//apply basedOn, link, style settings in that order (latter takes precedence if matching tag exists)
		
		if(style.basedOn != null && styleStack.search(style.basedOn) == -1 && document.stylesheet.get(style.basedOn) != null)
			applyStyle(document.stylesheet.get(style.basedOn), render);
		
		// A character style takes the linked paragraph style's pPr underneath its own, and a
		// paragraph style takes the linked character style's rPr. The result is written back into
		// the stylesheet's DocxStyle, so later applications reuse the merged value.
		if(style.link != null && document.stylesheet.get(style.link) != null)
		{
			DocxStyle linkedStyle = document.stylesheet.get(style.link);
			if(style.type.equals("character"))
			{
				if(linkedStyle.type.equals("paragraph") && linkedStyle.pPr != null)
				{
					style.pPr = linkedStyle.pPr.applyProps(style.pPr);
				}
			}
			else if(style.type.equals("paragraph"))
			{
				if(linkedStyle.type.equals("character") && linkedStyle.rPr != null)
				{
					DocxRunData lpr = linkedStyle.rPr.copy();
					DocxRunData spr = null;
					if(style.rPr != null)
					{
						spr = style.rPr.copy();
					}
					style.rPr = lpr.buildLinkedStyle(spr);
				}
			}
		}
		
		
		
		// Run and paragraph properties are merged, but tblPr, cellData and rowData are replaced
		// outright, so the last applied style wins even when its value is null.
		rPr = rPr.applyProps(style.rPr);
		pPr = pPr.applyProps(style.pPr);
		this.tblPr = style.tblPr;
		
		
		// Each conditional type is merged onto an entry already collected from an earlier style,
		// or added if it is new.
		if(style.tblStylePrs != null)
		{
			for(String type : style.tblStylePrs.keySet())
			{
				if(this.tableStyles.containsKey(type))
				{
					DocxTableStyleData data = this.tableStyles.remove(type);
					this.tableStyles.put(type, data.applyProps(style.tblStylePrs.get(type)));
				}
				else
					this.tableStyles.put(type, style.tblStylePrs.get(type));
			}
		}
		
		this.cellData = style.tcPr;
		this.rowData = style.trPr;
		styleStack.pop();
	}
	
	
	public void rebuild(DocxDocument doc, DocxRender render)
	{	
		reset();
		
		boolean isNumber = false;
		// For a numbering run, run properties start empty instead of from the defaults. Table,
		// paragraph and default character styles are skipped, but an explicit rStyle still
		// applies.
		if(render.currXMLRun != null && render.currXMLRun.isNumberingRun)
		{
			isNumber = true;
			rPr = new DocxRunData();
		}
		
		
		
		// Replaces the empty section data from reset with the current section's properties.
		this.setSectPr(render.currXMLSec.sectPr);
		
		
		DocxTbl nextXMLTbl = null;
		DocxPar nextXMLPar = null;
		
		
		Stack<DocxBLC> currBlcs = render.currXMLBlcs;
		
		int size = currBlcs.size();
		
		//apply table style
		for(int i=0; i < size; i++)
		{
			DocxBLC currXMLBlc = currBlcs.get(i);
			if (currXMLBlc != null && currXMLBlc instanceof DocxTbl && !isNumber)
			{
				nextXMLTbl = (DocxTbl)currXMLBlc;
				if(nextXMLTbl.getTblData() != null && nextXMLTbl.getTblData().getTblStyle() != null)
				{
					DocxStyle style = doc.stylesheet.get(nextXMLTbl.getTblData().getTblStyle());
					if(style != null)
					{
						
						applyStyle(style, render);
					}
				}
				else
				{
					if(i == 0 && doc.defaultStyles.get("table") != null)
					{
						applyStyle(doc.defaultStyles.get("table"), render);
					}
				}
			}
		}
		
		
		DocxBLC currXMLBlc = null;
		
		if(size == 0)
		{
			currXMLBlc = null;
		}
		else
		{
			// lastElement is the stack top, the innermost block.
			currXMLBlc = currBlcs.lastElement();
		}
		
		//apply paragraph style
		if (currXMLBlc != null && currXMLBlc instanceof DocxPar && !isNumber)
		{
			nextXMLPar = (DocxPar)currXMLBlc;
					
			if (nextXMLPar.properties != null && nextXMLPar.properties.getpStyle() != null)
			{						
				DocxStyle style = doc.stylesheet.get(nextXMLPar.properties.getpStyle());
				
				
				if(style != null)
				{
					applyStyle(style, render);
				}
			}
			else if(doc.defaultStyles.get("paragraph") != null)
			{
				applyStyle(doc.defaultStyles.get("paragraph"), render);
			}
		}
		
		//apply character style
		if(render.currXMLRun != null && render.currXMLRun.runData != null)
		{
			if (render.currXMLRun.runData.rStyle != null)
			{
				// A Hyperlink character style is ignored inside paragraphs whose style id starts
				// with TOC.
				if(nextXMLPar != null && nextXMLPar.properties != null && nextXMLPar.properties.getpStyle() != null && nextXMLPar.properties.getpStyle().startsWith("TOC") && render.currXMLRun.runData.rStyle.equals("Hyperlink"))
				{
					//exception for TOC and Hyperlink
				}
				else
				{
					DocxStyle style = doc.stylesheet.get(render.currXMLRun.runData.rStyle);
					if(style != null)
					{
						applyStyle(style, render);
					}
				}
			}
			else if(doc.defaultStyles.get("character") != null && !isNumber)
			{
				applyStyle(doc.defaultStyles.get("character"), render);
			}
		}		
		
		//apply the style of the last block again after run and paragraph styles if it is a table
		for(int i=0; i < size; i++)
		{
			if (currXMLBlc != null && currXMLBlc instanceof DocxTbl && !isNumber)
			{
				nextXMLTbl = (DocxTbl)currXMLBlc;
				if(nextXMLTbl.getTblData() != null && nextXMLTbl.getTblData().getTblStyle() != null)
				{
					DocxStyle style = doc.stylesheet.get(nextXMLTbl.getTblData().getTblStyle());
					if(style != null)
					{
						
						applyStyle(style, render);
					}
				}
				else
				{
					if(i == 0 && doc.defaultStyles.get("table") != null)
					{
						applyStyle(doc.defaultStyles.get("table"), render);
					}
				}
			}
		}
		
		// Walks down from the innermost block to the nearest enclosing table and merges its direct
		// table properties onto tblPr, or copies them when the last applied style left tblPr null;
		// the break stops after that one table.
		for(int t = render.currXMLBlcs.size()-1; t >= 0; t--)
		{
			if(render.currXMLBlcs.get(t) instanceof DocxTbl)
			{
				DocxTbl tbl = (DocxTbl)render.currXMLBlcs.get(t);
				if(tbl.getTblData() != null)
				{
					if(tblPr == null)
					{
						tblPr = tbl.getTblData().copy();
					}
					else
					{
						tblPr = tblPr.applyProps(tbl.getTblData());
					}
				}
				break;
			}
		}
		
		
		if(size == 0)
		{
			currXMLBlc = null;
		}
		else
		{
			currXMLBlc = currBlcs.lastElement();
		}
		
		
		//apply paragraph properties directly on paragraph
		if (currXMLBlc != null && currXMLBlc instanceof DocxPar)
		{
			nextXMLPar = (DocxPar)currXMLBlc;
			if (nextXMLPar.properties != null)
			{
				// Direct paragraph properties go on top of all styles.
				pPr = pPr.applyProps(nextXMLPar.properties);
				
				// Numbering applies only for a numId above zero; a missing ilvl means level 0. For
				// example, numId 3 without ilvl takes level 0 of num 3, and that level's paragraph
				// properties then override the direct ones.
				if(pPr.getNumPr() != null && pPr.getNumPr().getNumId() != null && pPr.getNumPr().getNumId() > 0)
				{
					
					int numberLvl = 0;
					if(pPr.getNumPr().getiLvl() != null) numberLvl = pPr.getNumPr().getiLvl();
					
					if(doc.nums.get(pPr.getNumPr().getNumId()) != null && doc.nums.get(pPr.getNumPr().getNumId()).getNumLvl(numberLvl, doc) != null)
					{
						pPr = pPr.applyProps(doc.nums.get(pPr.getNumPr().getNumId()).getNumLvl(numberLvl, doc).parData);
					}
				}
			}
		}
		
		//apply run properties directly of run
		if(rPr != null && render.currXMLRun != null && render.currXMLRun.runData != null)
		{
			// Direct run properties are applied last, so they beat every style.
			rPr = rPr.applyProps(render.currXMLRun.runData);
		}
		
		// Stays an empty string when the document defines no default ASCII font.
		String currFont = "";
		if(doc.docDefaultRunPr != null && doc.docDefaultRunPr.fontAscii != null) currFont = doc.docDefaultRunPr.fontAscii;
		boolean verifyDefaultFont = false;
		
		if(render.currXMLRun != null && render.currXMLRun.runData != null && render.currXMLRun.runData.fontAscii != null)
			if(render.currXMLRun.runData.fontAscii.equals(currFont)) verifyDefaultFont = true;
		
		// A theme font is used when no ASCII font is set, or when the set font equals the document
		// default and the run did not name it itself. For example, with default font F, a run that
		// only inherits F takes the theme typeface, while a run whose own fontAscii is F keeps F.
		if(rPr.fontAscii == null || ((rPr.fontAscii.equals(currFont)) && !verifyDefaultFont))
		{
			//check font theme attribute of the run
			if(rPr.fontAsciiTheme != null)
			{
				// Only these four theme names change the font. The East Asian typefaces must also
				// be non-empty, while the Latin ones only need to be non-null.
				OfficeTheme currentTheme = render.getActiveTheme();
				
				if(currentTheme != null)
				{
					if(rPr.fontAsciiTheme.equals("majorHAnsi"))
					{
						if(currentTheme.majorLatin != null && 
								currentTheme.majorLatin.typeface != null)
							rPr.fontAscii = currentTheme.majorLatin.typeface;
					}
					else if(rPr.fontAsciiTheme.equals("minorHAnsi"))
					{
						if(currentTheme.minorLatin != null && 
								currentTheme.minorLatin.typeface != null)
							rPr.fontAscii = currentTheme.minorLatin.typeface;
					}
					else if(rPr.fontAsciiTheme.equals("majorEastAsia"))
					{
						if(currentTheme.majorEastAsian != null && 
								currentTheme.majorEastAsian.typeface != null &&
								!currentTheme.majorEastAsian.typeface.isEmpty())
							rPr.fontAscii = currentTheme.majorEastAsian.typeface;
					}
					else if(rPr.fontAsciiTheme.equals("minorEastAsia"))
					{
						if(currentTheme.minorEastAsian != null && 
								currentTheme.minorEastAsian.typeface != null &&
								!currentTheme.minorEastAsian.typeface.isEmpty())
							rPr.fontAscii = currentTheme.minorEastAsian.typeface;
					}
				}
				
			}
		}
	}
}
