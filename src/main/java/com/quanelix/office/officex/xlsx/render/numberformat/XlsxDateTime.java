/*
 * Holds a spreadsheet serial date together with its broken-down year, month, day, hour, minute,
 * second and millisecond fields, and renders those fields as the text pieces of date-format codes.
 * Constructors that take a serial call refreshFromSerial, which decodes the whole-day part with
 * setDateFromSerial and the fraction with timeFromNumber. recalcDateToTime goes the other way and
 * rebuilds the serial's day count from year, month and day. The build methods choose a rendering
 * from the count of pattern letters, the Total methods combine the serial with the time fields for
 * elapsed-time output, and the add and floor methods shift the date and then resync either the
 * fields or the serial.
 */
package com.quanelix.office.officex.xlsx.render.numberformat;

import com.quanelix.office.officex.helper.OfficeHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jfree.data.time.Second;

public class XlsxDateTime {
    public static void datetimer(double value)
    {
    }

    /**
     * Numeric getters render through decimalFormat with pattern "0", so fractions are rounded,
     * nothing is padded, and -1 appears for a field that was never set.
     */
    public String getYear () {
        return decimalFormat.format(year);
    }
    /**
     * Month and day numbers go through XlsxLocaleProcessor with the stored locale, which stays
     * null when a constructor without a locale was used.
     */
    public String getMonth () {
        return XlsxLocaleProcessor.format(month, locale, XlsxLocaleProcessor.Key.NUM_MONTH);
    }
    public String getDay () {
        return XlsxLocaleProcessor.format(day, locale, XlsxLocaleProcessor.Key.NUM_DAY);
    }
    public String getHour () {
        return decimalFormat.format(hour);
    }
    public String getMins () {
        return decimalFormat.format(minute);
    }
    public String getSecs () {
        return decimalFormat.format(second);
    }
    public String getMs () {
        return decimalFormat.format(millisecond);
    }


    /**
     * xlsxnum is the serial, whole days plus a day fraction; the other fields hold calendar values
     * as doubles, with month 1-based and -1 meaning unset.
     */
    public double xlsxnum, year, month, day, hour, minute, second, millisecond;
    private DecimalFormat decimalFormat;
    /**
     * Index 0 is a placeholder so months 1 to 12 index the table directly; February is 28 here,
     * and callers add the leap day themselves.
     */
    private final double[] daysInMonth = {
            0.0,
            31.0, 28.0, 31.0,
            30.0, 31.0, 30.0,
            31.0, 31.0, 30.0,
            31.0, 30.0, 31.0
    };


    private Locale locale;
    public XlsxDateTime() {
        // Every field starts at -1 as an unset marker until a serial is decoded or setDate is
        // called; xlsxnum stays 0.
        year = month = day = hour = minute = second = millisecond = -1.0;

        decimalFormat = new DecimalFormat("0");
    }

    public XlsxDateTime(Locale locale) {
        // Chains to the no-argument constructor so the fields and decimalFormat are set before the
        // locale is stored.
        this();
        this.locale = locale;
    }



    /**
     * Constructor which takes in an Excel serial date: whole days since
     * January 1st, 1900, with the time of day as the fraction.
     *
     * @param xlsxnum the serial date value
     */
    public XlsxDateTime(double xlsxnum) {
        this();
        this.xlsxnum = xlsxnum;
        // Decodes the serial immediately, so every field is filled once construction finishes.
        refreshFromSerial();
    }

    public XlsxDateTime(double xlsxnum, Locale locale) {
        this();
        this.locale = locale;
        this.xlsxnum = xlsxnum;
        refreshFromSerial();
    }

    /**
     * Copies the serial and all calendar fields but not the locale, so locale-based output from
     * the copy uses a null locale.
     */
    public XlsxDateTime copy() {
        XlsxDateTime newDt = new XlsxDateTime();
        newDt.xlsxnum = xlsxnum;
        newDt.year = year;
        newDt.month = month;
        newDt.day = day;
        newDt.hour = hour;
        newDt.minute = minute;
        newDt.second = second;
        newDt.millisecond = millisecond;
        return newDt;
    }


