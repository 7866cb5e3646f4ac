/*
 * Turns a spreadsheet number-format code into text for a numeric cell value. Construction splits
 * the code on ';' into sections, each held as a date or number piece chosen by detectDateOrNumber.
 * Bracketed tags become modifiers (color, currency, locale, comparison), and a copy of the format
 * with quoted and escaped text removed is collected. parse and simpleParseForCharts pick a section
 * with selectPiece, drop the sign for a negative section, scale by 100 per percent sign and pass
 * the value to the piece's trueParse; parse also reports the color. The piece list and conditional
 * flag are filled by the constructor and only read afterwards.
 */
package com.quanelix.office.officex.xlsx.render.numberformat;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeHelper.Pair;
import com.quanelix.office.officex.xlsx.parse.XlsxNumFmt;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XlsxNumFmtRender {

	/**
	 * Section role: 0–3 are positions (positive, negative, zero, text), 10–15 mirror ModType's
	 * comparison values so ModType.pieceCaseAt can map between them; DEFAULT shares 0 with
	 * POSITIVE.
	 */
	protected enum PieceUseCase {
		POSITIVE(0),
		NEGATIVE(1),
		ZERO(2),
		TEXT(3),

		GREATER(10),
		GREATER_OR_EQUAL(11),
		LESS(12),
		LESS_OR_EQUAL(13),
		EQUAL(14),
		NOT(15),

		DEFAULT(0);

		private final int value;

		PieceUseCase(int value) {
			this.value = value;
		}

		/**
		 * Any index of 3 or more gives TEXT.
		 */
		public final static PieceUseCase pieceCaseAt(int idx) {
			switch (idx) {
			case 0: return POSITIVE;
			case 1: return NEGATIVE;
			case 2: return ZERO;
			default: return TEXT;
			}
		}

		public int val() {
			return this.value;
		}
	}

	protected enum DatePortion {
		YEAR,
		MONTH,
		DAY,
		HOUR,
		MINUTE,
		SECOND,
		MILLISECOND,
		ABSOLUTE,
		TEXT
	}


	/**
	 * One piece per ';'-separated section, in order; index 0 exists after every parse.
	 */
	private ArrayList<XlsxFormatPiece> pieces;
	/**
	 * Set when a section closed by ';' carries a comparison; selectPiece then tests comparisons
	 * instead of the value's sign.
	 */
	private boolean conditional;

	/**
	 * The code as given, before brackets are rewritten or removed.
	 */
	public String xlsxFullFormat;
	protected Locale defaultLocale;

	public XlsxNumFmtRender(XlsxNumFmt parseFmt, Locale locale) {
		this.defaultLocale = locale;
		xlsxFullFormat = parseFmt.formatCode;
		parseFormat(parseFmt.formatCode);
	}

	public XlsxNumFmtRender(String defaultFormat, Locale locale) {
		this.defaultLocale = locale;
		xlsxFullFormat = defaultFormat;
		parseFormat(defaultFormat);
	}

	public OfficeHelper.ColoredCell parse(double value) {
		OfficeHelper.ColoredCell result = new OfficeHelper.ColoredCell();

		XlsxFormatPiece piece = selectPiece(value);
		// A NEGATIVE section writes its own sign, so the magnitude is passed on: with
		// "0.00;(0.00)" the value -5 picks piece 1 and is formatted from 5.
		boolean invertNegative = piece.style == PieceUseCase.NEGATIVE;
		double actualValue = invertNegative ? -value : value;

		// A later color overwrites an earlier one; each '%' multiplies again, so "0%%" scales 0.5
		// to 5000.
		for (Pair<ModType, String> pair : piece.modifiers) {
			if (pair.getFormatType() == ModType.COLOR) {
				result.color = new Color(pair.getFormatItem());
			}

			if (pair.getFormatType() == ModType.PERCENTAGE) actualValue *= 100;
		}

		result.number = piece.trueParse(actualValue);

		return result;
	}

	public String simpleParseForCharts(double value) {
		XlsxFormatPiece piece = selectPiece(value);
		boolean invertNegative = piece.style == PieceUseCase.NEGATIVE;
		double actualValue = invertNegative ? -value : value;

		for (Pair<ModType, String> pair : piece.modifiers) {
			if (pair.getFormatType() == ModType.PERCENTAGE) actualValue *= 100;
		}

		return piece.trueParse(actualValue);
	}

	/**
	 * One pass builds safeFmt from format characters only: quoted text, escaped characters,
	 * bracket groups and '%' are left out. parseFmt is edited during the pass, so endIdx and i are
	 * reset after each edit.
	 */
	private void parseFormat(String parseFmt) {
		conditional = false;
		int endIdx = parseFmt.length();

		int sectionStart = 0;
		int currSect = 0;
		String safeFmt = "";

		pieces = new ArrayList<XlsxFormatPiece>();
		// detectDateOrNumber stops at the first ';', so only the first section decides this
		// piece's kind.
		pieces.add(detectDateOrNumber(parseFmt));
		pieces.get(0).style = PieceUseCase.POSITIVE;

		for (int i = 0; i < endIdx; i++) {
			char currchar = parseFmt.charAt(i);

			//break on section breaks
			if (currchar == ';') {
				pieces.get(currSect).xlsxFormat = parseFmt.substring(sectionStart, i);

				if (!pieces.get(currSect).modifiers.isEmpty()) {
					for (Pair<ModType, String> pair : pieces.get(currSect).modifiers) {
						if (pair.getFormatType().val() >= 10) {
							conditional = true;
							pieces.get(currSect).style = ModType.pieceCaseAt(pair.getFormatType().val());
						}
					}
				}

				// The ';' falls through to the end of the loop and is appended to safeFmt, which
				// the split after the loop relies on.
				sectionStart = i + 1;
				currSect++;
				pieces.add(detectDateOrNumber(parseFmt.substring(i + 1)));

				// After a conditional section, later ones get DEFAULT; otherwise the role follows
				// position, e.g. index 2 becomes ZERO.
				if (conditional) pieces.get(currSect).style = PieceUseCase.DEFAULT;
				else pieces.get(currSect).style = PieceUseCase.pieceCaseAt(currSect);
			}

			//skip the escape character together with the character after it
			if (currchar == '\\' || currchar == '_' || currchar == '*') {
				// The loop's increment then steps past the following character, so neither reaches
				// safeFmt.
				i += 1;
				continue;
			}

			//DOUBLE QUOTE CHARS
			if (currchar == '"') {
				i++;
				currchar = parseFmt.charAt(i);
				while (currchar != '"' && i < endIdx) {
					i++;
					currchar = parseFmt.charAt(i);
				}
				continue;
			}

			//skip to brackets [] and check for modifiers
			if ((currchar) == '[' ) {
				i++;
				currchar = parseFmt.charAt(i);
				int start = i;

				while (currchar != ']' && i < endIdx) {
					i++;
					currchar = parseFmt.charAt(i);
				}
				// Contents of one character or none, such as [h], stay in parseFmt but are not
				// copied to safeFmt.
				if (i-start<=1) continue;
				String modString = parseFmt.substring(start, i);
				ArrayList<Pair<ModType, String>> mods = parseModifiers(modString);
				if (mods.isEmpty()) {
					// A group yielding no modifier is cut out, and i is set so the next pass reads
					// the character that followed ']'; for a group at the start (start 1), i
					// becomes -1 and scanning resumes at index 0.
					parseFmt = parseFmt.substring(0, start - 1) + parseFmt.substring(i + 1);
					endIdx = parseFmt.length();
					i = start - 2;
					continue;
				} else {
					pieces.get(currSect).modifiers.addAll(mods);
					// i is now just past ']' and start is on '['; the branches splice a
					// replacement between them and set i so the loop's increment lands after it.
					i += 1;
					start = start - 1;

					for (Pair<ModType, String> pair : mods) {
						if (pair.getFormatType() == ModType.MONEY) {
							// The currency character replaces the group, so [$€-407] becomes €.
							parseFmt = parseFmt.substring(0, start) + pair.getFormatItem() + parseFmt.substring(i);
							endIdx = parseFmt.length();
							i = start;
						} else if (pair.getFormatType() == ModType.TEXT) {
							// i is set on the inserted closing quote, so the literal is not
							// rescanned or copied into safeFmt.
							parseFmt = parseFmt.substring(0, start) + "\"" + pair.getFormatItem() + "\"" + parseFmt.substring(i);
							endIdx = parseFmt.length();
							i = start + 1 + pair.getFormatItem().length();
						} else if (pair.getFormatType() == ModType.__SPECIAL_BREAK__) {
							// Date/time locale tags give the piece an override key, F800 for
							// sysdate or F800 and F400 otherwise, and parseFmt keeps only the text
							// after ']'.
							pieces.get(currSect).localeOverrideKey = pair.getFormatItem().contains("sysdate") || pair.getFormatItem().contains("F800") ? XlsxLocaleProcessor.Key.F800 : XlsxLocaleProcessor.Key.F400;
							parseFmt = parseFmt.substring(i);
							endIdx = parseFmt.length();
							i = start - 1;
						} else {
							// Color, locale and comparison groups are removed; their effect lives
							// in the piece's modifiers.
							parseFmt = parseFmt.substring(0, start) + parseFmt.substring(i);
							endIdx = parseFmt.length();
							i = start - 1;
						}
					}
					continue;
				}
			}

			if (currchar == '%') pieces.get(currSect).modifiers.add(new Pair<ModType, String>(ModType.PERCENTAGE, ""));
			else safeFmt += currchar;
		}

		// The last section is never closed by ';', so its comparisons never set conditional.
		pieces.get(currSect).xlsxFormat = parseFmt.substring(sectionStart);

		// With no ';' the single piece takes the whole rewritten code and DEFAULT replaces its
		// POSITIVE role.
		if (currSect < 1) {
			//simple parse where pieces.get(0) is only
			pieces.get(0).xlsxFormat = parseFmt;
			pieces.get(0).formatNoText = safeFmt;
			pieces.get(0).style = PieceUseCase.DEFAULT;
			pieces.get(0).activate();
			return;
		}

		// String.split drops trailing empty strings, so the loop covers sections only up to the
		// last non-empty one.
		String[] strings = safeFmt.split(";");
		pieces.get(0).formatNoText = strings[0];

		for (int i = 1; i < strings.length; i++) {
			// An empty section, like the middle one of "0;;0", borrows the first section's format.
			if (pieces.get(i).xlsxFormat.isEmpty()) {
				pieces.get(i).xlsxFormat = pieces.get(0).xlsxFormat;
				pieces.get(i).formatNoText = pieces.get(0).formatNoText;
			} else {
				pieces.get(i).formatNoText = strings.length > i ? strings[i] : "";
			}
		}

		for (XlsxFormatPiece piece : pieces) {
			piece.activate();
		}
	}

	private XlsxFormatPiece selectPiece(double value) {
		if (pieces.size() == 1) {
			return pieces.get(0);
		} else if (conditional) {
			// Sections are tried in order and the first whose comparison holds wins; the modifier
			// text is the threshold, so LESS "1" matches 0.5 because 1 > 0.5.
			for (XlsxFormatPiece piece : pieces) {
				for (Pair<ModType, String> pair : piece.modifiers) {
					if ((pair.getFormatType() == ModType.EQUAL && Double.parseDouble(pair.getFormatItem()) == value) ||
							(pair.getFormatType() == ModType.NOT && Double.parseDouble(pair.getFormatItem()) != value) ||
							(pair.getFormatType() == ModType.LESS && Double.parseDouble(pair.getFormatItem()) > value) ||
							(pair.getFormatType() == ModType.LESS_OR_EQUAL && Double.parseDouble(pair.getFormatItem()) >= value) ||
							(pair.getFormatType() == ModType.GREATER && Double.parseDouble(pair.getFormatItem()) < value) ||
							(pair.getFormatType() == ModType.GREATER_OR_EQUAL && Double.parseDouble(pair.getFormatItem()) <= value))
						return piece;
				}
			}
			return pieces.get(pieces.size() - 1);
		} else if (value == 0) {
			// "0;-0" has two sections, so zero uses the first.
			return pieces.size() > 2 ? pieces.get(2) : pieces.get(0);
		} else if (value < 0 && pieces.size() > 1) {
			return pieces.get(1);
		} else if (value > 0) {
			return pieces.get(0);
		} else {
			//only reached when the value is NaN
			return pieces.get(3);
		}
	}

	/**
	 * An empty result tells parseFormat to delete the group.
	 */
	private ArrayList<Pair<ModType, String>> parseModifiers(String modString) {
		ArrayList<Pair<ModType, String>> result = new ArrayList<Pair<ModType, String>>();

		// Without '-' the rest is literal text; with '-', the one character after $ (if not '-')
		// is a currency symbol and text after the first '-' is locale info, e.g. "$€-407" gives
		// MONEY "€" and LOCALE "407".
		if (modString.charAt(0) == '$') {
			if (!modString.contains("-")) result.add(new Pair<ModType, String>(ModType.TEXT, "" + modString.substring(1)));
			else if (modString.length() > 1 && modString.charAt(1) != '-') result.add(new Pair<ModType, String>(ModType.MONEY, "" + modString.charAt(1)));
			if (modString.contains("-")) {
				String localeInfo = (modString.substring(modString.indexOf("-") + 1));
				if (localeInfo.contains("sysdate") || localeInfo.contains("F800") || localeInfo.contains("systime") || localeInfo.contains("F400")) {
					result.add(new Pair<ModType, String>(ModType.__SPECIAL_BREAK__, localeInfo));
				} else {
					result.add(new Pair<ModType, String>(ModType.LOCALE, localeInfo));
				}
			}

		} else if ("<>=".indexOf(modString.charAt(0)) >= 0) {
			if (modString.charAt(0) == '<') {
				if (modString.length() >= 2) {
					if (modString.charAt(1) == '>') {
						result.add(new Pair<ModType, String>(ModType.NOT, modString.substring(2)));
					} else if (modString.charAt(1) == '=') {
						result.add(new Pair<ModType, String>(ModType.LESS_OR_EQUAL, modString.substring(2)));
					} else {
						result.add(new Pair<ModType, String>(ModType.LESS, modString.substring(1)));
					}
				} else {
					result.add(new Pair<ModType, String>(ModType.LESS, modString.substring(1)));
				}
			} else if (modString.charAt(0) == '>') {
				if (modString.length() >= 2 && modString.charAt(1) == '=') {
					result.add(new Pair<ModType, String>(ModType.GREATER_OR_EQUAL, modString.substring(2)));
				} else {
					result.add(new Pair<ModType, String>(ModType.GREATER, modString.substring(1)));
				}
			} else if (modString.charAt(0) == '=') {
				result.add(new Pair<ModType, String>(ModType.EQUAL, modString.substring(1)));
			}
		} else {
			// A color is kept only if some component is nonzero; a constructor exception yields no
			// modifier.
			try {
				Color test = new Color(modString);
				if (test.getRed() != 0 || test.getGreen() != 0 || test.getBlue() != 0) result.add(new Pair<ModType, String>(ModType.COLOR, modString));
			} catch (Exception e) {}
		}

		return result;
	}


	/**
	 * The first decisive character wins: y, d, h, m or s in any case means date; 0, # or ';' means
	 * number. A bracket group at index 0 sets the date flag only for lowercase h, m or s, used if
	 * nothing decisive follows; a later '[' is stepped over alone, so its contents are read as
	 * ordinary characters. "[Red]General" has no decisive character, so it becomes a number piece.
	 */
	public XlsxFormatPiece detectDateOrNumber(String xlsxFormat) {
		if (xlsxFormat == null) return new XlsxFormatPieceNumber(this);
		boolean date = false;

		for (int i = 0; i < xlsxFormat.length();) {
			char c = Character.toLowerCase(xlsxFormat.charAt(i));
			switch (c) {
				case '"': {
					i += 1;
					while (i < xlsxFormat.length() && xlsxFormat.charAt(i) != '"') i++;
					i += 1;
					break;
				}
				case '[': {
					if (i == 0) { //detect elapsed time formats
						i++;
						while (i < xlsxFormat.length() && xlsxFormat.charAt(i) != ']') {
							if ("hms".indexOf(xlsxFormat.charAt(i)) >= 0) date = true;
								i++;
						}
						i += 1;
					} else {
						i++;
					}
					break;
				}
				case 'y':
				case 'd':
				case 'h':
				case 'm':
				case 's': {
					return new XlsxFormatPieceDate(this);
				}
				case '0':
				case '#':
				case ';': return new XlsxFormatPieceNumber(this);
				case '\\':i += 2; break;
				default: i++;
			}
		}

		return date ? new XlsxFormatPieceDate(this) : new XlsxFormatPieceNumber(this);
	}

    /**
     * Backslashes are removed first, so an escaped underscore "\_" is then turned into character
     * code 27 like any other underscore.
     */
    protected String replaceEscapedCharacters(String copyFormat) {
        //strip back slashes that are not followed by another back slash
        if (copyFormat.contains("\\")) {
            Pattern pattern = Pattern.compile("(?!<=\\\\)\\\\(?!\\\\)");
            Matcher matcher = pattern.matcher(copyFormat);
            copyFormat = matcher.replaceAll("");
        }
		//Replace all underscore characters
		if (copyFormat.contains("_")) {
        	Pattern pattern = Pattern.compile("_");
        	Matcher matcher = pattern.matcher(copyFormat);
        	copyFormat = matcher.replaceAll(String.valueOf((char)27));
		}
        //strip any asterisk characters
        if (copyFormat.contains("*")) {
        	Pattern pattern = Pattern.compile("\\*");
        	Matcher matcher = pattern.matcher(copyFormat);
        	copyFormat = matcher.replaceAll("");
        }
        return copyFormat;
    }

	/**
	 * Comparison kinds share PieceUseCase's 10–15, which parseFormat detects with val() >= 10 and
	 * maps through pieceCaseAt.
	 */
	protected enum ModType {
		COLOR(0),
		MONEY(1),
		PERCENTAGE(2),
		TEXT(3),
		LOCALE(4),
		__SPECIAL_BREAK__(5),

		GREATER(10),
		GREATER_OR_EQUAL(11),
		LESS(12),
		LESS_OR_EQUAL(13),
		EQUAL(14),
		NOT(15);

		private final int value;

		ModType(int value) {
			this.value = value;
		}

		/**
		 * Any value outside 10–14 maps to NOT.
		 */
		public static PieceUseCase pieceCaseAt(int idx) {
			switch (idx) {
			case 10: return PieceUseCase.GREATER;
			case 11: return PieceUseCase.GREATER_OR_EQUAL;
			case 12: return PieceUseCase.LESS;
			case 13: return PieceUseCase.LESS_OR_EQUAL;
			case 14: return PieceUseCase.EQUAL;
			default: return PieceUseCase.NOT;
			}
		}

		public int val() {
			return this.value;
		}
	}

	protected enum NumberKey {
		FRAC,
		SCINOTE,
		DEFAULT,
		DEC,
		WHOLE
	}
}
