package com.quanelix.office.officex.xlsx.render.numberformat;

import com.quanelix.office.officex.helper.OfficeHelper;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.math3.fraction.Fraction;

/**
 * The bulk of the number formatting, this is the number part of the format, which may include surrounding text,
 * wrapped numbers etc.
 *
 * When activating we determine whether we are using whole numbers, decimals, fractions or scientific notation and
 * set the pattern variables accordingly. The use of the whole, suffix, numerator and denominator values below
 * differs based on which one we are using.
 */
public class XlsxFormatPieceNumber extends XlsxFormatPiece {

	/**
	 * The meaning of the whole, suffix and digit fields depends on numberKey and is set in
	 * activate(); digit fields hold the pattern with quoted, escaped and filler characters
	 * removed.
	 */
	private String wholePattern;
	private String wholeDigits;
	private String suffixPattern;
	private String decimalDigits;
	private String numeratorPattern;
	private String denominatorPattern;
	private boolean currencyHandled;

	private XlsxNumFmtRender render;

	DecimalFormat decimalFormat;
	DecimalFormat wholeFormat;

	/**
	 * Constructor for the full number format section, where a string is passed and we figure out how the value
	 * should be applied to the format section.
	 * @param render - pointer to the main parent render object, to get some default values.
	 */
	public XlsxFormatPieceNumber(XlsxNumFmtRender render) {
		this.render = render;
		this.xlsxFormat = "";
		this.formatNoText = "";
		this.modifiers = new ArrayList<>();
		this.currencyHandled = false;
		// The "0.0#..." pattern always prints at least one fractional digit, so the text always
		// contains a '.' to split on.
		decimalFormat = new DecimalFormat("0.0#########################", DecimalFormatSymbols.getInstance(Locale.ROOT));
		decimalFormat.setMaximumFractionDigits(25);
		wholeFormat = new DecimalFormat("0");
		// DOWN truncates toward zero, so the whole part never absorbs a carry from the fraction;
		// for example 2.7 gives "2", and any rounding up is left to the formatting methods.
		wholeFormat.setRoundingMode(RoundingMode.DOWN);
	}

	/**
	 * Handle the work for figuring out what kind of number format we need to for this section
	 * @param value - decimal value of the given object/string passed in
	 * @return the string representation of the value in the proper format.
	 */
	@Override
	public String trueParse(double value) {
		DecimalFormat decimalFormat = new DecimalFormat("0.0#########################", DecimalFormatSymbols.getInstance(Locale.ROOT));
		decimalFormat.setMaximumFractionDigits(25);
		DecimalFormat wholeFormat = new DecimalFormat("0");
		wholeFormat.setRoundingMode(RoundingMode.DOWN);
		// For example 3 gives "3.0" and decimal text "0", and -2.75 gives "-2" and "75"; the sign
		// stays on the whole text only.
		String fullText = decimalFormat.format(value);
		String wholeText = wholeFormat.format(value);
		String decimalText = fullText.substring(fullText.indexOf('.') + 1);

		// A locale override replaces all pattern-based formatting for this piece.
		if(localeOverrideKey != null) {
			return XlsxLocaleProcessor.format(value, this.render.defaultLocale,  localeOverrideKey);
		}

		// The key is only set by activate(), so activate() must run before this is called.
		switch(this.numberKey) {
			case WHOLE:
			case DEC:
				return formatWholeNumber(this.wholePattern, this.wholeDigits, wholeText, this.suffixPattern, this.decimalDigits, decimalText);
			case FRAC:
				return parseWholeAndFraction(wholeText, decimalText);
			case SCINOTE:
				return formatScientific(value, this.wholePattern, this.wholeDigits, this.suffixPattern, this.decimalDigits);
		}

		return "br0ke";
	}

