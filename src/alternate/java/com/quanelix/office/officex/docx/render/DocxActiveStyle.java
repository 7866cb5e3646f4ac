package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.docx.parse.DocxBLC;
import com.quanelix.office.officex.docx.parse.DocxDocument;
import com.quanelix.office.officex.docx.parse.DocxStyle;
import com.quanelix.office.officex.docx.parse.DocxTheme;
import com.quanelix.office.officex.docx.parse.paragraph.DocxPar;
import com.quanelix.office.officex.docx.parse.paragraph.DocxParagraphData;
import com.quanelix.office.officex.docx.parse.run.DocxRunData;
import com.quanelix.office.officex.docx.parse.section.DocxSectionData;
import com.quanelix.office.officex.docx.parse.table.DocxTableCellData;
import com.quanelix.office.officex.docx.parse.table.DocxTableData;
import com.quanelix.office.officex.docx.parse.table.DocxTableRowData;
import com.quanelix.office.officex.docx.parse.table.DocxTableStyleData;
import com.quanelix.office.officex.docx.parse.table.DocxTbl;

import java.util.Hashtable;
import java.util.Stack;

//Representation of an active style
public class DocxActiveStyle
{
	/**
	 * Style ids currently being applied. It is static, so it is shared by every instance and every
	 * thread; applyStyle pushes and pops in pairs so it is empty between calls.
	 */
	static Stack<String> styleStack = new Stack<String>(); 
	//Run Properties active
	public DocxRunData rPr;
	
	//Paragraph Properties active
	public DocxParagraphData pPr;
	
	//Table Properties active
	public DocxTableData tblPr;
	
	//Table Styles active
	Hashtable<String, DocxTableStyleData> tblStyles;
	
	//Table Cell Properties active
	DocxTableCellData tcPr;
	
	//Table Row Properties active
	DocxTableRowData trPr;
	
	//Section
	public DocxSectionData sectPr;
			
	/**
	 * @return the sectPr
	 */
	public DocxSectionData getSectPr()
	{
		return sectPr;
	}

	/**
	 * @param sectPr the sectPr to set
	 */
	public void setSectPr(DocxSectionData sectPr)
	{
		this.sectPr = sectPr;
	}

	DocxDocument document;
	
	//Default Empty
	public DocxActiveStyle(DocxDocument document)
	{
		this.document= document;
		rPr=new DocxRunData();
		pPr = new DocxParagraphData();
		tblPr = new DocxTableData();
		tblStyles = new Hashtable<String, DocxTableStyleData>();
		tcPr = new DocxTableCellData();
		trPr = new DocxTableRowData();
		this.setSectPr(new DocxSectionData());
	}
	public DocxActiveStyle (){
		
	}
	/**
	 * Invoke before style is built, by default run properties and paragraph properties are cleared/reset. These are the default properties denoted in the docDefaults section of the document.
	 * Need to establish the base style right after this method is called 
	 */
	public void reset()
	{
		rPr=document.docDefaultRunPr.copy();
		pPr = document.docDefaultParPr.copy();
		
		tblPr = new DocxTableData();
		tblStyles = new Hashtable<String, DocxTableStyleData>();
		tcPr = new DocxTableCellData();
		trPr = new DocxTableRowData();
		this.setSectPr(new DocxSectionData());
	}
	
	/**
	 * @return the copy of this activestyle
	 */
	public DocxActiveStyle copy()
	{
		// The empty constructor leaves every field null, which is why each field is copied only
		// when non-null.
		DocxActiveStyle ret = new DocxActiveStyle();
		ret.document = this.document;
		
		if(rPr!=null)
		{
			ret.rPr = rPr.copy();
		}
		if(pPr!=null)
		{
			ret.pPr = pPr.copy();
		}
		if(tblPr!=null)
		{
			ret.tblPr = tblPr.copy();
		}
		if(tblStyles!=null)
		{
			// The table style map is shared rather than copied, so later merges in applyStyle on
			// either copy show up in both.
			ret.tblStyles = tblStyles;
		}
		if(tcPr!=null)
		{
			ret.tcPr = tcPr.copy();
		}
		if(trPr!=null)
		{
			ret.trPr = trPr.copy();
		}
		if(sectPr!=null)
		{
			ret.setSectPr(sectPr.copy());
		}
		return ret;
	}
	
