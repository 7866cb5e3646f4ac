/*
 * Renders plain and enhanced metafiles onto a Graphics2D, and decodes uncompressed, 8-bit and
 * 4-bit run-length bitmap rows into a Snowbnd raster. IMG_display_wmf draws from an in-memory byte
 * array straight onto a caller's Graphics2D. open_wmf reads through a SnbdFileio, renders into a
 * newly allocated BufferedImage and copies its rows into a Snowbnd. Both parse the same file and
 * metafile headers, then hand the record start, the object-table size and the end position to
 * renderRecords. renderRecords walks the records in one of two loops, word-counted for plain
 * metafiles and byte-counted for enhanced ones, and keeps its pen, brush, text, path, transform
 * and object-table state local to one call. All reads go through the FileSource helpers, which
 * pick array or file access by whether data is null.
 */
package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Every member is static, and backgroundColor is the one field that is not final, so two callers
 * of open_wmf running at once would share and overwrite each other's background setting.
 */
public class wmf {
    /**
     * Escape codes for the run-length streams: end of row, end of bitmap, and a column and row
     * jump. decode_wmf_rle8 and decode_wmf_rle4 compare the byte after a zero lead byte with them.
     */
    public static final int BMP_EOL = 0;
    public static final int BMP_EOB = 1;
    public static final int BMP_DELTA = 2;
    public static final int SRCCOPY = 13369376;
    public static final int DIB_RGB_COLORS = 0;
    /**
     * Bytes taken by the first header read in both entry points: one int, six shorts, one int and
     * one short, so 4 + 12 + 4 + 2 = 22. The record start passed to renderRecords is built on top
     * of this count.
     */
    public static final int WMFFILEHEADERSIZE = 22;
    /**
     * Size of the second header read after the placeable key: three shorts, an int, a short, an
     * int and a short, so 6 + 4 + 2 + 4 + 2 = 18.
     */
    public static final int METAHEADERSIZE = 18;
    /**
     * Input buffer size for decode_wmf_rle8. decode_wmf_rle4 writes the same 30000 as a literal,
     * and decode_wmf_nocomp uses 30000 as its byte budget per group of rows.
     */
    public static final int IBUFFSZ = 30000;
    /**
     * These match the values stored in Frame.number for renderRecords' object table: -1 free, 0
     * font, 1 pen, 2 brush, and 3 for any other claimed slot, such as a palette. The code writes
     * the literals, not these names, so a search for the names will not find the uses.
     */
    public static final int EMPTY_OBJECT = -1;
    public static final int FONT_OBJECT = 0;
    public static final int PEN_OBJECT = 1;
    public static final int BRUSH_OBJECT = 2;
    public static final int PALETTE_OBJECT = 3;
    /**
     * Alignment bits as the text cases in renderRecords test them. Mask 6 centres and bit 2
     * right-aligns. Bit 8 is part of both bottom (8) and baseline (24), and bit 1 selects the
     * current point. A value of 0 means left and top.
     */
    public static final int TA_LEFT = 0;
    public static final int TA_RIGHT = 2;
    public static final int TA_CENTER = 6;
    public static final int TA_TOP = 0;
    public static final int TA_BOTTOM = 8;
    public static final int TA_BASELINE = 24;
    public static final int TA_UPDATECP = 1;
    /**
     * Colour that fills the whole image before open_wmf renders any record. A caller may set it
     * beforehand, but open_wmf resets it to white after a successful render, so a custom value
     * applies to one image only.
     */
    public static Color backgroundColor = Color.white;

    // Index of the first unused object slot, or the table length when all are taken.
    private static int findEmptySlot(Frame[] objects) {
        // Slots are handed out lowest first. The index a create record gets therefore depends on
        // the order in which the metafile created and freed objects. Every create case must claim
        // a slot, even for an object that is never drawn, or later select indices would point at
        // the wrong entry.
        int i = 0;
        while (i < objects.length && objects[i].number != -1) {
            i++;
        }
        return i;
    }

    // True when slot is a valid index into the object table.
    private static boolean hasSlot(Frame[] objects, int slot) {
        // Guards every object index read from the file before it touches the table. When the table
        // is full, findEmptySlot returns objects.length, which also fails this test, and that is
        // how create records get skipped.
        return 0 <= slot && slot < objects.length;
    }

    // True when count items of itemSize bytes fit in the given number of bytes.
    private static boolean fitsIn(int count, int itemSize, int available) {
        // The product is taken in long so a large count cannot wrap: 0x40000000 items of 4 bytes
        // is 4294967296, which an int multiply would turn into 0 and wrongly pass. A negative
        // available size rejects every count, including zero, because 0 is not less than or equal
        // to a negative number.
        return count >= 0 && (long) count * itemSize <= available;
    }

    // True when every count is non-negative and all items together fit in the given number of bytes.
    private static boolean countsFitIn(int[] counts, int itemSize, int available) {
        // The sum is kept in long, so many large counts cannot overflow. A negative count anywhere
        // rejects the whole set before any array is sized from it. Example: counts 3 and 5 with
        // itemSize 8 need 64 bytes, so an available size of 60 fails.
        long total = 0;
        for (int count : counts) {
            if (count < 0) {
                return false;
            }
            total += count;
        }
        return total * itemSize <= available;
    }

    // Maps a logical coordinate to a device coordinate.
    private static int scaleCoord(int value, int extentNum, int extentDen, int origin, int offset, int destSize, int base,
            int srcSize) {
        // (value - origin) is scaled by extentNum / extentDen in float, rounded by adding 0.5 and
        // truncating, then base is subtracted. The result is stretched by destSize / srcSize and
        // offset is added. Example: value 300, origin 100, extents 800 over 400 gives 400.5,
        // truncated to 400. With base 0, destSize 1000 and srcSize 800 that becomes 500, plus
        // offset 10 gives 510. Truncation moves toward zero, so -1.2 + 0.5 becomes 0. A zero
        // extentDen makes the ratio infinite, so the int cast saturates at an int limit, or gives
        // 0 when the product is NaN.
        return (int) ((double) (((int) ((value - origin) * ((float) extentNum / extentDen) + 0.5) - base) * destSize)
                / (float) srcSize) + offset;
    }

    // COLORREF values are stored as 0x00BBGGRR.
    private static void setWmfColor(Graphics2D graphics, int colorRef) {
        // The low byte is red, so 0x0000FF gives pure red and 0xFF0000 pure blue. The shifts and
        // 0xff masks drop the top byte whatever it holds.
        graphics.setColor(new Color(colorRef & 0xff, colorRef >> 8 & 0xff, colorRef >> 16 & 0xff));
    }

    /**
     * Draws the metafile held in data into the x, y, width, height box of graphics. Each header
     * branch leaves offset at the first record, markerInfo.code at the object count and
     * markerInfo.position at the end marker that renderRecords uses. When cropMode is 1, the crop
     * rectangle is applied to each embedded bitmap. Returns 1 whatever the records hold. Reads
     * past the end of data yield zeros rather than failing, so a short array renders partially.
     */
    public static int IMG_display_wmf(byte[] data, Graphics2D graphics, int x, int y, int width, int height,
            int cropMode, int cropX, int cropY, int cropWidth, int cropHeight) {
        ViewState imageInfo = new ViewState();
        MarkerInfo markerInfo = new MarkerInfo();
        FileHeader2 fileHeader = new FileHeader2();
        boolean enhanced = false;
        DoubleBox transform = new DoubleBox();
        FileSource source = new FileSource();
        // length is the read cursor into data, moved by seekTo and the read helpers. A non-null
        // data selects array access, so fileIo is never used on this path.
        source.length = 0;
        source.data = data;
        source.fileIo = null;
        transform.scaleX = 1.0;
        transform.translateY = 1.0;
        seekTo(source, 0, 0);
        int offset = 0;
        // The 22-byte header is read field by field. With fewer than four bytes left, readInt
        // returns 0 without moving, so an empty array gives magic 0 and falls through to the last
        // branch.
        fileHeader.magic = SnbdUtil.img_byteswap(readInt(source));
        fileHeader.revision = SnbdUtil.img_byteswap(readShort(source));
        fileHeader.headerSize = SnbdUtil.img_byteswap(readShort(source));
        fileHeader.pageCount = SnbdUtil.img_byteswap(readShort(source));
        fileHeader.width = SnbdUtil.img_byteswap(readShort(source));
        fileHeader.height = SnbdUtil.img_byteswap(readShort(source));
        fileHeader.depth = SnbdUtil.img_byteswap(readShort(source));
        fileHeader.dataOffset = SnbdUtil.img_byteswap(readInt(source));
        fileHeader.compression = SnbdUtil.img_byteswap(readShort(source));
        offset += WMFFILEHEADERSIZE;
        // placeable metafile key
        if (fileHeader.magic == -1698247209) {
            markerInfo.tag = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.length = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.kind = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.position = SnbdUtil.img_byteswap(readInt(source));
            markerInfo.code = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.offset = SnbdUtil.img_byteswap(readInt(source));
            markerInfo.index = SnbdUtil.img_byteswap(readShort(source));
            offset += METAHEADERSIZE;
        } else if (fileHeader.magic == 1179469088) {
            enhanced = true;
            imageInfo.recordType = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.recordSize = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds = new Rectangle();
            imageInfo.bounds.x = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds.y = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds.width = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds.height = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame = new Rectangle();
            imageInfo.frame.x = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame.y = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame.width = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame.height = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.attr1 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.attr2 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.position = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.attr4 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.code = SnbdUtil.img_byteswap(readShort(source));
            imageInfo.checksum = SnbdUtil.img_byteswap(readShort(source));
            imageInfo.reserved1 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.reserved2 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.reserved3 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.scaleX = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.scaleY = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.unitsX = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.unitsY = SnbdUtil.img_byteswap(readInt(source));
            // offset counts from the start of data, so here records start at 22 + recordSize. In
            // the branch below, the header itself starts at 0.
            offset += imageInfo.recordSize;
            markerInfo.code = imageInfo.code;
            markerInfo.position = imageInfo.position;
            fileHeader.magic = imageInfo.recordType;
            fileHeader.headerSize = (int) (imageInfo.frame.x * 0.01 * imageInfo.scaleX / imageInfo.unitsX);
            fileHeader.pageCount = (int) (imageInfo.frame.y * 0.01 * imageInfo.scaleY / imageInfo.unitsY);
            fileHeader.width = (int) (imageInfo.frame.width * 0.01 * imageInfo.scaleX / imageInfo.unitsX);
            fileHeader.height = (int) (imageInfo.frame.height * 0.01 * imageInfo.scaleY / imageInfo.unitsY);
        } else if (1 == fileHeader.magic) {
            // EMF header record at the start of the data
            seekTo(source, 0, 0);
            // The enhanced header begins at byte 0, so after the rewind the 22 bytes already read
            // as the file header are read again as its first fields. offset is then set absolutely
            // to recordSize, because that length counts from byte 0.
            enhanced = true;
            imageInfo.recordType = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.recordSize = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds = new Rectangle();
            imageInfo.bounds.x = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds.y = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds.width = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds.height = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame = new Rectangle();
            imageInfo.frame.x = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame.y = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame.width = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame.height = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.attr1 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.attr2 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.position = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.attr4 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.code = SnbdUtil.img_byteswap(readShort(source));
            imageInfo.checksum = SnbdUtil.img_byteswap(readShort(source));
            imageInfo.reserved1 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.reserved2 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.reserved3 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.scaleX = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.scaleY = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.unitsX = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.unitsY = SnbdUtil.img_byteswap(readInt(source));
            offset = imageInfo.recordSize;
            markerInfo.code = imageInfo.code;
            markerInfo.position = imageInfo.position;
            fileHeader.magic = imageInfo.recordType;
            fileHeader.headerSize = (int) (imageInfo.frame.x * 0.01 * imageInfo.scaleX / imageInfo.unitsX);
            fileHeader.pageCount = (int) (imageInfo.frame.y * 0.01 * imageInfo.scaleY / imageInfo.unitsY);
            fileHeader.width = (int) (imageInfo.frame.width * 0.01 * imageInfo.scaleX / imageInfo.unitsX);
            fileHeader.height = (int) (imageInfo.frame.height * 0.01 * imageInfo.scaleY / imageInfo.unitsY);
        } else {
            seekTo(source, 0, 0);
            // Any other key: the first 18 bytes are read as the metafile header with no file
            // header in front, so records start at 18. The box fields in fileHeader keep whatever
            // the first 22 bytes held.
            markerInfo.tag = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.length = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.kind = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.position = SnbdUtil.img_byteswap(readInt(source));
            markerInfo.code = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.offset = SnbdUtil.img_byteswap(readInt(source));
            markerInfo.index = SnbdUtil.img_byteswap(readShort(source));
            offset = 18;
        }
        // A box narrower than 2 units is widened from depth: width becomes left + (depth & 0xffff)
        // / 200. For example, left 0 and depth 1440 give 0 + 7 = 7. The mask treats depth as an
        // unsigned 16-bit value.
        if (2 > fileHeader.width - fileHeader.headerSize) {
            fileHeader.width = fileHeader.headerSize + (fileHeader.depth & 0xffff) / 200;
        }
        if (2 > fileHeader.height - fileHeader.pageCount) {
            fileHeader.height = fileHeader.pageCount + (fileHeader.depth & 0xffff) / 200;
        }
        // The box span becomes renderRecords' source size, while width and height here are the
        // destination size. scaleCoord therefore stretches each coordinate by width / span, and x
        // and y shift every mapped point.
        renderRecords(graphics, source, offset, markerInfo, x, y, width, height, fileHeader.width - fileHeader.headerSize,
                fileHeader.height - fileHeader.pageCount, enhanced, fileHeader, cropMode, cropX, cropY, cropWidth,
                cropHeight);
        return 1;
    }

