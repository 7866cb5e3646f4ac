/*
 * Builds 3 x 2 Targa files in memory and checks Snowbnd's rasters for raw, RLE, 16-bit and
 * colour-mapped data, and for a file with no pixels. tga() writes the 18-byte header in front of
 * the given data. load() asserts the code 3 and a 24-bit page, so 16-bit input must be widened
 * into B, G, R bytes.
 */
package com.quanelix.rastermaster;

import Snow.Snowbnd;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TargaTest {

    /** A 3x2 Targa header (type 2 raw or 10 RLE; descriptor 0x20 = rows top to bottom) followed by data. */
    static byte[] tga(int type, int depth, int descriptor, byte[] data) {
        // Header fields in order: id length 0, no colour map, the type, 5 bytes of empty map spec,
        // origin 0,0, width 3, height 2, depth and descriptor.
        ByteBuffer b = ByteBuffer.allocate(18 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0).put((byte) 0).put((byte) type).putShort((short) 0).putShort((short) 0).put((byte) 0)
                .putShort((short) 0).putShort((short) 0).putShort((short) 3).putShort((short) 2)
                .put((byte) depth).put((byte) descriptor).put(data);
        return b.array();
    }

    static Snowbnd load(byte[] data) {
        Snowbnd s = new Snowbnd();
        assertEquals(3, s.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(data)), 0));
        assertEquals(3, s.getWidth());
        assertEquals(2, s.getHeight());
        assertEquals(24, s.getBitsPerPixel());
        return s;
    }

    static byte[] row(Snowbnd s, int y) {
        byte[] buf = new byte[s.getDis_rast_size()];
        assertTrue(s.IMGLOW_get_raster(y, buf) > 0);
        // 9 bytes are kept: three 24-bit pixels.
        return Arrays.copyOf(buf, 9);
    }

    @Test
    void rawTargaStoredBottomUpLoadsTopRowFirst() {
        // Descriptor 0 stores the bottom row first, so the file's second row, 10..18, becomes row
        // 0.
        Snowbnd s = load(tga(2, 24, 0, new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18}));
        assertArrayEquals(new byte[] {10, 11, 12, 13, 14, 15, 16, 17, 18}, row(s, 0));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, row(s, 1));
    }

    @Test
    void rleTargaExpandsRunAndRawPackets() {
        // row 0: a run of 2 then one raw pixel; row 1: a run of 3
        Snowbnd s = load(tga(10, 24, 0x20, new byte[] {(byte) 0x81, 1, 2, 3, 0, 4, 5, 6, (byte) 0x82, 9, 8, 7}));
        // 0x81 has its high bit set: a run of 1 + 1 = 2 pixels of 1,2,3. 0x00 is one raw pixel,
        // 4,5,6. 0x82 repeats 9,8,7 three times.
        assertArrayEquals(new byte[] {1, 2, 3, 1, 2, 3, 4, 5, 6}, row(s, 0));
        assertArrayEquals(new byte[] {9, 8, 7, 9, 8, 7, 9, 8, 7}, row(s, 1));
    }

    @Test
    void sixteenBitTargaSpreadsEachLittleEndianPixelToBgr() {
        // red 0x7C00, green 0x03E0, blue 0x001F; second row white 0x7FFF
        Snowbnd s = load(tga(2, 16, 0x20, new byte[] {0, 0x7C, (byte) 0xE0, 3, 0x1F, 0, -1, 0x7F, -1, 0x7F, -1, 0x7F}));
        // Each 5-bit field is shifted left by 3, so 11111 becomes 0xF8. Bytes run B, G, R: red
        // gives 0, 0, F8 and blue gives F8, 0, 0.
        byte f = (byte) 0xF8;
        assertArrayEquals(new byte[] {0, 0, f, 0, f, 0, f, 0, 0}, row(s, 0));
        assertArrayEquals(new byte[] {f, f, f, f, f, f, f, f, f}, row(s, 1));
    }

    @Test
    void targaWithoutItsPixelDataGivesAnErrorCode() {
        // The header alone, with no pixel bytes.
        byte[] header = tga(2, 24, 0, new byte[0]);
        assertTrue(new Snowbnd().IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(header)), 0) < 0);
    }

    @Test
    void colourMappedTargaReadsItsLittleEndianSixteenBitMap() {
        ByteBuffer b = ByteBuffer.allocate(18 + 4 + 6).order(ByteOrder.LITTLE_ENDIAN);
        // Colour map type 1 and image type 1. The map starts at index 0 with 2 entries of 16 bits,
        // indices are 8-bit, and descriptor 0x20 makes rows run top to bottom.
        b.put((byte) 0).put((byte) 1).put((byte) 1).putShort((short) 0).putShort((short) 2).put((byte) 16)
                .putShort((short) 0).putShort((short) 0).putShort((short) 3).putShort((short) 2)
                .put((byte) 8).put((byte) 0x20);
        b.putShort((short) 0x7C00).putShort((short) 0x001F); // map: red, blue
        // Indices: row 0 is 0,1,1 and row 1 is 1,0,0.
        b.put(new byte[] {0, 1, 1, 1, 0, 0});
        Snowbnd s = new Snowbnd();
        assertEquals(3, s.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(b.array())), 0));
        // The page stays 8-bit and the map becomes its palette: 0x7C00 gives entry 0 red 0xF8, and
        // 0x001F gives entry 1 blue 0xF8.
        assertEquals(8, s.getBitsPerPixel());
        assertEquals((byte) 0xF8, s.dis_dib.pRgb[0].rgbRed);
        assertEquals(0, s.dis_dib.pRgb[0].rgbBlue);
        assertEquals((byte) 0xF8, s.dis_dib.pRgb[1].rgbBlue);
        assertEquals(0, s.dis_dib.pRgb[1].rgbRed);
        byte[] buf = new byte[s.getDis_rast_size()];
        // Row 1 holds the raw indices, not colours.
        s.IMGLOW_get_raster(1, buf);
        assertArrayEquals(new byte[] {1, 0, 0}, Arrays.copyOf(buf, 3));
    }
}
