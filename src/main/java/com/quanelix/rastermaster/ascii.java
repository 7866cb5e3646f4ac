/*
 * Lays out plain-text and EBCDIC line-data documents as fixed-size pages. Each page is either
 * drawn into a one-bit bitmap or emitted as positioned text records. The document bytes are loaded
 * into memory once, and each operation reads them through a fresh handle. Page counting walks the
 * text with the same wrapping rules as drawing and records, in the Snowbnd ascii attributes, the
 * byte offset where each page starts. Rendering resumes from the nearest recorded offset at or
 * before the wanted page, lays out the pages before it without drawing, and draws only the wanted
 * one. Settings flow from the settings field through configure into the attributes that the layout
 * routines read, and one EBCDIC conversion table is shared by every instance.
 */
package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.licensing.v4.common.Enums;
import com.quanelix.rastermaster.exceptions.PageNotFoundException;
import com.quanelix.rastermaster.exceptions.SnowException;
import com.quanelix.rastermaster.exceptions.UnsupportedFormatException;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Page count and size rest on the inherited fields pageCount, width, height, resolution and
 * fileType; a pageCount of 0 means the pages have not been counted yet.
 */
public class ascii extends SnowDoc
{
    /**
     * Layout of the text pages, set through SnowDocFactory.
     */
    public AsciiAttributes settings = new AsciiAttributes();
    
    /* the document bytes; each call reads them through a handle of its own, since the readers close theirs */
    private byte[] content;
    
    public ascii() {
        super();
    }
    
    @Override
    public void decompress(final SnbdFileio file) {
        // Seeks to the start first, so the whole file is copied whatever position the handle had.
        file.seek(0, 0);
        content = new byte[file.filelength()];
        file.readFully(content, 0, content.length);
    }
    
    /**
     * Loads content from the inherited fileHandle on first use. Each return is a new handle over
     * the same array, positioned at offset 0, so callers may seek or close it without disturbing
     * other calls.
     */
    private SnbdFileio open() {
        if (content == null) {
            decompress(fileHandle);
        }
        final SnbdFileio file = new SnbdFileio();
        file.OS_open(new DataInputStream(new ByteArrayInputStream(content)), 0);
        return file;
    }
    
    // 75 is the format code of EBCDIC line data.
    private boolean isLineData() {
        return 75 == fileType;
    }
    
    // A page size set in pixels through the factory replaces the one of the settings.
    private int pageWidthMils() {
        // Example: a width of 1700 pixels at 200 dpi gives 1700*1000/200 = 8500 mils. The long
        // product keeps large widths from overflowing int before the division.
        return 0 < width ? (int)(width * 1000L / resolution) : settings.pageWidth;
    }
    
    private int pageHeightMils() {
        return 0 < height ? (int)(height * 1000L / resolution) : settings.pageHeight;
    }
    
    /**
     * Pushes the settings into the Snowbnd's ascii attributes, using the resolution as both
     * horizontal and vertical dpi and the page size in mils. The UTF-8 flag is set on the
     * attributes after the call. Returns the same Snowbnd so the call can be chained.
     */
    private Snowbnd configure(final Snowbnd snowbnd) {
        snowbnd.IMGLOW_set_ascii_attributes(resolution, resolution, settings.leftMargin, settings.topMargin, settings.rightMargin, settings.bottomMargin, settings.tabStop, pageWidthMils(), pageHeightMils(), settings.pointSize, settings.charsPerLine, settings.linesPerPage, settings.weight, settings.italic, settings.typeFace, settings.lineSpacing, settings.charSpacing);
        snowbnd.getAsciiAttributes().utf8Mode = settings.utf8Mode;
        return snowbnd;
    }
    
    @Override
    public int getNumberOfPages() {
        // The count is computed once per document and reused afterwards. A document that counts 0
        // pages would be counted again on every call.
        if (0 == pageCount) {
            final Snowbnd snowbnd = configure(new Snowbnd());
            // Each counting routine gets its own handle from open(); line data counts lines of up
            // to charsPerLine bytes, while other text counts lines wrapped by width.
            pageCount = isLineData() ? getLndPages(snowbnd, open()) : getPages(open(), snowbnd);
        }
        return pageCount;
    }
    
    @Override
    protected void checkPage(final int page) throws PageNotFoundException {
        final int count = getNumberOfPages();
        // Page indexes are zero-based, so valid values run from 0 to count - 1; checking may
        // trigger the first count.
        if (page < 0 || page >= count) {
            throw new PageNotFoundException(page, count);
        }
    }
    
    @Override
    protected void openRaster(final Snowbnd snowbnd, final int page) throws SnowException {
        configure(snowbnd);
        // Setting the high bit tells openAscii and openLnd that page is a zero-based page index
        // rather than a byte offset. A negative status from either becomes a SnowException.
        final int status = isLineData() ? openLnd(0x80000000 | page, snowbnd, open()) : openAscii(0x80000000 | page, snowbnd, open());
        if (status < 0) {
            throw new SnowException(status);
        }
    }
    
    @Override
    protected byte[] openVector(final int page) throws SnowException {
        if (isLineData()) {
            // Line data has no text-extraction path, so vector output is refused, naming the
            // format by its extension entry.
            throw new UnsupportedFormatException(Defines.exts[fileType]);
        }
        final int[] length = new int[1];
        final int[] error = new int[1];
        // error[0] is only set when extractText returns null; the written length it places in
        // length[0] is not passed on.
        final byte[] stream = extractText(configure(new Snowbnd()), open(), length, error, page);
        if (stream == null) {
            throw new SnowException(error[0]);
        }
        return stream;
    }
    
