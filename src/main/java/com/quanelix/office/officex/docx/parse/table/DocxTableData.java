package com.quanelix.office.officex.docx.parse.table;

import com.quanelix.office.officex.docx.parse.paragraph.DocxBorderData;
import com.quanelix.office.officex.helper.OfficeHelper;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * Table properties (w:tblPr): the style, the alignment of the table (justification: left,
 * center, right), its indent, borders, layout (autofit or fixed), whether it runs right to left
 * (bidiVisual), for a floating table, its placement (tblpPr), and which conditional formats of
 * its style apply (tblLook). Missing values stay null, except the layout, which is autofit.
 */
public class DocxTableData
{
	/** A measure of w:tblInd / w:tblW: pixels, or a fraction of the width when its type is pct. */
	public static class TableWidth
	{
		/**
		 * Already divided by 5000 when the type is pct, so it is a fraction there and pixels
		 * otherwise.
		 */
		private final float width;
		public final String type;

		TableWidth(Node n, int dpi)
		{
			String w = DocxTableRowData.attr(n, "w:w");
			type = DocxTableRowData.attr(n, "w:type");
			// A pct value is divided by 5000, so 5000 is the full width and 2500 gives 0.5. A
			// missing w:w gives 0 whatever the type.
			width = w == null ? 0 : "pct".equals(type) ? Float.parseFloat(w) / 5000f : OfficeHelper.twipsToPixF(w, dpi);
		}

		public float getWidth()
		{
			return width;
		}
	}

	public String tblStyle;
	public String justification;
	public TableWidth tblInd;
	public TableWidth tblW;
	public DocxBorderData[] tblBorders;
	public String tblLayout = "autofit";
	// whether tblLayout was given, so that the default does not override a style's layout
	private boolean layoutSet;
	public Boolean bidiVisual;
	public DocxFloatingTableData tblpPr;
	/** w:tblLook as its bit mask: 0x20 first row, 0x40 last row, 0x80 first column, 0x100 last
	 * column, 0x200 no row bands, 0x400 no column bands. */
	public Integer tblLook;

	public DocxTableData()
	{
	}

	public DocxTableData(Node tblPr, int dpi)
	{
		for (int i = 0; i < tblPr.getChildNodes().getLength(); i++) {
			Node c = tblPr.getChildNodes().item(i);
			String val = DocxTableRowData.attr(c, "w:val");
			switch (c.getNodeName()) {
			case "w:tblStyle": tblStyle = val; break;
			// start and end become left and right. Any other value, null included, is kept as it
			// is.
			case "w:jc": justification = "start".equals(val) ? "left" : "end".equals(val) ? "right" : val; break;
			case "w:tblInd": tblInd = new TableWidth(c, dpi); break;
			case "w:tblW": tblW = new TableWidth(c, dpi); break;
			case "w:tblBorders": tblBorders = readBorders(c, dpi); break;
			case "w:tblLayout":
				// An element without w:type still falls back to autofit but counts as set, so it
				// overrides a style's fixed layout.
				tblLayout = DocxTableRowData.attr(c, "w:type") != null ? DocxTableRowData.attr(c, "w:type") : "autofit";
				layoutSet = true;
				break;
			// A bare w:bidiVisual means true. A given value goes through stringToBool.
			case "w:bidiVisual": bidiVisual = val == null || OfficeHelper.stringToBool(val); break;
			case "w:tblpPr": tblpPr = new DocxFloatingTableData(c, dpi); break;
			case "w:tblLook": tblLook = readLook(c, val); break;
			}
		}
	}

	/** The mask of w:val (hex), with the named on/off attributes laid over it. */
	private static Integer readLook(Node look, String val)
	{
		// parseInt with radix 16 throws NumberFormatException on a non-hex value. For example,
		// "04A0" gives 0x4A0 = 0x400 + 0x80 + 0x20: first row, first column and no column bands.
		int mask = val == null ? 0 : Integer.parseInt(val, 16);
		String[] names = {"w:firstRow", "w:lastRow", "w:firstColumn", "w:lastColumn", "w:noHBand", "w:noVBand"};
		for (int i = 0; i < names.length; i++) {
			String v = DocxTableRowData.attr(look, names[i]);
			if (v != null)
				mask = OfficeHelper.stringToBool(v) ? mask | (0x20 << i) : mask & ~(0x20 << i);
		}
		return mask;
	}

	/** Whether the tblLook bit is set; a table without tblLook has none set. */
	public boolean look(int bit)
	{
		return tblLook != null && (tblLook & bit) != 0;
	}

	/** The border edges of a w:tblBorders / w:tcBorders element. */
	static DocxBorderData[] readBorders(Node borders, int dpi)
	{
		ArrayList<DocxBorderData> list = new ArrayList<DocxBorderData>();
		for (int i = 0; i < borders.getChildNodes().getLength(); i++) {
			Node b = borders.getChildNodes().item(i);
			if (b.getNodeType() == Node.ELEMENT_NODE)
				list.add(new DocxBorderData(b, dpi));
		}
		return list.toArray(new DocxBorderData[0]);
	}

	/** The edges of base with those of top laid over them (same location replaced). */
	static DocxBorderData[] mergeBorders(DocxBorderData[] base, DocxBorderData[] top)
	{
		ArrayList<DocxBorderData> list = new ArrayList<DocxBorderData>();
		if (base != null)
			for (DocxBorderData b : base) {
				boolean replaced = false;
				for (DocxBorderData t : top)
					replaced |= t.location.equals(b.location);
				if (!replaced)
					list.add(b);
			}
		// top must not be null. The result holds the kept base edges first, then every top edge in
		// its own order.
		for (DocxBorderData t : top)
			list.add(t);
		return list.toArray(new DocxBorderData[0]);
	}

	public String getTblStyle()
	{
		return tblStyle;
	}

	public DocxTableData copy()
	{
		DocxTableData copy = new DocxTableData();
		copy.tblStyle = tblStyle;
		copy.justification = justification;
		copy.tblInd = tblInd;
		copy.tblW = tblW;
		// Only the border array is cloned. tblInd, tblW and tblpPr are shared with this object.
		copy.tblBorders = tblBorders == null ? null : tblBorders.clone();
		copy.tblLayout = tblLayout;
		copy.layoutSet = layoutSet;
		copy.bidiVisual = bidiVisual;
		copy.tblpPr = tblpPr;
		copy.tblLook = tblLook;
		return copy;
	}

	/** A copy with every value other gives laid over this one's. */
	public DocxTableData applyProps(DocxTableData other)
	{
		DocxTableData out = copy();
		if (other == null) return out;
		if (other.tblStyle != null) out.tblStyle = other.tblStyle;
		if (other.justification != null) out.justification = other.justification;
		if (other.tblInd != null) out.tblInd = other.tblInd;
		if (other.tblW != null) out.tblW = other.tblW;
		if (other.tblBorders != null) out.tblBorders = mergeBorders(out.tblBorders, other.tblBorders);
		// layoutSet is checked instead of null because tblLayout always holds a value. A null test
		// would let the autofit default of other replace a fixed layout from the style.
		if (other.layoutSet) {
			out.tblLayout = other.tblLayout;
			out.layoutSet = true;
		}
		if (other.bidiVisual != null) out.bidiVisual = other.bidiVisual;
		if (other.tblpPr != null) out.tblpPr = other.tblpPr;
		if (other.tblLook != null) out.tblLook = other.tblLook;
		return out;
	}
}
