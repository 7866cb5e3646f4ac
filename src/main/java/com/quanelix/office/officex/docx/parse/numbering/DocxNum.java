package com.quanelix.office.officex.docx.parse.numbering;

import com.quanelix.office.officex.docx.parse.DocxDocument;

import java.util.HashMap;

import org.w3c.dom.Node;

/**
 * A list instance (w:num) that paragraphs refer to by numId: the abstract definition it uses
 * and the levels it overrides (w:lvlOverride with a w:lvl).
 */
public class DocxNum
{
	private Integer abstractNumId;
	private final HashMap<Integer, DocxNumLvl> overrides = new HashMap<Integer, DocxNumLvl>();

	public DocxNum(Node num, int dpi)
	{
		for (int i = 0; i < num.getChildNodes().getLength(); i++) {
			Node c = num.getChildNodes().item(i);
			if (c.getNodeName().equals("w:abstractNumId") && DocxNumLvl.attr(c, "w:val") != null) {
				// Integer.valueOf throws NumberFormatException on a w:val that is not a number.
				abstractNumId = Integer.valueOf(DocxNumLvl.attr(c, "w:val"));
			} else if (c.getNodeName().equals("w:lvlOverride")) {
				for (int j = 0; j < c.getChildNodes().getLength(); j++) {
					if (c.getChildNodes().item(j).getNodeName().equals("w:lvl")) {
						DocxNumLvl lvl = new DocxNumLvl(c.getChildNodes().item(j), dpi);
						// The level number on w:lvlOverride wins over the one on the w:lvl inside
						// it.
						if (DocxNumLvl.attr(c, "w:ilvl") != null)
							lvl.ilvl = Integer.parseInt(DocxNumLvl.attr(c, "w:ilvl"));
						// An override replaces the whole level, and no values of the abstract
						// level are merged into it.
						overrides.put(lvl.ilvl, lvl);
					}
				}
			}
		}
	}

	public Integer getAbstractNumId()
	{
		return abstractNumId;
	}

	/** The level ilvl of this list: its own override, else the abstract definition's level. */
	public DocxNumLvl getNumLvl(int ilvl, DocxDocument doc)
	{
		if (overrides.containsKey(ilvl))
			return overrides.get(ilvl);
		// A list without w:abstractNumId, or naming an unknown definition, has no levels beyond
		// its overrides, so this gives null.
		DocxAbsNum abs = abstractNumId == null ? null : doc.abstractNums.get(abstractNumId);
		return abs == null ? null : abs.getLvl(ilvl);
	}
}