	/**
	 * General setup setup stuff specific to the number portion
	 */
	@Override
	public void activate() {
		// The order of the checks matters: a pattern with both '/' and '.' is treated as a
		// fraction, and one with "E+" and '.' as scientific.
		if(this.formatNoText.contains("/")) {
			parseFractionFormat();
			// The fraction suffix still holds the numerator, '/' and denominator; only the
			// placeholders are kept for the digit checks.
			this.wholeDigits = stripLiterals(this.wholePattern);
			this.decimalDigits = stripLiterals(this.suffixPattern);
			this.numberKey = XlsxNumFmtRender.NumberKey.FRAC;
		} else if (this.formatNoText.contains("E+")) {
			parseScientificFormat();
			this.numberKey = XlsxNumFmtRender.NumberKey.SCINOTE;
		} else if (this.formatNoText.contains(".")) {
			// The integer pattern is cut from the full format so that quoted text before the '.'
			// stays with the whole part.
			this.wholePattern = extractIntegerPattern(this.xlsxFormat);
			// The suffix begins after the separator character that ended the integer pattern.
			this.suffixPattern = suffixAfter(this.xlsxFormat, this.wholePattern);
			wholeDigits = this.formatNoText.substring(0, this.formatNoText.indexOf('.'));
			decimalDigits = this.formatNoText.substring(this.formatNoText.indexOf('.') + 1);
			this.numberKey = XlsxNumFmtRender.NumberKey.DEC;
		} else {
			this.wholePattern = this.xlsxFormat;
			this.suffixPattern = "";
			this.wholeDigits = this.formatNoText;
			decimalDigits = "";
			this.numberKey = XlsxNumFmtRender.NumberKey.WHOLE;
		}
	}

	/**
	 * Given a full number pattern, extract the integer portion.
	 * @param format
	 * @return
	 */
	private String extractIntegerPattern(String format) {
		String part = "";
		int k = 0;
		while (k < format.length()) {
			// Escape, filler and repeat characters are copied together with the character they
			// apply to, so an escaped '.' does not end the integer part.
			if (format.charAt(k) == '\\' || format.charAt(k) == '_' || format.charAt(k) == '*') {
				part += format.charAt(k++);
				part += format.charAt(k++);
			}
			// Quoted text is copied whole, so a '.' inside quotes does not end the integer part.
			if (format.charAt(k) == '"') {
				part += format.charAt(k++);
				while (format.charAt(k) != '"') {
					part += format.charAt(k++);
				}
				part += format.charAt(k++);
			}
			if (format.charAt(k) == '.') {
				break;
			}
			part += format.charAt(k++);
		}
		return part;
	}

	/**
	 * Given a number pattern string, return the section after the period.
	 * @param format
	 * @param wholePart
	 * @return
	 */
	private String suffixAfter(String format, String wholePart) {
		String out = "";
		// The +1 skips the separator that ended wholePart; an empty wholePart skips the first
		// character of the format.
		for(int i = wholePart.length() + 1; i < format.length(); i++) {
			out += format.charAt(i);
		}
		return out;
	}

	/**
	 * Parse fraction formatting.
	 * Splits the format into the whole number pattern (everything left of the numerator) and the
	 * fraction pattern, which is further split at the slash into numerator and denominator patterns.
	 */
	private void parseFractionFormat() {
		// Scans from the right, so the rightmost unquoted, unbracketed slash is the fraction
		// slash.
		int whole = 0, slash = 0, suffix = 0;
		boolean seekingNumerator = true;
		int i = xlsxFormat.length() - 1;
		while( i >= 0 ) {
			if(xlsxFormat.charAt(i) == '"') {    // If it's part of text, it's a literal character and does not reflect a number
				i--;
				while(xlsxFormat.charAt(i) != '"') { i--; }
			}
			if(xlsxFormat.charAt(i) == ']') {    // A bracketed section does not reflect a number either
				i--;
				while( xlsxFormat.charAt(i) != '[' ) { i--; }
			}
			if(xlsxFormat.charAt(i) == '/') {		// We found the slash in the fraction section
				i--;
				if( (i > -1 && xlsxFormat.charAt(i) != '\\') || xlsxFormat.charAt(i) != '_' || xlsxFormat.charAt(i) != '*') {
					break;
				}
			}
			i--;
		}
		// At this point we are just left of the slash, so we go back further past the numerator
		int p = i;
		// Walks left past the numerator placeholders: text before the first placeholder is
		// skipped, then the walk stops at the first non-placeholder and p steps back onto the
		// numerator. For example "# ?/?" gives wholePattern "# " and suffixPattern "?/?".
		while(p >= 0) {
			if(seekingNumerator) {
				if("0?#".indexOf(xlsxFormat.charAt(p)) > -1) {
					seekingNumerator = false;
				}
			} else {
				if("0?#".indexOf(xlsxFormat.charAt(p)) == -1) {
					p++;
					break;
				}
			}
			p--;
		}
		p = Math.max(p, 0);
		this.wholePattern = xlsxFormat.substring(0, p);
		this.suffixPattern = xlsxFormat.substring(p);
		int mark = 0;
		while(suffixPattern.charAt(mark) != '/') {
			mark++;
		}
		this.numeratorPattern = suffixPattern.substring(0, mark);
		this.denominatorPattern = suffixPattern.substring(mark + 1);
	}

