/*
 * Turns a numeric spreadsheet cell value into display text, sometimes with a colour, according to
 * its number format. convertById handles built-in format ids with one switch case each, building a
 * fresh DecimalFormat or EasyDateTime per case. convertByStyle and simpleConvertForCharts take a
 * format code string instead. They first call detectDateOrNumber to classify the code as number,
 * date or unrecognized, then hand off to NumberFormat or DateFormat, falling back to the id-0
 * general case. checkDefaultFormatId lets a caller decide beforehand which of the two paths
 * applies.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.xlsx.helper.DateFormat;
import com.quanelix.office.officex.xlsx.helper.EasyDateTime;
import com.quanelix.office.officex.xlsx.helper.NumberFormat;
import com.quanelix.office.officex.xlsx.helper.XlsxHelper;

import java.text.DecimalFormat;
import java.util.Locale;

public class XlsxNumPropertyHelper {
	public DecimalFormat currDecimal; //Decimal Format

	/**
	 * Built-in ids recognised by checkDefaultFormatId are 0 through 22 and 37 through 49, 36
	 * values in all. Ids outside these, including 23 to 36, are reported as not default.
	 */
	private int[] defaultFormatIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
			37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49 };

	public Locale currLocale; //Locale Currently being used
	/**
	 * Scratch formatter that each convertById case using it reassigns before use, so no pattern
	 * carries over between calls. Concurrent calls on one instance would replace each other's
	 * formatter.
	 */
	private DecimalFormat formatter;
	public XlsxRender render;

	
	/*
	 * Checks formatId to see if it is in the default formatIds list This helps
	 * us understand how we should parse the number
	 */
	public boolean checkDefaultFormatId(int inputId) {
		// Linear scan that stops at the first match. It returns false for any id not in the list,
		// including negatives.
		boolean inDefault = false;

		for (int i = 0; i < defaultFormatIds.length; i++) {
			if (inputId == defaultFormatIds[i]) {
				inDefault = true;
				break;
			}
		}
		return inDefault;
	}

	
	/*
	 * Converts number using the default formatId or the XlsxHelper generated ID
	 */
	public XlsxHelper.ColoredCell convertById(double number, int masterId) {
		XlsxHelper.ColoredCell msCell;
		// Each case builds its own result and returns immediately, so nothing falls through
		// between cases. Only the default branch returns null.
		switch (masterId) {
		// generalFormat
		case 0:
			// Round this number when it is a natural number
			if (number % 1 == 0) {
				// A whole value such as 5.0 goes through eyeballRound rather than being printed
				// directly. Values with a fractional part are printed with String.valueOf as they
				// are.
				msCell = (new XlsxHelper.ColoredCell(String.valueOf(XlsxHelper.eyeballRound(number))));
			}
			// don't do anything
			else {
				msCell = (new XlsxHelper.ColoredCell(String.valueOf(number)));
			}
			return msCell;
			// 0
		case 1:
			formatter = new DecimalFormat("");

			// Cases whose format has no decimals (1, 3) round before formatting. The two-decimal
			// cases (2, 4) format the raw value.
			msCell = (new XlsxHelper.ColoredCell(formatter.format(XlsxHelper.eyeballRound(number))));
			return msCell;
			// 0.00
		case 2:
			formatter = new DecimalFormat("");

			msCell = (new XlsxHelper.ColoredCell(formatter.format(number)));
			return msCell;
		case 3: // #,##0
			formatter = new DecimalFormat("");

			msCell = (new XlsxHelper.ColoredCell(formatter.format(XlsxHelper.eyeballRound(number))));
			return msCell;
		case 4: // #,##0.00
			formatter = new DecimalFormat("");

			msCell = (new XlsxHelper.ColoredCell(formatter.format(number)));
			return msCell;
		case 5: // #,##0_);"$"#,##0\)
			formatter = new DecimalFormat("");

			// Negatives are formatted by their absolute value (number * -1), so the sign is never
			// produced by the formatter. Zero takes the non-negative branch.
			if (number < 0) {
				msCell = (new XlsxHelper.ColoredCell("" + formatter.format(XlsxHelper.eyeballRound(number * -1)) + "" ));
			}

			else {
				msCell = (new XlsxHelper.ColoredCell("" + formatter.format(XlsxHelper.eyeballRound(number))
						+ "\u001b" 
						+ "" ));
			}

			return msCell;
		// #,##0_);Color
		case 6:
			formatter = new DecimalFormat("");

			if (number < 0) {
				msCell = (new XlsxHelper.ColoredCell());
				msCell.Number = ("" + formatter.format(XlsxHelper.eyeballRound(number * -1)) + "" );
				// Only negative values get a colour here. Positive values keep whatever the
				// one-argument constructor sets.
				msCell.Color = (new Color("Red"));
			}

			else {
				msCell = (new XlsxHelper.ColoredCell("" + formatter.format(XlsxHelper.eyeballRound(number)) + "\u001b"
						+ "" ));
			}
			return msCell;
		case 7: // #,##0.00_);"$"#,##0.00\)
			formatter = new DecimalFormat("");

			if (number < 0) {
				msCell = (new XlsxHelper.ColoredCell("" + formatter.format(number * -1) + "\u001b"
						+ "" ));
			}

			else {
				msCell = (new XlsxHelper.ColoredCell("" + formatter.format(number) + "\u001b"
						+ "" ));
			}
			return msCell;
		case 8: // #,##0.00_);Color
			formatter = new DecimalFormat("");

			if (number < 0) {
				msCell = (new XlsxHelper.ColoredCell());
				msCell.Number = ("" + formatter.format(number * -1) + "" );
				msCell.Color = (new Color("Red"));
			}

			else {
				msCell = (new XlsxHelper.ColoredCell("" + formatter.format(number) + "\u001b"
						+ "" ));
			}
			return msCell;
		case 9: // 0%
			// The fraction is multiplied by 100 and then rounded, so 0.256 becomes 25.6 before
			// eyeballRound. This is the only numeric case that skips DecimalFormat.
			msCell = (new XlsxHelper.ColoredCell(XlsxHelper.eyeballRound(number * 100) + ""));
			return msCell;
		case 10: // 0.00%
			formatter = new DecimalFormat("");
			msCell =  (new XlsxHelper.ColoredCell(formatter.format(number * 100) + ""));
			return msCell;
		case 11: // 0.00E+00
			formatter = new DecimalFormat("");
			String toBreak = formatter.format(number);

			// Splits the formatted text at the exponent marker: formnum1 keeps everything up to
			// and including 'E', and the remainder is the exponent. If the text has no 'E',
			// indexOf gives -1, formnum1 becomes empty and the whole text lands in the remainder.
			String formnum1 = toBreak.substring(0, toBreak.indexOf('E') + 1);
			// Values strictly between 0 and 1 have a negative exponent and take their own branch.
			// Zero and negatives take the other one.
			if (number < 1 && number > 0) {
				msCell = (new XlsxHelper.ColoredCell((formnum1 + toBreak.substring(toBreak
						.indexOf('E') + 1))));
			} else {
				msCell = (new XlsxHelper.ColoredCell((formnum1 + "" + toBreak
						.substring(toBreak.indexOf('E') + 1))));
			}
			return msCell;
		case 12: // # ?/?
			formatter = new DecimalFormat("");

			String temp = String.valueOf(formatter.format(number));
			if (temp.contains("")) {
				formatter.applyPattern("");
				String firstNum;
				// The integer part truncates toward zero: floor for non-negative values and ceil
				// for negatives, so -2.5 gives -2 rather than -3.
				if (number >= 0)
					firstNum = String.valueOf(formatter.format(Math.floor(number)));
				else
					firstNum = String.valueOf(formatter.format(Math.ceil(number)));
				if (firstNum.equals(""))
					firstNum = "";
				// Keeps only the digits after the decimal point as the numerator text, and the
				// denominator is 10 raised to that digit count. For digits "25" the numerator is
				// 25 and the denominator 100. If the gcd helper yields 25, the reduced fraction is
				// 1/4 with numden 4.
				temp = temp.substring(temp.indexOf('.') + 1);

				double numerator = Double.parseDouble(temp);
				double denominator = Math.pow(10, temp.length());

				double togcd = XlsxHelper.greatestCommonDenominator(numerator, denominator);

				double numden = denominator / togcd;

				// A reduced denominator below 10 fits the single-digit ?/? layout and is used
				// directly. Otherwise the numerator is rounded via roundDigit and reduced against
				// 10 instead, and reduced numerators 3 and 6 get their own output.
				if (numden < 10) {
					msCell =  (new XlsxHelper.ColoredCell(firstNum + " " + formatter.format(numerator / togcd) + ""
							+ formatter.format(numden)));
				} else {
					double edgeCase;
					numerator = XlsxHelper.roundDigit(numerator, 1);
					togcd = XlsxHelper.greatestCommonDenominator(numerator, 10);
					edgeCase = numerator / togcd;
					if (edgeCase == 3) {
						msCell = (new XlsxHelper.ColoredCell((firstNum + "")));
					} else if (edgeCase == 6) {
						msCell = (new XlsxHelper.ColoredCell((firstNum + "")));
					} else {
						msCell = (new XlsxHelper.ColoredCell((firstNum + " "
								+ formatter.format(numerator / togcd) + "")));
					}
				}
			}

			else {
				msCell = (new XlsxHelper.ColoredCell(temp + "    "));
			}

			return msCell;
		case 13: // # ??/???
			formatter = new DecimalFormat("");
			temp = String.valueOf(formatter.format(number));
			if (temp.contains("")) {
				formatter.applyPattern("");
				String firstNum;
				if (number >= 0)
					firstNum = String.valueOf(formatter.format(Math.floor(number)));
				else
					firstNum = String.valueOf(formatter.format(Math.ceil(number)));
				if (firstNum.equals(""))
					firstNum = "";
				temp = temp.substring(temp.indexOf('.') + 1);

				double numerator = Double.parseDouble(temp);
				double denominator = Math.pow(10, temp.length());

				double togcd = XlsxHelper.greatestCommonDenominator(numerator, denominator);

				double numden = denominator / togcd;
				// Same derivation as case 12, but the ??/??? layout accepts reduced denominators
				// below 100 directly. Otherwise it reduces the rounded numerator against 1000 and
				// truncates 1000 divided by the gcd to an int for the shown denominator.
				if (numden < 100) {
					msCell = (new XlsxHelper.ColoredCell(firstNum + " " + formatter.format(numerator / togcd) + ""
							+ formatter.format(numden)));
				} else {
					numerator = XlsxHelper.roundDigit(numerator, 1);
					togcd = XlsxHelper.greatestCommonDenominator(numerator, 1000);
					int temp_numden1 = (int) (1000 / togcd);

					msCell = (new XlsxHelper.ColoredCell(
							firstNum + " " + formatter.format(numerator / togcd) + "" + temp_numden1));
				}
			} else {
				msCell = (new XlsxHelper.ColoredCell(temp + "      "));
			}
			return msCell;
		case 14: // mm-dd-yy
			// Date and time cases accept only non-negative serial values. A negative serial yields
			// the fill text ###### without constructing an EasyDateTime.
			if (number >= 0) {
				EasyDateTime dateTime = new EasyDateTime(number);

				msCell = (new XlsxHelper.ColoredCell(dateTime.getMonth() + "" + dateTime.getDay() + ""
						+ dateTime.getYear()));
			} else {
				msCell = (new XlsxHelper.ColoredCell("######"));
			}
			return msCell;
		case 15: // d-mmm-yy
			if (number >= 0) {
				EasyDateTime dateTime = new EasyDateTime(number);

				msCell = (new XlsxHelper.ColoredCell(dateTime.getDay() + "" + dateTime.month_3Digit() + ""
						+ dateTime.year_2Digit()));
			} else {
				msCell = (new XlsxHelper.ColoredCell("######"));
			}
			return msCell;
		case 16: // d-mmm
			if (number >= 0) {
				EasyDateTime dateTime = new EasyDateTime(number);

				msCell = (new XlsxHelper.ColoredCell(dateTime.getDay() + "" + dateTime.month_3Digit()));
			} else {
				msCell = (new XlsxHelper.ColoredCell("######"));
			}
			return msCell;
			
		case 17: // mmm-yy
			if (number >= 0) {
				EasyDateTime dateTime = new EasyDateTime(number);

				msCell = (new XlsxHelper.ColoredCell(dateTime.month_3Digit() + "" + dateTime.year_2Digit()));
			} else {
				msCell = (new XlsxHelper.ColoredCell("######"));
			}
			return msCell;
		case 18: // h:mm AM/PM
			if (number >= 0) {
				EasyDateTime dateTime = new EasyDateTime(number);

				// The AM/PM formats 18 and 19 pair hours_Standard with ampm_2Digit. The 24-hour
				// formats 20, 21 and 22 use hours_Military instead.
				msCell = (new XlsxHelper.ColoredCell(dateTime.hours_Standard() + "" + dateTime.minutes_2Digit() + " "
						+ dateTime.ampm_2Digit()));
			}

			else {
				msCell = (new XlsxHelper.ColoredCell("######"));
			}
			return msCell;
		case 19: // h:mm:ss AM/PM
			if (number >= 0) {
				EasyDateTime dateTime = new EasyDateTime(number);

				msCell = (new XlsxHelper.ColoredCell((dateTime.hours_Standard() + "" + dateTime.minutes_2Digit() + ""
						+ dateTime.seconds_2Digit(true) + " " + dateTime.ampm_2Digit())));
			} else {
				msCell = (new XlsxHelper.ColoredCell("######"));
			}
			return msCell;
		case 20: // h:mm
			if (number >= 0) {
				EasyDateTime dateTime = new EasyDateTime(number);

				msCell = (new XlsxHelper.ColoredCell((dateTime.hours_Military() + "" + dateTime.minutes_2Digit())));
			} else {
				msCell = (new XlsxHelper.ColoredCell("######"));
			}
			return msCell;
		case 21: // h:mm:ss
			if (number >= 0) {
				EasyDateTime dateTime = new EasyDateTime(number);

				msCell = (new XlsxHelper.ColoredCell((dateTime.hours_Military() + "" + dateTime.minutes_2Digit() + ""
						+ dateTime.seconds_2Digit(true))));
			} else {
				msCell = (new XlsxHelper.ColoredCell("######"));
			}
			return msCell;
		case 22: // m/d/yy h:mm
			if (number >= 0) {
				EasyDateTime dateTime = new EasyDateTime(number);

				msCell = (new XlsxHelper.ColoredCell((dateTime.getMonth() + "" + dateTime.getDay() + ""
						+ dateTime.getYear() + " " + dateTime.hours_Military() + "" + dateTime.minutes_2Digit())));
			} else {
				msCell = (new XlsxHelper.ColoredCell("######"));
			}
			return msCell;
		case 31: // mm/dd/yyyy
			if (number >= 0) {
				EasyDateTime dateTime = new EasyDateTime(number);

				// Case 31 uses the two-digit month and day getters, whereas case 14 uses getMonth
				// and getDay.
				msCell = (new XlsxHelper.ColoredCell(dateTime.month_2Digit() + "" + dateTime.day_2Digit() + ""
						+ dateTime.getYear()));
			} else {
				msCell = (new XlsxHelper.ColoredCell("######"));
			}
			return msCell;
		case 37: // #,##0 ;(#,##0)
			formatter = new DecimalFormat("");

			if (number < 0) {
				msCell = (new XlsxHelper.ColoredCell("" + formatter.format(XlsxHelper.eyeballRound(number * -1))
						+ "" ));
			}

			else {
				msCell = (new XlsxHelper.ColoredCell((formatter.format(XlsxHelper.eyeballRound(number)))
						+ "\u001b" 
						+ "" ));
			}
			return msCell;
		case 38: // #,##0 ;[Red](#,##0)
			formatter = new DecimalFormat("");

			if (number < 0) {
				// Cases 38 and 40 attach the colour through the two-argument constructor, while
				// cases 6 and 8 set the Color field after construction.
				msCell = (new XlsxHelper.ColoredCell("" + formatter.format(XlsxHelper.eyeballRound(number * -1))
						+ "" , new Color("red")));
			}

			else {
				msCell = (new XlsxHelper.ColoredCell((formatter.format(XlsxHelper.eyeballRound(number)))
						+ "\u001b" 
						+ "" ));
			}
			return msCell;
		case 39: // #,##0.00;(#,##0.00)
			formatter = new DecimalFormat("");

			if (number < 0) {
				msCell = (new XlsxHelper.ColoredCell("" + formatter.format(number * -1)
						+ "" ));
			}

			else {
				msCell = (new XlsxHelper.ColoredCell((formatter.format(number)) + "\u001b"
						+ "" ));
			}
			return msCell;
		case 40: // #,##0.00;[Red](#,##0.00)
			formatter = new DecimalFormat("");

			if (number < 0) {
				msCell = (new XlsxHelper.ColoredCell("" + formatter.format(number * -1)
						+ "" , new Color("red")));
			}

			else {
				msCell = (new XlsxHelper.ColoredCell((formatter.format(number)) + "\u001b"
						+ "" ));
			}
			return msCell;
		case 41: // _(* #,##0_);_(* (#,##0);_(* "-"_);_(@_)
			// Accounting formats split on sign into negative, positive and zero branches. The
			// final else is reached only when none of the comparisons hold, which for a double
			// means NaN.
			if (number < 0) {
				formatter = new DecimalFormat("");
				msCell = (new XlsxHelper.ColoredCell("" + formatter.format(XlsxHelper.eyeballRound(number * -1))
						+ "" ));
			} else if (number > 0) {
				formatter = new DecimalFormat("");
				msCell = (new XlsxHelper.ColoredCell((formatter.format(XlsxHelper.eyeballRound(number)))
						+ "\u001b"
						+ "" ));
			} else if (number == 0) {
				msCell = (new XlsxHelper.ColoredCell(""));
			} else {
				msCell = (new XlsxHelper.ColoredCell("" + number + 27 + ""));
			}

			return msCell;
		case 42: // _(* #,##0_);_(* \(#,##0\);_(* "-"_);_(@_)
			if (number < 0) {
				formatter = new DecimalFormat("");
				msCell = (new XlsxHelper.ColoredCell("" + formatter.format(XlsxHelper.eyeballRound(number))
						+ "" ));
			} else if (number > 0) {
				formatter = new DecimalFormat("");
				msCell = (new XlsxHelper.ColoredCell(formatter.format(XlsxHelper.eyeballRound(number))
						+ "\u001b"
						+ "" ));
			} else if (number == 0) {
				msCell = (new XlsxHelper.ColoredCell(""));
			} else {
				msCell = (new XlsxHelper.ColoredCell("" + number + "\u001b"
						+ ""));
			}

			return msCell;
		case 43: // _(*
			// #,##0.00_);_(*\(#,##0.00\);_(*\"-\"??_);_(@_)
			if (number < 0) {
				formatter = new DecimalFormat("");
				// Cases 43 and 44 pass negatives to the formatter with their sign intact, whereas
				// case 41 formats the absolute value.
				msCell = (new XlsxHelper.ColoredCell("" + formatter.format(number)
						+ "" ));
			} else if (number > 0) {
				formatter = new DecimalFormat("");
				msCell = (new XlsxHelper.ColoredCell(formatter.format(number)
						+ "\u001b"
						+ "" ));
			} else if (number == 0) {
				msCell = (new XlsxHelper.ColoredCell(number
						+ "\u001b" 
						+ ""));
			} else {
				msCell = (new XlsxHelper.ColoredCell("" + number + "\u001b"
						+ ""));
			}

			return msCell;
		case 44: // _((* #,##0.00_);_((* \(#,##0.00\);_((* "-"??_);_(@_)
			if (number < 0) {
				formatter = new DecimalFormat("");
				msCell = (new XlsxHelper.ColoredCell("" + formatter.format(number)
						+ "" ));
			} else if (number > 0) {
				formatter = new DecimalFormat("");
				msCell = (new XlsxHelper.ColoredCell(formatter.format(number)
						+ "\u001b"
						+ "" ));
			} else if (number == 0) {
				msCell = (new XlsxHelper.ColoredCell(number
						+ "\u001b" 
						+ ""));
			} else {
				msCell = (new XlsxHelper.ColoredCell("" + number + "\u001b"
						+ ""));
			}

			return msCell;
			// mm:ss
		case 45:
			if (number >= 0) {
				EasyDateTime dateTime = new EasyDateTime(number);

				msCell = (new XlsxHelper.ColoredCell(dateTime.minutes_2Digit() + "" + dateTime.seconds_2Digit(false)));
			} else {
				msCell = (new XlsxHelper.ColoredCell("######"));
			}
			return msCell;
		case 46:
			if (number >= 0) {
				EasyDateTime dateTime = new EasyDateTime(number);
				formatter = new DecimalFormat("");
				formatter.applyPattern("");
				// Below one day the hour comes straight from EasyDateTime. From one day up, whole
				// days are converted to hours and added: for example, 1.5 with a dateTime.hour of
				// 12 gives 1 * 24 + 12 = 36, so elapsed hours can exceed 23.
				if (number < 1) {
					msCell = (new XlsxHelper.ColoredCell(dateTime.getHour() + "" + dateTime.minutes_2Digit() + ""
							+ dateTime.seconds_2Digit(false)));
				} else {
					msCell = (new XlsxHelper.ColoredCell(formatter.format(Math.floor(number) * 24 + dateTime.hour) + ""
							+ dateTime.minutes_2Digit() + "" + dateTime.seconds_2Digit(false)));
				}
			} else {
				msCell = (new XlsxHelper.ColoredCell("######"));
			}
			return msCell;
		case 47:
			if (number >= 0) {
				EasyDateTime dateTime = new EasyDateTime(number);

				msCell = (new XlsxHelper.ColoredCell(dateTime.minutes_2Digit() + "" + dateTime.seconds_2Digit(true) + ""
						+ dateTime.milliseconds_1Digit()));
			} else {
				msCell = (new XlsxHelper.ColoredCell("######"));
			}
			return msCell;
		case 48: // ##0.0E+0
			formatter = new DecimalFormat("");
			// Caps the fraction digits at two after the formatter is built. The exponent split
			// below works as in case 11.
			formatter.setMaximumFractionDigits(2);
			toBreak = formatter.format(number);

			formnum1 = toBreak.substring(0, toBreak.indexOf('E') + 1);
			if (number < 1 && number > 0) {
				msCell = (new XlsxHelper.ColoredCell((formnum1 + toBreak.substring(toBreak.indexOf('E') + 1))));
			} else {
				msCell = (new XlsxHelper.ColoredCell((formnum1 + "" + toBreak.substring(toBreak
						.indexOf('E') + 1))));
			}
			return msCell;
		case 49: // @
			// The text format @ renders the number exactly as the general case 0 does.
			if (number % 1 == 0) {
				msCell = (new XlsxHelper.ColoredCell(String.valueOf(XlsxHelper.eyeballRound(number))));
			}
			// don't do anything
			else {
				msCell = (new XlsxHelper.ColoredCell(String.valueOf(number)));
			}
			return msCell;
		default:
			// Unlisted ids print to stderr and return null, so callers must check the result
			// before reading Number or Color.
			System.err.println("");
			return null;

		}
	}

	/*
	 * In the event the formatId does not match the default, the style's format
	 * code is parsed directly. The parsing comes down to two basic categories
	 * of Numbers and Dates.
	 */
	public XlsxHelper.ColoredCell convertByStyle(double number, String masterId) {
		// Dispatches on detectDateOrNumber: 0 goes to NumberFormat, 1 to DateFormat, and -1 (a
		// null or unrecognized code) to the general id-0 case. The default branch cannot be
		// reached, since the classifier returns only those three values.
		int numOrDate = detectDateOrNumber(masterId);
		switch (numOrDate) {
		case 0:
			NumberFormat num = new NumberFormat(masterId, number);
			return num.parse();

		case 1:
			DateFormat date = new DateFormat(masterId, number);
			return date.parse();

		case -1:
			return (convertById(number, 0)); // Returns GeneralFormat
		default:
			return null;

		}
	}

	/**
	 * Chart variant of convertByStyle that returns plain text. It uses each helper's
	 * simpleParseForCharts, and for unrecognized codes it keeps only the Number text of the
	 * general-format cell, dropping any colour.
	 */
	public String simpleConvertForCharts(double number, String masterId) {
		int numOrDate = detectDateOrNumber(masterId);
		switch (numOrDate) {
		case 0:
			NumberFormat num = new NumberFormat(masterId, number);
			String res = num.simpleParseForCharts();
			return res;
		case 1:
			DateFormat date = new DateFormat(masterId, number);
			return date.simpleParseForCharts();
		case -1:
			return (convertById(number, 0).Number); // Returns GeneralFormat
		default:
			return null;

		}

	}

	/*
	 * Quick check to determine whether the style code will be number format
	 * code or a date format code
	 */
	public int detectDateOrNumber(String formatCode) {
		// A null code counts as unrecognized, which both callers map to the general format.
		if (formatCode == null) {
			return -1;
		}
		int i = 0;
		while (i < formatCode.length()) {
			char c = formatCode.charAt(i);

			// Scans left to right and returns at the first deciding character, lowercased so 'MM'
			// and 'mm' both count. A backslash skips itself and the escaped character. A quoted
			// literal is skipped through its closing quote, so "\"Qty\" 0" reaches the 0 and
			// returns 0.
			switch (Character.toLowerCase(c)) {
			case '\\':
				i += 2;

				continue;
			case '\"':
				i++;
				while (i < formatCode.length() && formatCode.charAt(i) != '\"')
					i++;
				i++;

				continue;
			// Any date or time letter outside escapes and quotes marks a date: "[h]:mm" returns 1
			// at the first 'm'. A code like "0 days" returns 0 because the 0 comes first.
			case 'y':
			case 'm':
			case 'd':
			case 's':
			case 'h':
				return 1;
			// A bracket section is skipped whole only at position 0, so "[Red]#,##0" ignores the
			// 'd' in Red and returns 0 at '#'. Elsewhere only the '[' itself is stepped over, so
			// the bracket's contents are scanned normally.
			case '[':
				if (i == 0) {
					i++;

					while (i < formatCode.length() && (c = formatCode.charAt(i)) != ']')
						i++;
					i++;

					continue;
				} else {
					i++;
				}
				continue;
			case '#':
			case '0':
				return 0;

			}
			i++;
		}

		// Codes with no digit placeholder and no date letter, such as "General", return -1.
		return -1;
	}

}