    /**
     * Builds a JFreeChart Second from the fields, truncating each one to int; milliseconds are
     * dropped.
     */
    public Second asJFreeChartDate(){
        return new Second((int)second, (int)minute, (int)hour,
                (int)day, (int)month, (int)year);
    }

    /**
     * Calendar months are 0-based, hence month - 1; the date is set in the default time zone down
     * to whole seconds, and this object's milliseconds are not applied.
     */
    public Date asJavaDate() {
        Calendar cal = Calendar.getInstance();
        cal.set((int)year, (int)(month - 1.0), (int)day, (int)hour, (int)minute, (int)second);

        return cal.getTime();
    }


    /**
     * Uses the serial value to determine the date and time of this object.
     */
    private void refreshFromSerial() {

        // The whole-day part goes to date decoding, while the fraction is taken from the text form
        // built below.
        double fullDate = Math.floor(xlsxnum);

        // Formats the serial with a fixed 19 decimals and a '.' separator, then parses from the
        // '.' onward, so frac is the fractional part as written. Example: 45000.75 gives
        // ".7500000000000000000", which parses to 0.75.
        DecimalFormat _decimalFormat = new DecimalFormat("0.0000000000000000000");
        DecimalFormatSymbols _decimalFormatSymbols = new DecimalFormatSymbols();
        _decimalFormatSymbols.setDecimalSeparator('.');
        _decimalFormat.setDecimalFormatSymbols(_decimalFormatSymbols);
        String str = _decimalFormat.format(xlsxnum);
        double frac;
        int decimalIndex = str.indexOf('.');
        frac = Double.parseDouble(str.substring(decimalIndex));

        // Day numbers at or above Integer.MAX_VALUE skip date decoding and leave year, month and
        // day unchanged; any exception thrown by the decoding is swallowed the same way.
        if(fullDate < Integer.MAX_VALUE)
        {
            try {
                setDateFromSerial((int) fullDate);
            }
            catch (Exception ignored)
            {}
        }
        // The time of day is decoded whether or not the date part was.
        timeFromNumber(frac);

    }

    /**
     * Rebuilds only the date part of xlsxnum from year, month and day, so any time fraction the
     * serial held is lost.
     */
    public void recalcDateToTime() {
        // (year - 1900) * 365.25 counts the days before the year, and a whole result marks a year
        // divisible by four, which gets the extra February day. Example: 1904 gives 1461.0, so
        // isLeap is true and fullDays starts at 1461.
        double fullDate = (this.year - 1900.0) * 365.25;
        boolean isLeap = fullDate - Math.floor(fullDate) == 0.0;
        int fullDays = 0;
        fullDays += Math.ceil(fullDate);

        for(int i = 1; i < this.month; i++) {
            fullDays += daysInMonth[i];
            if (i == 2 && isLeap) {
                fullDays++;
            }
        }

        // Years after 2100 take one day off the total.
        if (this.year > 2100) {
            fullDays--;
        }

        this.xlsxnum = (double) fullDays + this.day;
    }