	/**
	 * @param style - the style to apply
	 * @param render the active renderer
	 */
	public void applyStyle(DocxStyle style, DocxRender render)
	{
		// The id is pushed before following basedOn so that a cycle (A based on B based on A)
		// stops once it reaches an id already on the stack instead of recursing forever.
		styleStack.push(style.styleId);
		if(style.basedOn!=null)
		{
			if (styleStack.search(style.basedOn)==-1 && document.stylesheet.get(style.basedOn)!=null)
			{
				// The base style is applied first, so this style's own properties then override
				// it.
				applyStyle(document.stylesheet.get(style.basedOn), render);
			}
		}
		
		if(style.link!=null && document.stylesheet.get(style.link)!=null)
		{
			DocxStyle linkedStyle = document.stylesheet.get(style.link);
			
			// Merging through the link writes into the stylesheet's own DocxStyle, so the merged
			// properties persist for every later use of the style.
			if (style.type.equals("character"))
			{
				//If the linked style isn't a paragraph style or has no paragraph properties, there is nothing to merge
				if ((! linkedStyle.type.equals("paragraph")) || linkedStyle.pPr ==null)
				{
					//Empty case, do nothing.
				}
				else
				{
					//Otherwise merge the linked style's paragraph properties into this style
					style.pPr=linkedStyle.pPr.applyProps(style.pPr);
				}
			}
			else if (style.type.equals("paragraph"))
			{
				if ((linkedStyle.type.equals("character")))
				{
					if (linkedStyle.rPr !=null )
					{
						DocxRunData runDat = linkedStyle.rPr.copy();
						DocxRunData par = null;
						if (style.rPr!=null)
						{
							par = style.rPr.copy();
						}
						style.rPr = runDat.buildLinkedStyle(par);
					}
				}
			}
		}
		//Set it to the resulting active
		rPr = rPr.applyProps(style.rPr);
		
		pPr = pPr.applyProps(style.pPr);
		
		// Table, cell and row properties are replaced, not merged, so a later style with none of
		// them clears earlier ones.
		tblPr = style.tblPr;
		
		if (style.tblStylePrs!=null)
		{
			for(String key : style.tblStylePrs.keySet())
			{
				// Per-key table style parts are merged onto an existing entry, so the last style
				// applied wins for each property it sets.
				if(tblStyles.containsKey(key))
				{
					DocxTableStyleData dat =tblStyles.remove(key);
					tblStyles.put(key, dat.applyProps(style.tblStylePrs.get(key)));
				}
				else
				{
					tblStyles.put(key, style.tblStylePrs.get(key));
				}
			}
		}
		
		tcPr = style.tcPr;
		
		trPr = style.trPr;
		styleStack.pop();
	}
	