	/**
	 * Parse out a scientific notation format into its component pieces
	 */
	private void parseScientificFormat() {
		// The indexes are taken separately because the full format and the text-free format can
		// place "E+" at different offsets.
		int fmtIndex = xlsxFormat.indexOf("E+");
		int txtIndex = formatNoText.indexOf("E+");
		// A pattern that starts with "E+" leaves the scientific fields as they were.
		if(fmtIndex < 1 || fmtIndex > xlsxFormat.length() - 1) {
			return;
		}
		this.wholePattern = xlsxFormat.substring(0, fmtIndex);
		this.suffixPattern = xlsxFormat.substring(fmtIndex + 2);
		this.wholeDigits = formatNoText.substring(0, txtIndex);
		this.decimalDigits = formatNoText.substring(txtIndex + 2);
	}

	/*
	 * Walks the whole number pattern from right to left, placing the digits of the value at the
	 * digit placeholders (0, ? and #) and keeping the literal text around them. Digits left over
	 * after the pattern is used up are inserted next to the leftmost placed digit. A lone comma
	 * in the pattern turns on thousands separators. The decimal pattern is handled the same way,
	 * including a bracketed currency symbol.
	 */
	private String formatWholeNumber(String wholePattern, String wholeDigits, String wholeValue, String decimalPattern, String decimalDigits, String decimalValue) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		boolean grouping = false, neg = false, wz = true, dz = true;
		String out = "", acc = "", outWhole = "", outDecimal = "", decStr = "", neg_sign = "";
		char x = '\0';
		// The sign is removed only for the DEFAULT style, and it is added back at the end only if
		// a nonzero digit was printed, so -0.001 with "0.00" prints "0.00" and not "-0.00".
		if(style == XlsxNumFmtRender.PieceUseCase.DEFAULT && wholeValue.charAt(0) == '-') {
			neg = true;
			wholeValue = wholeValue.substring(1);
		}
		// If the whole digits are only question marks and the value is zero, no whole digits are printed
		for(int i0 = 0; i0 < wholeDigits.length(); i0++) {
			if("0?#".indexOf(wholeDigits.charAt(i0)) >= 0) {
				acc += wholeDigits.charAt(i0);
			}
		}
		if(acc.matches("^[?]+$")) {
			if(Integer.parseInt(wholeValue) == 0) {
				wholeValue = "";
			}
		}
		acc = "";
		for(int i0 = 0; i0 < decimalDigits.length(); i0++) {
			if("0?#".indexOf(decimalDigits.charAt(i0)) >= 0) {
				acc += decimalDigits.charAt(i0);
			}
		}
		// Without decimal placeholders the fraction is rounded into the whole number; for example
		// 2.5 with "0" prints "3".
		if(decimalPattern.isEmpty() || acc.isEmpty()) {
			if(!decimalValue.isEmpty()) {
				decimalValue = decimalValue.substring(0, 1);

				if(decimalValue.length() > 1 || Character.getNumericValue(decimalValue.charAt(0)) > 4) {
					wholeValue = String.valueOf(Long.parseLong(wholeValue) + 1);
				}
			}
		} else {
			decimalValue = OfficeHelper.microsoftStringRounder(decimalValue, acc.length());
			// If we don't have enough significant digits, go ahead and add place filler. it has to match the number of digits passed
			if(decimalValue.length() < acc.length()) {
				for(int i2 = decimalValue.length(); i2 < acc.length(); i2++) {
					if(acc.charAt(i2) == '?') {
						decimalValue += " ";
					}else if(acc.charAt(i2) == '0') {
						decimalValue += "0";
					}
				}
			} else if(decimalValue.length() > (acc.length())) {
				wholeValue = String.valueOf(Integer.parseInt(wholeValue) + 1);
				decimalValue = decimalValue.substring(1);
			} else {
				decimalValue = decimalValue.substring(0, acc.length());
			}
		}
		acc = "";