    // Converts a serial day number into year, month and day.
    private void setDateFromSerial (double serialDate) {
        // leftover counts the days already assigned to earlier spans, so serialDate - leftover is
        // the day number inside the span being examined.
        double leftover = 0.0;
        double currentYear = 1900.0;
        double currentMonth = 1.0;
        double currentDay = 0.0;

        // Serial 0 maps to day 0 of January 1900, and serial 60 is pinned to 29 February 1900
        // before the general walk.
        if (serialDate == 0) {
            year = currentYear;
            month = currentMonth;
            day = currentDay;
            return;
        } else if (serialDate == 60) {
            year = 1900.0;
            month = 2.0;
            day = 29.0;
            return;
        }

        // Skips whole centuries from 1900. A century starting at 1900 or at a multiple of 400
        // counts 36525 days and any other counts 36524; the strict comparison keeps a span's last
        // day inside that span.
        boolean skippingCenturies = true;

        while (skippingCenturies) {


            if((Math.IEEEremainder(currentYear, 400) == 0) || currentYear == 1900) {
                if (serialDate - leftover > 36525)  {
                    leftover += 36525;
                    currentYear += 100;
                } else {
                    skippingCenturies = false;
                }
            } else {
                if (serialDate - leftover > 36524) {
                    leftover += 36524;
                    currentYear += 100;
                } else {
                    skippingCenturies = false;
                }
            }

        }

        boolean centuryYear = (Math.IEEEremainder(currentYear, 100) == 0);

        // A century year that is not a leap year, other than 1900, has a first four-year block of
        // only 1460 days, so that block is skipped on its own.
        if (centuryYear && (Math.IEEEremainder(currentYear, 400) != 0) && (currentYear != 1900) && ((serialDate - leftover) > 1460)) {
            leftover += 1460;
            currentYear += 4;
        }

        // Skips the remaining whole four-year blocks of 1461 days.
        while ((serialDate - leftover) > 1461) {
            leftover += 1461;
            currentYear += 4;
        }

        centuryYear = (Math.IEEEremainder(currentYear, 100) == 0);

        // isNormalLeap ends up true only while the current year is a leap year that is still being
        // counted, and it decides whether February gets 29 days.
        boolean isNormalLeap = true;

        if (centuryYear) {
            isNormalLeap = Math.IEEEremainder(currentYear, 400) == 0 || (currentYear == 1900);

            if (isNormalLeap && (serialDate - leftover) > 366) {
                isNormalLeap = false;
                currentYear++;
                leftover += 366;
            }
        } else { // Not a century year
            if ((serialDate - leftover) > 366) {
                isNormalLeap = false;
                currentYear++;
                leftover += 366;
            }
        }

        // The repeated checks skip the following 365-day years, but only once the block's leading
        // leap year has been passed.
        if ((serialDate - leftover) > 365 && !isNormalLeap) {
            currentYear++;
            leftover += 365;
        }
        if ((serialDate - leftover) > 365 && !isNormalLeap) {
            currentYear++;
            leftover += 365;
        }
        if ((serialDate - leftover) > 365 && !isNormalLeap) {
            currentYear++;
            leftover += 365;
        }
        if ((serialDate - leftover) > 365 && !isNormalLeap) {
            currentYear++;
            leftover += 365;
        }

        // Clones the table so the leap-day bump to February leaves the shared table untouched.
        double[] monthDays = daysInMonth.clone();
        if(isNormalLeap) {
            monthDays[2]++;
        }

        while ((serialDate - leftover) > monthDays[(int)currentMonth]) {
            leftover += monthDays[(int)currentMonth];
            currentMonth++;
        }

        // Example: serial 367 passes no century or four-year block, skips 366 days for 1900 and
        // leaves 1 day, giving 1 January 1901.
        currentDay = serialDate - leftover;

        day = currentDay;
        month = currentMonth;
        year = currentYear;
    }

