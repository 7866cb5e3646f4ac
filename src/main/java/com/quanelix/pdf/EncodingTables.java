package com.quanelix.pdf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.fontbox.cff.CFFStandardString;
import org.apache.fontbox.ttf.WGL4Names;
import org.apache.pdfbox.pdmodel.font.encoding.Encoding;
import org.apache.pdfbox.pdmodel.font.encoding.MacExpertEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.MacRomanEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.StandardEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.SymbolEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;

/*

Encoding and glyph-name tables of the PDF and font specifications (Standard, WinAnsi, MacRoman,
MacExpert and Symbol encodings, each ordered by glyph name as in the PDF specification's Appendix D, CFF standard strings, Macintosh 'post' glyph order, Adobe Glyph List) as parallel
name/code arrays, and the lookups over them. The data comes from PDFBox/FontBox.

*/
final class EncodingTables
{
	/** StandardEncoding: glyph names and their character codes. */
	static final String[] standardNames;
	static final int[]    standardCodes;
	/** CFF standard strings: names and their SIDs. */
	static final String[] cffStandardNames = new String[391];
	static final int[]    cffStandardCodes = new int[391];
	/** Adobe Glyph List: names and Unicode values. */
	static final String[] glyphListNames;
	static final int[]    glyphListCodes;
	/** Macintosh standard glyph order of the TrueType 'post' table. */
	static final String[] postGlyphNames = WGL4Names.getAllNames();
	static final int[]    postGlyphCodes = new int[postGlyphNames.length];
	/** The base encodings a font's /Encoding names: glyph names and their character codes. */
	static final String[] winAnsiNames;
	static final int[]    winAnsiCodes;
	static final String[] macRomanNames;
	static final int[]    macRomanCodes;
	static final String[] macExpertNames;
	static final int[]    macExpertCodes;
	/** Symbol encoding: glyph names and their character codes. */
	static final String[] symbolGlyphNames;
	static final int[]    symbolGlyphIds;

