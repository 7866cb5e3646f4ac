package com.quanelix.pdf;

import Snow.SNBD_EXTSTREAM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The object and page layer of the parser: PDF lexing, dictionary lookup into PDF_KEY, indirect
 * objects through the cross reference data, stream loading through the filter chain, the page
 * tree and the page modes of processPage.
 * Buffer helpers take (buf, len, pos); a negative len means the whole buffer.
 */
final class PDFCommon
{
    // PDF_KEY.type values
    static final int KEY_NUMBER = 1;
    static final int KEY_NAME = 2;
    static final int KEY_STRING = 3;
    static final int KEY_ARRAY = 4;
    static final int KEY_DICT = 5;
    static final int KEY_REF = 6;
    static final int KEY_OTHER = 7;

    // error codes returned through err[0]
    static final int ERR_NOT_PDF = -44;
    static final int ERR_XREF = -48;
    static final int ERR_NO_PAGE = -97;

    private PDFCommon() {}

    /* ---------------------------------------------------------------- lexing */

    private static int end(final byte[] buf, final int len) {
        // A negative len, or one past the array, means the whole buffer, so no helper indexes
        // beyond buf.
        return (len < 0 || len > buf.length) ? buf.length : len;
    }

    static boolean isEolByte(final byte b) {
        return b == 10 || b == 13;
    }

    static boolean isPdfWhitespace(final byte b) {
        // The six PDF white-space bytes: space, LF, CR, tab, form feed and NUL.
        return b == 32 || b == 10 || b == 13 || b == 9 || b == 12 || b == 0;
    }

    /**
     * '%' counts as a delimiter, so a comment right after a token ends that token.
     */
    static boolean isDelimiter(final byte b) {
        return b == '(' || b == ')' || b == '<' || b == '>' || b == '[' || b == ']'
            || b == '{' || b == '}' || b == '/' || b == '%';
    }

    static boolean isDigit(final byte b) {
        return b >= '0' && b <= '9';
    }

    /** Skips white space and comments; returns the position of the next token. */
    static int skipWhitespace(final byte[] buf, final int len, int pos) {
        final int e = end(buf, len);
        // A negative pos, such as -1 from a failed search, comes back unchanged.
        while (pos >= 0 && pos < e) {
            if (buf[pos] == '%') {
                while (pos < e && !isEolByte(buf[pos])) pos++;
            } else if (isPdfWhitespace(buf[pos])) {
                pos++;
            } else {
                break;
            }
        }
        return pos;
    }

    static boolean isNumeric(final byte[] buf, final int len, final int pos) {
        final int e = end(buf, len);
        if (pos < 0 || pos >= e) return false;
        final byte b = buf[pos];
        // A sign or point starts a number only when a digit or point follows: "-5", "+.5" and ".5"
        // do; "-" and "+x" do not.
        return isDigit(b) || ((b == '-' || b == '+' || b == '.') && pos + 1 < e
            && (isDigit(buf[pos + 1]) || buf[pos + 1] == '.'));
    }

    /** Reads a decimal integer at pos (after white space); 0 when there is none. */
    static int parseInt(final byte[] buf, final int len, int pos) {
        final int e = end(buf, len);
        pos = skipWhitespace(buf, e, pos);
        boolean neg = false;
        if (pos < e && (buf[pos] == '-' || buf[pos] == '+')) {
            neg = buf[pos] == '-';
            pos++;
        }
        // Digits stop at the first other byte, so "12.7" gives 12 and "7 0 R" gives 7.
        long v = 0;
        while (pos < e && isDigit(buf[pos])) {
            v = v * 10 + (buf[pos++] - '0');
        }
        return (int) (neg ? -v : v);
    }

    /** Reads a real number at pos (after white space); 0 when there is none. */
    static double parseDouble(final byte[] buf, int pos) {
        pos = skipWhitespace(buf, -1, pos);
        final int start = pos;
        while (pos < buf.length && (isDigit(buf[pos]) || buf[pos] == '-' || buf[pos] == '+' || buf[pos] == '.')) pos++;
        if (pos == start) return 0;
        // The run takes digits, signs and points together, so "1-2" fails to parse and gives 0, as
        // if there were no number. The scan reads to the end of buf.
        try {
            return Double.parseDouble(new String(buf, start, pos - start, "ISO-8859-1"));
        } catch (final Exception e) {
            return 0;
        }
    }

    /** End of the regular token that starts at pos. */
    static int regularEnd(final byte[] buf, final int len, int pos) {
        final int e = end(buf, len);
        while (pos < e && !isPdfWhitespace(buf[pos]) && !isDelimiter(buf[pos])) pos++;
        return pos;
    }

    /** Skips the token at pos and the white space after it. */
    static int skipToNextToken(final byte[] buf, final int len, int pos) {
        final int e = end(buf, len);
        pos = skipWhitespace(buf, e, pos);
        if (pos >= e) return pos;
        // A name runs to the next white space or delimiter; "<<" and ">>" are one token each, and
        // any other delimiter is one byte.
        if (isDelimiter(buf[pos])) {
            if (buf[pos] == '/') pos = regularEnd(buf, e, pos + 1);
            else if ((buf[pos] == '<' || buf[pos] == '>') && pos + 1 < e && buf[pos + 1] == buf[pos]) pos += 2;
            else pos++;
        } else {
            pos = regularEnd(buf, e, pos);
        }
        return skipWhitespace(buf, e, pos);
    }

    /** Position of the next delimiter or line end at or after pos, or -1. */
    static int findNextDelimiter(final byte[] buf, final int len, int pos) {
        final int e = end(buf, len);
        for (; pos >= 0 && pos < e; pos++) {
            if (isDelimiter(buf[pos]) || isEolByte(buf[pos])) return pos;
        }
        return -1;
    }

    /**
     * strncmp-style comparison of the bytes at pos with s: returns true when they DIFFER (or when
     * fewer than s.length() bytes are available within len bytes from pos).
     */
    static boolean matchesAt(final byte[] buf, final int pos, final int len, final String s) {
        final int n = s.length();
        // A hit needs all of s inside buf and, when len >= 0, within len bytes; callers test
        // !matchesAt for a match.
        if (pos < 0 || pos + n > buf.length || (len >= 0 && n > len)) return true;
        for (int i = 0; i < n; i++) {
            if (buf[pos + i] != (byte) s.charAt(i)) return true;
        }
        return false;
    }

    /** Position after the token at pos (a name, a "<<" or ">>", another delimiter, or a regular token). */
    static int skipToken(final byte[] buf, final int len, int pos) {
        final int e = end(buf, len);
        if (pos < 0 || pos >= e) return pos;
        if (!isDelimiter(buf[pos])) return regularEnd(buf, e, pos);
        if (buf[pos] == '/') return regularEnd(buf, e, pos + 1);
        if ((buf[pos] == '<' || buf[pos] == '>') && pos + 1 < e && buf[pos + 1] == buf[pos]) return pos + 2;
        return pos + 1;
    }

    /** Position of the first line-end byte at or after pos (the end of the buffer when none). */
    static int skipToLineBreak(final byte[] buf, final int len, int pos) {
        final int e = end(buf, len);
        while (pos >= 0 && pos < e && !isEolByte(buf[pos])) pos++;
        return pos;
    }

    static int indexOfByte(final byte[] buf, final int len, int pos, final char c) {
        final int e = end(buf, len);
        for (; pos >= 0 && pos < e; pos++) {
            if (buf[pos] == (byte) c) return pos;
        }
        return -1;
    }

    /** Number of octal digits (at most 3) at pos, as used by a "\ddd" string escape. */
    static int digitRunLength(final byte[] buf, final int len, final int pos) {
        final int e = end(buf, len);
        int n = 0;
        while (n < 3 && pos + n < e && buf[pos + n] >= '0' && buf[pos + n] <= '7') n++;
        return n;
    }

    static int parseOctalByte(final byte[] buf, final int len, final int pos, final int ndigits) {
        int v = 0;
        for (int i = 0; i < ndigits; i++) v = v * 8 + (buf[pos + i] - '0');
        // A three-digit escape can exceed 255: "\777" is 511 and keeps only its low byte, 255.
        return v & 0xff;
    }

    /**
     * Decodes the hex string "<...>" at pos into out from outOff (at most outMax bytes); endPos[0]
     * is set past the '>'. Returns the number of bytes written.
     */
    static int decodeAsciiHex(final byte[] buf, final int len, int pos, final byte[] out, final int outMax, final int outOff,
        final int bytesPerCode, final int[] endPos) {
        final int e = end(buf, len);
        if (pos < e && buf[pos] == '<') pos++;
        int n = 0;
        int hi = -1;
        for (; pos < e && buf[pos] != '>'; pos++) {
            final int v = Character.digit((char) buf[pos], 16);
            if (v < 0) continue;
            if (hi < 0) {
                hi = v;
            } else {
                // Pairs past outMax or past the end of out are counted but not stored; the result
                // is capped at outMax.
                if (n < outMax && outOff + n < out.length) out[outOff + n] = (byte) (hi << 4 | v);
                n++;
                hi = -1;
            }
        }
        if (hi >= 0) {
            // an odd final digit is followed by an implied 0
            if (n < outMax && outOff + n < out.length) out[outOff + n] = (byte) (hi << 4);
            n++;
        }
        // endPos[0] is one past the '>', or the end of the buffer when the string is unterminated.
        endPos[0] = Math.min(e, pos + 1);
        return Math.min(n, outMax);
    }