    /**
     * Splits a day fraction into hour, minute, second and millisecond by reading the fractional
     * digits from plainText and multiplying by 24, 60, 60 and 1000 in turn, flooring at each
     * stage. Only the digits after the '.' carry forward, so the integer part of intKey is
     * ignored. When a stage's fraction is zero, the values reached so far are stored and the lower
     * fields become zero. Example: 0.75 gives 18 hours with no fraction left, so the time is
     * 18:00:00.000.
     */
    public void timeFromNumber(double intKey) {
        double currentHour = 0;
        double currentMinute = 0;
        double currentSecond = 0;
        double currentMilliseconds = 0;
        String numStr = plainText(intKey);

        if(intKey == 0.0) {
            hour = currentHour;
            minute = currentMinute;
            second = currentSecond;
            millisecond = currentMilliseconds;
            return;
        }

        int decimalIndex = numStr.indexOf('.');
        String frac = numStr.substring(decimalIndex);
        double modifiedKey = Double.parseDouble(frac);

        if (modifiedKey != 0) {
            modifiedKey *= 24;
        } else {
            hour = currentHour;
            minute = currentMinute;
            second = currentSecond;
            millisecond = currentMilliseconds;
            return;
        }
        currentHour += Math.floor(modifiedKey);

        numStr = plainText(modifiedKey);
        decimalIndex = numStr.indexOf('.');

        frac = numStr.substring(decimalIndex);

        modifiedKey = Double.parseDouble(frac);
        if (modifiedKey != 0) {
            modifiedKey *= 60;
        } else {
            hour = currentHour;
            minute = currentMinute;
            second = currentSecond;
            millisecond = currentMilliseconds;
            return;
        }
        currentMinute += Math.floor(modifiedKey);

        numStr = plainText(modifiedKey);
        decimalIndex = numStr.indexOf('.');
        frac = numStr.substring(decimalIndex);

        modifiedKey = Double.parseDouble(frac);
        if (modifiedKey != 0) {
            modifiedKey *= 60;
        } else {
            hour = currentHour;
            minute = currentMinute;
            second = currentSecond;
            millisecond = currentMilliseconds;
            return;
        }
        currentSecond += Math.floor(modifiedKey);

        numStr = plainText(modifiedKey);
        decimalIndex = numStr.indexOf('.');
        frac = numStr.substring(decimalIndex);

        modifiedKey = Double.parseDouble(frac);
        if (modifiedKey != 0) {
            modifiedKey *= 1000;
        } else {
            hour = currentHour;
            minute = currentMinute;
            second = currentSecond;
            millisecond = currentMilliseconds;
            return;
        }
        // Milliseconds are rounded rather than floored, so they can reach 1000.
        currentMilliseconds += Math.round(modifiedKey);

        // A rounded 1000 ms carries into seconds, then minutes, then hours; hours themselves do
        // not carry into the date.
        if (999 < currentMilliseconds) {
            currentMilliseconds = 0;
            currentSecond++;
        }

        if (59 < currentSecond) {
            currentSecond = 0;
            currentMinute++;
        }

        if (59 < currentMinute) {
            currentMinute = 0;
            currentHour++;
        }

        hour = currentHour;
        minute = currentMinute;
        second = currentSecond;
        millisecond = currentMilliseconds;
    }


    private static String plainText(double value) {
        // Locale.ROOT symbols keep '.' as the separator that indexOf searches for, and the
        // required first decimal means the '.' is always present.
        DecimalFormat format = new DecimalFormat("0.0##################", new DecimalFormatSymbols(Locale.ROOT));
        return format.format(value);
    }

    /**
     * One or two letters give the last two digits of the year; any other count gives the full
     * year.
     */
    public String buildYear(int format) {
        switch (format) {
            case 1:
                return this.year_2Digit();
            case 2:
                return this.year_2Digit();
        }
        return this.decimalFormat.format(this.year);
    }



    /**
     * Letter counts 1 to 4 give the plain number, the zero-padded number, the short name and the
     * long name.
     */
    public String buildMonth(int format) {
        if(format == 1) {
            //M
           return getMonth();
        }
        if(format == 2) {
            // MM
           return month_2Digit();
        }
        if(format == 3) {
            //MMM
           return month_3Digit();
        }

        // MMMM
        if(format == 4) {
           return month_4Digit();
        }



        // M val we don't expect.
        return month_3Digit().substring(0, 1);
    }

    /**
     * Three letters give the short weekday name; four or any other count falls through to the long
     * weekday name.
     */
    public String buildDay(int format) {
        // d dd ddd dddd

        if(format == 1) {
            // d
            return String.valueOf(this.decimalFormat.format(this.day));
        }
        if(format == 2) {
            // dd
            return this.day_2Digit();
        }
        if(format == 3) {
            //ddd
            return this.shortDayOfWeek();
        }


        // dddd + error case
       return this.dayOfWeek();
    }

    public String buildMinute(int format) {
        // m
        if(format == 1) {
            return String.valueOf(this.decimalFormat.format(this.minute));
        }

        // mm
        return this.minutes_2Digit();
    }

