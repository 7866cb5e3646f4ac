package com.quanelix.office.officex.docx.parse.table;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

/**
 * The placement of a floating table (w:tblpPr): what it is anchored to on each axis (page,
 * margin, text), and either an alignment (tblpXSpec / tblpYSpec: left, center, right, inside,
 * outside, top, bottom ...) or an offset in pixels (tblpX / tblpY). Missing values stay null
 * (offsets 0).
 */
public class DocxFloatingTableData
{
	public String horzAnchor;
	public String vertAnchor;
	public String tblpXSpec;
	public String tblpYSpec;
	public float tblpX;
	public float tblpY;

	public DocxFloatingTableData(Node tblpPr, int dpi)
	{
		// Non-element nodes return null attributes, so the loop then does nothing and every field
		// keeps its default.
		for (int i = 0; tblpPr.getAttributes() != null && i < tblpPr.getAttributes().getLength(); i++) {
			Node a = tblpPr.getAttributes().item(i);
			// The prefix up to the first colon is dropped, so any namespace prefix matches. A name
			// without a colon is used whole, because indexOf gives -1 and the substring starts at
			// 0.
			String name = a.getNodeName().substring(a.getNodeName().indexOf(':') + 1);
			String v = a.getNodeValue();
			switch (name) {
			case "horzAnchor": horzAnchor = v; break;
			case "vertAnchor": vertAnchor = v; break;
			case "tblpXSpec": tblpXSpec = v; break;
			case "tblpYSpec": tblpYSpec = v; break;
			case "tblpX": tblpX = OfficeHelper.twipsToPixF(v, dpi); break;
			case "tblpY": tblpY = OfficeHelper.twipsToPixF(v, dpi); break;
			}
		}
	}
}
