package com.quanelix.office.officex.docx.parse.section;

import com.quanelix.office.officex.docx.parse.DocxBLC;
import com.quanelix.office.officex.docx.parse.DocxDocument;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.NodeList;

/** A footer part (w:ftr): its paragraphs and tables, given as the children of its root. */
public class DocxFooterInfo
{
	public ArrayList<DocxBLC> content;

	/**
	 * Footers are read by the same rules as headers: paragraphs and tables, content controls
	 * unwrapped, other children skipped.
	 */
	public DocxFooterInfo(NodeList children, Hashtable<String, OfficeRelData> rels, int dpi, DocxDocument doc) throws InterruptedException
	{
		content = DocxHeaderInfo.readBlocks(children, rels, dpi, doc);
	}
}