    /**
     * Produces 12-hour clock output; buildHourMilitary below is the 24-hour version.
     */
    public String buildHourStandard(int format) {
        // h
        if(format == 1) {
            return this.hours_Standard();
        }

        // hh
        return this.hours_2DigitStandard();
    }

    public String buildHourMilitary(int format) {
        // H
        if(format == 1) {
            return this.decimalFormat.format(this.hour);
        }

        // HH
        return this.hours_2DigitMilitary();
    }

    /**
     * Seconds are shown without millisecond rounding.
     */
    public String buildSecond(int format) {
        // s
        if(format == 1) {
            return this.decimalFormat.format(this.second);
        }

        // ss
        return this.seconds_2Digit(false);
    }

    /**
     * Renders milliseconds as three digits, rounds them to msRound places with
     * OfficeHelper.microsoftStringRounder and keeps that many characters after a leading '.'. The
     * substring call needs the rounded text to hold at least msRound characters.
     */
    public String buildMs(int msRound) {
        StringBuilder ms = new StringBuilder();
        ms.append(".");
        // ss.0
        String millString = OfficeHelper.microsoftStringRounder(String.format(Locale.ROOT, "%03d", (int) millisecond), msRound);

        ms.append(millString.substring(0, msRound));

        return ms.toString();
    }


    /**
     * Drops the first two characters of the integer year, so 2024 gives "24"; it expects a year of
     * four digits.
     */
    public String year_2Digit() {
        String myYear = String.valueOf((int) this.year);
        return myYear.substring(2);
    }

    public String month_2Digit() {
        String out;

        if (this.month == 0.0) {
            out = "00";
        } else if (this.month < 10.0)
            out = "0" + (int) this.month;
        else
            out = "" + (int) this.month;

        return out;
    }

    public String month_3Digit() {
       return XlsxLocaleProcessor.format(month, locale, XlsxLocaleProcessor.Key.MONTH3);
    }

    public String month_4Digit() {
        return XlsxLocaleProcessor.format(month, locale, XlsxLocaleProcessor.Key.MONTH4);
    }

    public String day_2Digit() {
        String result;

        if (this.day < 10.0) {
            result = "0" + (int) this.day;
        } else if (this.day == 0.0) {
            result = "00";
        } else {
            result = String.valueOf((int) this.day);
        }

        return result;
    }

    /**
     * Sets a Calendar in the default zone to this date and reads DAY_OF_WEEK, where 1 is Sunday
     * and 7 is Saturday, which XlsxLocaleProcessor turns into a short name.
     */
    public String shortDayOfWeek() {

        Calendar cal = Calendar.getInstance();
        cal.set((int) this.year, (int) (this.month - 1.0), (int) this.day);

        int dom =  cal.get(Calendar.DAY_OF_WEEK);

        return XlsxLocaleProcessor.format(dom, locale, XlsxLocaleProcessor.Key.SHORT_DAY);
    }

    public String dayOfWeek() {

        Calendar cal = Calendar.getInstance();
        cal.set((int) this.year, (int) (this.month - 1.0), (int) this.day);

        int dom =  cal.get(Calendar.DAY_OF_WEEK);

        return XlsxLocaleProcessor.format(dom, locale, XlsxLocaleProcessor.Key.LONG_DAY);
    }

    /**
     * Counts months from year 0; for example, March 2024 gives 2024 * 12 + 3 = 24291.
     */
    public double month_Total() {
        return (this.year * 12.0) + this.month;
    }

    /**
     * On a 12-hour clock, hour 0 becomes "12", hours 13 to 23 lose 12, and hour 12 stays "12".
     */
    public String hours_Standard() {
        String hours;

        if (this.hour == 0) {
            hours = "12";
        }else if (this.hour > 12.0) {
            hours = String.valueOf((int) this.hour - 12);
        } else {
            hours = String.valueOf((int) this.hour);
        }


        return hours;
    }

    /**
     * Same as hours_Standard, except that hour 0 stays "0".
     */
    public String hours_standardZeroed() {
        String hours;
        if (this.hour > 12.0) {
            hours = String.valueOf((int) this.hour - 12);
        } else {
            hours = String.valueOf((int) this.hour);
        }

        return hours;
    }

