package com.quanelix.office.officex.docx.parse.run;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

/**
 * The horizontal or vertical position of an anchored drawing (wp:positionH / wp:positionV):
 * what it is relative to (relativeFrom) and either an alignment (type "align") or an offset in
 * pixels (type "posOffset"). Without either the type is "posOffset" with offset 0.
 */
public class DocxDrawingPos
{
	public String relativeFrom = "";
	public String type = "posOffset";
	public String align = "";
	public float posOffset;

	public DocxDrawingPos(Node pos, int dpi)
	{
		if (pos.getAttributes() != null && pos.getAttributes().getNamedItem("relativeFrom") != null)
			relativeFrom = pos.getAttributes().getNamedItem("relativeFrom").getNodeValue();
		for (int i = 0; i < pos.getChildNodes().getLength(); i++) {
			Node c = pos.getChildNodes().item(i);
			String name = c.getNodeName().substring(c.getNodeName().indexOf(':') + 1);
			// Whitespace around the value is trimmed before parsing.
			String text = c.getTextContent() == null ? "" : c.getTextContent().trim();
			// When both children are present, the one read later decides the type.
			if (name.equals("align")) {
				type = "align";
				align = text;
			} else if (name.equals("posOffset") && !text.isEmpty()) {
				type = "posOffset";
				// The offset is in EMUs, 914400 per inch. Integer.parseInt throws on values above
				// 2147483647.
				posOffset = OfficeHelper.emusToPixf(Integer.parseInt(text), dpi);
			}
		}
	}
}