		int lastDigit = -1, sigs = 0;
		int k = wholePattern.length() - 1;
		// Tokens are collected from right to left, so the list is in reverse order and is read
		// backwards when the output is built.
		while(k >= 0) {
			// collect the literal characters up to the next digit placeholder
			while(k >= 0 && "0?#".indexOf(x = wholePattern.charAt(k)) < 0) {
				if (x == '"') {
					int matchIndex = wholePattern.substring(0, k).lastIndexOf('"');
					if(wholePattern.charAt(k - 1) == '\\') {
						acc = x + acc;
					}
					else if (matchIndex >= 0) {
						if(acc.length() > 0) {
							acc = render.replaceEscapedCharacters(acc);
							tokens.add(new Token(acc));
						}
						tokens.add(new Token(wholePattern.substring(matchIndex + 1, k)));
						k = matchIndex;
						acc = "";
					} else {
						acc = x + acc;
					}
				} else {
					acc = x + acc;
				}
				k--;
			}

			// Only a lone comma between placeholders, as in "#,##0", turns on grouping; the comma
			// itself is not printed.
			if(acc.equals(",")) {
				grouping = true;
			} else {
				if(!acc.equals("")) {
					tokens.add(new Token(render.replaceEscapedCharacters(acc)));
				}
				// Even if the number has 1 or no digits, at least one digit must be printed in the character we have reached
				if(k >= 0) {
					// With no value digits left, '?' still takes its width as a space and '0'
					// prints a zero; '#' prints nothing.
					if(wholeValue.length() - 1 < 0) {    // require at least 1 digit
						if(x == '?') {
							tokens.add(new Token(" "));
						}else if( x == '0') {
							tokens.add(new Token("0"));
						}
					} else {
						tokens.add(new Token(String.valueOf(wholeValue.charAt( wholeValue.length() - 1 )), true));
						sigs++;
						wholeValue = wholeValue.substring(0, wholeValue.length() - 1);
						lastDigit = tokens.size() - 1;
					}
				}
			}
			acc = "";
			k--;
	}

	// At this point we have all the values necessary to create our output number, but it might be more or less
	// than we have leftover numbers to print
	// Print the left over characters of the input value, before we get to formatting our separators,
	while(wholeValue.length() - 1 >= 0) {
			// Because the list is reversed, inserting after lastDigit puts each extra digit to the
			// left of the digits already placed; for example 12345 with "0" prints "12345".
			tokens.add(++lastDigit, new Token(String.valueOf(wholeValue.charAt(wholeValue.length() - 1)), true));
			sigs++;
			wholeValue = wholeValue.substring(0, wholeValue.length() - 1);
	}

