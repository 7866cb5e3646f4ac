package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

/**
 * The x:ClientData of a VML shape in a sheet: the object type, the checked state of a check box,
 * and the x:Anchor "LeftColumn, LeftOffset, TopRow, TopOffset, RightColumn, RightOffset,
 * BottomRow, BottomOffset". Columns and rows stay 0-based as written (XlsxVmlDrawing makes
 * them 1-based); offsets are pixels at 96 dpi, scaled to the document resolution.
 */
public class XlsxCellAnchorInfo
{
	public String type;
	public boolean checked;
	public Integer leftColumn, topRow, rightColumn, bottomRow;
	public Integer leftOffset, topOffset, rightOffset, bottomOffset;

	public XlsxCellAnchorInfo(Node n, int resolution)
	{
		type = OfficeHelper.getAttribute(n, "ObjectType");
		for (Node child : OfficeHelper.listChildren(n)) {
			// The local name is used when the parser gives one. Otherwise any prefix is stripped,
			// so "x:Anchor" and "Anchor" both match.
			String name = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
			if (name.contains(":")) name = name.substring(name.indexOf(':') + 1);
			String text = child.getTextContent() != null ? child.getTextContent().trim() : "";
			if (name.equals("Anchor")) {
				String[] v = text.split(",");
				// An anchor without exactly eight values is ignored, and all anchor fields stay
				// null.
				if (v.length == 8) {
					int[] a = new int[8];
					for (int i = 0; i < 8; i++) a[i] = Integer.parseInt(v[i].trim());
					leftColumn = a[0];
					leftOffset = scale(a[1], resolution);
					topRow = a[2];
					topOffset = scale(a[3], resolution);
					rightColumn = a[4];
					rightOffset = scale(a[5], resolution);
					bottomRow = a[6];
					bottomOffset = scale(a[7], resolution);
				}
			} else if (name.equals("Checked")) {
				// Any text other than "0", including empty text, counts as checked.
				checked = !text.equals("0");
			}
		}
	}

	private static int scale(int px96, int resolution)
	{
		// The division is done in float so it does not truncate. Example: 10 px at 192 dpi gives
		// round(10 * 192 / 96) = 20.
		return Math.round(px96 * resolution / 96f);
	}
}