    /**
     * Renders the metafile that starts at byte offset of fileio into a 24-bit image and stores its
     * rows in snowbnd. Header parsing matches IMG_display_wmf, except that positions are measured
     * from offset. Returns -1 when no image with both sides above 2 pixels could be allocated, a
     * negative set_header result when that call fails, and 1 otherwise.
     */
    public static int open_wmf(int offset, Snowbnd snowbnd, SnbdFileio fileio) {
        ViewState imageInfo = new ViewState();
        MarkerInfo markerInfo = new MarkerInfo();
        FileHeader2 fileHeader = new FileHeader2();
        BufferedImage image = null;
        boolean enhanced = false;
        int offsetX = 0;
        int offsetY = 0;
        FileSource source = new FileSource();
        source.length = 0;
        source.data = null;
        // With data null and fileIo set, every read and seek goes to the file.
        source.fileIo = fileio;
        seekTo(source, offset, 0);
        // position holds absolute file positions starting at offset, so it can be passed to seekTo
        // and compared with the end marker directly.
        int position = offset;
        fileHeader.magic = SnbdUtil.img_byteswap(readInt(source));
        fileHeader.revision = SnbdUtil.img_byteswap(readShort(source));
        fileHeader.headerSize = SnbdUtil.img_byteswap(readShort(source));
        fileHeader.pageCount = SnbdUtil.img_byteswap(readShort(source));
        fileHeader.width = SnbdUtil.img_byteswap(readShort(source));
        fileHeader.height = SnbdUtil.img_byteswap(readShort(source));
        fileHeader.depth = SnbdUtil.img_byteswap(readShort(source));
        fileHeader.dataOffset = SnbdUtil.img_byteswap(readInt(source));
        fileHeader.compression = SnbdUtil.img_byteswap(readShort(source));
        position += WMFFILEHEADERSIZE;
        // placeable metafile key
        if (fileHeader.magic == -1698247209) {
            markerInfo.tag = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.length = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.kind = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.position = SnbdUtil.img_byteswap(readInt(source));
            markerInfo.code = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.offset = SnbdUtil.img_byteswap(readInt(source));
            markerInfo.index = SnbdUtil.img_byteswap(readShort(source));
            position += METAHEADERSIZE;
        } else if (fileHeader.magic == 1179469088) {
            enhanced = true;
            imageInfo.recordType = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.recordSize = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds = new Rectangle();
            imageInfo.bounds.x = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds.y = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds.width = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds.height = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame = new Rectangle();
            imageInfo.frame.x = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame.y = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame.width = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame.height = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.attr1 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.attr2 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.position = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.attr4 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.code = SnbdUtil.img_byteswap(readShort(source));
            imageInfo.checksum = SnbdUtil.img_byteswap(readShort(source));
            imageInfo.reserved1 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.reserved2 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.reserved3 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.scaleX = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.scaleY = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.unitsX = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.unitsY = SnbdUtil.img_byteswap(readInt(source));
            position += imageInfo.recordSize;
            markerInfo.code = imageInfo.code;
            markerInfo.position = imageInfo.position;
            fileHeader.headerSize = (int) (imageInfo.frame.x * 0.01 * imageInfo.scaleX / imageInfo.unitsX);
            fileHeader.pageCount = (int) (imageInfo.frame.y * 0.01 * imageInfo.scaleY / imageInfo.unitsY);
            fileHeader.width = (int) (imageInfo.frame.width * 0.01 * imageInfo.scaleX / imageInfo.unitsX);
            fileHeader.height = (int) (imageInfo.frame.height * 0.01 * imageInfo.scaleY / imageInfo.unitsY);
        } else if (1 == fileHeader.magic) {
            // EMF header record at the start of the metafile
            seekTo(source, offset, 0);
            // The header is read again from offset. Both the record start and the end marker are
            // shifted by offset, because renderRecords compares them with absolute stream
            // positions.
            enhanced = true;
            imageInfo.recordType = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.recordSize = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds = new Rectangle();
            imageInfo.bounds.x = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds.y = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds.width = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.bounds.height = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame = new Rectangle();
            imageInfo.frame.x = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame.y = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame.width = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.frame.height = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.attr1 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.attr2 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.position = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.attr4 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.code = SnbdUtil.img_byteswap(readShort(source));
            imageInfo.checksum = SnbdUtil.img_byteswap(readShort(source));
            imageInfo.reserved1 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.reserved2 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.reserved3 = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.scaleX = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.scaleY = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.unitsX = SnbdUtil.img_byteswap(readInt(source));
            imageInfo.unitsY = SnbdUtil.img_byteswap(readInt(source));
            position = offset + imageInfo.recordSize;
            markerInfo.code = imageInfo.code;
            markerInfo.position = offset + imageInfo.position;
            fileHeader.headerSize = (int) (imageInfo.frame.x * 0.01 * imageInfo.scaleX / imageInfo.unitsX);
            fileHeader.pageCount = (int) (imageInfo.frame.y * 0.01 * imageInfo.scaleY / imageInfo.unitsY);
            fileHeader.width = (int) (imageInfo.frame.width * 0.01 * imageInfo.scaleX / imageInfo.unitsX);
            fileHeader.height = (int) (imageInfo.frame.height * 0.01 * imageInfo.scaleY / imageInfo.unitsY);
        } else {
            seekTo(source, offset, 0);
            markerInfo.tag = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.length = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.kind = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.position = SnbdUtil.img_byteswap(readInt(source));
            markerInfo.code = SnbdUtil.img_byteswap(readShort(source));
            markerInfo.offset = SnbdUtil.img_byteswap(readInt(source));
            markerInfo.index = SnbdUtil.img_byteswap(readShort(source));
            position = offset + 18;
        }
        // Same narrow-box widening as in IMG_display_wmf. If the widened value is still negative,
        // the enhanced header's scale field is used in its place.
        if (2 > fileHeader.width - fileHeader.headerSize) {
            fileHeader.width = fileHeader.headerSize + (fileHeader.depth & 0xffff) / 200;
            if (0 > fileHeader.width) {
                fileHeader.width = imageInfo.scaleX;
            }
        }
        if (2 > fileHeader.height - fileHeader.pageCount) {
            fileHeader.height = fileHeader.pageCount + (fileHeader.depth & 0xffff) / 200;
            if (0 > fileHeader.height) {
                fileHeader.height = imageInfo.scaleY;
            }
        }
        int imageWidth;
        int imageHeight;
        // A Snowbnd with zero width and height takes the metafile's own span as the output size.
        // Otherwise the Snowbnd's dimensions are used, whatever the metafile's proportions.
        if (0 == snowbnd.getHeight() && 0 == snowbnd.getWidth()) {
            imageWidth = fileHeader.width - fileHeader.headerSize;
            imageHeight = fileHeader.height - fileHeader.pageCount;
        } else {
            imageWidth = snowbnd.getWidth();
            imageHeight = snowbnd.getHeight();
        }
        // The requested size is kept. After any halving, renderRecords still gets it as the
        // destination size, while the smaller allocated size becomes the source span, and
        // scaleCoord applies their ratio.
        int targetWidth = imageWidth;
        int targetHeight = imageHeight;
        // Halve the size until the image can be allocated.
        while (null == image && imageHeight > 2 && imageWidth > 2) {
            try {
                // Type 5 is BufferedImage.TYPE_3BYTE_BGR: three bytes per pixel in a byte buffer,
                // which the DataBufferByte cast further down depends on. Catching Throwable lets
                // an OutOfMemoryError trigger halving; for example, 5000 by 4000 becomes 2500 by
                // 2000.
                image = new BufferedImage(imageWidth, imageHeight, 5);
            } catch (Throwable e) {
                imageWidth /= 2;
                imageHeight /= 2;
            }
        }
        if (null == image) {
            return -1;
        }
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(backgroundColor);
        // Painting the background first means any area that no record touches comes out in
        // backgroundColor, not as the zeroed pixels of a new image.
        graphics.fillRect(0, 0, imageWidth, imageHeight);
        // The offsets are zero and cropping is off, because the whole metafile fills the image.
        renderRecords(graphics, source, position, markerInfo, offsetX, offsetY, targetWidth, targetHeight, imageWidth,
                imageHeight, enhanced, fileHeader, 0, 0, 0, 0, 0);
        // The header describes the rendered image as a 24-bit, single-plane bitmap with a 40-byte
        // info header, so set_header can prepare snowbnd for rows of that size.
        Dib dib = new Dib();
        dib.header = new Dib_Head();
        dib.header.biSize = 40;
        dib.header.biWidth = imageWidth;
        dib.header.biHeight = imageHeight;
        dib.header.biPlanes = 1;
        dib.header.biBitCount = 24;
        // A full 256-entry table is filled. Entries 0 to 7 combine 0 and -1 per channel, and
        // entries 8 to 255 have -1 in all three channels.
        dib.pRgb = new Rgbquad[256];
        dib.pRgb[0] = new Rgbquad();
        dib.pRgb[0].rgbRed = 0;
        dib.pRgb[0].rgbGreen = 0;
        dib.pRgb[0].rgbBlue = 0;
        dib.pRgb[0].rgbReserved = 0;
        dib.pRgb[1] = new Rgbquad();
        dib.pRgb[1].rgbRed = -1;
        dib.pRgb[1].rgbGreen = 0;
        dib.pRgb[1].rgbBlue = 0;
        dib.pRgb[1].rgbReserved = 0;
        dib.pRgb[2] = new Rgbquad();
        dib.pRgb[2].rgbRed = 0;
        dib.pRgb[2].rgbGreen = -1;
        dib.pRgb[2].rgbBlue = 0;
        dib.pRgb[2].rgbReserved = 0;
        dib.pRgb[3] = new Rgbquad();
        dib.pRgb[3].rgbRed = -1;
        dib.pRgb[3].rgbGreen = 0;
        dib.pRgb[3].rgbBlue = -1;
        dib.pRgb[3].rgbReserved = 0;
        dib.pRgb[4] = new Rgbquad();
        dib.pRgb[4].rgbRed = 0;
        dib.pRgb[4].rgbGreen = 0;
        dib.pRgb[4].rgbBlue = -1;
        dib.pRgb[4].rgbReserved = 0;
        dib.pRgb[5] = new Rgbquad();
        dib.pRgb[5].rgbRed = -1;
        dib.pRgb[5].rgbGreen = 0;
        dib.pRgb[5].rgbBlue = -1;
        dib.pRgb[5].rgbReserved = 0;
        dib.pRgb[6] = new Rgbquad();
        dib.pRgb[6].rgbRed = 0;
        dib.pRgb[6].rgbGreen = -1;
        dib.pRgb[6].rgbBlue = -1;
        dib.pRgb[6].rgbReserved = 0;
        dib.pRgb[7] = new Rgbquad();
        dib.pRgb[7].rgbRed = -1;
        dib.pRgb[7].rgbGreen = -1;
        dib.pRgb[7].rgbBlue = -1;
        dib.pRgb[7].rgbReserved = 0;
        for (int j = 8; j < 256; j++) {
            dib.pRgb[j] = new Rgbquad();
            dib.pRgb[j].rgbRed = -1;
            dib.pRgb[j].rgbGreen = -1;
            dib.pRgb[j].rgbBlue = -1;
            dib.pRgb[j].rgbReserved = 0;
        }
        // A negative set_header result is returned at once, before any row is copied.
        int set_header = snowbnd.set_header(dib);
        if (set_header < 0) {
            return set_header;
        }
        // size_for_long gives the stored row length for this width and bit count. The line buffer
        // has 100 spare bytes beyond it.
        int size_for_long = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
        byte[] line = new byte[size_for_long + 100];
        // Each row is copied from the raster's backing byte array, which getData on a
        // DataBufferByte returns, so copyRasterLine sees the pixels renderRecords drew.
        for (int row = 0; row < imageHeight; row++) {
            SnbdUtil.copyRasterLine(row, line, dib, size_for_long, 1, snowbnd,
                    ((DataBufferByte) image.getRaster().getDataBuffer()).getData());
        }
        graphics.dispose();
        // Resetting here makes a custom background apply only to the image just produced.
        backgroundColor = Color.white;
        return 1;
    }

