package com.quanelix.office.officex.docx.parse.numbering;

import com.quanelix.office.officex.docx.parse.DocxDocument;
import com.quanelix.office.officex.docx.parse.run.DocxRun;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxTabContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxTextContent;
import com.quanelix.office.officex.helper.OfficeHelper;

/**
 * The counters of a list while the document is laid out (one per abstract list). Each numbered
 * paragraph moves its level on by one and starts the deeper levels again.
 */
public class DocxActiveNum
{
	/**
	 * One slot per level, 0 to 8. Callers' levels are clamped into this range before use.
	 */
	private final int[] counters = new int[9];
	private final boolean[] started = new boolean[9];

	public DocxActiveNum()
	{
	}

	/**
	 * The run that shows the number (or bullet) of the next paragraph at numData's level: the
	 * level text with %1..%9 replaced by the current numbers, then a tab or space as the level
	 * says. An unknown list gives an empty text.
	 */
	public DocxRun getNumberingSymbol(DocxNumData numData, DocxDocument doc)
	{
		DocxRun run = new DocxRun();
		// A missing level counts as 0 and any other level is clamped to 0..8, so the arrays are
		// never indexed out of range.
		int ilvl = numData.getiLvl() != null ? Math.max(0, Math.min(8, numData.getiLvl())) : 0;
		DocxNum num = numData.getNumId() != null ? doc.nums.get(numData.getNumId()) : null;
		DocxNumLvl lvl = num != null ? num.getNumLvl(ilvl, doc) : null;
		if (lvl == null) {
			run.runParts.add(new DocxTextContent(""));
			return run;
		}
		// The first number at a level is the level's start, and each later one adds 1. A level is
		// also first again after a higher level has moved on. Example: start 1 gives 1, 2, 3.
		counters[ilvl] = started[ilvl] ? counters[ilvl] + 1 : lvl.start;
		started[ilvl] = true;
		// Deeper levels begin again at their start value the next time they are used.
		for (int i = ilvl + 1; i < 9; i++)
			started[i] = false;
		StringBuilder text = new StringBuilder();
		String t = lvl.lvlText;
		for (int i = 0; i < t.length(); i++) {
			char ch = t.charAt(i);
			if (ch == '%' && i + 1 < t.length() && t.charAt(i + 1) >= '1' && t.charAt(i + 1) <= '9') {
				// %1 stands for level 0 and %9 for level 8.
				int level = t.charAt(++i) - '1';
				DocxNumLvl other = level == ilvl ? lvl : num.getNumLvl(level, doc);
				// A level not numbered yet shows its start value, or 1 if the level is undefined.
				// So "%1.%2" at level 1, before any level 0 paragraph and with default starts,
				// reads "1.1".
				int value = started[level] ? counters[level] : other != null ? other.start : 1;
				text.append(format(value, other != null ? other.numFmt : "decimal"));
			} else {
				text.append(ch);
			}
		}
		run.runParts.add(new DocxTextContent(text.toString()));
		if ("tab".equals(lvl.suff))
			run.runParts.add(new DocxTabContent());
		else if ("space".equals(lvl.suff))
			run.runParts.add(new DocxTextContent(" "));
		return run;
	}

	static String format(int n, String numFmt)
	{
		switch (numFmt) {
		case "lowerLetter": return letters(n).toLowerCase();
		case "upperLetter": return letters(n);
		case "lowerRoman": return OfficeHelper.integerToRomanNumeral(n, true);
		case "upperRoman": return OfficeHelper.integerToRomanNumeral(n, false);
		// Pads to two digits: 7 gives "07", and 12 stays "12".
		case "decimalZero": return n < 10 ? "0" + n : String.valueOf(n);
		case "none": return "";
		default: return String.valueOf(n);
		}
	}

	// 1 = A ... 26 = Z, 27 = AA, 28 = BB: the letter repeated, as word processors count
	private static String letters(int n)
	{
		// Zero or negative numbers have no letter form and give an empty text.
		if (n < 1)
			return "";
		// Example: 27 gives letter index (27 - 1) % 26 = 0, which is A, repeated (27 - 1) / 26 + 1
		// = 2 times.
		char c = (char) ('A' + (n - 1) % 26);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= (n - 1) / 26; i++)
			sb.append(c);
		return sb.toString();
	}
}
