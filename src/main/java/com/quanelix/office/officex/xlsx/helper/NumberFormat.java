/*
 * Renders a double as text according to a spreadsheet number-format string. The constructor splits
 * the format at unquoted, unescaped ';' into positive, negative, zero and text sections, picks one
 * by the sign of the value, and adjusts the value for that section by percent scaling or by
 * dropping the sign. The chosen NumberFormatPiece then classifies its non-text form as whole,
 * decimal, fraction or scientific and cuts the format into sides. It fills digit placeholders from
 * right to left into a shared FormatSegment list, which is joined backwards at the end. parse
 * strips a leading bracketed color before trueParse runs, because both read the piece's mutable
 * full string; simpleParseForCharts skips that step.
 */
package com.quanelix.office.officex.xlsx.helper;

import com.quanelix.office.officex.helper.Color;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberFormat
{
	/**
	 * The three digit placeholders. When digits run out, '0' pads with a zero, '?' pads with a
	 * space and '#' adds nothing, as the fill methods below do case by case.
	 */
	private static String digitChars = "0?#";

	/**
	 * WHOLE, DEC, FRAC and SCINOTE come from determineStyle and pick a branch in trueParse.
	 * POSITIVE, NEGATIVE, ZERO, TEXT and DEFAULT are set by selectPiece as the piece's pieceType,
	 * and fillPlaceholders checks for DEFAULT to handle a leading minus sign.
	 */
	protected static enum style {WHOLE, DEC, FRAC, SCINOTE, DEFAULT, POSITIVE, NEGATIVE, ZERO, TEXT};
	/**
	 * The section picked for num; its full and notxt lengths are cached by the constructor.
	 */
	public NumberFormatPiece trueFormat;

	/**
	 * The value to render. selectPiece rewrites it: it is multiplied by 100 per '%' in the chosen
	 * section, and made positive when the negative section is chosen.
	 */
	public double num;

	/**
	 * selectPiece must run first, since it creates the piece, fills full and notxt, and may change
	 * num before the lengths are cached.
	 */
	public NumberFormat(String formatText, double num)
	{
		this.num = num;
		this.trueFormat = this.selectPiece(formatText);
		this.trueFormat.fullLen = this.trueFormat.full.length();
		this.trueFormat.notxtLen = this.trueFormat.notxt.length();
	}

	/**
	 * parseColor runs before trueParse because it removes a leading "[...]" from full and resets
	 * fullLen, and the split methods used by trueParse read full. Color stays null when the
	 * section does not start with '['.
	 */
	public XlsxHelper.ColoredCell parse()
	{
		XlsxHelper.ColoredCell cell = new XlsxHelper.ColoredCell();
		cell.Color = this.trueFormat.parseColor();
		cell.Number = this.trueFormat.trueParse(this.num);
		return cell;
	}

	/**
	 * No color is extracted here, so a leading bracket stays in full and goes through the
	 * placeholder scan as bracket text.
	 */
	public String simpleParseForCharts()
	{
		return this.trueFormat.trueParse(this.num);
	}

	/**
	 * Returns the dominant piece of the given full format with the correct
	 * corresponding non-text piece.
	 * @param full	The complete format provided by an XL format
	 * @return the piece matching the sign of num
	 */
	private NumberFormatPiece selectPiece(String full)
	{
		int i;
		int len = full.length();
		// Slots in spreadsheet order: positive, negative, zero, text.
		NumberFormatPiece[] pieces = new NumberFormatPiece[4];
		pieces[0] = new NumberFormatPiece();
		pieces[1] = new NumberFormatPiece();
		pieces[2] = new NumberFormatPiece();
		pieces[3] = new NumberFormatPiece();
		// Collects every character outside quotes and brackets, other than escape pairs and '%'.
		// Semicolons are kept so the result can be split into per-section non-text forms that line
		// up with the pieces.
		String txtless = "";
		int arrIndex = 0;
		int start = 0;
		int[] percents = new int[4];

		// Check for literals and build the corresponding non-text representation
		for (i = 0; i < len; i++)
		{
			char chr = full.charAt(i);
			// An unquoted, unescaped ';' closes the current section. The character then falls
			// through to the else branch below, so txtless keeps it as a separator.
			if (chr == ';')
			{
				pieces[arrIndex].full = full.substring(start, i);
				start = i + 1;
				arrIndex++;
			}
			// '\', '_' and '*' each consume the next character. Both characters are left out of
			// txtless, so an escaped ';' does not split sections.
			if (chr == '\\' || chr == '_' || chr == '*')
			{
				// Skip the escaped character
				i++;
			}
			else if (chr == '"')
			{
				// Quoted text is skipped up to its closing quote; the for loop's increment then
				// steps past that quote.
				i++;
				chr = full.charAt(i);
				while (chr != '"' && i < len)
				{
					i++;
					chr = full.charAt(i);
				}
			}
			else if (chr == '[')
			{
				// Bracketed tags such as colors or currency tags are skipped the same way, so they
				// never reach txtless.
				i++;
				chr = full.charAt(i);
				while (chr != ']' && i < len)
				{
					i++;
					chr = full.charAt(i);
				}
			}
			else if (chr == '%')
			{
				// Each '%' in a section multiplies the value by 100 once that section is chosen, so
				// "0%" shows 0.25 as 25 and two '%' signs in one section multiply by 10000.
				percents[arrIndex]++;
			}
			else
			{
				txtless += chr;
			}
		}
		// The last section runs to the end of the string.
		pieces[arrIndex].full = full.substring(start);

		// With no ';' a single section serves every sign. It is marked DEFAULT and num keeps its
		// sign, which fillPlaceholders later strips and writes back in front.
		if (arrIndex < 1)
		{
			pieces[0].full = full;
			pieces[0].notxt = txtless;
			pieces[0].pieceType = style.DEFAULT;
			this.num *= Math.pow(100, percents[0]);
			return pieces[0];
		}

		// String.split drops trailing empty strings, so "0;-0;" yields only two parts; that is why
		// each index below is checked against parts.length.
		String[] parts = txtless.split(";");
		pieces[0].notxt = parts[0];
		// A negative section that was never assigned still holds its initial empty value. It then
		// reuses the positive section, including that section's percent count.
		if (pieces[1].full == "")
		{
			percents[1] = percents[0];
			pieces[1].full = pieces[0].full;
			pieces[1].notxt = pieces[0].notxt;
		}
		else
		{
			pieces[1].notxt = (parts.length > 1) ? parts[1] : "";
		}
		// A missing zero section reuses the positive one. No percent count is needed, because a
		// zero value is never scaled.
		if (pieces[2].full == "")
		{
			pieces[2].full = pieces[0].full;
			pieces[2].notxt = pieces[0].notxt;
		}
		else
		{
			pieces[2].notxt = (parts.length > 2) ? parts[2] : "";
		}
		// A missing text section also falls back to the positive section.
		if (pieces[3].full == "")
		{
			pieces[3].full = pieces[0].full;
			pieces[3].notxt = pieces[0].notxt;
		}
		else
		{
			pieces[3].notxt = (parts.length > 3) ? parts[3] : "";
		}

		// Example: "0%" with 0.25 takes this branch and num becomes 25.0.
		if (this.num > 0)
		{
			pieces[0].pieceType = style.POSITIVE;
			this.num *= Math.pow(100, percents[0]);
			return pieces[0];
		}
		else if (this.num < 0)
		{
			// The sign is dropped because the negative section writes its own marks. With
			// "0%;(0%)" and -0.5, num becomes 0.5 and then 50.0 from the single '%', so the result
			// is "(50%)".
			pieces[1].pieceType = style.NEGATIVE;
			this.num *= -1;
			this.num *= Math.pow(100, percents[1]);
			return pieces[1];
		}
		else if (this.num == 0)
		{
			// Zero needs no scaling, since zero times any power of 100 stays zero.
			pieces[2].pieceType = style.ZERO;
			return pieces[2];
		}

		// Reached only when num is NaN, because all three comparisons above are false for NaN.
		pieces[3].pieceType = style.TEXT;
		return pieces[3];
	}

	/**
	 * A class for storing the different parts of number format. These pieces are
	 * split into using a format string and a non-text version of a format string
	 * <p>
	 * format string: <code>"(* #,##0.00_-);* #,##0.00;* "-"??_-;_-@_-"</code><br>
	 * non-text version: <code>(#,##0.00);#,##0.00;"-"??</code>
	 *
	 */
	public static class NumberFormatPiece
	{
		/**
		 * Set from the chosen section; parseColor may later cut a leading bracket off it.
		 */
		public String full; //Format string of this piece
		public String notxt; //Non-text format that matches full
		public int fullLen;
		public int notxtLen;
		/**
		 * In decimal style, lside is the part of full before the first unescaped '.' and rside is
		 * the part after it. In fraction style they split full where the numerator's digit run
		 * starts. In scientific style they split full around "E+".
		 */
		public String lside;  //left side of format string before decimal
		public String l_notxt; //Non-text left side
		/**
		 * Scientific style only: lside cut at its own decimal point.
		 */
		public String l_leftDec;
		public String l_rightDec;
		public int l_notxtLen;
		public String rside; //Right side of format string after decimal
		public String r_notxt; //Non-text right side
		/**
		 * In fraction style this holds the numerator part of rside, and r_rightDec holds the rest
		 * starting with '/'. In scientific style the pair is rside cut at its decimal point.
		 */
		public String r_leftDec;
		public String r_rightDec;
		public int r_notxtLen;
		public style pieceType;

		/**
		 * Number of digit placeholders in the denominator part; parseFraction uses it as the power
		 * of ten for the denominator.
		 */
		protected int fracLen; //Length of the fraction

		/**
		 * Scratch list reused by every fill method. Each method clears it at the start and builds
		 * it right to left, so the calls must not overlap.
		 */
		private ArrayList<FormatSegment> segments = new ArrayList<FormatSegment>();
		/**
		 * Set by the first bracket handled in any fill method of this piece and never cleared.
		 * After that, a ']' adds nothing to the output and the characters inside later brackets
		 * are read as plain text.
		 */
		private boolean bracketSeen = false;

		public NumberFormatPiece()
		{
			this.full = "";
			this.notxt = "";
		}

		/**
		 * Finds the style of the given number format based on general structure
		 */
		private style determineStyle()
		{
			// Matches placeholders, a '/', then at least one placeholder; for example "# ?/?"
			// matches on "?/?".
			Pattern p = Pattern.compile("[?0#]*\\/[?0#]+");
			Matcher m = p.matcher(this.notxt);

			if (m.find())
			{
				// The split uses the first '/' in notxt, which need not be the one the pattern
				// matched.
				this.l_notxt = this.notxt.substring(0, this.notxt.indexOf('/'));
				this.l_notxtLen = this.l_notxt.length();

				this.r_notxt = this.notxt.substring(this.notxt.indexOf('/') + 1);
				this.r_notxtLen = this.r_notxt.length();

				this.fracLen = 0;
				for (int i = 0; i < this.r_notxtLen; i++)
				{
					if (NumberFormat.digitChars.indexOf(this.r_notxt.charAt(i)) > -1)
					{
						this.fracLen++;
					}
				}
				// A slash format with no placeholders after the first '/' returns DEFAULT.
				// trueParse has no branch for DEFAULT and falls through to its default case.
				if (this.fracLen > 0)
				{
					this.splitFraction();
					return style.FRAC;
				}
				else
				{
					return style.DEFAULT;
				}
			}
			// Only an uppercase "E+" selects scientific style; "E-" and lowercase "e" are not
			// checked.
			if (this.notxt.contains("E+"))
			{
				this.splitScientific();
				return style.SCINOTE;
			}
			if (this.notxt.contains("."))
			{
				// lside is cut with an escape-aware scan, so an escaped point such as "\." in full
				// is not taken as the decimal point. The notxt cut can use plain indexOf because
				// notxt has its escapes removed already.
				this.lside = this.leftOfDecimal(this.full);
				this.rside = this.rightOfDecimal(this.full, this.lside);
				this.l_notxt = this.notxt.substring(0, this.notxt.indexOf('.'));
				this.r_notxt = this.notxt.substring(this.notxt.indexOf('.') + 1);
				return style.DEC;
			}

			// No slash, exponent or point, so every placeholder belongs to the integer part.
			return style.WHOLE;
		}

		/**
		 * Copies text up to the first '.' that is not the second character of an escape pair. For
		 * example, "0\.0.00" gives "0\.0", and "#,##0.00" gives "#,##0".
		 */
		private String leftOfDecimal(String text)
		{
			String out = "";
			for (int i = 0; i < text.length(); i++)
			{
				if (text.charAt(i) == '\\' || text.charAt(i) == '_' || text.charAt(i) == '*')
				{
					out += text.charAt(i);
					out += text.charAt(++i);
					continue;
				}
				if (text.charAt(i) == '.')
				{
					break;
				}
				else
				{
					out += text.charAt(i);
				}
			}
			return out;
		}

		/**
		 * Skips leftString plus one character, the point, so leftString must be leftOfDecimal's
		 * result for the same text. When the text has no point, the start index is past the end
		 * and the result is "".
		 */
		private String rightOfDecimal(String text, String leftString)
		{
			String out = "";
			for (int i = leftString.length() + 1; i < text.length(); i++)
			{
				out += text.charAt(i);
			}
			return out;
		}

		/**
		 * Splits the fraction into left and right pieces and sets class variables
		 * lside, rside, r_leftDec, and r_rightDec
		 */
		private void splitFraction()
		{
			int i;
			int split;
			boolean grabDigit = true;

			// Find the "/" splitting the left side from the right side
			for (i = this.fullLen - 1; i >= 0; i--)
			{
				if (this.full.charAt(i) == '"')
				{
					i--;
					while (this.full.charAt(i) != '"')
					{
						i--;
					}
				}
				if (this.full.charAt(i) == ']')
				{
					i--;
					while (this.full.charAt(i) != '[')
					{
						i--;
					}
				}
				// At the first '/' found, i steps onto the character before it and the scan stops,
				// leaving i on the last character of the numerator side.
				if (this.full.charAt(i) == '/')
				{
					i--;
					if (i > -1 && this.full.charAt(i) != '\\' || this.full.charAt(i) != '_'
							|| this.full.charAt(i) != '*')
					{
						break;
					}
				}
			}

			// Find the left side decimal
			for (split = i; split >= 0; split--)
			{
				if (grabDigit)
				{
					if (NumberFormat.digitChars.indexOf(this.full.charAt(split)) > -1)
					{
						grabDigit = false;
					}
				}
				else
				{
					if (NumberFormat.digitChars.indexOf(this.full.charAt(split)) == -1)
					{
						split++;
						break;
					}
				}
			}

			this.lside = this.full.substring(0, split);
			this.rside = this.full.substring(split);

			// Finds the '/' inside rside. For "??/??" this gives r_leftDec "??" and r_rightDec
			// "/??".
			for (i = 0; this.rside.charAt(i) != '/'; i++)
			{
			}
			this.r_leftDec = this.rside.substring(0, i);
			this.r_rightDec = this.rside.substring(i);
		}

		private void splitScientific()
		{
			int fullIndex = this.full.indexOf("E+");
			int notxtIndex = this.notxt.indexOf("E+");
			// Leaves the sides unset when full has no "E+" or begins with it.
			if (fullIndex < 1 || fullIndex > this.fullLen - 1)
			{
				return;
			}

			// The split is made only when notxt has a placeholder directly on each side of "E+".
			if (NumberFormat.digitChars.indexOf(this.notxt.charAt(notxtIndex - 1)) > -1
					&& NumberFormat.digitChars.indexOf(this.notxt.charAt(notxtIndex + 2)) > -1)
			{
				this.lside = this.full.substring(0, fullIndex);
				this.rside = this.full.substring(fullIndex + 2);
				this.l_notxt = this.notxt.substring(0, notxtIndex);
				this.r_notxt = this.notxt.substring(notxtIndex + 2);
			}

			// For "0.00E+00", this gives l_leftDec "0", l_rightDec "00", r_leftDec "00" and an
			// empty r_rightDec.
			this.l_leftDec = this.leftOfDecimal(this.lside);
			this.l_rightDec = this.rightOfDecimal(this.lside, this.l_leftDec);

			this.r_leftDec = this.leftOfDecimal(this.rside);
			this.r_rightDec = this.rightOfDecimal(this.rside, this.r_leftDec);
		}

		/**
		 * Fills the placeholders of fmt with digits from the right. Each outer pass takes one run
		 * of non-placeholder text plus the placeholder that ends it, and the segments are stored
		 * in reverse output order. For example, "000" with "5" gives "005".
		 */
		private String fillPlaceholders(String fmt, String digits)
		{
			this.segments.clear();
			boolean comma = false;
			boolean neg = false;
			int len = digits.length();
			int i = len - 1;
			int fmtBlock = -1;
			String tempOut = "";
			char digit = (char) 0;

			// Only a DEFAULT piece can still carry a minus sign. The sign is removed, and i moves
			// down one so it still points at the last remaining digit.
			if (this.pieceType == style.DEFAULT && digits.charAt(0) == '-')
			{
				neg = true;
				digits = digits.substring(1);
				i--;
			}

			for (int j = fmt.length() - 1; j >= 0; j--)
			{
				while (j >= 0 && NumberFormat.digitChars.indexOf((digit = fmt.charAt(j))) < 0)
				{
					// A quote preceded by a backslash is kept as a character. Otherwise the
					// pending text is flushed and the quoted text becomes one segment without its
					// quotes, and j jumps to the opening quote.
					if (digit == '"')
					{
						int k = fmt.substring(0, j).lastIndexOf('"');
						if (fmt.charAt(j - 1) == '\\')
						{
							tempOut = digit + tempOut;
						}
						else if (k >= 0)
						{
							if (tempOut.length() > 0)
							{
								String out = this.stripEscapes(tempOut);
								this.segments.add(new FormatSegment(out));
							}
							this.segments.add(new FormatSegment(fmt.substring(k + 1, j)));
							j = k;
							tempOut = "";
						}
						else
						{
							tempOut = digit + tempOut;
						}
					}
					else if (digit == ']')
					{
						if (!this.bracketSeen)
						{
							this.bracketSeen = true;
							int k = fmt.substring(0, j).lastIndexOf('[');
							k++;
							if (fmt.charAt(j - 1) == '\\')
							{
								tempOut = digit + tempOut;
							}
							else if (k >= 0)
							{
								if (tempOut.length() > 0)
								{
									tempOut = this.stripEscapes(tempOut);
									this.segments.add(new FormatSegment(tempOut));
								}
								int l = fmt.substring(k, j).indexOf('$');
								if (l > -1)
								{
									int n = fmt.substring(k, j).indexOf('-');
									if (n > -1)
									{
										this.segments.add(new FormatSegment(fmt.substring(k + l + 1, k + n)));
									}
									else
									{
										this.segments.add(new FormatSegment(fmt.substring(k + l + 1, j)));
									}
								}
								else
								{
									tempOut = digit + tempOut;
								}
								j = k - 1;
								tempOut = "";
							}
							else
							{
								tempOut = digit + tempOut;
							}
						}
					}
					else
					{
						tempOut = digit + tempOut;
					}
					j--;
				}

				// A text run made of exactly one comma is kept as the grouping flag and is not
				// written.
				if (tempOut.equals(","))
				{
					comma = true;
				}
				else
				{
					String out = this.stripEscapes(tempOut);
					this.segments.add(new FormatSegment(out));
					// j >= 0 means the run ended on a placeholder, which takes the next digit from
					// the right. When the digits are used up, the placeholder pads according to
					// its kind.
					if (j >= 0)
					{
						if (i < 0)
						{
							if (digit == '?')
							{
								this.segments.add(new FormatSegment(" "));
							}
							else if (digit == '0')
							{
								this.segments.add(new FormatSegment("0"));
							}
						}
						else
						{
							this.segments.add(new FormatSegment(String.valueOf(digits.charAt(i)), true));
							// fmtBlock remembers the list position of the leftmost digit placed so
							// far.
							fmtBlock = this.segments.size() - 1;
						}
						i--;
					}
				}
				tempOut = "";
			}

			// Surplus digits are inserted right after fmtBlock, so they appear to the left of the
			// leftmost placeholder but stay behind any text in front of it. For example, "$0" with
			// "123" gives "$123".
			while (i >= 0)
			{
				this.segments.add(fmtBlock + 1, new FormatSegment(digits.charAt(i), true));
				fmtBlock++;
				i--;
			}

			// Counts digit segments from the right and puts a comma in front of the segment where
			// the count passes two. It then restarts the count, skipping the last two list entries
			// and the leftmost digit.
			if (comma)
			{
				int ctr = 0;
				for (int j = 0; j < this.segments.size(); j++)
				{

					if (this.segments.get(j).literal)
					{
						ctr++;
					}
					if (ctr > 2 && j < this.segments.size() - 2)
					{
						if (j != fmtBlock)
						{
							this.segments.get(j).text = "," + this.segments.get(j).text;
						}
						ctr = 0;
					}
				}
			}

			String out = "";
			// The list holds the output in reverse, so it is joined from the end.
			for (int j = this.segments.size() - 1; j >= 0; j--)
			{
				out += this.segments.get(j).text;
			}
			if (neg)
			{
				out = "-" + out;
			}

			return out;
		}

		/**
		 * For formats with a decimal point.
		 * <p>
		 * Fills in the non-fractional piece of the format with the correct number
		 * based on the available number of digits than can be displayed
		 *
		 * @param fmt
		 *            The format string in focus
		 * @param digits
		 *            The digits of the number being parsed using fmt
		 * @param replaceLimit
		 *            The number of situations to replace with digits
		 * @return text The format string with replaced characters
		 */
		private String fillDecimal(String fmt, String digits, int replaceLimit)
		{
			// Fills the fraction-side placeholders of fmt with digits. replaceLimit is the number
			// of places available; while fewer digits remain than places, placeholders on the
			// right are padded, which gives trailing zeros after a decimal point.
			this.segments.clear();
			int len = fmt.length();
			int i = replaceLimit;
			int j = digits.length() - 1;
			String tempOut = "";
			char digit = (char) 0;

			// If there are more digits than places then round and update i
			if (replaceLimit > 0 && j + 1 > replaceLimit)
			{
				int leadingZeroes = 0;
				while (digits.charAt(leadingZeroes) == '0')
				{
					leadingZeroes++;
				}

				// Round off the extra digits and adjust the string accordingly
				digits = new DecimalFormat("###############################")
						.format(XlsxHelper.roundDigit(Double.parseDouble(digits), (j + 1) - replaceLimit));
				digits = digits.substring(0, replaceLimit);
				j = digits.length() - 1;

				if (leadingZeroes > 0)
				{
					for (int n = 0; n < leadingZeroes; n++)
					{
						digits = "0" + digits;
					}
					digits = digits.substring(0, j + 1);
				}
			}

			// Same right-to-left run scan as fillPlaceholders, but here the digits are the
			// fraction digits.
			for (i = len - 1; i >= 0; i--)
			{
				while (i >= 0 && NumberFormat.digitChars.indexOf((digit = fmt.charAt(i))) < 0)
				{
					if (digit == '"')
					{
						int k = fmt.substring(0, i).lastIndexOf('"');
						if (fmt.charAt(i - 1) == '\\')
						{
							tempOut = digit + tempOut;
						}
						else if (k >= 0)
						{
							if (tempOut.length() > 0)
							{
								tempOut = this.stripEscapes(tempOut);
								this.segments.add(new FormatSegment(tempOut));
							}
							this.segments.add(new FormatSegment(fmt.substring(k + 1, i)));
							i = k;
							tempOut = "";
						}
					}
					else if (digit == ']')
					{
						if (!this.bracketSeen)
						{
							this.bracketSeen = true;
							int k = fmt.substring(0, i).lastIndexOf('[');
							if (fmt.charAt(i - 1) == '\\')
							{
								tempOut = digit + tempOut;
							}
							else if (k >= 0)
							{
								if (tempOut.length() > 0)
								{
									tempOut = this.stripEscapes(tempOut);
									this.segments.add(new FormatSegment(tempOut));
								}
								int l = fmt.substring(k, i).indexOf('$');
								if (l > -1)
								{
									int n = fmt.substring(k, i).indexOf('-');
									if (n > -1)
									{
										this.segments.add(new FormatSegment(fmt.substring(k + l + 1, k + n)));
									}
									else
									{
										this.segments.add(new FormatSegment(fmt.substring(k + l + 1, i)));
									}
								}
								else
								{
									tempOut = digit + tempOut;
								}
								i = k - 1;
								tempOut = "";
							}
							else
							{
								tempOut = digit + tempOut;
							}
						}
					}
					else
					{
						tempOut = digit + tempOut;
					}
					i--;
				}

				tempOut = this.stripEscapes(tempOut);
				this.segments.add(new FormatSegment(tempOut));

				if (i >= 0)
				{
					// For "000" with digits "5" and a limit of 3, the two rightmost zeros are
					// padded, the limit drops to 1, matches the one remaining digit and becomes
					// -1, and the last placeholder takes '5', giving "500".
					if (j + 1 < replaceLimit)
					{
						if (digit == '?')
						{
							this.segments.add(new FormatSegment(" "));
						}
						else if (digit == '0')
						{
							this.segments.add(new FormatSegment("0"));
						}
						replaceLimit--;

						if (replaceLimit == j + 1)
						{
							replaceLimit = -1;
						}
					}
					else
					{
						// A limit of -1 means every remaining placeholder takes a real digit.
						replaceLimit = -1;
						this.segments.add(new FormatSegment(String.valueOf(digits.charAt(j)), true));
						j--;
					}
				}
				tempOut = "";
			}

			// Digits left over once the placeholders are used up go in front of the leftmost
			// placeholder's output. When text leads the format, they are placed after that text.
			if (!this.segments.isEmpty())
			{
				if (!this.segments.get(this.segments.size() - 1).literal)
				{
					while (j >= 0)
					{
						this.segments.add(this.segments.size() - 1, new FormatSegment(digits.charAt(j), true));
						j--;
					}
				}
				else
				{
					// Once we deplete the string format of any other digit sequences place the rest of the digits in plain.
					while (j >= 0)
					{
						this.segments.add(new FormatSegment(digits.charAt(j), true));
						j--;
					}
				}
			}

			String out = "";
			for (i = this.segments.size() - 1; i >= 0; i--)
			{
				out += this.segments.get(i).text;
			}

			return out;
		}

		/**
		 * Renders a format that has no number to put in it. Text is kept, '0' becomes "0", '?'
		 * becomes a space and '#' becomes nothing. Unlike the other fill methods, bracket contents
		 * are written out as they are.
		 */
		public String parseNoNum(String fmt, int replaceLimit)
		{
			this.segments.clear();
			int len = fmt.length();
			int i = replaceLimit;
			String tempOut = "";
			char digit = (char) 0;

			for (i = len - 1; i >= 0; i--)
			{
				while (i >= 0 && NumberFormat.digitChars.indexOf((digit = fmt.charAt(i))) < 0)
				{
					if (digit == '"')
					{
						int k = fmt.substring(0, i).lastIndexOf('"');
						if (fmt.charAt(i - 1) == '\\')
						{
							tempOut = digit + tempOut;
						}
						else if (k >= 0)
						{
							if (tempOut.length() > 0)
							{
								this.segments.add(new FormatSegment(this.stripEscapes(tempOut)));
							}
							this.segments.add(new FormatSegment(fmt.substring(k + 1, i)));
							i = k;
							tempOut = "";
						}
					}
					else if (digit == ']')
					{
						if (!this.bracketSeen)
						{
							this.bracketSeen = true;
							int k = fmt.substring(0, i).lastIndexOf('[');
							if (fmt.charAt(i - 1) == '\\')
							{
								tempOut = digit + tempOut;
							}
							else if (k >= 0)
							{
								if (tempOut.length() > 0)
								{
									tempOut = this.stripEscapes(tempOut);
									this.segments.add(new FormatSegment(tempOut));
								}

								// Here k is the '[' itself, so i = k followed by i-- resumes left
								// of the bracket.
								this.segments.add(new FormatSegment(fmt.substring(k + 1, i)));
								i = k;
								tempOut = "";
							}
							else
							{
								tempOut = digit + tempOut;
							}
						}
					}
					else
					{
						tempOut = digit + tempOut;
					}
					i--;
				}

					this.segments.add(new FormatSegment(this.stripEscapes(tempOut)));
					if (i >= 0)
					{
						if (digit == '?')
						{
							this.segments.add(new FormatSegment(" "));
						}
						else if (digit == '0')
						{
							this.segments.add(new FormatSegment("0"));
						}
						replaceLimit--;
					}
				tempOut = "";
			}

			String out = "";
			for (i = this.segments.size() - 1; i >= 0; i--)
			{
				out += this.segments.get(i).text;
			}

			return out;
		}

		/**
		 * For fractional formats.
		 * <p>
		 * Returns a format string representing the fractional piece of a number
		 * and its corresponding format
		 *
		 * @param fractionNumbers
		 *            the digits after the decimal point
		 * @return A formated fraction to continue parsing
		 */
		public String parseFraction(String fractionNumbers)
		{
			// Renders the numerator and denominator of the fraction part. Placeholders on each
			// side become literal-flagged segments, and each run of them is then replaced by one
			// segment holding the whole number.
			this.segments.clear();
			int i = this.r_rightDec.length() - 1;
			String tempOut = "";
			String out = "";
			char digit = (char) 0;

			int numerator;
			// The fraction is read in base ten: with two denominator placeholders, ".75" gives
			// 75/100, and it becomes 3/4 when the helper returns their common divisor 25.
			int denominatorBase = (int) Math.pow(10, this.fracLen);
			// scale the fractional digits to the denominator base
			int num = (int) Math.floor(Double.parseDouble("." + fractionNumbers) * denominatorBase);
			int denominator;

			// Reduce the fraction
			int gcd = XlsxHelper.greatestCommonDenominator(num, denominatorBase);
			numerator = num / gcd;
			denominator = denominatorBase / gcd;

			String denominatorPlaceholder = String.valueOf(denominator);
			String numeratorPlaceholder = String.valueOf(numerator);


			// r_rightDec starts with '/', so that character ends up as plain text in front of the
			// denominator.
			for (i = this.r_rightDec.length() - 1; i >= 0; i--)
			{
				while (i >= 0 && NumberFormat.digitChars.indexOf((digit = this.r_rightDec.charAt(i))) < 0)
				{
					if (digit == '"')
					{
						int k = this.r_rightDec.substring(0, i).lastIndexOf('"');
						if (this.r_rightDec.charAt(i - 1) == '\\')
						{
							tempOut = digit + tempOut;
						}
						else if (k >= 0)
						{
							if (tempOut.length() > 0)
							{
								tempOut = this.stripEscapes(tempOut);
								this.segments.add(new FormatSegment(tempOut));
							}
							this.segments.add(new FormatSegment(this.r_rightDec.substring(k + 1, i)));
							i = k;
							tempOut = "";
						}
					}
					else if (digit == ']')
					{
						if (!this.bracketSeen)
						{
							this.bracketSeen = true;
							int k = this.r_rightDec.substring(0, i).lastIndexOf('[');
							if (this.r_rightDec.charAt(i - 1) == '\\')
							{
								tempOut = digit + tempOut;
							}
							else if (k >= 0)
							{
								if (tempOut.length() > 0)
								{
									tempOut = this.stripEscapes(tempOut);
									this.segments.add(new FormatSegment(tempOut));
								}
								this.segments.add(new FormatSegment(this.r_rightDec.substring(k + 1, i)));
								i = k;
								tempOut = "";
							}
							else
							{
								tempOut = digit + tempOut;
							}
						}
					}
					else
					{
						tempOut = digit + tempOut;
					}
					i--;
				}
				{
					tempOut = this.stripEscapes(tempOut);
					this.segments.add(new FormatSegment(tempOut));
					if (i >= 0)
					{
						if (digit == '?')
						{
							// Here '#' falls into the else branch and also gets a literal "0";
							// these segments are only markers for the replacement step below.
							this.segments.add(new FormatSegment(" ", true));
						}
						else
						{
							this.segments.add(new FormatSegment("0", true));
						}
					}
				}
				tempOut = "";
			}

			// Insert the denominator into the literal range
			for (i = this.segments.size() - 1; i >= 0; i--)
			{
				if (this.segments.get(i).literal)
				{
					// Skip higher literals
					while (i >= 0 && this.segments.get(i).literal)
					{
						this.segments.remove(i);
						i -= 2;
					}
					i += 2;
					this.segments.add(i, new FormatSegment(denominatorPlaceholder));
				}
			}

			// Now that the denominator is in place, parse the left format to write the numerator out
			for (i = this.segments.size() - 1; i >= 0; i--)
			{
				tempOut += this.segments.get(i).text;
			}
			out = tempOut;
			tempOut = "";
			this.segments.clear();

			// The numerator is built the same way from r_leftDec. Quoted text here is added to the
			// pending text rather than kept as its own segment.
			for (i = this.r_leftDec.length() - 1; i >= 0; i--)
			{
				while (i >= 0 && NumberFormat.digitChars.indexOf((digit = this.r_leftDec.charAt(i))) < 0)
				{
					if (digit == '"')
					{
						int k = this.r_leftDec.substring(0, i).lastIndexOf('"');
						if (this.r_leftDec.charAt(i - 1) == '\\')
						{
							tempOut = digit + tempOut;
						}
						else if (k >= 0)
						{
							tempOut = this.r_leftDec.substring(k + 1, i) + tempOut;
							i = k;
						}
					}
					else if (digit == ']')
					{
						if (!this.bracketSeen)
						{
							this.bracketSeen = true;
							int k = this.r_leftDec.substring(0, i).lastIndexOf('[');
							if (this.r_leftDec.charAt(i - 1) == '\\')
							{
								tempOut = digit + tempOut;
							}
							else if (k >= 0)
							{
								if (tempOut.length() > 0)
								{
									tempOut = this.stripEscapes(tempOut);
									this.segments.add(new FormatSegment(tempOut));
								}
								this.segments.add(new FormatSegment(this.r_leftDec.substring(k + 1, i)));
								i = k;
								tempOut = "";
							}
							else
							{
								tempOut = digit + tempOut;
							}
						}
					}
					else
					{
						tempOut = digit + tempOut;
					}
					i--;
				}
				{
					tempOut = this.stripEscapes(tempOut);
					this.segments.add(new FormatSegment(tempOut));
					if (i >= 0)
					{
						if (digit == '?')
						{
							this.segments.add(new FormatSegment(" ", true));
						}
						else
						{
							this.segments.add(new FormatSegment("0", true));
						}
					}
				}
				tempOut = "";
			}

			// Insert the numerator into the literal range
			for (i = this.segments.size() - 1; i >= 0; i--)
			{
				if (this.segments.get(i).literal)
				{
					// Skip higher literals
					while (i >= 0 && this.segments.get(i).literal)
					{
						this.segments.remove(i);
						i -= 2;
					}
					i += 2;
					this.segments.add(i, new FormatSegment(numeratorPlaceholder));
				}
			}

			tempOut = "";
			for (i = this.segments.size() - 1; i >= 0; i--)
			{
				tempOut += this.segments.get(i).text;
			}
			// The numerator goes in front of "/denominator", so "??/??" with .75 gives "3/4".
			out = tempOut + out;

			return out;
		}

		/**
		 * Removes every backslash that is not directly followed by another one, so a doubled
		 * backslash leaves one. Each '_' becomes character 27 while the character after it stays,
		 * and '*' fill marks are dropped, leaving their fill character once.
		 */
		private String stripEscapes(String out)
		{
			if (out.contains("\\"))
			{
				out = Pattern.compile("(?!<=\\\\)\\\\(?!\\\\)").matcher(out).replaceAll(""); // remove escaped characters
			}
			if (out.contains("_"))
			{
				out = Pattern.compile("_").matcher(out).replaceAll(String.valueOf((char) 27)); // escape escape characters
			}
			if (out.contains("*"))
			{
				out = Pattern.compile("\\*").matcher(out).replaceAll(""); // remove fill with next char
			}
			return out;
		}

		/**
		 * Returns a formatted String of a Number
		 * a non-text format string given the style
		 */
		public String trueParse(double num)
		{
			String text;
			// determineStyle also fills the side fields that the branches below read, so it must
			// run first on every call, including the recursive call for negatives.
			style formatStyle = this.determineStyle();
			String commaFree;

			if (formatStyle == style.WHOLE)
			{
				DecimalFormat df = new DecimalFormat("0");
				// Whole formats fill the entire full string, text included.
				commaFree = String.valueOf(df.format(XlsxHelper.eyeballRound(num)));
				text = this.fillPlaceholders(this.full, commaFree);
				return text;
			}

			// ROOT symbols keep '.' as the separator, and the "0.0" prefix always gives at least
			// one fraction digit, so indexOf('.') below always finds the point. For example,
			// 12.345 gives "12.345".
			DecimalFormat df = new DecimalFormat("0.0#########################", DecimalFormatSymbols.getInstance(Locale.ROOT));
			df.setMaximumFractionDigits(25);
			String decimalString = String.valueOf(df.format(num));

			// DOWN truncates toward zero, so -2.5 gives "-2". From here on, df is this truncating
			// integer formatter, which the scientific branches reuse.
			df = new DecimalFormat("0");
			df.setRoundingMode(RoundingMode.DOWN);
			String trunc = String.valueOf(df.format(num));
			String fractional = decimalString.substring(decimalString.indexOf('.') + 1);
			int trunclen = trunc.length();
			int fraclen = fractional.length();

			switch (formatStyle)
			{
				// Each placeholder right of the point counts as one place, with at least one
				// place. For 9.996 with "0.00", HALF_UP gives "10.0", so trunc is "10", fractional
				// is "0", and fillDecimal pads it to "00", giving "10.00".
				case DEC:
					// Rounding to the shown decimal places first lets a carry reach the integer part.
					int places = 0;
					for (int k = 0; k < this.r_notxt.length(); k++)
					{
						if (NumberFormat.digitChars.indexOf(this.r_notxt.charAt(k)) > -1)
						{
							places++;
						}
					}
					DecimalFormat rf = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
					rf.setMaximumFractionDigits(Math.max(places, 1));
					rf.setRoundingMode(RoundingMode.HALF_UP);
					String rounded = rf.format(num);
					trunc = rounded.substring(0, rounded.indexOf('.'));
					fractional = rounded.substring(rounded.indexOf('.') + 1);
					String leftside = this.fillPlaceholders(this.lside, trunc);
					// replaceLimit here is the full length of the right-hand non-text part, not
					// just its placeholder count.
					return leftside + "." + this.fillDecimal(this.rside, fractional, this.r_notxt.length());
					
				case FRAC:
					// The integer part goes into lside and the unrounded fraction digits into
					// parseFraction. With "# ??/??" and 1.75, this gives "1 3/4".
					return this.fillPlaceholders(this.lside, trunc) + this.parseFraction(fractional);
				case SCINOTE:
					// Re-splits notxt at "E+"; the branches below are chosen by where '.' sits in
					// the mantissa format.
					String[] parts = this.splitExponent();
					this.l_notxt = parts[0];
					this.r_notxt = parts[1];

					String exp = "0";
					String fl_left = "";
					String fl_right = "";
					String fl_exp = "0";
					String tempText = "";
					String tempExp = "";
					String fmt_temp = "";

					// Handle negatives
					if (num < 0)
					{
						// The magnitude is formatted and the sign written in front.
						return "-" + this.trueParse(-num);
					}

					// No point in the mantissa, so only trunc is used and the fraction digits are
					// ignored. The exponent counts the characters that follow the kept leading
					// characters of the rounded integer.
					if (this.l_notxt.indexOf('.') < 0)
					{
						// No decimal. Format: "#E+0\\_-"
						if (trunclen > 2)
						{
							tempText = String.valueOf(df.format(XlsxHelper.roundDigit(Double.parseDouble(trunc), trunclen - 1)));
							fl_left = tempText.substring(0, 2);
							if (fl_left.charAt(1) == '0')
							{
								fl_exp = String.valueOf(tempText.substring(1).length());
							}
							else
							{
								fl_exp = String.valueOf(tempText.substring(2).length());
							}
						}
						else if (trunclen == 2)
						{
							tempText = String.valueOf(XlsxHelper.roundDigit(Double.parseDouble(trunc), 1));
							fl_left = tempText.substring(0, 2);
							fl_exp = "1";
						}
						else
						{
							fl_left = trunc;
							fl_exp = "0";
						}

						fl_left = this.fillPlaceholders(this.l_leftDec, fl_left);

						fl_exp = this.fillPlaceholders(this.r_leftDec, fl_exp);

						// When the exponent format has a point, the part after it is rendered
						// without a number.
						if (this.r_notxt.indexOf('.') > -1)
						{
							fmt_temp = this.parseNoNum(this.r_rightDec, this.r_notxt.length());
							return fl_left + "E+" + fl_exp + "." + fmt_temp;
						}
						else
						{
							return fl_left + "E+" + fl_exp;
						}
					}

					// The mantissa format starts with a point, so every mantissa digit sits after
					// it; for a long integer, the exponent is the length of the rounded integer.
					if (this.l_notxt.indexOf('.') == 0)
					{
						// All decimals. Format: ".0#E+0\\_-"
						if (trunclen > 2)
						{
							tempText = String.valueOf(df.format(XlsxHelper.roundDigit(Double.parseDouble(trunc), trunclen - 2)));
							fl_left = tempText;
							fl_exp = String.valueOf(tempText.length());

							tempExp = this.parseNoNum(this.l_leftDec, this.l_notxt.length());
							fl_left = this.fillDecimal(this.l_rightDec, fl_left,
									this.l_notxt.substring(this.l_notxt.indexOf('.') + 1).length());

							fl_exp = this.fillPlaceholders(this.r_leftDec, fl_exp);

							tempText = "";
							if (this.r_notxt.indexOf('.') > -1)
							{
								tempText = "." + this.parseNoNum(this.r_rightDec, this.r_notxt.length());
							}

							return tempExp + "." + fl_left + "E+" + fl_exp + tempText;
						}
						else if (trunclen == 2)
						{
							tempText = String.valueOf(XlsxHelper.roundDigit(Double.parseDouble(trunc), 1));

							tempExp = this.parseNoNum(this.l_leftDec, this.l_notxt.length());
							fl_left = this.fillDecimal(this.l_rightDec, tempText,
									this.l_notxt.substring(this.l_notxt.indexOf('.') + 1).length());

							fl_exp = "2";
							fl_exp = this.fillPlaceholders(this.r_leftDec, fl_exp);

							tempText = this.parseNoNum(this.r_rightDec, this.r_notxt.length());
							return tempExp + "." + fl_left + "E+" + fl_exp + "." + tempText;
						}
						else
						{
							tempText = String.valueOf(Double.parseDouble(trunc));
							tempExp = this.parseNoNum(this.l_leftDec, this.l_notxt.length());
							fl_left = this.fillDecimal(this.l_rightDec, tempText,
									this.l_notxt.substring(this.l_notxt.indexOf('.') + 1).length());
							fl_exp = this.fillPlaceholders(this.r_leftDec, "0");

							tempText = this.parseNoNum(this.r_rightDec, this.r_notxt.length());
							return tempExp + "." + fl_left + "E+" + fl_exp + "." + tempText;
						}

					}
					else if (this.l_notxt.indexOf('.') == 1)
					{
						// One before the decimal. Format: "0.0E+0\\_-"

						if (trunclen > 2)
						{
							tempText = String.valueOf(df.format(XlsxHelper.roundDigit(Double.parseDouble(trunc), trunclen - 2)));

							fl_left = tempText.substring(0, 1);
							tempExp = tempText.substring(1, 3);
							fl_exp = String.valueOf(tempText.length() - 1);

							fl_left = this.fillPlaceholders(this.l_leftDec, fl_left);

							fl_right = this.fillDecimal(this.l_rightDec, tempExp,
									this.l_notxt.substring(this.l_notxt.indexOf('.') + 1).length());

							fl_exp = this.fillPlaceholders(this.r_leftDec, fl_exp);

							if (this.r_notxt.indexOf('.') > -1)
							{
								fmt_temp = "." + this.parseNoNum(this.r_rightDec, this.r_notxt.length());
							}

							return fl_left + "." + fl_right + "E+" + fl_exp + fmt_temp;

						}
						else if (trunclen == 2)
						{
							fl_left = trunc.substring(0, 1);
							tempExp = trunc.substring(1);

							fl_left = this.fillPlaceholders(this.l_leftDec, fl_left);

							fl_right = this.fillDecimal(this.l_rightDec, tempExp,
									this.l_notxt.substring(this.l_notxt.indexOf('.') + 1).length());

							fl_exp = this.fillPlaceholders(this.r_leftDec, "1");

							tempText = this.parseNoNum(this.r_rightDec, this.r_notxt.length());
							return fl_left + "." + fl_right + "E+" + fl_exp + "." + tempText;
						}
						else
						{
							fl_exp = "0";
							tempExp = "0";
							String sign = "E+";

							// Moves past the leading zeros of a value below one. For 0.0025 with
							// "0.0E+0", zeros is 2, trunc becomes "2", fractional becomes "5" and
							// the exponent becomes "3", giving "2.5E-3". The loop guard keeps at
							// least one fraction character.
							if (trunc.equals("0") && num > 0)
							{
								// A value below one moves past its leading zeros, giving a negative exponent.
								int zeros = 0;
								while (zeros < fractional.length() - 1 && fractional.charAt(zeros) == '0')
								{
									zeros++;
								}
								trunc = fractional.substring(zeros, zeros + 1);
								fractional = fractional.substring(zeros + 1);
								fraclen = fractional.length();
								fl_exp = String.valueOf(zeros + 1);
								sign = "E-";
							}

							if (fraclen > 2)
							{
								tempExp = String.valueOf(XlsxHelper.roundDigit(Double.parseDouble(fractional), fraclen))
										.substring(0, 1);
							}
							else
							{
								tempExp = fractional;
							}

							fl_left = this.fillPlaceholders(this.l_leftDec, trunc);

							fl_right = this.fillDecimal(this.l_rightDec, tempExp,
									this.l_notxt.substring(this.l_notxt.indexOf('.') + 1).length());

							// This branch fills the exponent from the whole rside rather than
							// r_leftDec.
							fl_exp = this.fillPlaceholders(this.rside, fl_exp);

							return fl_left + "." + fl_right + sign + fl_exp;
						}
					}
					else
					{
						// Two before the decimal: "00.00E+0\\_-"
						if (trunclen > 2)
						{
							tempText = String.valueOf(XlsxHelper.roundDigit(Double.parseDouble(trunc), trunclen - 3));

							fl_left = tempText.substring(0, 2);
							tempExp = tempText.substring(2, 4);
							fl_exp = String.valueOf(tempText.substring(2).length());

							fl_left = this.fillPlaceholders(this.l_leftDec, fl_left);

							fl_right = this.fillDecimal(this.l_rightDec, tempExp,
									this.l_notxt.substring(this.l_notxt.indexOf('.') + 1).length());

							fl_exp = this.fillPlaceholders(this.r_leftDec, fl_exp);

							tempText = this.parseNoNum(this.r_rightDec, this.r_notxt.length());

							return fl_left + "." + fl_right + "E+" + fl_exp + "." + tempText;
						}
						else if (trunclen == 2)
						{
							fl_left = trunc.substring(0, 2);
							fl_right = "0";
							fl_exp = "1";
							tempExp = trunc.substring(2) + fl_right;

							fl_left = this.fillPlaceholders(this.l_leftDec, fl_left);

							fl_right = this.fillDecimal(this.l_rightDec, tempExp,
									this.l_notxt.substring(this.l_notxt.indexOf('.') + 1).length());

							fl_exp = this.fillPlaceholders(this.r_leftDec, fl_exp);

							tempText = this.parseNoNum(this.r_rightDec, this.r_notxt.length());
							return fl_left + "." + fl_right + "E+" + fl_exp + "." + tempText;
						}
						else
						{
							if (fraclen > 2)
							{
								tempExp = String.valueOf(XlsxHelper.roundDigit(Double.parseDouble(fractional), fraclen - 1))
										.substring(0, 2);
							}
							else
							{
								tempExp = fractional;
							}
							fl_left = "0";
							fl_exp = "0";

							fl_left = this.fillPlaceholders(this.l_leftDec, trunc);

							fl_right = this.fillDecimal(this.l_rightDec, tempExp,
									this.l_notxt.substring(this.l_notxt.indexOf('.') + 1).length());

							fl_exp = this.fillPlaceholders(this.r_leftDec, fl_exp);

							tempText = this.parseNoNum(this.r_rightDec, this.r_notxt.length());
							return fl_left + "." + fl_right + "E+" + fl_exp + "." + tempText;
						}
					}

				// DEFAULT style from a slash format without denominator placeholders ends here and
				// returns a fixed marker string.
				default:
					return "br0ke";
			}
		}

		/**
		 * When full starts with '[', the bracket content is passed to Color and the bracket is cut
		 * from full, with fullLen reset. Any exception, including an empty full, a missing ']' or
		 * a rejected color, returns null; full changes only after the Color is built.
		 */
		private Color parseColor()
		{
			try
			{
				if (this.full.charAt(0) != '[')
				{
					return null;
				}
				else
				{
					Color color = new Color(this.full.substring(1, this.full.indexOf(']')));
					this.full = this.full.substring(this.full.indexOf(']') + 1);
					this.fullLen = this.full.length();
					return color;
				}
			}
			catch (Exception e)
			{
				return null;
			}
		}

		/**
		 * Splits the non-text format at "E+" into its mantissa and exponent
		 * parts. Both entries stay null if the format does not have digit
		 * placeholders on both sides of "E+".
		 *
		 * @return the mantissa format and the exponent format
		 */
		private String[] splitExponent()
		{
			String[] output = new String[2];
			int l = this.notxt.indexOf("E+");

			if (NumberFormat.digitChars.indexOf(this.notxt.charAt(l - 1)) > -1
					&& NumberFormat.digitChars.indexOf(this.notxt.charAt(l + 2)) > -1)
			{
				output[0] = this.notxt.substring(0, l);
				output[1] = this.notxt.substring(l + 2);
			}
			return output;
		}
	}

	/**
	 * One piece of output text. The literal flag marks digit segments placed from the number (or
	 * placeholder markers in parseFraction), which the comma grouping and fraction replacement
	 * steps look for.
	 */
	private static class FormatSegment
	{
		public String text;
		public boolean literal;

		public FormatSegment(String text)
		{
			this.text = text;
			this.literal = false;
		}

		public FormatSegment(String text, boolean literal)
		{
			this.text = text;
			this.literal = literal;
		}

		public FormatSegment(char c, boolean literal)
		{
			this.text =  String.valueOf(c);
			this.literal = literal;
		}
	}
}
