package com.quanelix.office.officex.docx.parse.section;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

/** One column of a section with columns of their own widths (w:col): its width and the space after it, in pixels. */
public class DocxColumnData
{
	public float width;
	public float spaceAfter;

	/**
	 * A missing w:w or w:space leaves that value at 0. Both are given in twips and stored in
	 * pixels at dpi.
	 */
	public DocxColumnData(Node col, int dpi)
	{
		Node w = col.getAttributes() == null ? null : col.getAttributes().getNamedItem("w:w");
		Node space = col.getAttributes() == null ? null : col.getAttributes().getNamedItem("w:space");
		if (w != null)
			width = OfficeHelper.twipsToPixF(w.getNodeValue(), dpi);
		if (space != null)
			spaceAfter = OfficeHelper.twipsToPixF(space.getNodeValue(), dpi);
	}
}