    public String hours_2DigitStandard(){
        String hours;
        double tempHours = this.hour;

        if(tempHours > 12.0){
            tempHours = tempHours - 12.0;
        }

        if(tempHours == 0) {
            hours ="12";
        }
        else if ( tempHours < 10.0){
            hours = "0" + (int) tempHours;
        }else {
            hours = String.valueOf((int) tempHours);
        }

        return hours;
    }

    /**
     * Padded 12-hour form in which hour 0 gives "00" instead of "12".
     */
    public String hours_2DigitZeroed(){
        String hours;
        double tempHours = this.hour;

        if(tempHours > 12.0){
            tempHours = tempHours - 12.0;
        }

        if(tempHours == 0) {
            hours ="00";
        }
        else if ( tempHours < 10.0){
            hours = "0" + (int) tempHours;
        }else {
            hours = String.valueOf((int) tempHours);
        }

        return hours;
    }

    public String hours_Military() {
        String hours = String.valueOf((int) this.hour);

        return hours;
    }

    public String hours_2DigitMilitary() {
        String hours;
        if (this.hour < 10.0) {
            hours = "0" + (int) this.hour;
        } else {
            hours = String.valueOf((int) this.hour);
        }

        return hours;
    }

    /**
     * Gives elapsed hours as whole serial days times 24 plus hour, zero-padded to digits places.
     * Example: serial 1.5 with hour 12 gives 24 + 12 = 36.
     */
    public String hours_Total(int digits) {
        StringBuilder pattern  = new StringBuilder();
        for(int i = 0 ; i < digits; i++)
        {
            pattern.append("0");
        }
        DecimalFormat format = new DecimalFormat(pattern.toString());

        return format.format(Math.floor((Math.floor(this.xlsxnum) * 24.0) + this.hour));
    }

    public String minutes_Total(int digits) {
        StringBuilder pattern = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            pattern.append("0");
        }
        DecimalFormat renderer = new DecimalFormat(pattern.toString());

