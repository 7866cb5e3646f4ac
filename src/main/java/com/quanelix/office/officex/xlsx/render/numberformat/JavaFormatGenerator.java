/*
 * Adapts xlsx number-format patterns to the java.text formatting API, so code that expects a
 * NumberFormat or DateFormat can render values through XlsxNumberProcessor. Two adapters store a
 * pattern and pass every value to simpleConvertForCharts, and a third looks up category labels by
 * index. The static factory methods at the end build these adapters. Each format call returns a
 * new StringBuffer holding only the rendered text, ignoring the buffer and field position passed
 * in, and parse returns null.
 */
package com.quanelix.office.officex.xlsx.render.numberformat;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Date;
import java.util.HashMap;

public class JavaFormatGenerator {

    /**
     * Date adapter whose equals and hashCode replace DateFormat's own and depend only on the
     * pattern, so two instances built from the same pattern compare equal and hash alike.
     */
    private static class JavaDateFormat extends DateFormat {

        XlsxNumberProcessor processor = new XlsxNumberProcessor();

        String pattern;

        public JavaDateFormat(String pattern) {
            this.pattern = pattern;
        }

        @Override
        public StringBuffer format(Date date, StringBuffer sb, FieldPosition parentPosition) {
            // The caller's buffer is not appended to, so callers must read the returned buffer
            // rather than the one they passed.
            return new StringBuffer(processor.simpleConvertForCharts(date, pattern));
        }

        @Override
        public Date parse(String source, ParsePosition pos) {
            // unsupported
            return null;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            JavaDateFormat that = (JavaDateFormat) obj;
            return that.pattern.equals(this.pattern);
        }

        @Override
        public int hashCode() {
            return pattern.hashCode();
        }
    }

    /**
     * Number adapter in which long and double values both go to simpleConvertForCharts with the
     * stored pattern; equals compares only the pattern.
     */
    private static class JavaNumberFormat extends NumberFormat {
        XlsxNumberProcessor processor = new XlsxNumberProcessor();

        String pattern;

        public JavaNumberFormat(String pattern) {
            this.pattern = pattern;
        }

        @Override
        public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
            return new StringBuffer(processor.simpleConvertForCharts(number, pattern));
        }

        @Override
        public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
            return new StringBuffer(processor.simpleConvertForCharts(number, pattern));
        }

        @Override
        public Number parse(String source, ParsePosition parsePosition) {
            //unsupported
            return null;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            JavaNumberFormat that = (JavaNumberFormat) obj;
            return that.pattern.equals(this.pattern);
        }
    }

    /**
     * Maps a numeric axis value to a category name by truncating it to int and looking it up, and
     * values with no entry render as an empty string. Example: 2.9 truncates to 2, so it shows the
     * name stored under key 2.
     */
    private static class CategoryNumberFormat extends NumberFormat {
        HashMap<Integer, String> categories;

        public CategoryNumberFormat(HashMap<Integer, String> cats) {
            // Copies the map, so later changes to the caller's map do not alter the labels this
            // format shows.
            categories = new HashMap<>(cats);
        }

        @Override
        public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
            return new StringBuffer(categories.getOrDefault((int)number, ""));
        }

        @Override
        public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
            return new StringBuffer(categories.getOrDefault((int)number, ""));
        }

        @Override
        public Number parse(String source, ParsePosition parsePosition) {
            // unsupported
            return null;
        }
    }


    /**
     * Returns a number format that renders values with the given xlsx pattern.
     **/
    public static NumberFormat specialSpecificallyNumberFormat(String pattern){
        return new JavaNumberFormat(pattern);
    }

    /**
     * Returns a date format that renders dates with the given xlsx pattern.
     **/
    public static DateFormat specialSpecificallyDateFormat(String pattern){
        return new JavaDateFormat(pattern);
    }


    /** Returns a number format that maps category indexes to their names. */
    public static NumberFormat specialCategoryStringFormat(HashMap<Integer, String> cats){
        return new CategoryNumberFormat(cats);
    }

}
