/*
 * Collects the block content of a header part in document order, and DocxFooterInfo reads its
 * parts through the same readBlocks.
 */
package com.quanelix.office.officex.docx.parse.section;

import com.quanelix.office.officex.docx.parse.DocxBLC;
import com.quanelix.office.officex.docx.parse.DocxDocument;
import com.quanelix.office.officex.docx.parse.paragraph.DocxPar;
import com.quanelix.office.officex.docx.parse.table.DocxTbl;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** A header part (w:hdr): its paragraphs and tables, given as the children of its root. */
public class DocxHeaderInfo
{
	public ArrayList<DocxBLC> content;

	public DocxHeaderInfo(NodeList children, Hashtable<String, OfficeRelData> rels, int dpi, DocxDocument doc) throws InterruptedException
	{
		content = readBlocks(children, rels, dpi, doc);
	}

	/** The paragraphs and tables among the nodes, content controls taken in place. */
	static ArrayList<DocxBLC> readBlocks(NodeList children, Hashtable<String, OfficeRelData> rels, int dpi, DocxDocument doc) throws InterruptedException
	{
		ArrayList<DocxBLC> blocks = new ArrayList<DocxBLC>();
		// Nodes other than w:p, w:tbl and w:sdt, such as text between elements, are skipped.
		for (int i = 0; i < children.getLength(); i++) {
			Node c = children.item(i);
			switch (c.getNodeName()) {
			case "w:p": blocks.add(new DocxPar(c, rels, dpi, doc)); break;
			case "w:tbl": blocks.add(new DocxTbl(c, rels, dpi, doc)); break;
			// A block content control adds no block of its own: readBlocks calls itself on each
			// w:sdtContent, so the control's paragraphs and tables land flat in the list at its
			// place, to any nesting depth.
			case "w:sdt":
				for (int j = 0; j < c.getChildNodes().getLength(); j++)
					if (c.getChildNodes().item(j).getNodeName().equals("w:sdtContent"))
						blocks.addAll(readBlocks(c.getChildNodes().item(j).getChildNodes(), rels, dpi, doc));
				break;
			}
		}
		return blocks;
	}
}
