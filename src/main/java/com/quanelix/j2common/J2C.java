/*
 * Static helpers that let C-style buffer code run on Java arrays and Strings: they copy, measure
 * and compare zero-terminated byte strings, turn byte ranges into Strings, format values into a
 * caller's byte array, allocate typed arrays and read a whole file. Byte strings end at the first
 * zero byte or at the array end. The print methods write at buf_offset with no bounds checks of
 * their own, so a buffer that is too small makes System.arraycopy throw.
 */
package com.quanelix.j2common;

import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;

public class J2C     
{

    public static final void pdfCopyString(byte[] dest, byte[] src, int src_off, int count)
    {
        // Reading advances from src_off, while dest is always filled from index 0; for example src
        // "ABCDE" with src_off 1 and count 3 puts "BCD" in dest[0..2].
        for (int i = 0, o = 0; i < count; i++)
            dest[o++] = src[src_off++];
    }

    public static final int pdfCompareTo(String res, String other)
    {
        return res.compareTo(other);
    }

    public static final boolean pdfEquals(String res, String other)
    {
        return res.equals(other);
    }

    public static final byte[] getBytes(String res)
    {
        return res.getBytes();
    }

    /**
     * Returns true on a mismatch. A negative offset, a zero byte within the first content_length
     * bytes, or a scan past file_size all give true. Otherwise those bytes are decoded, and the
     * result is true only if they differ from other. For example, "xref" at the offset with other
     * "xref" and content_length 4 gives false.
     */
    public static final boolean pdfCompareStringsCount(byte[] buf, int buf_offset, int file_size, String other, int content_length)
    {
        if (buf_offset < 0)
        {
            return true;
        }
        int i = 0;
        while (i < content_length)
        {
            // A file_size below zero turns off this bound.
            if (file_size > -1 && i + buf_offset >= file_size)
            {
                return true;
            }
            if (buf[i + buf_offset] == 0)
            {
                break;
            }
            i++;
        }
        // Stopping early means a zero byte ended the text before content_length bytes, so it
        // counts as a mismatch.
        if (i < content_length)
        {
            return true;
        }
        String str = new String(buf, buf_offset, content_length);
        int compare = str.compareTo(other);
        pdfFree(str);
        return compare != 0;
    }

    public static final boolean pdfContainsString(byte[] buf, int buf_offset, int file_size, String other, int content_length)
    {
        String str = new String(buf, buf_offset, file_size);
        boolean result = str.contains(other);
        pdfFree(str);
        return result;
    }

    public static final int pdfCompareStringsLength(byte[] buf, int buf_offset, int file_size, String other, int content_length)
    {

        // Decodes file_size bytes rather than content_length and returns String.compareTo's
        // result, which is zero only for an exact match.
        String str = new String(buf, buf_offset, file_size);
        int result = str.compareTo(other);
        pdfFree(str);
        return result;
    }

    public static boolean startsWith(String buf, String buf_contents)
    {
        return buf.startsWith(buf_contents);
    }

    public static final int pdfGetStringLen(byte[] buf)
    {
        int xx = 0;
        for (xx = 0; xx < buf.length; xx++)
        {
            if (buf[xx] == 0)
            {
                break;
            }
        }

        return xx;
    }

    public static String newStringCount(byte[] buf, int buf_offset, int file_size)
    {

        return new String(buf, buf_offset, file_size);
    }

    public static String newStringFromBytes(byte[] buf, int buf_offset)
    {
        // The length runs to the first zero byte at or after buf_offset and excludes that byte;
        // with no zero byte, the rest of the array is used.
        return new String(buf, buf_offset, findNullTerminator(buf, buf_offset) - buf_offset);
    }

    public static String newStringFromConst(String res)
    {
        return new String(res);
    }

    public static String[] newStringArray(int max_length)
    {
        return new String[max_length];
    }

    public static String concat(String buf, String buf_contents)
    {
        return buf + buf_contents;
    }

    public static int printDouble(byte[] buf, int buf_offset, double buf_contents)
    {
        DecimalFormat dec = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        // Locale.US fixes the separator as a dot, and the pattern forces at least eight integer
        // digits and exactly eight fraction digits: 1.5 becomes "00000001.50000000", which is 17
        // bytes.
        dec.applyPattern("00000000.00000000");
        byte[] temp = dec.format(buf_contents).getBytes();
        System.arraycopy(temp, 0, buf, buf_offset, temp.length);
        return temp.length;

    }

    public static int printString(byte[] buf, int buf_offset, String format, int file_size)
    {
        if (format == null)
        {
            return 0;
        }
        byte[] temp = format.getBytes();
        // The first file_size encoded bytes are skipped, yet the full length is returned: "abcdef"
        // with file_size 2 writes "cdef" but returns 6.
        System.arraycopy(temp, file_size, buf, buf_offset, temp.length - file_size);
        return temp.length;
    }

