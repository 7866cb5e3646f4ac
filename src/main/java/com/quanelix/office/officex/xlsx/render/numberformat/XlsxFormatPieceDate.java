package com.quanelix.office.officex.xlsx.render.numberformat;

import java.util.ArrayList;

/**
 * A piece of a number format that is an Date / Time.
 *
 */
public class XlsxFormatPieceDate extends XlsxFormatPiece
{

    private XlsxNumFmtRender renderer;
    private boolean bracketSeen;

    public XlsxFormatPieceDate(XlsxNumFmtRender render)
    {
        this.renderer = render;
        this.bracketSeen = false;
        xlsxFormat = "";
        formatNoText = "";
        modifiers = new ArrayList<>();
    }

    /**
     * Once the format is parsed and understood, finish a piece before it is
     * used.
     */
    @Override
    public void activate()
    {
    }

    /**
     * Renders a date serial value by scanning xlsxFormat left to right into DateParts, then
     * joining their text. Hour parts are filled in only after the scan, because an AM/PM marker
     * may come after the hour.
     */
    @Override
    public String trueParse(double numToFormat)
    {
        ArrayList<DatePart> dateParts = new ArrayList<DatePart>();
        // A locale override key skips the format scan entirely and hands formatting to the locale
        // processor.
        if (localeOverrideKey != null)
        {
            return XlsxLocaleProcessor.format(numToFormat, renderer.defaultLocale, localeOverrideKey);
        }
        XlsxDateTime dt = new XlsxDateTime(numToFormat, renderer.defaultLocale);
        char currentChar = '\0';
        boolean hourProcessed = false;
        boolean ampmProcessed = false;
        bracketSeen = false;
        String concat = "";

        // With no '.' in the format, no fraction of a second is printed, so the seconds round up
        // when the one-digit millisecond value is above 5.
        if (formatNoText.indexOf('.') < 0 && dt.milliseconds_1Digit() > 5)
        {
            dt.second += 1.0;
        }
        for (int i = 0; i < xlsxFormat.length(); i++)
        {
            // process static / non-elements
            for (; i < xlsxFormat.length() && "yYmMdDhHsS.aA".indexOf(currentChar = xlsxFormat.charAt(i)) < 0; i++)
            {
                if (currentChar == '"')
                {
                    // This index is relative to i + 1, so i + 1 + closingQuote is the closing
                    // quote itself. For example, with the format "ab" starting at i = 0,
                    // closingQuote is 2 and the text is ab.
                    int closingQuote = xlsxFormat.substring(i + 1).indexOf('"');
                    // A quote followed by a backslash is kept as plain text rather than opening a
                    // quoted section.
                    if ((i + 1) < xlsxFormat.length() && xlsxFormat.charAt(i + 1) == '\\')
                    {
                        concat += currentChar;
                    } // if the quote is escaped
                    else if (closingQuote >= 0)
                    {
                        // end of a quoted section of text, use it literally
                        if (concat.length() > 0)
                        {
                            // Text gathered before the quote is flushed first so output order
                            // follows the format.
                            String unescaped = renderer.replaceEscapedCharacters(concat);
                            DatePart dp = new DatePart(unescaped, XlsxNumFmtRender.DatePortion.TEXT);
                            dateParts.add(dp);
                        } // if concat is greater than zero
                        DatePart dp = new DatePart(xlsxFormat.substring(i + 1, i + 1 + closingQuote), XlsxNumFmtRender.DatePortion.TEXT);
                        dateParts.add(dp);
                        // This leaves i on the closing quote, and the loop increment steps past
                        // it.
                        i = i + closingQuote + 1;
                        concat = "";
                    }// else if there is a closing quote in the string
                    else
                    {
                        // keep processing
                        concat += currentChar;
                    }// else no other quotes in the string
                }// if printing a quoted literal
                else if (currentChar == '[')
                {
                    // This index is relative to i, so closingBrack - 1 is the length of the
                    // bracket contents. For [hh] it is 3, and i + closingBrack lands on the ']'.
                    int closingBrack = xlsxFormat.substring(i).indexOf(']');
                    if ((i + 1) < xlsxFormat.length() && xlsxFormat.charAt(i + 1) == '\\')
                    {
                        concat += currentChar;
                    }// if the bracket is escaped
                    else if (closingBrack >= 0)
                    {
                        // Only the first bracketed section in each call is rendered. Later
                        // sections are skipped over without output.
                        if (!bracketSeen)
                        {
                            bracketSeen = true;

                            // bracketed section, need to record all in this section
                            // process then skip over it
                            if (!concat.isEmpty())
                            {
                                String markup = renderer.replaceEscapedCharacters(concat);
                                DatePart dp = new DatePart(markup, XlsxNumFmtRender.DatePortion.TEXT);
                                dateParts.add(dp);
                                concat = "";
                            }
                            // handle the h / m / s totals if applicable
                            switch (Character.toLowerCase(xlsxFormat.charAt(i + 1)))
                            {
                                case 'h':
                                    // need to print the total hours value (doesn't roll over into minutes or seconds);
                                    DatePart dtsDTSwH = new DatePart(dt.hours_Total(closingBrack - 1), XlsxNumFmtRender.DatePortion.ABSOLUTE);
                                    dateParts.add(dtsDTSwH);
                                    // Marks the hour as seen so that a following 'm' is read as
                                    // minutes rather than month.
                                    hourProcessed = true;
                                    break;
                                case 'm':
                                    // need to print the total minute value (doesn't roll over into hours or seconds)
                                    DatePart dtsDTSwM = new DatePart(dt.minutes_Total(closingBrack - 1), XlsxNumFmtRender.DatePortion.ABSOLUTE);
                                    dateParts.add(dtsDTSwM);
                                    break;
                                case 's':
                                    // need to print the total seconds value (doesn't roll over into hours or minutes
                                    DatePart dtsDTSwS = new DatePart(dt.seconds_Total(closingBrack - 1), XlsxNumFmtRender.DatePortion.ABSOLUTE);
                                    dateParts.add(dtsDTSwS);
                                    break;
                            }// switch on the bracketed character
                        }// if first bracket seen
                        // This moves i onto the ']', and the loop increment moves past it.
                        i = i + closingBrack;
                    }// else if there is a closing bracket in the format
                }// if printing a bracket
                else if (currentChar == '\\')
                {
                    // The character after a backslash is emitted literally and consumed together
                    // with the backslash.
                    i = i + 1;
                    DatePart dp = new DatePart(String.valueOf(xlsxFormat.charAt(i)), XlsxNumFmtRender.DatePortion.TEXT);
                    dateParts.add(dp);
                }// if scanning to the next character
                else
                {
                    concat += currentChar;
                }// else not an escapable character
            }// while not at special character
            // need to flush out accumulated concat if applicable
            if (!concat.isEmpty())
            {
                String markup = renderer.replaceEscapedCharacters(concat);
                DatePart dp = new DatePart(markup, XlsxNumFmtRender.DatePortion.TEXT);
                dateParts.add(dp);
            }// if anything in concat
            if (i < xlsxFormat.length())
            {
                int repeats = 1;
                switch (currentChar)
                {
                    case 'y':
                    case 'Y':
                        // Counts the run of the same letter, case-insensitively. The run length
                        // picks the style and is capped per element: year 4, month 5, day 4,
                        // minute and second 2.
                        for (; (i + repeats) < xlsxFormat.length() && Character.toLowerCase(xlsxFormat.charAt(i + repeats)) == 'y'; repeats++)
                        {

                        }
                        DatePart dtsY = new DatePart(dt.buildYear(Math.min(repeats, 4)), XlsxNumFmtRender.DatePortion.YEAR);
                        dateParts.add(dtsY);
                        break;
                    case 'm':
                    case 'M':
                        for (; (i + repeats) < xlsxFormat.length() && Character.toLowerCase(xlsxFormat.charAt(i + repeats)) == 'm'; repeats++)
                        {

                        }
                        int nextCode = i + repeats;
                        while (nextCode < xlsxFormat.length() && "yYmMdDhHsS".indexOf(xlsxFormat.charAt(nextCode)) < 0)
                        {
                            // quoted and escaped text is literal, not a code
                            if (xlsxFormat.charAt(nextCode) == '\\')
                            {
                                nextCode++;
                            }
                            else if (xlsxFormat.charAt(nextCode) == '"' && xlsxFormat.indexOf('"', nextCode + 1) > 0)
                            {
                                nextCode = xlsxFormat.indexOf('"', nextCode + 1);
                            }
                            nextCode++;
                        }
                        boolean beforeSecond = nextCode < xlsxFormat.length() && Character.toLowerCase(xlsxFormat.charAt(nextCode)) == 's';
                        // 'm' right after an hour or right before a second means minutes,
                        // otherwise it means month. The hour flag is cleared after one use, so
                        // only the first 'm' run after an hour is read as minutes that way.
                        if (!hourProcessed && !beforeSecond)
                        {
                            DatePart dtsM = new DatePart(dt.buildMonth(Math.min(repeats, 5)), XlsxNumFmtRender.DatePortion.MONTH);
                            dateParts.add(dtsM);
                        }// if no hour processed
                        else
                        {
                            DatePart dtsm = new DatePart(dt.buildMinute(Math.min(repeats, 2)), XlsxNumFmtRender.DatePortion.MINUTE);
                            dateParts.add(dtsm);
                            hourProcessed = false;
                        }// else hour processed
                        break;
                    case 'd':
                    case 'D':
                        for (; (i + repeats) < xlsxFormat.length() && Character.toLowerCase(xlsxFormat.charAt(i + repeats)) == 'd'; repeats++)
                        {

                        }
                        DatePart dtsD = new DatePart(dt.buildDay(Math.min(repeats, 4)), XlsxNumFmtRender.DatePortion.DAY);
                        dateParts.add(dtsD);
                        break;
                    case 'h':
                    case 'H':
                        for (; (i + repeats) < xlsxFormat.length() && Character.toLowerCase(xlsxFormat.charAt(i + repeats)) == 'h'; repeats++)
                        {

                        }
                        // Only the count of 'h' letters is stored here. It is replaced by the real
                        // hour text after the scan, once it is known whether AM/PM is used.
                        DatePart dtsH = new DatePart(String.valueOf(repeats), XlsxNumFmtRender.DatePortion.HOUR);
                        dateParts.add(dtsH);
                        hourProcessed = true;
                        break;
                    case 's':
                    case 'S':
                        for (; (i + repeats) < xlsxFormat.length() && Character.toLowerCase(xlsxFormat.charAt(i + repeats)) == 's'; repeats++)
                        {

                        }
                        DatePart dtsS = new DatePart(dt.buildSecond(Math.min(repeats, 2)), XlsxNumFmtRender.DatePortion.SECOND);
                        dateParts.add(dtsS);
                        break;
                    case 'A':
                    case 'a':
                        repeats = 1;

                        // Strictly more than five characters must remain for substring(i, i + 5)
                        // to be safe. Shorter tails are compared whole in the else branch.
                        if ((i + 5) < xlsxFormat.length())
                        {
                            if (xlsxFormat.substring(i, i + 5).equalsIgnoreCase("AM/PM"))
                            {
                                DatePart dtsAM = new DatePart(dt.ampm_2Digit(Character.isUpperCase(xlsxFormat.charAt(i))), XlsxNumFmtRender.DatePortion.TEXT);
                                dateParts.add(dtsAM);
                                repeats = 5;
                            }// if using AM/PM
                            else if (xlsxFormat.substring(i, i + 3).equalsIgnoreCase("A/P"))
                            {
                                DatePart dtsA = new DatePart(dt.ampm_1Digit(Character.isUpperCase(xlsxFormat.charAt(i))), XlsxNumFmtRender.DatePortion.TEXT);
                                dateParts.add(dtsA);
                                repeats = 3;
                            }// else if using A/P
                        }// if enough length
                        else
                        {
                            // At the tail, the whole remainder must equal AM/PM or A/P. Setting
                            // repeats to the format length then pushes i past the end and ends the
                            // scan.
                            if (xlsxFormat.substring(i).equalsIgnoreCase("AM/PM"))
                            {
                                DatePart dtsAM = new DatePart(dt.ampm_2Digit(Character.isUpperCase(xlsxFormat.charAt(i))), XlsxNumFmtRender.DatePortion.TEXT);
                                dateParts.add(dtsAM);
                            }
                            else if (xlsxFormat.substring(i).equalsIgnoreCase("A/P"))
                            {
                                DatePart dtsA = new DatePart(dt.ampm_1Digit(Character.isUpperCase(xlsxFormat.charAt(i))), XlsxNumFmtRender.DatePortion.TEXT);
                                dateParts.add(dtsA);
                            }
                            // at end of string, skip the rest of the format
                            repeats = xlsxFormat.length();
                        }// if at end of string
                        ampmProcessed = true;
                        break;
                    case '.':
                        // Counts the zeros after '.'. repeats - 1 is the number of fraction
                        // digits, so ".00" asks for 2.
                        for (; (i + repeats) < xlsxFormat.length() && xlsxFormat.charAt(i + repeats) == '0'; repeats++)
                        {
                        }

                        DatePart dtsV = new DatePart(dt.buildMs(repeats - 1), XlsxNumFmtRender.DatePortion.MILLISECOND);
                        dateParts.add(dtsV);
                        break;
                }// switch(currentChar)
                // Leaves i on the last character this element consumed, because the outer loop
                // adds one.
                i = i + repeats - 1;
            }// if i is within range
            // The text was already flushed above, so the buffer starts empty for the next element.
            concat = "";
        }// for each char

        // format hours as standard time if AM / PM was used, otherwise as military time
        if (ampmProcessed == true)
        {
            // The stored count of 'h' letters is parsed back to an int to choose the hour width
            // for 12-hour output. The else branch below does the same for 24-hour output.
            for (DatePart hourPart : dateParts)
            {
                if (hourPart.portion == XlsxNumFmtRender.DatePortion.HOUR)
                {
                    hourPart.text = dt.buildHourStandard(Integer.parseInt(hourPart.text));
                }
            }// foreach date part
        }// if using AM / PM format (standard time)
        else
        {
            for (DatePart hourPart : dateParts)
            {
                if (hourPart.portion == XlsxNumFmtRender.DatePortion.HOUR)
                {
                    hourPart.text = dt.buildHourMilitary(Integer.parseInt(hourPart.text));
                }
            }// foreach date part
        }// if using military time
        String output = "";

        for (int dtpA = 0; dtpA < dateParts.size(); dtpA++)
        {
            DatePart part = dateParts.get(dtpA);
            output += part.text;
        }// for each date part to print

        return output;
    }

    /**
     * One rendered fragment of the output. portion lets HOUR parts be found and rewritten after
     * parsing.
     */
    static class DatePart
    {

        public String text;
        public XlsxNumFmtRender.DatePortion portion;

        public DatePart(String text, XlsxNumFmtRender.DatePortion portion)
        {
            this.text = text;
            this.portion = portion;
        }
    }
}
