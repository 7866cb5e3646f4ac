package com.quanelix.office.officex.docx.parse.numbering;

import com.quanelix.office.officex.docx.parse.paragraph.DocxParagraphProperties;
import com.quanelix.office.officex.docx.parse.run.DocxRunData;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * One level of a list (w:lvl): where counting starts, the number format (decimal, lowerLetter,
 * upperRoman, bullet ...), the text with %1..%9 standing for the numbers of the levels, how the
 * number is aligned (lvlJc), what follows it (suff: tab, space, nothing), and the paragraph and
 * run properties the level gives.
 */
public class DocxNumLvl
{
	public int ilvl;
	/**
	 * These defaults hold when the w:lvl omits the element: counting starts at 1, the format is
	 * decimal, the text is empty and a tab follows the number.
	 */
	public int start = 1;
	public String numFmt = "decimal";
	public String lvlText = "";
	public String lvlJc;
	public String suff = "tab";
	public DocxParagraphProperties parData;
	public DocxRunData runData;

	public DocxNumLvl(Node lvl, int dpi)
	{
		String il = attr(lvl, "w:ilvl");
		if (il != null)
			ilvl = Integer.parseInt(il);
		for (int i = 0; i < lvl.getChildNodes().getLength(); i++) {
			Node c = lvl.getChildNodes().item(i);
			String val = attr(c, "w:val");
			switch (c.getNodeName()) {
			case "w:start": if (val != null) start = Integer.parseInt(val); break;
			case "w:numFmt": if (val != null) numFmt = val; break;
			// A w:lvlText without w:val sets an empty text. The other elements keep their default
			// when w:val is missing.
			case "w:lvlText": lvlText = val == null ? "" : val; break;
			case "w:lvlJc": lvlJc = val; break;
			case "w:suff": if (val != null) suff = val; break;
			// The level's paragraph properties are read with an empty relationship table.
			case "w:pPr": parData = new DocxParagraphProperties(c, new Hashtable<String, OfficeRelData>(), dpi); break;
			case "w:rPr": runData = new DocxRunData(c, dpi); break;
			}
		}
	}

	/**
	 * The attribute's value, or null when it is absent or when n has no attributes, as with a text
	 * node.
	 */
	static String attr(Node n, String name)
	{
		Node a = n.getAttributes() == null ? null : n.getAttributes().getNamedItem(name);
		return a == null ? null : a.getNodeValue();
	}
}