    public static int printIntString(byte[] buf, int buf_offset, String format, int file_size, int content_length)
    {
        if (format == null)
        {
            return 0;
        }
        // content_length is the value substituted into the format; "%d" with 42 and file_size 0
        // writes "42" and returns 2.
        byte[] temp = String.format(format, content_length).getBytes();
        System.arraycopy(temp, file_size, buf, buf_offset, temp.length - file_size);
        return temp.length;
    }

    public static int printStrString(byte[] buf, int buf_offset, String format, byte[] buf_contents, int buf_contents_offset, int content_length)
    {
        if (format == null)
        {
            return 0;
        }
        String contents = new String(buf_contents, buf_contents_offset, content_length);
        byte[] temp = String.format(format, contents).getBytes();
        System.arraycopy(temp, 0, buf, buf_offset, temp.length);
        return temp.length;
    }

    public static int printRectString(byte[] buf, int buf_offset, String format, int buf_contents_offset, double[] buf_contents)
    {
        if (format == null)
        {
            return 0;
        }
        // Exactly four values, indexes 0 to 3, are formatted; buf_contents_offset counts leading
        // output bytes to skip and is not an array index.
        byte[] temp = String.format(format, buf_contents[0], buf_contents[1], buf_contents[2], buf_contents[3]).getBytes();
        System.arraycopy(temp, buf_contents_offset, buf, buf_offset, temp.length - buf_contents_offset);
        return temp.length;
    }

    public static byte[] newByteArray(int init_res)
    {
        return new byte[init_res];
    }

    public static double[] newDoubleArray(int max_length)
    {
        return new double[max_length];
    }

    public static float[] newFloatArray(int max_length)
    {
        return new float[max_length];
    }

    public static Object[] newObjectArray(int max_length)
    {
        return new Object[max_length];
    }

    public static int[] intRetVal()
    {
        return new int[1];
    }

    public static int[] newIntArray(int max_length)
    {
        return new int[max_length];
    }

    public static char[] newCharArray(int max_length)
    {
        return new char[max_length];
    }

    public static byte[][] new2DByteArray(int max_length)
    {
        return new byte[max_length][];
    }

    public static Hashtable newHashtable()
    {
        return new Hashtable();
    }

    public static Integer newInteger(int buf_offset)
    {
        return new Integer(buf_offset);
    }

    public static byte[] img_fmalloc(int file_size)
    {

        return new byte[file_size];
    }

    /**
     * Nulling the parameter changes only this method's copy, so the caller's reference and object
     * are untouched; null is always returned.
     */
    public static Object pdfFree(Object buf)
    {
        buf = null;
        return buf;
    }

    public static void arraycopy(byte[] buf, int buf_offset, byte[] new_buf, int new_buf_offset, int file_size)
    {
        System.arraycopy(buf, buf_offset, new_buf, new_buf_offset, file_size);
    }

    public static int pdfBufSize(byte[] buf)
    {
        return buf.length;
    }

    public static int sizeof(byte[] buf)
    {
        return buf.length;
    }

    /**
     * Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2; the long result is
     * narrowed to int.
     */
    public static int pdfRound(double value)
    {
        return (int) Math.round(value);
    }

    public static int strlen(byte[] buf)
    {
        int xx = 0;
        for (xx = 0; xx < buf.length; xx++)
        {
            if (buf[xx] == 0)
            {
                break;
            }
        }

        return xx;
    }

    // Returns the index of the first zero byte at or after buf_offset, or buf.length
    static int findNullTerminator(byte[] buf, int buf_offset)
    {
        int xx = 0;
        // Scanning starts at buf_offset, so earlier zeros are ignored; an offset at or past
        // buf.length is returned unchanged.
        for (xx = buf_offset; xx < buf.length; xx++)
        {
            if (buf[xx] == 0)
            {
                break;
            }
        }

        return xx;
    }

    public static int strlen(String res)
    {
        return res.length();
    }

    /**
     * The cast keeps only the char's low eight bits.
     */
    public static byte charAt(String res, int index)
    {
        return (byte) res.charAt(index);
    }

    public static boolean isNative()
    {
        return false;
    }

    /**
     * size[0] receives input.available(), and one read fills an array of that length. Exceptions
     * are swallowed, so a file that cannot be opened gives null and leaves size[0] unchanged.
     */
    public static byte[] pdfReadFile(String filePath, int[] size)
    {
        byte[] out = null;
        FileInputStream input = null;
        try
        {
            input = new FileInputStream(filePath);
            if (input != null)
            {
                size[0] = input.available();
                out = new byte[size[0]];
                input.read(out);
                input.close();
            }

        } catch (Exception ex)
        {

        }
        // Closes the stream when an exception skipped the close above; errors here are ignored
        // too.
        try
        {
            if (input != null)
            {
                input.close();
            }
        } catch (Exception ignored)
        {

        }
        return out;
    }
}