        // Gives elapsed minutes. For serial 1.5 at 12:00 this is 24 * 60 + 12 * 60 + 0 = 2160.
        return renderer.format((Math.floor(Math.floor(this.xlsxnum) * 24.0) * 60.0) + (Math.floor(this.hour * 60.0)) + this.minute);
    }

    public String seconds_Total(int digits) {
        StringBuilder pattern = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            pattern.append("0");
        }
        DecimalFormat renderer = new DecimalFormat(pattern.toString());

        // Gives elapsed seconds. For serial 1.5 at 12:00:00 this is 86400 + 43200 + 0 + 0 =
        // 129600.
        return renderer.format( (Math.floor(Math.floor(this.xlsxnum) * 24.0) * 60.0 * 60.0) + (Math.floor(this.hour * 60.0) * 60.0) + (Math.floor(this.minute * 60.0)) + this.second);
    }

    /**
     * Hours before 12 count as morning; 12 and later count as afternoon.
     */
    public String ampm_1Digit(boolean isCapital) {
        return this.hour < 12.0 ? ((isCapital) ? "A" : "a") : ((isCapital) ? "P" : "p");
    }

    public String ampm_2Digit(boolean isCapital) {
        return this.hour < 12.0 ? ((isCapital) ? "AM" : "am") : ((isCapital) ? "PM" : "pm");
    }

    public String minutes_2Digit() {
        String str;
        if (this.minute < 10.0) {
            str = "0" + (int) this.minute;
        } else if (this.minute == 0.0) {
            str = "00";
        } else {
            str = String.valueOf((int) this.minute);
        }

        return str;
    }

    /** Two-digit minutes, counting one more when the rounded seconds reach a full minute. */
    public String locale_roundMinutes2Digit() {
        // The carry adds at most one minute and never moves into the hour.
        double newminute = this.minute;
        double newseconds = this.second;

        if(this.millisecond >= 500)
            newseconds++;

        if(newseconds >= 60)
            newminute++;

        String str;
        if (newminute < 10.0) {
            str = "0" + (int) newminute;
        } else if (newminute == 0.0) {
            str = "00";
        } else {
            str = String.valueOf((int) newminute);
        }

        return str;
    }
    /**
     * When roundMillis is set, 500 ms or more adds one to the shown second; buildSecond passes
     * false.
     */
    public String seconds_2Digit(boolean roundMillis) {
        String str;

        int newseconds;

        if(roundMillis) {
            newseconds = ((this.millisecond >= 500) ? (int)this.second + 1 : (int)this.second);
        } else {
            newseconds = ((int)this.second);
        }

        if (this.second < 10.0) {
            str = "0" + newseconds;
        } else if (this.second == 0.0) {
            str = "00";
        } else {
            str = String.valueOf(newseconds);
        }

        return str;
    }

    /**
     * Example: 456 ms plus 50 gives 506, and 506 / 100 truncates to 5, which returns 500.
     */
    public int milliseconds_1Digit() {
        // Rounds the milliseconds to the nearest hundred.
        return ((int) ((int)(((millisecond)) +(5 * Math.pow(10, 1))) / Math.pow(10, 2))* (int)Math.pow(10, 2));
    }

    /**
     * Example: 456 ms plus 5 gives 461, and 461 / 10 truncates to 46, which returns 460.
     */
    public int milliseconds_2Digit() {
        // Rounds the milliseconds to the nearest ten.
        return ((int) ((int)(((millisecond)) + (5 * Math.pow(10, 0))) / Math.pow(10, 1)) * (int)Math.pow(10, 1));
    }


    /**
     * Sets only the date fields; xlsxnum is not recomputed here.
     */
    public void setDate(int yr, int mon, int dy) {
        year = yr;
        month = mon;
        day = dy;
    }

    /**
     * The value is added straight to xlsxnum, whose unit is one day, and then every field is
     * decoded again.
     */
    public void addTime(int sec) {
        this.xlsxnum += sec;
        refreshFromSerial();
    }

    /**
     * Rolls overflowing days into the following months and years, treating February as 29 days
     * when the year divides by four, and then rebuilds the serial. Example: 30 January plus 5 days
     * gives day 35, which is more than 31, so the result is 4 February.
     */
    public void addDays(int dy) {
        day += dy;

        while(day > daysInMonth[(int) month] + ((month == 2.0 && year % 4.0 == 0.0) ? 1.0 : 0.0)) {
            if(month == 2.0 && year % 4.0 == 0.0) {
                day -= daysInMonth[(int)month] + 1.0;
            } else {
                day -= daysInMonth[(int)month];
            }

            month++;
            if(month > 12) {
                month -= 12;
                year++;
            }

        }
        recalcDateToTime();
    }

    /**
     * Months past 12 wrap into the next year; the day is left as it was before the serial is
     * rebuilt.
     */
    public void addMonths(int mon) {

        this.month += mon;
        while(this.month > 12.0) {
            this.month -= 12.0;
            this.year += 1;
        }
        recalcDateToTime();
    }

    public void addYears(int yr) {
        this.year += yr;
        recalcDateToTime();
    }

    /**
     * Moves the serial back day - 1 days to the first of the month while keeping the time
     * fraction; for example, day 15 subtracts 14.
     */
    public void floorMonthForCharts() {
        this.xlsxnum -= this.day - 1.0;
        refreshFromSerial();
    }

    /**
     * Subtracts the lengths of all earlier months in the year and then day - 1, which lands on 1
     * January. Example: 10 March in a year divisible by four subtracts 29 + 31 + 9 = 69 days.
     */
    public void floorYearForCharts() {
        boolean ifLeapYear = this.year % 4.0 == 0.0;

        while(this.month > 1.0) {
            this.month -= 1.0;
            if(ifLeapYear && this.month == 2.0) {
                this.xlsxnum -= daysInMonth[(int)this.month] + 1.0;
            } else {
                this.xlsxnum -= daysInMonth[(int)this.month];
            }
        }

        this.xlsxnum -= this.day - 1.0;
        refreshFromSerial();
    }

}
