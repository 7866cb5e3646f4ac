package com.quanelix.office.officex.xlsx.helper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class EasyDateTime
{
	public double xlsxnum;
	public double year = -1, month = -1, day = -1;
	public double hour = -1, minute = -1, second = -1, millisecond = -1;
	
	public String getYear()
	{
		return formatter.format( year );
	}
	
	public String getMonth()
	{
		return formatter.format( month );
	}
	
	public String getDay()
	{
		return formatter.format( day );
	}
	
	public String getHour()
	{
		return formatter.format( hour );
	}
	
	public String getMins()
	{
		return formatter.format( minute );
	}
	
	public String getSecs()
	{
		return formatter.format( second );
	}

	public String getMs()
	{
		return formatter.format( millisecond );
	}

	private DecimalFormat formatter = new DecimalFormat("0");
	private double[] daysInMonth = { 0,31,28,31,30,31,30,31,31,30,31,30,31 };
	
	// ======================================================================
	// Functions
	// ======================================================================
	
	public EasyDateTime ()
	{
	}
	
	public EasyDateTime ( double xlsx )
	{
		xlsxnum = xlsx;
		updateFromSerial();
	}
	
	public EasyDateTime copy ()
	{
		EasyDateTime edt = new EasyDateTime();
		edt.xlsxnum = xlsxnum;
		edt.year = year;
		edt.month = month;
		edt.day = day;
		edt.hour = hour;
		edt.minute = minute;
		edt.second = second;
		edt.millisecond = millisecond;
		return edt;
	}

	private void updateFromSerial()
	{
		// Serials below 500 are treated as a pure time; the integer part becomes the day with
		// month 0 of 1900, so 0.5 gives day 0, 12:00.
		if ( xlsxnum < 500 ) // date baseline is 1/1/1900. Use a cutoff of 500 to be safe to see if this is a pure time (ie no date)
		{
			// no date, just time
			double xlsxNum = xlsxnum;
			
			// set the baseline date (month 0 of 1900)
			day = (int)Math.floor( xlsxNum );
			month = 0;
			year =  1900;
			
			// Then get the time of the given date.
			timeFromNumber( xlsxNum );	
		}
		else
		{
			// there is a date at least, so split it up. the two numbers are split based on the decimal point.
			// xlsx date numbers are both based on the date baseline of 1/1/1900
			double xlsxNum = xlsxnum;
			double start = Math.floor( xlsxNum ); // get the first part (date)
			double end;
			// Fraction taken from a 19-decimal string rather than subtraction; e.g. 45000.75
			// yields end 0.75 and start 45000.
			String allStr = new DecimalFormat("0.0000000000000000000", new DecimalFormatSymbols( Locale.ROOT )).format( xlsxnum ); // get the whole string with numbers
			end = Double.parseDouble(allStr.substring( allStr.indexOf('.') ) ); // get the second part (time)
			
			// set the date
			if ( start < Integer.MAX_VALUE ) // protection against outrageous date leading to overflow of integer
			{
				// Any exception while setting the date is swallowed, leaving year, month and day
				// at their previous values (initially -1).
				try
				{
					setFromDayCount( (int) start ); // set the date from this day count
				}
				catch ( Exception e )
				{
					
				}
			}
			
			
			// set the time
			timeFromNumber( end ); 
		}
	}
	
	/**
	 * Rebuilds xlsxnum from year, month and day; the time fields are not included, so any fraction
	 * in xlsxnum is lost.
	 */
	private void updateSerialFromDate() {
		// year, months, days
		
		// get the leap days
		double dblLeap = ( year-1900 ) * 365.25;
		
		boolean leap = false;
		int daycount = 0;
		
		// if it doesnt have any decimals, it HAS a leap year this year.
		if ( (dblLeap-Math.floor(dblLeap)) == 0 )
		{
			leap = true;
		}
		// Whole days before 1 January of the year at 365.25 per year, rounded up; for 1904,
		// 4*365.25 = 1461 exactly and the year counts as leap.
		daycount += Math.ceil( dblLeap );
		for ( int i=1; i<month; i++ )
		{
			daycount += daysInMonth[i];
			// The extra day is added once February has been summed, so it counts from March on.
			if ( i == 2 && leap ) // add the leap day once the second month has been counted
			{
				daycount += 1;
			}
		}
		// if the year is above 2100, subtract a day from the count
		if ( year > 2100 ) {
			daycount -= 1;
		}
		
		xlsxnum = daycount + day;
	}
	
	/**
	 * Converts a whole day count from 1900 into year, month and day by removing large fixed-length
	 * blocks first.
	 */
	private void setFromDayCount( double count )
	{
		Boolean isLeapYear  = true;
		
		double monthCount = 1;
		double daycount = 0;
		double yearCount = 1900;

		
		// 0
		if ( count == 0 ) // if daycount is 0, then set everything to 0
		{

			year = 0;
			month = 0;
			day = 0;
			return;
		}
		
		// 17532 = 48 * 365.25, 8766 = 24 * 365.25 and 1461 = 4 * 365.25; each block is a whole
		// number of four-year cycles.
		while ( count - daycount >= 17532 )
		{
			// 48 years
			daycount += 17532;
			yearCount += 48;
		}
		while ( count - daycount >= 8766 )
		{
			// 24 years
			daycount += 8766;
			yearCount += 24;
		}
		while ( count - daycount >= 1461 )
		{
			// 4 years
			daycount += 1461;
			yearCount += 4;
		}
		
		// a remainder of exactly 366 days
		if ( count-daycount == 366 )
		{
			// set to the 31st of December of the current year
			day = 31;
			month = 12;
			year = yearCount;
			return;
		}
		
		// otherwise, year by year, then month by month, then day by day. And there is some stuff to prevent leap day issues.
		while ( count - daycount > 365 ) {
			// The first year inside the remaining four-year span takes 366 days and later years
			// take 365; isLeapYear stays true only when no whole year was removed.
			if ( isLeapYear ) {
				isLeapYear = false;
				daycount += 1;
			}
			daycount += 365;
			yearCount += 1;
		}
		
		if ( yearCount > 2100 ) {
			// Beyond 2100, the day count is adjusted by the number of century years since 2000
			// minus those divisible by 400.
			daycount -= (int)Math.floor((yearCount - 2000.0)/100.0) - (int)Math.floor((yearCount - 2000.0)/400);
		}
		
		if ( isLeapYear ) {
			// This changes the shared daysInMonth field; it is restored once the months have
			// been counted.
			daysInMonth[2] += 1; // becomes 29, on leap years;
		}
		
		// subtract the remains as days
		while ( count-daycount > daysInMonth[(int)monthCount] )
		{
			daycount += daysInMonth[(int)monthCount];
			monthCount += 1;
		}
		if ( isLeapYear ) {
			daysInMonth[2] -= 1;
		}
		day = count - daycount;
		month = monthCount;
		year = yearCount;
	}
	
	/**
	 * Splits the fractional part of number into hour, minute, second and millisecond; the integer
	 * part is ignored.
	 */
	public void timeFromNumber ( double number ) // a non-date number
	{
		// check it double/decimal is a 0. If it is, it is just a whole number and not a time
		int hourPart = 0;
		int minutePart = 0;
		int secondPart = 0;
		int millisecondPart = 0;
		String value = null;
		
		value = plainText( number ); // If it was a whole number, this value will be integer(with a ".0")
		double subvalue; // The value after the decimal point
		
		if ( number == 0 )
		{
			// No time value
			hour = hourPart;
			minute = minutePart;
			second = secondPart;
			millisecond = millisecondPart;
			return;
		}
			
		// The fraction is read from the decimal string of the value, e.g. 3.25 gives 0.25, which
		// becomes 6 hours.
		subvalue = Double.parseDouble( value.substring( value.indexOf('.') ) ); // set subvalue to the decimal value (the time value), as it has been separated from the date value
		if ( subvalue == 0 ) // if the time value is 0, then set the time to 0 as there is no time value for this time stamp.
		{
			hour = hourPart;
			minute = minutePart;
			second = secondPart;
			millisecond = millisecondPart;
			return;
		}
		
		
		double hours = subvalue * 24.0;
		hourPart = (int)(hourPart+Math.floor( hours) );
		// At each stage the fraction is taken from the string form; once it reaches zero the
		// smaller units stay 0 and the method returns.
		subvalue = Double.parseDouble( plainText(hours).substring( plainText(hours).indexOf('.') ) );
		if ( subvalue == 0 )
		{
			hour = hourPart;
			minute = minutePart;
			second = secondPart;
			millisecond = millisecondPart;
			return;
		}
		
		double minutes = subvalue * 60.0;
		minutePart = (int)(minutePart+Math.floor( minutes) );
		subvalue = Double.parseDouble( plainText(minutes).substring( plainText(minutes).indexOf('.') ) );
		if ( subvalue == 0 )
		{
			hour = hourPart;
			minute = minutePart;
			second = secondPart;
			millisecond = millisecondPart;
			return;
		}
		
		double seconds = subvalue * 60.0;
		secondPart = (int)(secondPart+Math.floor( seconds) );
		subvalue = Double.parseDouble( plainText(seconds).substring( plainText(seconds).indexOf('.') ) );
		if ( subvalue == 0 )
		{
			hour = hourPart;
			minute = minutePart;
			second = secondPart;
			millisecond = millisecondPart;
			return;
		}
		
		// the remaining fraction of a second as milliseconds
		double millis = subvalue * 1000.0;
		// Milliseconds are rounded rather than floored; a result of 1000 carries into the second.
		millisecondPart = (int)(millisecondPart+Math.round( millis ) );
		if ( millisecondPart >= 1000 ) { millisecondPart -= 1000; secondPart++; }
		if ( secondPart >= 60 ) { secondPart -= 60; minutePart++; }
		if ( minutePart >= 60 ) { minutePart -= 60; hourPart++; }
		
		hour = hourPart;
		minute = minutePart;
		second = secondPart;
		millisecond = millisecondPart;
		return;
		
	}
	
	// The text form without an exponent, so the digits after the '.' are the fraction.
	private static String plainText( double number )
	{
		return new DecimalFormat( "0.0##################", new DecimalFormatSymbols( Locale.ROOT ) ).format( number );
	}
	
	// ======================================================================
	// For building custom datetime format strings
	// ======================================================================

	public String buildYear( int ydigits )
	{
		// One or two digits give the last two digits of the year; this assumes the year has at
		// least three digits.
		if ( ydigits == 1 || ydigits == 2 )
		{
			return year_2Digit();
		}
		else
		{
			// any other count uses the full year
			return String.valueOf( formatter.format( year ) );
		}
	}
	
	public String buildMonth( int mdigits )
	{
		if ( mdigits == 1 || mdigits == 2 )
		{
			return month_2Digit();
		}
		else if ( mdigits == 3 )
		{
			return month_3Digit();
		}
		else if ( mdigits == 4 )
		{
			return month_4Digit();
		}
		else
		{
			// Counts above 4 return only the first letter of the short month name; an empty name
			// throws here.
			return month_3Digit().substring(0, 1); //returns the first letter for the month as requested
		}
	}
	
	public String buildDay( int ddigits )
	{
		if ( ddigits == 1 )
		{
			return String.valueOf( formatter.format( day ) );
		}
		else if ( ddigits == 2 )
		{
			return day_2Digit();
		}
		else if ( ddigits == 3 )
		{
			return shortDayOfWeek();
		}
		else
		{
			return dayOfWeek();
		}
	}
	
	public String buildMinute( int mdigits ) 
	{
		if ( mdigits == 1 )
		{
			return String.valueOf( formatter.format( minute ) );
		}
		else
		{
			return minutes_2Digit();
		}
	}
	
	public String buildHourStandard( int hdigits ) 
	{
		if ( hdigits == 1 )
		{
			return String.valueOf( formatter.format( hour ) );
		}
		else
		{
			return hours_2DigitStandard();
		}
	}
	
	public String buildHourMilitary( int hdigits ) 
	{
		if ( hdigits == 1 )
		{
			return String.valueOf( formatter.format( hour ) );
		}
		else
		{
			return hours_2DigitMilitary();
		}
	}
	
	public String buildSecond( int sdigits ) 
	{
		if ( sdigits == 1 )
		{
			return String.valueOf( formatter.format( second ) );
		}
		else
		{
			return seconds_2Digit( false );
		}
	}
	
	public String buildMs( int msdigits )
	{		
		// creates a format string for milliseconds with the correct number of # characters, and then executes it
		String formatString = "";
		// Uses '0' so leading zeros are kept, and zero digits give an empty pattern.
		for (int i=0;i<msdigits;i++) formatString+="0";
		DecimalFormat format = new DecimalFormat( formatString );
		
		return "."+format.format( Math.floor( millisecond / Math.pow( 10, 3-msdigits ) ) );
	}
	
	// ======================================================================
	// All date/time formats as added to this class, with English names.
	// ======================================================================
	
	public String year_2Digit()
	{
		String temp = String.valueOf( (int)year );
		return temp.substring( 2 );
	}
	
	public String month_2Digit()
	{
		// Any month below 10 takes this branch, including 0, which becomes "00", so the later zero
		// branch is never reached.
		if ( month < 10 )
		{
			return String.valueOf( "0"+(int)month );
		}
		else if ( month == 0 )
		{
			return "00";
		}
		else
		{
			return String.valueOf( (int)month );
		}
	}
	
	public String month_3Digit()
	{
		String returnVal = "";
		switch( (int)month )
		{
			case 1: 
				returnVal = "Jan";
				break;
			case 2: 
				returnVal = "Feb";
				break;
			case 3: 
				returnVal = "Mar";
				break;
			case 4: 
				returnVal = "Apr";
				break;
			case 5: 
				returnVal = "May";
				break;
			case 6: 
				returnVal = "Jun";
				break;
			case 7: 
				returnVal = "Jul";
				break;
			case 8: 
				returnVal = "Aug";
				break;
			case 9: 
				returnVal = "Sep";
				break;
			case 10: 
				returnVal = "Oct";
				break;
			case 11: 
				returnVal = "Nov";
				break;
			case 12: 
				returnVal = "Dec";
				break;
		}
		return returnVal;
	}
	
	public String month_4Digit()
	{
		String returnVal = "";
		switch( (int)month )
		{
			case 1: 
				returnVal = "January";
				break;
			case 2: 
				returnVal = "February";
				break;
			case 3: 
				returnVal = "March";
				break;
			case 4: 
				returnVal = "April";
				break;
			case 5: 
				returnVal = "May";
				break;
			case 6: 
				returnVal = "June";
				break;
			case 7: 
				returnVal = "July";
				break;
			case 8: 
				returnVal = "August";
				break;
			case 9: 
				returnVal = "September";
				break;
			case 10: 
				returnVal = "October";
				break;
			case 11: 
				returnVal = "November";
				break;
			case 12: 
				returnVal = "December";
				break;
		}
		return returnVal;
	}
	
	public String day_2Digit()
	{
		if ( day < 10 )
		{
			return String.valueOf( "0"+(int)day );
		}
		else if ( day == 0 )
		{
			return "00";
		}
		else
		{
			return String.valueOf( (int)day );
		}
	}
	
	public String shortDayOfWeek()
	{
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, so month-1 is passed; month 0 rolls back into December
		// of the previous year.
		cal.set( (int)year, (int)(month-1), (int)day );
		switch ( cal.get( Calendar.DAY_OF_WEEK )-1 )
		{
			case 0:
				return "Sun";
			case 1:
				return "Mon";
			case 2:
				return "Tue";
			case 3:
				return "Wed";
			case 4:
				return "Thu";
			case 5:
				return "Fri";
			case 6:
				return "Sat";
			default:
			return "";
		}
	}
	
	public String dayOfWeek() 
	{
		Calendar cal = Calendar.getInstance();
		cal.set( (int)year, (int)(month-1), (int)day );
		switch ( cal.get( Calendar.DAY_OF_WEEK )-1 )
		{
			case 0:
				return "Sunday";
			case 1:
				return "Monday";
			case 2:
				return "Tuesday";
			case 3:
				return "Wednesday";
			case 4:
				return "Thursday";
			case 5:
				return "Friday";
			case 6:
				return "Saturday";
			default:
			return "";
		}
	}
	
	/**
	 * Flat month index, e.g. March 2020 gives 3 + 24240 = 24243.
	 */
	public double month_Total()
	{
		return month + 12*year;
	}
	
	/**
	 * Hour 0 shows as 12; hours 13 to 23 subtract 12, and hour 12 stays 12.
	 */
	public String hours_Standard() 
	{
		if ( hour==0 ) 
		{
			return "12";
		}
		else if ( hour > 12 )
		{
			return String.valueOf( (int)hour-12 );
		}
		else
		{
			return String.valueOf( (int)hour );
		}
	}
	
	public String hours_standardZeroed()
	{
		if ( hour > 12 )
		{
			return String.valueOf( (int)hour-12 );
		}
		else
		{
			return String.valueOf( (int)hour );
		}
	}
	
	public String hours_2DigitStandard() 
	{
		double hoursZone = hour;
		if ( hoursZone > 12.0 )
		{
			hoursZone-=12.0;
		}
		
		if ( hoursZone == 0.0 ) 
		{
			return "12";
		}
		else if ( hoursZone < 10 )
		{
			return String.valueOf( "0"+(int)hoursZone );
		}
		else
		{		
			return String.valueOf( (int)hoursZone );
		}
	}
	
	public String hours_2DigitZeroed() 
	{
		double hoursZone = hour;
		if ( hoursZone > 12.0 )
		{
			hoursZone-=12.0;
		}
		
		if ( hoursZone == 0.0 ) 
		{
			return "00";
		}
		else if ( hoursZone < 10 )
		{
			return String.valueOf( "0"+(int)hoursZone );
		}
		else
		{		
			return String.valueOf( (int)hoursZone );
		}
	}
	
	public String hours_Military()
	{
		return String.valueOf( (int)hour );
	}
	
	public String hours_2DigitMilitary() 
	{
		if ( hour < 10 )
		{
			return String.valueOf( "0"+(int)hour );
		}
		else
		{
			return String.valueOf( (int)hour );
		}
	}
	
	public String hours_Total( int digits ) 
	{
		String formatString = "";
		for ( int i=0;i<digits;i++ )
		{
			formatString += "0";
		}
		DecimalFormat format = new DecimalFormat( formatString );
		
		// Total elapsed hours, including the whole days of the serial, e.g. 1.125 gives 27.
		return format.format( Math.floor(Math.floor(xlsxnum)*24.0+hour) );
	}
	
	public String minutes_Total( int digits )
	{
		String formatString = "";
		for ( int i=0;i<digits;i++ )
		{
			formatString += "0";
		}
		DecimalFormat format = new DecimalFormat( formatString );
		
		return format.format( Math.floor(Math.floor(xlsxnum)*24)*60.0+Math.floor(hour*60)+minute );
	}
	
	public String seconds_Total( int digits ) 
	{
		String formatString = "";
		for ( int i=0;i<digits;i++ )
		{
			formatString += "0";
		}
		DecimalFormat format = new DecimalFormat( formatString );
		
		return format.format( Math.floor(Math.floor(xlsxnum)*24)*60.0*60.0+Math.floor(hour*60)*60.0+Math.floor(minute*60)+second );
	}

	public String ampm_1Digit()
	{
		if ( hour < 12 )
		{
			return "A";
		}
		else
		{
			return "P";
		}
	}
	
	public String ampm_2Digit()
	{
		if ( hour < 12 )
		{
			return "AM";
		}
		else
		{
			return "PM";
		}
	}
	
	public String minutes_2Digit()
	{
		if ( minute < 10 )
		{
			return String.valueOf( "0"+(int)minute );
		}
		else if ( minute == 0 )
		{
			return "00";
		}
		else
		{
			return String.valueOf( (int)minute );
		}
	}
	
	public String seconds_2Digit( boolean ms )
	{
		int secondZone;
		if ( ms )
		{
			// When rounding is requested, 500 ms or more rounds the second up; it can reach 60
			// without carrying into the minute.
			if ( millisecond < 500 ) // just get the integer, as the 0.### will be cut off
			{
				secondZone = (int)second;
			}
			else // rounds up 1, as this means this is a ".5##" or ".8##" etc
			{
				secondZone = (int)second+1;
			}
		}
		else // no rounding by milliseconds requested
		{
			secondZone = (int)second;
		}
		
		// The branch is chosen by the unrounded second, so 9 s 600 ms gives "010".
		if ( second < 10 )
		{
			return String.valueOf( "0"+(secondZone) );
		}
		else if ( second == 0 )
		{
			return "00";
		}
		else
		{
			return String.valueOf( secondZone );
		}
	}
	
	public int milliseconds_1Digit()
	{
		// Adds 50 and truncates to hundreds, e.g. 349 becomes 300 and 350 becomes 400.
		int roundedMsec = (int) (millisecond+5*Math.pow( 10, 1));
		int shortenedMsec = (int) ( roundedMsec / Math.pow( 10, 2 ));
		return shortenedMsec * (int)Math.pow( 10, 2 );
	}
	
	public int milliseconds_2Digit()
	{
		// Adds 5 and truncates to tens, e.g. 344 becomes 340 and 345 becomes 350.
		int roundedMsec = (int) (millisecond+5*Math.pow( 10, 0));
		int shortenedMsec = (int) ( roundedMsec / Math.pow( 10, 1 ));
		return shortenedMsec * (int)Math.pow( 10, 1 );
	}
	
	// ======================================================================
	// В помощь
	// ======================================================================
	
	public void setDate( int y, int m, int d )
	{
		year = y;
		month = m;
		day = d;
	}
	
	public void addTime( int days ) 
	{
		// Moves the serial by whole days, then recomputes every field including the time.
		xlsxnum += days;
		updateFromSerial();
	}
	
	public void addDays( int days ) 
	{
		
		day += days;
		// For February, a year divisible by 4 gets one extra day, on top of any earlier change
		// made to daysInMonth.
		while ( day > daysInMonth[(int)month] + ( month == 2 && year%4 == 0 ? 1 : 0 ) ) {
			if ( month == 2 && year%4 == 0 ) {
				day -= daysInMonth[(int)month]+1;
			} else {
				day -= daysInMonth[(int)month];
			}
			
			month++;
			if ( month > 12 ) {
				month -= 12;
				year++;
			}
		}
		updateSerialFromDate();
	}
	
	public void addMonths ( int months ) {
		month += months;
		
		// Only overflow past 12 is handled; the day is not clamped to the length of the new month.
		while ( month > 12 ) {
			month -= 12;
			year += 1;
		}
		updateSerialFromDate();
	}
	
	public void addYears ( int years ) {
		year += years;
		updateSerialFromDate();
	}
	
	// ======================================================================
	// For charts
	// ======================================================================
	
	public void floorMonthForCharts()
	{
		// Goes back to the first day of the month, keeping the time fraction.
		xlsxnum -= day - 1;
		updateFromSerial();
	}
	
	public void floorYearForCharts()
	{
		boolean isLeapYear = false;
		if ( year % 4 == 0 )
		{
			isLeapYear = true;
		}
		
		// Removes the lengths of the earlier months, then the days, to land on 1 January.
		while ( month > 1 ) {
			month--;
			if ( isLeapYear && month == 2 ) {
				xlsxnum -= daysInMonth[(int)month]+1;
			} else {
				xlsxnum -= daysInMonth[(int)month];
			}
		}
		xlsxnum -= day-1;
		updateFromSerial();
	}
}
