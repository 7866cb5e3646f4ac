package com.quanelix.office.officex.docx.parse.table;

import com.quanelix.office.officex.docx.parse.paragraph.DocxBorderData;
import com.quanelix.office.officex.docx.parse.paragraph.DocxShadingData;
import com.quanelix.office.officex.helper.OfficeHelper;


import org.w3c.dom.Node;

/**
 * Table cell properties (w:tcPr): the width in pixels, the grid columns the cell spans, its
 * vertical merge ("restart", or "continue" - an empty value means continue), its borders, its
 * shading and the vertical alignment of its text. Missing values stay null.
 */
public class DocxTableCellData
{
	public Float tcW;
	private Integer gridSpan;
	private String vMerge;
	public DocxBorderData[] borders;
	public DocxShadingData shd;
	public String vAlign;

	public DocxTableCellData()
	{
	}

	public DocxTableCellData(Node tcPr, int dpi)
	{
		for (int i = 0; i < tcPr.getChildNodes().getLength(); i++) {
			Node c = tcPr.getChildNodes().item(i);
			String val = DocxTableRowData.attr(c, "w:val");
			switch (c.getNodeName()) {
			case "w:tcW":
				String w = DocxTableRowData.attr(c, "w:w");
				// A pct width is a share of the table, not twips, so it is left null instead of
				// being converted. A missing w:w also leaves it null.
				if (w != null && !"pct".equals(DocxTableRowData.attr(c, "w:type")))
					tcW = OfficeHelper.twipsToPixF(w, dpi);
				break;
			// Integer.valueOf throws NumberFormatException for a non-numeric span.
			case "w:gridSpan": if (val != null) gridSpan = Integer.valueOf(val); break;
			// A bare w:vMerge is stored as "" rather than null, so it still counts as given and
			// overrides in applyProps.
			case "w:vMerge": vMerge = val == null ? "" : val; break;
			case "w:tcBorders": borders = DocxTableData.readBorders(c, dpi); break;
			case "w:shd": shd = new DocxShadingData(c, dpi); break;
			case "w:vAlign": vAlign = val; break;
			}
		}
	}

	public static DocxTableCellData createFromNode(Node tcPr, int dpi)
	{
		return new DocxTableCellData(tcPr, dpi);
	}

	public Integer getGridSpan()
	{
		return gridSpan;
	}

	public String getvMerge()
	{
		return vMerge;
	}

	public DocxTableCellData copy()
	{
		DocxTableCellData copy = new DocxTableCellData();
		copy.tcW = tcW;
		copy.gridSpan = gridSpan;
		copy.vMerge = vMerge;
		// The array is cloned so that replacing an entry in the copy's array leaves this one's
		// alone. The border objects and shd are shared with this object.
		copy.borders = borders == null ? null : borders.clone();
		copy.shd = shd;
		copy.vAlign = vAlign;
		return copy;
	}

	/** A copy with every value other gives laid over this one's; borders are merged by edge. */
	public DocxTableCellData applyProps(DocxTableCellData other)
	{
		DocxTableCellData out = copy();
		if (other == null) return out;
		if (other.tcW != null) out.tcW = other.tcW;
		if (other.gridSpan != null) out.gridSpan = other.gridSpan;
		if (other.vMerge != null) out.vMerge = other.vMerge;
		if (other.borders != null) out.borders = DocxTableData.mergeBorders(out.borders, other.borders);
		if (other.shd != null) out.shd = other.shd;
		if (other.vAlign != null) out.vAlign = other.vAlign;
		return out;
	}
}