    /**
     * Replays records from position until the end marker in metaHeader.position, drawing onto
     * graphics. Coordinates go through scaleCoord with the window origin and extents that records
     * set, the destination size width by height, and the source span srcWidth by srcHeight;
     * offsetX and offsetY shift the result. metaHeader.code sizes the object table. A local
     * Snowbnd decodes and draws each embedded bitmap, and applies the crop rectangle when cropMode
     * is 1. Returns 0.
     */
    private static int renderRecords(Graphics2D graphics, FileSource source, int position, MarkerInfo metaHeader,
            int offsetX, int offsetY, int width, int height, int srcWidth, int srcHeight, boolean enhanced,
            FileHeader2 header, int cropMode, int cropX, int cropY, int cropWidth, int cropHeight) {
        // Holds only the embedded bitmaps decoded during this call. Each bitmap record decodes
        // into it just before drawing.
        Snowbnd snowbnd = new Snowbnd();
        Marker record = new Marker();
        Point point = new Point();
        // fillBrush 1 means closed shapes are filled with brushColor. A selected brush, or in
        // enhanced files a selected pen, sets it to 0 when its style is positive.
        int fillBrush = 0;
        int textAlign = 0;
        // Negative means no decoded bitmap is waiting to be drawn. The enhanced bitmap cases set
        // it from the decode result and put it back to -1 after drawing.
        int bitmapStatus = -1;
        int textColor = 0;
        int penColor = 0;
        // Pen, brush and text colours are kept as raw COLORREF ints and applied through
        // setWmfColor before each draw, because the graphics colour keeps switching between them.
        // 16777215 is 0xFFFFFF, which is white.
        int brushColor = 16777215;
        // The six terms act as x' = x * scaleX + y * translateX + skewX and y' = x * scaleY + y *
        // translateY + skewY. scaleX and translateY form the diagonal, which is why those two are
        // set to 1 for an identity mapping.
        DoubleBox transform = new DoubleBox();
        double bitmapScale = 1.0;
        // path collects geometry between begin-path and end-path records while inPath is 1. The
        // fill, stroke and abort records then consume or discard it.
        GeneralPath path = new GeneralPath();
        int inPath = 0;
        // 1 and 0 are GeneralPath.WIND_NON_ZERO and WIND_EVEN_ODD. The fill-mode record switches
        // between them, and the Bezier cases build their curves with the current value.
        int windingRule = 1;
        // Save records increment it, and restore records add their signed value. Reaching zero or
        // below resets the transform.
        int saveDepth = 0;
        // The caller's clip, put back after each temporary clip set for a polygon or path, so the
        // next record starts from it.
        Rectangle clipBounds = graphics.getClipBounds();
        path.reset();
        // Window and viewport extents start at the source span. With both extents equal to
        // srcWidth, the ratio in scaleCoord is 1, so an untouched file maps straight onto the
        // destination stretch.
        int windowOrgX = 0;
        int windowOrgY = 0;
        int windowExtX = srcWidth;
        int windowExtY = srcHeight;
        int extentX = srcWidth;
        int extentY = srcHeight;
        transform.scaleX = 1.0;
        transform.translateY = 1.0;
        // One slot more than the header's object count, with a negative count clamped to 0, so the
        // table has at least one slot. Every slot starts free.
        Frame[] objects = new Frame[Math.max(metaHeader.code, 0) + 1];
        for (int j = 0; j < objects.length; j++) {
            objects[j] = new Frame();
            objects[j].number = -1;
        }
        // The loops advance position by each record's declared size, but the next header is read
        // wherever the stream stands. The stream lines up with position only when a case has read
        // exactly its parameters or has re-seeked to position, as the early-exit branches do.
        seekTo(source, position, 0);
        if (false == enhanced) {
            // Windows metafile: record sizes are counted in 16-bit words, from the metafile header 18 bytes before position.
            metaHeader.position = metaHeader.position * 2 + position - 18;
            // The end marker was converted from words to bytes: records at 40 with a header word
            // count of 1000 end at 1000 * 2 + 40 - 18 = 2022. The loop stops once fewer than the 6
            // header bytes remain.
            while (position < metaHeader.position - 6) {
                // Each record begins with a 32-bit length in words, kept in record.tag, and a
                // 16-bit function code, kept in record.size.
                record.tag = SnbdUtil.img_byteswap(readInt(source));
                record.size = SnbdUtil.img_byteswap(readShort(source));
                // A negative length, or one whose byte size passes the end marker, jumps straight
                // to the end. The shift is done in long so a huge length cannot wrap into a small
                // one.
                if (record.tag < 0 || metaHeader.position < (long) record.tag << 1) {
                    position = metaHeader.position;
                    continue;
                }
                // Three words of each record are header, so a 10-word record has 7 parameter
                // words. params has two spare entries beyond that count.
                int paramCount = record.tag - 3;
                if (0 < paramCount) {
                    short[] params = new short[paramCount + 2];
                    switch (record.size) {
                        // Function code 0 ends the metafile.
                        case 0:
                            position = metaHeader.position;
                            break;
                        case 30:
                            position += record.tag << 1;
                            break;
                        case 53:
                            position += record.tag << 1;
                            break;
                        case 55:
                        case 79:
                        case 80:
                        case 82:
                        case 248:
                        case 259:
                        case 261:
                        case 263:
                        case 264:
                        case 295:
                        case 298:
                        case 299:
                        case 300:
                        case 313:
                        case 331:
                        case 332:
                        case 522:
                        case 525:
                        case 526:
                        case 527:
                        case 529:
                        case 544:
                        case 552:
                        case 561:
                        case 765:
                        case 1040:
                        case 1042:
                        case 1045:
                        case 1046:
                        case 1065:
                        case 1078:
                        case 1352:
                        case 1574:
                        case 1790:
                        case 1791:
                            // Recognised but not drawn: the parameter words are read and dropped
                            // so the stream reaches the next record.
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            position += record.tag << 1;
                            break;
                        case 247:
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            // Claims the lowest free slot as kind 3 so that later object indices
                            // match the file's numbering, even though nothing is drawn from this
                            // slot.
                            int paletteSlot = findEmptySlot(objects);
                            if (hasSlot(objects, paletteSlot)) {
                                objects[paletteSlot].number = 3;
                            }
                            position += record.tag << 1;
                            break;
                        case 258:
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            position += record.tag << 1;
                            break;
                        case 260:
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            position += record.tag << 1;
                            break;
                        case 262:
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            position += record.tag << 1;
                            break;
                        case 301:
                            // Only the object index is read. The slot's kind decides whether font,
                            // pen or brush state changes, and a free or out-of-range index changes
                            // nothing.
                            params[0] = SnbdUtil.img_byteswap(readShort(source));
                            switch (hasSlot(objects, params[0]) ? objects[params[0]].number : -1) {
                                case 0: {
                                    DeviceInfo fontSpec = objects[params[0]].device;
                                    int style = 0;
                                    // Italic byte 1 adds Font.ITALIC (2), and a weight above 600
                                    // adds Font.BOLD (1), so weight 700 italic gives style 3. All
                                    // 32 face-name bytes become the family name in the platform
                                    // charset, trailing zeros included.
                                    if (1 == fontSpec.italic) {
                                        style |= 2;
                                    }
                                    if (fontSpec.weight > 600) {
                                        style |= 1;
                                    }
                                    graphics.setFont(new Font(new String(fontSpec.faceName), style, fontSpec.height));
                                    break;
                                }
                                case 1: {
                                    // Only the pen colour is taken here. The width stored in the
                                    // pen is not turned into a stroke in this loop.
                                    PointInfo pen = objects[params[0]].point;
                                    setWmfColor(graphics, pen.color);
                                    penColor = pen.color;
                                    break;
                                }
                                case 2: {
                                    Triple brush = objects[params[0]].dimensions;
                                    // A positive brush style turns filling off and style 0 turns
                                    // it on. The brush colour is remembered for later fills.
                                    if (0 < brush.style) {
                                        fillBrush = 0;
                                    } else {
                                        fillBrush = 1;
                                    }
                                    setWmfColor(graphics, brush.color);
                                    brushColor = brush.color;
                                    break;
                                }
                                default:
                                    break;
                            }
                            position += record.tag << 1;
                            break;
                        case 302:
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            // The alignment word is kept for the two text cases, with bit meanings
                            // as in the TA_ values.
                            textAlign = params[0];
                            position += record.tag << 1;
                            break;
                        case 505:
                        case 322:
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            // Another record that only reserves a slot, keeping object numbering
                            // in step with the file.
                            int patternSlot = findEmptySlot(objects);
                            if (hasSlot(objects, patternSlot)) {
                                objects[patternSlot].number = 3;
                            }
                            position += record.tag << 1;
                            break;
                        case 496:
                            // Freeing a slot lets the next create record reuse it, because
                            // findEmptySlot picks the lowest free index.
                            params[0] = SnbdUtil.img_byteswap(readShort(source));
                            if (hasSlot(objects, params[0])) {
                                objects[params[0]].number = -1;
                            }
                            position += record.tag << 1;
                            break;
                        case 513:
                            SnbdUtil.img_byteswap(readInt(source));
                            position += record.tag << 1;
                            break;
                        case 521:
                            // A COLORREF that only the text cases apply.
                            textColor = SnbdUtil.img_byteswap(readInt(source));
                            position += record.tag << 1;
                            break;
                        case 523:
                            // Parameters are stored in reverse, y before x, which is why Y is read
                            // first here and in the next case.
                            windowOrgY = SnbdUtil.img_byteswap(readShort(source));
                            windowOrgX = SnbdUtil.img_byteswap(readShort(source));
                            position += record.tag << 1;
                            break;
                        case 524:
                            // These extents become extentDen in scaleCoord. A source extent of
                            // 1000 with srcWidth 500 therefore halves every x.
                            extentY = SnbdUtil.img_byteswap(readShort(source));
                            extentX = SnbdUtil.img_byteswap(readShort(source));
                            position += record.tag << 1;
                            break;
                        case 531: {
                            // Draws from the current point to the new one with the pen colour,
                            // then moves the current point there. Example with no window set,
                            // origin 0, extentX equal to srcWidth 400 and width 800: x 100 maps to
                            // 100 * 400 / 400 = 100, then 100 * 800 / 400 = 200.
                            short lineY = SnbdUtil.img_byteswap(readShort(source));
                            int px = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcWidth, extentX,
                                    windowOrgX, offsetX, width, 0, srcWidth);
                            int py = scaleCoord(lineY, srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                    srcHeight);
                            setWmfColor(graphics, penColor);
                            graphics.drawLine(point.x, point.y, px, py);
                            point.x = px;
                            point.y = py;
                            position += record.tag << 1;
                            break;
                        }
                        case 532:
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            // Moves the current point without drawing. params[1] is x and
                            // params[0] is y.
                            point.x = scaleCoord(params[1], srcWidth, extentX, windowOrgX, offsetX, width, 0, srcWidth);
                            point.y = scaleCoord(params[0], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                    srcHeight);
                            position += record.tag << 1;
                            break;
                        case 564:
                            params[0] = SnbdUtil.img_byteswap(readShort(source));
                            position += record.tag << 1;
                            break;
                        case 762: {
                            // Create records take the lowest free slot. When the table is full,
                            // the record is skipped by seeking to its end.
                            int slot = findEmptySlot(objects);
                            if (!hasSlot(objects, slot)) {
                                position += record.tag << 1;
                                seekTo(source, position, 0);
                                break;
                            }
                            objects[slot].number = 1;
                            objects[slot].point = new PointInfo();
                            objects[slot].point.origin = new Point();
                            // Pen fields in file order: style, two width words kept in origin,
                            // then the colour. Both width words go through the horizontal mapping,
                            // window origin included, so pen width follows the x scale only.
                            objects[slot].point.style = SnbdUtil.img_byteswap(readShort(source));
                            objects[slot].point.origin.x = SnbdUtil.img_byteswap(readShort(source));
                            objects[slot].point.origin.y = SnbdUtil.img_byteswap(readShort(source));
                            objects[slot].point.color = SnbdUtil.img_byteswap(readInt(source));
                            objects[slot].point.origin.x = scaleCoord((short) objects[slot].point.origin.x, windowExtX,
                                    extentX, windowOrgX, 0, width, 0, srcWidth);
                            objects[slot].point.origin.y = scaleCoord((short) objects[slot].point.origin.y, windowExtX,
                                    extentX, windowOrgX, 0, width, 0, srcWidth);
                            // A record longer than five parameter words carries one more word,
                            // which is read here to move the stream past it.
                            if (paramCount > 5) {
                                SnbdUtil.img_byteswap(readShort(source));
                            }
                            position += record.tag << 1;
                            break;
                        }
                        case 763: {
                            int slot = findEmptySlot(objects);
                            if (!hasSlot(objects, slot)) {
                                position += record.tag << 1;
                                seekTo(source, position, 0);
                                break;
                            }
                            objects[slot].number = 0;
                            objects[slot].device = new DeviceInfo();
                            objects[slot].device.height = SnbdUtil.img_byteswap(readShort(source));
                            if (objects[slot].device.height > 32767) {
                                objects[slot].device.height -= 65536;
                            }
                            objects[slot].device.width = SnbdUtil.img_byteswap(readShort(source));
                            objects[slot].device.escapement = SnbdUtil.img_byteswap(readShort(source));
                            // Divided by 10, so 900 becomes 90: the degree value that the enhanced
                            // select case turns into a rotation.
                            objects[slot].device.rotation = SnbdUtil.img_byteswap(readShort(source)) / 10;
                            objects[slot].device.weight = SnbdUtil.img_byteswap(readShort(source));
                            // Eight single-byte fields follow, then a 32-byte face name. Together
                            // with the five 16-bit fields that makes 10 + 8 + 32 = 50 bytes.
                            objects[slot].device.italic = readByte(source);
                            objects[slot].device.underline = readByte(source);
                            objects[slot].device.strikeOut = readByte(source);
                            objects[slot].device.charSet = readByte(source);
                            objects[slot].device.outPrecision = readByte(source);
                            objects[slot].device.clipPrecision = readByte(source);
                            objects[slot].device.quality = readByte(source);
                            objects[slot].device.pitchAndFamily = readByte(source);
                            for (int j = 0; j < 32; j++) {
                                objects[slot].device.faceName[j] = readByte(source);
                            }
                            // The height is scaled through the horizontal mapping and made
                            // positive, so -12 and 12 give the same point size.
                            objects[slot].device.height = scaleCoord((short) objects[slot].device.height, srcWidth,
                                    extentX, 0, 0, width, 0, srcWidth);
                            if (0 > objects[slot].device.height) {
                                objects[slot].device.height *= -1;
                            }
                            // When the parameters are not exactly 50 bytes, the stream steps back
                            // 50 bytes to the first parameter and rereads all paramCount words,
                            // which ends exactly at the record's end. Example: a 30-word record
                            // has 54 parameter bytes, so 27 words are reread. A 28-word record has
                            // 50 and needs nothing.
                            if ((record.tag << 1) - 6 != 50) {
                                seekTo(source, -50, 1);
                                for (int j = 0; j < paramCount; j++) {
                                    params[j] = SnbdUtil.img_byteswap(readShort(source));
                                }
                            }
                            position += record.tag << 1;
                            break;
                        }
                        case 764: {
                            int slot = findEmptySlot(objects);
                            if (!hasSlot(objects, slot)) {
                                position += record.tag << 1;
                                seekTo(source, position, 0);
                                break;
                            }
                            objects[slot].number = 2;
                            objects[slot].dimensions = new Triple();
                            // Brush fields in file order: style, colour, hatch.
                            objects[slot].dimensions.style = SnbdUtil.img_byteswap(readShort(source));
                            objects[slot].dimensions.color = SnbdUtil.img_byteswap(readInt(source));
                            objects[slot].dimensions.hatch = SnbdUtil.img_byteswap(readShort(source));
                            position += record.tag << 1;
                            break;
                        }
                        case 804: {
                            // Point count. Each point is two 16-bit words, bounded by the record
                            // bytes less 6 header bytes and 2 count bytes. Example: a 13-word
                            // record has 26 - 8 = 18 bytes, room for 4 points.
                            short count = SnbdUtil.img_byteswap(readShort(source));
                            if (!fitsIn(count, 4, (record.tag << 1) - 8)) {
                                position += record.tag << 1;
                                seekTo(source, position, 0);
                                break;
                            }
                            int[] xs = new int[count];
                            int[] ys = new int[count];
                            for (int j = 0; j < count; j++) {
                                xs[j] = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcWidth, extentX,
                                        windowOrgX, offsetX, width, 0, srcWidth);
                                ys[j] = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcHeight, extentY,
                                        windowOrgY, offsetY, height, 0, srcHeight);
                            }
                            // The fill comes first, so an outline drawn afterwards lands on top.
                            if (1 == fillBrush) {
                                setWmfColor(graphics, brushColor);
                                graphics.fillPolygon(xs, ys, count);
                            }
                            // Color(int) reads 0xRRGGBB while brushColor is 0x00BBGGRR, but all
                            // three bytes at 255 look the same either way. The outline is
                            // therefore drawn only when the brush colour is white, and that
                            // includes the starting brush.
                            Color color = new Color(brushColor);
                            if (color.getRed() == 255 && color.getGreen() == 255 && color.getBlue() == 255) {
                                setWmfColor(graphics, penColor);
                                graphics.drawPolygon(xs, ys, count);
                            }
                            position += record.tag << 1;
                            break;
                        }
                        case 805: {
                            // Same count check as the polygon case. The points are joined with the
                            // pen colour and are never filled.
                            short count = SnbdUtil.img_byteswap(readShort(source));
                            if (!fitsIn(count, 4, (record.tag << 1) - 8)) {
                                position += record.tag << 1;
                                seekTo(source, position, 0);
                                break;
                            }
                            int[] xs = new int[count];
                            int[] ys = new int[count];
                            for (int j = 0; j < count; j++) {
                                xs[j] = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcWidth, extentX,
                                        windowOrgX, offsetX, width, 0, srcWidth);
                                ys[j] = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcHeight, extentY,
                                        windowOrgY, offsetY, height, 0, srcHeight);
                            }
                            setWmfColor(graphics, penColor);
                            graphics.drawPolyline(xs, ys, count);
                            position += record.tag << 1;
                            break;
                        }
                        case 1048: {
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            // Parameters run bottom, right, top, left. Width and height are
                            // differences of mapped corners, so they follow the same scale as the
                            // position.
                            int w = scaleCoord(params[1], srcWidth, extentX, windowOrgX, offsetX, width, 0, srcWidth)
                                    - scaleCoord(params[3], srcWidth, extentX, windowOrgX, offsetX, width, 0, srcWidth);
                            int h = scaleCoord(params[0], srcHeight, extentY, windowOrgY, offsetY, height, 0, srcHeight)
                                    - scaleCoord(params[2], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                            srcHeight);
                            if (1 == fillBrush) {
                                setWmfColor(graphics, brushColor);
                                graphics.fillOval(
                                        scaleCoord(params[3], srcWidth, extentX, windowOrgX, offsetX, width, 0, srcWidth),
                                        scaleCoord(params[2], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                                srcHeight),
                                        w, h);
                            }
                            setWmfColor(graphics, penColor);
                            graphics.drawOval(
                                    scaleCoord(params[3], srcWidth, extentX, windowOrgX, offsetX, width, 0, srcWidth),
                                    scaleCoord(params[2], srcHeight, extentY, windowOrgY, offsetY, height, 0, srcHeight),
                                    w, h);
                            position += record.tag << 1;
                            break;
                        }
                        case 1049: {
                            SnbdUtil.img_byteswap(readInt(source));
                            params[0] = SnbdUtil.img_byteswap(readShort(source));
                            params[1] = SnbdUtil.img_byteswap(readShort(source));
                            position += record.tag << 1;
                            break;
                        }
                        case 1051: {
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            // Mapped values are stored back into the short params, so a mapped
                            // coordinate beyond 32767 wraps; for example, 40000 becomes -25536.
                            params[0] = (short) scaleCoord(params[0], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                    srcHeight);
                            params[1] = (short) scaleCoord(params[1], srcWidth, extentX, windowOrgX, offsetX, width, 0,
                                    srcWidth);
                            params[2] = (short) scaleCoord(params[2], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                    srcHeight);
                            params[3] = (short) scaleCoord(params[3], srcWidth, extentX, windowOrgX, offsetX, width, 0,
                                    srcWidth);
                            int w = params[1] - params[3];
                            int h = params[0] - params[2];
                            if (1 == fillBrush) {
                                setWmfColor(graphics, brushColor);
                                graphics.fillRect(params[3], params[2], w, h);
                            }
                            setWmfColor(graphics, penColor);
                            graphics.drawRect(params[3], params[2], w, h);
                            position += record.tag << 1;
                            break;
                        }
                        case 1055: {
                            // Paints a single pixel in the record's own colour as a zero-length
                            // line, then restores the pen colour so later outlines are unaffected.
                            int color = SnbdUtil.img_byteswap(readInt(source));
                            params[0] = SnbdUtil.img_byteswap(readShort(source));
                            params[1] = SnbdUtil.img_byteswap(readShort(source));
                            setWmfColor(graphics, color);
                            graphics.drawLine(
                                    scaleCoord(params[1], srcWidth, extentX, windowOrgX, offsetX, width, 0, srcWidth),
                                    scaleCoord(params[0], srcHeight, extentY, windowOrgY, offsetY, height, 0, srcHeight),
                                    scaleCoord(params[1], srcWidth, extentX, windowOrgX, offsetX, width, 0, srcWidth),
                                    scaleCoord(params[0], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                            srcHeight));
                            setWmfColor(graphics, penColor);
                            position += record.tag << 1;
                            break;
                        }
                        case 1313: {
                            // Byte count of the string. An odd count is rounded up because the
                            // string is padded to whole words: 5 reads 6 bytes, so the coordinates
                            // that follow are read from the right place.
                            int length = SnbdUtil.img_byteswap(readShort(source));
                            if (length < 0) {
                                position += record.tag << 1;
                                seekTo(source, position, 0);
                                break;
                            }
                            if (1 == length % 2) {
                                length++;
                            }
                            byte[] chars = new byte[length];
                            for (int j = 0; j < length; j++) {
                                chars[j] = readByte(source);
                            }
                            // Bytes become characters in the platform charset. The y coordinate
                            // follows the text, then x.
                            String text = new String(chars, 0, length);
                            int ty = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcHeight, extentY,
                                    windowOrgY, offsetY, height, 0, srcHeight);
                            int tx = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcWidth, extentX, windowOrgX,
                                    offsetX, width, 0, srcWidth);
                            Rectangle2D stringBounds = graphics.getFont().getStringBounds(text.trim(),
                                    graphics.getFontRenderContext());
                            // Mask 6 centres the text on the reference point by subtracting the
                            // centre x of its bounds. Otherwise bit 2 right-aligns it by
                            // subtracting the full width. Both measure the trimmed text.
                            if (6 == (textAlign & 6)) {
                                tx -= (int) stringBounds.getCenterX();
                            } else if (2 == (textAlign & 2)) {
                                tx -= (int) stringBounds.getMaxX();
                            }
                            // Unless bit 8 is set, the reference point is the top, so one font
                            // height is added to reach a baseline. With bit 8 and bit 1 both set,
                            // the current point is used instead.
                            if (8 != (textAlign & 8) && 24 != (textAlign & 0x18)) {
                                ty += graphics.getFontMetrics().getHeight();
                            } else if (1 == (textAlign & 1)) {
                                tx = point.x;
                                ty = point.y;
                            }
                            setWmfColor(graphics, textColor);
                            graphics.drawString(text, tx, ty);
                            setWmfColor(graphics, penColor);
                            position += record.tag << 1;
                            break;
                        }
                        case 1336: {
                            // When filling, every ring goes into one GeneralPath, filled once at
                            // the end with the default non-zero winding rule. Otherwise each ring
                            // is outlined on its own.
                            GeneralPath fillPath = null;
                            if (1 == fillBrush) {
                                fillPath = new GeneralPath();
                            }
                            // The ring count must fit at 2 bytes per ring within the record bytes
                            // after the 8 of header and count. The point counts together must then
                            // fit at 4 bytes per point in what is left. Example: a 20-word record
                            // has 32 bytes after those 8; 2 rings take 4, leaving 28, room for 7
                            // points.
                            short polyCount = SnbdUtil.img_byteswap(readShort(source));
                            if (!fitsIn(polyCount, 2, (record.tag << 1) - 8)) {
                                position += record.tag << 1;
                                seekTo(source, position, 0);
                                break;
                            }
                            int[] counts = new int[polyCount];
                            for (int j = 0; j < polyCount; j++) {
                                counts[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            if (!countsFitIn(counts, 4, (record.tag << 1) - 8 - polyCount * 2)) {
                                position += record.tag << 1;
                                seekTo(source, position, 0);
                                break;
                            }
                            for (int j = 0; j < polyCount; j++) {
                                int count = counts[j];
                                int[] xs = new int[count];
                                int[] ys = new int[count];
                                for (int k = 0; k < count; k++) {
                                    xs[k] = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcWidth, extentX,
                                            windowOrgX, offsetX, width, 0, srcWidth);
                                    ys[k] = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcHeight, extentY,
                                            windowOrgY, offsetY, height, 0, srcHeight);
                                }
                                if (1 == fillBrush) {
                                    fillPath.moveTo(xs[0], ys[0]);
                                    for (int k = 1; k < count; k++) {
                                        fillPath.lineTo(xs[k], ys[k]);
                                    }
                                } else {
                                    setWmfColor(graphics, penColor);
                                    graphics.drawPolygon(xs, ys, count);
                                }
                            }
                            position += record.tag << 1;
                            if (1 == fillBrush) {
                                setWmfColor(graphics, brushColor);
                                graphics.fill(fillPath);
                            }
                            break;
                        }
                        // Parameters from index 0 are corner height, corner width, bottom, right,
                        // top and left. Each is mapped as a coordinate and passed in reverse order
                        // as x, y, width, height and the two arc sizes.
                        case 1564:
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            if (1 == fillBrush) {
                                setWmfColor(graphics, brushColor);
                                graphics.fillRoundRect(
                                        scaleCoord(params[5], srcWidth, extentX, windowOrgX, offsetX, width, 0, srcWidth),
                                        scaleCoord(params[4], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                                srcHeight),
                                        scaleCoord(params[3], srcWidth, extentX, windowOrgX, offsetX, width, 0, srcWidth),
                                        scaleCoord(params[2], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                                srcHeight),
                                        scaleCoord(params[1], srcWidth, extentX, windowOrgX, offsetX, width, 0, srcWidth),
                                        scaleCoord(params[0], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                                srcHeight));
                            }
                            setWmfColor(graphics, penColor);
                            graphics.drawRoundRect(
                                    scaleCoord(params[5], srcWidth, extentX, windowOrgX, offsetX, width, 0, srcWidth),
                                    scaleCoord(params[4], srcHeight, extentY, windowOrgY, offsetY, height, 0, srcHeight),
                                    scaleCoord(params[3], srcWidth, extentX, windowOrgX, offsetX, width, 0, srcWidth),
                                    scaleCoord(params[2], srcHeight, extentY, windowOrgY, offsetY, height, 0, srcHeight),
                                    scaleCoord(params[1], srcWidth, extentX, windowOrgX, offsetX, width, 0, srcWidth),
                                    scaleCoord(params[0], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                            srcHeight));
                            position += record.tag << 1;
                            break;
                        case 1565: {
                            // After a dropped 32-bit value, this reads height, width, y and x.
                            // Height and width are mapped with zero offset because they are sizes,
                            // and the area is filled with the brush colour.
                            SnbdUtil.img_byteswap(readInt(source));
                            Rectangle rectangle = new Rectangle();
                            rectangle.height = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcHeight, extentY,
                                    windowOrgY, 0, height, 0, srcHeight);
                            rectangle.width = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcWidth, extentX,
                                    windowOrgX, 0, width, 0, srcWidth);
                            rectangle.y = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcHeight, extentY,
                                    windowOrgY, offsetY, height, 0, srcHeight);
                            rectangle.x = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcWidth, extentX,
                                    windowOrgX, offsetX, width, 0, srcWidth);
                            setWmfColor(graphics, brushColor);
                            graphics.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
                            setWmfColor(graphics, penColor);
                            position += record.tag << 1;
                            break;
                        }
                        case 1583: {
                            Rectangle rectangle = new Rectangle();
                            // One word is skipped, then x, y, width, height, a byte count and the
                            // text are read. The text is drawn at the mapped x and y in the text
                            // colour.
                            SnbdUtil.img_byteswap(readShort(source));
                            rectangle.x = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcWidth, extentX,
                                    windowOrgX, offsetX, width, 0, srcWidth);
                            rectangle.y = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcHeight, extentY,
                                    windowOrgY, offsetY, height, 0, srcHeight);
                            rectangle.width = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcWidth, extentX,
                                    windowOrgX, offsetX, width, 0, srcWidth);
                            rectangle.height = scaleCoord(SnbdUtil.img_byteswap(readShort(source)), srcHeight, extentY,
                                    windowOrgY, offsetY, height, 0, srcHeight);
                            short length = SnbdUtil.img_byteswap(readShort(source));
                            if (length < 0) {
                                position += record.tag << 1;
                                seekTo(source, position, 0);
                                break;
                            }
                            byte[] chars = new byte[length];
                            for (int j = 0; j < length; j++) {
                                chars[j] = readByte(source);
                            }
                            setWmfColor(graphics, textColor);
                            graphics.drawString(new String(chars, 0, length), rectangle.x, rectangle.y);
                            setWmfColor(graphics, penColor);
                            position += record.tag << 1;
                            break;
                        }
                        case 2071:
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            position += record.tag << 1;
                            break;
                        case 2074:
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            position += record.tag << 1;
                            break;
                        case 2096:
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            position += record.tag << 1;
                            break;
                        case 2338:
                        case 2851: {
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            // The position comes from params 0 and 1 through the mappings, while
                            // width and height are raw parameter differences with no scaling.
                            Rectangle rectangle = new Rectangle();
                            rectangle.x = scaleCoord(params[0], srcWidth, extentX, windowOrgX, offsetX, width, 0,
                                    srcWidth);
                            rectangle.y = scaleCoord(params[1], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                    srcHeight);
                            rectangle.width = params[2] - params[0];
                            rectangle.height = params[3] - params[1];
                            int length = (record.tag << 1) - paramCount * 2 - 6;
                            byte[] bitmap = new byte[length];
                            for (int k = 0; k < length; k++) {
                                bitmap[k] = readByte(source);
                            }
                            // A decode result of 0 or more means the bitmap is ready. cropMode 1
                            // limits drawing to the caller's crop rectangle before the display
                            // call.
                            if (snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(bitmap)),
                                    0) >= 0) {
                                if (1 == cropMode) {
                                    snowbnd.IMG_set_croprect(cropX, cropY, cropWidth, cropHeight);
                                }
                                snowbnd.IMG_display_bitmap(graphics, rectangle.x, rectangle.y, rectangle.width,
                                        rectangle.height);
                            }
                            position += record.tag << 1;
                            break;
                        }
                        case 2368: {
                            for (int j = 0; j < 8; j++) {
                                // Eight fixed words come before the bitmap, so its length is the
                                // record bytes less 6 header bytes and 16 parameter bytes; a
                                // 100-word record leaves 200 - 22 = 178.
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            Rectangle rectangle = new Rectangle();
                            rectangle.x = scaleCoord(params[7], srcWidth, extentX, windowOrgX, offsetX, width, 0,
                                    srcWidth);
                            rectangle.y = scaleCoord(params[6], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                    srcHeight);
                            rectangle.width = scaleCoord(params[5], srcWidth, extentX, windowOrgX, offsetX, width, 0,
                                    srcWidth);
                            rectangle.height = scaleCoord(params[4], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                    srcHeight);
                            // The bitmap is read and drawn only when both mapped far-corner values
                            // are positive. Otherwise just one more word is read.
                            if (0 < rectangle.height && 0 < rectangle.width) {
                                int length = (record.tag << 1) - 22;
                                if (length < 0) {
                                    position += record.tag << 1;
                                    seekTo(source, position, 0);
                                    break;
                                }
                                byte[] bitmap = new byte[length];
                                for (int k = 0; k < length; k++) {
                                    bitmap[k] = readByte(source);
                                }
                                if (snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(bitmap)),
                                        0) >= 0) {
                                    // Two particular value pairs in the first two words select
                                    // plain painting or XOR against black for this draw. Paint
                                    // mode is restored afterwards, so later records draw normally.
                                    if (198 == params[0] && 136 == params[1]) {
                                        graphics.setPaintMode();
                                    } else if (134 == params[0] && 238 == params[1]) {
                                        graphics.setXORMode(Color.black);
                                    }
                                    if (1 == cropMode) {
                                        snowbnd.IMG_set_croprect(cropX, cropY, cropWidth, cropHeight);
                                    }
                                    // params 5 and 4 were mapped as the far corner, so width and
                                    // height are that corner minus the near one.
                                    snowbnd.IMG_display_bitmap(graphics, rectangle.x, rectangle.y,
                                            rectangle.width - rectangle.x, rectangle.height - rectangle.y);
                                    graphics.setPaintMode();
                                }
                            } else {
                                params[0] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            position += record.tag << 1;
                            break;
                        }
                        case 2610: {
                            setWmfColor(graphics, textColor);
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            // Parameter layout: y, x, character count, option flags, a 4-word
                            // rectangle when the flags are non-zero, the characters two to a word,
                            // then optional advances, one per character.
                            int tx = scaleCoord(params[1], srcWidth, extentX, windowOrgX, offsetX, width, 0, srcWidth);
                            int ty = scaleCoord(params[0], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                    srcHeight);
                            if (8 != (textAlign & 8) && 24 != (textAlign & 0x18)) {
                                ty += graphics.getFontMetrics().getHeight();
                            } else if (1 == (textAlign & 1)) {
                                tx = point.x;
                                ty = point.y;
                            }
                            short length = params[2];
                            int rectWords = 0;
                            // params[3] is reused as the word offset of the rectangle, 0 or 4, so
                            // the character unpacking below skips it.
                            if (0 != params[3]) {
                                rectWords = 4;
                                params[3] = 4;
                            }
                            // Advances start after the 4 fixed words, the rectangle and the
                            // character words. With 5 characters and no rectangle, the characters
                            // take (5 + 1) / 2 = 3 words, so advances start at word 7 and need 7 +
                            // 5 = 12 parameter words.
                            int dxStart = rectWords + ((params[2] + 1) / 2 + 4);
                            int[] dx = null;
                            if (dxStart + length <= paramCount) {
                                dx = new int[length + 2];
                                for (int m = 0; m < length; m++) {
                                    dx[m] = scaleCoord(params[m + dxStart], srcWidth, extentX, 0, 0, width, 0, srcWidth);
                                }
                            }
                            // Two spare entries absorb the extra character when the count is odd,
                            // because each step writes a pair. The low byte of each word is the
                            // earlier character.
                            char[] chars = new char[length + 2];
                            int word = 0;
                            int charIndex = 0;
                            while (charIndex < length + 1) {
                                chars[charIndex + 1] = (char) (params[word + 4 + params[3]] >> 8 & 0xff);
                                chars[charIndex] = (char) (params[word + 4 + params[3]] & 0xff);
                                charIndex += 2;
                                word++;
                            }
                            // With advances present, each character is placed at the running sum
                            // of the mapped advances. Without them, the string is drawn in one
                            // call.
                            if (dxStart + length <= paramCount) {
                                int advance = 0;
                                for (int n = 0; n < length; n++) {
                                    graphics.drawChars(chars, n, 1, tx + advance, ty);
                                    advance += dx[n];
                                }
                            } else {
                                graphics.drawString(new String(chars, 0, length), tx, ty);
                            }
                            setWmfColor(graphics, penColor);
                            position += record.tag << 1;
                            break;
                        }
                        case 2881: {
                            // Ten fixed words. The last four, read in reverse, are target x, y,
                            // width and height; the size is mapped with a zero origin. A negative
                            // height moves y up by that amount. The bitmap follows 6 header bytes
                            // and 20 parameter bytes.
                            for (int j = 0; j < 10; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            Rectangle rectangle = new Rectangle();
                            rectangle.x = scaleCoord(params[9], srcWidth, extentX, windowOrgX, offsetX, width, 0,
                                    srcWidth);
                            rectangle.y = scaleCoord(params[8], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                    srcHeight);
                            rectangle.width = scaleCoord(params[7], srcWidth, extentX, 0, 0, width, 0, srcWidth);
                            rectangle.height = scaleCoord(params[6], srcHeight, extentY, 0, 0, height, 0, srcHeight);
                            if (rectangle.height < 0) {
                                rectangle.y += rectangle.height;
                            }
                            int length = (record.tag << 1) - 26;
                            if (length < 0) {
                                position += record.tag << 1;
                                seekTo(source, position, 0);
                                break;
                            }
                            byte[] bitmap = new byte[length];
                            // The whole bitmap is copied in one step. From an array, bytes past
                            // the end of the data stay zero.
                            readBytes(source, bitmap, 0, length);
                            if (snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(bitmap)),
                                    0) >= 0) {
                                if (1 == cropMode) {
                                    snowbnd.IMG_set_croprect(cropX, cropY, cropWidth, cropHeight);
                                }
                                snowbnd.IMG_display_bitmap(graphics, rectangle.x, rectangle.y, rectangle.width,
                                        rectangle.height);
                            }
                            position += record.tag << 1;
                            break;
                        }
                        case 3379: {
                            // Nine fixed words. The size is taken unmapped and only multiplied by
                            // bitmapScale, which stays 1.0 in this method. The bitmap starts after
                            // 6 + 18 = 24 bytes.
                            for (int j = 0; j < 9; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            Rectangle rectangle = new Rectangle();
                            rectangle.x = scaleCoord(params[8], srcWidth, extentX, windowOrgX, offsetX, width, 0,
                                    srcWidth);
                            rectangle.y = scaleCoord(params[7], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                    srcHeight);
                            rectangle.width = (int) (params[6] * bitmapScale);
                            rectangle.height = (int) (params[5] * bitmapScale);
                            int length = (record.tag << 1) - 24;
                            if (length < 0) {
                                position += record.tag << 1;
                                seekTo(source, position, 0);
                                break;
                            }
                            byte[] bitmap = new byte[length];
                            for (int k = 0; k < length; k++) {
                                bitmap[k] = readByte(source);
                            }
                            if (snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(bitmap)),
                                    0) >= 0) {
                                if (1 == cropMode) {
                                    snowbnd.IMG_set_croprect(cropX, cropY, cropWidth, cropHeight);
                                }
                                snowbnd.IMG_display_bitmap(graphics, rectangle.x, rectangle.y, rectangle.width,
                                        rectangle.height);
                            }
                            position += record.tag << 1;
                            break;
                        }
                        case 3907: {
                            // Eleven fixed words. The mapped size is replaced by the full
                            // destination width and height, so this bitmap is drawn at output
                            // size. 6 + 22 = 28 bytes come before it.
                            for (int j = 0; j < 11; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            Rectangle rectangle = new Rectangle();
                            rectangle.x = scaleCoord(params[10], srcWidth, extentX, windowOrgX, offsetX, width, 0,
                                    srcWidth);
                            rectangle.y = scaleCoord(params[9], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                    srcHeight);
                            rectangle.width = scaleCoord(params[8], srcWidth, extentX, windowOrgX, offsetX, width, 0,
                                    srcWidth);
                            rectangle.height = scaleCoord(params[7], srcHeight, extentY, windowOrgY, offsetY, height, 0,
                                    srcHeight);
                            rectangle.width = width;
                            rectangle.height = height;
                            int length = (record.tag << 1) - 28;
                            if (length < 0) {
                                position += record.tag << 1;
                                seekTo(source, position, 0);
                                break;
                            }
                            byte[] bitmap = new byte[length];
                            readBytes(source, bitmap, 0, length);
                            if (snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(bitmap)),
                                    0) >= 0) {
                                if (1 == cropMode) {
                                    snowbnd.IMG_set_croprect(cropX, cropY, cropWidth, cropHeight);
                                }
                                snowbnd.IMG_display_bitmap(graphics, rectangle.x, rectangle.y, rectangle.width,
                                        rectangle.height);
                            }
                            position += record.tag << 1;
                            break;
                        }
                        default:
                            // Unknown functions are skipped by reading their parameter words.
                            for (int j = 0; j < paramCount; j++) {
                                params[j] = SnbdUtil.img_byteswap(readShort(source));
                            }
                            position += record.tag << 1;
                            break;
                    }
                    // Every record with parameters ends here, so the checks below see only records
                    // of three words or fewer.
                    continue;
                }
                // A zero length marks the end of the record list.
                if (0 == record.tag) {
                    position = metaHeader.position;
                    continue;
                }
                // A header-only record has nothing left to read, but its size is still added.
                position += record.tag << 1;
            }
        } else {
            // Enhanced metafile: record sizes are counted in bytes.
            while (position < metaHeader.position - 8) {
                int[] params = null;
                // Enhanced records begin with a 32-bit type, kept as a short in record.size, and a
                // byte length, kept in record.tag. The parameters are the length less 8, counted
                // in 32-bit words.
                record.size = (short) SnbdUtil.img_byteswap(readInt(source));
                record.tag = SnbdUtil.img_byteswap(readInt(source));
                int paramCount = record.tag / 4 - 2;
                // A length past the end marker forces type 0, which ends the loop.
                if (metaHeader.position < record.tag) {
                    record.size = 0;
                }
                if (0 < paramCount) {
                    // params stays null for a header-only record, so any case that writes
                    // params[0] expects its record to carry parameters.
                    params = new int[paramCount];
                }
                switch (record.size) {
                    case 0:
                        position = metaHeader.position;
                        continue;
                    case 1:
                    case 2:
                    case 5:
                    case 13:
                    case 14:
                    case 16:
                    case 17:
                    case 21:
                    case 23:
                    case 26:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 41:
                    case 50:
                    case 51:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 67:
                    case 70:
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                    case 75:
                    case 78:
                    case 79:
                    case 92:
                    case 93:
                    case 94:
                    case 96:
                    case 97:
                    case 115:
                        // Recognised types that draw nothing: their words are read so the stream
                        // reaches the next record.
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        position += record.tag;
                        continue;
                    case 3: {
                        // The record's bounds become a temporary clip. x and y go through the
                        // extents, viewport over window. Width and height are mapped right and
                        // bottom values less the mapped left and top.
                        Rectangle bounds = new Rectangle();
                        bounds.x = SnbdUtil.img_byteswap(readInt(source));
                        bounds.y = SnbdUtil.img_byteswap(readInt(source));
                        bounds.width = SnbdUtil.img_byteswap(readInt(source));
                        bounds.height = SnbdUtil.img_byteswap(readInt(source));
                        Rectangle clip = new Rectangle();
                        clip.x = scaleCoord(bounds.x, extentX, windowExtX, windowOrgX, offsetX, width,
                                header.headerSize, srcWidth);
                        clip.y = scaleCoord(bounds.y, extentY, windowExtY, windowOrgY, offsetY, height,
                                header.pageCount, srcHeight);
                        clip.width = scaleCoord(bounds.width, srcWidth, extentX, windowOrgX, offsetX, width,
                                header.headerSize, srcWidth)
                                - scaleCoord(bounds.x, srcWidth, extentX, windowOrgX, offsetX, width, header.headerSize,
                                        srcWidth);
                        clip.height = scaleCoord(bounds.height, srcHeight, extentY, windowOrgY, offsetY, height,
                                header.pageCount, srcHeight)
                                - scaleCoord(bounds.y, srcHeight, extentY, windowOrgY, offsetY, height, header.pageCount,
                                        srcHeight);
                        graphics.setClip(clip);
                        // Points are pairs of 32-bit values after 8 header bytes, 16 bounds bytes
                        // and 4 count bytes, hence 8 bytes each out of the length less 28.
                        int count = SnbdUtil.img_byteswap(readInt(source));
                        if (!fitsIn(count, 8, record.tag - 28)) {
                            graphics.setClip(clipBounds);
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        int[] xs = new int[count];
                        int[] ys = new int[count];
                        for (int j = 0; j < count; j++) {
                            params[0] = SnbdUtil.img_byteswap(readInt(source));
                            params[1] = SnbdUtil.img_byteswap(readInt(source));
                            // Transformed points are truncated to 16 bits before mapping, so 40000
                            // wraps to -25536. Cases 27 and 8 do the same, while most other point
                            // cases keep the full int.
                            short sx = (short) (int) (params[0] * transform.scaleX + params[1] * transform.translateX
                                    + transform.skewX);
                            short sy = (short) (int) (params[0] * transform.scaleY + params[1] * transform.translateY
                                    + transform.skewY);
                            xs[j] = scaleCoord(sx, extentX, windowExtX, windowOrgX, offsetX, width, header.headerSize,
                                    srcWidth);
                            ys[j] = scaleCoord(sy, extentY, windowExtY, windowOrgY, offsetY, height, header.pageCount,
                                    srcHeight);
                            // Inside a path, the points extend it. The first point starts a new
                            // figure only while the path is still empty; otherwise it joins the
                            // figure already there.
                            if (1 == inPath) {
                                if (j == 0 && null == path.getCurrentPoint()) {
                                    path.moveTo(xs[j], ys[j]);
                                } else {
                                    path.lineTo(xs[j], ys[j]);
                                }
                            }
                        }
                        if (1 == fillBrush && 0 == inPath) {
                            setWmfColor(graphics, brushColor);
                            graphics.fillPolygon(xs, ys, count - 1);
                        }
                        if (0 == inPath) {
                            setWmfColor(graphics, penColor);
                            graphics.drawPolygon(xs, ys, count);
                        }
                        graphics.setClip(clipBounds);
                        position += record.tag;
                        continue;
                    }
                    case 4: {
                        // Skips the 16-byte bounds. The count check and point reading then match
                        // the previous case, but without the 16-bit truncation.
                        seekTo(source, 16, 1);
                        int count = SnbdUtil.img_byteswap(readInt(source));
                        if (!fitsIn(count, 8, record.tag - 28)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        int[] xs = new int[count];
                        int[] ys = new int[count];
                        for (int j = 0; j < count; j++) {
                            params[0] = SnbdUtil.img_byteswap(readInt(source));
                            params[1] = SnbdUtil.img_byteswap(readInt(source));
                            int tx = (int) (params[0] * transform.scaleX + params[1] * transform.translateX
                                    + transform.skewX);
                            int ty = (int) (params[0] * transform.scaleY + params[1] * transform.translateY
                                    + transform.skewY);
                            xs[j] = scaleCoord(tx, extentX, windowExtX, windowOrgX, offsetX, width, header.headerSize,
                                    srcWidth);
                            ys[j] = scaleCoord(ty, extentY, windowExtY, windowOrgY, offsetY, height, header.pageCount,
                                    srcHeight);
                            if (1 == inPath) {
                                if (j == 0 && null == path.getCurrentPoint()) {
                                    path.moveTo(xs[j], ys[j]);
                                } else {
                                    path.lineTo(xs[j], ys[j]);
                                }
                            }
                        }
                        // The last point becomes the current point for later line-to and curve-to
                        // records.
                        point.x = xs[count - 1];
                        point.y = ys[count - 1];
                        if (0 == inPath) {
                            setWmfColor(graphics, penColor);
                            graphics.drawPolyline(xs, ys, count);
                        }
                        position += record.tag;
                        continue;
                    }
                    case 6: {
                        seekTo(source, 16, 1);
                        int count = SnbdUtil.img_byteswap(readInt(source));
                        if (!fitsIn(count, 8, record.tag - 28)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        // An extra slot holds the current point as the start, so count new points
                        // give count segments.
                        int[] xs = new int[count + 1];
                        int[] ys = new int[count + 1];
                        setWmfColor(graphics, penColor);
                        xs[0] = point.x;
                        ys[0] = point.y;
                        // Inside a path, the current point starts a figure on an empty path and is
                        // otherwise joined with a line.
                        if (1 == inPath) {
                            if (null == path.getCurrentPoint()) {
                                path.moveTo(xs[0], ys[0]);
                            } else {
                                path.lineTo(xs[0], ys[0]);
                            }
                        }
                        for (int j = 1; j < count + 1; j++) {
                            params[0] = SnbdUtil.img_byteswap(readInt(source));
                            params[1] = SnbdUtil.img_byteswap(readInt(source));
                            int tx = (int) (params[0] * transform.scaleX + params[1] * transform.translateX
                                    + transform.skewX);
                            int ty = (int) (params[0] * transform.scaleY + params[1] * transform.translateY
                                    + transform.skewY);
                            xs[j] = scaleCoord(tx, extentX, windowExtX, windowOrgX, offsetX, width, header.headerSize,
                                    srcWidth);
                            ys[j] = scaleCoord(ty, extentY, windowExtY, windowOrgY, offsetY, height, header.pageCount,
                                    srcHeight);
                            if (1 == inPath) {
                                path.lineTo(xs[j], ys[j]);
                            } else {
                                graphics.drawLine(xs[j - 1], ys[j - 1], xs[j], ys[j]);
                            }
                        }
                        point.x = xs[count];
                        point.y = ys[count];
                        position += record.tag;
                        continue;
                    }
                    case 7: {
                        // The ring count comes right after the header, with no bounds skipped, at
                        // 4 bytes per ring out of the length less 12; points take 8 bytes each
                        // from what remains. Example: length 60 leaves 48; 2 rings take 8, leaving
                        // room for 5 points.
                        int polyCount = SnbdUtil.img_byteswap(readInt(source));
                        if (!fitsIn(polyCount, 4, record.tag - 12)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        int[] counts = new int[polyCount];
                        for (int j = 0; j < polyCount; j++) {
                            counts[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        if (!countsFitIn(counts, 8, record.tag - 12 - polyCount * 4)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        for (int j = 0; j < polyCount; j++) {
                            int count = counts[j];
                            int[] xs = new int[count];
                            int[] ys = new int[count];
                            for (int k = 0; k < count; k++) {
                                params[0] = SnbdUtil.img_byteswap(readInt(source));
                                params[1] = SnbdUtil.img_byteswap(readInt(source));
                                int tx = (int) (params[0] * transform.scaleX + params[1] * transform.translateX
                                        + transform.skewX);
                                int ty = (int) (params[0] * transform.scaleY + params[1] * transform.translateY
                                        + transform.skewY);
                                xs[k] = scaleCoord(tx, extentX, windowExtX, windowOrgX, offsetX, width,
                                        header.headerSize, srcWidth);
                                ys[k] = scaleCoord(ty, extentY, windowExtY, windowOrgY, offsetY, height,
                                        header.pageCount, srcHeight);
                                if (1 == inPath) {
                                    if (k == 0 && null == path.getCurrentPoint()) {
                                        path.moveTo(xs[k], ys[k]);
                                    } else {
                                        path.lineTo(xs[k], ys[k]);
                                    }
                                }
                            }
                            point.x = xs[count - 1];
                            point.y = ys[count - 1];
                            if (0 == inPath) {
                                setWmfColor(graphics, penColor);
                                graphics.drawPolyline(xs, ys, count);
                            }
                        }
                        position += record.tag;
                        continue;
                    }
                    case 8: {
                        // Same layout and checks as the previous case, but the rings are closed,
                        // filled when fillBrush is 1 outside a path, and truncated to 16 bits
                        // after the transform.
                        int polyCount = SnbdUtil.img_byteswap(readInt(source));
                        if (!fitsIn(polyCount, 4, record.tag - 12)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        int[] counts = new int[polyCount];
                        for (int j = 0; j < polyCount; j++) {
                            counts[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        if (!countsFitIn(counts, 8, record.tag - 12 - polyCount * 4)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        for (int j = 0; j < polyCount; j++) {
                            int count = counts[j];
                            int[] xs = new int[count];
                            int[] ys = new int[count];
                            for (int k = 0; k < count; k++) {
                                params[0] = SnbdUtil.img_byteswap(readInt(source));
                                params[1] = SnbdUtil.img_byteswap(readInt(source));
                                short sx = (short) (int) (params[0] * transform.scaleX + params[1] * transform.translateX
                                        + transform.skewX);
                                short sy = (short) (int) (params[0] * transform.scaleY + params[1] * transform.translateY
                                        + transform.skewY);
                                xs[k] = scaleCoord(sx, extentX, windowExtX, windowOrgX, offsetX, width,
                                        header.headerSize, srcWidth);
                                ys[k] = scaleCoord(sy, extentY, windowExtY, windowOrgY, offsetY, height,
                                        header.pageCount, srcHeight);
                                if (1 == inPath) {
                                    if (k == 0 && null == path.getCurrentPoint()) {
                                        path.moveTo(xs[k], ys[k]);
                                    } else {
                                        path.lineTo(xs[k], ys[k]);
                                    }
                                }
                            }
                            if (1 == fillBrush && 0 == inPath) {
                                setWmfColor(graphics, brushColor);
                                graphics.fillPolygon(xs, ys, count);
                            }
                            if (0 == inPath) {
                                setWmfColor(graphics, penColor);
                                graphics.drawPolygon(xs, ys, count);
                            }
                        }
                        position += record.tag;
                        continue;
                    }
                    case 9:
                        // Window extents are the denominators in the mappings that pass them, so
                        // doubling them halves the drawing.
                        windowExtX = SnbdUtil.img_byteswap(readInt(source));
                        windowExtY = SnbdUtil.img_byteswap(readInt(source));
                        position += record.tag;
                        continue;
                    case 10:
                        // The origin is also written into the transform's translation terms, which
                        // cancels out for transformed points: with an identity transform, origin
                        // 100 and x 150, the transform gives 250 and scaleCoord subtracts 100 back
                        // to 150.
                        windowOrgX = SnbdUtil.img_byteswap(readInt(source));
                        windowOrgY = SnbdUtil.img_byteswap(readInt(source));
                        transform.skewX = windowOrgX;
                        transform.skewY = windowOrgY;
                        position += record.tag;
                        continue;
                    case 11:
                        // These extents are the numerators wherever window extents are the
                        // denominators, and the denominators in the mappings that take srcWidth or
                        // srcHeight as numerator.
                        extentX = SnbdUtil.img_byteswap(readInt(source));
                        extentY = SnbdUtil.img_byteswap(readInt(source));
                        position += record.tag;
                        continue;
                    case 12:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        position += record.tag;
                        continue;
                    case 15: {
                        // Set-pixel: a zero-length line in the record's colour, with the pen
                        // colour restored afterwards.
                        int color = SnbdUtil.img_byteswap(readInt(source));
                        params[0] = SnbdUtil.img_byteswap(readInt(source));
                        params[1] = SnbdUtil.img_byteswap(readInt(source));
                        setWmfColor(graphics, color);
                        graphics.drawLine(
                                scaleCoord(params[0], extentX, windowExtX, windowOrgX, offsetX, width, header.headerSize,
                                        srcWidth),
                                scaleCoord(params[1], extentY, windowExtY, windowOrgY, offsetY, height, header.pageCount,
                                        srcHeight),
                                scaleCoord(params[0], extentX, windowExtX, windowOrgX, offsetX, width, header.headerSize,
                                        srcWidth),
                                scaleCoord(params[1], extentY, windowExtY, windowOrgY, offsetY, height, header.pageCount,
                                        srcHeight));
                        setWmfColor(graphics, penColor);
                        position += record.tag;
                        continue;
                    }
                    case 18:
                        params[0] = SnbdUtil.img_byteswap(readInt(source));
                        position += record.tag;
                        continue;
                    case 19:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        // Value 1 selects even-odd filling, and anything else selects non-zero
                        // winding. The Bezier cases create their curves with windingRule too.
                        if (1 == params[0]) {
                            windingRule = 0;
                            path.setWindingRule(windingRule);
                        } else {
                            windingRule = 1;
                            path.setWindingRule(windingRule);
                        }
                        position += record.tag;
                        continue;
                    case 20:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        position += record.tag;
                        continue;
                    case 22:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        // Kept for the text case, with bit meanings as in the TA_ values.
                        textAlign = params[0];
                        position += record.tag;
                        continue;
                    case 24:
                        textColor = SnbdUtil.img_byteswap(readInt(source));
                        position += record.tag;
                        continue;
                    case 25:
                        // Sets the graphics colour directly without updating penColor, so it lasts
                        // only until the next setWmfColor call.
                        setWmfColor(graphics, SnbdUtil.img_byteswap(readInt(source)));
                        position += record.tag;
                        continue;
                    case 27: {
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        // Moves the current point through the transform and mapping. Inside a
                        // path, it also starts a new figure there.
                        short sx = (short) (int) (params[0] * transform.scaleX + params[1] * transform.translateX
                                + transform.skewX);
                        short sy = (short) (int) (params[0] * transform.scaleY + params[1] * transform.translateY
                                + transform.skewY);
                        point.x = scaleCoord(sx, extentX, windowExtX, windowOrgX, offsetX, width, header.headerSize,
                                srcWidth);
                        point.y = scaleCoord(sy, extentY, windowExtY, windowOrgY, offsetY, height, header.pageCount,
                                srcHeight);
                        if (1 == inPath) {
                            path.moveTo(point.x, point.y);
                        }
                        position += record.tag;
                        continue;
                    }
                    case 33:
                        // Only the depth is tracked. No transform, colour or clip is saved.
                        saveDepth++;
                        position += record.tag;
                        continue;
                    case 34:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        // The restore value is signed, so -1 steps back one level. After two
                        // saves, a depth of 2 drops to 1 and keeps the transform, while -2 reaches
                        // 0 and resets it to identity.
                        saveDepth += params[0];
                        if (0 >= saveDepth) {
                            transform.scaleX = 1.0;
                            transform.translateY = 1.0;
                            transform.scaleY = 0.0;
                            transform.translateX = 0.0;
                            transform.skewX = 0.0;
                            transform.skewY = 0.0;
                        }
                        position += record.tag;
                        continue;
                    case 35:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        // The six 32-bit values are floats in the file, and intBitsToFloat
                        // reinterprets their bits without numeric conversion.
                        transform.scaleX = Float.intBitsToFloat(params[0]);
                        transform.scaleY = Float.intBitsToFloat(params[1]);
                        transform.translateX = Float.intBitsToFloat(params[2]);
                        transform.translateY = Float.intBitsToFloat(params[3]);
                        transform.skewX = Float.intBitsToFloat(params[4]);
                        transform.skewY = Float.intBitsToFloat(params[5]);
                        position += record.tag;
                        continue;
                    case 36:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        // params[6] picks the mode. 1 resets to identity. 2 and 3 multiply the
                        // four linear terms one by one and add the translations, term by term
                        // rather than as a matrix product. 4 replaces all six, and other values
                        // leave the transform as it is.
                        switch (params[6]) {
                            case 1:
                                transform.scaleX = 1.0;
                                transform.translateY = 1.0;
                                transform.scaleY = 0.0;
                                transform.translateX = 0.0;
                                transform.skewX = 0.0;
                                transform.skewY = 0.0;
                                break;
                            case 2:
                            case 3:
                                transform.scaleX *= (double) Float.intBitsToFloat(params[0]);
                                transform.scaleY *= (double) Float.intBitsToFloat(params[1]);
                                transform.translateX *= (double) Float.intBitsToFloat(params[2]);
                                transform.translateY *= (double) Float.intBitsToFloat(params[3]);
                                transform.skewX += (double) Float.intBitsToFloat(params[4]);
                                transform.skewY += (double) Float.intBitsToFloat(params[5]);
                                break;
                            case 4:
                                transform.scaleX = Float.intBitsToFloat(params[0]);
                                transform.scaleY = Float.intBitsToFloat(params[1]);
                                transform.translateX = Float.intBitsToFloat(params[2]);
                                transform.translateY = Float.intBitsToFloat(params[3]);
                                transform.skewX = Float.intBitsToFloat(params[4]);
                                transform.skewY = Float.intBitsToFloat(params[5]);
                                break;
                            default:
                                break;
                        }
                        position += record.tag;
                        continue;
                    case 37:
                        // The top byte is cleared before the range check. The bound is
                        // metaHeader.code, so indices from 0 to code - 1 qualify.
                        params[0] = SnbdUtil.img_byteswap(readInt(source)) & 0xffffff;
                        if (0 <= params[0] && params[0] < metaHeader.code) {
                            switch (objects[params[0]].number) {
                                case 0: {
                                    DeviceInfo fontSpec = objects[params[0]].device;
                                    int style = 0;
                                    if (1 == fontSpec.italic) {
                                        style |= 2;
                                    }
                                    if (fontSpec.weight > 600) {
                                        style |= 1;
                                    }
                                    // Unlike the 16-bit select, the face name is trimmed. A
                                    // non-zero rotation in degrees rotates the glyphs by its
                                    // negative: rotation 90 gives an angle of -pi/2.
                                    Font font = new Font(new String(fontSpec.faceName).trim(), style, fontSpec.height);
                                    if (fontSpec.rotation != 0) {
                                        font = font.deriveFont(AffineTransform.getRotateInstance(3.141592653589793
                                                * -fontSpec.rotation / 180.0));
                                    }
                                    graphics.setFont(font);
                                    break;
                                }
                                case 1: {
                                    PointInfo pen = objects[params[0]].point;
                                    // Selecting a pen also sets the fill flag from the pen style,
                                    // so a positive pen style stops later shapes from being
                                    // filled.
                                    if (0 < pen.style) {
                                        fillBrush = 0;
                                    } else {
                                        fillBrush = 1;
                                    }
                                    setWmfColor(graphics, pen.color);
                                    penColor = pen.color;
                                    // Style 0 keeps a 1-pixel stroke. Otherwise the width in
                                    // origin.x is scaled by scaleX and mapped with srcWidth over
                                    // extentX when bit 0x10000 is set, or scaled by translateY and
                                    // mapped with extentX over windowExtX when it is clear.
                                    int strokeWidth = 1;
                                    if (0 != pen.style) {
                                        if (0 != (pen.style & 0x10000)) {
                                            strokeWidth = scaleCoord((int) (pen.origin.x * transform.scaleX), srcWidth,
                                                    extentX, 0, 0, width, 0, srcWidth);
                                        } else {
                                            strokeWidth = scaleCoord((int) (pen.origin.x * transform.translateY),
                                                    extentX, windowExtX, 0, 0, width, 0, srcWidth);
                                        }
                                    }
                                    graphics.setStroke(new BasicStroke(strokeWidth));
                                    break;
                                }
                                case 2: {
                                    Triple brush = objects[params[0]].dimensions;
                                    if (0 < brush.style) {
                                        fillBrush = 0;
                                    } else {
                                        fillBrush = 1;
                                    }
                                    setWmfColor(graphics, brush.color);
                                    brushColor = brush.color;
                                    // Brush selection resets the stroke to 1, so shapes after it
                                    // are outlined thinly whatever pen came before.
                                    graphics.setStroke(new BasicStroke(1.0F));
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        position += record.tag;
                        continue;
                    case 38: {
                        // Enhanced create records name their slot. An index outside the table
                        // skips the record by seeking to its end.
                        int slot = SnbdUtil.img_byteswap(readInt(source));
                        if (!hasSlot(objects, slot)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        objects[slot].number = 1;
                        objects[slot].point = new PointInfo();
                        objects[slot].point.origin = new Point();
                        // Fields in file order: style, width, a second width value, colour. Unlike
                        // the 16-bit pen, the width is mapped only when the pen is selected.
                        objects[slot].point.style = SnbdUtil.img_byteswap(readInt(source));
                        objects[slot].point.origin.x = SnbdUtil.img_byteswap(readInt(source));
                        objects[slot].point.origin.y = SnbdUtil.img_byteswap(readInt(source));
                        objects[slot].point.color = SnbdUtil.img_byteswap(readInt(source));
                        position += record.tag;
                        continue;
                    }
                    case 39: {
                        int slot = SnbdUtil.img_byteswap(readInt(source));
                        if (!hasSlot(objects, slot)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        objects[slot].number = 2;
                        objects[slot].dimensions = new Triple();
                        objects[slot].dimensions.style = SnbdUtil.img_byteswap(readInt(source));
                        objects[slot].dimensions.color = SnbdUtil.img_byteswap(readInt(source));
                        objects[slot].dimensions.hatch = SnbdUtil.img_byteswap(readInt(source));
                        position += record.tag;
                        continue;
                    }
                    case 40:
                        if (0 < paramCount) {
                            // The mask keeps the index non-negative, so the upper-bound check
                            // alone keeps it inside the table.
                            params[0] = SnbdUtil.img_byteswap(readInt(source)) & 0xffffff;
                            if (objects.length > params[0]) {
                                objects[params[0]].number = -1;
                            }
                        }
                        position += record.tag;
                        continue;
                    case 42: {
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        // Parameters are left, top, right and bottom. The ellipse is filled and
                        // outlined on the mapped box whether or not a path is open.
                        int w = scaleCoord(params[2], srcWidth, extentX, windowOrgX, offsetX, width, header.headerSize,
                                srcWidth)
                                - scaleCoord(params[0], srcWidth, extentX, windowOrgX, offsetX, width, header.headerSize,
                                        srcWidth);
                        int h = scaleCoord(params[3], srcHeight, extentY, windowOrgY, offsetY, height, header.pageCount,
                                srcHeight)
                                - scaleCoord(params[1], srcHeight, extentY, windowOrgY, offsetY, height,
                                        header.pageCount, srcHeight);
                        if (1 == fillBrush) {
                            setWmfColor(graphics, brushColor);
                            graphics.fillOval(
                                    scaleCoord(params[0], srcWidth, extentX, windowOrgX, offsetX, width,
                                            header.headerSize, srcWidth),
                                    scaleCoord(params[1], srcHeight, extentY, windowOrgY, offsetY, height,
                                            header.pageCount, srcHeight),
                                    w, h);
                        }
                        setWmfColor(graphics, penColor);
                        graphics.drawOval(
                                scaleCoord(params[0], srcWidth, extentX, windowOrgX, offsetX, width, header.headerSize,
                                        srcWidth),
                                scaleCoord(params[1], srcHeight, extentY, windowOrgY, offsetY, height, header.pageCount,
                                        srcHeight),
                                w, h);
                        position += record.tag;
                        continue;
                    }
                    case 43: {
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        int w = scaleCoord(params[2], srcWidth, extentX, windowOrgX, offsetX, width, header.headerSize,
                                srcWidth)
                                - scaleCoord(params[0], srcWidth, extentX, windowOrgX, offsetX, width, header.headerSize,
                                        srcWidth);
                        int h = scaleCoord(params[3], srcHeight, extentY, windowOrgY, offsetY, height, header.pageCount,
                                srcHeight)
                                - scaleCoord(params[1], srcHeight, extentY, windowOrgY, offsetY, height,
                                        header.pageCount, srcHeight);
                        // Inside a path nothing is drawn, and the rectangle is not added to the
                        // path either.
                        if (0 == inPath) {
                            if (1 == fillBrush) {
                                setWmfColor(graphics, brushColor);
                                graphics.fillRect(
                                        scaleCoord(params[0], srcWidth, extentX, windowOrgX, offsetX, width,
                                                header.headerSize, srcWidth),
                                        scaleCoord(params[1], srcHeight, extentY, windowOrgY, offsetY, height,
                                                header.pageCount, srcHeight),
                                        w, h);
                            }
                            setWmfColor(graphics, penColor);
                            graphics.drawRect(
                                    scaleCoord(params[0], srcWidth, extentX, windowOrgX, offsetX, width,
                                            header.headerSize, srcWidth),
                                    scaleCoord(params[1], srcHeight, extentY, windowOrgY, offsetY, height,
                                            header.pageCount, srcHeight),
                                    w, h);
                        }
                        position += record.tag;
                        continue;
                    }
                    case 44: {
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        int w = scaleCoord(params[2], srcWidth, extentX, windowOrgX, offsetX, width, header.headerSize,
                                srcWidth)
                                - scaleCoord(params[0], srcWidth, extentX, windowOrgX, offsetX, width, header.headerSize,
                                        srcWidth);
                        int h = scaleCoord(params[3], srcHeight, extentY, windowOrgY, offsetY, height, header.pageCount,
                                srcHeight)
                                - scaleCoord(params[1], srcHeight, extentY, windowOrgY, offsetY, height,
                                        header.pageCount, srcHeight);
                        if (0 == inPath) {
                            if (1 == fillBrush) {
                                setWmfColor(graphics, brushColor);
                                // The corner width and height in params 4 and 5 go through the
                                // position mapping, window origin included.
                                graphics.fillRoundRect(
                                        scaleCoord(params[0], srcWidth, extentX, windowOrgX, offsetX, width,
                                                header.headerSize, srcWidth),
                                        scaleCoord(params[1], srcHeight, extentY, windowOrgY, offsetY, height,
                                                header.pageCount, srcHeight),
                                        w, h,
                                        scaleCoord(params[4], srcWidth, extentX, windowOrgX, offsetX, width,
                                                header.headerSize, srcWidth),
                                        scaleCoord(params[5], srcHeight, extentY, windowOrgY, offsetY, height,
                                                header.pageCount, srcHeight));
                            }
                            setWmfColor(graphics, penColor);
                            graphics.drawRoundRect(
                                    scaleCoord(params[0], srcWidth, extentX, windowOrgX, offsetX, width,
                                            header.headerSize, srcWidth),
                                    scaleCoord(params[1], srcHeight, extentY, windowOrgY, offsetY, height,
                                            header.pageCount, srcHeight),
                                    w, h,
                                    scaleCoord(params[4], srcWidth, extentX, windowOrgX, offsetX, width,
                                            header.headerSize, srcWidth),
                                    scaleCoord(params[5], srcHeight, extentY, windowOrgY, offsetY, height,
                                            header.pageCount, srcHeight));
                        }
                        position += record.tag;
                        continue;
                    }
                    case 45:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        position += record.tag;
                        continue;
                    case 46:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        position += record.tag;
                        continue;
                    case 47:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        position += record.tag;
                        continue;
                    case 48:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        position += record.tag;
                        continue;
                    case 49:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        // Palette creation also takes the lowest free slot and marks it kind 3.
                        int paletteSlot = findEmptySlot(objects);
                        if (hasSlot(objects, paletteSlot)) {
                            objects[paletteSlot].number = 3;
                        }
                        position += record.tag;
                        continue;
                    case 52:
                        position += record.tag;
                        continue;
                    case 53: {
                        SnbdUtil.img_byteswap(readInt(source));
                        params[0] = SnbdUtil.img_byteswap(readInt(source));
                        params[1] = SnbdUtil.img_byteswap(readInt(source));
                        position += record.tag;
                        continue;
                    }
                    case 54: {
                        params[0] = SnbdUtil.img_byteswap(readInt(source));
                        params[1] = SnbdUtil.img_byteswap(readInt(source));
                        // Line-to: drawn from the current point only outside a path. Inside one,
                        // it extends the path when a figure is already open.
                        int tx = (int) (params[0] * transform.scaleX + params[1] * transform.translateX
                                + transform.skewX);
                        int ty = (int) (params[0] * transform.scaleY + params[1] * transform.translateY
                                + transform.skewY);
                        int px = scaleCoord(tx, extentX, windowExtX, windowOrgX, offsetX, width, header.headerSize,
                                srcWidth);
                        int py = scaleCoord(ty, extentY, windowExtY, windowOrgY, offsetY, height, header.pageCount,
                                srcHeight);
                        if (0 == inPath) {
                            setWmfColor(graphics, penColor);
                            graphics.drawLine(point.x, point.y, px, py);
                        }
                        point.x = px;
                        point.y = py;
                        if (1 == inPath && null != path.getCurrentPoint()) {
                            path.lineTo(px, py);
                        }
                        position += record.tag;
                        continue;
                    }
                    case 59:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        // Begin path: earlier geometry is discarded, and later drawing cases add
                        // to path instead of painting.
                        path.reset();
                        inPath = 1;
                        position += record.tag;
                        continue;
                    case 60:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        // End path leaves the collected path in place for the fill and stroke
                        // records that follow.
                        inPath = 0;
                        position += record.tag;
                        continue;
                    case 61:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        position += record.tag;
                        continue;
                    case 62:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        // Fills with the brush colour using the path's winding rule, then empties
                        // the path. An empty path draws nothing.
                        setWmfColor(graphics, brushColor);
                        if (null != path.getCurrentPoint()) {
                            graphics.fill(path);
                            path.reset();
                        }
                        position += record.tag;
                        continue;
                    case 63:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        // The record's bounds clip both passes. The outline is drawn first and the
                        // fill is painted over it, then the clip is restored and the path cleared.
                        if (null != path.getCurrentPoint()) {
                            Rectangle rectangle = new Rectangle();
                            rectangle.x = scaleCoord(params[0], extentX, windowExtX, windowOrgX, offsetX, width,
                                    header.headerSize, srcWidth);
                            rectangle.y = scaleCoord(params[1], extentY, windowExtY, windowOrgY, offsetY, height,
                                    header.pageCount, srcHeight);
                            rectangle.width = scaleCoord(params[2], srcWidth, extentX, windowOrgX, offsetX, width,
                                    header.headerSize, srcWidth)
                                    - scaleCoord(params[0], srcWidth, extentX, windowOrgX, offsetX, width,
                                            header.headerSize, srcWidth);
                            rectangle.height = scaleCoord(params[3], srcHeight, extentY, windowOrgY, offsetY, height,
                                    header.pageCount, srcHeight)
                                    - scaleCoord(params[1], srcHeight, extentY, windowOrgY, offsetY, height,
                                            header.pageCount, srcHeight);
                            graphics.setClip(rectangle);
                            setWmfColor(graphics, penColor);
                            graphics.draw(path);
                            setWmfColor(graphics, brushColor);
                            graphics.fill(path);
                            graphics.setClip(clipBounds);
                            path.reset();
                        }
                        position += record.tag;
                        continue;
                    case 64:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        setWmfColor(graphics, penColor);
                        // Stroke only. The path is kept, so a later fill record can still use it.
                        if (null != path.getCurrentPoint()) {
                            Rectangle rectangle = new Rectangle();
                            rectangle.x = scaleCoord(params[0], extentX, windowExtX, windowOrgX, offsetX, width,
                                    header.headerSize, srcWidth);
                            rectangle.y = scaleCoord(params[1], extentY, windowExtY, windowOrgY, offsetY, height,
                                    header.pageCount, srcHeight);
                            rectangle.width = scaleCoord(params[2], srcWidth, extentX, windowOrgX, offsetX, width,
                                    header.headerSize, srcWidth)
                                    - scaleCoord(params[0], srcWidth, extentX, windowOrgX, offsetX, width,
                                            header.headerSize, srcWidth);
                            rectangle.height = scaleCoord(params[3], srcHeight, extentY, windowOrgY, offsetY, height,
                                    header.pageCount, srcHeight)
                                    - scaleCoord(params[1], srcHeight, extentY, windowOrgY, offsetY, height,
                                            header.pageCount, srcHeight);
                            graphics.setClip(rectangle);
                            setWmfColor(graphics, penColor);
                            graphics.draw(path);
                            graphics.setClip(clipBounds);
                        }
                        position += record.tag;
                        continue;
                    case 65:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        position += record.tag;
                        continue;
                    case 66:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        position += record.tag;
                        continue;
                    case 68:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        // Abort path: the geometry is dropped and drawing goes back to direct
                        // painting.
                        path.reset();
                        inPath = 0;
                        position += record.tag;
                        continue;
                    case 76:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        // Only two particular values of params[8] cause a fill. The rectangle
                        // spans params 0 to 3 as left, top, right and bottom, mapped through the
                        // extents.
                        if (15728673 == params[8] || 10485961 == params[8]) {
                            int px = scaleCoord(params[0], extentX, windowExtX, windowOrgX, offsetX, width,
                                    header.headerSize, srcWidth);
                            int py = scaleCoord(params[1], extentY, windowExtY, windowOrgY, offsetY, height,
                                    header.pageCount, srcHeight);
                            int w = scaleCoord(params[2], extentX, windowExtX, windowOrgX, offsetX, width,
                                    header.headerSize, srcWidth) - px;
                            int h = scaleCoord(params[3], extentY, windowExtY, windowOrgY, offsetY, height,
                                    header.pageCount, srcHeight) - py;
                            setWmfColor(graphics, brushColor);
                            graphics.fillRect(px, py, w, h);
                        }
                        position += record.tag;
                        continue;
                    case 77: {
                        // 25 fixed words. x and y from params 4 and 5 are mapped, but width and
                        // height from 6 and 7 are used raw. The bitmap is whatever follows the 8
                        // header bytes and 100 fixed bytes.
                        for (int j = 0; j < 25; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        Rectangle rectangle = new Rectangle();
                        rectangle.x = scaleCoord(params[4], srcWidth, extentX, windowOrgX, offsetX, width,
                                header.headerSize, srcWidth);
                        rectangle.y = scaleCoord(params[5], srcHeight, extentY, windowOrgY, offsetY, height,
                                header.pageCount, srcHeight);
                        rectangle.width = params[6];
                        rectangle.height = params[7];
                        int length = record.tag - 25 * 4 - 8;
                        // With no bitmap bytes the box is filled: with the brush colour when
                        // params[8] has one particular value, and otherwise with the COLORREF in
                        // params[17], unpacked inline.
                        if (0 == length) {
                            if (15728673 == params[8]) {
                                setWmfColor(graphics, brushColor);
                            } else {
                                int red = params[17] & 0xff;
                                int green = params[17] >> 8 & 0xff;
                                int blue = params[17] >> 16 & 0xff;
                                graphics.setColor(new Color(red, green, blue));
                            }
                            graphics.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
                        } else {
                            byte[] bitmap = new byte[length];
                            for (int k = 0; k < length; k++) {
                                bitmap[k] = readByte(source);
                            }
                            // bitmapStatus goes back to -1 after drawing, so a later record whose
                            // decode is skipped does not draw on this result.
                            bitmapStatus = snowbnd.IMG_decompress_bitmap(
                                    new DataInputStream(new ByteArrayInputStream(bitmap)), 0);
                            if (bitmapStatus >= 0) {
                                if (1 == cropMode) {
                                    snowbnd.IMG_set_croprect(cropX, cropY, cropWidth, cropHeight);
                                }
                                snowbnd.IMG_display_bitmap(graphics, rectangle.x, rectangle.y, rectangle.width,
                                        rectangle.height);
                                bitmapStatus = -1;
                            }
                        }
                        position += record.tag;
                        continue;
                    }
                    case 80: {
                        // 18 fixed words. The box position is mapped, the size is raw coordinate
                        // differences, and the bitmap length is the record length less 44.
                        for (int j = 0; j < 18; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        Rectangle rectangle = new Rectangle();
                        rectangle.x = scaleCoord(params[0], srcWidth, extentX, windowOrgX, offsetX, width,
                                header.headerSize, srcWidth);
                        rectangle.y = scaleCoord(params[1], srcHeight, extentY, windowOrgY, offsetY, height,
                                header.pageCount, srcHeight);
                        rectangle.width = params[4] - params[2];
                        rectangle.height = params[5] - params[3];
                        int length = record.tag - 44;
                        if (length < 0) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        byte[] bitmap = new byte[length];
                        for (int k = 0; k < length; k++) {
                            bitmap[k] = readByte(source);
                        }
                        bitmapStatus = snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(bitmap)),
                                0);
                        if (bitmapStatus >= 0) {
                            if (1 == cropMode) {
                                snowbnd.IMG_set_croprect(cropX, cropY, cropWidth, cropHeight);
                            }
                            snowbnd.IMG_display_bitmap(graphics, rectangle.x, rectangle.y, rectangle.width,
                                    rectangle.height);
                            bitmapStatus = -1;
                        }
                        position += record.tag;
                        continue;
                    }
                    case 81: {
                        for (int j = 0; j < 18; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        Rectangle rectangle = new Rectangle();
                        // Both corners go through the transform and mapping: the near one from
                        // params 4 and 5, the far one adding the extents in params 16 and 17.
                        // Subtracting gives width and height. The bitmap follows 8 + 72 = 80 bytes
                        // of header and fixed words.
                        rectangle.x = scaleCoord(
                                (int) (params[4] * transform.scaleX + params[5] * transform.translateX + transform.skewX),
                                extentX, windowExtX, windowOrgX, offsetX, width, header.headerSize, srcWidth);
                        rectangle.y = scaleCoord(
                                (int) (params[4] * transform.scaleY + params[5] * transform.translateY + transform.skewY),
                                extentY, windowExtY, windowOrgY, offsetY, height, header.pageCount, srcHeight);
                        rectangle.width = scaleCoord((int) ((params[4] + params[16]) * transform.scaleX
                                + (params[5] + params[17]) * transform.translateX + transform.skewX), extentX,
                                windowExtX, windowOrgX, offsetX, width, header.headerSize, srcWidth);
                        rectangle.height = scaleCoord((int) ((params[4] + params[16]) * transform.scaleY
                                + (params[5] + params[17]) * transform.translateY + transform.skewY), extentY,
                                windowExtY, windowOrgY, offsetY, height, header.pageCount, srcHeight);
                        rectangle.width -= rectangle.x;
                        rectangle.height -= rectangle.y;
                        int length = record.tag - 80;
                        if (length < 0) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        byte[] bitmap;
                        try {
                            // The buffer has 100 spare bytes. If the allocation fails, the record
                            // is skipped.
                            bitmap = new byte[length + 100];
                        } catch (Throwable e) {
                            position += record.tag;
                            continue;
                        }
                        readBytes(source, bitmap, 0, length);
                        if (bitmap[14] == 32) {
                            bitmap[16] = -56;
                        }
                        // One particular value of params[15] skips decoding, so bitmapStatus stays
                        // -1 and nothing is drawn. Another value selects XOR against white for
                        // this draw, which setPaintMode below undoes.
                        if (params[15] != 15597702) {
                            bitmapStatus = snowbnd.IMG_decompress_bitmap(
                                    new DataInputStream(new ByteArrayInputStream(bitmap)), 0);
                        }
                        if (params[15] == 8913094) {
                            graphics.setXORMode(Color.white);
                        }
                        if (bitmapStatus >= 0) {
                            if (1 == cropMode) {
                                snowbnd.IMG_set_croprect(cropX, cropY, cropWidth, cropHeight);
                            }
                            snowbnd.IMG_display_bitmap(graphics, rectangle.x, rectangle.y, rectangle.width,
                                    rectangle.height);
                            bitmapStatus = -1;
                        }
                        graphics.setPaintMode();
                        position += record.tag;
                        continue;
                    }
                    case 82: {
                        // Enhanced font creation names its slot. Fields are 32-bit here, followed
                        // by the same eight flag bytes as the 16-bit case.
                        int slot = SnbdUtil.img_byteswap(readInt(source));
                        if (!hasSlot(objects, slot)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        objects[slot].number = 0;
                        objects[slot].device = new DeviceInfo();
                        objects[slot].device.height = SnbdUtil.img_byteswap(readInt(source));
                        if (objects[slot].device.height > Integer.MAX_VALUE) {
                            objects[slot].device.height -= -1;
                        }
                        objects[slot].device.width = SnbdUtil.img_byteswap(readInt(source));
                        objects[slot].device.escapement = SnbdUtil.img_byteswap(readInt(source));
                        objects[slot].device.rotation = SnbdUtil.img_byteswap(readInt(source)) / 10;
                        objects[slot].device.weight = SnbdUtil.img_byteswap(readInt(source));
                        objects[slot].device.italic = readByte(source);
                        objects[slot].device.underline = readByte(source);
                        objects[slot].device.strikeOut = readByte(source);
                        objects[slot].device.charSet = readByte(source);
                        objects[slot].device.outPrecision = readByte(source);
                        objects[slot].device.clipPrecision = readByte(source);
                        objects[slot].device.quality = readByte(source);
                        objects[slot].device.pitchAndFamily = readByte(source);
                        // Face name is UTF-16; keep the low byte of each character.
                        for (int j = 0; j < 32; j++) {
                            // Each face character is two bytes, and only the low one is kept. At
                            // the first zero the remaining characters are skipped as shorts, so 64
                            // bytes are always consumed: for a five-letter name, 6 pairs are read
                            // and 26 skipped, 32 in all.
                            objects[slot].device.faceName[j] = readByte(source);
                            readByte(source);
                            if (0 == objects[slot].device.faceName[j]) {
                                for (int k = j + 1; k < 32; k++) {
                                    readShort(source);
                                }
                                j = 32;
                            }
                        }
                        // A negative y-scale term forces a 90-degree rotation and maps the raw
                        // height horizontally. Otherwise the height is first multiplied by
                        // translateY; a negative height is mapped with extentX over windowExtX,
                        // and a positive one with srcWidth over extentX. The result is made
                        // positive either way.
                        if (0.0 > transform.translateY) {
                            objects[slot].device.rotation = 90;
                            objects[slot].device.height = scaleCoord(objects[slot].device.height, srcWidth, extentX, 0,
                                    0, width, 0, srcWidth);
                        } else if (objects[slot].device.height < 0) {
                            objects[slot].device.height = scaleCoord(
                                    (int) (objects[slot].device.height * transform.translateY), extentX, windowExtX, 0, 0,
                                    width, 0, srcWidth);
                        } else {
                            objects[slot].device.height = scaleCoord(
                                    (int) (objects[slot].device.height * transform.translateY), srcWidth, extentX, 0, 0,
                                    width, 0, srcWidth);
                        }
                        if (0 > objects[slot].device.height) {
                            objects[slot].device.height *= -1;
                        }
                        // Bytes from 96 up to the parameter length are skipped, since 4 slot + 20
                        // + 8 + 64 = 96 have been read. A 332-byte record has 81 parameter words,
                        // or 324 bytes, so 228 bytes are skipped.
                        for (int j = 96; j < 4 * paramCount; j++) {
                            readByte(source);
                        }
                        position += record.tag;
                        continue;
                    }
                    case 83:
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        position += record.tag;
                        continue;
                    case 84: {
                        // 17 fixed words come before the text: reference x and y in params 0 and
                        // 1, a second pair in 7 and 8 used when params[4] is 1, and the character
                        // count in params[9]. Characters are 16-bit and start after 8 + 68 = 76
                        // bytes.
                        for (int j = 0; j < 17; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        int length = params[9];
                        if (!fitsIn(length, 2, record.tag - 76)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        // paramCount becomes the number of words after the fixed part, so the
                        // final seek skips those words less the text bytes. With 6 words and 5
                        // characters, it skips 24 - 10 = 14 bytes.
                        paramCount -= 17;
                        char[] chars = new char[length + 3];
                        for (int k = 0; k < length; k++) {
                            chars[k] = (char) SnbdUtil.img_byteswap(readShort(source));
                        }
                        String text = new String(chars, 0, length);
                        int refX = params[0];
                        int refY = params[1];
                        if (1 == params[4]) {
                            refX = params[7];
                            refY = params[8];
                        }
                        int tx = scaleCoord(refX, extentX, windowExtX, windowOrgX, offsetX, width, header.headerSize,
                                srcWidth);
                        int ty = scaleCoord(refY, extentY, windowExtY, windowOrgY, offsetY, height, header.pageCount,
                                srcHeight);
                        // Rotated fonts get their own placement. With alignment 0, x moves by the
                        // point size and y by the text width. The 2 and 6 masks each move y along
                        // the text. The bottom or baseline bits switch to params 2 and 3 as the
                        // reference, swapped and with x negated when width equals srcWidth.
                        if (graphics.getFont().isTransformed()) {
                            Rectangle2D stringBounds = graphics.getFont().getStringBounds(text,
                                    graphics.getFontRenderContext());
                            if (0 == textAlign) {
                                tx += graphics.getFont().getSize();
                                ty = (int) (ty + stringBounds.getWidth());
                            } else {
                                if (0 != (textAlign & 2)) {
                                    ty = (int) (ty + stringBounds.getWidth());
                                }
                                if (0 != (textAlign & 6)) {
                                    ty = (int) (ty + Math.round(stringBounds.getWidth() / 2.0));
                                }
                                if (0 != (textAlign & 0x18)) {
                                    if (width != srcWidth) {
                                        tx = scaleCoord(params[2], extentX, windowExtX, windowOrgX, offsetX, width,
                                                header.headerSize, srcWidth);
                                        ty = scaleCoord(params[3], extentY, windowExtY, windowOrgY, offsetY, height,
                                                header.pageCount, srcHeight);
                                    } else {
                                        tx = -scaleCoord(params[3], extentX, windowExtX, windowOrgX, offsetX, width,
                                                header.headerSize, srcWidth);
                                        ty = scaleCoord(params[2], extentY, windowExtY, windowOrgY, offsetY, height,
                                                header.pageCount, srcHeight);
                                    }
                                }
                            }
                        } else {
                            // Unrotated text moves down by the ascent when params[4] is 2 or the
                            // alignment is 0. Bottom or baseline together with bit 1 uses the
                            // current point instead.
                            if (2 == params[4] || 0 == textAlign) {
                                ty += graphics.getFontMetrics().getAscent();
                            }
                            if ((8 == (textAlign & 8) || 24 == (textAlign & 0x18)) && 1 == (textAlign & 1)) {
                                tx = point.x;
                                ty = point.y;
                            }
                        }
                        setWmfColor(graphics, textColor);
                        graphics.drawString(text, tx, ty);
                        setWmfColor(graphics, penColor);
                        seekTo(source, paramCount * 4 - length * 2, 1);
                        position += record.tag;
                        continue;
                    }
                    case 85: {
                        seekTo(source, 16, 1);
                        // 16-bit points: 4 bytes each, out of the length less 28 bytes of header,
                        // bounds and count.
                        int count = SnbdUtil.img_byteswap(readInt(source));
                        if (!fitsIn(count, 4, record.tag - 28)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        int[] xs = new int[count];
                        int[] ys = new int[count];
                        for (int j = 0; j < count; j++) {
                            params[0] = SnbdUtil.img_byteswap(readShort(source));
                            params[1] = SnbdUtil.img_byteswap(readShort(source));
                            int tx = (int) (params[0] * transform.scaleX + params[1] * transform.translateX
                                    + transform.skewX);
                            int ty = (int) (params[0] * transform.scaleY + params[1] * transform.translateY
                                    + transform.skewY);
                            xs[j] = scaleCoord(tx, extentX, windowExtX, windowOrgX, offsetX, width, header.headerSize,
                                    srcWidth);
                            ys[j] = scaleCoord(ty, extentY, windowExtY, windowOrgY, offsetY, height, header.pageCount,
                                    srcHeight);
                        }
                        // The first point starts the curve, and each following group of three
                        // makes one cubic segment. With 7 points the segments use points 1 to 3
                        // and 4 to 6, and the loop stops at j = 7. The body always runs once, so
                        // the curve needs at least 4 points.
                        GeneralPath curve = new GeneralPath(windingRule);
                        curve.moveTo(xs[0], ys[0]);
                        if (1 == inPath && null == path.getCurrentPoint()) {
                            path.moveTo(xs[0], ys[0]);
                        }
                        int j = 1;
                        do {
                            curve.curveTo(xs[j], ys[j], xs[j + 1], ys[j + 1], xs[j + 2], ys[j + 2]);
                            if (1 == inPath) {
                                path.curveTo(xs[j], ys[j], xs[j + 1], ys[j + 1], xs[j + 2], ys[j + 2]);
                            }
                            j += 3;
                        } while (j < count - 2);
                        // Outside a path, the curve is filled with the brush colour and then
                        // stroked, whatever fillBrush holds.
                        if (0 == inPath) {
                            setWmfColor(graphics, brushColor);
                            graphics.fill(curve);
                            setWmfColor(graphics, penColor);
                            graphics.draw(curve);
                        }
                        position += record.tag;
                        continue;
                    }
                    case 86: {
                        seekTo(source, 16, 1);
                        int count = SnbdUtil.img_byteswap(readInt(source));
                        if (!fitsIn(count, 4, record.tag - 28)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        // 16-bit polygon with the same checks as the other 16-bit point lists. It
                        // is filled only when fillBrush is 1 and no path is open.
                        int[] xs = new int[count];
                        int[] ys = new int[count];
                        for (int j = 0; j < count; j++) {
                            params[0] = SnbdUtil.img_byteswap(readShort(source));
                            params[1] = SnbdUtil.img_byteswap(readShort(source));
                            int tx = (int) (params[0] * transform.scaleX + params[1] * transform.translateX
                                    + transform.skewX);
                            int ty = (int) (params[0] * transform.scaleY + params[1] * transform.translateY
                                    + transform.skewY);
                            xs[j] = scaleCoord(tx, extentX, windowExtX, windowOrgX, offsetX, width, header.headerSize,
                                    srcWidth);
                            ys[j] = scaleCoord(ty, extentY, windowExtY, windowOrgY, offsetY, height, header.pageCount,
                                    srcHeight);
                            if (1 == inPath) {
                                if (j == 0 && null == path.getCurrentPoint()) {
                                    path.moveTo(xs[j], ys[j]);
                                } else {
                                    path.lineTo(xs[j], ys[j]);
                                }
                            }
                        }
                        point.x = xs[count - 1];
                        point.y = ys[count - 1];
                        if (1 == fillBrush && 0 == inPath) {
                            setWmfColor(graphics, brushColor);
                            graphics.fillPolygon(xs, ys, count);
                        }
                        if (0 == inPath) {
                            setWmfColor(graphics, penColor);
                            graphics.drawPolygon(xs, ys, count);
                        }
                        position += record.tag;
                        continue;
                    }
                    case 87: {
                        seekTo(source, 16, 1);
                        int count = SnbdUtil.img_byteswap(readInt(source));
                        if (!fitsIn(count, 4, record.tag - 28)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        // 16-bit polyline: an open line through the points, leaving the current
                        // point on the last one.
                        int[] xs = new int[count + 1];
                        int[] ys = new int[count + 1];
                        for (int j = 0; j < count; j++) {
                            params[0] = SnbdUtil.img_byteswap(readShort(source));
                            params[1] = SnbdUtil.img_byteswap(readShort(source));
                            int tx = (int) (params[0] * transform.scaleX + params[1] * transform.translateX
                                    + transform.skewX);
                            int ty = (int) (params[0] * transform.scaleY + params[1] * transform.translateY
                                    + transform.skewY);
                            xs[j] = scaleCoord(tx, extentX, windowExtX, windowOrgX, offsetX, width, header.headerSize,
                                    srcWidth);
                            ys[j] = scaleCoord(ty, extentY, windowExtY, windowOrgY, offsetY, height, header.pageCount,
                                    srcHeight);
                            if (1 == inPath) {
                                if (j == 0 && null == path.getCurrentPoint()) {
                                    path.moveTo(xs[j], ys[j]);
                                } else {
                                    path.lineTo(xs[j], ys[j]);
                                }
                            }
                        }
                        point.x = xs[count - 1];
                        point.y = ys[count - 1];
                        if (0 == inPath) {
                            setWmfColor(graphics, penColor);
                            graphics.drawPolyline(xs, ys, count);
                        }
                        position += record.tag;
                        continue;
                    }
                    case 88: {
                        seekTo(source, 16, 1);
                        int count = SnbdUtil.img_byteswap(readInt(source));
                        if (!fitsIn(count, 4, record.tag - 28)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        int[] xs = new int[count + 1];
                        int[] ys = new int[count + 1];
                        for (int j = 0; j < count; j++) {
                            params[0] = SnbdUtil.img_byteswap(readShort(source));
                            params[1] = SnbdUtil.img_byteswap(readShort(source));
                            int tx = (int) (params[0] * transform.scaleX + params[1] * transform.translateX
                                    + transform.skewX);
                            int ty = (int) (params[0] * transform.scaleY + params[1] * transform.translateY
                                    + transform.skewY);
                            xs[j] = scaleCoord(tx, extentX, windowExtX, windowOrgX, offsetX, width, header.headerSize,
                                    srcWidth);
                            ys[j] = scaleCoord(ty, extentY, windowExtY, windowOrgY, offsetY, height, header.pageCount,
                                    srcHeight);
                        }
                        // Curve-to starts at the current point and takes the points three at a
                        // time, so 6 points give segments at j = 0 and 3. The current point then
                        // moves to the last point.
                        GeneralPath curve = new GeneralPath(windingRule);
                        curve.moveTo(point.x, point.y);
                        if (1 == inPath && null == path.getCurrentPoint()) {
                            path.moveTo(point.x, point.y);
                        }
                        for (int j = 0; j < count; j += 3) {
                            curve.curveTo(xs[j], ys[j], xs[j + 1], ys[j + 1], xs[j + 2], ys[j + 2]);
                            if (1 == inPath) {
                                path.curveTo(xs[j], ys[j], xs[j + 1], ys[j + 1], xs[j + 2], ys[j + 2]);
                            }
                        }
                        point.x = xs[count - 1];
                        point.y = ys[count - 1];
                        if (0 == inPath) {
                            setWmfColor(graphics, brushColor);
                            graphics.fill(curve);
                            setWmfColor(graphics, penColor);
                            graphics.draw(curve);
                        }
                        position += record.tag;
                        continue;
                    }
                    case 89: {
                        seekTo(source, 16, 1);
                        setWmfColor(graphics, penColor);
                        int count = SnbdUtil.img_byteswap(readInt(source));
                        if (!fitsIn(count, 4, record.tag - 28)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        int[] xs = new int[count + 1];
                        int[] ys = new int[count + 1];
                        // As in the 32-bit polyline-to, the current point is put first, each point
                        // is joined to the one before it, and the last becomes current.
                        xs[0] = point.x;
                        ys[0] = point.y;
                        for (int j = 1; j < count + 1; j++) {
                            params[0] = SnbdUtil.img_byteswap(readShort(source));
                            params[1] = SnbdUtil.img_byteswap(readShort(source));
                            int tx = (int) (params[0] * transform.scaleX + params[1] * transform.translateX
                                    + transform.skewX);
                            int ty = (int) (params[0] * transform.scaleY + params[1] * transform.translateY
                                    + transform.skewY);
                            xs[j] = scaleCoord(tx, extentX, windowExtX, windowOrgX, offsetX, width, header.headerSize,
                                    srcWidth);
                            ys[j] = scaleCoord(ty, extentY, windowExtY, windowOrgY, offsetY, height, header.pageCount,
                                    srcHeight);
                            if (1 == inPath) {
                                path.lineTo(xs[j], ys[j]);
                            } else {
                                graphics.drawLine(xs[j - 1], ys[j - 1], xs[j], ys[j]);
                            }
                        }
                        point.x = xs[count];
                        point.y = ys[count];
                        position += record.tag;
                        continue;
                    }
                    case 90: {
                        seekTo(source, 16, 1);
                        // After the bounds come the ring count and a total point count, which is
                        // read and dropped. Rings take 4 bytes each out of the length less 32, and
                        // points take 4 bytes each from what remains.
                        int polyCount = SnbdUtil.img_byteswap(readInt(source));
                        SnbdUtil.img_byteswap(readInt(source));
                        if (!fitsIn(polyCount, 4, record.tag - 32)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        int[] counts = new int[polyCount];
                        for (int j = 0; j < polyCount; j++) {
                            counts[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        if (!countsFitIn(counts, 4, record.tag - 32 - polyCount * 4)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        for (int j = 0; j < polyCount; j++) {
                            int count = counts[j];
                            int[] xs = new int[count];
                            int[] ys = new int[count];
                            for (int k = 0; k < count; k++) {
                                params[0] = SnbdUtil.img_byteswap(readShort(source));
                                params[1] = SnbdUtil.img_byteswap(readShort(source));
                                int tx = (int) (params[0] * transform.scaleX + params[1] * transform.translateX
                                        + transform.skewX);
                                int ty = (int) (params[0] * transform.scaleY + params[1] * transform.translateY
                                        + transform.skewY);
                                xs[k] = scaleCoord(tx, extentX, windowExtX, windowOrgX, offsetX, width,
                                        header.headerSize, srcWidth);
                                ys[k] = scaleCoord(ty, extentY, windowExtY, windowOrgY, offsetY, height,
                                        header.pageCount, srcHeight);
                                if (1 == inPath) {
                                    if (k == 0 && null == path.getCurrentPoint()) {
                                        path.moveTo(xs[k], ys[k]);
                                    } else {
                                        path.lineTo(xs[k], ys[k]);
                                    }
                                }
                            }
                            point.x = xs[count - 1];
                            point.y = ys[count - 1];
                            if (0 == inPath) {
                                setWmfColor(graphics, penColor);
                                graphics.drawPolyline(xs, ys, count);
                            }
                        }
                        position += record.tag;
                        continue;
                    }
                    case 91: {
                        seekTo(source, 16, 1);
                        int polyCount = SnbdUtil.img_byteswap(readInt(source));
                        SnbdUtil.img_byteswap(readInt(source));
                        if (!fitsIn(polyCount, 4, record.tag - 32)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        int[] counts = new int[polyCount];
                        for (int j = 0; j < polyCount; j++) {
                            counts[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        if (!countsFitIn(counts, 4, record.tag - 32 - polyCount * 4)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        for (int j = 0; j < polyCount; j++) {
                            int count = counts[j];
                            int[] xs = new int[count];
                            int[] ys = new int[count];
                            for (int k = 0; k < count; k++) {
                                params[0] = SnbdUtil.img_byteswap(readShort(source));
                                params[1] = SnbdUtil.img_byteswap(readShort(source));
                                int tx = (int) (params[0] * transform.scaleX + params[1] * transform.translateX
                                        + transform.skewX);
                                int ty = (int) (params[0] * transform.scaleY + params[1] * transform.translateY
                                        + transform.skewY);
                                xs[k] = scaleCoord(tx, extentX, windowExtX, windowOrgX, offsetX, width,
                                        header.headerSize, srcWidth);
                                ys[k] = scaleCoord(ty, extentY, windowExtY, windowOrgY, offsetY, height,
                                        header.pageCount, srcHeight);
                                if (1 == inPath) {
                                    if (k == 0 && null == path.getCurrentPoint()) {
                                        path.moveTo(xs[k], ys[k]);
                                    } else {
                                        path.lineTo(xs[k], ys[k]);
                                    }
                                }
                            }
                            if (1 == fillBrush && 0 == inPath) {
                                setWmfColor(graphics, brushColor);
                                graphics.fillPolygon(xs, ys, count);
                            }
                            if (0 == inPath) {
                                setWmfColor(graphics, penColor);
                                graphics.drawPolygon(xs, ys, count);
                            }
                        }
                        position += record.tag;
                        continue;
                    }
                    case 95: {
                        // After the slot index, 16 bytes are skipped, then style, width, a second
                        // value and colour are read. 36 bytes past the 8-byte header have been
                        // read by then, so the final seek skips tag - 44 more.
                        int slot = SnbdUtil.img_byteswap(readInt(source));
                        if (!hasSlot(objects, slot)) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        seekTo(source, 16, 1);
                        objects[slot].number = 1;
                        objects[slot].point = new PointInfo();
                        objects[slot].point.origin = new Point();
                        objects[slot].point.style = SnbdUtil.img_byteswap(readInt(source));
                        objects[slot].point.origin.x = SnbdUtil.img_byteswap(readInt(source));
                        objects[slot].point.origin.y = SnbdUtil.img_byteswap(readInt(source));
                        objects[slot].point.color = SnbdUtil.img_byteswap(readInt(source));
                        seekTo(source, record.tag - 36 - 8, 1);
                        position += record.tag;
                        continue;
                    }
                    case 114: {
                        for (int j = 0; j < 25; j++) {
                            // 25 fixed words. The bitmap length is the record length less 50 less
                            // params[20], and it is rejected when negative or larger than the
                            // record. This case seeks to the record end itself, so any leftover
                            // bytes are passed over.
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        Rectangle rectangle = new Rectangle();
                        rectangle.x = scaleCoord(params[0], srcWidth, extentX, windowOrgX, offsetX, width,
                                header.headerSize, srcWidth);
                        rectangle.y = scaleCoord(params[1], srcHeight, extentY, windowOrgY, offsetY, height,
                                header.pageCount, srcHeight);
                        rectangle.width = params[2] - params[0];
                        rectangle.height = params[3] - params[1];
                        int length = record.tag - 50 - params[20];
                        if (length < 0 || length > record.tag) {
                            position += record.tag;
                            seekTo(source, position, 0);
                            continue;
                        }
                        byte[] bitmap = new byte[length];
                        for (int k = 0; k < length; k++) {
                            bitmap[k] = readByte(source);
                        }
                        bitmapStatus = snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(bitmap)),
                                0);
                        if (bitmapStatus >= 0) {
                            if (1 == cropMode) {
                                snowbnd.IMG_set_croprect(cropX, cropY, cropWidth, cropHeight);
                            }
                            snowbnd.IMG_display_bitmap(graphics, rectangle.x, rectangle.y, rectangle.width,
                                    rectangle.height);
                            bitmapStatus = -1;
                        }
                        position += record.tag;
                        seekTo(source, position, 0);
                        continue;
                    }
                    default:
                        // Unknown types are skipped word by word.
                        for (int j = 0; j < paramCount; j++) {
                            params[j] = SnbdUtil.img_byteswap(readInt(source));
                        }
                        position += record.tag;
                        continue;
                }
            }
        }
        // The result is fixed, so callers cannot tell from it which records were drawn.
        return 0;
    }

    /**
     * Reads uncompressed rows of size_for_long bytes from fileio and stores them with row indices
     * running from biHeight - 1 down to 0. Stops at the first negative put_raster result and
     * returns the last status.
     */
    public static int decode_wmf_nocomp(Dib dib, SnbdFileio fileio, Snowbnd snowbnd) {
        int status = 0;
        int size_for_long = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
        int linesPerChunk;
        // Rows are grouped by how many fit in 30000 bytes; for example, 1200-byte rows give 25 per
        // group, and a longer row is a group of one. The grouping only splits the loop, and every
        // row is still read in order.
        if (size_for_long > 30000) {
            linesPerChunk = 1;
        } else {
            linesPerChunk = 30000 / size_for_long;
        }
        byte[] line = new byte[size_for_long];
        int row = dib.header.biHeight - 1;
        while (0 <= status && row >= 0) {
            int count = 0;
            while (0 <= status && count != linesPerChunk && row >= 0) {
                fileio.readFully(line, 0, size_for_long);
                // Only zero stays unchanged under the inversion, so black stays black while 255
                // becomes 0. Example: bytes 10, 0, 255, 7 become 0, 0, 245, 0. The loop bound
                // keeps j + 3 inside the row.
                if (3 == dib.header.biCompression) {
                    // Swap red and blue and invert each non-zero component.
                    for (int j = 0; j < size_for_long - 3; j += 4) {
                        byte red = line[j + 2];
                        byte blue = line[j];
                        if (0 != blue) {
                            blue = (byte) (255 - (blue & 0xff));
                        }
                        if (0 != line[j + 1]) {
                            line[j + 1] = (byte) (255 - (line[j + 1] & 0xff));
                        }
                        if (0 != red) {
                            red = (byte) (255 - (red & 0xff));
                        }
                        line[j + 3] = 0;
                        line[j] = red;
                        line[j + 2] = blue;
                    }
                }
                // A negative status ends both loops and is returned.
                status = snowbnd.put_raster(line, row, size_for_long);
                row--;
                count++;
            }
        }
        return status;
    }

    /**
     * Decodes 8-bit run-length data from fileio into snowbnd, filling row biHeight - 1 first and
     * moving down to 0. A count byte of 1 to 255 repeats the next byte. A zero byte starts an
     * escape: the next byte is matched against BMP_EOL, BMP_EOB and BMP_DELTA, or, when it is 3 or
     * more, gives a literal run. Returns 1, or a negative put_raster result from an end-of-row or
     * jump.
     */
    public static int decode_wmf_rle8(Dib dib, SnbdFileio fileio, Snowbnd snowbnd) {
        // The line holds at least 1024 bytes and 256 beyond the width, so a run that starts near
        // the end of a row can overshoot it before the column check flushes the row.
        byte[] line = new byte[Math.max(1024, dib.header.biWidth + 256)];
        int size_for_long = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
        byte value = 0;
        int bufferSize = IBUFFSZ;
        byte[] input = new byte[IBUFFSZ];
        int row = dib.header.biHeight - 1;
        SnbdUtil.Fmemset(line, 0, dib.header.biWidth);
        int column = 0;
        // pos starts at the buffer end, so the first pass reads a full buffer.
        int pos = bufferSize;
        int absolute = 0;
        while (row >= 0) {
            // Refill the input buffer, keeping the unread tail.
            if (pos >= bufferSize - 256) {
                // The unread tail moves to the front and the rest of the buffer is read after it,
                // so a multi-byte code is never split across a refill. Example: pos 29800 keeps
                // 200 bytes and reads 29800 more.
                int remaining = bufferSize - pos;
                System.arraycopy(input, pos, input, 0, bufferSize - pos);
                fileio.readFully(input, remaining, bufferSize - remaining);
                pos = 0;
            }
            // Encoded run: a count of 1 to 255 copies the next byte, so 03 41 writes three bytes
            // of 0x41.
            if ((input[pos] & 0xff) >= 1) {
                absolute = 0;
                int count = input[pos++] & 0xff;
                value = input[pos++];
                for (int j = 0; j != count; j++) {
                    line[column] = value;
                    column++;
                }
            } else if (input[pos] == 0) {
                pos++;
                value = input[pos++];
                // A second byte of 3 or more starts a literal run of that many bytes. pos is then
                // rounded up to an even buffer index.
                if ((value & 0xff) >= 3) {
                    int count = value & 0xff;
                    for (int j = 0; j != count; j++) {
                        line[column] = input[pos++];
                        column++;
                    }
                    absolute = 1;
                    if (1 == (pos & 1)) {
                        pos++;
                    }
                } else {
                    // End of row: the row is stored and the next one starts at column 0.
                    if (value == BMP_EOL) {
                        int put_raster = snowbnd.put_raster(line, row, size_for_long);
                        if (put_raster < 0) {
                            return put_raster;
                        }
                        row--;
                        column = 0;
                        SnbdUtil.Fmemset(line, 0, (dib.header.biWidth >> 1) + 1);
                    } else if (value == BMP_EOB) {
                        // End of bitmap: setting row to -1 ends the loop after the column check
                        // below.
                        column = dib.header.biWidth;
                        row = -1;
                    } else if (value == BMP_DELTA) {
                        // Jump: the first byte moves the column right. A non-zero second byte
                        // stores the row and moves down that many rows.
                        column += input[pos++];
                        if (0 != input[pos]) {
                            int put_raster = snowbnd.put_raster(line, row, size_for_long);
                            if (put_raster < 0) {
                                return put_raster;
                            }
                            row -= input[pos];
                            pos++;
                        }
                    }
                }
            } else if (input[pos] > 0) {
                byte count = value;
                value = input[pos++];
                for (int j = 0; j != count; j++) {
                    line[column] = value;
                    column++;
                }
            }
            // A row is stored and cleared whenever a run reaches the width, so a row needs no
            // end-of-row escape to be written.
            if (column >= dib.header.biWidth) {
                snowbnd.put_raster(line, row, size_for_long);
                SnbdUtil.Fmemset(line, 0, dib.header.biWidth);
                row--;
                column = 0;
                if (0 != input[pos] && input[pos + 1] == 0) {
                    pos += 2;
                }
            }
        }
        return 1;
    }

    /**
     * Same stream layout as decode_wmf_rle8, but with 4-bit pixels. Counts are in pixels, each run
     * byte holds two alternating colours with the high nibble first, and line packs two pixels per
     * byte.
     */
    public static int decode_wmf_rle4(Dib dib, SnbdFileio fileio, Snowbnd snowbnd) {
        // A packed row needs half the width in bytes. The 256 spare bytes absorb a run that passes
        // the end of the row.
        byte[] line = new byte[Math.max(800, (dib.header.biWidth >> 1) + 256)];
        int size_for_long = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
        byte value = 0;
        int bufferSize = 30000;
        byte[] input = new byte[30000];
        int row = dib.header.biHeight - 1;
        SnbdUtil.Fmemset(line, 0, (dib.header.biWidth >> 1) + 1);
        int column = 0;
        int pos = bufferSize;
        int absolute = 0;
        while (row >= 0) {
            // Refill the input buffer, keeping the unread tail.
            if (pos >= bufferSize - 256) {
                int remaining = bufferSize - pos;
                System.arraycopy(input, pos, input, 0, bufferSize - pos);
                fileio.readFully(input, remaining, bufferSize - remaining);
                pos = 0;
            }
            if ((input[pos] & 0xff) >= 1) {
                absolute = 0;
                int count = input[pos++] & 0xff;
                value = input[pos++];
                for (int j = 0; j != count; j++) {
                    // An even column overwrites the byte's high nibble and clears the low one, and
                    // an odd column ORs into the low nibble. Even j takes the value's high nibble
                    // and odd j its low one. Example: count 5 of 0x12 from column 0 gives bytes
                    // 0x12, 0x12, 0x10.
                    if (1 == (column & 1) && 1 == (j & 1)) {
                        line[column >> 1] |= (byte) (value & 0xf);
                    } else if (1 == (column & 1) && 0 == (j & 1)) {
                        line[column >> 1] |= (byte) ((value >> 4) & 0xf);
                    } else if (0 == (column & 1) && 1 == (j & 1)) {
                        line[column >> 1] = (byte) (value << 4);
                    } else if (0 == (column & 1) && 0 == (j & 1)) {
                        line[column >> 1] = (byte) (value & 0xf0);
                    }
                    column++;
                }
            } else if (input[pos] == 0) {
                pos++;
                value = input[pos++];
                if ((value & 0xff) >= 3) {
                    int count = value & 0xff;
                    for (int j = 0; j != count; j++) {
                        // Literal runs fetch a new byte every second pixel, so 5 pixels use 3
                        // bytes.
                        if (0 == (j & 1)) {
                            value = input[pos++];
                        }
                        if (1 == (column & 1) && 1 == (j & 1)) {
                            line[column >> 1] |= (byte) (value & 0xf);
                        } else if (1 == (column & 1) && 0 == (j & 1)) {
                            line[column >> 1] |= (byte) ((value >> 4) & 0xf);
                        } else if (0 == (column & 1) && 1 == (j & 1)) {
                            line[column >> 1] = (byte) (value << 4);
                        } else if (0 == (column & 1) && 0 == (j & 1)) {
                            line[column >> 1] = (byte) (value & 0xf0);
                        }
                        column++;
                    }
                    absolute = 1;
                    if (1 == (pos & 1)) {
                        pos++;
                    }
                } else {
                    if (value == BMP_EOL) {
                        int put_raster = snowbnd.put_raster(line, row, size_for_long);
                        if (put_raster < 0) {
                            return put_raster;
                        }
                        row--;
                        column = 0;
                        SnbdUtil.Fmemset(line, 0, (dib.header.biWidth >> 1) + 1);
                    } else if (value == BMP_EOB) {
                        column = dib.header.biWidth;
                        row = -1;
                    } else if (value == BMP_DELTA) {
                        column += input[pos++];
                        if (0 != input[pos]) {
                            int put_raster = snowbnd.put_raster(line, row, size_for_long);
                            if (put_raster < 0) {
                                return put_raster;
                            }
                            row -= input[pos];
                            pos++;
                        }
                    }
                }
            } else if (input[pos] > 0) {
                byte count = value;
                value = input[pos++];
                for (int j = 0; j != count; j++) {
                    if (1 == (column & 1) && 1 == (j & 1)) {
                        line[column >> 1] |= (byte) (value & 0xf);
                    } else if (1 == (column & 1) && 0 == (j & 1)) {
                        line[column >> 1] |= (byte) (value >> 4);
                    } else if (0 == (column & 1) && 1 == (j & 1)) {
                        line[column >> 1] = (byte) (value << 4);
                    } else if (0 == (column & 1) && 0 == (j & 1)) {
                        line[column >> 1] = (byte) (value & 0xf0);
                    }
                    column++;
                }
            }
            // A negative status from storing the row is returned at once.
            if (column >= dib.header.biWidth) {
                int put_raster = snowbnd.put_raster(line, row, size_for_long);
                if (put_raster < 0) {
                    return put_raster;
                }
                SnbdUtil.Fmemset(line, 0, (dib.header.biWidth >> 1) + 1);
                row--;
                column = 0;
                if (0 != input[pos] && input[pos + 1] == 0) {
                    pos += 2;
                }
            }
        }
        return 1;
    }

    /**
     * Array reads assemble four bytes, high byte first. With fewer than four left, the result is 0
     * and the cursor stays put: with 10 bytes, a read at 6 takes bytes 6 to 9, while a read at 7
     * returns 0.
     */
    private static int readInt(FileSource source) {
        int value = 0;
        if (source.data == null) {
            return source.fileIo.readInt();
        }
        if (source.length + 3 < source.data.length) {
            value = (((source.data[source.length++] & 0xff) << 8 | source.data[source.length++] & 0xff) << 8
                    | source.data[source.length++] & 0xff) << 8 | source.data[source.length++] & 0xff;
        }
        return value;
    }

    /**
     * Two bytes, high byte first, or 0 without moving when fewer than two remain.
     */
    private static short readShort(FileSource source) {
        short value = 0;
        if (source.data == null) {
            return source.fileIo.readShort();
        }
        if (source.length + 1 < source.data.length) {
            value = (short) ((short) ((short) (source.data[source.length++] & 0xff) << 8)
                    | (short) (source.data[source.length++] & 0xff));
        }
        return value;
    }

    /**
     * Past the end it returns 0 but still moves the cursor, so byte-by-byte loops keep counting
     * positions on truncated data.
     */
    private static byte readByte(FileSource source) {
        byte value = 0;
        if (source.data == null) {
            return source.fileIo.readByte();
        }
        if (source.length < source.data.length) {
            value = source.data[source.length];
        }
        source.length++;
        return value;
    }

    /**
     * Copies what the array still holds and advances by the full count, leaving the rest of buffer
     * untouched. The file path returns readFully's result rather than count.
     */
    private static int readBytes(FileSource source, byte[] buffer, int offset, int count) {
        if (source.data == null) {
            return source.fileIo.readFully(buffer, offset, count);
        }
        int available = Math.min(count, source.data.length - source.length);
        if (available > 0 && source.length >= 0) {
            System.arraycopy(source.data, source.length, buffer, offset, available);
        }
        source.length += count;
        return count;
    }

    // mode 1 moves relative to the current position; any other mode is absolute.
    private static int seekTo(FileSource source, int offset, int mode) {
        // With neither data nor fileIo set, nothing moves and the cursor is returned. On the array
        // path the cursor may be moved past the end, where the read helpers return zeros.
        if (source.data == null) {
            if (null != source.fileIo) {
                return source.fileIo.seek(offset, mode);
            }
            return source.length;
        }
        if (mode == 1) {
            source.length += offset;
        } else {
            source.length = offset;
        }
        return source.length;
    }
}