	/**
	 * Rebuilds the active style for the current position from scratch, in increasing precedence:
	 * docDefaults, section, table styles, paragraph style, character style, direct table
	 * properties, direct paragraph properties plus numbering level, then direct run properties.
	 * Later steps override earlier ones.
	 */
	public void rebuild(DocxDocument document, DocxRender render)
	{
		reset();
		
		boolean isNumbering=false;
		if (render.currXMLRun!=null&&render.currXMLRun.isNumberingRun)
		{
			isNumbering=true;
			// A numbering run starts from empty run properties rather than docDefaults, and the
			// table, paragraph and default character styles are skipped for it.
			rPr = new DocxRunData();
		}
		
		//Apply the new one
		setSectPr(render.currXMLSec.sectPr);
		
		//Second apply the styles of all BlockLevel Structures being applied, first by table, then by paragraph
		DocxBLC blc;
		DocxPar par = null;
		Stack<DocxBLC> blocks = render.currXMLBlcs;
		int size=blocks.size();
		for(int i=0;i<size;i++)
		{
			blc=blocks.get(i);
			
			if(blc!=null && blc instanceof DocxTbl&&(!isNumbering))
			{
				DocxTbl tbl = (DocxTbl)blc;
				if (tbl.getTblData()!=null&&tbl.getTblData().getTblStyle()!=null)
				{
					//Apply the element styles
					DocxStyle rst = document.stylesheet.get(tbl.getTblData().getTblStyle());
					if (rst!=null)
					{
						applyStyle(rst, render);
					}
				}
				else if (i==0)
				{
					//Apply default table style
					if (document.defaultStyles.get("table")!=null)
					{
						applyStyle(document.defaultStyles.get("table"), render);
					}
				}
			}
		}
		if (size==0)
		{
			blc=null;
		}
		else
		{
			blc=blocks.lastElement();
		}
		
		//Paragraph styles second
		if(blc!=null && blc instanceof DocxPar&&(!isNumbering))
		{
			par = (DocxPar) blc;
			if (par.parData !=null && par.parData.getpStyle()!=null)
			{
				DocxStyle rst = document.stylesheet.get(par.parData.getpStyle());
				
				if (rst!=null)
				{
					applyStyle(rst, render);
				}
			}
			else
			{
				if (document.defaultStyles.get("paragraph")!=null)
				{
					applyStyle(document.defaultStyles.get("paragraph"), render);
				}
			}
		}
		if (render.currXMLRun!=null&&render.currXMLRun.runData!=null)
		{
			
			//Character Styles next
			if (render.currXMLRun.runData.rStyle!=null)
			{	
				// A Hyperlink character style inside a paragraph whose style starts with "TOC" is
				// skipped, so table-of-contents entries keep the paragraph's formatting.
				if (par!=null&&par.parData!=null&&par.parData.getpStyle()!=null
						&&par.parData.getpStyle().startsWith("TOC")&&
						render.currXMLRun.runData.rStyle.equals("Hyperlink")){
					//Do Nothing
				}else{
					DocxStyle rst = document.stylesheet.get(render.currXMLRun.runData.rStyle);
					//Apply the element styles
					if (rst!=null)
					{
						applyStyle(rst, render);
					}
				}
			}
			else
			{
				if (document.defaultStyles.get("character")!=null&&(!isNumbering))
				{
					applyStyle(document.defaultStyles.get("character"), render);
				}
			}
		}
		//Apply Table Property Next
		for (int i=0;i<size;i++)
		{
			if(blc!=null && blc instanceof DocxTbl&&(!isNumbering))
			{
				DocxTbl tbl = (DocxTbl)blc;
				if (tbl.getTblData()!=null&&tbl.getTblData().getTblStyle()!=null)
				{
					//Apply the element styles
					DocxStyle rst = document.stylesheet.get(tbl.getTblData().getTblStyle());
					
					if (rst!=null)
					{
						applyStyle(rst, render);
					}
				}
				else if (i==0)
				{
					//Apply default table style
					if (document.defaultStyles.get("table")!=null)
					{
						applyStyle(document.defaultStyles.get("table"), render);
					}
				}
			}
		}
		// Only the innermost open table's direct properties are merged; the loop stops at the
		// first table from the top of the stack.
		for (int i=render.currXMLBlcs.size()-1;i>=0;i--)
		{
			if (render.currXMLBlcs.get(i) instanceof DocxTbl)
			{
				DocxTbl tbl = (DocxTbl)render.currXMLBlcs.get(i);
				if (tbl.getTblData()!=null)
				{
					//Apply the element styles
					if (tblPr==null)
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
		
		if (size==0)
		{
			
		}
		else
		{
			blc = blocks.lastElement();
		}
		
		//Apply the Paragraph Properties Last
		if(blc!=null && blc instanceof DocxPar)
		{
			par = (DocxPar) blc;
			if (par.parData !=null)
			{
				pPr = pPr.applyProps(par.parData);
				//If it is numbered, then apply the numbered paragraph properties
				if (pPr.getNumPr()!=null&&pPr.getNumPr().getNumId()!=null&&pPr.getNumPr().getNumId()>0)
				{
					//Apply numbering Definitions
					int ilevel=0;
					
					if (pPr.getNumPr().getiLvl()!=null)
					{
						ilevel = pPr.getNumPr().getiLvl();
					}
					// The level defaults to 0 when the paragraph gives no iLvl. Level properties
					// are merged after the paragraph's own, so the numbering definition overrides
					// them.
					if (document.nums.get(pPr.getNumPr().getNumId())!=null && document.nums.get(pPr.getNumPr().getNumId()).getNumLvl(ilevel, document)!= null)
					{
						pPr = pPr.applyProps(document.nums.get(pPr.getNumPr().getNumId()).getNumLvl(ilevel, document).parData);
					}
				}
			}
		}
		
		//Apply the particular characters style last
		if (rPr!=null&&render.currXMLRun!=null&&render.currXMLRun.runData!=null)
		{
			rPr = rPr.applyProps(render.currXMLRun.runData);
		}
		
		//Resolve the theme font when the run doesn't set its own ascii font
		String defaultFontAscii="";
		if ( document.docDefaultRunPr!=null&&document.docDefaultRunPr.fontAscii!=null)
		{
			defaultFontAscii =  document.docDefaultRunPr.fontAscii;
		}
		
		// The run set the default font explicitly, so that font must not be replaced by a theme
		// font.
		boolean isDefaultFont = (render.currXMLRun!=null&&render.currXMLRun.runData!=null&&render.currXMLRun.runData.fontAscii!=null&&render.currXMLRun.runData.fontAscii.equals(defaultFontAscii));
		// A font equal to the docDefaults font is treated as inherited and may be replaced by the
		// theme font named in fontAsciiTheme, e.g. minorHAnsi maps to the theme's minor Latin
		// typeface. A null theme typeface keeps the current font.
		if (rPr.fontAscii==null || (rPr.fontAscii.equals(defaultFontAscii)&&(!isDefaultFont)))
		{
			//Get the active theme;
			if (rPr.fontAsciiTheme !=null)
			{
				DocxTheme activeTheme = render.getActiveTheme();
				if (activeTheme!=null)
				{
					if (rPr.fontAsciiTheme.equals("majorHAnsi"))
					{
						if (activeTheme.majorLatinTypeface!=null) rPr.fontAscii=activeTheme.majorLatinTypeface;
					}
					else if (rPr.fontAsciiTheme.equals("minorHAnsi"))
					{
						if (activeTheme.minorLatinTypeface!=null) rPr.fontAscii=activeTheme.minorLatinTypeface;
					}
					else if (rPr.fontAsciiTheme.equals("majorEastAsia"))
					{
						if (activeTheme.majorEastAsianTypeface!=null) rPr.fontAscii=activeTheme.majorEastAsianTypeface;
					}
					else if (rPr.fontAsciiTheme.equals("minorEastAsia"))
					{
						if (activeTheme.minorEastAsianTypeface!=null) rPr.fontAscii=activeTheme.minorEastAsianTypeface;
					}
				}
			}
		}
	}
}