		if(grouping) {
		int place = -1;    // counts the digits passed since the last separator
		int pos = 0;
		while(pos < tokens.size()) {
			if(tokens.get(pos).digit) {
				place++;
			}
			// Every fourth digit token from the right gets a comma appended, which places it to
			// the left of that digit in the output; for example 1234567 gives "1,234,567".
			if(place > 2 && pos <= sigs) {	// when three digits have passed, we put the separator.
				tokens.get(pos).text += ",";
				place = 0;
			}
			pos++;
		}
		}
		k = tokens.size() - 1;
		while( k >= 0 ) {     // Take the values out of the tokens and build the value for this portion of the full number formatting.
			outWhole += tokens.get(k).text;
			// wz stays true while every printed whole digit is zero; it controls whether the minus
			// sign is printed.
			if(tokens.get(k).digit && wz && !tokens.get(k).text.equals("0")) {
				wz = false;
			}
			k--;
		}
		out = neg_sign + outWhole;
		tokens.clear();
		if(decimalPattern == "") {
			if(neg && (!wz || !dz)) {
				return "-" + out;
			} else {
				return out;
			}
		} else {
			// Next we do the same token stuff from the beginning of method along with its extra counter variables for the decimals
			currencyHandled = false;
			k = decimalPattern.length() - 1;
			while(k >= 0) {
				while( k >= 0 && "0?#".indexOf(x = decimalPattern.charAt(k)) < 0) {
					if (x == '"') {
						int matchIndex = decimalPattern.substring(0, k).lastIndexOf('"');
						if(decimalPattern.charAt(k - 1) == '\\') {
							acc = x + acc;
						} else if (matchIndex >= 0) {
							if(acc.length() > 0) {
								acc = render.replaceEscapedCharacters(acc);
								tokens.add(new Token(acc));
							}
							tokens.add(new Token(decimalPattern.substring(matchIndex + 1, k)));
							k = matchIndex;
							acc = "";
						}
					} else if (x == ']') {
						// Currency modifier in brackets, only handled once per piece
						if(!currencyHandled) {
							currencyHandled = true;
							int matchIndex = decimalPattern.substring(0, k).lastIndexOf('[');
							if(decimalPattern.charAt(k - 1) == '\\') {
								acc = x + acc;
							} else if (matchIndex >= 0) {
								if(acc.length() > 0) {
									acc = render.replaceEscapedCharacters(acc);
									tokens.add(new Token(acc));
								}
								int dashIndex = -1;
								// Keep the text between the '$' and an optional '-'
								int currencyIndex = decimalPattern.substring(matchIndex, k).indexOf('$');
								if(currencyIndex > -1) {
									dashIndex = decimalPattern.substring(matchIndex, k).indexOf('-');
									if(dashIndex > -1) {
										tokens.add(new Token(decimalPattern.substring(matchIndex + currencyIndex + 1, matchIndex + dashIndex)));
									} else {
										tokens.add(new Token(decimalPattern.substring(matchIndex + currencyIndex + 1, k)));
									}
								} else {
									// no currency symbol in the bracket, nothing is added
									decStr = x + acc;
								}
								k = matchIndex;
								acc = "";
							} else {
								acc = x + acc;
							}
						}
					} else {
						acc = x + acc;	// get characters of pattern
					}
					k--;
				}
				if(!acc.equals("")) {
				tokens.add(new Token(render.replaceEscapedCharacters(acc)));
					acc = "";
			}
				if(k >= 0 && decimalValue.length() > 0) {
					tokens.add(new Token(String.valueOf(decimalValue.charAt(decimalValue.length() - 1)), true));
					decimalValue = decimalValue.substring(0, decimalValue.length() - 1);
				}
				k--;
			}
			k = tokens.size() - 1;
			while( k >= 0 ) {
				outDecimal += tokens.get(k).text;
				if(tokens.get(k).digit && dz && !tokens.get(k).text.equals("0")) {
					dz = false;
				}
				k--;
			}
			out = out + "." + outDecimal;
			if(neg && (!wz || !dz)) {
				return "-" + out;
			}
			return out;
		}
	}

	/**
	 * Formats the value as an optional whole number followed by a fraction. A fixed denominator in the
	 * pattern (e.g. ?/8) is used directly, otherwise the closest fraction with a denominator of at most
	 * as many digits as the pattern is used. Without a numerator pattern the whole number is folded into
	 * the numerator.
	 */
	public String parseWholeAndFraction(String wholeText, String decimalText) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		boolean wz = true, dz = false;
		// wholeText comes from a truncating format, so it fits an int only for values within the
		// int range.
		int wholeNum = Integer.parseInt(wholeText);                // i.e. "1";
		double decimalNum = Double.parseDouble("." + decimalText);      // i.e. ".333"
		double numerator, denominator;
		char x = 0;
		String acc = "";
		String denominatorText, numeratorText;
		StringBuilder sb = new StringBuilder();
		StringBuilder numSb = new StringBuilder();
		StringBuilder denSb = new StringBuilder();
		Fraction fraction;
		String tempDenom = stripLiterals(denominatorPattern);
		String tempNumer = stripLiterals(numeratorPattern);

		// A numeric denominator pattern such as "8" is used as the fixed denominator; for example
		// 0.3 with "?/8" gives 2/8.
		try {
			// A fixed denominator in the pattern
			denominator = (int) Double.parseDouble(tempDenom);
			numerator = Math.round(decimalNum * denominator);
		} catch(Exception e) {
			// Placeholder denominators throw on parsing and instead give the closest fraction with
			// a denominator below 10 to the power of the placeholder count; for example 0.333 with
			// "?/?" gives 1/3.
			fraction = new Fraction(decimalNum, (int) Math.pow(10, tempDenom.length()) - 1);
			denominator = fraction.getDenominator();
			numerator = fraction.getNumerator();
		}
		// With no numerator placeholders the whole number is folded in; for example 1.5 with "?/2"
		// gives 3/2.
		if(tempNumer.isEmpty()) {
			numerator += wholeNum * denominator;
}

		// Handle the cases where the fraction vanishes or rounds up to a whole number,
		// otherwise keep the numerator and denominator text
		if( numerator == 0) {
			dz = true;
			denominatorText = "";
			numeratorText = "";
		} else if(numerator == denominator) {
			dz = true;
			wholeText = String.valueOf(++wholeNum);
			denominatorText = "";
			numeratorText = "";
		} else {
			denominatorText = String.valueOf((int) denominator);
			numeratorText = String.valueOf((int) numerator);
		}
		int k;
		if(!wholePattern.isEmpty()) {
		k = wholePattern.length() - 1;
		while(k >= 0) {
			while( k >= 0 && "0?#".indexOf(x = wholePattern.charAt(k)) < 0) {
				if (x == '"') {
					int matchIndex = wholePattern.substring(0, k).lastIndexOf('"');
					if(wholePattern.charAt(k - 1) == '\\') {
						acc = x + acc;
					} else if (matchIndex >= 0) {
						if(acc.length() > 0) {
							acc = render.replaceEscapedCharacters(acc);
							tokens.add(new Token(acc));
						}
						tokens.add(new Token(wholePattern.substring(matchIndex + 1, k)));
						k = matchIndex;
						acc = "";
					} else {
						acc = x + acc;
					}
				} else {
					acc = x + acc;
				}
				k--;
			}
			if(!acc.equals("")) {
				tokens.add(new Token(render.replaceEscapedCharacters(acc)));
			}
			if(k >= 0) {
				if(wholeText.length() - 1 < 0) {    // require at least 1 digit
					if(x == '?') {
						tokens.add(new Token(" "));
					}else if( x == '0') {
						tokens.add(new Token("0"));
					}
				} else {
					tokens.add(new Token(String.valueOf(wholeText.charAt(wholeText.length() - 1)), true));
					wholeText = wholeText.substring(0, wholeText.length() - 1);
				}
			}
			acc = "";
			k--;
		}
		k = tokens.size() - 1;
		while( k >= 0) {
			sb.append(tokens.get(k).text);
			if(tokens.get(k).digit && wz && !tokens.get(k).text.equals("0")) { // Leading zeros on whole portion w/ digit placeholders.
				wz = false;
			}
			k--;
		}
		}
		tokens.clear();
		k = 0;
		boolean tag = false;
		// The loop runs one step past the end so the number is placed even when the pattern has no
		// placeholders; the value text is added only once, at the first placeholder run.
		while( k <= denominatorPattern.length() ) {
			while(k <= denominatorPattern.length() - 1 && "0?#0123456789".indexOf(x = denominatorPattern.charAt(k)) < 0) {
				if(x == '"') {
					int matchIndex = denominatorPattern.substring(k + 1).indexOf('"'); // find index of quote closer
					if(matchIndex >= 0) {
						if(acc.length() > 0) {
							tokens.add(new Token(render.replaceEscapedCharacters(acc)));
						}
						tokens.add(new Token(denominatorPattern.substring(k + 1, k + 1 + matchIndex)));
						k += 1 + matchIndex;
						acc = "";
					}
				} else if(x == '\\') {
					k++;
					if(k < denominatorPattern.length()) {
						tokens.add(new Token(String.valueOf(denominatorPattern.charAt(k))));
					}
				} else {
					acc = x + acc;
				}
				k++;
			}
			if(!acc.equals("")) {
				tokens.add(new Token(render.replaceEscapedCharacters(acc)));
			}
			if(!tag) {
				tokens.add(new Token(denominatorText, true));
				tag = true;
		}
			k++;
		}
		k = 0;
		while( k<= tokens.size() - 1) {
			denSb.append(tokens.get(k).text);
			k++;
		}
		tokens.clear();
		tag = false;
		k = 0;
		while( k <= numeratorPattern.length() ) {
			while(k <= numeratorPattern.length() - 1 && "0?#0123456789".indexOf(x = numeratorPattern.charAt(k)) < 0) {
				if(x == '"') {
					int matchIndex = numeratorPattern.substring(k + 1).indexOf('"'); // find index of quote closer
					if(matchIndex >= 0) {
						if(acc.length() > 0) {
							tokens.add(new Token(render.replaceEscapedCharacters(acc)));
						}
						tokens.add(new Token(numeratorPattern.substring(k + 1, k + 1 + matchIndex)));
						k += 1 + matchIndex;
						acc = "";
					}
				} else if(x == '\\') {
					k++;
					if(k < numeratorPattern.length()) {
						tokens.add(new Token(String.valueOf(numeratorPattern.charAt(k))));
					}
				} else {
					acc = x + acc;
				}
				k++;
			}
			if(!acc.equals("")) {
				tokens.add(new Token(render.replaceEscapedCharacters(acc)));
			}
			if(!tag) {
				tokens.add(new Token(numeratorText, true));
				tag = true;
			}
			k++;
		}
		k = 0;
		while( k <= tokens.size() - 1) {
			numSb.append(tokens.get(k).text);
			k++;
		}
		// When nothing was printed but zeros and no fraction is left, the result is "0".
		if(dz) {
			if(wz) {
				return "0";
			} else {
				return sb.toString();
			}
		} else if(wz) {
			return numSb.toString() + "/" + denSb.toString();
		}
		return sb.toString() + numSb.toString() + "/" + denSb.toString();
	}

	/**
	 * Set up for converting a given number to scientific notation and handling the fixed
	 * prefix and number digit format.
	 *
	 * The Scientific pattern has 3 sections. The mantissa part, the E+ and the exponent portion.
	 */
	private String formatScientific(double num, String wholePattern, String wholeDigits, String exponentPattern, String decimalDigits) {
		String wpre = "", wsuf = "", dpre = "", dsuf = "";
		String epre = "", esuf = "", dePre = "", deSuf = "";
		wpre = extractIntegerPattern(wholePattern);
		wsuf = suffixAfter(wholePattern, wpre);
		dpre = extractIntegerPattern(wholeDigits);
		dsuf = suffixAfter(wholeDigits, dpre);
		epre = extractIntegerPattern(exponentPattern);
		esuf = suffixAfter(exponentPattern, epre);
		dePre = extractIntegerPattern(decimalDigits);
		deSuf = suffixAfter(decimalDigits, dePre);
		String wv="", dv="";
		String exponentPrefix = "";
		// The mantissa is scaled to keep as many integer digits as the pattern has before its '.';
		// for example 12345 with "0.00E+00" becomes 1.2345 with exponent 4.
		int accurate = (int) Math.pow(10.0, dpre.length());
		int expCount = 0;
		if(num == 0) {
			exponentPrefix = "E+" + epre;
		} else if (Math.abs(num) < 1) {
			exponentPrefix = "E-" + epre;
			while( Math.abs(num) < accurate ) {
				num *= 10;
				expCount--;
			}
			num /= 10;
			expCount++;
		} else {
			exponentPrefix = "E+" + epre;
			while(Math.abs(num) >= accurate ) {
				num /= 10;
				expCount++;
			}
		}
		dv = decimalFormat.format(num);
		wv = wholeFormat.format(num);
		String dp = formatWholeNumber(wpre, dpre, wv, wsuf, dsuf, dv.substring(dv.indexOf('.') + 1));
		// The exponent sign is carried by the "E+" or "E-" prefix in exponentPrefix, so the minus that
		// formatWholeNumber may print for a negative count is removed below.
		String ep = formatWholeNumber(exponentPrefix, dePre, String.valueOf(expCount), esuf, deSuf, "0");
		// drop a leading minus from the exponent part
		if(ep.charAt(0) == '-') {
			ep = ep.substring(1);
		}
		return dp + ep;
	}

	/**
	 * Given a string, remove the escaped, filler and quoted literal characters, leaving the
	 * characters that affect the number output.
	 * @param original
	 * @return
	 */
	private String stripLiterals(String original) {
		int i = 0;
		StringBuilder result = new StringBuilder();
		int length = original.length();
		while (i < length) {
			char c = original.charAt(i);
			// Escape, filler and repeat characters are dropped together with the character that
			// follows them.
			switch (c) {
				case '\\':
				case '_':
				case '*':
					i++; // skip width character
					break;
				case '\"':
					// Quoted text is skipped up to and including the closing quote.
					i++;
					c = original.charAt(i);
					while ((c != '\"') && (i < length)) {
						i++;
						c = original.charAt(i);
					}
					break;
				default:
					result.append(c);
					break;
			}
			i++;
		}
		return result.toString();
	}

	/**
	 * A digit token carries a printed value digit; only these are counted for grouping and checked
	 * for nonzero values.
	 */
	static class Token {
		public String text;
		public boolean digit;
		public Token(String str) {
			text = str;
			digit = false;
		}
		public Token(String str, boolean flag) {
			text = str;
			digit = flag;
		}
	}
}
