/*
 * Builds a paragraph model from a w:p DOM node. The constructor sends w:pPr to the properties
 * parser and every other child to readContent. readContent descends through wrapper elements and
 * hands each w:r to readRun, which turns each child it recognises into a run part, in document
 * order. rels, dpi and the shared DocxDocument are passed down so that drawings and VML shapes can
 * resolve relationships and register shape types. Elements that no switch names are skipped
 * without error.
 */
package com.quanelix.office.officex.docx.parse.paragraph;

import com.quanelix.office.officex.docx.parse.DocxBLC;
import com.quanelix.office.officex.docx.parse.DocxDocument;
import com.quanelix.office.officex.docx.parse.run.DocxRun;
import com.quanelix.office.officex.docx.parse.run.DocxRunData;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxBreakContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxComplexFieldContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxDrawingContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxFootnoteRefMark;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxFootnoteReference;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxGroupShapeContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxInstructionContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxNoBreakHyphenContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxPTabContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxSimpleFieldContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxTabContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxTextContent;
import com.quanelix.office.officex.docx.parse.run.runContent.ShapeContent;
import com.quanelix.office.officex.drawing.parse.ShapeType;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * A paragraph (w:p): its properties and its runs in order. Runs inside hyperlinks, smart tags,
 * insertions, content controls and simple fields are taken in place (a simple field first adds
 * its instruction); deleted text is left out.
 */
public class DocxPar implements DocxBLC
{
	/**
	 * Stays null when the paragraph has no w:pPr child; a second w:pPr would replace the first.
	 */
	public DocxParagraphProperties properties;
	public ArrayList<DocxRun> runs = new ArrayList<DocxRun>();

	/**
	 * Leaves properties null and runs empty.
	 */
	public DocxPar()
	{
	}

	public DocxPar(Node p, Hashtable<String, OfficeRelData> rels, int dpi, DocxDocument doc)
	{
		for (int i = 0; i < p.getChildNodes().getLength(); i++) {
			Node c = p.getChildNodes().item(i);
			if (c.getNodeName().equals("w:pPr"))
				properties = new DocxParagraphProperties(c, rels, dpi);
			else
				readContent(c, rels, dpi, doc, false);
		}
	}

	/**
	 * The hyperlink flag becomes true under w:hyperlink and is passed unchanged through any
	 * wrapper nested below it, so a run deep inside a hyperlink is still marked.
	 */
	private void readContent(Node c, Hashtable<String, OfficeRelData> rels, int dpi, DocxDocument doc, boolean hyperlink)
	{
		switch (c.getNodeName()) {
		case "w:r":
			DocxRun run = readRun(c, rels, dpi, doc);
			run.isHyperlink = hyperlink;
			runs.add(run);
			break;
		case "w:hyperlink":
			for (int i = 0; i < c.getChildNodes().getLength(); i++)
				readContent(c.getChildNodes().item(i), rels, dpi, doc, true);
			break;
		case "w:fldSimple":
			// This run carries only the field part and no runData; it is added before any result
			// runs the field contains.
			DocxRun field = new DocxRun();
			DocxSimpleFieldContent simpleField = new DocxSimpleFieldContent(c);
			field.runParts.add(simpleField);
			runs.add(field);
			// The renderer writes page numbers, page counts and save dates itself, in place of
			// the result stored in the field.
			if ((simpleField.instruction.contains("PAGE") && !simpleField.instruction.contains("PAGEREF"))
					|| simpleField.instruction.contains("SAVEDATE"))
				break;
			// For example, "PAGEREF _Toc1" contains PAGE but also PAGEREF, so its stored result
			// runs are read here; "NUMPAGES" contains PAGE and not PAGEREF, so the loop is
			// skipped.
			for (int i = 0; i < c.getChildNodes().getLength(); i++)
				readContent(c.getChildNodes().item(i), rels, dpi, doc, hyperlink);
			break;
		case "w:smartTag":
		case "w:ins":
		case "w:customXml":
		case "w:sdtContent":
			for (int i = 0; i < c.getChildNodes().getLength(); i++)
				readContent(c.getChildNodes().item(i), rels, dpi, doc, hyperlink);
			break;
		case "w:sdt":
			// Only w:sdtContent children are read, so the control's property elements never reach
			// readContent.
			for (int i = 0; i < c.getChildNodes().getLength(); i++)
				if (c.getChildNodes().item(i).getNodeName().equals("w:sdtContent"))
					readContent(c.getChildNodes().item(i), rels, dpi, doc, hyperlink);
			break;
		}
	}

	/**
	 * runData stays null unless a w:rPr child exists; a later w:rPr would overwrite an earlier
	 * one.
	 */
	private static DocxRun readRun(Node r, Hashtable<String, OfficeRelData> rels, int dpi, DocxDocument doc)
	{
		DocxRun run = new DocxRun();
		for (int i = 0; i < r.getChildNodes().getLength(); i++) {
			Node c = r.getChildNodes().item(i);
			switch (c.getNodeName()) {
			case "w:rPr": run.runData = new DocxRunData(c, dpi); break;
			case "w:t": run.runParts.add(new DocxTextContent(c.getTextContent())); break;
			case "w:tab": run.runParts.add(new DocxTabContent()); break;
			case "w:ptab": run.runParts.add(new DocxPTabContent(c)); break;
			case "w:br":
			// Both elements share one part type; the node is passed so the part can read its
			// attributes.
			case "w:cr": run.runParts.add(new DocxBreakContent(c)); break;
			case "w:noBreakHyphen": run.runParts.add(new DocxNoBreakHyphenContent()); break;
			case "w:drawing":
				// the drawing is read from its placement element, wp:inline or wp:anchor
				Node place = OfficeHelper.getChildByName(c, "wp:inline");
				// wp:inline is preferred; a drawing with neither placement adds no part.
				if (place == null)
					place = OfficeHelper.getChildByName(c, "wp:anchor");
				if (place != null)
					run.runParts.add(new DocxDrawingContent(place, rels, dpi));
				break;
			case "w:pict":
				// the shape types that shapes refer to ("#_x0000_t202") are kept for the document;
				// a v:group is one group shape, any other VML element one shape
				for (Node t : OfficeHelper.listChildren(c)) {
					if (t.getNodeName().equals("v:shapetype")) {
						// Children are read in order, so a shape type listed earlier in the same
						// w:pict is registered before the shapes that follow it; a shape type
						// without an id is dropped.
						if (OfficeHelper.getAttribute(t, "id") != null)
							doc.addShapeType(OfficeHelper.getAttribute(t, "id"), new ShapeType(t));
					} else if (t.getNodeName().equals("v:group"))
						run.runParts.add(new DocxGroupShapeContent(t, dpi, doc));
					else if (t.getNodeName().startsWith("v:"))
						run.runParts.add(new ShapeContent(t, dpi, doc));
				}
				break;
			// Field markers and instruction text stay separate parts in run order, so a field
			// spread over several runs keeps its sequence.
			case "w:fldChar": run.runParts.add(new DocxComplexFieldContent(c, dpi)); break;
			case "w:instrText": run.runParts.add(new DocxInstructionContent(c)); break;
			case "w:footnoteReference": run.runParts.add(new DocxFootnoteReference(c)); break;
			case "w:footnoteRef": run.runParts.add(new DocxFootnoteRefMark()); break;
			}
		}
		// A run with no recognised children is still returned and added, with empty runParts.
		return run;
	}
}