    /**
     * @return the text; line data is converted from EBCDIC, each record ending in a line break
     */
    @Override
    public byte[] getText() {
        // Called only so that content is loaded; the handle it returns is dropped.
        open();
        if (!isLineData()) {
            // A copy is returned so callers cannot change the cached bytes.
            return content.clone();
        }
        final java.io.ByteArrayOutputStream text = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < content.length; ++i) {
            // A 0 byte ends a record: it becomes CR LF, and together with the loop's own increment
            // the 0 and the two bytes after it are skipped. Every other byte is written as its
            // entry in the shared EBCDIC table.
            if (content[i] == 0) {
                text.write(13);
                text.write(10);
                i += 2;
            }
            else {
                text.write(getEbcidecLut()[content[i] & 0xFF]);
            }
        }
        return text.toByteArray();
    }
    
    @Override
    public boolean hasText() {
        return true;
    }
    
    /**
     * @return the page width in pixels
     */
    @Override
    public double pageWidth() {
        // Converts mils back to pixels, e.g. 8500 mils at 200 dpi gives 8500*200/1000 = 1700.0.
        return pageWidthMils() * (double)resolution / 1000.0;
    }
    
    @Override
    public double pageWidth(final int page) throws PageNotFoundException {
        // Every page has the same size, so the page number is only validated, which may count the
        // pages first.
        checkPage(page);
        return pageWidth();
    }
    
    @Override
    public double pageHeight() {
        return pageHeightMils() * (double)resolution / 1000.0;
    }
    
    @Override
    public double pageHeight(final int page) throws PageNotFoundException {
        checkPage(page);
        return pageHeight();
    }
    
    /**
     * @return 1 when the EBCDIC code has a character in the conversion table (or is the EBCDIC
     * space, or the 0 that ends a line-data record), 0 otherwise
     */
    public static int isEbcdicValid(final int code) {
        // Masking lets a signed byte passed in as a negative int index the table, e.g. -64 becomes
        // 192.
        final int c = code & 0xFF;
        return (c == 0 || c == 0x40 || ascii.ebcdicLut[c] != 32) ? 1 : 0;
    }
    
    /**
     * Replacements for byte values 128 to 160, indexed by value minus 128 across its 33 entries;
     * drawText applies them only on the fixed-spacing raster path with wrapping on.
     */
    static byte[] highCharMap = {-80, -80, 39, 32, 34, 46, 32, 32, 94, 37, 83, 60, 79, -80, -80, -80, -80, 39, 39, 34, 34, -80, 45, 45, 126, 84, 83, 62, 79, -80, -80, 89, 32};
    
    /**
     * Indexed by an EBCDIC byte value from 0 to 255 and giving the byte to emit for it.
     * isEbcdicValid treats entries of 32 as codes with no character. Static, so setEbcidecLut
     * changes it for every instance.
     */
    private static byte[] ebcdicLut = {32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, -113, 32, 32, 32, 32, 32, 32, 32, 32, 32, 10, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 36, 46, 60, 40, 43, 32, 38, 32, 32, 32, 32, 32, -82, 32, 32, 32, 33, 36, 42, 41, 59, 32, 45, 47, 32, 32, 32, 32, 32, 32, 32, 32, 124, 44, 37, 95, 62, 63, 32, 94, 32, 32, 32, 32, 32, 32, 32, 32, 58, 35, 64, 39, 61, 34, 32, 97, 98, 99, 100, 101, 102, 103, 104, 105, 32, 32, 32, 32, 32, 32, 32, 106, 107, 108, 109, 110, 111, 112, 113, 114, 32, 32, 32, 32, 32, 32, 32, 126, 115, 116, 117, 118, 119, 120, 121, 122, 91, 32, 32, 32, 32, 32, 32, -93, 32, 32, 32, 32, 32, 32, 32, 96, 32, 32, 32, 93, 32, 32, 123, 65, 66, 67, 68, 69, 70, 71, 72, 73, 32, 32, 32, 32, 32, 32, -4, 74, 75, 76, 77, 78, 79, 80, 81, 82, 32, 32, 32, 32, 32, 32, 92, 32, 83, 84, 85, 86, 87, 88, 89, 90, 32, 32, 32, 32, 32, 32, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70};
    
    /**
     * Files of at least this many bytes (128 KiB) are read in windows of this size. Every read
     * buffer is allocated with 500 bytes beyond what is read. The field is static and not final,
     * so changing it affects every later read.
     */
    static int readChunkLimit = 128 * 1024;
    
    /**
     * Draws one page of plain text into a new one-bit bitmap attached to snowbnd. Returns 0 on
     * success, -11 when the read fails or the page lies past the text, or a negative status from
     * set_header. renderPages reloads the bytes itself from the nearest recorded page offset. The
     * buffer read here therefore serves to detect the mail marker and byte order mark, and its
     * length bounds reading of files larger than readChunkLimit.
     */
    public static final int openAscii(final int page, final Snowbnd snowbnd, final SnbdFileio input) {
        final Dib bmp = new Dib();
        final int utf8Mode = snowbnd.getUtf8Mode();
        int bomLength = 0;
        final int pageCount;
        final int offset;
        // High bit set: the low 16 bits hold a zero-based page index; otherwise the value is a byte offset.
        if ((page & 0x80000000) != 0x0) {
            // Example: page 0x80000002 gives index 2, so pages 0 to 2 are laid out (count 3) and
            // only the last is drawn.
            pageCount = (page & 0xFFFF) + 1;
            input.seek(0, 0);
            offset = 0;
        }
        else {
            offset = (page & Integer.MAX_VALUE);
            pageCount = 1;
        }
        bmp.header = new Dib_Head();
        byte[] data;
        if (input.filelength() < ascii.readChunkLimit) {
            // Small files are read whole, less the offset; large ones only their first
            // readChunkLimit bytes.
            data = new byte[input.filelength() - offset + 500];
            input.readFully(data, 0, input.getLength() - offset);
        }
        else {
            data = new byte[ascii.readChunkLimit + 500];
            input.readFully(data, 0, ascii.readChunkLimit);
        }
        int dataLength = input.filelength();
        // For a mail document, the first line is skipped: the scan stops at the first CR or at the
        // byte before the first LF, and i += 2 steps past the break. Page 0 then starts after that
        // line, the type becomes 2, and the body is copied up to a five-byte marker. dataLength
        // becomes the marker's index in the buffer read from the file, not the body's length.
        if (containsEmailCreate(data)) {
            int i = 0;
            int copied = 0;
            while (data[i] != 13) {
                if (data[i + 1] == 10) {
                    break;
                }
                ++i;
            }
            i += 2;
            snowbnd.getAsciiAttributes().setType(2);
            snowbnd.getAsciiAttributes().setPageOffset(0, i);
            final byte[] body = new byte[input.filelength()];
            while (i + 5 < input.filelength()) {
                body[copied] = data[i];
                if (data[i] == 60 && data[i + 1] == 33 && data[i + 2] == 68 && data[i + 3] == 79 && data[i + 4] == 67) {
                    break;
                }
                ++copied;
                ++i;
            }
            data = body;
            dataLength = i;
        }
        // A failed read yields -11, the same code as a page beyond the text.
        if (input.getStat() == -1) {
            return -11;
        }
        // In UTF-8 mode the type becomes 4 and a leading byte order mark is skipped. The UTF-8
        // mark and the order 254 255 skip three bytes, and 255 254 skips two. Both two-byte orders
        // set hasBom, which makes layout read every second byte. The marks only move page 0's
        // offset while no page offsets are recorded.
        if (utf8Mode == 1 && data.length >= 3) {
            snowbnd.getAsciiAttributes().setType(4);
            final int first = 0xFF & data[0];
            final int second = 0xFF & data[1];
            final int third = 0xFF & data[2];
            if (first == 239 && second == 187 && third == 191) {
                if (0 == snowbnd.getAsciiAttributes().pageCount()) {
                    snowbnd.getAsciiAttributes().setPageOffset(0, 3);
                    bomLength = 3;
                }
            }
            else if (first == 255 && second == 254) {
                if (0 == snowbnd.getAsciiAttributes().pageCount()) {
                    snowbnd.getAsciiAttributes().setPageOffset(0, 2);
                    snowbnd.getAsciiAttributes().hasBom = true;
                    bomLength = 2;
                }
            }
            else if (second == 255 && first == 254 && 0 == snowbnd.getAsciiAttributes().pageCount()) {
                snowbnd.getAsciiAttributes().setPageOffset(0, 3);
                snowbnd.getAsciiAttributes().hasBom = true;
                bomLength = 3;
            }
        }
        // Gives page 0 an offset before rendering looks it up. When a mark was handled above, the
        // page count is already nonzero and this is skipped.
        if (0 == snowbnd.getAsciiAttributes().pageCount()) {
            snowbnd.getAsciiAttributes().setPageOffset(0, bomLength);
        }
        // bomLength is subtracted so that the length counts only the text after the mark.
        return renderPages(snowbnd, input, bmp, offset, data, dataLength - bomLength, (SNBD_EXTSTREAM)null, pageCount);
    }
    
    /**
     * Lays out the page at pageIndex as openAscii does, but with no bitmap: renderPages writes the
     * page's characters as positioned text into a new stream, and that stream's buffer is
     * returned. On failure it returns null with the code in errorOut: -3 for a failed read,
     * otherwise renderPages' negative result. The input handle is closed before returning.
     */
    public static final byte[] extractText(final Snowbnd snowbnd, final SnbdFileio input, final int[] lengthOut, final int[] errorOut, final int pageIndex) {
        final Dib bmp = null;
        final int utf8Mode = snowbnd.getUtf8Mode();
        final int pageCount = pageIndex + 1;
        int dataLength = input.filelength();
        final SNBD_EXTSTREAM extstream = new SNBD_EXTSTREAM();
        byte[] data;
        if (input.filelength() < ascii.readChunkLimit) {
            data = new byte[input.filelength() + 500];
            input.readFully(data, 0, input.getLength());
        }
        else {
            data = new byte[ascii.readChunkLimit + 500];
            input.readFully(data, 0, ascii.readChunkLimit);
        }
        if (input.getStat() == -1) {
            errorOut[0] = -3;
            return null;
        }
        if (containsEmailCreate(data)) {
            int i = 0;
            int copied = 0;
            while (data[i] != 13) {
                if (data[i + 1] == 10) {
                    break;
                }
                ++i;
            }
            i += 2;
            snowbnd.getAsciiAttributes().setType(2);
            snowbnd.getAsciiAttributes().setPageOffset(0, i);
            final byte[] body = new byte[input.filelength()];
            while (i + 5 < input.filelength()) {
                body[copied] = data[i];
                if (data[i] == 60 && data[i + 1] == 33 && data[i + 2] == 68 && data[i + 3] == 79 && data[i + 4] == 67) {
                    break;
                }
                ++copied;
                ++i;
            }
            data = body;
            dataLength = i;
        }
        if (utf8Mode == 1 && data.length >= 3) {
            snowbnd.getAsciiAttributes().setType(4);
            final int first = 0xFF & data[0];
            final int second = 0xFF & data[1];
            final int third = 0xFF & data[2];
            if (first == 239 && second == 187 && third == 191) {
                if (0 == snowbnd.getAsciiAttributes().pageCount()) {
                    snowbnd.getAsciiAttributes().setPageOffset(0, 3);
                }
            }
            else if (first == 255 && second == 254) {
                if (0 == snowbnd.getAsciiAttributes().pageCount()) {
                    snowbnd.getAsciiAttributes().setPageOffset(0, 2);
                    snowbnd.getAsciiAttributes().hasBom = true;
                }
            }
            else if (second == 255 && first == 254 && 0 == snowbnd.getAsciiAttributes().pageCount()) {
                snowbnd.getAsciiAttributes().setPageOffset(0, 3);
                snowbnd.getAsciiAttributes().hasBom = true;
            }
        }
        if (0 == snowbnd.getAsciiAttributes().pageCount()) {
            snowbnd.getAsciiAttributes().setPageOffset(0, 0);
        }
        // renderPages returns the stream's write position, that is the bytes written, or a
        // negative code.
        lengthOut[0] = renderPages(snowbnd, input, bmp, 0, data, dataLength, extstream, pageCount);
        input.OS_close();
        if (0 > lengthOut[0]) {
            errorOut[0] = lengthOut[0];
            lengthOut[0] = 0;
            return null;
        }
        return extstream.getPtr();
    }
    
    /**
     * Draws one page of EBCDIC line data. It skips whole pages from the nearest recorded page
     * offset, converts the wanted page's lines into an ASCII buffer with CR LF after each line,
     * and hands that buffer to renderPages as a one-page document. A line ends at a 0 byte, which
     * also consumes the two bytes after it, or after charsPerLine bytes, so a long record fills
     * several lines. Page offsets found on the way are recorded for later calls.
     */
    public static final int openLnd(final int page, final Snowbnd snowbnd, final SnbdFileio snbdFileio) {
        final Dib bmp = new Dib();
        // Type 8 tells renderPages to lay out the buffer it is given instead of re-reading the
        // file.
        snowbnd.getAsciiAttributes().setType(8);
        if (0 == snowbnd.getAsciiAttributes().pageCount()) {
            snowbnd.getAsciiAttributes().setPageOffset(0, 0);
        }
        final int pageCount;
        if ((page & 0x80000000) != 0x0) {
            pageCount = (page & 0xFFFF) + 1;
            snbdFileio.seek(0, 0);
            int offset = 0;
        }
        else {
            int offset = page & Integer.MAX_VALUE;
            pageCount = 1;
        }
        bmp.header = new Dib_Head();
        int currentPage;
        // Walks back from the wanted page to the nearest page with a nonzero recorded offset,
        // falling back to page 0, whose offset is set above. Example: wanting index 5 with offsets
        // known for pages 0 to 3 starts at page 3.
        for (currentPage = pageCount - 1; 0 < currentPage && 0 == snowbnd.getAsciiAttributes().getPageOffset(currentPage); --currentPage) {}
        final int pageOffset = snowbnd.getAsciiAttributes().getPageOffset(currentPage);
        final byte[] converted = new byte[(snbdFileio.filelength() - pageOffset) * 2];
        final byte[] raw = new byte[snbdFileio.filelength() - pageOffset + 500];
        snbdFileio.seek(pageOffset, 0);
        snbdFileio.readFully(raw, 0, snbdFileio.getLength() - pageOffset);
        if (snbdFileio.getStat() == -1) {
            return -11;
        }
        int outPos = 0;
        int inPos = 0;
        int lineCount = 0;
        final int linesPerPage = snowbnd.getAsciiAttributes().linesPerPage;
        final int available = snbdFileio.filelength() - pageOffset;
        // Each pass either converts one line of the wanted page or skips a whole earlier page.
        // Example with 60 lines per page and index 2 wanted from the start: pages 0 and 1 are
        // skipped 60 lines at a time, recording the offsets of pages 1 and 2. Page 2 is then
        // converted line by line until 60 lines push currentPage to 3 and end the loop.
        while (currentPage < pageCount && inPos < available) {
            if (lineCount >= linesPerPage) {
                lineCount = 0;
                ++currentPage;
                // Offsets are recorded as file offsets: pageOffset plus the bytes consumed since
                // it.
                if (pageOffset + inPos < available) {
                    snowbnd.getAsciiAttributes().setPageOffset(currentPage, pageOffset + inPos);
                }
            }
            // Only the last page counted by pageCount, which is the wanted one, is converted.
            if (currentPage + 1 == pageCount) {
                int j = 0;
                while (j < snowbnd.getAsciiAttributes().charsPerLine) {
                    // The 0 byte itself is never converted; it only closes the line early.
                    if (raw[inPos] == 0) {
                        // The record ends here; the line break after this loop ends its line.
                        inPos += 2;
                        j = snowbnd.getAsciiAttributes().charsPerLine;
                    }
                    else {
                        converted[outPos++] = getEbcidecLut()[raw[inPos] & 0xFF];
                    }
                    ++inPos;
                    ++j;
                }
                // Each converted line gets CR LF, so renderPages starts a new line exactly here.
                converted[outPos++] = 13;
                converted[outPos++] = 10;
                ++lineCount;
                continue;
            }
            // Earlier pages are only skipped. lineCount ends at linesPerPage, so the next pass
            // starts a new page.
            for (lineCount = 0; lineCount < linesPerPage; ++lineCount) {
                int j = 0;
                while (j < snowbnd.getAsciiAttributes().charsPerLine) {
                    if (raw[inPos] == 0) {
                        inPos += 2;
                        j = snowbnd.getAsciiAttributes().charsPerLine;
                    }
                    ++inPos;
                    ++j;
                }
            }
        }
        // If the page where reading stopped already has an offset, that offset is moved to the
        // position reached.
        if (0 != snowbnd.getAsciiAttributes().getPageOffset(currentPage)) {
            snowbnd.getAsciiAttributes().setPageOffset(currentPage, pageOffset + inPos);
        }
        // Offset 0 and page number 1 make renderPages draw the first page of the converted buffer,
        // which holds only the wanted page.
        return renderPages(snowbnd, snbdFileio, bmp, 0, converted, outPos, (SNBD_EXTSTREAM)null, 1);
    }
    
    /**
     * Counts the pages of EBCDIC line data by skipping linesPerPage lines per pass, with the same
     * line rules as openLnd, and records where each page after the first starts. Returns the
     * number of passes, or -11 when the read fails. Example: 130 short records at 60 lines per
     * page take three passes and give 3 pages.
     */
    public static final int getLndPages(final Snowbnd snowbnd, final SnbdFileio snbdFileio) {
        final Dib bmp = new Dib();
        int page = 0;
        snowbnd.getAsciiAttributes().setType(8);
        if (0 == snowbnd.getAsciiAttributes().pageCount()) {
            snowbnd.getAsciiAttributes().setPageOffset(0, 0);
        }
        snbdFileio.seek(0, 0);
        bmp.header = new Dib_Head();
        final byte[] data = new byte[snbdFileio.filelength() + 500];
        snbdFileio.readFully(data, 0, snbdFileio.getLength());
        if (snbdFileio.getStat() == -1) {
            return -11;
        }
        int pos = 0;
        int lineCount = 0;
        final int linesPerPage = snowbnd.getAsciiAttributes().linesPerPage;
        final int filelength = snbdFileio.filelength();
        while (pos < filelength) {
            // Every pass but the first starts a new page at the current position.
            if (lineCount >= linesPerPage) {
                int column = 0;
                ++page;
                if (pos < filelength) {
                    snowbnd.getAsciiAttributes().setPageOffset(page, pos);
                }
            }
            for (lineCount = 0; lineCount < linesPerPage; ++lineCount) {
                int j = 0;
                while (j < snowbnd.getAsciiAttributes().charsPerLine) {
                    if (data[pos] == 0) {
                        pos += 2;
                        j = snowbnd.getAsciiAttributes().charsPerLine;
                    }
                    ++pos;
                    ++j;
                }
            }
        }
        return page + 1;
    }
    
    /**
     * Lays out text into pages of the configured size and draws the page numbered pageNumber,
     * counted from 1. It draws either into bmp or, when bmp is null, as text records in extstream.
     * Earlier pages are laid out without drawing, and their start offsets are recorded along the
     * way. Returns 0 for a bitmap, the stream length for text, or -11 when the wanted page is not
     * reached.
     */
    private static int renderPages(final Snowbnd snowbnd, final SnbdFileio snbdFileio, final Dib bmp, int offset, byte[] data, int length, final SNBD_EXTSTREAM extstream, final int pageNumber) {
        final int utf8Mode = snowbnd.getUtf8Mode();
        if (bmp != null) {
            setMonoPalette(bmp);
        }
        // The attributes hold sizes in mils, each converted to pixels as mils*dpi/1000; e.g. a
        // 500-mil left margin at 200 dpi is 100 pixels.
        final int leftMargin = (int)(snowbnd.getAsciiAttributes().leftMargin * snowbnd.getAsciiAttributes().XDpi / 1000.0);
        final int topMargin = (int)(snowbnd.getAsciiAttributes().topMargin * snowbnd.getAsciiAttributes().YDpi / 1000.0);
        final int rightMargin = (int)(snowbnd.getAsciiAttributes().rightMargin * snowbnd.getAsciiAttributes().XDpi / 1000.0);
        final int bottomMargin = (int)(snowbnd.getAsciiAttributes().bottomMargin * snowbnd.getAsciiAttributes().YDpi / 1000.0);
        final int verticalMargins = topMargin + bottomMargin;
        final int pageWidth = (int)(snowbnd.getAsciiAttributes().pageWidth * snowbnd.getAsciiAttributes().XDpi / 1000.0);
        final int pageHeight = (int)(snowbnd.getAsciiAttributes().pageHeight * snowbnd.getAsciiAttributes().YDpi / 1000.0);
        // Bold adds 1 and italic ORs in 2, matching the BOLD and ITALIC style bits of
        // java.awt.Font.
        int fontStyle = 0;
        if (snowbnd.getAsciiAttributes().weight) {
            ++fontStyle;
        }
        if (snowbnd.getAsciiAttributes().italic) {
            fontStyle |= 0x2;
        }
        // A negative pointSize asks for a size that fits linesPerPage lines between the margins.
        // The computed size is written back into the attributes, so later calls reuse it, and this
        // font is always plain. Example: 2200 pixels high with 200 pixels of margins and 60 lines
        // gives 2000/60 = 33.
        if (snowbnd.getAsciiAttributes().pointSize < 0) {
            snowbnd.getAsciiAttributes().pointSize = (int)(((double)pageHeight - verticalMargins) * 1000.0 / (snowbnd.getAsciiAttributes().linesPerPage * 1000.0));
            snowbnd.getAsciiAttributes().asciiFont = new Font(snowbnd.getAsciiAttributes().typeFace, 0, snowbnd.getAsciiAttributes().pointSize);
        }
        else {
            snowbnd.getAsciiAttributes().asciiFont = new Font(snowbnd.getAsciiAttributes().typeFace, fontStyle, snowbnd.getAsciiAttributes().pointSize);
        }
        // The first baseline sits one point size below the top margin. lineHeight adds
        // lineSpacing, converted with the horizontal dpi and rounded.
        final int firstBaseline = topMargin + snowbnd.getAsciiAttributes().pointSize;
        final int lineHeight = snowbnd.getAsciiAttributes().pointSize + (int)(snowbnd.getAsciiAttributes().lineSpacing * snowbnd.getAsciiAttributes().XDpi / 1000.0 + 0.5);
        // For a bitmap, the header describes a one-bit image of the whole page, and a negative
        // set_header result ends rendering.
        if (bmp != null) {
            fillBitmapHeader(pageWidth, pageHeight, snowbnd.getAsciiAttributes().XDpi, snowbnd.getAsciiAttributes().YDpi, bmp);
            final int headerResult = snowbnd.set_header(bmp);
            if (headerResult < 0) {
                return headerResult;
            }
        }
        final int bufferWidth = pageWidth;
        final int bufferHeight = pageHeight;
        final SnowDocBuffer snowDocBuffer = new SnowDocBuffer();
        final Graphics graphics = snowDocBuffer.createGraphics(snowbnd, bufferWidth, bufferHeight);
        // A bitmap page starts white and is drawn in black; text extraction instead starts a fresh
        // stream of docext.SNBDDOC_EXTRACT_INIT bytes.
        if (bmp != null) {
            graphics.setColor(Color.white);
            graphics.fillRect(0, 0, pageWidth, pageHeight);
            graphics.setColor(Color.black);
        }
        else {
            extstream.setPtr(new byte[docext.SNBDDOC_EXTRACT_INIT]);
            extstream.setLength(docext.SNBDDOC_EXTRACT_INIT);
            extstream.setItpos(0);
        }
        graphics.setFont(snowbnd.getAsciiAttributes().asciiFont);
        final FontMetrics fontMetrics = graphics.getFontMetrics();
        if (bmp == null) {
            // The page size is given in points as pixels*72/dpi, e.g. 1700 pixels at 200 dpi is
            // 612 points.
            docext.snbd_start_page(extstream, pageNumber, (float)(pageWidth * 72.0 / snowbnd.getAsciiAttributes().XDpi), (float)(pageHeight * 72.0 / snowbnd.getAsciiAttributes().XDpi), snowbnd.getAsciiAttributes().XDpi, Enums.Format.standard);
            graphics.setFont(snowbnd.getAsciiAttributes().asciiFont);
            // Font metrics are scaled to thousandths of the font size in points. Example:
            // pointSize 33 at 200 dpi gives a fontSize of 33*72/200 = 11 in integer arithmetic,
            // and an ascent of 30 pixels becomes 30*1000/11 = 2727.
            final int fontSize = snowbnd.getAsciiAttributes().pointSize * 72 / snowbnd.getAsciiAttributes().XDpi;
            final int[] widths = fontMetrics.getWidths();
            final int ascent = (int)(fontMetrics.getAscent() * 1000.0 / fontSize);
            final int descent = (int)(fontMetrics.getDescent() * 1000.0 / fontSize);
            final Rectangle bounds = fontMetrics.getMaxCharBounds(graphics).getBounds();
            bounds.x = (int)(bounds.x * 1000.0 / fontSize);
            bounds.y = (int)(bounds.y * 1000.0 / fontSize);
            bounds.width = (int)(bounds.width * 1000.0 / fontSize);
            bounds.height = (int)(bounds.height * 1000.0 / fontSize);
            for (int i = 0; i < widths.length; ++i) {
                widths[i] = (int)(widths[i] * 1000.0 / fontSize);
            }
            docext.snbd_add_font(extstream, snowbnd.getAsciiAttributes().typeFace, fontSize, 0, 0, 0, ascent, descent, bounds, widths);
            // All extracted text uses this one font, in black.
            docext.snbd_add_color(extstream, 0, 0, 0);
        }
        String text = "";
        int lineIndex = 0;
        int y = firstBaseline;
        final int rightLimit = pageWidth - rightMargin;
        int firstLine = 1;
        int lineStart = 0;
        int lastSpace = 0;
        final int noWrap;
        // offset still holds the caller's value here: 75 turns off wrapping and form-feed page
        // breaks. For every type but 8, offset is then replaced by the start page's file offset.
        if (offset == 75) {
            noWrap = 1;
        }
        else {
            noWrap = 0;
        }
        int currentPage;
        // Other types re-read the file from the nearest page at or before the wanted one that has
        // a recorded offset. Type 8 data already is the wanted page, so layout starts at it.
        if (8 != snowbnd.getAsciiAttributes().getType()) {
            int startPage;
            for (startPage = pageNumber - 1; 0 < startPage && 0 == snowbnd.getAsciiAttributes().getPageOffset(startPage); --startPage) {}
            offset = snowbnd.getAsciiAttributes().getPageOffset(startPage);
            snbdFileio.seek(offset, 0);
            int chunkSize = ascii.readChunkLimit;
            if (snbdFileio.filelength() - offset < ascii.readChunkLimit) {
                // A tail shorter than a window also shortens length to what was read.
                chunkSize = snbdFileio.filelength() - offset;
                length = chunkSize;
            }
            data = new byte[chunkSize + 500];
            snbdFileio.readFully(data, 0, chunkSize);
            currentPage = startPage;
        }
        else {
            currentPage = pageNumber - 1;
        }
        int consumed = 0;
        // With hasBom the loop reads every second byte, starting from the page offset recorded
        // past the mark.
        final int step = snowbnd.getAsciiAttributes().hasBom ? 2 : 1;
        int pos;
        // Stops at the end of the text or once the wanted page is finished; consumed counts the
        // bytes shifted out by refills.
        for (pos = 0; consumed + pos < length && currentPage < pageNumber; pos += step) {
            byte current = data[pos];
            // Bytes 9, 26 and 0 are not added here, and neither is anything once the page is full.
            // Such bytes are dropped, except tab, which is expanded below.
            if (current != 9 && current != 26 && current != 0 && y <= pageHeight - bottomMargin && lineIndex <= snowbnd.getAsciiAttributes().linesPerPage) {
                if (current != 13 && current != 10) {
                    // A form feed ends the page unless wrapping is off, and the next page's offset
                    // is recorded just past it.
                    if (current == 12 && noWrap == 0) {
                        // pageNumber - currentPage is 1 exactly when currentPage is the wanted
                        // page's zero-based index, so only that page is drawn.
                        if (pageNumber - currentPage == 1) {
                            drawText(graphics, text, leftMargin, firstBaseline + lineIndex * snowbnd.getAsciiAttributes().pointSize + lineIndex * snowbnd.getAsciiAttributes().lineSpacing * snowbnd.getAsciiAttributes().YDpi / 1000, noWrap, utf8Mode, bmp, (int)snowbnd.getAsciiAttributes().charSpacing, snowbnd.getAsciiAttributes().pointSize, snowbnd.getAsciiAttributes().XDpi, snowbnd.getAsciiAttributes().YDpi, extstream);
                        }
                        text = "";
                        ++currentPage;
                        if (offset + pos + 1 < snbdFileio.filelength()) {
                            snowbnd.getAsciiAttributes().setPageOffset(currentPage, offset + pos + step);
                        }
                        y = firstBaseline;
                        lineIndex = 0;
                    }
                    else {
                        // A byte below 10 is drawn as a space. So is a form feed kept because
                        // wrapping is off, when utf8Mode is 0.
                        if ((current == 12 && utf8Mode == 0) || (current & 0xFF) < 10) {
                            current = 32;
                        }
                        if (fontMetrics != null) {
                            // The width check uses the text gathered before the current byte; once
                            // it reaches rightLimit - 1 the line is wrapped. Example: with a
                            // 100-pixel left margin and rightLimit 1600, wrapping starts when the
                            // text is 1499 pixels wide.
                            if (fontMetrics.stringWidth(text) + leftMargin >= rightLimit - 1 && noWrap == 0) {
                                // Line is full: re-read it up to the last space and emit it as one wrapped line.
                                String wrapped = "";
                                // The line is cut at the last space, or at the current byte when
                                // there has been no space since the line began.
                                int wrapEnd = lastSpace;
                                if (lineStart == lastSpace) {
                                    wrapEnd = pos;
                                }
                                // The line is decoded again from its start, so the wrapped text
                                // ends exactly at the cut.
                                for (pos = lineStart; pos < wrapEnd; pos += step) {
                                    final byte lead = data[pos];
                                    // A high-bit byte followed by a byte without the high bit
                                    // stays one Latin-1 character. Otherwise it is decoded as
                                    // UTF-8 by its lead bits, keeping 16 bits. Example: 0xC3 0xA9
                                    // gives (0x03 << 6) | 0x29 = 0xE9.
                                    if ((lead & 0x80) != 0x0) {
                                        short decoded = (short)(lead & 0xFF);
                                        if (pos + step < data.length && (data[pos + step] & 0x80) != 0x80) {
                                            decoded = (short)(lead & 0xFF);
                                        }
                                        else if (pos + step < data.length && (lead & 0xE0) == 0xC0) {
                                            decoded = (short)(((data[pos] & 0x1F) << 6) | (data[pos + step] & 0x3F));
                                            pos += step;
                                        }
                                        else if (pos + 2 * step < data.length && (lead & 0xF0) == 0xE0) {
                                            decoded = (short)(((data[pos] & 0xF) << 12) | ((data[pos + step] & 0x3F) << 6) | (data[pos + 2 * step] & 0x3F));
                                            pos += 2 * step;
                                        }
                                        else if (pos + 2 * step < data.length) {
                                            decoded = (short)(((data[pos] & 0x7) << 18) | ((data[pos + step] & 0x3F) << 6) | ((data[pos + 2 * step] & 0x3F) << 6) | (data[pos + 3 * step] & 0x3F));
                                            pos += 3 * step;
                                        }
                                        wrapped += (char)(decoded & 0xFFFF);
                                    }
                                    else {
                                        wrapped += (char)(data[pos] & 0xFF);
                                    }
                                }
                                // At a space, the space is skipped and the next line starts after
                                // it. Otherwise pos steps back one, so the loop's increment
                                // re-reads the byte at the cut as the first byte of the next line.
                                if (data[pos] == 32) {
                                    lineStart = pos + step;
                                    lastSpace = pos + step;
                                }
                                else {
                                    lineStart = pos;
                                    lastSpace = pos;
                                    pos -= step;
                                }
                                if (pageNumber - currentPage == 1) {
                                    drawText(graphics, wrapped, leftMargin, firstBaseline + lineIndex * snowbnd.getAsciiAttributes().pointSize + lineIndex * snowbnd.getAsciiAttributes().lineSpacing * snowbnd.getAsciiAttributes().YDpi / 1000, noWrap, utf8Mode, bmp, (int)snowbnd.getAsciiAttributes().charSpacing, snowbnd.getAsciiAttributes().pointSize, snowbnd.getAsciiAttributes().XDpi, snowbnd.getAsciiAttributes().YDpi, extstream);
                                }
                                y += lineHeight;
                                ++lineIndex;
                                // A CR LF right at the cut is consumed, so it does not add an
                                // empty line.
                                if (data[pos] == 13 && data[pos + step] == 10) {
                                    pos += step;
                                    lineStart = pos + step;
                                }
                                // The page ends when the next baseline would pass the bottom
                                // margin or linesPerPage lines are used. The next page is recorded
                                // as starting at the new line.
                                if (y > pageHeight - bottomMargin || lineIndex >= snowbnd.getAsciiAttributes().linesPerPage) {
                                    ++currentPage;
                                    if (offset + lineStart < snbdFileio.filelength()) {
                                        snowbnd.getAsciiAttributes().setPageOffset(currentPage, offset + lineStart);
                                    }
                                    y = firstBaseline;
                                    lineIndex = 0;
                                }
                                text = "";
                            }
                            else {
                                // Spaces are remembered as wrap points.
                                if (current == 32) {
                                    lastSpace = pos;
                                }
                                // Same decoding as in the wrap above, applied to the byte being
                                // added; pos moves past its continuation bytes.
                                if ((current & 0x80) != 0x0) {
                                    short decoded = (short)(current & 0xFF);
                                    if (pos + step < data.length && (data[pos + step] & 0x80) != 0x80) {
                                        decoded = (short)(current & 0xFF);
                                    }
                                    else if (pos + step < data.length && (current & 0xE0) == 0xC0) {
                                        decoded = (short)(((data[pos] & 0x1F) << 6) | (data[pos + step] & 0x3F));
                                        pos += step;
                                    }
                                    else if (pos + 2 * step < data.length && (current & 0xF0) == 0xE0) {
                                        decoded = (short)(((data[pos] & 0xF) << 12) | ((data[pos + step] & 0x3F) << 6) | (data[pos + 2 * step] & 0x3F));
                                        pos += 2 * step;
                                    }
                                    else if (pos + 2 * step < data.length) {
                                        decoded = (short)(((data[pos] & 0x7) << 18) | ((data[pos + step] & 0x3F) << 6) | ((data[pos + 2 * step] & 0x3F) << 6) | (data[pos + 3 * step] & 0x3F));
                                        pos += 3 * step;
                                    }
                                    text += (char)(decoded & 0xFFFF);
                                }
                                else {
                                    text += (char)(current & 0xFF);
                                }
                            }
                        }
                    }
                }
                else {
                    // CR or LF ends the line: the gathered text is drawn if this is the wanted
                    // page, and the next baseline follows.
                    if (pageNumber - currentPage == 1) {
                        drawText(graphics, text, leftMargin, firstBaseline + lineIndex * snowbnd.getAsciiAttributes().pointSize + lineIndex * snowbnd.getAsciiAttributes().lineSpacing * snowbnd.getAsciiAttributes().YDpi / 1000, noWrap, utf8Mode, bmp, (int)snowbnd.getAsciiAttributes().charSpacing, snowbnd.getAsciiAttributes().pointSize, snowbnd.getAsciiAttributes().XDpi, snowbnd.getAsciiAttributes().YDpi, extstream);
                    }
                    text = "";
                    y += lineHeight;
                    ++lineIndex;
                    // CR LF counts as one break. A CR CR pair also consumes the byte after it, so
                    // CR CR LF is one break too.
                    if (current == 13 && data[pos + step] == 10) {
                        pos += step;
                    }
                    else if (current == 13 && data[pos + step] == 13) {
                        pos += 2 * step;
                    }
                    lineStart = pos + step;
                    lastSpace = pos + step;
                    // Same end-of-page test as after a wrapped line.
                    if (y > pageHeight - bottomMargin || lineIndex >= snowbnd.getAsciiAttributes().linesPerPage) {
                        ++currentPage;
                        if (offset + lineStart < snbdFileio.filelength()) {
                            snowbnd.getAsciiAttributes().setPageOffset(currentPage, offset + lineStart);
                        }
                        y = firstBaseline;
                        lineIndex = 0;
                    }
                }
            }
            else if (current == 9) {
                // A tab adds tabStop spaces rather than moving to a column, and it is expanded
                // even when the page is full.
                for (int i = 0; i < snowbnd.getAsciiAttributes().tabStop; ++i) {
                    text += ' ';
                }
            }
            // Near the end of the buffer: shift the unread tail to the front and refill from the file.
            if (length > ascii.readChunkLimit && pos >= ascii.readChunkLimit - 4800) {
                // Moves the bytes from pos to the window's end to the front and reads the rest of
                // the window. offset and consumed grow by pos, so recorded page offsets stay file
                // offsets and the end test stays in step. Wrap points restart at the front.
                final int remaining = ascii.readChunkLimit - pos;
                System.arraycopy(data, pos, data, 0, remaining);
                snbdFileio.readFully(data, remaining, ascii.readChunkLimit - remaining);
                offset += pos;
                consumed += pos;
                pos = 0;
                lineStart = 0;
                lastSpace = 0;
            }
        }
        // When the loop ended on the wanted page or just after it, the last unbroken line is drawn
        // if it fits and the next page's start is recorded. Any other ending, such as a page past
        // the text, gives -11.
        if (0 != pos && pageNumber - currentPage <= 1) {
            // text is compared by reference: it is the literal only after a reset, so this checks
            // that characters were gathered since.
            if (text != "" && y < pageHeight - bottomMargin && lineIndex < snowbnd.getAsciiAttributes().linesPerPage) {
                snowbnd.getAsciiAttributes().setPageOffset(currentPage + 1, offset + pos);
                drawText(graphics, text, leftMargin, firstBaseline + lineIndex * snowbnd.getAsciiAttributes().pointSize + lineIndex * snowbnd.getAsciiAttributes().lineSpacing * snowbnd.getAsciiAttributes().YDpi / 1000, noWrap, utf8Mode, bmp, (int)snowbnd.getAsciiAttributes().charSpacing, snowbnd.getAsciiAttributes().pointSize, snowbnd.getAsciiAttributes().XDpi, snowbnd.getAsciiAttributes().YDpi, extstream);
            }
            if (bmp != null) {
                // The drawn page is handed to snowbnd as image data of the header's size.
                snowDocBuffer.getImageData(snowbnd, bmp.header.biHeight, bmp.header.biWidth);
                return 0;
            }
            docext.snbd_end_page(extstream);
            return extstream.getItpos();
        }
        return -11;
    }
    
    /**
     * Two-entry palette: index 0 is black and index 1 white, where -1 is byte 255.
     */
    private static void setMonoPalette(final Dib bmp) {
        bmp.pRgb = new Rgbquad[2];
        bmp.pRgb[0] = new Rgbquad();
        bmp.pRgb[1] = new Rgbquad();
        bmp.pRgb[0].rgbRed = 0;
        bmp.pRgb[0].rgbGreen = 0;
        bmp.pRgb[0].rgbBlue = 0;
        bmp.pRgb[0].rgbReserved = 0;
        bmp.pRgb[1].rgbRed = -1;
        bmp.pRgb[1].rgbGreen = -1;
        bmp.pRgb[1].rgbBlue = -1;
        bmp.pRgb[1].rgbReserved = 0;
    }
    
    /**
     * Fills a 40-byte header for an uncompressed one-bit image. The dpi values go into the
     * pels-per-meter fields as they are, and drawText reads biXPelsPerMeter back as the dpi.
     */
    private static void fillBitmapHeader(final int width, final int height, final int xDpi, final int yDpi, final Dib bmp) {
        final int imageSize = SnbdUtil.size_for_long(width, 1) * height;
        bmp.header.biSize = 40;
        bmp.header.biWidth = width;
        bmp.header.biHeight = height;
        bmp.header.biPlanes = 1;
        bmp.header.biBitCount = 1;
        bmp.header.biCompression = 0;
        bmp.header.biSizeImage = imageSize;
        bmp.header.biXPelsPerMeter = xDpi;
        bmp.header.biYPelsPerMeter = yDpi;
        bmp.header.biClrUsed = 0;
        bmp.header.biClrImportant = 0;
    }
    
    /**
     * Draws one line at (x, y) in pixels. Without a bitmap, each character becomes its own text
     * record in extstream, placed in points and advanced by the character's width. With a bitmap,
     * the line is drawn in the graphics' font, as one run when charSpacing is 0 or one character
     * at a time on a fixed grid.
     */
    private static void drawText(final Graphics graphics, final String s, final int x, final int y, final int noWrap, final int utf8Mode, final Dib dib, final int charSpacing, final int pointSize, final int xDpi, final int yDpi, final SNBD_EXTSTREAM extstream) {
        int replacement = 0;
        final int length = s.length();
        if (dib == null && 0 < length) {
            final byte[] charBytes = new byte[2];
            final byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
            final Font font = graphics.getFont();
            final FontMetrics fontMetrics = graphics.getFontMetrics();
            final FontRenderContext fontRenderContext = fontMetrics.getFontRenderContext();
            // Pixel positions become points as x*72/dpi, e.g. x 100 at 200 dpi is 36 points.
            float textX = (float)((float)x * 72.0 / xDpi);
            final float textY = (float)((float)y * 72.0 / yDpi);
            final float textHeight = (float)(((float)fontMetrics.getAscent() + fontMetrics.getDescent()) * 72.0 / yDpi);
            for (int i = 0; i < length; ++i) {
                final float charWidth = (float)((float)font.getStringBounds(s, i, i + 1, fontRenderContext).getWidth() * 72.0 / xDpi);
                // Outside UTF-8 mode, a character whose 0x80 bit is clear is written from the
                // ISO-8859-1 bytes, where byte i is character i. Other characters above 0x7F,
                // except 0x91 to 0x97, go out as the two little-endian bytes of their 16-bit
                // value. The rest go out as one byte.
                if (1 != utf8Mode && (s.charAt(i) & 0x80) == 0x0) {
                    docext.snbd_add_text(extstream, bytes, i, textX, textY, charWidth, textHeight, 1);
                }
                else {
                    final char ch = s.charAt(i);
                    if ('\u007f' < ch && (ch < '\u0091' || ch > '\u0097')) {
                        charBytes[0] = (byte)(ch & 0xFF);
                        charBytes[1] = (byte)(ch >> 8 & 0xFF);
                        docext.snbd_add_text_unicode(extstream, charBytes, 0, textX, textY, charWidth, textHeight, 2);
                    }
                    else {
                        charBytes[0] = (byte)ch;
                        docext.snbd_add_text(extstream, charBytes, 0, textX, textY, charWidth, textHeight, 1);
                    }
                }
                textX += charWidth;
            }
            return;
        }
        // Without character spacing, codes 145 to 151 are replaced as the switch gives when
        // utf8Mode is 0, and the line is drawn in one call.
        if (charSpacing == 0) {
            final char[] chars = new char[length + 4];
            s.getChars(0, length, chars, 0);
            for (int j = 0; j < length; ++j) {
                if ((chars[j] & 0xFFFF) > 144 && (chars[j] & 0xFFFF) < 152) {
                    switch (chars[j] & 0xFFFF) {
                        case 145: {}
                        case 146: {
                            replacement = 39;
                            break;
                        }
                        case 147: {}
                        case 148: {
                            replacement = 34;
                            break;
                        }
                        case 149: {
                            replacement = 183;
                            break;
                        }
                        case 151: {}
                        case 150: {
                            replacement = 45;
                            break;
                        }
                    }
                    if (utf8Mode == 0) {
                        chars[j] = (char)replacement;
                    }
                }
            }
            graphics.drawChars(chars, 0, length, x, y);
            return;
        }
        // Fixed spacing applies the same replacements to the ISO-8859-1 bytes, then places
        // character l at x + l*charSpacing*dpi/1000 + l*pointSize*0.608. Example: with charSpacing
        // 10 at 200 dpi and pointSize 33, character 3 lands 6 + 60.192, so 66 pixels right of x.
        final char[] single = new char[1];
        final byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        for (int k = 0; k < length; ++k) {
            if ((bytes[k] & 0xFF) > 144 && (bytes[k] & 0xFF) < 152) {
                switch (bytes[k] & 0xFF) {
                    case 145: {}
                    case 146: {
                        replacement = 39;
                        break;
                    }
                    case 147: {}
                    case 148: {
                        replacement = 34;
                        break;
                    }
                    case 149: {
                        replacement = 183;
                        break;
                    }
                    case 151: {}
                    case 150: {
                        replacement = 45;
                        break;
                    }
                }
                if (utf8Mode == 0) {
                    bytes[k] = (byte)(replacement & 0xFF);
                }
            }
        }
        final int startX = x;
        for (int l = 0; l < s.length(); ++l) {
            final int charX = startX + (int)((double)l * charSpacing * dib.header.biXPelsPerMeter / 1000.0 + (double)pointSize * l * 0.608);
            // With wrapping on, bytes 128 to 160 are swapped through highCharMap before drawing.
            if (noWrap == 0 && (bytes[l] & 0xFF) > 127 && (bytes[l] & 0xFF) < 161) {
                bytes[l] = ascii.highCharMap[(bytes[l] & 0xFF) - 128];
            }
            single[0] = (char)(bytes[l] & 0xFF);
            graphics.drawChars(single, 0, 1, charX, y);
        }
    }
    
    /**
     * Finds the first place at or after start where pattern occurs in text, which must end with a
     * 0 byte, and returns its index or -1. After a partial match fails, scanning resumes at the
     * byte that broke it, not at matchStart + 1. pattern must hold at least one byte.
     */
    public static final int searchText(final byte[] pattern, final byte[] text, final int start) {
        int pos = start;
        while (text[pos] != 0) {
            if (text[pos] == pattern[0]) {
                final int matchStart = pos;
                int matched = 0;
                while (text[pos] == pattern[matched]) {
                    ++matched;
                    if (matched >= pattern.length) {
                        return matchStart;
                    }
                    ++pos;
                    if (text[pos] == 0) {
                        return -1;
                    }
                }
                continue;
            }
            ++pos;
        }
        return -1;
    }
    
    /**
     * Counts the pages of a plain-text document. It reads the first window, applies the mail and
     * byte order mark handling of openAscii, then lets countPages lay the text out. Here the
     * mark's page 0 offset is set even when offsets are already recorded.
     */
    public static int getPages(final SnbdFileio input, final Snowbnd snowbnd) {
        final int utf8Mode = snowbnd.getUtf8Mode();
        byte[] data;
        if (input.filelength() < ascii.readChunkLimit) {
            data = new byte[input.filelength() + 500];
            input.readFully(data, 0, input.getLength());
        }
        else {
            data = new byte[ascii.readChunkLimit + 500];
            input.readFully(data, 0, ascii.readChunkLimit);
        }
        int dataLength = input.filelength();
        if (containsEmailCreate(data)) {
            int i = 0;
            int copied = 0;
            while (data[i] != 13) {
                if (data[i + 1] == 10) {
                    break;
                }
                ++i;
            }
            i += 2;
            snowbnd.getAsciiAttributes().setType(2);
            snowbnd.getAsciiAttributes().setPageOffset(0, i);
            final byte[] body = new byte[input.filelength()];
            while (i + 5 < input.filelength()) {
                body[copied] = data[i];
                if (data[i] == 60 && data[i + 1] == 33 && data[i + 2] == 68 && data[i + 3] == 79 && data[i + 4] == 67) {
                    break;
                }
                ++copied;
                ++i;
            }
            data = body;
            dataLength = i;
        }
        if (utf8Mode == 1 && data.length >= 3) {
            snowbnd.getAsciiAttributes().setType(4);
            final int first = 0xFF & data[0];
            final int second = 0xFF & data[1];
            final int third = 0xFF & data[2];
            if (first == 239 && second == 187 && third == 191) {
                snowbnd.getAsciiAttributes().setPageOffset(0, 3);
            }
            else if (first == 255 && second == 254) {
                snowbnd.getAsciiAttributes().setPageOffset(0, 2);
                snowbnd.getAsciiAttributes().hasBom = true;
            }
            else if (second == 255 && first == 254) {
                snowbnd.getAsciiAttributes().setPageOffset(0, 3);
                snowbnd.getAsciiAttributes().hasBom = true;
            }
        }
        return countPages(data, dataLength, snowbnd, input);
    }
    
    /**
     * Runs the layout of renderPages without drawing, to count pages and record each page's start
     * offset in the attributes. A font on an image of page size supplies the widths used for
     * wrapping. Returns the page count, leaving out an empty page after a final break.
     */
    static int countPages(final byte[] data, final int length, final Snowbnd snowbnd, final SnbdFileio snbdFileio) {
        final int utf8Mode = snowbnd.getUtf8Mode();
        final int noWrap = 0;
        final int leftMargin = (int)(snowbnd.getAsciiAttributes().leftMargin * snowbnd.getAsciiAttributes().XDpi / 1000.0);
        final int topMargin = (int)(snowbnd.getAsciiAttributes().topMargin * snowbnd.getAsciiAttributes().YDpi / 1000.0);
        final int rightMargin = (int)(snowbnd.getAsciiAttributes().rightMargin * snowbnd.getAsciiAttributes().XDpi / 1000.0);
        final int bottomMargin = (int)(snowbnd.getAsciiAttributes().bottomMargin * snowbnd.getAsciiAttributes().YDpi / 1000.0);
        final int verticalMargins = topMargin + bottomMargin;
        final int pageWidth = (int)(snowbnd.getAsciiAttributes().pageWidth * snowbnd.getAsciiAttributes().XDpi / 1000.0);
        final int pageHeight = (int)(snowbnd.getAsciiAttributes().pageHeight * snowbnd.getAsciiAttributes().YDpi / 1000.0);
        int fontStyle = 0;
        if (snowbnd.getAsciiAttributes().weight) {
            ++fontStyle;
        }
        if (snowbnd.getAsciiAttributes().italic) {
            fontStyle |= 0x2;
        }
        if (snowbnd.getAsciiAttributes().pointSize < 0) {
            snowbnd.getAsciiAttributes().pointSize = (int)(((double)pageHeight - verticalMargins) * 1000.0 / (snowbnd.getAsciiAttributes().linesPerPage * 1000.0));
            snowbnd.getAsciiAttributes().asciiFont = new Font(snowbnd.getAsciiAttributes().typeFace, 0, snowbnd.getAsciiAttributes().pointSize);
        }
        else {
            snowbnd.getAsciiAttributes().asciiFont = new Font(snowbnd.getAsciiAttributes().typeFace, fontStyle, snowbnd.getAsciiAttributes().pointSize);
        }
        final int firstBaseline = topMargin + snowbnd.getAsciiAttributes().pointSize;
        final int lineHeight = snowbnd.getAsciiAttributes().pointSize + (int)(snowbnd.getAsciiAttributes().lineSpacing * snowbnd.getAsciiAttributes().XDpi / 1000.0 + 0.5);
        final Graphics graphics = new SnowBuffer().createImage(snowbnd, pageWidth, pageHeight);
        graphics.setFont(snowbnd.getAsciiAttributes().asciiFont);
        final FontMetrics fontMetrics = graphics.getFontMetrics();
        String text = "";
        int lineIndex = 0;
        int y = firstBaseline;
        final int rightLimit = pageWidth - rightMargin;
        int page = 0;
        int lineStart = 0;
        int lastSpace = 0;
        int startPos = 0;
        int consumed = 0;
        int base = 0;
        // For mail (type 2), data holds the body, which starts at file offset base, so base is
        // added to every recorded offset. Otherwise the loop starts at page 0's recorded offset,
        // e.g. 3 after a UTF-8 mark.
        if (2 != snowbnd.getAsciiAttributes().getType()) {
            if (0 == snowbnd.getAsciiAttributes().pageCount()) {
                snowbnd.getAsciiAttributes().setPageOffset(0, 0);
            }
            else {
                startPos = snowbnd.getAsciiAttributes().getPageOffset(0);
            }
        }
        else {
            base = snowbnd.getAsciiAttributes().getPageOffset(0);
        }
        final int step = snowbnd.getAsciiAttributes().hasBom ? 2 : 1;
        // Reads every second byte when hasBom is set, as renderPages does, so page breaks fall at
        // the same offsets.
        for (int pos = startPos; consumed + pos < length; pos += step) {
            byte current = data[pos];
            if (current != 9 && current != 26 && current != 0 && y <= pageHeight - bottomMargin && lineIndex <= snowbnd.getAsciiAttributes().linesPerPage) {
                if (current != 13 && current != 10) {
                    if (current == 12 && noWrap == 0) {
                        text = "";
                        ++page;
                        snowbnd.getAsciiAttributes().setPageOffset(page, base + consumed + lineStart + step);
                        y = firstBaseline;
                        lineIndex = 0;
                    }
                    else {
                        if ((current == 12 && utf8Mode == 0) || (current & 0xFF) < 10) {
                            current = 32;
                        }
                        if (fontMetrics != null) {
                            // Same wrap rule as renderPages, so the counted pages match the drawn
                            // ones.
                            if (fontMetrics.stringWidth(text) + leftMargin >= rightLimit - 1 && noWrap == 0) {
                                String wrapped = "";
                                int wrapEnd = lastSpace;
                                if (lineStart == lastSpace) {
                                    wrapEnd = pos;
                                }
                                for (pos = lineStart; pos < wrapEnd; pos += step) {
                                    final byte lead = data[pos];
                                    if ((lead & 0x80) != 0x0) {
                                        short decoded = (short)(lead & 0xFF);
                                        if (pos + step < data.length && (data[pos + step] & 0x80) != 0x80) {
                                            decoded = (short)(lead & 0xFF);
                                        }
                                        else if (pos + step < data.length && (lead & 0xE0) == 0xC0) {
                                            decoded = (short)(((data[pos] & 0x1F) << 6) | (data[pos + step] & 0x3F));
                                            pos += step;
                                        }
                                        else if (pos + 2 * step < data.length && (lead & 0xF0) == 0xE0) {
                                            decoded = (short)(((data[pos] & 0xF) << 12) | ((data[pos + step] & 0x3F) << 6) | (data[pos + 2 * step] & 0x3F));
                                            pos += 2 * step;
                                        }
                                        else if (pos + 2 * step < data.length) {
                                            decoded = (short)(((data[pos] & 0x7) << 18) | ((data[pos + step] & 0x3F) << 6) | ((data[pos + 2 * step] & 0x3F) << 6) | (data[pos + 3 * step] & 0x3F));
                                            pos += 3 * step;
                                        }
                                        wrapped += (char)(decoded & 0xFFFF);
                                    }
                                    else {
                                        wrapped += (char)(data[pos] & 0xFF);
                                    }
                                }
                                // The cut is handled as in renderPages: skip a space, or step back
                                // to re-read the cut byte.
                                if (data[pos] == 32) {
                                    lineStart = pos + step;
                                    lastSpace = pos + step;
                                }
                                else {
                                    lineStart = pos;
                                    lastSpace = pos;
                                    pos -= step;
                                }
                                y += lineHeight;
                                ++lineIndex;
                                if (data[pos] == 13 && data[pos + step] == 10) {
                                    pos += step;
                                    lineStart = pos + step;
                                }
                                // Page ends use the same test as rendering, and each new page
                                // records base + consumed + lineStart as its start.
                                if (y > pageHeight - bottomMargin || lineIndex >= snowbnd.getAsciiAttributes().linesPerPage) {
                                    ++page;
                                    snowbnd.getAsciiAttributes().setPageOffset(page, base + consumed + lineStart);
                                    y = firstBaseline;
                                    lineIndex = 0;
                                }
                                text = "";
                            }
                            else {
                                if (current == 32) {
                                    lastSpace = pos;
                                }
                                if ((current & 0x80) != 0x0) {
                                    short decoded = (short)(current & 0xFF);
                                    if (pos + step < data.length && (data[pos + step] & 0x80) != 0x80) {
                                        decoded = (short)(current & 0xFF);
                                    }
                                    else if (pos + step < data.length && (current & 0xE0) == 0xC0) {
                                        decoded = (short)(((data[pos] & 0x1F) << 6) | (data[pos + step] & 0x3F));
                                        pos += step;
                                    }
                                    else if (pos + 2 * step < data.length && (current & 0xF0) == 0xE0) {
                                        decoded = (short)(((data[pos] & 0xF) << 12) | ((data[pos + step] & 0x3F) << 6) | (data[pos + 2 * step] & 0x3F));
                                        pos += 2 * step;
                                    }
                                    else if (pos + 2 * step < data.length) {
                                        decoded = (short)(((data[pos] & 0x7) << 18) | ((data[pos + step] & 0x3F) << 6) | ((data[pos + 2 * step] & 0x3F) << 6) | (data[pos + 3 * step] & 0x3F));
                                        pos += 3 * step;
                                    }
                                    text += (char)(decoded & 0xFFFF);
                                }
                                else {
                                    text += (char)(current & 0xFF);
                                }
                            }
                        }
                    }
                }
                else {
                    // A line break only advances the layout; nothing is drawn while counting.
                    text = "";
                    y += lineHeight;
                    ++lineIndex;
                    if (current == 13 && data[pos + step] == 10) {
                        pos += step;
                    }
                    else if (current == 13 && data[pos + step] == 13) {
                        pos += 2 * step;
                    }
                    lineStart = pos + step;
                    lastSpace = pos + step;
                    if (y > pageHeight - bottomMargin || lineIndex >= snowbnd.getAsciiAttributes().linesPerPage) {
                        ++page;
                        snowbnd.getAsciiAttributes().setPageOffset(page, base + consumed + lineStart);
                        y = firstBaseline;
                        lineIndex = 0;
                    }
                }
            }
            else if (current == 9) {
                for (int i = 0; i < snowbnd.getAsciiAttributes().tabStop; ++i) {
                    text += ' ';
                }
            }
            // Near the end of the buffer: shift the unread tail to the front and refill from the file.
            if (length > ascii.readChunkLimit && pos >= ascii.readChunkLimit - 4800) {
                final int remaining = ascii.readChunkLimit - pos;
                System.arraycopy(data, pos, data, 0, remaining);
                snbdFileio.readFully(data, remaining, ascii.readChunkLimit - remaining);
                consumed += pos;
                pos = 0;
                lineStart = 0;
                lastSpace = 0;
            }
        }
        // Also records where the page after the last one starts.
        snowbnd.getAsciiAttributes().setPageOffset(page + 1, base + consumed + lineStart);
        // Example: 120 lines at 60 per page, each ending with LF, leave page 2, lineIndex 0 and no
        // text, so 2 is returned, not 3.
        return 0 < page && 0 == lineIndex && text.isEmpty() ? page : page + 1;
    }
    
    /**
     * Looks for an 11-byte marker starting at any offset from 14 to 28. It reads up to index 38,
     * which every caller's buffer, padded by 500 bytes, has.
     */
    static boolean containsEmailCreate(final byte[] data) {
        int n = 0;
        while (n < 15) {
            if (data[n + 14] == 69 && data[n + 15] == 77 && data[n + 16] == 65 && data[n + 17] == 73 && data[n + 18] == 76 && data[n + 19] == 95 && data[n + 20] == 67 && data[n + 21] == 82 && data[n + 22] == 69 && data[n + 23] == 65 && data[n + 24] == 84) {
                return true;
            }
            ++n;
        }
        return false;
    }
    
    /**
     * Turns a text stream of keyed lines into a 120-column by 180-row character grid and writes
     * the grid's 21600 bytes. Page width and height come from two keys. Each glyph comes from an x
     * key, an optional y key, and a third key whose next line's first byte is the glyph's
     * character. Glyphs land in cells scaled from page units.
     */
    public static int save(final SnbdFileio snbdFileio, final byte[] source) {
        final int length = source.length;
        double pageWidth = 0.0;
        double pageHeight = 0.0;
        final ScaleInfo[] glyphs = new ScaleInfo[10000];
        int glyphCount = 0;
        double minY = 9.99999999E8;
        int i = 0;
        // At most 10000 glyphs are collected; the scan also stops 8 bytes before the end.
        while (i < length - 8 && glyphCount < glyphs.length) {
            // The value is the text after the first space following the key, up to CR or LF,
            // parsed as a number. A value that does not parse throws NumberFormatException.
            if (source[i] == 47 && source[i + 1] == 80 && source[i + 2] == 97 && source[i + 5] == 87) {
                i += 5;
                while (i < length && source[i] != 32) {
                    ++i;
                }
                ++i;
                String s = "";
                while (i < length && source[i] != 10) {
                    if (source[i] == 13) {
                        break;
                    }
                    s += (char)source[i];
                    ++i;
                }
                pageWidth = new Double(s);
            }
            if (i + 5 < length && source[i] == 47 && source[i + 1] == 80 && source[i + 2] == 97 && source[i + 5] == 72) {
                i += 5;
                while (i < length && source[i] != 32) {
                    ++i;
                }
                ++i;
                String s = "";
                while (i < length && source[i] != 10) {
                    if (source[i] == 13) {
                        break;
                    }
                    s += (char)source[i];
                    ++i;
                }
                pageHeight = new Double(s);
            }
            // The x and y keys skip five bytes and any spaces, then take the rest of the line.
            if (i + 3 < length && source[i] == 47 && source[i + 1] == 88 && source[i + 2] == 112 && source[i + 3] == 111) {
                i += 5;
                while (i < length && source[i] == 32) {
                    ++i;
                }
                String s = "";
                while (i < length && source[i] != 10) {
                    if (source[i] == 13) {
                        break;
                    }
                    s += (char)source[i];
                    ++i;
                }
                glyphs[glyphCount] = new ScaleInfo();
                // A new x value starts the glyph in the current slot, replacing one not yet
                // completed.
                glyphs[glyphCount].scaleX = new Float(s).floatValue();
            }
            if (i + 3 < length && source[i] == 47 && source[i + 1] == 89 && source[i + 2] == 112 && source[i + 3] == 111) {
                i += 5;
                while (i < length && source[i] == 32) {
                    ++i;
                }
                String s = "";
                while (i < length && source[i] != 10) {
                    if (source[i] == 13) {
                        break;
                    }
                    s += (char)source[i];
                    ++i;
                }
                if (glyphs[glyphCount] != null) {
                    glyphs[glyphCount].scaleY = new Float(s).floatValue();
                    if (glyphs[glyphCount].scaleY < minY) {
                        minY = glyphs[glyphCount].scaleY;
                    }
                }
            }
            // After this key, the first byte of the next line is the glyph's character; storing it
            // completes the glyph and moves to the next slot.
            if (i + 3 < length && source[i] == 37 && source[i + 1] == 83 && source[i + 2] == 79 && source[i + 3] == 84) {
                while (i < length && source[i] != 10) {
                    if (source[i] == 13) {
                        break;
                    }
                    ++i;
                }
                ++i;
                if (i < length && glyphs[glyphCount] != null) {
                    glyphs[glyphCount].separator = (char)(source[i] & 0xFF);
                    ++glyphCount;
                }
                ++i;
            }
            ++i;
        }
        final int columns = 120;
        final int rows = 180;
        // 1000 spare bytes lie past the grid; putGridCell may write there, but those bytes are not
        // written out.
        final byte[] grid = new byte[columns * rows + 1000];
        for (int j = 0; j < columns * rows; ++j) {
            grid[j] = 32;
        }
        // Every row begins with LF in column 0.
        for (int k = 0; k < rows; ++k) {
            grid[k * columns] = 10;
        }
        // Example: a 612 by 792 page puts a glyph at x 100, y 200 in row (int)(200*180/792) = 45
        // and column (int)(100*120/612) = 19, that is cell 45*120 + 19 = 5419.
        final double xScale = columns / pageWidth;
        final double yScale = rows / pageHeight;
        int l = 0;
        while (l < glyphCount) {
            int cell = (int)(glyphs[l].scaleY * yScale) * columns + (int)(glyphs[l].scaleX * xScale);
            putGridCell(grid, cell++, glyphs[l].separator);
            final double rowY = glyphs[l].scaleY;
            ++l;
            // Following glyphs with exactly the same y go into the next cells, whatever their own
            // x.
            while (l < glyphs.length && glyphs[l] != null && rowY == glyphs[l].scaleY) {
                putGridCell(grid, cell++, glyphs[l++].separator);
            }
        }
        return snbdFileio.writeFully(grid, 0, columns * rows);
    }
    
    /**
     * Writes only inside the array, so a glyph scaled off the grid is dropped; only the
     * character's low byte is stored.
     */
    private static void putGridCell(final byte[] grid, final int cell, final char value) {
        if (cell >= 0 && cell < grid.length) {
            grid[cell] = (byte)value;
        }
    }
    
    /**
     * Returns the shared table itself, so changes made to the array affect all conversion.
     */
    public static byte[] getEbcidecLut() {
        return ascii.ebcdicLut;
    }
    
    /**
     * Replaces the table for every instance, including getText, openLnd and isEbcdicValid. The
     * array must have 256 entries, since lookups index it by byte values 0 to 255.
     */
    public static void setEbcidecLut(final byte[] ebcdicLut) {
        ascii.ebcdicLut = ebcdicLut;
    }
}
