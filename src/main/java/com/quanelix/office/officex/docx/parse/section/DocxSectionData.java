/*
 * Parses a w:sectPr into page geometry and header and footer references for layout. The node
 * constructor first fills the defaults through this(dpi) and then overwrites only what the
 * element's children give, so an empty w:sectPr yields the same values as DocxSectionData(dpi).
 * copy builds from the 96 dpi defaults and then sets every field, so the copy keeps the source's
 * values whatever dpi it came from.
 */
package com.quanelix.office.officex.docx.parse.section;

import com.quanelix.office.officex.docx.parse.paragraph.DocxBorderData;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * Section properties (w:sectPr): page size and margins in pixels (margins by name: top, bottom,
 * left, right, header, footer, gutter), the parts of the headers and footers by kind (default,
 * first, even), columns, page borders, page number format, whether the first page has its own
 * header (titlePg) and how the section starts (type). A section without properties is a US
 * Letter page with one inch margins.
 */
public class DocxSectionData
{
	public Point pgSz;
	/**
	 * Keyed by the local name of each w:pgMar attribute, so any margin attribute it holds is
	 * stored, not only the seven named ones.
	 */
	public Hashtable<String, Float> pgMar = new Hashtable<String, Float>();
	/**
	 * Values are the targets of the relationships, not the r:id values themselves.
	 */
	public Hashtable<String, String> headerReferences = new Hashtable<String, String>();
	public Hashtable<String, String> footerReferences = new Hashtable<String, String>();
	public String type = "nextPage";
	public boolean titlePg;
	public String pgNumFmt;
	public int colNum = 1;
	public float colSpace;
	public boolean sep;
	public ArrayList<DocxColumnData> cols;
	public DocxBorderData[] pgBorders;

	public DocxSectionData()
	{
		this(96);
	}

	public DocxSectionData(int dpi)
	{
		// At 96 dpi this gives 816 by 1056 pixels, 96 pixel page margins, and 48 pixels for the
		// header and footer distances and the column space.
		pgSz = new Point(8.5 * dpi, 11 * dpi);
		for (String side : new String[] { "top", "bottom", "left", "right" })
			pgMar.put(side, (float) dpi);
		pgMar.put("header", dpi / 2f);
		pgMar.put("footer", dpi / 2f);
		colSpace = dpi / 2f;
	}

	public DocxSectionData(Node sectPr, Hashtable<String, OfficeRelData> rels, int dpi)
	{
		this(dpi);
		for (int i = 0; i < sectPr.getChildNodes().getLength(); i++) {
			Node c = sectPr.getChildNodes().item(i);
			switch (c.getNodeName()) {
			case "w:pgSz":
				String w = attr(c, "w:w"), h = attr(c, "w:h");
				if (w != null) pgSz.setX(OfficeHelper.twipsToPixF(w, dpi));
				if (h != null) pgSz.setY(OfficeHelper.twipsToPixF(h, dpi));
				break;
			case "w:pgMar":
				for (int j = 0; c.getAttributes() != null && j < c.getAttributes().getLength(); j++) {
					Node a = c.getAttributes().item(j);
					// Each attribute adds or replaces one key; margins the element does not name
					// keep their one inch or half inch defaults.
					pgMar.put(a.getNodeName().substring(a.getNodeName().indexOf(':') + 1), OfficeHelper.twipsToPixF(a.getNodeValue(), dpi));
				}
				break;
			case "w:headerReference":
			case "w:footerReference":
				// A reference without w:type counts as default, and a later reference of the same
				// kind replaces an earlier one.
				String kind = attr(c, "w:type") != null ? attr(c, "w:type") : "default";
				String id = attr(c, "r:id");
				// A reference whose r:id is not in rels, or that comes with no rels, is dropped,
				// and the section then has no part of that kind.
				if (id != null && rels != null && rels.containsKey(id))
					(c.getNodeName().equals("w:headerReference") ? headerReferences : footerReferences).put(kind, rels.get(id).target);
				break;
			case "w:type": if (attr(c, "w:val") != null) type = attr(c, "w:val"); break;
			// A bare w:titlePg without w:val means on.
			case "w:titlePg": titlePg = attr(c, "w:val") == null || OfficeHelper.stringToBool(attr(c, "w:val")); break;
			case "w:pgNumType": pgNumFmt = attr(c, "w:fmt"); break;
			case "w:cols":
				// A w:num that is not an integer throws NumberFormatException.
				if (attr(c, "w:num") != null) colNum = Integer.parseInt(attr(c, "w:num"));
				if (attr(c, "w:space") != null) colSpace = OfficeHelper.twipsToPixF(attr(c, "w:space"), dpi);
				if (attr(c, "w:sep") != null) sep = OfficeHelper.stringToBool(attr(c, "w:sep"));
				// Only w:col children are kept, and cols stays null when w:cols lists none.
				for (int j = 0; j < c.getChildNodes().getLength(); j++) {
					if (!c.getChildNodes().item(j).getNodeName().equals("w:col"))
						continue;
					if (cols == null) cols = new ArrayList<DocxColumnData>();
					cols.add(new DocxColumnData(c.getChildNodes().item(j), dpi));
				}
				break;
			case "w:pgBorders":
				ArrayList<DocxBorderData> borders = new ArrayList<DocxBorderData>();
				for (int j = 0; j < c.getChildNodes().getLength(); j++)
					if (c.getChildNodes().item(j).getNodeType() == Node.ELEMENT_NODE)
						borders.add(new DocxBorderData(c.getChildNodes().item(j), dpi));
				pgBorders = borders.toArray(new DocxBorderData[0]);
				break;
			}
		}
	}

	private static String attr(Node n, String name)
	{
		Node a = n.getAttributes() == null ? null : n.getAttributes().getNamedItem(name);
		return a == null ? null : a.getNodeValue();
	}

	public Hashtable<String, Float> getPgMar()
	{
		return pgMar;
	}

	public DocxSectionData copy()
	{
		DocxSectionData copy = new DocxSectionData();
		copy.pgSz = pgSz.copy();
		copy.pgMar = new Hashtable<String, Float>(pgMar);
		copy.headerReferences = new Hashtable<String, String>(headerReferences);
		copy.footerReferences = new Hashtable<String, String>(footerReferences);
		copy.type = type;
		copy.titlePg = titlePg;
		copy.pgNumFmt = pgNumFmt;
		copy.colNum = colNum;
		copy.colSpace = colSpace;
		copy.sep = sep;
		copy.cols = cols == null ? null : new ArrayList<DocxColumnData>(cols);
		// pgBorders is shared with the original, and cols is a new list over the same column
		// objects.
		copy.pgBorders = pgBorders;
		return copy;
	}
}
