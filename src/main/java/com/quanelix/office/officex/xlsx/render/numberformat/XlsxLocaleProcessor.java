package com.quanelix.office.officex.xlsx.render.numberformat;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats the parts of numbers and dates whose look depends on the locale: the built-in date
 * formats 14 and 22, the system long date [$-F800] and system time [$-F400], month and weekday
 * names, and day and month numbers written with the locale's digits.
 */
public class XlsxLocaleProcessor
{
	public enum Key
	{
		/** serial date as the locale's short date (format 14) */
		DEFAULT,
		/** serial date as short date and time (format 22) */
		FMT22,
		/** weekday (Calendar.DAY_OF_WEEK) as its full name */
		LONG_DAY,
		/** weekday (Calendar.DAY_OF_WEEK) as its short name */
		SHORT_DAY,
		/** day of the month as a number */
		NUM_DAY,
		/** month (1-12) as a number */
		NUM_MONTH,
		/** month (1-12) as its short name */
		MONTH3,
		/** month (1-12) as its full name */
		MONTH4,
		/** serial date as the system long date */
		F800,
		/** serial date as the system time */
		F400
	}

	public static String format(double value, Locale locale, Key key)
	{
		// A null locale falls back to the JVM default locale.
		if (locale == null) locale = Locale.getDefault();
		DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
		switch (key) {
		case NUM_DAY:
		case NUM_MONTH: {
			// Grouping is off so day and month numbers come out in the locale's digits with no
			// separators. The cast drops any fraction, so 3.9 prints as 3.
			NumberFormat nf = NumberFormat.getIntegerInstance(locale);
			nf.setGroupingUsed(false);
			return nf.format((long) value);
		}
		case MONTH3:
			// Months 1 to 12 map to array indexes 0 to 11. Adding 12 wraps 0 to index 11, so a
			// month of 0 gives December's name.
			return symbols.getShortMonths()[((int) value - 1 + 12) % 12];
		case MONTH4:
			return symbols.getMonths()[((int) value - 1 + 12) % 12];
		case SHORT_DAY:
			// Weekday arrays are indexed by Calendar constants starting at SUNDAY = 1, and index 0
			// holds an empty string.
			return symbols.getShortWeekdays()[(int) value];
		case LONG_DAY:
			return symbols.getWeekdays()[(int) value];
		case FMT22:
			return fullYear(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale), locale)
					.format(new XlsxDateTime(value, locale).asJavaDate());
		case F800:
			return DateFormat.getDateInstance(DateFormat.FULL, locale).format(new XlsxDateTime(value, locale).asJavaDate());
		case F400:
			return DateFormat.getTimeInstance(DateFormat.MEDIUM, locale).format(new XlsxDateTime(value, locale).asJavaDate());
		case DEFAULT:
		default:
			return fullYear(DateFormat.getDateInstance(DateFormat.SHORT, locale), locale)
					.format(new XlsxDateTime(value, locale).asJavaDate());
		}
	}

	/** Short date patterns write the year with two digits; spreadsheets show all four. */
	private static DateFormat fullYear(DateFormat format, Locale locale)
	{
		if (format instanceof SimpleDateFormat) {
			String pattern = ((SimpleDateFormat) format).toPattern();
			// A pattern with three or more y is kept as it is. Otherwise each run of y becomes
			// yyyy, so "M/d/yy" turns into "M/d/yyyy".
			if (!pattern.contains("yyy"))
				return new SimpleDateFormat(pattern.replaceAll("y+", "yyyy"), locale);
		}
		return format;
	}
}