    /**
     * Decodes the string at pos, a literal "(...)" or a hex string "<...>", into out from outOff (at
     * most outMax bytes). Returns the number of bytes written.
     */
    static int decodeStringAt(final byte[] buf, final int len, int pos, final byte[] out, final int outMax, final int outOff) {
        final int e = end(buf, len);
        if (pos < e && buf[pos] == '<') return decodeAsciiHex(buf, e, pos, out, outMax, outOff, 1, new int[1]);
        if (pos >= e || buf[pos] != '(') return 0;
        int n = 0;
        int depth = 1;
        // Decoding stops at outMax or at the end of out, so a long string is cut rather than
        // overflowing.
        for (pos++; pos < e && n < outMax && outOff + n < out.length; pos++) {
            int c = buf[pos] & 0xff;
            if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                break;
            } else if (c == '\\' && pos + 1 < e) {
                c = buf[++pos] & 0xff;
                if (c >= '0' && c <= '7') {
                    int v = 0;
                    for (int k = 0; k < 3 && pos < e && buf[pos] >= '0' && buf[pos] <= '7'; k++) v = v * 8 + buf[pos++] - '0';
                    // pos is left on the last digit because the loop's pos++ follows: "\101" gives
                    // 65, and scanning resumes after the 1.
                    pos--;
                    c = v & 0xff;
                } else if (c == '\r' || c == '\n') {
                    // a line continuation
                    if (c == '\r' && pos + 1 < e && buf[pos + 1] == '\n') pos++;
                    continue;
                } else {
                    final int k = "nrtbf".indexOf(c);
                    // Any other escaped byte, such as \( \) or \\, stands for itself.
                    if (k >= 0) c = "\n\r\t\b\f".charAt(k);
                }
            }
            out[outOff + n++] = (byte) c;
        }
        return n;
    }

    /** Whether the font descriptor /Flags mark the font symbolic (bit 3). */
    static boolean isSymbolic(final int fontFlags) {
        // Flags bits are numbered from 1, so bit 3 is the mask 4.
        return (fontFlags & 4) != 0;
    }

    /** The C string in s (up to the first 0 byte) as a String. */
    static String newStringNull(final byte[] s) {
        if (s == null) return "";
        int n = 0;
        while (n < s.length && s[n] != 0) n++;
        try {
            return new String(s, 0, n, "ISO-8859-1");
        } catch (final java.io.UnsupportedEncodingException e) {
            return new String(s, 0, n);
        }
    }

    /** Position of keyword between start and end, skipping literal strings, or -1. */
    static int findKeywordSkippingStrings(final byte[] buf, final int len, int start, final String kw) {
        final int e = end(buf, len);
        while (start >= 0 && start < e) {
            if (buf[start] == '(') {
                // A keyword inside a literal string is never reported.
                start = skipString(buf, e, start);
                continue;
            }
            if (!matchesAt(buf, start, e - start, kw)) return start;
            start++;
        }
        return -1;
    }

    /** Parses up to n integers of the array at pos into out; returns how many were read. */
    static int parseIntArray(final byte[] buf, final int len, int pos, final int[] out, final int n, final int first) {
        if (buf == null) return 0;
        final int e = end(buf, len);
        pos = skipWhitespace(buf, e, pos);
        if (pos < e && buf[pos] == '[') pos++;
        int count = 0;
        while (count < n && first + count < out.length) {
            pos = skipWhitespace(buf, e, pos);
            if (!isNumeric(buf, e, pos)) break;
            out[first + count++] = parseInt(buf, e, pos);
            // regularEnd starts one byte on, so the loop always moves; a ']' right after a number
            // still ends the token.
            pos = regularEnd(buf, e, pos + 1);
        }
        return count;
    }

    /**
     * Parses up to n numbers at pos (an opening '[' is skipped) into out from index first;
     * returns how many were read.
     */
    static int checkNumberArray(final byte[] buf, final int len, int pos, final double[] out, final int n, final int first) {
        if (buf == null || out == null) return 0;
        final int e = end(buf, len);
        pos = skipWhitespace(buf, e, pos);
        if (pos < e && buf[pos] == '[') pos++;
        int count = 0;
        while (count < n && first + count < out.length) {
            pos = skipWhitespace(buf, e, pos);
            if (!isNumeric(buf, e, pos)) break;
            out[first + count++] = parseDouble(buf, pos);
            pos = regularEnd(buf, e, pos + 1);
        }
        return count;
    }

    /** Position after the literal string that starts at pos (balanced parentheses, escapes). */
    private static int skipString(final byte[] buf, final int e, int pos) {
        int depth = 0;
        for (; pos < e; pos++) {
            final byte b = buf[pos];
            // The byte after a backslash is skipped, so "\)" does not close the string.
            if (b == '\\') pos++;
            else if (b == '(') depth++;
            else if (b == ')' && --depth == 0) return pos + 1;
        }
        // An unbalanced string runs to the end of the buffer.
        return e;
    }

    /** Position after the complete object that starts at pos (an indirect reference counts as one). */
    static int skipObject(final byte[] buf, final int len, int pos) {
        final int e = end(buf, len);
        pos = skipWhitespace(buf, e, pos);
        if (pos >= e) return e;
        final byte b = buf[pos];
        if (b == '(') return skipString(buf, e, pos);
        // && binds tighter than ||, so this tests for "<<" or "[". Both kinds of bracket share one
        // depth count.
        if (b == '<' && pos + 1 < e && buf[pos + 1] == '<' || b == '[') {
            int depth = 0;
            while (pos < e) {
                final byte c = buf[pos];
                if (c == '(') { pos = skipString(buf, e, pos); continue; }
                // A comment is skipped to its line end, so brackets inside it do not count.
                if (c == '%') { pos = skipWhitespace(buf, e, pos); continue; }
                if (c == '[' || (c == '<' && pos + 1 < e && buf[pos + 1] == '<')) {
                    depth++;
                    pos += c == '[' ? 1 : 2;
                } else if (c == ']' || (c == '>' && pos + 1 < e && buf[pos + 1] == '>')) {
                    depth--;
                    pos += c == ']' ? 1 : 2;
                    if (depth == 0) return pos;
                } else if (c == '<') {
                    while (pos < e && buf[pos] != '>') pos++;
                    // A single '<' opens a hex string; it is skipped to its '>' so that it is not
                    // taken for "<<".
                    pos++;
                } else {
                    pos++;
                }
            }
            // An unclosed dictionary or array runs to the end of the buffer.
            return e;
        }
        if (b == '<') {
            while (pos < e && buf[pos] != '>') pos++;
            return Math.min(e, pos + 1);
        }
        if (b == '/') return regularEnd(buf, e, pos + 1);
        if (isNumeric(buf, e, pos)) {
            final int t = regularEnd(buf, e, pos + 1);
            // A reference "N G R" is one object, so a dictionary value that is a reference is
            // skipped whole.
            final int ref = refEnd(buf, e, pos);
            return ref > 0 ? ref : t;
        }
        if (isDelimiter(b)) return pos + 1;
        return regularEnd(buf, e, pos);
    }

    /** If "N G R" starts at pos, the position after the R; otherwise -1. */
    private static int refEnd(final byte[] buf, final int e, final int pos) {
        int p = pos;
        if (!isDigit(buf[p])) return -1;
        p = regularEnd(buf, e, p);
        p = skipWhitespace(buf, e, p);
        if (p >= e || !isDigit(buf[p])) return -1;
        p = regularEnd(buf, e, p);
        p = skipWhitespace(buf, e, p);
        // The R must end its token, so "1 0 RG" is not a reference.
        if (p < e && buf[p] == 'R' && (p + 1 >= e || isPdfWhitespace(buf[p + 1]) || isDelimiter(buf[p + 1]))) return p + 1;
        return -1;
    }

    /* ---------------------------------------------------------------- memory and file */

    static byte[] pdfNew(final int n) {
        return new byte[n];
    }

    /** Releases a buffer (the garbage collector does the work); returns null for "x = pdfFreeBytes(x)". */
    static Object pdfFreeBytes(final Object buf) {
        return null;
    }

    static void release(final Object resources) {
    }

    /** Empties a key for reuse (the same as freeing it; the key object stays). */
    static void pdfClearPdfKey(final PDF_KEY key) {
        pdfFreePdfKey(key);
    }

    static void pdfFreePdfKey(final PDF_KEY key) {
        if (key != null) {
            key.data = null;
            key.length = 0;
            key.type = 0;
        }
    }

    /** Reads up to n bytes at the file offset into buf; returns the number read or -1. */
    static int pdfRead(final PdfContext pdf, final int offset, final byte[] buf, final int off, final int n) throws IOException {
        if (offset < 0) return -1;
        // seek whence 0 counts from the start of the file; a negative result means the offset
        // cannot be reached.
        if (pdf.input.seek(offset, 0) < 0) return -1;
        int total = 0;
        while (total < n) {
            final int r = pdf.input.readBuffer(buf, off + total, n - total);
            // Reads repeat until n bytes are in or the input ends, because one readBuffer call may
            // return fewer.
            if (r <= 0) break;
            total += r;
        }
        // Nothing read gives -1, except that asking for 0 bytes gives 0.
        return total > 0 ? total : (n == 0 ? 0 : -1);
    }

    // the position at the end of the file (filelength() gives the write position for a memory file)
    private static int fileLength(final PdfContext pdf) {
        return pdf.input.seek(0, 2);
    }

    /* ---------------------------------------------------------------- objects */

    /** The object with this number, or null when the cross reference data has no entry for it. */
    static GlyphState getObject(final PdfContext pdf, final int objNum) throws IOException {
        if (objNum <= 0) return null;
        final GlyphState gs = PdfXrefSection.pdfGetOffset(pdf, objNum);
        // An in-memory object may start at 0 in its data, so only file objects need id > 0.
        if (gs == null || (!gs.alloc && gs.id <= 0)) return null;
        return gs;
    }

    /**
     * The bytes of an object with its "N G obj" header removed; len[0] is their number. For a
     * stream object the bytes run at least to the "stream" keyword.
     */
    static byte[] objectBytes(final PdfContext pdf, final GlyphState gs, final int[] len) throws IOException {
        if (gs == null) return null;
        if (gs.alloc) {
            // other > 0 limits the length; otherwise the object runs to the end of data. Either
            // way the copy stays inside data after id.
            final int n = Math.max(0, Math.min(gs.other > 0 ? gs.other : gs.data.length - gs.id, gs.data.length - gs.id));
            final byte[] b = new byte[n];
            System.arraycopy(gs.data, gs.id, b, 0, n);
            len[0] = n;
            return b;
        }
        final int flen = fileLength(pdf);
        // Reads grow 4096, 16384, 65536 ... bytes until the object ends inside the buffer or the
        // read reaches the end of the file.
        int size = 4096;
        while (true) {
            final byte[] b = new byte[size];
            final int n = pdfRead(pdf, gs.id, b, 0, Math.min(size, flen - gs.id));
            if (n <= 0) return null;
            int start = skipWhitespace(b, n, 0);
            // drop the "N G obj" header
            if (isDigit(b[start])) {
                int p = skipToNextToken(b, n, start);
                if (isNumeric(b, n, p)) {
                    p = skipToNextToken(b, n, p);
                    // matchesAt false means "obj" is there; the body starts after it and the white
                    // space that follows.
                    if (!matchesAt(b, p, n - p, "obj")) start = skipWhitespace(b, n, p + 3);
                }
            }
            final int objEnd = skipObject(b, n, start);
            // objEnd < n means the object closed inside the bytes read; at the end of the file,
            // whatever was read is taken.
            if (objEnd < n || n >= flen - gs.id) {
                // Up to 32 bytes after the object are kept, so a stream dictionary comes back with
                // its "stream" keyword.
                final int stop = Math.min(n, objEnd + 32);
                final byte[] out = new byte[stop - start];
                System.arraycopy(b, start, out, 0, out.length);
                len[0] = out.length;
                return out;
            }
            size *= 4;
        }
    }

    /** Start and end of the value of key in the top-level dictionary of buf, or null. */
    static int[] findKeyValue(final byte[] buf, final int len, final String key) {
        final int e = end(buf, len);
        int pos = skipWhitespace(buf, e, 0);
        // The buffer must start with "<<" after white space; anything else has no keys.
        if (pos + 1 >= e || buf[pos] != '<' || buf[pos + 1] != '<') return null;
        pos += 2;
        while (true) {
            pos = skipWhitespace(buf, e, pos);
            if (pos >= e || buf[pos] == '>') return null;
            // A byte other than '/' in key position is skipped as an object, so a malformed entry
            // does not stop the search.
            if (buf[pos] != '/') {
                pos = skipObject(buf, e, pos);
                continue;
            }
            final int nameEnd = regularEnd(buf, e, pos + 1);
            // Both lengths include the '/': "/Length" matches only a 7-byte name, never
            // "/LengthX".
            final boolean hit = nameEnd - pos == key.length() && !matchesAt(buf, pos, e - pos, key);
            final int vs = skipWhitespace(buf, e, nameEnd);
            final int ve = skipObject(buf, e, vs);
            if (hit) return new int[] {vs, ve};
            // A value that does not move past its name ends the search instead of looping.
            if (ve <= pos) return null;
            pos = ve;
        }
    }

    private static int keyType(final byte[] b, final int pos) {
        if (pos >= b.length) return KEY_OTHER;
        final byte c = b[pos];
        if (c == '/') return KEY_NAME;
        if (c == '(') return KEY_STRING;
        if (c == '[') return KEY_ARRAY;
        // A lone '<' opens a hex string.
        if (c == '<') return pos + 1 < b.length && b[pos + 1] == '<' ? KEY_DICT : KEY_STRING;
        if (isNumeric(b, -1, pos)) return refEnd(b, b.length, pos) > 0 ? KEY_REF : KEY_NUMBER;
        return KEY_OTHER;
    }

    /**
     * Looks key up in the dictionary held in buf (or, when buf is null, in the object gs) and
     * copies its value into out. With resolve set, an indirect reference is replaced by the object
     * it names (for a stream, its dictionary). An empty key takes the whole object.
     * @return 0 when found, -1 when not.
     */
    static int parseObject(final PdfContext pdf, byte[] buf, int len, final GlyphState gs, final String key,
        final PDF_KEY out, final boolean resolve, final int flags) throws IOException {
        // out is cleared first, so a miss leaves an empty key with no entry.
        out.data = null;
        out.length = 0;
        out.type = 0;
        out.entry = null;
        if (buf == null) {
            final int[] n = new int[1];
            buf = objectBytes(pdf, gs, n);
            len = n[0];
            if (buf == null) return -1;
        }
        final int e = end(buf, len);
        int vs, ve;
        if (key.length() == 0) {
            vs = skipWhitespace(buf, e, 0);
            // An empty key takes the first object in buf.
            ve = skipObject(buf, e, vs);
        } else {
            final int[] v = findKeyValue(buf, e, key);
            if (v == null) return -1;
            vs = v[0];
            ve = v[1];
        }
        byte[] val = new byte[Math.max(0, ve - vs)];
        System.arraycopy(buf, vs, val, 0, val.length);
        int type = keyType(val, 0);
        // Only one level is resolved, and the object's first value is taken, so a stream gives its
        // dictionary.
        if (type == KEY_REF && resolve) {
            final GlyphState ref = getObject(pdf, parseInt(val, -1, 0));
            if (ref == null) return -1;
            final int[] n = new int[1];
            final byte[] ob = objectBytes(pdf, ref, n);
            if (ob == null) return -1;
            final int os = skipWhitespace(ob, n[0], 0);
            final int oe = skipObject(ob, n[0], os);
            val = new byte[oe - os];
            System.arraycopy(ob, os, val, 0, val.length);
            type = keyType(val, 0);
            // entry keeps the referenced object, so a caller can load a stream's data from it
            // (evalFunction does).
            out.entry = ref;
        }
        out.data = val;
        out.length = val.length;
        out.type = type;
        return 0;
    }

    /** The integer value of key (resolved), or -1 when it is missing. */
    static int parseObjectAsInt(final PdfContext pdf, final byte[] buf, final int len, final GlyphState gs,
        final String key, final PDF_KEY out, final boolean resolve) throws IOException {
        // A stored -1 reads the same as a missing key; readImage's /K check tells the two apart
        // from the raw bytes.
        if (parseObject(pdf, buf, len, gs, key, out, resolve, 0) < 0 || !isNumeric(out.data, out.length, skipWhitespace(out.data, out.length, 0))) {
            return -1;
        }
        return parseInt(out.data, out.length, 0);
    }

    /** The /Prev offset of a trailer, or -1. */
    static int readPrevOffset(final PdfContext pdf, final GlyphState trailer, final byte[] buf) throws IOException {
        return parseObjectAsInt(pdf, buf, buf == null ? 0 : buf.length, trailer, "/Prev", new PDF_KEY(), true);
    }

    /** The /Length of a stream object, or -1 when it cannot be read. */
    static int readLengthEntry(final PdfContext pdf, final GlyphState gs, final GlyphState unused) throws IOException {
        return parseObjectAsInt(pdf, null, 0, gs, "/Length", new PDF_KEY(), true);
    }

    /* ---------------------------------------------------------------- streams */

    /**
     * Loads the data of a stream object (gs, or object objNum when gs is null) and decodes it
     * through its /Filter chain. status[0] is 0, or -1 when the stream cannot be read; length[0]
     * is the decoded length. Image codecs (DCTDecode, CCITTFaxDecode, JBIG2Decode, JPXDecode)
     * are left for the image decoder, so their data comes back encoded.
     */
    static byte[] loadStreamBytes(final PdfContext pdf, final int objNum, GlyphState gs, final int[] status,
        final int[] length) throws IOException {
        status[0] = -1;
        length[0] = 0;
        if (gs == null) gs = getObject(pdf, objNum);
        if (gs == null) return null;
        final int[] n = new int[1];
        final byte[] head = objectBytes(pdf, gs, n);
        if (head == null) return null;
        final int dictEnd = skipObject(head, n[0], skipWhitespace(head, n[0], 0));
        final int kw = findKeywordSkippingStrings(head, n[0], dictEnd, "stream");
        if (kw < 0) return null;
        int dataStart = kw + 6;
        // One CR, one LF, or CR LF after "stream" belongs to the keyword, not to the data.
        if (dataStart < n[0] && head[dataStart] == 13) dataStart++;
        if (dataStart < n[0] && head[dataStart] == 10) dataStart++;
        final PDF_KEY key = new PDF_KEY();
        // /Length is looked up only up to dictEnd, so bytes in the stream data are never read as
        // keys.
        int slen = parseObjectAsInt(pdf, head, dictEnd, null, "/Length", key, true);
        byte[] raw;
        if (gs.alloc) {
            // An in-memory stream's /Length is clamped to the bytes its buffer holds after the
            // keyword.
            final int avail = gs.data.length - gs.id - dataStart;
            if (slen < 0 || slen > avail) slen = avail;
            raw = new byte[Math.max(0, slen)];
            System.arraycopy(gs.data, gs.id + dataStart, raw, 0, raw.length);
        } else {
            // The file position of the data is the object's offset, plus its "N G obj" header,
            // plus the data's offset in the body.
            final int fileStart = gs.id + headerLength(pdf, gs) + dataStart;
            final int avail = fileLength(pdf) - fileStart;
            if (slen < 0 || slen > avail) {
                // a missing or wrong /Length: the data runs to "endstream"
                final byte[] rest = new byte[Math.max(0, avail)];
                final int r = pdfRead(pdf, fileStart, rest, 0, rest.length);
                final int es = r > 0 ? indexOf(rest, r, "endstream") : -1;
                // Without "endstream", the rest of the file is the data; line ends just before the
                // keyword are then dropped.
                slen = es < 0 ? Math.max(0, r) : es;
                while (slen > 0 && isEolByte(rest[slen - 1])) slen--;
                raw = new byte[slen];
                System.arraycopy(rest, 0, raw, 0, slen);
            } else {
                raw = new byte[slen];
                // A short read fails the whole stream.
                if (pdfRead(pdf, fileStart, raw, 0, slen) != slen) return null;
            }
        }
        // Decryption runs before the filters, and only for objects read from the file.
        if (pdf.encryption != 0 && !gs.alloc) raw = PdfEncryption.decryptStream(pdf, gs, head, dictEnd, raw);
        final byte[] out = decodeFilters(pdf, head, dictEnd, raw);
        if (out == null) return null;
        status[0] = 0;
        length[0] = out.length;
        return out;
    }

    /** Number of bytes of the "N G obj" header in front of the object body at gs.id. */
    private static int headerLength(final PdfContext pdf, final GlyphState gs) throws IOException {
        final byte[] b = new byte[64];
        // The header is looked for only in the first 64 bytes at the object's offset.
        final int n = pdfRead(pdf, gs.id, b, 0, b.length);
        int start = skipWhitespace(b, n, 0);
        if (n > 0 && isDigit(b[start])) {
            int p = skipToNextToken(b, n, start);
            if (isNumeric(b, n, p)) {
                p = skipToNextToken(b, n, p);
                if (!matchesAt(b, p, n - p, "obj")) start = skipWhitespace(b, n, p + 3);
            }
        }
        return start;
    }

    private static int indexOf(final byte[] b, final int len, final String s) {
        for (int i = 0; i + s.length() <= len; i++) {
            if (!matchesAt(b, i, len - i, s)) return i;
        }
        return -1;
    }

    /** Applies the /Filter chain of the stream dictionary dict to data. */
    private static byte[] decodeFilters(final PdfContext pdf, final byte[] dict, final int dictLen, byte[] data) throws IOException {
        final PDF_KEY filter = new PDF_KEY();
        if (parseObject(pdf, dict, dictLen, null, "/Filter", filter, true, 0) < 0) return data;
        final PDF_KEY parms = new PDF_KEY();
        final boolean hasParms = parseObject(pdf, dict, dictLen, null, "/DecodeParms", parms, true, 0) >= 0;
        int pos = 0;
        int index = 0;
        while (true) {
            pos = skipWhitespace(filter.data, filter.length, pos);
            // Brackets are skipped, so "/FlateDecode" and "[/A85 /FlateDecode]" are read alike.
            if (pos < filter.length && (filter.data[pos] == '[' || filter.data[pos] == ']')) {
                pos++;
                continue;
            }
            if (pos >= filter.length || filter.data[pos] != '/') break;
            final int e = regularEnd(filter.data, filter.length, pos + 1);
            final String name = new String(filter.data, pos + 1, e - pos - 1, "ISO-8859-1");
            pos = e;
            // DecodeParms entries pair with the filters by position.
            final PDF_KEY p = hasParms ? nthElement(pdf, parms, index) : null;
            index++;
            final int[] size = {data.length};
            if (name.equals("FlateDecode") || name.equals("Fl")) {
                data = predict(pdf, inflate(data), p);
            } else if (name.equals("LZWDecode") || name.equals("LZW")) {
                // EarlyChange is 1 unless a parameter dictionary gives it.
                int early = 1;
                if (p != null && p.type == KEY_DICT) {
                    final int ec = parseObjectAsInt(pdf, p.data, p.length, null, "/EarlyChange", new PDF_KEY(), true);
                    if (ec >= 0) early = ec;
                }
                final byte[] d = LzwDecoder.lzwDecode(data, size, early);
                data = predict(pdf, trim(d, size[0]), p);
            } else if (name.equals("ASCII85Decode") || name.equals("A85")) {
                data = trim(FilterDecoders.ascii85Decode(data.clone(), size), size[0]);
            } else if (name.equals("ASCIIHexDecode") || name.equals("AHx")) {
                data = asciiHexDecode(data);
            } else if (name.equals("RunLengthDecode") || name.equals("RL")) {
                data = trim(FilterDecoders.runLengthDecode(data, size), size[0]);
            } else {
                // image codecs are decoded by the image reader
                break;
            }
            // A decoder that returns null fails the whole stream.
            if (data == null) return null;
        }
        return data;
    }

    private static byte[] trim(final byte[] d, final int n) {
        if (d == null) return null;
        // An array that is already n bytes long or shorter is returned as it is.
        if (n >= d.length) return d;
        final byte[] o = new byte[Math.max(0, n)];
        System.arraycopy(d, 0, o, 0, o.length);
        return o;
    }

    /** The n-th element of an array value (or the value itself when it is not an array), resolved. */
    private static PDF_KEY nthElement(final PdfContext pdf, final PDF_KEY arr, final int n) throws IOException {
        final PDF_KEY out = new PDF_KEY();
        // A single value answers index 0 with itself, so one /DecodeParms dictionary serves a
        // single filter.
        if (arr.type != KEY_ARRAY) return n == 0 ? arr : null;
        int pos = 1;
        for (int i = 0; ; i++) {
            pos = skipWhitespace(arr.data, arr.length, pos);
            if (pos >= arr.length || arr.data[pos] == ']') return null;
            final int e = skipObject(arr.data, arr.length, pos);
            if (i == n) {
                final byte[] v = new byte[e - pos];
                System.arraycopy(arr.data, pos, v, 0, v.length);
                // The empty key resolves the element when it is a reference.
                return parseObject(pdf, v, v.length, null, "", out, true, 0) < 0 ? null : out;
            }
            pos = e;
        }
    }

    /** zlib inflate that keeps what was decoded when the data is damaged or truncated. */
    static byte[] inflate(final byte[] data) {
        // The output buffer starts at about three times the input length and grows as needed.
        final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3 + 64);
        final byte[] chunk = new byte[8192];
        // The low nibble of a zlib header's first byte is 8 (deflate); any other first byte, or
        // fewer than 2 bytes, is inflated as raw deflate without a header.
        Inflater inf = new Inflater(data.length < 2 || (data[0] & 0x0f) != 8);
        inf.setInput(data);
        try {
            while (!inf.finished()) {
                final int n = inf.inflate(chunk);
                // No output while the inflater wants input or a dictionary means the data ran out;
                // the loop stops instead of spinning.
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) break;
                out.write(chunk, 0, n);
            }
        } catch (final DataFormatException e) {
            // keep the bytes decoded so far
        } finally {
            inf.end();
        }
        return out.toByteArray();
    }

    static byte[] asciiHexDecode(final byte[] data) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 1);
        int hi = -1;
        for (final byte b : data) {
            // '>' ends ASCIIHex data; white space and other bytes between digits are ignored.
            if (b == '>') break;
            final int v = Character.digit((char) b, 16);
            if (v < 0) continue;
            if (hi < 0) hi = v;
            else { out.write(hi << 4 | v); hi = -1; }
        }
        // An odd last digit gets an implied 0: "A" gives 0xA0.
        if (hi >= 0) out.write(hi << 4);
        return out.toByteArray();
    }

    /** Undoes a PNG or TIFF predictor named by the /DecodeParms of a Flate or LZW stream. */
    private static byte[] predict(final PdfContext pdf, final byte[] data, final PDF_KEY parms) throws IOException {
        if (parms == null || parms.type != KEY_DICT) return data;
        final PDF_KEY k = new PDF_KEY();
        final int predictor = parseObjectAsInt(pdf, parms.data, parms.length, null, "/Predictor", k, true);
        // Predictor 1, or none (-1), leaves the data as it is.
        if (predictor < 2) return data;
        int colors = parseObjectAsInt(pdf, parms.data, parms.length, null, "/Colors", k, true);
        int bpc = parseObjectAsInt(pdf, parms.data, parms.length, null, "/BitsPerComponent", k, true);
        int columns = parseObjectAsInt(pdf, parms.data, parms.length, null, "/Columns", k, true);
        if (colors < 1) colors = 1;
        if (bpc < 1) bpc = 8;
        if (columns < 1) columns = 1;
        // Example: 3 colours of 8 bits over 100 columns give bpp 3 and row 300; a PNG row then
        // takes 301 bytes with its type byte.
        final int bpp = Math.max(1, (colors * bpc + 7) / 8);
        final int row = (colors * bpc * columns + 7) / 8;
        final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        if (predictor == 2) {
            // TIFF predictor 2, 8-bit components
            final byte[] r = new byte[row];
            for (int p = 0; p + row <= data.length; p += row) {
                System.arraycopy(data, p, r, 0, row);
                // Only 8-bit components are undone; other widths pass through unchanged.
                if (bpc == 8) for (int i = bpp; i < row; i++) r[i] += r[i - bpp];
                out.write(r, 0, row);
            }
            return out.toByteArray();
        }
        byte[] prev = new byte[row];
        // A trailing partial row is dropped.
        for (int p = 0; p + 1 + row <= data.length; p += row + 1) {
            final int type = data[p] & 0xff;
            final byte[] cur = new byte[row];
            System.arraycopy(data, p + 1, cur, 0, row);
            for (int i = 0; i < row; i++) {
                // a, b and c are the left, upper and upper-left bytes; the first row's upper row
                // is all zeros.
                final int a = i >= bpp ? cur[i - bpp] & 0xff : 0;
                final int b = prev[i] & 0xff;
                final int c = i >= bpp ? prev[i - bpp] & 0xff : 0;
                int v = cur[i] & 0xff;
                switch (type) {
                    case 1: v += a; break;
                    case 2: v += b; break;
                    case 3: v += (a + b) / 2; break;
                    case 4: {
                        final int pa = Math.abs(b - c), pb = Math.abs(a - c), pc = Math.abs(a + b - 2 * c);
                        // Paeth: the one of a, b and c nearest to a + b - c, with ties going to a,
                        // then to b.
                        v += (pa <= pb && pa <= pc) ? a : (pb <= pc ? b : c);
                        break;
                    }
                    // An unknown row type copies the row unchanged.
                    default: break;
                }
                // The byte cast keeps the sum modulo 256.
                cur[i] = (byte) v;
            }
            out.write(cur, 0, row);
            prev = cur;
        }
        return out.toByteArray();
    }

    /* ---------------------------------------------------------------- document */

    /** Finds the header and the cross reference data; 0, or a negative error code. */
    static int openDocument(final PdfContext pdf) throws IOException {
        // A trailer means the document is already open.
        if (pdf.trailer != null) return 0;
        if (pdfparse.findHeaderOffset(pdf) < 0) return ERR_NOT_PDF;
        pdf.baseOffset = pdf.headerOffset;
        if (pdfparse.findStartXref(pdf) < 0) return ERR_XREF;
        if (PdfXrefSection.load(pdf, pdf.startXrefOffset) < 0 || pdf.trailer == null) return ERR_XREF;
        // authenticated before the catalog is read: it may sit in an encrypted object stream
        final int enc = PdfEncryption.authenticateEmptyPassword(pdf, pdf.trailer);
        if (enc < 0) return enc;
        if (rootKey(pdf) == null) return ERR_XREF;
        return 0;
    }

    private static PDF_KEY rootKey(final PdfContext pdf) throws IOException {
        final PDF_KEY root = new PDF_KEY();
        if (parseObject(pdf, null, 0, pdf.trailer, "/Root", root, true, 0) < 0 || root.type != KEY_DICT) return null;
        return root;
    }

    /**
     * Rebuilds the cross reference data by scanning the whole file for "N G obj" headers; the
     * trailer is the last "trailer" dictionary, or else a catalog object found by the scan.
     * @return true when a document catalog can be reached afterwards.
     */
    static boolean rebuildXref(final PdfContext pdf) {
        try {
            pdfparse.findHeaderOffset(pdf);
            final int flen = fileLength(pdf);
            final byte[] b = new byte[Math.max(0, flen)];
            final int n = pdfRead(pdf, 0, b, 0, b.length);
            if (n <= 0) return false;
            // Object numbers are kept up to about one per 8 bytes of file: an 80000-byte file
            // gives 10016 slots, and higher numbers are dropped.
            final int[] offs = new int[n / 8 + 16];
            int max = 0;
            int trailerAt = -1;
            int catalog = -1;
            final java.util.List<Integer> objectStreams = new java.util.ArrayList<Integer>();
            for (int i = 0; i < n; i++) {
                // A header counts only at the start of the file or after white space or '>', so
                // digits inside a token are not taken.
                if ((i == 0 || isPdfWhitespace(b[i - 1]) || b[i - 1] == '>') && isDigit(b[i])) {
                    final int p1 = regularEnd(b, n, i);
                    final int p2 = skipWhitespace(b, n, p1);
                    if (p2 == p1 || p2 >= n || !isDigit(b[p2])) continue;
                    final int p3 = skipWhitespace(b, n, regularEnd(b, n, p2));
                    // matchesAt true means no "obj" follows the two numbers.
                    if (matchesAt(b, p3, n - p3, "obj")) continue;
                    final int num = parseInt(b, n, i);
                    if (num <= 0 || num >= offs.length) continue;
                    // A later header for the same number replaces an earlier one, so the last
                    // definition in the file wins.
                    offs[num] = i;
                    max = Math.max(max, num);
                    final int de = skipObject(b, n, p3 + 3);
                    final int ds = skipWhitespace(b, n, p3 + 3);
                    final int[] t = findKeyValue(java.util.Arrays.copyOfRange(b, ds, de), de - ds, "/Type");
                    // The last catalog found in the file wins.
                    if (t != null && !matchesAt(b, ds + t[0], t[1] - t[0], "/Catalog")) catalog = num;
                    if (t != null && !matchesAt(b, ds + t[0], t[1] - t[0], "/ObjStm")) objectStreams.add(num);
                    // i moves to the last byte of "obj", and the loop's i++ steps past it.
                    i = p3 + 2;
                } else if (b[i] == 't' && !matchesAt(b, i, n - i, "trailer")) {
                    // trailerAt is just after the keyword; the last "trailer" in the file wins.
                    trailerAt = i + 7;
                }
            }
            // The table is cut to the highest object number found.
            pdf.offsetTable = java.util.Arrays.copyOf(offs, max + 1);
            pdf.xrefSections = null;
            // authenticated before the object streams are read: their data may be encrypted
            pdf.trailer = trailerAt >= 0 ? new GlyphState(trailerAt) : null;
            final int auth = pdf.trailer == null ? 0 : PdfEncryption.authenticateEmptyPassword(pdf, pdf.trailer);
            // the objects kept in object streams: each stream's "number offset" pairs point the ones
            // not found as "N G obj" at the stream, by its number negated (PdfXrefSection.pdfGetOffset)
            for (final int s : objectStreams) {
                final PDF_KEY k = new PDF_KEY();
                final int[] status = new int[1];
                final int[] len = new int[1];
                final byte[] d = loadStreamBytes(pdf, s, null, status, len);
                final int cnt = parseObjectAsInt(pdf, null, 0, getObject(pdf, s), "/N", k, true);
                for (int j = 0, p = 0; d != null && j < cnt; j++) {
                    final int on = parseInt(d, len[0], skipWhitespace(d, len[0], p));
                    p = skipToNextToken(d, len[0], skipToNextToken(d, len[0], skipWhitespace(d, len[0], p)));
                    // Numbers above 8388607 are skipped, which caps how far the table can grow.
                    if (on <= 0 || on > 8388607) continue;
                    if (on >= pdf.offsetTable.length) pdf.offsetTable = java.util.Arrays.copyOf(pdf.offsetTable, on + 1);
                    // Objects found as "N G obj" in the file keep those offsets.
                    if (pdf.offsetTable[on] != 0) continue;
                    pdf.offsetTable[on] = -s;
                    if (catalog < 0 && parseObject(pdf, null, 0, getObject(pdf, on), "/Type", k, true, 0) >= 0
                        && !matchesAt(k.data, 0, k.length, "/Catalog")) catalog = on;
                }
            }
            pdf.trailer = trailerAt >= 0 ? new GlyphState(trailerAt) : null;
            if ((pdf.trailer == null || rootKey(pdf) == null) && catalog > 0) {
                final GlyphState t = new GlyphState(0);
                // A trailer made in memory, with /Root pointing at the catalog the scan found.
                t.data = ("<< /Root " + catalog + " 0 R >>").getBytes("ISO-8859-1");
                t.other = t.data.length;
                t.alloc = true;
                pdf.trailer = t;
            }
            // objectCount follows the table's size, including slots grown for object streams.
            pdf.objectCount = pdf.offsetTable.length;
            // a rebuilt encrypted file is authenticated above; a trailer built from the catalog is authenticated here
            if (pdf.trailer != null && rootKey(pdf) != null) return pdf.trailer.alloc ? PdfEncryption.authenticateEmptyPassword(pdf, pdf.trailer) == 0 : auth == 0;
            return false;
        } catch (final IOException e) {
            return false;
        }
    }

    /* ---------------------------------------------------------------- page tree */

    /** Inherited page attributes while walking the page tree. */
    private static final class Inherited {
        PDF_KEY mediaBox, cropBox, rotate, resources;
    }

    private static Inherited inherit(final PdfContext pdf, final byte[] node, final Inherited up) throws IOException {
        final Inherited in = new Inherited();
        // Each attribute is the node's own value, or else its parent's.
        in.mediaBox = own(pdf, node, "/MediaBox", up == null ? null : up.mediaBox);
        in.cropBox = own(pdf, node, "/CropBox", up == null ? null : up.cropBox);
        in.rotate = own(pdf, node, "/Rotate", up == null ? null : up.rotate);
        in.resources = own(pdf, node, "/Resources", up == null ? null : up.resources);
        return in;
    }

    private static PDF_KEY own(final PdfContext pdf, final byte[] node, final String key, final PDF_KEY parent) throws IOException {
        final PDF_KEY k = new PDF_KEY();
        return parseObject(pdf, node, node.length, null, key, k, true, 0) < 0 ? parent : k;
    }

    /**
     * Walks the page tree from node, counting leaf pages in count[0]. When the leaf with number
     * target (1-based) is reached, its dictionary goes in found[0] and its attributes in attrs[0].
     */
    private static void walkPages(final PdfContext pdf, final PDF_KEY node, final Inherited up, final int target,
        final int[] count, final PDF_KEY[] found, final Inherited[] attrs, final int depth) throws IOException {
        // A depth over 64 stops a page tree that loops back on itself.
        if (depth > 64 || found[0] != null || node == null || node.type != KEY_DICT) return;
        final Inherited in = inherit(pdf, node.data, up);
        final PDF_KEY kids = new PDF_KEY();
        if (parseObject(pdf, node.data, node.length, null, "/Kids", kids, true, 0) < 0 || kids.type != KEY_ARRAY) {
            final PDF_KEY type = new PDF_KEY();
            // A node without /Kids is a page unless its /Type is /Pages (matchesAt false); such an
            // empty node counts nothing.
            if (parseObject(pdf, node.data, node.length, null, "/Type", type, true, 0) >= 0
                && !matchesAt(type.data, 0, type.length, "/Pages")) return;
            // With target -1 no page matches, so the whole tree is counted.
            if (++count[0] == target) {
                found[0] = node;
                attrs[0] = in;
            }
            return;
        }
        for (int i = 0; found[0] == null; i++) {
            final PDF_KEY kid = nthElement(pdf, kids, i);
            if (kid == null) {
                // An element that cannot be resolved is skipped as long as more elements follow
                // it.
                if (firstRefAfter(kids, i) < 0) break;
                continue;
            }
            // Children inherit this node's attributes. Only a leaf's direct parent later sees
            // found[0] == kid; getArrayReference counts from 1, hence i + 1.
            walkPages(pdf, kid, in, target, count, found, attrs, depth + 1);
            // the page found: its object number (the kid's reference)
            if (found[0] == kid && pdf.pageObjectNumber == 0) pdf.pageObjectNumber = getArrayReference(kids.data, kids.length, i + 1);
        }
    }

    // whether the array has an element at index i or after (a broken reference is skipped)
    private static int firstRefAfter(final PDF_KEY arr, final int i) {
        int pos = 1;
        for (int k = 0; ; k++) {
            pos = skipWhitespace(arr.data, arr.length, pos);
            if (pos >= arr.length || arr.data[pos] == ']') return -1;
            // Returns the index of the first element after i, or -1 when the array ends first.
            if (k > i) return k;
            pos = skipObject(arr.data, arr.length, pos);
        }
    }

    private static void setBox(final Snow.RECT_INFO r, final PDF_KEY box) {
        r.x = r.y = r.width = r.height = 0;
        // A missing box, or one with fewer than four numbers, stays all zero.
        if (box == null || box.type != KEY_ARRAY) return;
        final double[] v = new double[4];
        if (checkNumberArray(box.data, box.length, 0, v, 4, 0) < 4) return;
        // x and y hold the lower-left corner, width and height the upper-right corner
        r.x = Math.min(v[0], v[2]);
        r.y = Math.min(v[1], v[3]);
        r.width = Math.max(v[0], v[2]);
        r.height = Math.max(v[1], v[3]);
    }

    /** Decodes the /Contents of a page (a stream or an array of streams) into one buffer. */
    private static byte[] pageContents(final PdfContext pdf, final byte[] page) throws IOException {
        final int[] v = findKeyValue(page, page.length, "/Contents");
        if (v == null) return new byte[0];
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = skipWhitespace(page, v[1], v[0]);
        byte[] arr = page;
        int arrEnd = v[1];
        // /Contents is either one reference or an array of references.
        if (pos < arrEnd && page[pos] != '[') {
            // a single reference; the object may itself be an array of references
            final GlyphState gs = getObject(pdf, parseInt(page, arrEnd, pos));
            final int[] n = new int[1];
            final byte[] ob = objectBytes(pdf, gs, n);
            if (ob == null) return new byte[0];
            final int os = skipWhitespace(ob, n[0], 0);
            if (os < n[0] && ob[os] == '[') {
                arr = ob;
                pos = os;
                arrEnd = n[0];
            } else {
                appendStream(pdf, gs, out);
                return out.toByteArray();
            }
        }
        // Steps past the '['.
        pos++;
        while (true) {
            pos = skipWhitespace(arr, arrEnd, pos);
            if (pos >= arrEnd || arr[pos] == ']') break;
            final int e = skipObject(arr, arrEnd, pos);
            // Only references are loaded; any other element is skipped.
            if (refEnd(arr, arrEnd, pos) > 0) appendStream(pdf, getObject(pdf, parseInt(arr, arrEnd, pos)), out);
            pos = e;
        }
        return out.toByteArray();
    }

    private static void appendStream(final PdfContext pdf, final GlyphState gs, final ByteArrayOutputStream out) throws IOException {
        if (gs == null) return;
        final int[] st = new int[1], len = new int[1];
        final byte[] d = loadStreamBytes(pdf, 0, gs, st, len);
        if (d != null) {
            out.write(d, 0, len[0]);
            // A line end between streams keeps the last token of one stream from running into the
            // first token of the next.
            out.write('\n');
        }
    }

    /**
     * Opens the document and finds page pageno (1-based). In counting mode (mode & 4) err[0] is the
     * number of pages; otherwise the page boxes, rotation, resources and decoded content are set on
     * pdf, and the content is returned. err[0] is negative on failure.
     */
    static PdfStreamContents parseContents(final PdfContext pdf, final int pageno, final int[] err, final int mode,
        final SNBD_EXTSTREAM ext) throws IOException {
        err[0] = 0;
        if (pdf.mediaBox == null) pdf.mediaBox = new Snow.RECT_INFO();
        if (pdf.cropBox == null) pdf.cropBox = new Snow.RECT_INFO();
        final int r = openDocument(pdf);
        if (r < 0) {
            err[0] = r;
            return null;
        }
        final PDF_KEY root = rootKey(pdf);
        final PDF_KEY pages = new PDF_KEY();
        if (root == null || parseObject(pdf, root.data, root.length, null, "/Pages", pages, true, 0) < 0) {
            err[0] = ERR_XREF;
            return null;
        }
        pdf.root = root.entry;
        pdf.pageObjectNumber = 0;
        final int[] count = new int[1];
        final PDF_KEY[] found = new PDF_KEY[1];
        final Inherited[] attrs = new Inherited[1];
        // Counting mode looks for no page (target -1) and walks the whole tree.
        walkPages(pdf, pages, null, (mode & 4) == 4 ? -1 : pageno, count, found, attrs, 0);
        pdf.pageCount = count[0];
        if ((mode & 4) == 4) {
            err[0] = count[0];
            return null;
        }
        if (found[0] == null) {
            // No pages at all reads as a damaged cross reference; a page number past the last page
            // gives ERR_NO_PAGE.
            err[0] = count[0] == 0 ? ERR_XREF : ERR_NO_PAGE;
            return null;
        }
        pdf.pageIndex = pageno - 1;
        setBox(pdf.mediaBox, attrs[0].mediaBox);
        setBox(pdf.cropBox, attrs[0].cropBox);
        if (pdf.mediaBox.width <= pdf.mediaBox.x || pdf.mediaBox.height <= pdf.mediaBox.y) {
            // a missing or empty media box means US Letter
            pdf.mediaBox.x = pdf.mediaBox.y = 0;
            pdf.mediaBox.width = 612;
            pdf.mediaBox.height = 792;
        }
        int rot = attrs[0].rotate == null ? 0 : parseInt(attrs[0].rotate.data, attrs[0].rotate.length, 0);
        // Rotation is kept within 0-359: -90 becomes 270, and 450 becomes 90.
        rot %= 360;
        if (rot < 0) rot += 360;
        pdf.rotation = rot;
        final GlyphState page = new GlyphState(0);
        // The page and resource dictionaries are kept as in-memory objects over the bytes already
        // parsed.
        page.data = found[0].data;
        page.other = found[0].length;
        page.alloc = true;
        pdf.pageObject = page;
        if (attrs[0].resources != null) {
            final GlyphState res = new GlyphState(0);
            res.data = attrs[0].resources.data;
            res.other = attrs[0].resources.length;
            res.alloc = true;
            pdf.resources = res;
        }
        // Mode 256 stops after the page attributes, without decoding the content.
        if ((mode & 256) == 256) {
            return null;
        }
        final byte[] content = pageContents(pdf, found[0].data);
        final PdfStreamContents sc = pdfparse.newPdfStreamContents();
        sc.data = content;
        sc.decodedData = content;
        sc.length = content.length;
        sc.dataLength = content.length;
        pdf.contents = sc;
        return sc;
    }

    /**
     * The operators of a content stream in order; operands are skipped, except that the name
     * before each "Do" is kept in names.
     */
    static java.util.List<String> contentOperators(final byte[] c, final int len, final java.util.List<String> names) {
        final java.util.List<String> ops = new java.util.ArrayList<String>();
        final int e = end(c, len);
        int pos = 0;
        String lastName = null;
        while (true) {
            pos = skipWhitespace(c, e, pos);
            if (pos >= e) return ops;
            final byte b = c[pos];
            if (b == '/') {
                final int ne = regularEnd(c, e, pos + 1);
                lastName = new String(c, pos, ne - pos, java.nio.charset.StandardCharsets.ISO_8859_1);
                pos = ne;
                continue;
            }
            if (b == '(' || b == '<' || b == '[' || isNumeric(c, e, pos)) {
                final int ne = skipObject(c, e, pos);
                // A value that does not move the position on is stepped over by one byte, so the
                // loop always ends.
                pos = ne > pos ? ne : pos + 1;
                continue;
            }
            final int t = isDelimiter(b) ? pos + 1 : regularEnd(c, e, pos);
            final String op = new String(c, pos, t - pos, java.nio.charset.StandardCharsets.ISO_8859_1);
            if (op.equals("BI")) {
                // inline image: its data runs to "EI"
                int ei = pos + 2;
                while (ei + 2 < e && !(isPdfWhitespace(c[ei]) && c[ei + 1] == 'E' && c[ei + 2] == 'I')) ei++;
                ops.add("BI");
                // The search stops on white space followed by "EI"; pos moves past the "EI".
                pos = ei + 3;
                continue;
            }
            ops.add(op);
            if (op.equals("Do") && names != null) names.add(lastName);
            pos = t;
        }
    }

    /** Whether the content shows text: a text operator (Tj, TJ, ' or ") inside BT ... ET. */
    static boolean contentHasText(final byte[] c, final int len) {
        boolean inText = false;
        for (final String op : contentOperators(c, len, null)) {
            if (op.equals("BT")) inText = true;
            else if (op.equals("ET")) inText = false;
            else if (inText && (op.equals("Tj") || op.equals("TJ") || op.equals("'") || op.equals("\""))) return true;
        }
        return false;
    }

    /**
     * For a page whose content only places one image XObject (q, Q, cm and gs aside): the image
     * stream's dictionary; otherwise null.
     */
    private static PDF_KEY singleImage(final PdfContext pdf, final PdfStreamContents sc) throws IOException {
        final java.util.List<String> names = new java.util.ArrayList<String>();
        for (final String op : contentOperators(sc.data, sc.length, names)) {
            if (!op.equals("q") && !op.equals("Q") && !op.equals("cm") && !op.equals("gs") && !op.equals("Do")) return null;
        }
        // Exactly one Do with a known name is needed, plus resources to look it up in.
        if (names.size() != 1 || names.get(0) == null || pdf.resources == null) return null;
        // Each lookup must succeed and /Subtype must be /Image (matchesAt false), or there is no
        // single image.
        final PDF_KEY xobjects = new PDF_KEY();
        final PDF_KEY image = new PDF_KEY();
        final PDF_KEY subtype = new PDF_KEY();
        if (parseObject(pdf, pdf.resources.data, pdf.resources.other, null, "/XObject", xobjects, true, 0) < 0
            || parseObject(pdf, xobjects.data, xobjects.length, null, names.get(0), image, true, 0) < 0
            || parseObject(pdf, image.data, image.length, null, "/Subtype", subtype, true, 0) < 0
            || matchesAt(subtype.data, 0, subtype.length, "/Image")) return null;
        return image;
    }

    /** The link annotations of the page, resolved, in /Annots order. */
    private static java.util.List<PDF_KEY> pageLinks(final PdfContext pdf) throws IOException {
        final java.util.List<PDF_KEY> links = new java.util.ArrayList<PDF_KEY>();
        final PDF_KEY annots = new PDF_KEY();
        if (pdf.pageObject == null || parseObject(pdf, pdf.pageObject.data, pdf.pageObject.other, null, "/Annots", annots, true, 0) < 0) return links;
        // firstRefAfter(annots, i - 1) >= 0 means element i exists.
        for (int i = 0; firstRefAfter(annots, i - 1) >= 0; i++) {
            final PDF_KEY a = nthElement(pdf, annots, i);
            final PDF_KEY subtype = new PDF_KEY();
            // The 5-byte length test keeps "/Link" from matching a longer name that starts with
            // it.
            if (a != null && parseObject(pdf, a.data, a.length, null, "/Subtype", subtype, true, 0) >= 0
                && !matchesAt(subtype.data, 0, subtype.length, "/Link") && subtype.length == 5) links.add(a);
        }
        return links;
    }

    /** The destination of a link: its /Dest, or the /URI or /D of its action; empty when none. */
    private static byte[] linkDestination(final PdfContext pdf, final PDF_KEY link) throws IOException {
        final PDF_KEY k = new PDF_KEY();
        if (parseObject(pdf, link.data, link.length, null, "/Dest", k, true, 0) >= 0) return k.data;
        final PDF_KEY action = new PDF_KEY();
        if (parseObject(pdf, link.data, link.length, null, "/A", action, true, 0) >= 0) {
            if (parseObject(pdf, action.data, action.length, null, "/URI", k, true, 0) >= 0) return k.data;
            if (parseObject(pdf, action.data, action.length, null, "/D", k, true, 0) >= 0) return k.data;
        }
        return new byte[0];
    }

    /**
     * Runs one page mode on page pageno (1-based): 4 counts the pages (err[0]); 2048 tells whether
     * the page shows text, 4096 whether it only places one image and 16384 whether that image is a
     * JPEG (probeResult 1 or 0); 512 counts the page's links (probeResult) and 1024 gives the
     * destination of link number probeResult (linkDestination). The other modes load the page into
     * pdf as parseContents does.
     */
    static void processPage(final PdfContext pdf, final int pageno, final int[] err, final int mode,
        final java.awt.geom.Rectangle2D.Double[] rects, final int nrects) throws IOException {
        // probeResult is the link number for mode 1024; it is read before the probes overwrite it.
        final int linkIndex = pdf.probeResult;
        final boolean probe = mode == 2048 || mode == 4096 || mode == 16384 || mode == 512 || mode == 1024;
        // Probes load the page with mode 2, which includes decoding its content.
        final PdfStreamContents sc = parseContents(pdf, pageno, err, probe ? 2 : mode, null);
        if (!probe || err[0] < 0 || sc == null) {
            // A failed link lookup still leaves an empty destination.
            if (mode == 1024) pdf.linkDestination = new byte[0];
            return;
        }
        switch (mode) {
            case 2048:
                pdf.probeResult = contentHasText(sc.data, sc.length) ? 1 : 0;
                break;
            case 4096:
            case 16384: {
                final PDF_KEY image = singleImage(pdf, sc);
                final PDF_KEY filter = new PDF_KEY();
                pdf.probeResult = image != null && (mode == 4096
                    || (parseObject(pdf, image.data, image.length, null, "/Filter", filter, true, 0) >= 0
                        && indexOf(filter.data, filter.length, "/DCTDecode") >= 0)) ? 1 : 0;
                break;
            }
            case 512:
                pdf.probeResult = pageLinks(pdf).size();
                break;
            default: {
                final java.util.List<PDF_KEY> links = pageLinks(pdf);
                pdf.linkDestination = linkIndex >= 0 && linkIndex < links.size()
                    ? linkDestination(pdf, links.get(linkIndex)) : new byte[0];
                break;
            }
        }
    }

    /* ---------------------------------------------------------------- content streams */

    /** Operator -> FontFactory.executeOperators opcode (operators not listed are skipped). */
    private static final java.util.Map<String, Integer> OPCODES = new java.util.HashMap<String, Integer>();

    static {
        final String[] ops = {"b", "B", "b*", "B*", "BT", "c", "cm", "d", "w", "Do", "ET", "f", "F", "f*", "g", "G",
            "gs", "h", "j", "J", "l", "m", "n", "q", "Q", "re", "rg", "RG", "s", "S", "k", "K", "Tc", "Td", "TD", "Tf",
            "Tj", "TJ", "TL", "Tm", "Tr", "Ts", "Tw", "Tz", "T*", "y", "i", "W", "W*", "v", "'", "\"", "sh"};
        final int[] codes = {1, 2, 3, 4, 8, 10, 11, 14, 15, 17, 21, 23, 24, 25, 26, 27, 28, 29, 32, 33, 36, 37, 40, 41,
            42, 43, 44, 45, 46, 47, 48, 49, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 74};
        // ops and codes are parallel arrays and must keep the same length and order.
        for (int i = 0; i < ops.length; i++) OPCODES.put(ops[i], codes[i]);
    }

    /** Nesting limit for form XObjects drawn from forms. */
    private static final int MAX_FORM_DEPTH = 8;

    /**
     * Builds the operations of a content stream for FontFactory.executeOperators: each operator
     * becomes a GraphicObject with the renderer's opcode, its numbers in x1..y3 (cm and Tm: a..d in
     * x2, y2, x3, y3 and e, f in x1, y1; colours as 0-255 red, green, blue in x2, y2, x3) and its
     * resources resolved into operand: Tf a PdfFontInfo (fontHeight = the size), Do a PdfImage (a
     * form's own operations in graphicObjects), Tj/'/TJ the string or array bytes and the operator closed by ']',
     * '"' a PdfDQInfo. ExtGState entries become their own operations (w, ca 72, CA 73, BM 75).
     * count[0] is the number of operations built.
     */
    static GraphicObject[] buildGraphicObjects(final PdfContext pdf, final byte[] c, final int len, final GlyphState resources,
        final int[] count, final int depth) throws IOException {
        final java.util.List<GraphicObject> out = new java.util.ArrayList<GraphicObject>();
        // the operations run inside a save/restore (q ... Q); so index 0 never holds a pattern
        // operation, whose index the renderer keeps (0 there means "no pattern")
        final GraphicObject save = new GraphicObject();
        save.opcode = 41;
        out.add(save);
        final java.util.List<Object> args = new java.util.ArrayList<Object>();
        final java.util.Map<String, Object> cache = new java.util.HashMap<String, Object>();
        final byte[] res = resources == null ? null : resources.data;
        final int resLen = resources == null ? 0 : (resources.other > 0 ? resources.other : resources.data.length);
        // the fill and stroke colour spaces' component counts and palettes
        final PDF_COLORSPACE[] spaces = {deviceSpace(1), deviceSpace(1)};
        final int e = end(c, len);
        int pos = 0;
        // where the last string or array operand starts (a text operation's offset in the content)
        int lastStringPos = 0;
        while (true) {
            pos = skipWhitespace(c, e, pos);
            if (pos >= e) break;
            final byte b = c[pos];
            if (b == '/') {
                final int ne = regularEnd(c, e, pos + 1);
                args.add(new String(c, pos, ne - pos, "ISO-8859-1"));
                pos = ne;
                continue;
            }
            if (isNumeric(c, e, pos)) {
                args.add(Double.valueOf(parseDouble(c, pos)));
                // Math.max keeps the scan moving even when the token is a lone sign.
                pos = Math.max(pos + 1, regularEnd(c, e, pos + 1));
                continue;
            }
            if (b == '(' || b == '<' || b == '[') {
                lastStringPos = pos;
                final int ne = Math.max(pos + 1, skipObject(c, e, pos));
                final byte[] v = new byte[ne - pos];
                System.arraycopy(c, pos, v, 0, v.length);
                args.add(v);
                pos = ne;
                continue;
            }
            final int t = isDelimiter(b) ? pos + 1 : regularEnd(c, e, pos);
            final String op = new String(c, pos, t - pos, "ISO-8859-1");
            pos = t;
            if (op.equals("BI")) {
                // inline image: its dictionary runs to "ID", its data from one byte after that to "EI"
                int id = pos;
                // "ID" counts only with white space before it and white space (or the end) after
                // it, so "ID" inside a name is skipped.
                while (id + 2 < e && !(isPdfWhitespace(c[id]) && c[id + 1] == 'I' && c[id + 2] == 'D'
                    && (id + 3 >= e || isPdfWhitespace(c[id + 3])))) id++;
                // id is the white space before "ID", so id + 4 skips that byte, the two letters
                // and the one byte after them.
                int ei = Math.min(e, id + 4);
                while (ei + 2 < e && !(isPdfWhitespace(c[ei]) && c[ei + 1] == 'E' && c[ei + 2] == 'I'
                    && (ei + 3 >= e || isPdfWhitespace(c[ei + 3])))) ei++;
                final GraphicObject g = new GraphicObject();
                g.opcode = 17;
                // The BI dictionary runs from after the operator to the white space before "ID".
                g.operand = inlineImage(pdf, c, pos, id, Math.min(e, id + 4), Math.min(e, ei), res, resLen, cache, depth);
                if (g.operand != null) out.add(g);
                // pos moves past "EI"; operands gathered before BI are dropped.
                pos = ei + 3;
                args.clear();
                continue;
            }
            final GraphicObject g = new GraphicObject();
            final double[] n = numbers(args);
            if (op.equals("cs") || op.equals("CS")) {
                // cs and CS only change the colour space; they add no operation.
                spaces[op.equals("cs") ? 0 : 1] = colorSpace(pdf, res, resLen, args.isEmpty() ? null : String.valueOf(args.get(0)), cache);
                args.clear();
                continue;
            }
            if (op.equals("sc") || op.equals("scn") || op.equals("SC") || op.equals("SCN")) {
                final boolean fill = op.charAt(0) == 's';
                // A name as the last operand selects a pattern instead of a colour.
                if (!args.isEmpty() && args.get(args.size() - 1) instanceof String) {
                    // a pattern: a shading pattern fills (50) or strokes (51) the path with its gradient;
                    // a tiling pattern fill becomes its cell (98 ... 99, see tilingPattern); 103 when unreadable
                    final PDF_KEY pat = resource(pdf, res, resLen, "/Pattern", (String) args.get(args.size() - 1), true);
                    final PDF_KEY k = new PDF_KEY();
                    final int ptype = pat == null ? -1 : parseObjectAsInt(pdf, pat.data, pat.length, null, "/PatternType", k, true);
                    PathData shape = null;
                    if (ptype == 2 && parseObject(pdf, pat.data, pat.length, null, "/Shading", k, true, 0) >= 0) {
                        shape = shading(pdf, k);
                        final double[] m = new double[6];
                        if (shape != null && parseObject(pdf, pat.data, pat.length, null, "/Matrix", k, true, 0) >= 0
                            && checkNumberArray(k.data, k.length, 0, m, 6, 0) == 6) shape.controlX = m;
                    }
                    if (shape != null) {
                        g.opcode = fill ? 50 : 51;
                        g.operand = shape;
                        out.add(g);
                    } else if (ptype == 1 && fill && !tilingPattern(pdf, res, resLen, (String) args.get(args.size() - 1), pat, out, depth)) {
                        g.opcode = 103;
                        out.add(g);
                    }
                    args.clear();
                    continue;
                }
                g.opcode = fill ? 44 : 45;
                // The components are read in the current fill or stroke colour space.
                toRgb(spaces[fill ? 0 : 1], n, g);
                out.add(g);
                args.clear();
                continue;
            }
            final Integer code = OPCODES.get(op);
            if (code == null) {
                args.clear();
                continue;
            }
            g.opcode = code.intValue();
            switch (g.opcode) {
                case 11:
                case 59:
                    if (n.length >= 6) {
                        g.x2 = n[0]; g.y2 = n[1]; g.x3 = n[2]; g.y3 = n[3]; g.x1 = n[4]; g.y1 = n[5];
                    }
                    break;
                case 10:
                    if (n.length >= 6) {
                        g.x1 = n[0]; g.y1 = n[1]; g.x2 = n[2]; g.y2 = n[3]; g.x3 = n[4]; g.y3 = n[5];
                    }
                    break;
                case 65:
                    if (n.length >= 4) {
                        g.x1 = n[0]; g.y1 = n[1]; g.x2 = n[2]; g.y2 = n[3];
                    }
                    break;
                case 69:
                    if (n.length >= 4) {
                        g.x2 = n[0]; g.y2 = n[1]; g.x3 = n[2]; g.y3 = n[3];
                    }
                    break;
                case 14: {
                    // x1: the number of dash entries (0 = solid), x2: the first dash length
                    final double[] dash = new double[16];
                    final int k = args.isEmpty() || !(args.get(0) instanceof byte[]) ? 0
                        : checkNumberArray((byte[]) args.get(0), -1, 0, dash, dash.length, 0);
                    // Example: "[3 2] 0 d" gives x1 2 and x2 3.
                    g.x1 = k;
                    g.x2 = k > 0 ? dash[0] : 0;
                    break;
                }
                case 26:
                case 27:
                    g.x1 = n.length > 0 ? n[0] : 0;
                    // g and G also set the fill or stroke space back to gray.
                    spaces[g.opcode == 26 ? 0 : 1] = deviceSpace(1);
                    break;
                case 44:
                case 45:
                case 48:
                case 49:
                    // rg and RG set an RGB space, and k and K a CMYK space, before the colour is
                    // converted.
                    spaces[g.opcode == 44 || g.opcode == 48 ? 0 : 1] = deviceSpace(g.opcode < 48 ? 3 : 4);
                    toRgb(deviceSpace(g.opcode < 48 ? 3 : 4), n, g);
                    break;
                case 55: {
                    final String name = args.isEmpty() || !(args.get(0) instanceof String) ? null : (String) args.get(0);
                    final PdfFontInfo base = name == null ? null : font(pdf, res, resLen, name, cache);
                    if (base != null) {
                        // Each Tf copies the cached font, so the size set by one Tf does not
                        // change another's.
                        final PdfFontInfo f = copyFont(base);
                        // The size is the last number, after the font name: "/F1 12 Tf" gives 12.
                        f.fontHeight = n.length > 0 ? n[n.length - 1] : 0;
                        // Type 3 procedures are built once per font and rescaled for each Tf size.
                        if (f.fontType == 3) f.charProcs = atSize(type3Procedures(pdf, base, depth), f.fontHeight);
                        g.operand = f;
                    }
                    break;
                }
                case 56:
                case 57:
                case 70:
                    if (!args.isEmpty() && args.get(args.size() - 1) instanceof byte[]) {
                        g.operand = textOperand((byte[]) args.get(args.size() - 1), op);
                        g.offset = lastStringPos;
                    }
                    break;
                case 71:
                    if (args.size() >= 3 && args.get(2) instanceof byte[]) {
                        final PdfDQInfo dq = new PdfDQInfo();
                        dq.wordSpacing = n.length > 0 ? n[0] : 0;
                        dq.charSpacing = n.length > 1 ? n[1] : 0;
                        dq.text = textOperand((byte[]) args.get(2), op);
                        g.operand = dq;
                        g.offset = lastStringPos;
                    }
                    break;
                case 17: {
                    final String name = args.isEmpty() || !(args.get(0) instanceof String) ? null : (String) args.get(0);
                    // Forms nested MAX_FORM_DEPTH deep or deeper are not drawn.
                    g.operand = name == null || depth >= MAX_FORM_DEPTH ? null : xobject(pdf, res, resLen, name, cache, depth);
                    if (g.operand == null) {
                        // An XObject that cannot be read adds no operation.
                        args.clear();
                        continue;
                    }
                    break;
                }
                case 28:
                    // gs adds only the ExtGState's operations, none of its own.
                    if (!args.isEmpty() && args.get(0) instanceof String) extGState(pdf, res, resLen, (String) args.get(0), out);
                    args.clear();
                    continue;
                case 74:
                    // sh: an axial or radial shading over the clip (x2 = 0: drawn as a shape)
                    g.operand = args.isEmpty() || !(args.get(0) instanceof String) ? null : shading(pdf, res, resLen, (String) args.get(0));
                    if (g.operand == null) {
                        args.clear();
                        continue;
                    }
                    break;
                default:
                    if (n.length > 0) g.x1 = n[0];
                    if (n.length > 1) g.y1 = n[1];
                    if (n.length > 2) g.x2 = n[2];
                    if (n.length > 3) g.y2 = n[3];
                    break;
            }
            out.add(g);
            args.clear();
        }
        final GraphicObject restore = new GraphicObject();
        restore.opcode = 42;
        out.add(restore);
        count[0] = out.size();
        // The array is one slot longer than count[0]; its last slot stays null.
        return out.toArray(new GraphicObject[out.size() + 1]);
    }

    private static double[] numbers(final java.util.List<Object> args) {
        int k = 0;
        // Names, strings and arrays are left out, so n holds only the numeric operands, in order.
        for (final Object o : args) if (o instanceof Double) k++;
        final double[] n = new double[k];
        k = 0;
        for (final Object o : args) if (o instanceof Double) n[k++] = ((Double) o).doubleValue();
        return n;
    }

    /**
     * A string or array operand as showText reads it: its bytes, its operator (which showText skips
     * after the string), a closing ']' and a 0.
     */
    private static byte[] textOperand(final byte[] v, final String op) {
        // "(Hi)" with "Tj" gives 9 bytes: the string, ' ', "Tj", ']' and a 0 left by the
        // allocation.
        final byte[] t = new byte[v.length + op.length() + 3];
        System.arraycopy(v, 0, t, 0, v.length);
        t[v.length] = ' ';
        for (int i = 0; i < op.length(); i++) t[v.length + 1 + i] = (byte) op.charAt(i);
        t[t.length - 2] = ']';
        return t;
    }

    private static PDF_COLORSPACE deviceSpace(final int components) {
        final PDF_COLORSPACE cs = pdfparse.createColorSpace();
        cs.numComponents = components;
        // For device spaces, family equals the component count; parseColorSpace sets it to -1 for
        // Separation and DeviceN.
        cs.family = components;
        return cs;
    }

    /** Colour components in space cs as 0-255 red, green, blue in x2, y2, x3. */
    private static void toRgb(final PDF_COLORSPACE cs, final double[] n, final GraphicObject g) {
        double r, gr, bl;
        if (cs.palette != null && cs.palette.data != null && n.length > 0) {
            // The index is the integer part of the first component; an index past the palette
            // gives black.
            final int i = (int) n[0] * 3;
            final byte[] p = cs.palette.data;
            r = i + 2 < p.length ? (p[i] & 0xFF) / 255.0 : 0;
            gr = i + 2 < p.length ? (p[i + 1] & 0xFF) / 255.0 : 0;
            bl = i + 2 < p.length ? (p[i + 2] & 0xFF) / 255.0 : 0;
        } else if (n.length >= 4 && cs.numComponents == 4) {
            // Example: cyan 0.2 with black 0.5 gives red 1 - 0.7 = 0.3, stored as 77.
            r = 1 - Math.min(1, n[0] + n[3]);
            gr = 1 - Math.min(1, n[1] + n[3]);
            bl = 1 - Math.min(1, n[2] + n[3]);
        } else if (n.length >= 3 && cs.numComponents == 3) {
            r = n[0];
            gr = n[1];
            bl = n[2];
        } else if (n.length >= 1 && cs.family < 0) {
            // Separation / DeviceN: the tint as an amount of ink
            r = gr = bl = 1 - Math.min(1, n[0]);
        } else {
            r = gr = bl = n.length > 0 ? n[0] : 0;
        }
        // Each value is clamped to 0-1 and rounded: 0.5 gives 128.
        g.x2 = (int) (Math.max(0, Math.min(1, r)) * 255 + 0.5);
        g.y2 = (int) (Math.max(0, Math.min(1, gr)) * 255 + 0.5);
        g.x3 = (int) (Math.max(0, Math.min(1, bl)) * 255 + 0.5);
    }

    /** The value of /category /name in the resource dictionary res, resolved; null when missing. */
    private static PDF_KEY resource(final PdfContext pdf, final byte[] res, final int resLen, final String category,
        final String name, final boolean resolve) throws IOException {
        // No resource dictionary means no resource.
        if (res == null) return null;
        final PDF_KEY dict = new PDF_KEY();
        final PDF_KEY value = new PDF_KEY();
        if (parseObject(pdf, res, resLen, null, category, dict, true, 0) < 0
            || parseObject(pdf, dict.data, dict.length, null, name, value, resolve, 0) < 0) return null;
        return value;
    }

    /** A colour space by name: a device space, or /ColorSpace resource (ICCBased, Indexed, Separation, DeviceN). */
    private static PDF_COLORSPACE colorSpace(final PdfContext pdf, final byte[] res, final int resLen, final String name,
        final java.util.Map<String, Object> cache) throws IOException {
        // Device names come back as new spaces each time; only resource spaces are cached.
        if (name == null || name.equals("/DeviceGray") || name.equals("/G") || name.equals("/CalGray")) return deviceSpace(1);
        if (name.equals("/DeviceRGB") || name.equals("/RGB") || name.equals("/CalRGB")) return deviceSpace(3);
        if (name.equals("/DeviceCMYK") || name.equals("/CMYK")) return deviceSpace(4);
        if (name.equals("/Pattern")) return deviceSpace(1);
        // Entries are cached by name with a "cs" prefix, because the map is shared with fonts and
        // XObjects.
        final Object hit = cache.get("cs" + name);
        if (hit != null) return (PDF_COLORSPACE) hit;
        final PDF_KEY v = resource(pdf, res, resLen, "/ColorSpace", name, true);
        // A name that cannot be found falls back to gray.
        final PDF_COLORSPACE cs = v == null ? deviceSpace(1) : parseColorSpace(pdf, v);
        cache.put("cs" + name, cs);
        return cs;
    }

    /** A colour space object (a name or an array) read into a PDF_COLORSPACE. */
    private static PDF_COLORSPACE parseColorSpace(final PdfContext pdf, final PDF_KEY v) throws IOException {
        // A name value is read as a device name, without resources.
        if (v.type == KEY_NAME) return colorSpace(null, null, 0, new String(v.data, 0, regularEnd(v.data, v.length, 1), "ISO-8859-1"),
            new java.util.HashMap<String, Object>());
        final PDF_KEY family = nthElement(pdf, v, 0);
        if (family == null || family.type != KEY_NAME) return deviceSpace(1);
        // trim drops any white space the element carries.
        final String f = new String(family.data, 0, family.length, "ISO-8859-1").trim();
        if (f.equals("/ICCBased")) {
            final PDF_KEY stream = nthElement(pdf, v, 1);
            final int nc = stream == null ? -1 : parseObjectAsInt(pdf, stream.data, stream.length, null, "/N", new PDF_KEY(), true);
            // /N 4 is CMYK, /N 1 is gray, and anything else is RGB.
            return deviceSpace(nc == 4 ? 4 : nc == 1 ? 1 : 3);
        }
        if (f.equals("/Indexed") || f.equals("/I")) {
            final PDF_KEY base = nthElement(pdf, v, 1);
            final PDF_COLORSPACE baseSpace = base == null ? deviceSpace(3) : parseColorSpace(pdf, base);
            // An indexed colour has one component, the palette index.
            final PDF_COLORSPACE cs = deviceSpace(1);
            cs.name = f.getBytes("ISO-8859-1");
            final PDF_KEY hival = nthElement(pdf, v, 2);
            // A missing hival allows 256 entries, since entries = hival + 1.
            final int entries = (hival == null ? 255 : parseInt(hival.data, hival.length, 0)) + 1;
            byte[] table = lookupBytes(pdf, v);
            if (table == null) table = new byte[0];
            // the palette as red, green, blue bytes
            final byte[] rgb = new byte[entries * 3];
            final int nb = Math.max(1, baseSpace.numComponents);
            final GraphicObject tmp = new GraphicObject();
            final double[] comp = new double[nb];
            // Entries the table cannot fill stay black (zero bytes).
            for (int i = 0; i < entries && (i + 1) * nb <= table.length; i++) {
                for (int k = 0; k < nb; k++) comp[k] = (table[i * nb + k] & 0xFF) / 255.0;
                toRgb(baseSpace, comp, tmp);
                rgb[i * 3] = (byte) tmp.x2;
                rgb[i * 3 + 1] = (byte) tmp.y2;
                rgb[i * 3 + 2] = (byte) tmp.x3;
            }
            cs.palette = new PdfPalette();
            cs.palette.data = rgb;
            cs.palette.length = rgb.length;
            return cs;
        }
        if (f.equals("/Separation") || f.equals("/DeviceN")) {
            final PDF_COLORSPACE cs = deviceSpace(1);
            cs.family = -1;
            return cs;
        }
        final PDF_COLORSPACE cs = colorSpace(null, null, 0, f, new java.util.HashMap<String, Object>());
        return cs;
    }

    /** The lookup table (4th element) of an Indexed colour space: a string or a stream. */
    private static byte[] lookupBytes(final PdfContext pdf, final PDF_KEY v) throws IOException {
        int pos = 1;
        // Skips the family, the base space and hival, starting after the '['.
        for (int i = 0; i < 3; i++) pos = skipObject(v.data, v.length, pos);
        pos = skipWhitespace(v.data, v.length, pos);
        if (pos >= v.length) return null;
        if (v.data[pos] == '(' || v.data[pos] == '<') {
            final byte[] o = new byte[v.length];
            final int k = decodeStringAt(v.data, v.length, pos, o, o.length, 0);
            return trim(o, k);
        }
        if (isNumeric(v.data, v.length, pos)) {
            final int[] st = new int[1];
            return loadStreamBytes(pdf, parseInt(v.data, v.length, pos), null, st, new int[1]);
        }
        return null;
    }

    /** The object number of the reference at the start of raw, or 0. */
    private static int refNumber(final PDF_KEY raw) {
        if (raw == null || raw.type != KEY_REF) return 0;
        return parseInt(raw.data, raw.length, 0);
    }

    /** The font resource /name as a PdfFontInfo (shared through cache; Tf copies it). */
    private static PdfFontInfo font(final PdfContext pdf, final byte[] res, final int resLen, final String name,
        final java.util.Map<String, Object> cache) throws IOException {
        final Object hit = cache.get("font" + name);
        if (hit != null) return (PdfFontInfo) hit;
        // The unresolved value gives the font's object number, and the resolved one gives its
        // dictionary.
        final PDF_KEY raw = resource(pdf, res, resLen, "/Font", name, false);
        final PDF_KEY dict = resource(pdf, res, resLen, "/Font", name, true);
        if (dict == null) return null;
        final PdfFontInfo f = new PdfFontInfo();
        f.fontObjectId = refNumber(raw);
        // the resource name without its '/'
        f.fontKey = name.substring(1).getBytes("ISO-8859-1");
        final PDF_KEY k = new PDF_KEY();
        String subtype = "";
        if (parseObject(pdf, dict.data, dict.length, null, "/Subtype", k, true, 0) >= 0) subtype = new String(k.data, 0, k.length, "ISO-8859-1").trim();
        if (parseObject(pdf, dict.data, dict.length, null, "/BaseFont", k, true, 0) >= 0 && k.length > 1) {
            // the name without its '/', 0-terminated; a subset prefix "ABCDEF+" is kept
            final int ne = regularEnd(k.data, k.length, 1);
            // ne counts the '/' too, so the array holds the name plus a trailing 0.
            f.baseFontName = new byte[ne];
            System.arraycopy(k.data, 1, f.baseFontName, 0, ne - 1);
            // k.data[0] is the '/', so a six-letter prefix puts its '+' at index 7.
            f.subset = ne > 8 && k.data[7] == '+';
        }
        // fontType is 0 for TrueType, 1 for Type1 and any other subtype, 2 for Type0 and 3 for
        // Type3; 4 is set below for a CFF program.
        f.fontType = subtype.equals("/TrueType") ? 0 : subtype.equals("/Type3") ? 3 : subtype.equals("/Type0") ? 2 : 1;
        // A missing /FirstChar (-1) counts as 0.
        f.firstChar = Math.max(0, parseObjectAsInt(pdf, dict.data, dict.length, null, "/FirstChar", k, true));
        f.lastChar = parseObjectAsInt(pdf, dict.data, dict.length, null, "/LastChar", k, true);
        if (parseObject(pdf, dict.data, dict.length, null, "/Widths", k, true, 0) >= 0) {
            // code -> width in 1/1000 em
            final double[] w = new double[Math.max(0, f.lastChar - f.firstChar + 1)];
            // Example: FirstChar 32 and LastChar 126 give 95 widths, for codes 32-126.
            final int nw = checkNumberArray(k.data, k.length, 0, w, w.length, 0);
            final CharMap widths = EncodingTables.newMap(Math.max(256, f.lastChar + 1));
            // Widths are rounded to whole units.
            for (int i = 0; i < nw; i++) widths.put(f.firstChar + i, (int) Math.round(w[i]));
            f.widths = widths;
        }
        final PDF_KEY desc = new PDF_KEY();
        if (parseObject(pdf, dict.data, dict.length, null, "/FontDescriptor", desc, true, 0) >= 0) {
            f.descriptor = desc.data;
            f.fontFlags = Math.max(0, parseObjectAsInt(pdf, desc.data, desc.length, null, "/Flags", k, true));
            if (parseObject(pdf, desc.data, desc.length, null, "/MissingWidth", k, true, 0) >= 0) f.missingWidth = parseDouble(k.data, 0);
            // Flags bit 1 (mask 1) is FixedPitch.
            f.fixedPitch = (f.fontFlags & 1) != 0;
            final String[] files = {"/FontFile2", "/FontFile", "/FontFile3"};
            // The first embedded program found wins, FontFile2 first.
            for (int i = 0; i < files.length && f.embeddedFont == null; i++) {
                final PDF_KEY ref = new PDF_KEY();
                // Only a reference can be loaded as a stream.
                if (parseObject(pdf, desc.data, desc.length, null, files[i], ref, false, 0) < 0 || refNumber(ref) == 0) continue;
                final int[] st = new int[1];
                final int[] n = new int[1];
                final byte[] program = loadStreamBytes(pdf, refNumber(ref), null, st, n);
                if (program == null) continue;
                f.embeddedFont = program;
                f.embeddedLength = n[0];
                // FontFile3 holds a CFF (Type1C) program
                if (i == 2 && f.fontType == 1) f.fontType = 4;
            }
        }
        // A font without an embedded program is marked as a standard font.
        f.standardFont = f.embeddedFont == null;
        // the /ToUnicode CMap: the codes' text for extraction and search
        if (parseObject(pdf, dict.data, dict.length, null, "/ToUnicode", k, false, 0) >= 0 && refNumber(k) > 0) f.encoding = FontParser.readToUnicode(pdf, refNumber(k));
        f.resources = dict.data;
        cache.put("font" + name, f);
        return f;
    }

    /**
     * The glyph procedures of a Type 3 font by code (0-255): each one's operations (built once
     * per font) behind a cm with the font's /FontMatrix (atSize scales it by the Tf size), and in
     * its first operation count the number of operations, as FontFactory.renderType3Glyph runs them. The code -> glyph name
     * map is the font's /Encoding /Differences.
     */
    private static GraphicObject[][] type3Procedures(final PdfContext pdf, final PdfFontInfo font, final int depth) throws IOException {
        if (font.charProcs instanceof GraphicObject[][]) return (GraphicObject[][]) font.charProcs;
        final GraphicObject[][] glyphs = new GraphicObject[256][];
        // The array is stored before the glyphs are built, so a glyph that uses its own font gets
        // this array back instead of recursing without end.
        font.charProcs = glyphs;
        if (!(font.resources instanceof byte[]) || depth >= MAX_FORM_DEPTH) return glyphs;
        final byte[] dict = (byte[]) font.resources;
        final PDF_KEY k = new PDF_KEY();
        // The default FontMatrix scales glyph space by 0.001.
        final double[] m = {0.001, 0, 0, 0.001, 0, 0};
        if (parseObject(pdf, dict, dict.length, null, "/FontMatrix", k, true, 0) >= 0) checkNumberArray(k.data, k.length, 0, m, 6, 0);
        GlyphState res = null;
        if (parseObject(pdf, dict, dict.length, null, "/Resources", k, true, 0) >= 0) {
            res = new GlyphState(0);
            res.data = k.data;
            res.other = k.length;
            res.alloc = true;
        }
        final PDF_KEY procs = new PDF_KEY();
        final PDF_KEY enc = new PDF_KEY();
        if (parseObject(pdf, dict, dict.length, null, "/CharProcs", procs, true, 0) < 0
            || parseObject(pdf, dict, dict.length, null, "/Encoding", enc, true, 0) < 0
            || parseObject(pdf, enc.data, enc.length, null, "/Differences", k, true, 0) < 0) return glyphs;
        final int e = k.length;
        int pos = skipWhitespace(k.data, e, 1);
        int code = 0;
        // In /Differences, a number sets the next code and each name takes one code: [32 /space
        // /a] maps codes 32 and 33.
        while (pos < e && k.data[pos] != ']') {
            if (isNumeric(k.data, e, pos)) {
                code = parseInt(k.data, e, pos);
            } else if (k.data[pos] == '/') {
                final int ne = regularEnd(k.data, e, pos + 1);
                final String name = new String(k.data, pos, ne - pos, "ISO-8859-1");
                final PDF_KEY ref = new PDF_KEY();
                // Codes outside 0-255 are skipped, and the procedure must be a reference.
                if (code >= 0 && code < 256 && parseObject(pdf, procs.data, procs.length, null, name, ref, false, 0) >= 0 && refNumber(ref) > 0) {
                    final int[] st = new int[1];
                    final int[] n = new int[1];
                    final byte[] content = loadStreamBytes(pdf, refNumber(ref), null, st, n);
                    if (content != null) {
                        final int[] cnt = new int[1];
                        final GraphicObject[] body = buildGraphicObjects(pdf, content, n[0], res, cnt, depth + 1);
                        // One slot is for the FontMatrix cm, and one is left null at the end.
                        final GraphicObject[] ops = new GraphicObject[cnt[0] + 2];
                        final GraphicObject cm = new GraphicObject();
                        cm.opcode = 11;
                        cm.x2 = m[0]; cm.y2 = m[1]; cm.x3 = m[2]; cm.y3 = m[3]; cm.x1 = m[4]; cm.y1 = m[5];
                        ops[0] = cm;
                        System.arraycopy(body, 0, ops, 1, cnt[0]);
                        // count covers the body and the cm in front of it.
                        cm.count = cnt[0] + 1;
                        glyphs[code] = ops;
                    }
                }
                code++;
            }
            // Math.max keeps the scan moving past any token.
            pos = Math.max(pos + 1, skipObject(k.data, e, pos));
            pos = skipWhitespace(k.data, e, pos);
        }
        return glyphs;
    }

    /** Type 3 glyph procedures for one Tf size: the same operations behind a cm scaled by the size. */
    private static GraphicObject[][] atSize(final GraphicObject[][] glyphs, final double size) {
        final GraphicObject[][] sized = new GraphicObject[glyphs.length][];
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] == null) continue;
            // clone copies only the array, so every size shares the body operations; only the
            // first cm is new.
            sized[i] = glyphs[i].clone();
            final GraphicObject cm = new GraphicObject();
            final GraphicObject fm = glyphs[i][0];
            cm.opcode = 11;
            // Example: the default 0.001 matrix at size 12 gives 0.012.
            cm.x2 = fm.x2 * size; cm.y2 = fm.y2 * size; cm.x3 = fm.x3 * size; cm.y3 = fm.y3 * size;
            cm.x1 = fm.x1 * size; cm.y1 = fm.y1 * size;
            cm.count = fm.count;
            sized[i][0] = cm;
        }
        return sized;
    }

    private static PdfFontInfo copyFont(final PdfFontInfo b) {
        final PdfFontInfo f = new PdfFontInfo();
        f.fontKey = b.fontKey; f.fontObjectId = b.fontObjectId; f.baseFontName = b.baseFontName;
        f.embeddedFont = b.embeddedFont; f.embeddedLength = b.embeddedLength; f.firstChar = b.firstChar;
        f.lastChar = b.lastChar; f.fontWeight = b.fontWeight; f.encodingType = b.encodingType; f.fontStyle = b.fontStyle;
        f.widths = b.widths; f.fontMatrix = b.fontMatrix; f.fontType = b.fontType; f.fontFlags = b.fontFlags;
        f.missingWidth = b.missingWidth; f.toUnicode = b.toUnicode; f.encodingMap = b.encodingMap; f.cidMap = b.cidMap;
        f.descriptor = b.descriptor; f.fixedPitch = b.fixedPitch; f.useUnicodeMap = b.useUnicodeMap;
        f.charProcCount = b.charProcCount; f.charProcs = b.charProcs; f.unicodeMap = b.unicodeMap; f.resources = b.resources;
        f.preferEmbeddedCodes = b.preferEmbeddedCodes; f.standardFont = b.standardFont; f.subset = b.subset;
        f.smoothText = b.smoothText; f.useMappedCodes = b.useMappedCodes; f.encoding = b.encoding;
        f.baseEncodingNames = b.baseEncodingNames; f.baseEncodingCodes = b.baseEncodingCodes; f.differences = b.differences;
        f.identityEncoding = b.identityEncoding; f.useCharCodes = b.useCharCodes;
        return f;
    }

    /** The ExtGState resource /name as operations: line width (15), ca (72), CA (73) and blend mode (75). */
    private static void extGState(final PdfContext pdf, final byte[] res, final int resLen, final String name,
        final java.util.List<GraphicObject> out) throws IOException {
        final PDF_KEY d = resource(pdf, res, resLen, "/ExtGState", name, true);
        if (d == null) return;
        final String[] keys = {"/LW", "/ca", "/CA"};
        final int[] codes = {15, 72, 73};
        final PDF_KEY k = new PDF_KEY();
        // LW, ca and CA each become an operation only when their value is numeric.
        for (int i = 0; i < keys.length; i++) {
            if (parseObject(pdf, d.data, d.length, null, keys[i], k, true, 0) >= 0 && isNumeric(k.data, k.length, 0)) {
                final GraphicObject g = new GraphicObject();
                g.opcode = codes[i];
                g.x1 = parseDouble(k.data, 0);
                out.add(g);
            }
        }
        if (parseObject(pdf, d.data, d.length, null, "/BM", k, true, 0) >= 0) {
            final GraphicObject g = new GraphicObject();
            g.opcode = 75;
            // 0 Normal, 1 Multiply, 2 Screen (the modes the raster painter blends)
            g.x1 = indexOf(k.data, k.length, "/Multiply") >= 0 ? 1 : indexOf(k.data, k.length, "/Screen") >= 0 ? 2 : 0;
            out.add(g);
        }
    }

    /** Colour stops sampled along a shading. */
    private static final int SHADING_STOPS = 16;

    /**
     * The shading resource /name (axial type 2 or radial type 3) as the renderer's shading path:
     * its Coords, and its colours (0xRRGGBB) sampled at SHADING_STOPS stops over its Domain.
     */
    private static PathData shading(final PdfContext pdf, final byte[] res, final int resLen, final String name) throws IOException {
        final PDF_KEY d = resource(pdf, res, resLen, "/Shading", name, true);
        return d == null ? null : shading(pdf, d);
    }

    /** A shading dictionary d as the renderer's shading path (see shading above). */
    private static PathData shading(final PdfContext pdf, final PDF_KEY d) throws IOException {
        final PDF_KEY k = new PDF_KEY();
        final int type = parseObjectAsInt(pdf, d.data, d.length, null, "/ShadingType", k, true);
        if (type != 2 && type != 3) return null;
        // Axial shadings have 4 coordinates (x0 y0 x1 y1), radial ones 6 (x0 y0 r0 x1 y1 r1).
        final double[] coords = new double[type == 2 ? 4 : 6];
        if (parseObject(pdf, d.data, d.length, null, "/Coords", k, true, 0) < 0
            || checkNumberArray(k.data, k.length, 0, coords, coords.length, 0) != coords.length) return null;
        final double[] domain = {0, 1};
        if (parseObject(pdf, d.data, d.length, null, "/Domain", k, true, 0) >= 0) checkNumberArray(k.data, k.length, 0, domain, 2, 0);
        // Without /ColorSpace, the stops are read as RGB.
        final PDF_COLORSPACE cs = parseObject(pdf, d.data, d.length, null, "/ColorSpace", k, true, 0) >= 0 ? parseColorSpace(pdf, k) : deviceSpace(3);
        final PDF_KEY fn = new PDF_KEY();
        if (parseObject(pdf, d.data, d.length, null, "/Function", fn, true, 0) < 0) return null;
        final PathData shape = new PathData(false);
        shape.count = 2;
        shape.xCoords = coords;
        shape.controlY = new double[SHADING_STOPS];
        shape.indices = new int[SHADING_STOPS];
        final GraphicObject rgb = new GraphicObject();
        for (int i = 0; i < SHADING_STOPS; i++) {
            // Stop i sits at f = i / 15, so stop 5 is one third of the way across the Domain.
            final double f = i / (double) (SHADING_STOPS - 1);
            final double t = domain[0] + f * (domain[1] - domain[0]);
            double[] c;
            if (fn.type == KEY_ARRAY) {
                // one 1-in, 1-out function per colour component
                c = new double[Math.max(1, countArrayElements(fn.data, fn.length))];
                for (int j = 0; j < c.length; j++) {
                    final PDF_KEY fj = nthElement(pdf, fn, j);
                    final double[] v = fj == null ? null : evalFunction(pdf, fj, t, 0);
                    c[j] = v == null || v.length == 0 ? 0 : v[0];
                }
            } else {
                c = evalFunction(pdf, fn, t, 0);
            }
            if (c == null) return null;
            toRgb(cs, c, rgb);
            shape.controlY[i] = f;
            // Packed as 0xRRGGBB: red 255, green 128 and blue 0 give 0xFF8000.
            shape.indices[i] = ((int) rgb.x2 << 16) | ((int) rgb.y2 << 8) | (int) rgb.x3;
        }
        return shape;
    }

    /** Evaluates a 1-input function (type 0 sampled, 2 exponential, 3 stitching) at t; null when it cannot. */
    private static double[] evalFunction(final PdfContext pdf, final PDF_KEY fn, double t, final int depth) throws IOException {
        // A depth over 4 stops stitching functions nested too deep.
        if (depth > 4 || fn.type != KEY_DICT) return null;
        final PDF_KEY k = new PDF_KEY();
        final int type = parseObjectAsInt(pdf, fn.data, fn.length, null, "/FunctionType", k, true);
        final double[] domain = {0, 1};
        if (parseObject(pdf, fn.data, fn.length, null, "/Domain", k, true, 0) >= 0) checkNumberArray(k.data, k.length, 0, domain, 2, 0);
        // t is clamped into the function's Domain.
        t = Math.max(domain[0], Math.min(domain[1], t));
        if (type == 2) {
            final double[] c0 = new double[8];
            final double[] c1 = new double[8];
            int n0 = 1, n1 = 1;
            // Without /C0 and /C1, the output runs from 0 to 1.
            c1[0] = 1;
            if (parseObject(pdf, fn.data, fn.length, null, "/C0", k, true, 0) >= 0) n0 = checkNumberArray(k.data, k.length, 0, c0, 8, 0);
            if (parseObject(pdf, fn.data, fn.length, null, "/C1", k, true, 0) >= 0) n1 = checkNumberArray(k.data, k.length, 0, c1, 8, 0);
            double e = 1;
            if (parseObject(pdf, fn.data, fn.length, null, "/N", k, true, 0) >= 0) e = parseDouble(k.data, 0);
            final double p = Math.pow(t, e);
            // The output has as many values as the shorter of C0 and C1.
            final double[] out = new double[Math.min(n0, n1)];
            for (int i = 0; i < out.length; i++) out[i] = c0[i] + p * (c1[i] - c0[i]);
            return out;
        }
        if (type == 3) {
            final PDF_KEY fns = new PDF_KEY();
            if (parseObject(pdf, fn.data, fn.length, null, "/Functions", fns, true, 0) < 0) return null;
            final int nf = countArrayElements(fns.data, fns.length);
            if (nf == 0) return null;
            final double[] bounds = new double[nf + 1];
            bounds[0] = domain[0];
            // /Bounds fills bounds[1] to bounds[nf - 1]; the two ends are the Domain.
            if (parseObject(pdf, fn.data, fn.length, null, "/Bounds", k, true, 0) >= 0) checkNumberArray(k.data, k.length, 0, bounds, nf - 1, 1);
            bounds[nf] = domain[1];
            // With bounds [0 0.5 1] and t 0.75, the second function is used, and t maps to the
            // middle of its Encode range.
            int i = 0;
            while (i < nf - 1 && t >= bounds[i + 1]) i++;
            final double[] encode = new double[2 * nf];
            // Encode defaults to [0 1] for each function.
            for (int j = 0; j < nf; j++) encode[2 * j + 1] = 1;
            if (parseObject(pdf, fn.data, fn.length, null, "/Encode", k, true, 0) >= 0) checkNumberArray(k.data, k.length, 0, encode, 2 * nf, 0);
            final double span = bounds[i + 1] - bounds[i];
            final double u = encode[2 * i] + (span == 0 ? 0 : (t - bounds[i]) / span) * (encode[2 * i + 1] - encode[2 * i]);
            final PDF_KEY sub = nthElement(pdf, fns, i);
            return sub == null ? null : evalFunction(pdf, sub, u, depth + 1);
        }
        if (type == 0) {
            // sampled, one input: linear interpolation between the samples, decoded into Range
            final PDF_KEY ref = new PDF_KEY();
            final int[] size = new int[1];
            if (parseObject(pdf, fn.data, fn.length, null, "/Size", k, true, 0) < 0 || parseIntArray(k.data, k.length, 0, size, 1, 0) < 1 || size[0] < 1) return null;
            final int bps = parseObjectAsInt(pdf, fn.data, fn.length, null, "/BitsPerSample", k, true);
            final double[] range = new double[16];
            if (parseObject(pdf, fn.data, fn.length, null, "/Range", k, true, 0) < 0) return null;
            final int no = checkNumberArray(k.data, k.length, 0, range, 16, 0) / 2;
            // Only 8-bit and 16-bit samples are read, and only from a function reached by
            // reference (entry), whose stream holds them.
            if (no == 0 || fn.entry == null || (bps != 8 && bps != 16)) return null;
            final int[] st = new int[1];
            final int[] n = new int[1];
            final byte[] samples = loadStreamBytes(pdf, 0, fn.entry, st, n);
            if (samples == null) return null;
            // Example: 5 samples and t 0.5 over [0 1] give x 2, which is exactly the third sample.
            final double x = (domain[1] == domain[0] ? 0 : (t - domain[0]) / (domain[1] - domain[0])) * (size[0] - 1);
            final int i0 = (int) Math.floor(x);
            final int i1 = Math.min(size[0] - 1, i0 + 1);
            final double[] out = new double[no];
            final int bytes = bps / 8;
            // 255 for 8-bit samples, 65535 for 16-bit ones.
            final double max = (1 << bps) - 1;
            for (int j = 0; j < no; j++) {
                final double a = sample(samples, n[0], (i0 * no + j) * bytes, bytes) / max;
                final double b = sample(samples, n[0], (i1 * no + j) * bytes, bytes) / max;
                final double v = a + (x - i0) * (b - a);
                out[j] = range[2 * j] + v * (range[2 * j + 1] - range[2 * j]);
            }
            return out;
        }
        return null;
    }

    private static int sample(final byte[] s, final int len, final int off, final int bytes) {
        // Samples past the end of the data read as 0.
        if (off + bytes > len) return 0;
        return bytes == 2 ? ((s[off] & 0xFF) << 8) | (s[off + 1] & 0xFF) : s[off] & 0xFF;
    }

    /** The image codec left in the data by the last /Filter: 1 DCT, 2 CCITT, 256 JPX, 512 JBIG2, 0 none. */
    private static int imageFilter(final PDF_KEY filter) {
        if (filter == null) return 0;
        // Names are found anywhere in the /Filter value and are tested in this order.
        if (indexOf(filter.data, filter.length, "/DCT") >= 0) return 1;
        if (indexOf(filter.data, filter.length, "/CCITTFax") >= 0 || indexOf(filter.data, filter.length, "/CCF") >= 0) return 2;
        if (indexOf(filter.data, filter.length, "/JPX") >= 0) return 256;
        if (indexOf(filter.data, filter.length, "/JBIG2") >= 0) return 512;
        return 0;
    }

    /** The XObject /name: an image (its data decoded up to its codec) or a form (its operations). */
    private static PdfImage xobject(final PdfContext pdf, final byte[] res, final int resLen, final String name,
        final java.util.Map<String, Object> cache, final int depth) throws IOException {
        final Object hit = cache.get("xo" + name);
        if (hit != null) return (PdfImage) hit;
        final int obj = refNumber(resource(pdf, res, resLen, "/XObject", name, false));
        final PdfImage img = obj == 0 ? null : imageOrForm(pdf, obj, res, resLen, depth);
        // Only XObjects that were found are cached, so a failed lookup is tried again next time.
        if (img != null) cache.put("xo" + name, img);
        return img;
    }

    /**
     * A tiling pattern as FontFactory.paintTilingPattern reads it: 98 (x2: the index of the closing
     * 99), 41, 101 (operand: the cell's operations, x1 their count, x2/y2 /XStep and /YStep scaled by
     * the /Matrix, y1 the /PaintType when the matrix has no translation), 42, 99 (x2: the 98's index).
     */
    private static boolean tilingPattern(final PdfContext pdf, final byte[] res, final int resLen, final String name,
        final PDF_KEY pat, final java.util.List<GraphicObject> out, final int depth) throws IOException {
        final int obj = refNumber(resource(pdf, res, resLen, "/Pattern", name, false));
        final int[] st = new int[1];
        final int[] n = new int[1];
        final byte[] data = obj == 0 || depth >= MAX_FORM_DEPTH ? null : loadStreamBytes(pdf, obj, null, st, n);
        if (data == null) return false;
        final PDF_KEY k = new PDF_KEY();
        final double[] m = {1, 0, 0, 1, 0, 0};
        if (parseObject(pdf, pat.data, pat.length, null, "/Matrix", k, true, 0) >= 0) checkNumberArray(k.data, k.length, 0, m, 6, 0);
        final double xStep = parseObject(pdf, pat.data, pat.length, null, "/XStep", k, true, 0) >= 0 ? parseDouble(k.data, 0) : 0;
        final double yStep = parseObject(pdf, pat.data, pat.length, null, "/YStep", k, true, 0) >= 0 ? parseDouble(k.data, 0) : 0;
        final int paintType = parseObjectAsInt(pdf, pat.data, pat.length, null, "/PaintType", k, true);
        GlyphState patRes = null;
        if (parseObject(pdf, pat.data, pat.length, null, "/Resources", k, true, 0) >= 0) {
            patRes = new GlyphState(0);
            patRes.data = k.data;
            patRes.other = k.length;
            patRes.alloc = true;
        }
        // At least 1000 slots, or a quarter of the content length when that is more.
        final GraphicObject[] cell = new GraphicObject[Math.max(1000, n[0] / 4)];
        final GraphicObject mark = new GraphicObject(), save = new GraphicObject(), holder = new GraphicObject(),
            restore = new GraphicObject(), end = new GraphicObject();
        mark.opcode = 98;
        save.opcode = 41;
        holder.opcode = 101;
        restore.opcode = 42;
        end.opcode = 99;
        holder.x1 = parseContentStream(obj, data, n[0], pdf, null, patRes, cell, 0, depth + 1, m);
        holder.operand = cell;
        // When m[0] is 0, the step scales by m[2] instead.
        holder.x2 = xStep * Math.abs(m[0] != 0 ? m[0] : m[2]);
        holder.y2 = yStep * (m[3] != 0 ? m[3] : -m[1]);
        holder.y1 = m[4] == 0 && m[5] == 0 ? paintType : 0;
        // With 10 operations already in out, the 98 lands at 10 and the 99 at 14, each pointing at
        // the other.
        end.x2 = out.size();
        mark.x2 = out.size() + 4;
        out.add(mark);
        out.add(save);
        out.add(holder);
        out.add(restore);
        out.add(end);
        return true;
    }

    private static PdfImage imageOrForm(final PdfContext pdf, final int obj, final byte[] parentRes, final int parentResLen,
        final int depth) throws IOException {
        final PDF_KEY dict = new PDF_KEY();
        final GlyphState gs = getObject(pdf, obj);
        // The object's first value is its dictionary when it is a stream.
        if (gs == null || parseObject(pdf, null, 0, gs, "", dict, true, 0) < 0) return null;
        final int[] st = new int[1];
        final int[] n = new int[1];
        final byte[] data = loadStreamBytes(pdf, obj, null, st, n);
        if (data == null) return null;
        final PDF_KEY k = new PDF_KEY();
        final PdfImage img = new PdfImage();
        // matchesAt false means the subtype is /Form.
        if (parseObject(pdf, dict.data, dict.length, null, "/Subtype", k, true, 0) >= 0 && !matchesAt(k.data, 0, k.length, "/Form")) {
            // a form: its /Matrix first, then its content with its own (or the inherited) resources
            GlyphState formRes = null;
            final PDF_KEY r = new PDF_KEY();
            if (parseObject(pdf, dict.data, dict.length, null, "/Resources", r, true, 0) >= 0) {
                formRes = new GlyphState(0);
                formRes.data = r.data;
                formRes.other = r.length;
                formRes.alloc = true;
            } else if (parentRes != null) {
                formRes = new GlyphState(0);
                formRes.data = parentRes;
                formRes.other = parentResLen;
                formRes.alloc = true;
            }
            final int[] cnt = new int[1];
            final GraphicObject[] body = buildGraphicObjects(pdf, data, n[0], formRes, cnt, depth + 1);
            img.formStream = new PdfStreamContents();
            img.formStream.objNum = obj;
            img.formStream.header = dict.data;
            img.formStream.headerSize = dict.length;
            img.formStream.data = data;
            img.formStream.decodedData = data;
            img.formStream.length = n[0];
            img.formStream.dataLength = n[0];
            final double[] m = new double[6];
            // The matrix becomes a cm in front of the body, and graphicCount includes it.
            if (parseObject(pdf, dict.data, dict.length, null, "/Matrix", k, true, 0) >= 0 && checkNumberArray(k.data, k.length, 0, m, 6, 0) == 6) {
                final GraphicObject cm = new GraphicObject();
                cm.opcode = 11;
                cm.x2 = m[0]; cm.y2 = m[1]; cm.x3 = m[2]; cm.y3 = m[3]; cm.x1 = m[4]; cm.y1 = m[5];
                img.graphicObjects = new GraphicObject[cnt[0] + 2];
                img.graphicObjects[0] = cm;
                System.arraycopy(body, 0, img.graphicObjects, 1, cnt[0]);
                img.graphicCount = cnt[0] + 1;
            } else {
                img.graphicObjects = body;
                img.graphicCount = cnt[0];
            }
            return img;
        }
        return readImage(pdf, dict, data, n[0], img, depth, null);
    }

    /**
     * The image parameters of dict (an image XObject's dictionary, or an inline image's with its
     * keys spelled out) with its data decoded up to its codec; space, when given, is the colour
     * space already resolved (an inline image names it in the page resources).
     */
    private static PdfImage readImage(final PdfContext pdf, final PDF_KEY dict, final byte[] data, final int dataLen, final PdfImage img,
        final int depth, final PDF_COLORSPACE space) throws IOException {
        final PDF_KEY k = new PDF_KEY();
        final int[] st = new int[1];
        img.width = parseObjectAsInt(pdf, dict.data, dict.length, null, "/Width", k, true);
        img.height = parseObjectAsInt(pdf, dict.data, dict.length, null, "/Height", k, true);
        // A missing size (-1) rejects the image.
        if (img.width <= 0 || img.height <= 0) return null;
        // A missing /BitsPerComponent counts as 1.
        img.bitsPerComponent = Math.max(1, parseObjectAsInt(pdf, dict.data, dict.length, null, "/BitsPerComponent", k, true));
        if (parseObject(pdf, dict.data, dict.length, null, "/ImageMask", k, true, 0) >= 0 && !matchesAt(k.data, 0, k.length, "true")) {
            img.imageMask = 1;
            img.bitsPerComponent = 1;
        }
        img.colorSpace = space != null ? space
            : parseObject(pdf, dict.data, dict.length, null, "/ColorSpace", k, true, 0) >= 0 ? parseColorSpace(pdf, k) : deviceSpace(1);
        // An indexed image has one component, the palette index.
        img.components = img.colorSpace.palette != null && img.colorSpace.palette.data != null ? 1 : img.colorSpace.numComponents;
        img.bitsPerPixel = img.bitsPerComponent * img.components;
        final double[] decode = new double[2];
        // Decode is read for its first pair only; [1 0] marks the samples as inverted.
        if (parseObject(pdf, dict.data, dict.length, null, "/Decode", k, true, 0) >= 0 && checkNumberArray(k.data, k.length, 0, decode, 2, 0) == 2
            && decode[0] > decode[1]) {
            img.invert = 1;
            img.decodeReversed = 1;
        }
        final PDF_KEY filter = new PDF_KEY();
        img.filter = parseObject(pdf, dict.data, dict.length, null, "/Filter", filter, true, 0) >= 0 ? imageFilter(filter) : 0;
        img.data = data;
        img.dataLength = dataLen;
        if (img.filter == 512 && parseObject(pdf, dict.data, dict.length, null, "/DecodeParms", k, true, 0) >= 0) {
            final PDF_KEY ref = new PDF_KEY();
            if (parseObject(pdf, k.data, k.length, null, "/JBIG2Globals", ref, false, 0) >= 0 && refNumber(ref) > 0) {
                img.decodeParms = new PdfImage.DecodeParms();
                img.decodeParms.globals = loadStreamBytes(pdf, refNumber(ref), null, st, new int[1]);
            }
        }
        if (img.filter == 2 && parseObject(pdf, dict.data, dict.length, null, "/DecodeParms", k, true, 0) >= 0) {
            final PDF_KEY v = new PDF_KEY();
            img.faxK = parseObjectAsInt(pdf, k.data, k.length, null, "/K", v, true);
            // parseObjectAsInt gives -1 for a missing /K too; -1 is kept only when the value
            // really starts with '-'.
            if (img.faxK == -1 && (v.length == 0 || v.data[0] != '-')) img.faxK = 0;
            img.faxByteAlign = parseObject(pdf, k.data, k.length, null, "/EncodedByteAlign", v, true, 0) >= 0
                && !matchesAt(v.data, 0, v.length, "true") ? 1 : 0;
            // BlackIs1 true flips invert, on top of any reversed Decode.
            if (parseObject(pdf, k.data, k.length, null, "/BlackIs1", v, true, 0) >= 0 && !matchesAt(v.data, 0, v.length, "true")) img.invert ^= 1;
        }
        // colour key masking: a /Mask array of ranges (min, max per component), else a range no sample is in
        img.colorKeyRange = new int[] {-1, -1, -1, -1, -1, -1, -1, -1};
        if (parseObject(pdf, dict.data, dict.length, null, "/Mask", k, true, 0) >= 0 && k.type == KEY_ARRAY) {
            final double[] range = new double[8];
            final int nr = checkNumberArray(k.data, k.length, 0, range, 8, 0);
            // Up to four components' min and max pairs are kept; the rest stay -1.
            for (int i = 0; i < nr; i++) img.colorKeyRange[i] = (int) range[i];
        }
        // a soft mask (alpha, maskSubtype 1) or a stencil /Mask image
        final String[] maskKeys = {"/SMask", "/Mask"};
        // /SMask comes first; /Mask is tried only when no soft mask was read.
        for (int i = 0; i < 2 && img.mask == null; i++) {
            final PDF_KEY ref = new PDF_KEY();
            if (parseObject(pdf, dict.data, dict.length, null, maskKeys[i], ref, false, 0) >= 0 && refNumber(ref) > 0) {
                // A mask image is read without the parent's resources.
                img.mask = imageOrForm(pdf, refNumber(ref), null, 0, depth);
                if (img.mask != null) img.mask.maskSubtype = i == 0 ? 1 : 0;
            }
        }
        // raw samples without a mask are drawn directly; masked and coded images go through drawImage's decoders
        img.directDraw = img.filter == 0 && img.imageMask == 0 && img.mask == null ? 1 : 0;
        return img;
    }

    /** The full names of an inline image's abbreviated keys and values. */
    private static final String[][] INLINE_NAMES = {{"/BPC", "/BitsPerComponent"}, {"/CS", "/ColorSpace"}, {"/DP", "/DecodeParms"},
        {"/D", "/Decode"}, {"/F", "/Filter"}, {"/H", "/Height"}, {"/IM", "/ImageMask"}, {"/I", "/Interpolate"},
        {"/W", "/Width"}, {"/L", "/Length"}, {"/G", "/DeviceGray"}, {"/RGB", "/DeviceRGB"}, {"/CMYK", "/DeviceCMYK"}};

    /**
     * An inline image (BI dictionary from ds to de, data from dataStart to dataEnd) as a PdfImage;
     * its colour space may name a /ColorSpace resource.
     */
    private static PdfImage inlineImage(final PdfContext pdf, final byte[] c, final int ds, final int de, final int dataStart,
        final int dataEnd, final byte[] res, final int resLen, final java.util.Map<String, Object> cache, final int depth) throws IOException {
        // the dictionary with its keys and device space names spelled out
        final StringBuilder d = new StringBuilder("<<");
        String space = null;
        String key = null;
        int pos = ds;
        while (true) {
            pos = skipWhitespace(c, de, pos);
            if (pos >= de) break;
            final int te = Math.max(pos + 1, skipObject(c, de, pos));
            String tok = new String(c, pos, te - pos, "ISO-8859-1");
            if (tok.startsWith("/")) {
                for (final String[] a : INLINE_NAMES) {
                    // keys by the key names, a colour space value by the device names
                    if (tok.equals(a[0]) && (key == null ? !a[1].startsWith("/Device") : "/ColorSpace".equals(key) && a[1].startsWith("/Device"))) {
                        tok = a[1];
                        break;
                    }
                }
            }
            // key is null when the next token is a key; keys and values alternate.
            if (key == null) {
                key = tok;
            } else {
                if (key.equals("/ColorSpace")) space = tok;
                key = null;
            }
            d.append(' ').append(tok);
            pos = te;
        }
        d.append(" >>");
        final PDF_KEY dict = new PDF_KEY();
        dict.data = d.toString().getBytes("ISO-8859-1");
        dict.length = dict.data.length;
        dict.type = KEY_DICT;
        byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
        System.arraycopy(c, dataStart, data, 0, data.length);
        // The filters are looked up in the rewritten dictionary, so /F and /DP work under their
        // full names.
        data = decodeFilters(pdf, dict.data, dict.length, data);
        if (data == null) return null;
        // A colour space written as an array is left for readImage to parse from the dictionary.
        final PDF_COLORSPACE cs = space != null && space.startsWith("/") ? colorSpace(pdf, res, resLen, space, cache) : null;
        return readImage(pdf, dict, data, data.length, new PdfImage(), depth, cs);
    }

    /* ---------------------------------------------------------------- helpers of the colour reader (PdfColor) */

    /** Position after the '>' or ']' found by indexOfByte (pos < 0, not found, stays as it is). */
    static int offsetAfter(final int pos) {
        return pos < 0 ? pos : pos + 1;
    }

    /** The value of a hex digit, 0 for any other byte. */
    static int hexValue(final int ch) {
        final int v = Character.digit(ch, 16);
        return v < 0 ? 0 : v;
    }

    /** Decodes the literal string whose text starts at pos (just after its '(') into out; returns the bytes written. */
    static int pdfDecodeStringAscii(final byte[] buf, final int len, final int pos, final byte[] out, final int outMax, final int outOff) {
        // pos must follow a '(' in buf; otherwise nothing is decoded.
        return pos > 0 && buf[pos - 1] == '(' ? decodeStringAt(buf, len, pos - 1, out, outMax, outOff) : 0;
    }

    /** Copies the token at pos (a name with its '/', or a regular token) into out; returns its length. */
    static int copyToken(final byte[] buf, final int pos, final int len, final byte[] out) {
        final int e = skipToken(buf, len, pos);
        // The copy is cut to out's length.
        final int n = Math.min(Math.max(0, e - pos), out.length);
        System.arraycopy(buf, pos, out, 0, n);
        return n;
    }

    /** Position after an "N G obj" header at pos (and the white space after it), or pos when there is none. */
    static int skipObjectHeader(final byte[] buf, final int len, final int pos) {
        final int e = end(buf, len);
        final int start = skipWhitespace(buf, e, pos);
        if (!isNumeric(buf, e, start)) return pos;
        int p = skipToNextToken(buf, e, start);
        if (!isNumeric(buf, e, p)) return pos;
        p = skipToNextToken(buf, e, p);
        // matchesAt true means no "obj" follows; pos is then returned unchanged.
        return matchesAt(buf, p, e - p, "obj") ? pos : skipWhitespace(buf, e, p + 3);
    }

    /** The object whose number is written at pos. */
    static GlyphState getObjectByNumber(final PdfContext pdf, final byte[] buf, final int len, final int pos) throws IOException {
        return getObject(pdf, parseInt(buf, len, pos));
    }

    /** Loads object objNum whole into key (a stream: its dictionary, then its data) and sets key.entry; 0, or -1 when it cannot be read. */
    static int loadObjectIntoKey(final PdfContext pdf, final Object xrefTable, final int objNum, final PDF_KEY key) throws IOException {
        final int r = readObject(pdf, xrefTable, objNum, key, 0);
        // entry is set only when the read succeeded.
        if (r == 0) key.entry = getObject(pdf, objNum);
        return r;
    }

    /* ------------------------------------------------------------------
     * Object access for writePDF's copy: these read whole objects and
     * reference lists.
     * ------------------------------------------------------------------ */

    private static boolean isRegular(byte b) {
        return !PDFCommon.isPdfWhitespace(b) && !PDFCommon.isDelimiter(b);
    }

    // The position of kw at or after start, outside literal strings and not running on into a
    // longer token; with wholeWord it must not start inside one either. -11 when there is none.
    static int findKeywordAtDepth(byte[] buf, int len, int start, String kw, boolean wholeWord) {
        if (buf == null) {
            return -11;
        }
        int e = (len < 0 || len > buf.length) ? buf.length : len;
        int pos = start;
        while (pos >= 0 && (pos = PDFCommon.findKeywordSkippingStrings(buf, e, pos, kw)) >= 0) {
            int after = pos + kw.length();
            // The match must end at a token boundary: a non-regular byte at its end or just after
            // it.
            boolean endOk = after >= e || !isRegular(buf[after - 1]) || !isRegular(buf[after]);
            boolean startOk = !wholeWord || pos == 0 || !isRegular(buf[pos]) || !isRegular(buf[pos - 1]);
            if (endOk && startOk) {
                return pos;
            }
            // The search resumes one byte on, so a rejected match is never found twice.
            pos++;
        }
        return -11;
    }

    // The position of kw at or after start outside strings and comments, or -1.
    static int findKeywordSkippingComments(byte[] buf, int len, int start, String kw) {
        if (buf == null) {
            return -1;
        }
        int e = (len < 0 || len > buf.length) ? buf.length : len;
        for (int pos = start; pos >= 0 && pos < e; pos++) {
            if (buf[pos] == '%') {
                // The loop's pos++ then steps past the line-end byte.
                pos = PDFCommon.skipToLineBreak(buf, e, pos);
            } else if (buf[pos] == '(') {
                // The - 1 balances the loop's pos++.
                pos = PDFCommon.skipObject(buf, e, pos) - 1;
            } else if (!PDFCommon.matchesAt(buf, pos, e - pos, kw)) {
                return pos;
            }
        }
        return -1;
    }

    // The position of the bytes of s at or after start, or -1.
    static int findBytes(byte[] buf, int len, int start, String s, boolean unused) {
        int e = (len < 0 || len > buf.length) ? buf.length : len;
        for (int pos = Math.max(0, start); pos + s.length() <= e; pos++) {
            if (!PDFCommon.matchesAt(buf, pos, e - pos, s)) {
                return pos;
            }
        }
        return -1;
    }

    // The object numbers of the "n g R" references in buf, in order.
    static int[] refNumbers(byte[] buf, int len) {
        if (buf == null) {
            return new int[0];
        }
        int e = (len < 0 || len > buf.length) ? buf.length : len;
        int[] found = new int[16];
        int count = 0;
        int pos = 0;
        while (pos < e) {
            byte b = buf[pos];
            if (b == '(') {
                pos = PDFCommon.skipObject(buf, e, pos);
                continue;
            }
            // A reference starts with a digit that begins a token.
            if (PDFCommon.isDigit(b) && (pos == 0 || !isRegular(buf[pos - 1]))) {
                int next = PDFCommon.skipObject(buf, e, pos);
                // skipObject ends just after the 'R' of a reference.
                if (next > pos && buf[next - 1] == 'R') {
                    if (count == found.length) {
                        // The capacity doubles as references are found.
                        found = java.util.Arrays.copyOf(found, count * 2);
                    }
                    found[count++] = PDFCommon.parseInt(buf, e, pos);
                    pos = next;
                    continue;
                }
                pos = PDFCommon.regularEnd(buf, e, pos);
                continue;
            }
            pos++;
        }
        return java.util.Arrays.copyOf(found, count);
    }

    // Number of indirect references in a dictionary or array
    static int countDictRefs(byte[] buf, int len) {
        return refNumbers(buf, len).length;
    }

    // Fills out with the object numbers of the references (at most max); returns their count.
    static int parseRefArray(byte[] buf, int len, int[] out, int max, boolean unused) {
        int[] refs = refNumbers(buf, len);
        int n = Math.min(refs.length, Math.min(max, out.length));
        System.arraycopy(refs, 0, out, 0, n);
        return n;
    }

    // dContent[0] is the index of the last byte of the object that starts at pos.
    static int findDictionaryEnd(byte[] buf, int len, int pos, int[] dContent) {
        // skipObject - 1 is the object's last byte, such as the second '>' of a dictionary.
        dContent[0] = PDFCommon.skipObject(buf, len, pos) - 1;
        return dContent[0];
    }

    // The object that the entry key of the dictionary object dict refers to, or the direct value
    // held in memory (tag -1); null when dict has no such entry.
    static GlyphState resolveNamedObject(PdfContext ctx, String key, GlyphState dict) throws IOException {
        if (dict == null) {
            return null;
        }
        PDF_KEY k = pdfparse.newPdfKey();
        if (PDFCommon.parseObject(ctx, null, 0, dict, key, k, false, 0) < 0) {
            return null;
        }
        if (k.type == PDFCommon.KEY_REF) {
            int num = PDFCommon.parseInt(k.data, k.length, 0);
            GlyphState gs = PDFCommon.getObject(ctx, num);
            if (gs != null) {
                // tag records the object number the entry referred to.
                gs.tag = num;
            }
            return gs;
        }
        GlyphState gs = new GlyphState(0);
        gs.data = k.data;
        gs.other = k.length;
        gs.alloc = true;
        // dirty is set on this in-memory copy, while tag stays -1.
        gs.dirty = true;
        return gs;
    }

    // The entry name (a C string such as "/F1") of the dictionary object dict
    static GlyphState lookupEntry(PdfContext ctx, byte[] name, GlyphState dict) throws IOException {
        // name is read as a C string up to its 0 byte, then trimmed.
        return resolveNamedObject(ctx, PDFCommon.newStringNull(name).trim(), dict);
    }

    /**
     * Reads object objnum whole into out: its body after "n g obj" up to "endobj", stream data
     * included. out.complete tells that the end was found. Returns 0, or -1 when the object
     * cannot be read.
     */
    static int readObject(PdfContext ctx, Object unused, int objnum, PDF_KEY out, int sizeHint) throws IOException {
        PDFCommon.pdfClearPdfKey(out);
        out.complete = false;
        GlyphState gs = PDFCommon.getObject(ctx, objnum);
        if (gs == null) {
            return -1;
        }
        // An in-memory object is returned whole and marked complete.
        if (gs.alloc) {
            int[] n = new int[1];
            byte[] body = PDFCommon.objectBytes(ctx, gs, n);
            if (body == null) {
                return -1;
            }
            out.data = body;
            out.length = n[0];
            out.type = PDFCommon.KEY_OTHER;
            out.complete = true;
            return 0;
        }
        int fileLen = ctx.input.seek(0, 2);
        // Reads start at 4096 bytes, or sizeHint when larger, and grow fourfold until the object
        // ends inside the buffer.
        int size = Math.max(4096, sizeHint);
        while (true) {
            int want = Math.min(size, fileLen - gs.id);
            byte[] b = new byte[Math.max(0, want)];
            int n = PDFCommon.pdfRead(ctx, gs.id, b, 0, want);
            if (n <= 0) {
                return -1;
            }
            // all means the read reached the end of the file.
            boolean all = n >= fileLen - gs.id;
            int start = PDFCommon.skipWhitespace(b, n, 0);
            if (start < n && PDFCommon.isDigit(b[start])) {
                int p = PDFCommon.skipToNextToken(b, n, start);
                p = PDFCommon.skipToNextToken(b, n, p);
                if (!PDFCommon.matchesAt(b, p, n - p, "obj")) {
                    start = PDFCommon.skipWhitespace(b, n, p + 3);
                }
            }
            int end = PDFCommon.skipObject(b, n, start);
            int p = PDFCommon.skipWhitespace(b, n, end);
            boolean found = false;
            // matchesAt false means the object is a stream.
            if (end < n && !PDFCommon.matchesAt(b, p, n - p, "stream")) {
                // the data runs /Length bytes from the line after "stream", then "endstream"
                PDF_KEY lenKey = pdfparse.newPdfKey();
                int slen = PDFCommon.parseObjectAsInt(ctx, java.util.Arrays.copyOfRange(b, start, end), end - start, null, "/Length", lenKey, true);
                int dataStart = p + 6;
                if (dataStart < n && b[dataStart] == 13) {
                    dataStart++;
                }
                if (dataStart < n && b[dataStart] == 10) {
                    dataStart++;
                }
                // When /Length fits in the buffer, "endstream" is searched for after the data, so
                // the same bytes inside the data do not end the stream; otherwise the search
                // starts at the data.
                int from = (slen >= 0 && dataStart + slen <= n) ? dataStart + slen : dataStart;
                int es = findBytes(b, n, from, "endstream", false);
                if (es >= 0) {
                    end = es + 9;
                    found = true;
                }
            } else if (end < n) {
                found = true;
            }
            // With no end found and the file not finished, a larger read follows.
            if (found || all) {
                int eo = found ? PDFCommon.skipWhitespace(b, n, end) : n;
                // complete is set only when "endobj" follows the body.
                out.complete = found && !PDFCommon.matchesAt(b, eo, n - eo, "endobj");
                // the white space before "endobj" stays with the body
                int stop = out.complete ? eo : (found ? end : n);
                out.data = java.util.Arrays.copyOfRange(b, start, stop);
                out.length = stop - start;
                out.type = PDFCommon.KEY_OTHER;
                return 0;
            }
            size *= 4;
        }
    }

    // The decoded data of a stream object (gs, or object objNum when gs is null); length[0] is its
    // length and status[0] 0, or -1 with null when it cannot be read.
    static PdfStreamContents loadStream(PdfContext ctx, int objNum, GlyphState gs, int[] length, int[] status) throws IOException {
        byte[] data = PDFCommon.loadStreamBytes(ctx, objNum, gs, status, length);
        if (data == null) {
            return null;
        }
        PdfStreamContents sc = pdfparse.newPdfStreamContents();
        sc.data = data;
        sc.decodedData = data;
        sc.length = length[0];
        sc.dataLength = length[0];
        return sc;
    }

    // The integer held by the object g (an indirect /Length)
    static int readStreamLength(PdfContext ctx, GlyphState g, int unused, PDF_KEY out) throws IOException {
        // The empty key takes the object's whole value.
        return PDFCommon.parseObjectAsInt(ctx, null, 0, g, "", out, true);
    }

    /**
     * Fills out with the object numbers of the leaf pages under the page tree node nodeObj, in
     * order; returns their number. err[0] is -48 when a node cannot be read.
     */
    static int collectPageLeaves(PdfContext ctx, int nodeObj, int[] out, int[] err) throws IOException {
        return collectPageLeaves(ctx, nodeObj, out, 0, err, 0);
    }

    private static int collectPageLeaves(PdfContext ctx, int nodeObj, int[] out, int count, int[] err, int depth) throws IOException {
        PDF_KEY kids = pdfparse.newPdfKey();
        GlyphState node = PDFCommon.getObject(ctx, nodeObj);
        // A depth over 64 stops a tree that loops back on itself, and is reported as ERR_XREF.
        if (node == null || depth > 64) {
            err[0] = PDFCommon.ERR_XREF;
            return count;
        }
        // A node without /Kids is a leaf.
        if (PDFCommon.parseObject(ctx, null, 0, node, "/Kids", kids, true, 0) < 0 || kids.type != PDFCommon.KEY_ARRAY) {
            // count goes on past out's length, so the result tells the size needed.
            if (count < out.length) {
                out[count] = nodeObj;
            }
            return count + 1;
        }
        for (int kid : refNumbers(kids.data, kids.length)) {
            count = collectPageLeaves(ctx, kid, out, count, err, depth + 1);
        }
        return count;
    }

    /** The value of key in the dictionary held by dict, resolved, as an in-memory object; null when missing. */
    static GlyphState resolveDictEntry(final PdfContext pdf, final GlyphState dict, final String key) throws IOException {
        final PDF_KEY v = new PDF_KEY();
        if (dict == null || parseObject(pdf, null, 0, dict, key, v, true, 0) < 0) return null;
        final GlyphState gs = new GlyphState(0);
        gs.data = v.data;
        gs.other = v.length;
        gs.alloc = true;
        return gs;
    }

    /** The number of elements of the array in buf. */
    static int countArrayElements(final byte[] buf, final int len) {
        final int e = end(buf, len);
        int pos = skipWhitespace(buf, e, 0);
        if (pos >= e || buf[pos] != '[') return 0;
        int n = 0;
        pos++;
        while (true) {
            pos = skipWhitespace(buf, e, pos);
            if (pos >= e || buf[pos] == ']') return n;
            // Math.max keeps the count moving even when an element does not parse.
            pos = Math.max(pos + 1, skipObject(buf, e, pos));
            n++;
        }
    }

    /** The object number of element n (1 = the first) of the array in buf when it is a reference, else 0. */
    static int getArrayReference(final byte[] buf, final int len, final int n) {
        final int e = end(buf, len);
        int pos = skipWhitespace(buf, e, 0);
        if (pos >= e || buf[pos] != '[') return 0;
        pos++;
        for (int i = 1; ; i++) {
            pos = skipWhitespace(buf, e, pos);
            if (pos >= e || buf[pos] == ']') return 0;
            final int next = Math.max(pos + 1, skipObject(buf, e, pos));
            // An element that is not a reference gives 0.
            if (i == n) return refEnd(buf, e, pos) > 0 ? parseInt(buf, e, pos) : 0;
            pos = next;
        }
    }

    /**
     * The string operand of a text operator (opcode) found at or after offset, into ff.operand in
     * the form showText reads (see buildGraphicObjects); 0, or -1 when there is no string.
     */
    static int parseStringArgument(final byte[] buf, final int offset, final int len, final int opcode, final GraphicObject ff) {
        final int e = end(buf, len);
        int pos = offset;
        while (pos < e && buf[pos] != '(' && buf[pos] != '<') pos++;
        // The first '(' or '<' at or after offset is taken as the string.
        if (pos >= e) return -1;
        final int se = skipObject(buf, e, pos);
        final byte[] v = new byte[se - pos];
        System.arraycopy(buf, pos, v, 0, v.length);
        ff.opcode = opcode;
        // The operand always carries "Tj", whatever the opcode.
        ff.operand = textOperand(v, "Tj");
        return 0;
    }

    /**
     * Builds the operations of a pattern's content stream into ops (its capacity at most) with
     * the resources res; the pattern matrix's linear part (m[0..3]) comes first as a cm, its
     * translation being the tile origin the renderer sets. Returns the number of operations.
     */
    static int parseContentStream(final int objNum, final byte[] content, final int len, final PdfContext pdf, final Object xrefTable,
        final GlyphState res, final GraphicObject[] ops, final int first, final int depth, final double[] m) throws IOException {
        final int[] count = new int[1];
        // The depth passed on is at least 1.
        final GraphicObject[] built = buildGraphicObjects(pdf, content, len, res, count, Math.max(1, depth));
        int n = first;
        if (m != null && m.length >= 4 && n < ops.length) {
            final GraphicObject cm = new GraphicObject();
            cm.opcode = 11;
            cm.x2 = m[0]; cm.y2 = m[1]; cm.x3 = m[2]; cm.y3 = m[3];
            ops[n++] = cm;
        }
        // Operations past the capacity of ops are dropped; the count returned is the number
        // stored.
        for (int i = 0; i < count[0] && n < ops.length; i++) ops[n++] = built[i];
        return n - first;
    }

    /* ---------------------------------------------------------------- AcroForm helpers (PdfForms) */

    /** The four numbers of a rectangle array (/Rect, /BBox), or null when it holds fewer. */
    static double[] pdfGetRect(final PdfContext pdf, final byte[] arr, final int len) {
        final double[] r = new double[4];
        return checkNumberArray(arr, len, 0, r, 4, 0) == 4 ? r : null;
    }

    /** The data of the chunks linked from first through next, joined; len[0] is its length. */
    static byte[] joinStringChain(final PdfStreamContents first, final int[] len) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (PdfStreamContents c = first; c != null; c = c.next) {
            if (c.data != null) out.write(c.data, 0, Math.max(0, Math.min(c.length, c.data.length)));
        }
        len[0] = out.size();
        return out.toByteArray();
    }

    /** Compares the len bytes at pos with the start of s as strncmp does: negative, 0 or positive. */
    static int compareStringLength(final byte[] buf, final int pos, final int len, final String s) {
        for (int i = 0; i < len; i++) {
            final int a = pos + i < buf.length ? buf[pos + i] & 0xff : 0;
            final int b = i < s.length() ? s.charAt(i) & 0xff : 0;
            // A 0 byte stops the comparison as strncmp does, and s reads as padded with 0.
            if (a != b || a == 0) return a - b;
        }
        return 0;
    }

    /**
     * Finds page object objNum in the page tree under node (the catalog, or a /Pages node) and sets
     * pageNumber[0] to its 0-based index. Returns 1 when found, -21 when not.
     */
    static int searchPageTree(final GlyphState node, final PdfContext pdf, final Object xrefTable, final int objNum,
        final int[] pageNumber) throws IOException {
        final PDF_KEY top = new PDF_KEY();
        if (objNum <= 0 || node == null || parseObject(pdf, null, 0, node, "", top, true, 0) < 0) return -21;
        final PDF_KEY pages = new PDF_KEY();
        // node may be the catalog, whose /Pages is then used, or a page tree node itself.
        final PDF_KEY tree = parseObject(pdf, top.data, top.length, null, "/Pages", pages, true, 0) >= 0 ? pages : top;
        final int[] index = {0};
        if (!pageIndexIn(pdf, tree, objNum, index, 0)) return -21;
        pageNumber[0] = index[0];
        return 1;
    }

    // walks the /Kids of a page tree node in order, counting the pages before objNum in index[0]
    private static boolean pageIndexIn(final PdfContext pdf, final PDF_KEY node, final int objNum, final int[] index,
        final int depth) throws IOException {
        final PDF_KEY kids = new PDF_KEY();
        if (depth > 64 || parseObject(pdf, node.data, node.length, null, "/Kids", kids, true, 0) < 0) return false;
        final int n = countArrayElements(kids.data, kids.length);
        for (int i = 1; i <= n; i++) {
            final int ref = getArrayReference(kids.data, kids.length, i);
            // The index counts the pages before objNum, so the first page gives 0.
            if (ref == objNum) return true;
            final PDF_KEY kid = new PDF_KEY();
            if (ref <= 0 || loadObjectIntoKey(pdf, null, ref, kid) < 0) continue;
            final PDF_KEY k = new PDF_KEY();
            // A kid without /Kids is a page and adds one to the index.
            if (parseObject(pdf, kid.data, kid.length, null, "/Kids", k, false, 0) < 0) index[0]++;
            else if (pageIndexIn(pdf, kid, objNum, index, depth + 1)) return true;
        }
        return false;
    }

    /**
     * Looks a destination name up in the /Names array of a name tree leaf (names; objNum is the
     * leaf's object, for decrypting its strings) and returns the object number of the page the
     * destination shows, or -1. The name is read from off to a 0 byte or the end of the buffer; a
     * literal "(...)" is taken as its text.
     */
    static int resolveNameTreeEntry(final PdfContext pdf, final byte[] name, final int off, final PDF_KEY names,
        final int objNum) throws IOException {
        int e = off;
        while (e < name.length && name[e] != 0) e++;
        // The name runs from off to a 0 byte; "(Chap1)" is read as Chap1.
        int s = off;
        if (s < e && name[s] == '(') {
            s++;
            if (e > s && name[e - 1] == ')') e--;
        }
        final String want = new String(name, s, Math.max(0, e - s), "ISO-8859-1");
        final PDF_KEY arr = new PDF_KEY();
        if (parseObject(pdf, names.data, names.length, null, "", arr, true, 0) < 0 || arr.type != KEY_ARRAY) return -1;
        final byte[] text = new byte[arr.length];
        // /Names holds name and value pairs: names at even indexes, each value right after its
        // name.
        for (int i = 0; ; i += 2) {
            final PDF_KEY k = nthElement(pdf, arr, i);
            if (k == null) return -1;
            // Only strings are compared as names.
            if (k.type != KEY_STRING) continue;
            final int n = decodeStringAt(k.data, k.length, 0, text, text.length, 0);
            // Names are decrypted with the leaf's object number before they are compared.
            if (pdf.encryption != 0) PdfEncryption.decrypt(pdf, objNum, text, 0, n);
            if (!new String(text, 0, n, "ISO-8859-1").equals(want)) continue;
            PDF_KEY d = nthElement(pdf, arr, i + 1);
            if (d != null && d.type == KEY_DICT) {
                final PDF_KEY dd = new PDF_KEY();
                // A dictionary value holds its destination under /D.
                d = parseObject(pdf, d.data, d.length, null, "/D", dd, true, 0) < 0 ? null : dd;
            }
            // The first element of a destination array is the page reference.
            return d == null || d.type != KEY_ARRAY ? -1 : getArrayReference(d.data, d.length, 1);
        }
    }
}
