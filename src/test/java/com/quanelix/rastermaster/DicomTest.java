/*
 * Builds small DICOM files byte by byte in memory and checks that Snowbnd decodes them into the
 * expected rasters. header() writes the preamble, the "DICM" marker, a file meta group holding
 * only the transfer syntax UID, and the image pixel module. Each test then appends its own pixel
 * data, either as one plain element through element() or as hand-written encapsulated items.
 * load() asserts the size and depth of the result, and row() reads rasters back as raw bytes, so
 * 16-bit samples are compared in the big-endian order the loader yields.
 */
package com.quanelix.rastermaster;

import Snow.SnbdFileio;
import Snow.Snowbnd;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DicomTest {

    static final String EXPLICIT_LE = "1.2.840.10008.1.2.1";
    static final String IMPLICIT_LE = "1.2.840.10008.1.2";
    static final String RLE = "1.2.840.10008.1.2.5";
    static final String EXPLICIT_BE = "1.2.840.10008.1.2.2";
    static final String JPEG_BASELINE = "1.2.840.10008.1.2.4.50";

    /** One data element, little endian; explicit VR when explicit. */
    static void element(ByteArrayOutputStream o, int group, int elem, String vr, byte[] value, boolean explicit) {
        // The 12-byte buffer fits the longest header: tag, VR, two reserved bytes and a 4-byte
        // length, as used for OB and OW. Only b.position() bytes are written, so implicit headers
        // and short explicit headers come out as 8 bytes.
        ByteBuffer b = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) group).putShort((short) elem);
        if (!explicit)
            b.putInt(value.length);
        else if (vr.equals("OB") || vr.equals("OW"))
            b.put((byte) vr.charAt(0)).put((byte) vr.charAt(1)).putShort((short) 0).putInt(value.length);
        else
            b.put((byte) vr.charAt(0)).put((byte) vr.charAt(1)).putShort((short) value.length);
        o.write(b.array(), 0, b.position());
        // The value is written as given with no padding, so callers must pass an even length, as
        // the 16-byte buffer of the odd-width test does.
        o.write(value, 0, value.length);
    }

    /**
     * Low byte first, as a 2-byte little-endian US value: 300 gives {44, 1}, and bits above 16 are
     * dropped.
     */
    static byte[] us(int v) {
        return new byte[] {(byte) v, (byte) (v >> 8)};
    }

    /** Preamble, DICM and the file meta group naming the transfer syntax; then the image pixel module. */
    static ByteArrayOutputStream header(String syntax, boolean explicit, int w, int h, int bits, int signed) {
        ByteArrayOutputStream meta = new ByteArrayOutputStream();
        // UIDs of odd length get a trailing NUL so the value stays even. EXPLICIT_LE has 19
        // characters and is written as 20, which makes the meta group 28 bytes.
        element(meta, 2, 0x10, "UI", (syntax.length() % 2 == 1 ? syntax + "\0" : syntax).getBytes(), true);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(new byte[128], 0, 128);
        o.write(new byte[] {'D', 'I', 'C', 'M'}, 0, 4);
        // The group length is always explicit and keeps only its low byte, so the meta group must
        // stay under 256 bytes. Its value lands at offset 140: 132 bytes of preamble and marker,
        // then 8 of element header.
        element(o, 2, 0, "UL", new byte[] {(byte) meta.size(), 0, 0, 0}, true);
        o.write(meta.toByteArray(), 0, meta.size());
        // From here the data set follows the explicit flag, while the meta group above is always
        // explicit. The trailing space pads MONOCHROME2 to an even 12 bytes.
        element(o, 0x28, 0x04, "CS", "MONOCHROME2 ".getBytes(), explicit);
        // Rows (0028,0010) come before columns (0028,0011) so tags stay ascending. Bits allocated
        // and bits stored both equal bits, and the high bit is bits - 1.
        element(o, 0x28, 0x10, "US", us(h), explicit);
        element(o, 0x28, 0x11, "US", us(w), explicit);
        element(o, 0x28, 0x100, "US", us(bits), explicit);
        element(o, 0x28, 0x101, "US", us(bits), explicit);
        element(o, 0x28, 0x102, "US", us(bits - 1), explicit);
        element(o, 0x28, 0x103, "US", us(signed), explicit);
        return o;
    }

    /**
     * Decodes page 0 from a stream and asserts the code 55 that these DICOM loads return, then the
     * width, height and bits per pixel.
     */
    static Snowbnd load(byte[] data, int w, int h, int bpp) {
        Snowbnd s = new Snowbnd();
        assertEquals(55, s.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(data)), 0));
        assertEquals(w, s.getWidth());
        assertEquals(h, s.getHeight());
        assertEquals(bpp, s.getBitsPerPixel());
        return s;
    }

    /**
     * Sizes the buffer by getDis_rast_size(), requires a positive result and keeps the first n
     * bytes, so any padding past the pixels is never compared.
     */
    static byte[] row(Snowbnd s, int y, int n) {
        byte[] buf = new byte[s.getDis_rast_size()];
        assertTrue(s.IMGLOW_get_raster(y, buf) > 0);
        return Arrays.copyOf(buf, n);
    }

    @Test
    void eightBitExplicitLittleEndianLoads() {
        ByteArrayOutputStream o = header(EXPLICIT_LE, true, 4, 2, 8, 0);
        element(o, 0x7FE0, 0x10, "OB", new byte[] {10, 20, 30, 40, 50, 60, 70, 80}, true);
        Snowbnd s = load(o.toByteArray(), 4, 2, 8);
        assertArrayEquals(new byte[] {10, 20, 30, 40}, row(s, 0, 4));
        assertArrayEquals(new byte[] {50, 60, 70, 80}, row(s, 1, 4));
    }

    @Test
    void oddWidthRowsFollowEachOtherWithoutPadding() {
        ByteArrayOutputStream o = header(EXPLICIT_LE, true, 5, 3, 8, 0);
        byte[] px = new byte[16]; // 15 pixels and the pad byte of the element
        for (int i = 0; i < 15; i++)
            px[i] = (byte) (i + 1);
        element(o, 0x7FE0, 0x10, "OB", px, true);
        Snowbnd s = load(o.toByteArray(), 5, 3, 8);
        // Rows of 5 must start at offsets 0, 5 and 10. A loader that padded rows to even widths
        // would shift rows 1 and 2.
        for (int y = 0; y < 3; y++)
            assertArrayEquals(Arrays.copyOfRange(px, 5 * y, 5 * y + 5), row(s, y, 5));
    }

    static byte[] signed16() {
        // Implicit VR with pixel representation 1. The "OW" given to element() is not written,
        // because implicit headers carry only a 4-byte length.
        ByteArrayOutputStream o = header(IMPLICIT_LE, false, 2, 2, 16, 1);
        ByteBuffer px = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        px.putShort((short) -1000).putShort((short) 0).putShort((short) 1000).putShort((short) -32768);
        element(o, 0x7FE0, 0x10, "OW", px.array(), false);
        return o.toByteArray();
    }

    @Test
    void signedSixteenBitPixelsAreOffsetByHalfTheRange() {
        // In hex, 31768 is 0x7C18, 32768 is 0x8000 and 33768 is 0x83E8, each written high byte
        // first.
        Snowbnd s = load(signed16(), 2, 2, 16);
        // stored big endian: -1000 -> 31768, 0 -> 32768, 1000 -> 33768, -32768 -> 0
        assertArrayEquals(new byte[] {0x7C, 0x18, (byte) 0x80, 0}, row(s, 0, 4));
        assertArrayEquals(new byte[] {(byte) 0x83, (byte) 0xE8, 0, 0}, row(s, 1, 4));
    }

    @Test
    void windowLevelOfASixteenBitPageSpansItsRange() {
        Snowbnd s = load(signed16(), 2, 2, 16);
        // After the shift the page spans 0 (from -32768) to 33768 (from 1000), and the table maps
        // that span onto 0..255. A straight ramp would put 32768 near 247, inside the asserted
        // bounds.
        assertEquals(0, s.IMG_window_level(0, 0, 1));
        assertTrue(s.isWindow_level());
        int[] lut = s.getWl_lut16();
        assertEquals(0, lut[0]);
        assertEquals(255, lut[33768]);
        assertTrue(lut[32768] > 200 && lut[32768] < 255);
    }

    @Test
    void rleEncapsulatedPixelDataIsExpanded() {
        ByteArrayOutputStream o = header(RLE, true, 4, 2, 8, 0);
        // Pixel data tag E0 7F 10 00 with VR OB and length FFFFFFFF, an undefined length that
        // makes the data a run of items.
        o.write(new byte[] {(byte) 0xE0, 0x7F, 0x10, 0, 'O', 'B', 0, 0, -1, -1, -1, -1}, 0, 12);
        // basic offset table with one entry
        o.write(new byte[] {-2, -1, 0, (byte) 0xE0, 4, 0, 0, 0, 0, 0, 0, 0}, 0, 12);
        assertRleFragmentExpands(o);
    }

    @Test
    void encapsulatedPixelDataWithAnEmptyOffsetTableLoads() {
        ByteArrayOutputStream o = header(RLE, true, 4, 2, 8, 0);
        o.write(new byte[] {(byte) 0xE0, 0x7F, 0x10, 0, 'O', 'B', 0, 0, -1, -1, -1, -1}, 0, 12);
        // empty basic offset table
        o.write(new byte[] {-2, -1, 0, (byte) 0xE0, 0, 0, 0, 0}, 0, 8);
        // This is the same fragment as in the previous test, found this time after an 8-byte
        // offset-table item of length 0.
        assertRleFragmentExpands(o);
    }

    /** Adds one fragment (RLE header, 1 segment at 64, PackBits data) and the delimiter, loads 4 x 2. */
    private static void assertRleFragmentExpands(ByteArrayOutputStream o) {
        // The RLE header is 64 bytes: segment count 1 at offset 0, the first segment's offset of
        // 64 at offset 4, and zeros elsewhere.
        byte[] rle = new byte[72];
        rle[0] = 1;
        rle[4] = 64;
        // PackBits: 3 copies the next 4 bytes (1, 2, 3, 4) literally, and 0xFD, that is -3,
        // repeats 9 for 1 - (-3) = 4 bytes, giving all 8 pixels.
        System.arraycopy(new byte[] {3, 1, 2, 3, 4, (byte) 0xFD, 9}, 0, rle, 64, 7);
        // The item length is written in one byte. The 71 bytes of header and segment are padded to
        // 72 so the length stays even.
        o.write(new byte[] {-2, -1, 0, (byte) 0xE0, (byte) rle.length, 0, 0, 0}, 0, 8);
        o.write(rle, 0, rle.length);
        o.write(new byte[] {-2, -1, (byte) 0xDD, (byte) 0xE0, 0, 0, 0, 0}, 0, 8);
        Snowbnd s = load(o.toByteArray(), 4, 2, 8);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, row(s, 0, 4));
        assertArrayEquals(new byte[] {9, 9, 9, 9}, row(s, 1, 4));
    }

    @Test
    void tagsAreReadBackByNumber() {
        ByteArrayOutputStream o = header(EXPLICIT_LE, true, 4, 2, 8, 0);
        element(o, 0x7FE0, 0x10, "OB", new byte[8], true);
        SnbdFileio fh = new SnbdFileio();
        fh.OS_open(o.toByteArray(), 0, 0);
        int[] value = new int[1];
        byte[] text = new byte[64];
        // Tags are passed as group << 16 | element. The US columns element comes back as a number
        // in value[0] with result 0, and the CS element comes back as text with result 1.
        assertEquals(0, dicom.get_dcm_tag(fh, 0x00280011, value, text, text.length));
        assertEquals(4, value[0]);
        assertEquals(1, dicom.get_dcm_tag(fh, 0x00280004, value, text, text.length));
        // Only 11 bytes are compared, which leaves out the trailing pad space.
        assertEquals("MONOCHROME2", new String(text, 0, 11));
    }

    @Test
    void jpegBaselinePixelDataGoesThroughTheJpegReader() throws IOException {
        // The left half is black and the right half (x 8..15) white, so after a lossy round trip
        // pixels 2 and 13 of row 4 are still far apart.
        BufferedImage img = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 8; x < 16; x++)
            for (int y = 0; y < 8; y++)
                img.getRaster().setSample(x, y, 0, 255);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpeg", jpg);
        // An odd-length JPEG gets one zero byte so the item length stays even.
        if (jpg.size() % 2 == 1)
            jpg.write(0);
        ByteArrayOutputStream o = header(JPEG_BASELINE, true, 16, 8, 8, 0);
        o.write(new byte[] {(byte) 0xE0, 0x7F, 0x10, 0, 'O', 'B', 0, 0, -1, -1, -1, -1}, 0, 12);
        // An empty offset table, then one item sized to hold the whole JPEG.
        o.write(new byte[] {-2, -1, 0, (byte) 0xE0, 0, 0, 0, 0}, 0, 8);
        ByteBuffer item = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        item.putShort((short) 0xFFFE).putShort((short) 0xE000).putInt(jpg.size());
        o.write(item.array(), 0, 8);
        o.write(jpg.toByteArray(), 0, jpg.size());
        o.write(new byte[] {-2, -1, (byte) 0xDD, (byte) 0xE0, 0, 0, 0, 0}, 0, 8);
        Snowbnd s = load(o.toByteArray(), 16, 8, 8);
        byte[] r = row(s, 4, 16);
        assertTrue((r[2] & 0xff) < 20);
        assertTrue((r[13] & 0xff) > 235);
    }

    @Test
    void fileCutInsideTheElementsGivesAnErrorCode() {
        ByteArrayOutputStream o = header(EXPLICIT_LE, true, 4, 2, 8, 0);
        // Without pixel data the last element, pixel representation, is 10 bytes long. Dropping 5
        // leaves only its tag and one VR byte.
        byte[] cut = Arrays.copyOf(o.toByteArray(), o.size() - 5);
        assertTrue(new Snowbnd().IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(cut)), 0) < 0);
    }

    @Test
    void explicitVrBigEndianDataSetIsRead() {
        // Built with EXPLICIT_BE only for its meta group. The little-endian data set that header()
        // wrote is cut away below.
        ByteArrayOutputStream meta = header(EXPLICIT_BE, true, 1, 1, 8, 0);
        // keep the meta group only, then write the data set big endian
        byte[] m = meta.toByteArray();
        // The 12-byte group length element plus its value ends the meta group: 132 + 12 + 28 = 172
        // for this 20-byte UID.
        int metaEnd = 132 + 12 + (m[140] & 0xff);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(m, 0, metaEnd);
        // ByteBuffer defaults to big endian, so every tag, length and value below is big endian.
        ByteBuffer b = ByteBuffer.allocate(256);
        b.putShort((short) 0x28).putShort((short) 0x04).put((byte) 'C').put((byte) 'S').putShort((short) 12).put("MONOCHROME2 ".getBytes());
        // Rows 1, columns 2, 16 bits allocated and stored, high bit 15, unsigned.
        int[][] us = {{0x10, 1}, {0x11, 2}, {0x100, 16}, {0x101, 16}, {0x102, 15}, {0x103, 0}};
        for (int[] e : us)
            b.putShort((short) 0x28).putShort((short) e[0]).put((byte) 'U').put((byte) 'S').putShort((short) 2).putShort((short) e[1]);
        b.putShort((short) 0x7FE0).putShort((short) 0x10).put((byte) 'O').put((byte) 'W').putShort((short) 0).putInt(4);
        b.putShort((short) 0x1234).putShort((short) 0xABCD);
        o.write(b.array(), 0, b.position());
        Snowbnd s = load(o.toByteArray(), 2, 1, 16);
        // The big-endian samples come back in the same byte order, as the rasters of the signed
        // test do.
        assertArrayEquals(new byte[] {0x12, 0x34, (byte) 0xAB, (byte) 0xCD}, row(s, 0, 4));
    }
}