	static
	{
		Object[] t = fromEncoding(StandardEncoding.INSTANCE);
		standardNames = (String[]) t[0];
		standardCodes = (int[]) t[1];
		t = fromEncoding(WinAnsiEncoding.INSTANCE);
		winAnsiNames = (String[]) t[0];
		winAnsiCodes = (int[]) t[1];
		t = fromEncoding(MacRomanEncoding.INSTANCE);
		macRomanNames = (String[]) t[0];
		macRomanCodes = (int[]) t[1];
		t = fromEncoding(MacExpertEncoding.INSTANCE);
		macExpertNames = (String[]) t[0];
		macExpertCodes = (int[]) t[1];
		t = fromEncoding(SymbolEncoding.INSTANCE);
		symbolGlyphNames = (String[]) t[0];
		symbolGlyphIds = (int[]) t[1];
		// A SID equals its index, so cffStandardCodes is the identity over 0..390.
		for (int i = 0; i < 391; i++) {
			cffStandardNames[i] = CFFStandardString.getName(i);
			cffStandardCodes[i] = i;
		}
		// A post glyph's code is its position in the Macintosh order.
		for (int i = 0; i < postGlyphCodes.length; i++)
			postGlyphCodes[i] = i;

		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Integer> codes = new ArrayList<Integer>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(Encoding.class.getResourceAsStream(
				"/org/apache/pdfbox/resources/glyphlist/glyphlist.txt"), StandardCharsets.ISO_8859_1))) {
			String line;
			while ((line = in.readLine()) != null) {
				int semi = line.indexOf(';');
				// Comment lines and lines without ';' are skipped. Of a multi-code value such as
				// "0041 0301", only the first hex code is kept.
				if (line.startsWith("#") || semi < 0)
					continue;
				String value = line.substring(semi + 1).trim();
				int space = value.indexOf(' ');
				names.add(line.substring(0, semi));
				codes.add(Integer.parseInt(space < 0 ? value : value.substring(0, space), 16));
			}
		} catch (Exception e) {
			names.clear();
			codes.clear();
		}
		glyphListNames = names.toArray(new String[0]);
		glyphListCodes = new int[codes.size()];
		for (int i = 0; i < glyphListCodes.length; i++)
			glyphListCodes[i] = codes.get(i);
	}

	/** The code/name pairs of an encoding ordered by name, then code (a name may have several codes). */
	private static Object[] fromEncoding(Encoding enc)
	{
		TreeMap<String, Integer> byName = new TreeMap<String, Integer>();
		for (Map.Entry<Integer, String> e : enc.getCodeToNameMap().entrySet())
			byName.put(e.getValue() + '\0' + (char) e.getKey().intValue(), e.getKey());
		String[] names = new String[byName.size()];
		int[] codes = new int[byName.size()];
		int i = 0;
		for (Map.Entry<String, Integer> e : byName.entrySet()) {
			codes[i] = e.getValue();
			// The name is the part of the key before '\0'.
			names[i++] = e.getKey().substring(0, e.getKey().indexOf('\0'));
		}
		return new Object[] { names, codes };
	}

	/** Number of entries of a name list, which ends at its first null. */
	static int count(String[] names)
	{
		if (names == null)
			return 0;
		int n = 0;
		// Arrays built here hold no nulls, so for them the count is the full length.
		while (n < names.length && names[n] != null)
			n++;
		return n;
	}

	static int indexOfName(String[] names, int n, String name)
	{
		// Linear search where the first match wins. For a name with several codes, sorted tables
		// make that the lowest code.
		for (int i = 0; i < n && i < names.length; i++)
			if (names[i] != null && names[i].equals(name))
				return i;
		return -1;
	}

	static int indexOfCode(int[] codes, int n, int code)
	{
		for (int i = 0; i < n && i < codes.length; i++)
			if (codes[i] == code)
				return i;
		return -1;
	}

	/** The code that the first n entries of names/codes give to name, or -1. */
	static int findCode(String[] names, int[] codes, int n, String name)
	{
		int i = indexOfName(names, n, name);
		return i < 0 ? -1 : codes[i];
	}

	static CharMap newMap(int size)
	{
		CharMap map = new CharMap(1);
		// Reset before allocate so that every fresh slot starts at 0.
		map.reset(0);
		map.setAddressingMode(0);
		map.setCapacity(size);
		map.allocate();
		return map;
	}

	/** StandardEncoding code -> CFF SID, the encoding of a CFF font without a base encoding. */
	static CharMap newDefaultMap()
	{
		// 65536 slots cover every 16-bit code. Codes left unmapped read as 0.
		CharMap map = newMap(65536);
		mapEncoding(cffStandardNames, cffStandardCodes, standardNames, standardCodes, map);
		return map;
	}

	/** For each code of the base encoding, maps it to the code the font's names/codes give its glyph name. */
	static void mapEncoding(String[] names, int[] codes, String[] baseNames, int[] baseCodes, CharMap map)
	{
		int n = count(names);
		int nb = count(baseNames);
		for (int i = 0; i < nb; i++) {
			// Base glyph names that the font lacks leave their code at the reset value.
			int code = findCode(names, codes, n, baseNames[i]);
			if (code >= 0)
				map.put(baseCodes[i], code);
		}
	}

	/** Maps each code of a Differences array (names indexed by code) through the font's names/codes. */
	static void mapDifferences(String[] differences, String[] names, int[] codes, CharMap map)
	{
		int n = count(names);
		for (int i = 0; i < differences.length; i++) {
			// A null entry is a code the Differences array leaves alone, keeping any earlier
			// mapping.
			if (differences[i] == null)
				continue;
			int code = findCode(names, codes, n, differences[i]);
			// put overwrites, so calling this after mapEncoding lets the Differences take
			// precedence.
			if (code >= 0)
				map.put(i, code);
		}
	}
}
