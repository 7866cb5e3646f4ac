/*
 * Turns a w:pPr element into nullable fields and layers such sets on one another. The constructor
 * walks the element's children once, and each known child fills its own fields, so a child given
 * twice leaves the later one's values. copy gives a separate object apart from a few shared
 * references. applyProps starts from such a copy, so neither the receiver nor its argument is
 * changed; called as base.applyProps(own), it gives the base values with the own ones on top.
 */
package com.quanelix.office.officex.docx.parse.paragraph;

import com.quanelix.office.officex.docx.parse.numbering.DocxNumData;
import com.quanelix.office.officex.docx.parse.run.DocxRunData;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * Paragraph properties (w:pPr) of a paragraph, a style or the document defaults: style name,
 * numbering, spacing before/after (pixels) and between lines (w:line as written, with its
 * rule), indentation, alignment (jc), borders, shading, text frame, tab stops, right to left
 * and the properties of the paragraph mark. Values not given stay null, so that applyProps can
 * lay a paragraph's own properties over its style's; the indentation is never null.
 */
public class DocxParagraphProperties
{
	private String pStyle;
	private DocxNumData numPr;
	private Float spBefore;
	private Float spAfter;
	private Integer spBeforeLines;
	private Integer spAfterLines;
	private Boolean spBeforeAutospacing;
	private Boolean spAfterAutospacing;
	/**
	 * Unlike before and after, w:line is not converted to pixels, since its unit depends on the
	 * rule: 240ths of a line for auto, twips for exact and atLeast. The two are set independently,
	 * so a paragraph may take its line from itself and the rule from its style.
	 */
	private String spLine;
	private String spLineRule;
	/**
	 * Starts as an empty DocxInd rather than null, so applyProps can read other.ind's values with
	 * no null check.
	 */
	private DocxInd ind = new DocxInd();
	private String jc;
	private DocxBorderData[] borders;
	public DocxShadingData shd;
	private DocxFrameProp frameProperties;
	private ArrayList<DocxTab> tabs;
	public Boolean bidi;
	private Boolean contextualSpacing;
	private DocxRunData rPr;

	public DocxParagraphProperties()
	{
	}

	public DocxParagraphProperties(Node pPr, Hashtable<String, OfficeRelData> rels, int dpi)
	{
		// Every child node is visited, text and comment nodes included; their names start with "#"
		// and match no case, and attr returns null for them.
		for (int i = 0; i < pPr.getChildNodes().getLength(); i++) {
			Node c = pPr.getChildNodes().item(i);
			String val = attr(c, "w:val");
			switch (c.getNodeName()) {
			case "w:pStyle": pStyle = val; break;
			case "w:numPr": numPr = new DocxNumData(c); break;
			case "w:spacing":
				String v;
				// Each spacing attribute is read on its own, so w:spacing with only w:after leaves
				// spBefore null and lets a style's before value remain.
				if ((v = attr(c, "w:before")) != null) spBefore = OfficeHelper.twipsToPixF(v, dpi);
				if ((v = attr(c, "w:after")) != null) spAfter = OfficeHelper.twipsToPixF(v, dpi);
				// beforeLines and afterLines stay whole numbers as written, with no pixel
				// conversion; a value that is not an integer throws NumberFormatException.
				if ((v = attr(c, "w:beforeLines")) != null) spBeforeLines = Integer.valueOf(v);
				if ((v = attr(c, "w:afterLines")) != null) spAfterLines = Integer.valueOf(v);
				if ((v = attr(c, "w:beforeAutospacing")) != null) spBeforeAutospacing = OfficeHelper.stringToBool(v);
				if ((v = attr(c, "w:afterAutospacing")) != null) spAfterAutospacing = OfficeHelper.stringToBool(v);
				if ((v = attr(c, "w:line")) != null) spLine = v;
				if ((v = attr(c, "w:lineRule")) != null) spLineRule = v;
				break;
			// A later w:ind replaces the whole indentation object rather than merging with an
			// earlier one.
			case "w:ind": ind = new DocxInd(c, dpi); break;
			// The newer names start and end become left and right, so later code only has to
			// handle the older names; values such as center or both pass unchanged.
			case "w:jc": jc = "start".equals(val) ? "left" : "end".equals(val) ? "right" : val; break;
			case "w:pBdr":
				ArrayList<DocxBorderData> list = new ArrayList<DocxBorderData>();
				// Only element children become borders; whitespace text between them is skipped.
				for (int j = 0; j < c.getChildNodes().getLength(); j++)
					if (c.getChildNodes().item(j).getNodeType() == Node.ELEMENT_NODE)
						list.add(new DocxBorderData(c.getChildNodes().item(j), dpi));
				borders = list.toArray(new DocxBorderData[0]);
				break;
			case "w:shd": shd = new DocxShadingData(c, dpi); break;
			case "w:framePr": frameProperties = new DocxFrameProp(c, dpi); break;
			case "w:tabs":
				tabs = new ArrayList<DocxTab>();
				for (int j = 0; j < c.getChildNodes().getLength(); j++)
					if (c.getChildNodes().item(j).getNodeName().equals("w:tab"))
						tabs.add(new DocxTab(c.getChildNodes().item(j), dpi));
				break;
			// A bare w:bidi without w:val means on, and the same holds for w:contextualSpacing.
			case "w:bidi": bidi = val == null || OfficeHelper.stringToBool(val); break;
			case "w:contextualSpacing": contextualSpacing = val == null || OfficeHelper.stringToBool(val); break;
			case "w:rPr": rPr = new DocxRunData(c, dpi); break;
			}
		}
	}

