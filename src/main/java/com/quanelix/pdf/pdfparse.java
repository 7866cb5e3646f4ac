/*
 * Provides the low-level setup around a PdfContext: resetPageInfo gives it empty xref, cache and
 * font-slot state, findHeaderOffset finds where the "%PDF-" header starts, and findStartXref reads
 * the number after the last startxref keyword near the end of the file. findHeaderOffset has to
 * run first, because findStartXref adds the header offset it recorded to the number it reads.
 * freePageInfo releases what parsing built. The remaining methods build blank structures with
 * starting values, wrap file-I/O calls, load packaged resources and append byte dumps to a file.
 */
package com.quanelix.pdf;

import Snow.RECT_INFO;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.j2common.J2C;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class pdfparse {
    static byte[] keyBytes = { 62, -40, 58, 118, 74, 54, -90, 98, 12, 52, 90, 0, -11, -32, 79, 10, 31, 29, 25, -97, -52, 48, 6, -118, 35, 104, -2, -30, 121, 15, 82, 58 };
    /** The 32 bytes that pad a password in the standard security handler (PDF 1.7, 7.6.3.3). */
    static final byte[] passwordPad = { 0x28, (byte) 0xbf, 0x4e, 0x5e, 0x4e, 0x75, (byte) 0x8a, 0x41, 0x64, 0x00, 0x4e, 0x56,
        (byte) 0xff, (byte) 0xfa, 0x01, 0x08, 0x2e, 0x2e, 0x00, (byte) 0xb6, (byte) 0xd0, 0x68, 0x3e, (byte) 0x80, 0x2f, 0x0c,
        (byte) 0xa9, (byte) 0xfe, 0x64, 0x53, 0x69, 0x7a };
    
    /**
     * Sets xref, caches and the page list to null and counters to zero, and allocates a new header
     * buffer, font-slot table and media and crop boxes on each call; anything still holding the
     * old objects keeps seeing them. headerOffset and input are left as they are.
     */
    static void resetPageInfo(final PdfContext pdfContext) {
        final int n = 0;
        pdfContext.startXrefOffset = 0;
        pdfContext.xrefSections = null;
        pdfContext.objectCache = null;
        pdfContext.streamCache = null;
        pdfContext.fontCache = null;
        pdfContext.objectCount = 0;
        pdfContext.firstObject = null;
        pdfContext.generation = 0;
        pdfContext.streamObject = null;
        pdfContext.flagsValue = 0;
        pdfContext.headerBuffer = J2C.newByteArray(16);
        pdfContext.pageIndex = 0;
        // newFontInfoArray gives 513 slots, and a new Java array starts all null, so every slot is
        // null afterwards, including index 512, which the loop does not reach.
        pdfContext.fontSlots = newFontInfoArray(513);
        for (int i = 0; i < 512; ++i) {
            pdfContext.fontSlots[i] = null;
        }
        pdfContext.mediaBox = newPdfRectInfo();
        pdfContext.cropBox = newPdfRectInfo();
        pdfContext.pageIndex = n;
        pdfContext.parseDepth = n;
        pdfContext.pageList = null;
    }
    
    // Finds the "%PDF-" header in the first bytes of the file and records its offset.
    static final int findHeaderOffset(final PdfContext pdfContext) throws IOException {
        final int n = 0;
        final byte[] array = new byte[2660];
        int status = -1;
        // Starts from byte 0 with headerOffset 0, so when no header is found the offset stays 0
        // and the method returns -1.
        pdfContext.input.seek(n, 0);
        pdfContext.headerOffset = n;
        if (array == null) {
            return status;
        }
        // Only the first 2560 bytes are examined, so a header that starts later is not found; a
        // negative read count returns -1 at once.
        final int read = pdfContext.input.readBuffer(array, n, 2560);
        if (read < 0) {
            return status;
        }
        int found = n;
        int i = n;
        while (0 == found && i < read) {
            // 37 is '%', and each '%' is followed by the check for "PDF-" right after it. For a
            // file with three junk bytes and then "%PDF-1.7", headerOffset becomes 3 and status
            // becomes 0.
            if (array[i] == 37) {
                if (!PDFCommon.matchesAt(array, i + 1, -1, "PDF-")) {
                    // Only the first match counts; found ends the scan.
                    pdfContext.headerOffset = i;
                    status = 0;
                    found = 1;
                }
            }
            ++i;
        }
        return status;
    }
    
    // Scans backwards from the end of the file for the "startxref" keyword and reads the offset after it.
    static final int findStartXref(final PdfContext pdfContext) throws IOException {
        final byte[] array = new byte[2660];
        // Returns -3 unless a startxref keyword is found and the number after it, plus
        // headerOffset, comes out above zero.
        int status = -3;
        int distanceFromEnd = 1;
        // Seek origin 2 is the end of the file, so -distanceFromEnd walks one byte further back on each pass.
        final int seek = pdfContext.input.seek(-distanceFromEnd, 2);
        int readStatus = 0;
        // Stops on a read error or after 60000 bytes back, so a keyword farther from the end is
        // never found.
        // The walk also stops at the start of the file (seek is the position of the last byte).
        while (readStatus >= 0 && distanceFromEnd < 60000 && distanceFromEnd <= seek + 1) {
            final byte byte1 = pdfContext.input.readByte();
            readStatus = pdfContext.input.getStat();
            // 115 is 's', the keyword's first letter; only then does the code seek back to that
            // byte and read a block of up to 2560 bytes, so the keyword and the number after it
            // are compared from index 0.
            if (byte1 == 115) {
                pdfContext.input.seek(-distanceFromEnd, 2);
                if (pdfContext.input.readBuffer(array, 0, 2560) >= 9 && !PDFCommon.matchesAt(array, 0, -1, "startxref")) {
                    // Skipping starts at index 9, just past the nine letters of startxref, so
                    // readPdfNumber sees the number's first digit; a result of 0 or less leaves
                    // status at -3.
                    final int skipWhitespace = PDFCommon.skipWhitespace(array, array.length, 9);
                    if (skipWhitespace > 0) {
                        // The number read is counted from the header, so the header offset is
                        // added: a header at 10 and "startxref 500" give 510.
                        pdfContext.startXrefOffset = readPdfNumber(array, skipWhitespace) + pdfContext.headerOffset;
                        if (pdfContext.startXrefOffset > 0) {
                            status = 0;
                        }
                    }
                    // The loop ends at the first keyword found even if no usable number follows,
                    // so a startxref further back is never tried.
                    break;
                }
            }
            ++distanceFromEnd;
            // readByte moves the position forward, so each pass seeks again to the next byte back
            // from the end.
            pdfContext.input.seek(-distanceFromEnd, 2);
        }
        // The position goes back to seek, the value the first seek returned, not to where the file
        // stood before the call.
        pdfContext.input.seek(seek, 0);
        return status;
    }
    
    static final void discardPageArray(final PdfContext[] array) {
    }
    
    static final void discardInputStream(final ByteArrayInputStream byteArrayInputStream) {
    }
    
    static final void discardOutputStream(final ByteArrayOutputStream byteArrayOutputStream) {
    }
    
    static final void discardString(final String s) {
    }
    
    static final void discardScanner(final Scanner scanner) {
    }
    
    static final void discardRectangle(final Rectangle2D rectangle2D) {
    }
    
    static final void discardStringBuffer(final StringBuffer sb) {
    }
    
    /**
     * Releases the xref sections, graphic objects and page array, then the object streams, xref
     * sections and both xref buffers. Nothing here sets the context's fields to null, so they
     * still refer to the released objects afterwards.
     */
    static final void freePageInfo(final PdfContext pdfContext) {
        if (pdfContext.xrefSections != null) {
            pdfContext.xrefSections.release();
        }
        if (pdfContext.graphicObjects != null) {
            discardGraphicObjects(pdfContext.graphicObjects, pdfContext);
        }
        discardPageArray(pdfContext.pages);
        PdfXrefSection.pdfFreeObjectStreams(pdfContext);
        PdfXrefSection.pdfFreeXrefSections(pdfContext);
        J2C.pdfFree(pdfContext.xrefBuffer);
        J2C.pdfFree(pdfContext.xrefStreamBuffer);
    }
    
    static final void discardStreamContents(final PdfStreamContents pdfStreamContents) {
    }
    
    static final void discardStreamArray(final PdfStreamContents[] array, final int n) {
    }
    
    static final void discardExtStream(final SNBD_EXTSTREAM snbd_EXTSTREAM) {
    }
    
    static final void discardGraphicObjects(final GraphicObject[] array, final PdfContext pdfContext) {
    }
    
    static final void freeImageCacheEntries(final PdfImageCacheEntry obj) {
        PdfImageCacheEntry next;
        // Walks the singly linked cache list from obj; next is read before the entry goes to
        // pdfFree, so the walk never reads from a released entry. A null obj does nothing.
        for (PdfImageCacheEntry pdfImageCacheEntry = next = obj; pdfImageCacheEntry != null; pdfImageCacheEntry = next) {
            pdfDeleteImage(pdfImageCacheEntry.imageData);
            next = pdfImageCacheEntry.next;
            J2C.pdfFree(pdfImageCacheEntry);
        }
    }
    
    /**
     * Only the copy gets the new size n, so the same font can be used at another size without
     * changing fontSize on the original.
     */
    static PdfDictContext cloneFontInfo(final PdfDictContext pdfDictContext, final double n) {
        final PdfDictContext pdfDictContext2 = (PdfDictContext)pdfDictContext.clone();
        pdfDictContext2.fontSize = n;
        return pdfDictContext2;
    }
    
    /**
     * Appends length bytes from array, starting at offset, to file fileName; with withDelimiter set, a CRLF-framed delimiter
     * line goes before them so successive dumps can be told apart.
     */
    public static final void dump(final String fileName, final int n, final byte[] array, final int offset, final int length, final boolean withDelimiter) {
        // File mode n goes straight to OS_open; seeking to the end (origin 2) makes each call
        // append after what earlier calls wrote.
        final SnbdFileio snbdFileio = new SnbdFileio();
        snbdFileio.OS_open(fileName, n);
        snbdFileio.seek(0, 2);
        if (withDelimiter) {
            final byte[] b2 = { 13, 10, 37, 37, 37, 37, 37, 37, 32, 83, 110, 111, 119, 98, 111, 117, 110, 100, 32, 100, 101, 108, 105, 109, 105, 116, 101, 114, 32, 37, 37, 37, 37, 37, 37, 13, 10 };
            snbdFileio.writeFully(b2, 0, b2.length);
        }
        // Writes length bytes starting at array[offset]; the file is closed on every call, so
        // nothing stays open between dumps.
        snbdFileio.writeFully(array, offset, length);
        snbdFileio.OS_close();
    }
    
    /**
     * Clears only offset, data and next; length, decodedData, header and the other fields keep
     * their values.
     */
    static final void resetStreamContents(final PdfStreamContents pdfStreamContents) {
        pdfStreamContents.offset = 0;
        pdfStreamContents.data = null;
        pdfStreamContents.next = null;
    }
    
    /**
     * The palette is created along with the color space, so the returned object always has a
     * palette to fill.
     */
    static PDF_COLORSPACE createColorSpace() {
        final PDF_COLORSPACE pdf_COLORSPACE = new PDF_COLORSPACE();
        pdf_COLORSPACE.palette = new PdfPalette();
        return pdf_COLORSPACE;
    }
    
    /**
     * The 256-entry indices array has one slot per byte value, the size an RC4 state table needs.
     */
    public static IndexRange newRC4KEY() {
        final IndexRange indexRange = new IndexRange();
        indexRange.indices = new int[256];
        return indexRange;
    }
    
    public static PdfImage newPdfImageInfo() {
        return new PdfImage();
    }
    
    public static PdfDictContext newPdfFontInfo() {
        return new PdfDictContext();
    }
    
    public static void pdfDeleteImage(final PdfImage pdfImage) {
    }
    
    public static GlyphBounds newRebuildXref() {
        return new GlyphBounds();
    }
    
    public static Md5Context newMD5_CTX() {
        return new Md5Context();
    }
    
    public static PdfStreamContents newPdfStreamContents() {
        return new PdfStreamContents();
    }
    
    public static PDF_KEY newPdfKey() {
        return new PDF_KEY();
    }
    
    public static PdfDQInfo newPdfDQInfo() {
        return new PdfDQInfo();
    }
    
    public static PdfCurveInfo newPdfCurveInfo() {
        return new PdfCurveInfo();
    }
    
    public static PdfCharWidthInfo newPdfCharWidthInfo() {
        return new PdfCharWidthInfo();
    }
    
    public static PdfCacheDeviceInfo newPdfCacheDeviceInfo() {
        return new PdfCacheDeviceInfo();
    }
    
    public static PdfXrefEntry newXrefEntry() {
        return new PdfXrefEntry();
    }
    
    public static RECT_INFO newPdfRectInfo() {
        return new RECT_INFO();
    }
    
    public static PdfDQInfo newDQInfo() {
        return new PdfDQInfo();
    }
    
    /**
     * Both page scales start at 1.0 instead of Java's default 0.0; every other field keeps its
     * default.
     */
    public static PdfContext newPdfPageInfo() {
        final PdfContext pdfContext = new PdfContext();
        pdfContext.pageScaleX = 1.0;
        pdfContext.pageScaleY = 1.0;
        pdfContext.pageList = null;
        return pdfContext;
    }
    
    /**
     * Holds a single entry, which starts as null.
     */
    public static PdfContext[] newPdfPageInfoArray() {
        return new PdfContext[1];
    }
    
    public static PdfXrefEntry newPdfXrefEntry() {
        return new PdfXrefEntry();
    }
    
    public static PdfDictContext[] newFontInfoArray(final int n) {
        return new PdfDictContext[n];
    }
    
    public static GraphicObject newGraphicObject(final PdfContext pdfContext) {
        return new GraphicObject();
    }
    
    public static GraphicObject[] newGraphicObjectArray(final int n) {
        return new GraphicObject[n];
    }
    
    public static GraphicObject[][] new2DGraphicObjectArray(final int n) {
        return new GraphicObject[n][];
    }
    
    public static PDF_COORDS newPDF_COORDS() {
        return new PDF_COORDS();
    }
    
    public static PDF_MATRIX[] newMatrixStack(final int n) {
        return new PDF_MATRIX[n];
    }
    
    public static PDF_MATRIX newPDF_MATRIX() {
        return new PDF_MATRIX();
    }
    
    public static PDF_BBOX newPDF_BBOX() {
        return new PDF_BBOX();
    }
    
    public static PdfPoint newPDF_POINT() {
        return new PdfPoint();
    }
    
    /**
     * Sizes the byte-count table at one entry per glyph plus one, so a font with 10 glyphs gets 11
     * ints.
     */
    public static void newCharByteCounts(final TYPE1_FONT type1_FONT) {
        type1_FONT.setChar_byte_counts(J2C.newIntArray(type1_FONT.getNum_glyphs() + 1));
    }
    
    public static PdfPalette newPdfPalette() {
        return new PdfPalette();
    }
    
    /**
     * Each img_ method passes its arguments unchanged to the SnbdFileio call it wraps and returns
     * that call's result.
     */
    public static int img_fileLength(final SnbdFileio snbdFileio) throws IOException {
        return snbdFileio.filelength();
    }
    
    /**
     * Delegates to seekExcept, not to the seek used elsewhere in this class.
     */
    public static int img_seek_mem(final SnbdFileio snbdFileio, final int n, final int n2) throws IOException {
        return snbdFileio.seekExcept(n, n2);
    }
    
    public static int img_read_mem_ofs(final SnbdFileio snbdFileio, final byte[] array, final int n, final int n2) throws IOException {
        return snbdFileio.readBuffer(array, n, n2);
    }
    
    public static byte img_readByte(final SnbdFileio snbdFileio) {
        return snbdFileio.readByte();
    }
    
    /**
     * Returns null whatever obj and b are, and leaves obj unchanged.
     */
    public static PdfDictContext pdfFreeFontInfo(final PdfDictContext obj, final boolean b) {
        return null;
    }
    
    /**
     * Name and encoding buffers get 127 bytes each and the cmap table gets 65536 entries, one per
     * 16-bit code. Scales start at 1.0, and the bold, italic and flags values are cleared.
     */
    public static PdfDictContext newFontInfo() {
        final PdfDictContext fontInfo = newPdfFontInfo();
        fontInfo.nameBuffer = J2C.img_fmalloc(127);
        fontInfo.encodingBuffer = J2C.img_fmalloc(127);
        fontInfo.cmapTables = EncodingTables.newMap(65536);
        fontInfo.cachedFont = null;
        fontInfo.graphicObjects = null;
        fontInfo.flags = 0;
        fontInfo.scaleX = 1.0;
        fontInfo.scaleY = 1.0;
        fontInfo.boldFlag = false;
        fontInfo.italicFlag = false;
        return fontInfo;
    }
    
    /**
     * Passes the buffer and start offset to PDFCommon.parseInt, with -1 as its second argument.
     */
    static final int readPdfNumber(final byte[] array, final int n) {
        return PDFCommon.parseInt(array, -1, n);
    }
    
    /**
     * Always "/", whatever the operating system.
     */
    static String getPathSeparator() {
        return "/";
    }
    
    /**
     * Loads through getResourceAsStream on the class of the library object created here, so a name
     * without a leading slash is looked up in that class's package. array[0] receives the size
     * reported by available(), and the returned buffer has that length; a missing resource returns
     * null and leaves array[0] unchanged.
     */
    static byte[] loadResourceBytes(final String name, final int[] array) {
        InputStream resourceAsStream = null;
        byte[] array2 = null;
        try {
            final Snowbnd snowbnd = new Snowbnd();
            resourceAsStream = snowbnd.getClass().getResourceAsStream(name);
            if (resourceAsStream == null) {
                return null;
            }
            array[0] = resourceAsStream.available();
            array2 = new byte[array[0]];
            final int n = 0;
            int i = n;
            int read;
            // Reads until the buffer is full, when the call asks for 0 bytes and gets 0, or until
            // the stream ends with -1.
            while ((read = resourceAsStream.read(array2, i, array[n] - i)) > 0) {
                i += read;
            }
        }
        catch (Exception ex) {}
        try {
            if (resourceAsStream != null) {
                resourceAsStream.close();
            }
        }
        catch (Exception ex2) {}
        return array2;
    }
    
    /**
     * Passes all arguments unchanged to PDFCommon.parseContents and returns its result.
     */
    static final PdfStreamContents loadStreamContents(final PdfContext pdfContext, final int n, final int[] array, final int n2, final SNBD_EXTSTREAM snbd_EXTSTREAM) throws IOException {
        return PDFCommon.parseContents(pdfContext, n, array, n2, snbd_EXTSTREAM);
    }
    
    /**
     * Replaces both buffers with new arrays one byte longer than the strlen of array and array2,
     * so a 9-byte name gets 10 bytes.
     */
    static void setFontNames(final PdfDictContext pdfDictContext, final byte[] array, final byte[] array2) {
        pdfDictContext.nameBuffer = J2C.newByteArray(J2C.strlen(array) + 1);
        pdfDictContext.encodingBuffer = J2C.newByteArray(J2C.strlen(array2) + 1);
    }
}
