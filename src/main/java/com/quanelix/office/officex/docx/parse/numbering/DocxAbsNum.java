/*
 * Holds the levels of a w:abstractNum, keyed by level number, for list instances that don't
 * override them.
 */
package com.quanelix.office.officex.docx.parse.numbering;

import java.util.HashMap;

import org.w3c.dom.Node;

/** An abstract list definition (w:abstractNum): its levels by number. */
public class DocxAbsNum
{
	private final HashMap<Integer, DocxNumLvl> levels = new HashMap<Integer, DocxNumLvl>();

	public DocxAbsNum(Node abstractNum, int dpi)
	{
		for (int i = 0; i < abstractNum.getChildNodes().getLength(); i++) {
			Node c = abstractNum.getChildNodes().item(i);
			if (c.getNodeName().equals("w:lvl")) {
				DocxNumLvl lvl = new DocxNumLvl(c, dpi);
				// A repeated ilvl replaces the earlier level; a w:lvl without w:ilvl is keyed 0.
				levels.put(lvl.ilvl, lvl);
			}
		}
	}

	public DocxNumLvl getLvl(int ilvl)
	{
		return levels.get(ilvl);
	}
}
