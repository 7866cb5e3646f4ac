package com.quanelix.office.officex.docx.parse.table;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

/**
 * Table row properties (w:trPr): the row height in pixels and its rule (trHeightRule: atLeast, exact, auto),
 * the grid columns skipped before the first cell, and whether the row repeats as a header or
 * may not split across pages. Missing values stay null, so that applyProps can layer a row's
 * own properties over its style's.
 */
public class DocxTableRowData
{
	private Float trHeight;
	public String trHeightRule;
	public Integer gridBefore;
	public Integer gridAfter;
	public Boolean tblHeader;
	public Boolean cantSplit;

	public DocxTableRowData()
	{
	}

	public DocxTableRowData(Node trPr, int dpi)
	{
		for (int i = 0; i < trPr.getChildNodes().getLength(); i++) {
			Node c = trPr.getChildNodes().item(i);
			String val = attr(c, "w:val");
			switch (c.getNodeName()) {
			case "w:trHeight":
				if (val != null) trHeight = OfficeHelper.twipsToPixF(val, dpi);
				// The rule is read even without a w:val, while trHeight then stays null.
				trHeightRule = attr(c, "w:hRule");
				break;
			case "w:gridBefore": if (val != null) gridBefore = Integer.valueOf(val); break;
			case "w:gridAfter": if (val != null) gridAfter = Integer.valueOf(val); break;
			// A bare w:tblHeader or w:cantSplit means true. A given value goes through
			// stringToBool.
			case "w:tblHeader": tblHeader = val == null || OfficeHelper.stringToBool(val); break;
			case "w:cantSplit": cantSplit = val == null || OfficeHelper.stringToBool(val); break;
			}
		}
	}

	static String attr(Node n, String name)
	{
		// Text and other non-element nodes have no attribute map, so this returns null for them
		// rather than throwing.
		Node a = n.getAttributes() == null ? null : n.getAttributes().getNamedItem(name);
		return a == null ? null : a.getNodeValue();
	}

	public Float getTrHeight()
	{
		return trHeight;
	}

	public DocxTableRowData copy()
	{
		DocxTableRowData copy = new DocxTableRowData();
		copy.trHeight = trHeight;
		copy.trHeightRule = trHeightRule;
		copy.gridBefore = gridBefore;
		copy.gridAfter = gridAfter;
		copy.tblHeader = tblHeader;
		copy.cantSplit = cantSplit;
		return copy;
	}

	/** A copy with every value other gives laid over this one's. */
	public DocxTableRowData applyProps(DocxTableRowData other)
	{
		DocxTableRowData out = copy();
		if (other == null) return out;
		// Height and rule move together. A height in other brings its rule, null included, and a
		// rule without a height is not applied.
		if (other.trHeight != null) { out.trHeight = other.trHeight; out.trHeightRule = other.trHeightRule; }
		if (other.gridBefore != null) out.gridBefore = other.gridBefore;
		if (other.gridAfter != null) out.gridAfter = other.gridAfter;
		if (other.tblHeader != null) out.tblHeader = other.tblHeader;
		if (other.cantSplit != null) out.cantSplit = other.cantSplit;
		return out;
	}
}
