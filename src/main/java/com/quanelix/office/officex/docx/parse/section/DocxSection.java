package com.quanelix.office.officex.docx.parse.section;

import com.quanelix.office.officex.docx.parse.DocxBLC;

import java.util.ArrayList;

/** A section of the document: its blocks (paragraphs and tables) and its properties. */
public class DocxSection
{
	public ArrayList<DocxBLC> content;
	public DocxSectionData sectPr;

	/** The blocks are copied, as the parser goes on with the same list for the next section. */
	public DocxSection(ArrayList<DocxBLC> blocks, DocxSectionData sectPr)
	{
		this.content = new ArrayList<DocxBLC>(blocks);
		// sectPr is kept by reference, not copied. DocxSectionData.copy gives an independent one.
		this.sectPr = sectPr;
	}
}
