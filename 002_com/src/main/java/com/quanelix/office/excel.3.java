package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This class provides all of the functionality related to excel.
 */
public final class excel extends FormatFilter implements DocumentInputInterface
{
	/**
	 * Renders val in the layout chosen by nFormatId and copies the text into pText from index 0.
	 * pText must hold at least as many chars as the result, or getChars throws
	 * IndexOutOfBoundsException. No terminator is written, so chars past the result keep their old
	 * content. The return value is always 0.
	 */
	private static int formatValue(int nFormatId, double val, char[] pText, BiffContext pContext)
	{
		int nRet = 0;
		String s = null;
		byte[] byteStr1 = null;
		byte[] byteStr2 = null;
		byte[] byteStr3 = null;

		// By default use the English Locale.
		Locale[] arg = new Locale[1];
		// The locale sits in a one-element array so that detectBuiltinFormatId can replace it
		// along with the id. Only the SimpleDateFormat cases read it; DecimalFormat and the
		// month-name helpers ignore it.
		arg[0] = new Locale ("English");

		// Is this a user defined format ID?
		if (containsFormatId (pContext, nFormatId))
		{
			// Re-evaluate the value and locale.
			nFormatId = detectBuiltinFormatId (nFormatId, pContext, arg);
		}

		switch (nFormatId)
		{
			case 1:
				// DecimalFormat rounds half-even, so 2.5 gives "2" and 3.5 gives "4".
				DecimalFormat qq = new DecimalFormat ("#0");
				s = new String (qq.format (val));
				break;
			case 2:
				qq = new DecimalFormat ("0.00");
				s = new String (qq.format (val));
				break;
			case 3:
				// DecimalFormat takes the grouping size from the last separator, so "#,#,##0"
				// still groups by three, like "#,##0": 1234567 gives "1,234,567".
				if (val >= 1000000)
					qq = new DecimalFormat ("#,#,##0");
				else
					qq = new DecimalFormat ("#,##0");
				s = new String (qq.format (val));
				break;
			case 4:
				// format is "#,##0.00;[Red](#,##0.00)"
				if (val >= 1000000)
					qq = new DecimalFormat ("#,#,##0.00");
				else
					qq = new DecimalFormat ("#,##0.00");
				s = new String (qq.format (val));
				break;
			case 5:
				// format is "$#,##0;($#,##0)"
			case 6:
				// format is "$#,##0;[Red]($#,##0)"
				if (val >= 1000000)
					qq = new DecimalFormat ("\u00A4#,#,##0");
				else
					qq = new DecimalFormat ("\u00A4#,##0");

				// The (int) casts drop the fraction toward zero before formatting, and values
				// beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE. For example,
				// -1234.9 gives "(" + symbol + "1,234)".
				if (0D > val)
					s = new String ("(" + qq.format (-(int) val) + ")");
				else
					s = new String (qq.format ((int) val));
				break;
			case 7:
				// format is "$#,##0.00;($#,##0.00)"
				qq = new DecimalFormat ("\u00A4#,##0.00");
				if (val >= 0)
					s = new String (qq.format (val));
				else
					s = new String ("(" + qq.format (-val) + ")");
				break;
			case 8:
				// format is "$#,##0.00;[Red]($#,##0.00)"
				qq = new DecimalFormat ("\u00A4#,##0.00");
				s = new String (qq.format (val));
				break;
			case 9:
				// multiplies by 100, rounds and adds the % sign
				s = new String ((int) (val * 100 + 0.5) + "%");
				break;
			case 10:
				// format is "0.00%"
				qq = new DecimalFormat ("0.00");
				// The cast binds to val alone, so the multiply runs in float precision: 0.1234
				// gives "12.34%".
				s = new String (qq.format ((float) val * 100) + "%");
				break;
			case 11:
				// format is "0.00E00"
				qq = new DecimalFormat ("0.00E00");
				s = new String (qq.format (val));
				break;
			case 13:
				// format is "0.0%"
				qq = new DecimalFormat ("0.0");
				String fillup = new String (qq.format ((float) (val * 100)));
				s = fillup + "%";
				break;
			case 14:
			case 31:
				// format is "mm/dd/yyyy" or "dd mon yy"
				qq = new DecimalFormat ("0000");
				DecimalFormat qq1 = new DecimalFormat ("#0");

				int[] year = new int[1];
				int[] month = new int[1];
				int[] day = new int[1];
				int ret = splitDate (val, year, month, day);

				// Month and day are unpadded and the year is padded to four digits, so a
				// single-digit month prints as one digit.
				s = new String (qq1.format (month[0]) + "/" + qq1.format (day[0]) + "/" + qq.format (year[0]));
				break;
			case 15:
				// format is "dd-mmm-yy"
				qq = new DecimalFormat ("00");
				qq1 = new DecimalFormat ("#0");

				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				// Truncate the year to the hundredths.					
				if (year[0] > 1999)
					year[0] = year[0] - 2000;
				else
					year[0] = year[0] - 1900;

				fillup = getMonthName (month[0], 1);
				s = new String (qq1.format (day[0]) + "-" + fillup + "-" + qq.format (year[0]));
				break;
			case 16:
				// format is "dd-mmm"
				qq = new DecimalFormat ("#0");

				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				fillup = getMonthName (month[0], 1);
				s = new String (qq.format (day[0]) + "-" + fillup);
				break;
			case 17:
				// format is "mmm-yy"
				qq = new DecimalFormat ("00");

				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				// Truncate the year to the hundredths.					
				if (year[0] > 1999)
					year[0] = year[0] - 2000;
				else
					year[0] = year[0] - 1900;

				fillup = getMonthName (month[0], 1);
				s = new String (fillup + "-" + qq.format (year[0]));
				break;
			case 18:
				// format is "h:mm AM/PM"
				qq = new DecimalFormat ("00");
				qq1 = new DecimalFormat ("#0");

				int[] hour = new int[1];
				int[] minute = new int[1];

				int second[] = new int[1];
				ret = splitTime (val, hour, minute, second);

				// 12-hour clock: 0 and 12 show as 12
				if (hour[0] > 11)
				{
					// Example: hour 13 gives (24 % 12) + 1 = 1, so "1:05 PM". Hour 0 gives 12,
					// which is the AM midnight case.
					s = new String (qq1.format ((hour[0] + 11) % 12 + 1) + ":" + qq.format (minute[0]) + " PM");
				}
				else
				{
					s = new String (qq1.format ((hour[0] + 11) % 12 + 1) + ":" + qq.format (minute[0]) + " AM");
				}
				break;
			case 19:
				// format is "h:mm:ss AM/PM"
				qq = new DecimalFormat ("00");
				qq1 = new DecimalFormat ("#0");

				hour = new int[1];
				minute = new int[1];
				second = new int[1];

				ret = splitTime (val, hour, minute, second);

				// 12-hour clock: 0 and 12 show as 12
				if (hour[0] > 11)
				{
					s = new String (qq1.format ((hour[0] + 11) % 12 + 1) + ":" + qq.format (minute[0]) + ":" + qq.format (second[0]) + " PM");
				}
				else
				{
					s = new String (qq1.format ((hour[0] + 11) % 12 + 1) + ":" + qq.format (minute[0]) + ":" + qq.format (second[0]) + " AM");
				}
				break;
			case 20:
				// format is "h:mm"
				qq = new DecimalFormat ("00");
				qq1 = new DecimalFormat ("#0");

				hour = new int[1];
				minute = new int[1];

				second = new int[1];
				ret = splitTime (val, hour, minute, second);

				s = new String (qq1.format (hour[0]) + ":" + qq.format (minute[0]));
				break;
			case 21:
				// format is "h:mm:ss"
				qq = new DecimalFormat ("00");
				qq1 = new DecimalFormat ("#0");

				hour = new int[1];
				minute = new int[1];
				second = new int[1];

				ret = splitTime (val, hour, minute, second);

				s = new String (qq1.format (hour[0]) + ":" + qq.format (minute[0]) + ":" + qq.format (second[0]));
				break;
			case 22:
				// format is "m/d/yy h:mm
				qq = new DecimalFormat ("00");
				qq1 = new DecimalFormat ("#0");

				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				// Truncate the year to the hundredths.					
				if (year[0] > 1999)
					year[0] = year[0] - 2000;
				else
					year[0] = year[0] - 1900;

				hour = new int[1];
				minute = new int[1];

				// The seconds go into a throwaway array because this layout has no seconds field.
				ret = splitTime (val, hour, minute, new int[1]);
				s = new String (qq1.format (month[0]) + "/" + qq1.format (day[0]) + "/" + qq.format (year[0]) + " " + qq1.format (hour[0]) + ":" + qq.format (minute[0]));
				break;
			case 37:
			case 38:
				// format is "#,##0;(#,##0)
				if (val >= 1000000)
					qq = new DecimalFormat ("#,#,##0");
				else
					qq = new DecimalFormat ("#,##0");

				if (0D > val)
					s = new String ("(" + qq.format (-val) + ")");
				else
					s = new String (qq.format (val));
				break;
			case 39:
			case 40:
				// format is "#,##0.00;(#,##0.00)
				qq = new DecimalFormat ("#,##0.00");
				if (0D <= val)
					s = new String (qq.format (val));
				else
					s = new String ("(" + qq.format (-val) + ")");
				break;
			case 41:
				// format is "_(* #,##0_);_(* (#,##0);_(*  ""-"" _);_(@_)"
				qq = new DecimalFormat ("#,##0");
				// The minus sign from DecimalFormat takes the place of one pad space, so both
				// signs line up: -5 gives " -5" and 5 gives "  5".
				if (0D > val)
					s = new String (" " + qq.format ((int) val));
				else
					s = new String ("  " + qq.format ((int) val));
				break;
			case 42:
				//  format is "_($* #,##0_);_($* (#,##0);_($* ""-""_);_(@_)"
				qq = new DecimalFormat ("\u00A4#,##0");

				// Only this branch keeps the fraction and lets DecimalFormat round it half-even.
				// The other branches truncate with an int cast.
				if (val >= 1000000)
				{
					DecimalFormat qqq = new DecimalFormat ("\u00A4#,#,##0");
					s = new String (" " + qqq.format (val));
				}
				else if (0D > val)
				{
					s = new String (" " + qq.format ((int) val));
				}
				else
				{
					s = new String ("  " + qq.format ((int) val));
				}
				break;
			case 43:
				// format is "_(* #,##0.00_);_(* (#,##0.00);_(* ""-""??_);_(@_)"
				qq = new DecimalFormat ("#,##0.00");
				if (0D > val)
					s = new String (" " + qq.format (val));
				else
					s = new String ("  " + qq.format (val));
				break;
			case 44:
				// format is "_($* #,##0.00_);_($* (#,##0.00);_($* ""-""??_);_(@_)"
				qq = new DecimalFormat ("\u00A4#,##0.00");
				if (0D > val)
					s = new String (" " + qq.format (val));
				else
					s = new String ("  " + qq.format (val));
				break;
			case 45:
				// format is "mm:ss"
				qq = new DecimalFormat ("00");

				hour = new int[1];
				minute = new int[1];
				second = new int[1];

				ret = splitTime (val, hour, minute, second);

				// Hours are dropped, so only the minutes and seconds fields are shown.
				s = new String (qq.format (minute[0]) + ":" + qq.format (second[0]));
				break;
			case 46:
				// format is "[h]:mm:ss"
				qq = new DecimalFormat ("00");

				hour = new int[1];
				minute = new int[1];
				second = new int[1];

				ret = splitTime (val, hour, minute, second);

				// With zero hours the hour field is omitted but its colon is kept, so 5 minutes 30
				// seconds prints ":05:30".
				if (hour[0] > 0)
					s = new String (hour[0] + ":" + qq.format (minute[0]) + ":" + qq.format (second[0]));
				else
					s = new String (":" + qq.format (minute[0]) + ":" + qq.format (second[0]));
				break;
			case 47:
				// format is "mm:ss.0"
				qq = new DecimalFormat ("00");
				// The leading space in the pattern is a literal prefix. Seconds are whole ints, so
				// the tenths digit is always 0: minute 4, second 7 gives "04: 07.0".
				DecimalFormat qqcorrupt = new DecimalFormat (" 00.0");

				hour = new int[1];
				minute = new int[1];
				second = new int[1];

				ret = splitTime (val, hour, minute, second);

				s = new String (qq.format (minute[0]) + ":" + qqcorrupt.format (second[0]));
				break;
			case 160:
				// "label" periods
				s = new String ("Period " + (int) val);
				break;
			case 161:
				// format is "yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];

				ret = splitDate (val, year, month, day);
				year[0] -= 1900;
				SimpleDateFormat qqq = new SimpleDateFormat ("yyyy", arg[0]);
				// The deprecated Date constructor takes years since 1900 and zero-based months,
				// and is lenient, so out-of-range parts roll over into the next field. It uses the
				// default time zone, which matches the formatter's zone, so the printed fields
				// come back unchanged.
				java.util.Date date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 162:
				// format is "d/mmm/yy"
				year = new int[1];
				month = new int[1];
				day = new int[1];

				ret = splitDate (val, year, month, day);
				getMonthName (month[0], 1);
				qqq = new SimpleDateFormat ("d/MMM/yy", arg[0]);

				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 163:
				// format is "0.000"
				qq = new DecimalFormat ("0.000");
				s = new String (qq.format (val));
				break;
			case 164:
				// format is "###,###,##0.0"
				qq = new DecimalFormat ("###,###,##0.0");
				fillup = new String (qq.format (((float) val) * 100));
				s = fillup + "%";
				break;
			case 165:
				// format is "dd-mmm-yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];

				ret = splitDate (val, year, month, day);

				fillup = getMonthName (month[0], 1);
				s = new String (day[0] + "-" + fillup + "-" + year[0]);
				break;
			case 166:
				// format is date dd/mmm
				year = new int[1];
				month = new int[1];
				day = new int[1];

				ret = splitDate (val, year, month, day);

				fillup = getMonthName (month[0], 1);
				s = new String (day[0] + "/" + fillup);
				break;
			case 167:
				// format is "$#,##0.00;($#,##0.00)"
				if (val > 999999.0)
				{
					qq = new DecimalFormat ("\u00A4#,#,#,##0.00");
					s = new String (qq.format (val));
				}
				else
				{
					qq = new DecimalFormat ("\u00A4#,##0.00");
					s = new String (qq.format ((float) val));
				}

				break;
			case 168:
				// format is "#,##0.000000;-#,##0.000000"
				qq = new DecimalFormat ("#,##0.000000");
				s = new String (qq.format (val));
				break;
			case 169:
				// format is "#,##0.0000000;-#,##0.0000000"
				qq = new DecimalFormat ("#,##0.0000000");
				s = new String (qq.format (val));
				break;
			case 170:
				// format is "#,##0.0000;(#,##0.0000)"
				qq = new DecimalFormat ("#,##0.0000");
				s = new String (qq.format (val));
				break;
			case 171:
				// format is "#,##0.0"					
				qq = new DecimalFormat ("#,##0.0");
				s = new String (qq.format (val));
				break;
			case 172:
				// format is "dd MMMM yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("dd MMMM yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 173:
				//{ dd-MMM-yy }
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("dd-MMM-yy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 174:
				//{ "[$-409]MMM-dd" }
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				fillup = getMonthName (month[0], 1);
				s = new String (fillup + "-" + day[0]);
				break;
			case 175:
				// format is "$#,##0.00;($#,##0.00)"
				qq = new DecimalFormat ("\u00A4#,##0.00");
				if (val < 0)
					s = new String ("(") + new String (qq.format ((float) -val)) + new String (")");
				else
					s = new String (qq.format ((float) val));
				break;
			case 176:
				// format is "dddd"
				s = getDayName ((int) val);
				break;
			case 177:
				// integer, negatives in parentheses
				if (val >= 0)
				{
					s = new String (Integer.toString ((int) val));
				}
				else
				{
					s = new String ("(" + (-1 * (int) val) + ")");
				}
				break;
			case 178:
				// format is ""#,##0.00"" + SPACE + ""\""USD\""""
				if (val > 0)
				{
					if (val >= 1000000)
						qq = new DecimalFormat ("#,#,##0.00");
					else
						qq = new DecimalFormat ("#,##0.00");
					fillup = new String (qq.format ((float) val));
					s = fillup + " USD";
				}
				else
				{
					s = new String ("");
				}
				break;
			case 179:
				// format is "MMMM d, yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("MMMM d, yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 180:
				// 'format is "#,##0.00 ""?"""
				qq = new DecimalFormat ("#,##0.00 ");
				fillup = new String (qq.format (val));
				s = fillup + " ";
				fillup = new String (new char[]
				{ (char) 128
				});
				s = s + fillup;
				break;
			case 181:
				// format is "d.M.yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("d.M.yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 182:
				// format is "d. MMMM yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("d. MMMM yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 183:
				// format is "d-MMM-yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("d-MMM-yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 184:
				// dd/mm/yy
				qq = new DecimalFormat ("00");
				qq1 = new DecimalFormat ("#0");

				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				// Truncate the year to the hundredths.					
				if (year[0] > 1999)
					year[0] = year[0] - 2000;
				else
					year[0] = year[0] - 1900;
				s = new String (qq1.format (month[0]) + "/" + qq1.format (day[0]) + "/" + qq.format (year[0]));
				break;
			case 185:
				// format is "#,##0.000"
				qq = new DecimalFormat ("#,##0.000");
				s = new String (qq.format (val));
				break;
			case 186:
				// format is "R #,##0.00"
				qq = new DecimalFormat ("R #,##0.00");
				s = new String (qq.format (val));
				break;
			case 187:
				// format is ""R"#,##0.00 ""Fr""
				s = new String (new char[]
				{ (char) 128
				});
				qq = new DecimalFormat ("#,##0.00 ");
				fillup = s + " ";
				fillup += new String (qq.format (val));
				s = fillup;
				break;
			case 188:
				// format is dd/mm
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("dd/MM", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 189:
				// dd/mm/yy
				if (0 == ((int) val))
				{
					s = new String ("00/01/00");
				}
				else
				{
					year = new int[1];
					month = new int[1];
					day = new int[1];
					ret = splitDate (val, year, month, day);
					year[0] -= 1900;
					qqq = new SimpleDateFormat ("dd/MM/yy", arg[0]);

					// Java months start at 0 for January.
					date = new java.util.Date (year[0], month[0] - 1, day[0]);
					s = new String (qqq.format (date));
				}
				break;
			case 190:
				// dd MMM yyyy 
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("d MMM yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 191:
				// dd/MM/yyyy
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				// java.util.Date counts years from 1900; its months start at 0 for January.
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("dd/MM/yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 192:
				// format is "EEEE, MMMM dd, yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;
				getMonthName (month[0], 0);

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("EEEE, MMMM dd, yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 193:
				// MM/dd/yyyy 
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("MM/dd/yyyy", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 194:
				// format is "00000000"
				qq = new DecimalFormat ("00000000");
				// Zero-padded to eight digits: 42 gives "00000042". Fractions are rounded away.
				s = new String (qq.format (val));
				break;
			case 195:
				// format is "00""-""00""-""00"
				qq = new DecimalFormat ("00");
				// Splits a six-digit number into three pairs: 123456 gives 12.3456 → "12", (int)
				// 1234.56 % 100 = 34 → "34", and 123456 % 100 = 56 → "56", so the result is
				// "12-34-56".
				s = new String (qq.format (val / 10000) + "-" + qq.format ((int) (val / 100) % 100) + "-" + qq.format (val % 100));
				break;
			case 196:
				// format is "MMM/yy" or (MMM/yyyy)
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("MMM/yy", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 197:
				// M + 0.00
				qq = new DecimalFormat ("0.00");
				s = new String ("+" + qq.format ((float) val));
				break;
			case 198:
				// M - 0.00
				qq = new DecimalFormat ("0.00");
				s = new String ("-" + qq.format ((float) val));
				break;
			case 199:
				// M + 0
				qq = new DecimalFormat ("0");
				s = new String ("+" + qq.format ((float) val));
				break;
			case 200:
				// M - 0
				qq = new DecimalFormat ("0");
				s = new String ("-" + qq.format ((float) val));
				break;
			case 201:
				// V + 00
				qq = new DecimalFormat ("00");
				s = new String ("V" + qq.format ((float) val));
				break;
			case 202:
				// V"""""" - """""" + 00
				qq = new DecimalFormat ("00");
				s = new String (qq.format ((float) val));
				break;
			case 203:
				// M  - 0.0%
				qq = new DecimalFormat ("0.0");
				// Negative values already carry DecimalFormat's minus sign, so "+" is added only
				// for zero and above: 0.05 gives "+5.0%".
				if (val < 0)
					s = new String ((qq.format ((float) (val * 100))) + "%");
				else
					s = new String ("+" + (qq.format ((float) (val * 100))) + "%");
				break;
			case 204:
				// [$-10409]0
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);
				qq = new DecimalFormat ("0");
				// Prints only the day of the month taken from the serial date.
				s = new String (qq.format (day[0]));
				break;
			case 205:
				// format is "MMMM yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("MMMM yyyy", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 206:
				// 0.00"€";\-
				qq = new DecimalFormat ("0.00");

				// Only an exact zero shows the dash. A tiny nonzero value still formats, for
				// example as "0.00".
				if (val == 0)
					s = new String ("-");
				else
					s = new String (qq.format ((float) val) + "€");
				break;
			case 207:
				// 0.00;\-
				qq = new DecimalFormat ("0.00");

				if (val == 0)
					s = "-";
				else
					s = new String (qq.format ((float) val));
				break;
			case 208:
			case 209:
				// [$€-1]#,##0.00;([$€-1]#,##0.00)
				if (nFormatId == 208)
					qq = new DecimalFormat ("\u0080#,##0.00");
				else
					qq = new DecimalFormat ("\u00A3#,##0.00");
				if (val >= 0)
					s = new String (qq.format (val));
				else
					s = new String ("(" + qq.format (-val) + ")");

				break;
			case 210:
			case 211:
				// [$¥-411]#,##0.00;([$€-1]#,##0.00)
				if (nFormatId == 210)
					qq = new DecimalFormat ("\u0080#,##0.00");
				else
					qq = new DecimalFormat ("\u00A5#,##0.00");
				if (val >= 0)
					s = new String (qq.format (val));
				else
					s = new String ("(" + qq.format (-val) + ")");

				break;

			case 212:
				// ###,##0
				qq = new DecimalFormat ("###,##0");
				s = new String (qq.format ((float) val));
				break;
			case 213:
				// #,##0.0000"%"
				qq = new DecimalFormat ("#,##0.0000");
				fillup = new String (qq.format (val * 100));
				s = fillup + "%";
				break;
			case 214:
				// "R "#,##0.00
				qq = new DecimalFormat ("#,##0.00");
				fillup = new String (qq.format (val * 100));
				s = "R " + fillup;
				break;
			case 215:
				// \£#,##0;\£\-#,##0
				qq = new DecimalFormat ("\u00A3#,##0");
				if (val >= 0)
					s = new String (qq.format (val));
				else
					s = new String (qq.format ((-val)));
				break;

			case 216:
				// 000000
				qq = new DecimalFormat ("000000");
				s = new String (qq.format (val));
				break;

			case 219:
				// mmmm/yy
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("MMMM/yy", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 220:
				// ""#0/""#0
				qq = new DecimalFormat ("#0");
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);
				// Month then day, both unpadded, with no year.
				fillup = qq.format (month[0]);
				fillup += "/";
				fillup += qq.format (day[0]);
				s = fillup;
				break;
			case 221:
				// "d/mmm/yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("d/MMM/yyyy", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 222:
				// yyyy/MM/dd 
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = splitDate (val, year, month, day);
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("yyyy/MM/dd", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 223:
				// "[$-409]m/d/yyyy\ h:mm:ss\ AM/PM;@"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				int hours[] = new int[1];
				int minutes[] = new int[1];
				int seconds[] = new int[1];
				// Date and time both come from the same serial value. splitDate reads the day part
				// and splitTime reads the time of day.
				splitDate (val, year, month, day);
				splitTime (val, hours, minutes, seconds);
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("M/d/yyyy h:mm:ss a", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0], hours[0], minutes[0], seconds[0]);
				s = new String (qqq.format (date));
				break;
			case 224:
				// "\PPage\ #,##0"
				qq = new DecimalFormat ("#,##0");
				fillup = new String ("Page ");
				fillup += new String (qq.format (val));
				s = fillup;
				break;
			case 225:
				// "#,##0"" days"""
				if (val >= 1000000)
					qq = new DecimalFormat ("#,#,##0");
				else
					qq = new DecimalFormat ("#,##0");
				fillup = new String (qq.format (val));
				s = fillup + " days";
				break;

			case 226:
				fillup = null;
				if (val >= 1000000)
					qq = new DecimalFormat ("#,#,##0");
				else
					qq = new DecimalFormat ("#,##0");
				fillup = new String (qq.format (val));
				s = fillup + " years";
				break;
			case 227:
				// [<10000000]###\-####;\(###\)\ ###\-####
				if (val > 9999999)
				{
					qq = new DecimalFormat ("0000000000");
					fillup = new String (qq.format (val));
					s = "(" + fillup.substring (0, 3) + ") " + fillup.substring (3, 6) + "-" + fillup.substring (6, 10);
				}
				else
				{
					// Seven-digit form: 1234567 gives "123-4567". Smaller values are zero-padded
					// first, so 42 gives "000-0042".
					qq = new DecimalFormat ("0000000");
					fillup = new String (qq.format (val));
					s = fillup.substring (0, 3) + "-" + fillup.substring (3, 7);
				}
				break;

			default:
				// Up to two decimals with trailing zeros dropped: 2.5 gives "2.5", 3.0 gives "3",
				// and 1.236 gives "1.24".
				qq = new DecimalFormat ("#.##");
				s = new String (qq.format ((val)));
				break;
		}

		// Copies only s.length() chars. An empty result, as in the non-positive branch of 178,
		// leaves pText untouched.
		s.getChars (0, s.length (), pText, 0);

		return nRet;
	}
}
