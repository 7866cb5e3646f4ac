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
        return (len < 0 || len > buf.length) ? buf.length : len;
    }

    static boolean isEolByte(final byte b) {
        return b == 10 || b == 13;
    }

    static boolean isPdfWhitespace(final byte b) {
        return b == 32 || b == 10 || b == 13 || b == 9 || b == 12 || b == 0;
    }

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
        endPos[0] = Math.min(e, pos + 1);
        return Math.min(n, outMax);
    }

    /** Whether the font descriptor /Flags mark the font symbolic (bit 3). */
    static boolean isSymbolic(final int fontFlags) {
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
            if (b == '\\') pos++;
            else if (b == '(') depth++;
            else if (b == ')' && --depth == 0) return pos + 1;
        }
        return e;
    }

    /** Position after the complete object that starts at pos (an indirect reference counts as one). */
    static int skipObject(final byte[] buf, final int len, int pos) {
        final int e = end(buf, len);
        pos = skipWhitespace(buf, e, pos);
        if (pos >= e) return e;
        final byte b = buf[pos];
        if (b == '(') return skipString(buf, e, pos);
        if (b == '<' && pos + 1 < e && buf[pos + 1] == '<' || b == '[') {
            int depth = 0;
            while (pos < e) {
                final byte c = buf[pos];
                if (c == '(') { pos = skipString(buf, e, pos); continue; }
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
                    pos++;
                } else {
                    pos++;
                }
            }
            return e;
        }
        if (b == '<') {
            while (pos < e && buf[pos] != '>') pos++;
            return Math.min(e, pos + 1);
        }
        if (b == '/') return regularEnd(buf, e, pos + 1);
        if (isNumeric(buf, e, pos)) {
            final int t = regularEnd(buf, e, pos + 1);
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
        if (p < e && buf[p] == 'R' && (p + 1 >= e || isPdfWhitespace(buf[p + 1]) || isDelimiter(buf[p + 1]))) return p + 1;
        return -1;
    }

    /* ---------------------------------------------------------------- memory and file */

    static byte[] pdfNew(final int n) {
        return new byte[n];
    }

    static void pdfFreeBytes(final Object buf) {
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
        if (pdf.input.seek(offset, 0) < 0) return -1;
        int total = 0;
        while (total < n) {
            final int r = pdf.input.readBuffer(buf, off + total, n - total);
            if (r <= 0) break;
            total += r;
        }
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
            final int n = Math.max(0, Math.min(gs.other > 0 ? gs.other : gs.data.length - gs.id, gs.data.length - gs.id));
            final byte[] b = new byte[n];
            System.arraycopy(gs.data, gs.id, b, 0, n);
            len[0] = n;
            return b;
        }
        final int flen = fileLength(pdf);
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
                    if (!matchesAt(b, p, n - p, "obj")) start = skipWhitespace(b, n, p + 3);
                }
            }
            final int objEnd = skipObject(b, n, start);
            if (objEnd < n || n >= flen - gs.id) {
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
        if (pos + 1 >= e || buf[pos] != '<' || buf[pos + 1] != '<') return null;
        pos += 2;
        while (true) {
            pos = skipWhitespace(buf, e, pos);
            if (pos >= e || buf[pos] == '>') return null;
            if (buf[pos] != '/') {
                pos = skipObject(buf, e, pos);
                continue;
            }
            final int nameEnd = regularEnd(buf, e, pos + 1);
            final boolean hit = nameEnd - pos == key.length() && !matchesAt(buf, pos, e - pos, key);
            final int vs = skipWhitespace(buf, e, nameEnd);
            final int ve = skipObject(buf, e, vs);
            if (hit) return new int[] {vs, ve};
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
        out.data = null;
        out.length = 0;
        out.type = 0;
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
        }
        out.data = val;
        out.length = val.length;
        out.type = type;
        return 0;
    }

    /** The integer value of key (resolved), or -1 when it is missing. */
    static int parseObjectAsInt(final PdfContext pdf, final byte[] buf, final int len, final GlyphState gs,
        final String key, final PDF_KEY out, final boolean resolve) throws IOException {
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
        if (dataStart < n[0] && head[dataStart] == 13) dataStart++;
        if (dataStart < n[0] && head[dataStart] == 10) dataStart++;
        final PDF_KEY key = new PDF_KEY();
        int slen = parseObjectAsInt(pdf, head, dictEnd, null, "/Length", key, true);
        byte[] raw;
        if (gs.alloc) {
            final int avail = gs.data.length - gs.id - dataStart;
            if (slen < 0 || slen > avail) slen = avail;
            raw = new byte[Math.max(0, slen)];
            System.arraycopy(gs.data, gs.id + dataStart, raw, 0, raw.length);
        } else {
            final int fileStart = gs.id + headerLength(pdf, gs) + dataStart;
            final int avail = fileLength(pdf) - fileStart;
            if (slen < 0 || slen > avail) {
                // a missing or wrong /Length: the data runs to "endstream"
                final byte[] rest = new byte[Math.max(0, avail)];
                final int r = pdfRead(pdf, fileStart, rest, 0, rest.length);
                final int es = r > 0 ? indexOf(rest, r, "endstream") : -1;
                slen = es < 0 ? Math.max(0, r) : es;
                while (slen > 0 && isEolByte(rest[slen - 1])) slen--;
                raw = new byte[slen];
                System.arraycopy(rest, 0, raw, 0, slen);
            } else {
                raw = new byte[slen];
                if (pdfRead(pdf, fileStart, raw, 0, slen) != slen) return null;
            }
        }
        final byte[] out = decodeFilters(pdf, head, dictEnd, raw);
        if (out == null) return null;
        status[0] = 0;
        length[0] = out.length;
        return out;
    }

    /** Number of bytes of the "N G obj" header in front of the object body at gs.id. */
    private static int headerLength(final PdfContext pdf, final GlyphState gs) throws IOException {
        final byte[] b = new byte[64];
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
            if (pos < filter.length && (filter.data[pos] == '[' || filter.data[pos] == ']')) {
                pos++;
                continue;
            }
            if (pos >= filter.length || filter.data[pos] != '/') break;
            final int e = regularEnd(filter.data, filter.length, pos + 1);
            final String name = new String(filter.data, pos + 1, e - pos - 1, "ISO-8859-1");
            pos = e;
            final PDF_KEY p = hasParms ? nthElement(pdf, parms, index) : null;
            index++;
            final int[] size = {data.length};
            if (name.equals("FlateDecode") || name.equals("Fl")) {
                data = predict(pdf, inflate(data), p);
            } else if (name.equals("LZWDecode") || name.equals("LZW")) {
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
            if (data == null) return null;
        }
        return data;
    }

    private static byte[] trim(final byte[] d, final int n) {
        if (d == null) return null;
        if (n >= d.length) return d;
        final byte[] o = new byte[Math.max(0, n)];
        System.arraycopy(d, 0, o, 0, o.length);
        return o;
    }

    /** The n-th element of an array value (or the value itself when it is not an array), resolved. */
    private static PDF_KEY nthElement(final PdfContext pdf, final PDF_KEY arr, final int n) throws IOException {
        final PDF_KEY out = new PDF_KEY();
        if (arr.type != KEY_ARRAY) return n == 0 ? arr : null;
        int pos = 1;
        for (int i = 0; ; i++) {
            pos = skipWhitespace(arr.data, arr.length, pos);
            if (pos >= arr.length || arr.data[pos] == ']') return null;
            final int e = skipObject(arr.data, arr.length, pos);
            if (i == n) {
                final byte[] v = new byte[e - pos];
                System.arraycopy(arr.data, pos, v, 0, v.length);
                return parseObject(pdf, v, v.length, null, "", out, true, 0) < 0 ? null : out;
            }
            pos = e;
        }
    }

    /** zlib inflate that keeps what was decoded when the data is damaged or truncated. */
    static byte[] inflate(final byte[] data) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3 + 64);
        final byte[] chunk = new byte[8192];
        Inflater inf = new Inflater(data.length < 2 || (data[0] & 0x0f) != 8);
        inf.setInput(data);
        try {
            while (!inf.finished()) {
                final int n = inf.inflate(chunk);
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
            if (b == '>') break;
            final int v = Character.digit((char) b, 16);
            if (v < 0) continue;
            if (hi < 0) hi = v;
            else { out.write(hi << 4 | v); hi = -1; }
        }
        if (hi >= 0) out.write(hi << 4);
        return out.toByteArray();
    }

    /** Undoes a PNG or TIFF predictor named by the /DecodeParms of a Flate or LZW stream. */
    private static byte[] predict(final PdfContext pdf, final byte[] data, final PDF_KEY parms) throws IOException {
        if (parms == null || parms.type != KEY_DICT) return data;
        final PDF_KEY k = new PDF_KEY();
        final int predictor = parseObjectAsInt(pdf, parms.data, parms.length, null, "/Predictor", k, true);
        if (predictor < 2) return data;
        int colors = parseObjectAsInt(pdf, parms.data, parms.length, null, "/Colors", k, true);
        int bpc = parseObjectAsInt(pdf, parms.data, parms.length, null, "/BitsPerComponent", k, true);
        int columns = parseObjectAsInt(pdf, parms.data, parms.length, null, "/Columns", k, true);
        if (colors < 1) colors = 1;
        if (bpc < 1) bpc = 8;
        if (columns < 1) columns = 1;
        final int bpp = Math.max(1, (colors * bpc + 7) / 8);
        final int row = (colors * bpc * columns + 7) / 8;
        final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        if (predictor == 2) {
            // TIFF predictor 2, 8-bit components
            final byte[] r = new byte[row];
            for (int p = 0; p + row <= data.length; p += row) {
                System.arraycopy(data, p, r, 0, row);
                if (bpc == 8) for (int i = bpp; i < row; i++) r[i] += r[i - bpp];
                out.write(r, 0, row);
            }
            return out.toByteArray();
        }
        byte[] prev = new byte[row];
        for (int p = 0; p + 1 + row <= data.length; p += row + 1) {
            final int type = data[p] & 0xff;
            final byte[] cur = new byte[row];
            System.arraycopy(data, p + 1, cur, 0, row);
            for (int i = 0; i < row; i++) {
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
                        v += (pa <= pb && pa <= pc) ? a : (pb <= pc ? b : c);
                        break;
                    }
                    default: break;
                }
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
        if (pdf.trailer != null) return 0;
        if (pdfparse.findHeaderOffset(pdf) < 0) return ERR_NOT_PDF;
        pdf.baseOffset = pdf.headerOffset;
        if (pdfparse.findStartXref(pdf) < 0) return ERR_XREF;
        if (PdfXrefSection.load(pdf, pdf.startXrefOffset) < 0 || pdf.trailer == null) return ERR_XREF;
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
            final int[] offs = new int[n / 8 + 16];
            int max = 0;
            int trailerAt = -1;
            int catalog = -1;
            for (int i = 0; i < n; i++) {
                if ((i == 0 || isPdfWhitespace(b[i - 1]) || b[i - 1] == '>') && isDigit(b[i])) {
                    final int p1 = regularEnd(b, n, i);
                    final int p2 = skipWhitespace(b, n, p1);
                    if (p2 == p1 || p2 >= n || !isDigit(b[p2])) continue;
                    final int p3 = skipWhitespace(b, n, regularEnd(b, n, p2));
                    if (matchesAt(b, p3, n - p3, "obj")) continue;
                    final int num = parseInt(b, n, i);
                    if (num <= 0 || num >= offs.length) continue;
                    offs[num] = i;
                    max = Math.max(max, num);
                    final int de = skipObject(b, n, p3 + 3);
                    final int ds = skipWhitespace(b, n, p3 + 3);
                    final int[] t = findKeyValue(java.util.Arrays.copyOfRange(b, ds, de), de - ds, "/Type");
                    if (t != null && !matchesAt(b, ds + t[0], t[1] - t[0], "/Catalog")) catalog = num;
                    i = p3 + 2;
                } else if (b[i] == 't' && !matchesAt(b, i, n - i, "trailer")) {
                    trailerAt = i + 7;
                }
            }
            pdf.offsetTable = java.util.Arrays.copyOf(offs, max + 1);
            pdf.xrefSections = null;
            pdf.trailer = trailerAt >= 0 ? new GlyphState(trailerAt) : null;
            if ((pdf.trailer == null || rootKey(pdf) == null) && catalog > 0) {
                final GlyphState t = new GlyphState(0);
                t.data = ("<< /Root " + catalog + " 0 R >>").getBytes("ISO-8859-1");
                t.other = t.data.length;
                t.alloc = true;
                pdf.trailer = t;
            }
            pdf.objectCount = max + 1;
            return pdf.trailer != null && rootKey(pdf) != null;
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
        if (depth > 64 || found[0] != null || node == null || node.type != KEY_DICT) return;
        final Inherited in = inherit(pdf, node.data, up);
        final PDF_KEY kids = new PDF_KEY();
        if (parseObject(pdf, node.data, node.length, null, "/Kids", kids, true, 0) < 0 || kids.type != KEY_ARRAY) {
            final PDF_KEY type = new PDF_KEY();
            if (parseObject(pdf, node.data, node.length, null, "/Type", type, true, 0) >= 0
                && !matchesAt(type.data, 0, type.length, "/Pages")) return;
            if (++count[0] == target) {
                found[0] = node;
                attrs[0] = in;
            }
            return;
        }
        for (int i = 0; found[0] == null; i++) {
            final PDF_KEY kid = nthElement(pdf, kids, i);
            if (kid == null) {
                if (firstRefAfter(kids, i) < 0) break;
                continue;
            }
            walkPages(pdf, kid, in, target, count, found, attrs, depth + 1);
        }
    }

    // whether the array has an element at index i or after (a broken reference is skipped)
    private static int firstRefAfter(final PDF_KEY arr, final int i) {
        int pos = 1;
        for (int k = 0; ; k++) {
            pos = skipWhitespace(arr.data, arr.length, pos);
            if (pos >= arr.length || arr.data[pos] == ']') return -1;
            if (k > i) return k;
            pos = skipObject(arr.data, arr.length, pos);
        }
    }

    private static void setBox(final Snow.RECT_INFO r, final PDF_KEY box) {
        r.x = r.y = r.width = r.height = 0;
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
        pos++;
        while (true) {
            pos = skipWhitespace(arr, arrEnd, pos);
            if (pos >= arrEnd || arr[pos] == ']') break;
            final int e = skipObject(arr, arrEnd, pos);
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
        final int[] count = new int[1];
        final PDF_KEY[] found = new PDF_KEY[1];
        final Inherited[] attrs = new Inherited[1];
        walkPages(pdf, pages, null, (mode & 4) == 4 ? -1 : pageno, count, found, attrs, 0);
        pdf.pageCount = count[0];
        if ((mode & 4) == 4) {
            err[0] = count[0];
            return null;
        }
        if (found[0] == null) {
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
        rot %= 360;
        if (rot < 0) rot += 360;
        pdf.rotation = rot;
        final GlyphState page = new GlyphState(0);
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
        if (names.size() != 1 || names.get(0) == null || pdf.resources == null) return null;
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
        for (int i = 0; firstRefAfter(annots, i - 1) >= 0; i++) {
            final PDF_KEY a = nthElement(pdf, annots, i);
            final PDF_KEY subtype = new PDF_KEY();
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
        final int linkIndex = pdf.probeResult;
        final boolean probe = mode == 2048 || mode == 4096 || mode == 16384 || mode == 512 || mode == 1024;
        final PdfStreamContents sc = parseContents(pdf, pageno, err, probe ? 2 : mode, null);
        if (!probe || err[0] < 0 || sc == null) {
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
}