	/**
	 * Returns null both when the attribute is missing and when the node has no attribute map at
	 * all, as text nodes do.
	 */
	private static String attr(Node n, String name)
	{
		Node a = n.getAttributes() == null ? null : n.getAttributes().getNamedItem(name);
		return a == null ? null : a.getNodeValue();
	}

	public String getpStyle() { return pStyle; }
	public DocxNumData getNumPr() { return numPr; }
	public Float getSpBefore() { return spBefore; }
	public Float getSpAfter() { return spAfter; }
	public Integer getSpBeforeLines() { return spBeforeLines; }
	public Integer getSpAfterLines() { return spAfterLines; }
	public Boolean getSpBeforeAutospacing() { return spBeforeAutospacing; }
	public Boolean getSpAfterAutospacing() { return spAfterAutospacing; }
	public String getSpLine() { return spLine; }
	public String getSpLineRule() { return spLineRule; }
	public DocxInd getInd() { return ind; }
	/** A paragraph without w:jc, in itself and its styles, is left aligned. */
	public String getJc() { return jc == null ? "left" : jc; }
	public DocxBorderData[] getBorders() { return borders; }
	public DocxFrameProp getFrameProperties() { return frameProperties; }
	public ArrayList<DocxTab> getTabs() { return tabs; }
	public Boolean getContextualSpacing() { return contextualSpacing; }
	public DocxRunData getrPr() { return rPr; }

	public DocxParagraphProperties copy()
	{
		DocxParagraphProperties copy = new DocxParagraphProperties();
		copy.pStyle = pStyle;
		copy.numPr = numPr;
		copy.spBefore = spBefore;
		copy.spAfter = spAfter;
		copy.spBeforeLines = spBeforeLines;
		copy.spAfterLines = spAfterLines;
		copy.spBeforeAutospacing = spBeforeAutospacing;
		copy.spAfterAutospacing = spAfterAutospacing;
		copy.spLine = spLine;
		copy.spLineRule = spLineRule;
		// ind, frameProperties and rPr are copied through their own copy methods; numPr and shd
		// stay shared, borders get a new array over the same border objects, and tabs a new list
		// over the same DocxTab objects.
		copy.ind = ind.copy();
		copy.jc = jc;
		copy.borders = borders == null ? null : borders.clone();
		copy.shd = shd;
		copy.frameProperties = frameProperties == null ? null : frameProperties.copy();
		copy.tabs = tabs == null ? null : new ArrayList<DocxTab>(tabs);
		copy.bidi = bidi;
		copy.contextualSpacing = contextualSpacing;
		copy.rPr = rPr == null ? null : rPr.copy();
		return copy;
	}

	/**
	 * A copy with every value other gives laid over this one's. Indents merge value by value,
	 * tab stops add up, and the paragraph mark properties are layered too.
	 */
	public DocxParagraphProperties applyProps(DocxParagraphProperties other)
	{
		DocxParagraphProperties out = copy();
		// With null, the result is just a copy of this.
		if (other == null) return out;
		if (other.pStyle != null) out.pStyle = other.pStyle;
		if (other.numPr != null) out.numPr = other.numPr;
		if (other.spBefore != null) out.spBefore = other.spBefore;
		if (other.spAfter != null) out.spAfter = other.spAfter;
		if (other.spBeforeLines != null) out.spBeforeLines = other.spBeforeLines;
		if (other.spAfterLines != null) out.spAfterLines = other.spAfterLines;
		if (other.spBeforeAutospacing != null) out.spBeforeAutospacing = other.spBeforeAutospacing;
		if (other.spAfterAutospacing != null) out.spAfterAutospacing = other.spAfterAutospacing;
		if (other.spLine != null) out.spLine = other.spLine;
		if (other.spLineRule != null) out.spLineRule = other.spLineRule;
		// Indents merge one value at a time: a style with left 48 and firstLine 24 under a
		// paragraph giving only hanging 12 yields left 48, hanging 12 and firstLine null.
		if (other.ind.getLeft() != null) out.ind.setLeft(other.ind.getLeft());
		if (other.ind.getRight() != null) out.ind.setRight(other.ind.getRight());
		// First line and hanging indents exclude each other, so setting one clears the other; if
		// other gives both, the hanging step runs last and wins.
		if (other.ind.getFirstLine() != null) { out.ind.setFirstLine(other.ind.getFirstLine()); out.ind.setHanging(null); }
		if (other.ind.getHanging() != null) { out.ind.setHanging(other.ind.getHanging()); out.ind.setFirstLine(null); }
		if (other.jc != null) out.jc = other.jc;
		if (other.borders != null) out.borders = other.borders.clone();
		if (other.shd != null) out.shd = other.shd;
		if (other.frameProperties != null) out.frameProperties = other.frameProperties.copy();
		// Tab stops are appended, not replaced: a style stop at 96 and a paragraph stop at 192
		// give both, in that order, and entries are not merged by position.
		if (other.tabs != null) {
			if (out.tabs == null) out.tabs = new ArrayList<DocxTab>();
			out.tabs.addAll(other.tabs);
		}
		if (other.bidi != null) out.bidi = other.bidi;
		if (other.contextualSpacing != null) out.contextualSpacing = other.contextualSpacing;
		// The paragraph mark properties are layered through DocxRunData.applyProps when both sides
		// have them; otherwise other's are copied.
		if (other.rPr != null) out.rPr = out.rPr == null ? other.rPr.copy() : out.rPr.applyProps(other.rPr);
		return out;
	}
}
