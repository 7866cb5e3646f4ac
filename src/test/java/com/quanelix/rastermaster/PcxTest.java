/*
 * Builds 8-bit PCX images and DCX containers in memory and checks Snowbnd's pixels, palettes, page
 * counts and error codes. pcx8() gives a two-row image: one literal row, one run row and a
 * 256-entry palette. dcx() puts pages behind an offset table, so tests can count pages, pick one,
 * and see that a page keeps its own palette.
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

class PcxTest {

    /** An 8-bit PCX of width x 2 (width even): row 0 literal 1,2,3,..., row 1 one run of 7s; 256-colour palette at the end. */
    static byte[] pcx8(int width) {
        // The buffer is sized generously, and only b.position() bytes are kept: 128 + width + 2 +
        // 769.
        ByteBuffer b = ByteBuffer.allocate(128 + 2 * width + 769).order(ByteOrder.LITTLE_ENDIAN);
        // Manufacturer 10, version 5, RLE encoding 1, 8 bits, a window from 0,0 to width-1,1, and
        // 72 dpi.
        b.put((byte) 10).put((byte) 5).put((byte) 1).put((byte) 8).putShort((short) 0).putShort((short) 0)
                .putShort((short) (width - 1)).putShort((short) 1).putShort((short) 72).putShort((short) 72);
        b.position(65);
        // At offset 65: one plane, width bytes per line, palette info 1.
        b.put((byte) 1).putShort((short) width).putShort((short) 1);
        b.position(128);
        // Literal bytes must stay below 0xC0 or they would read as run counts, so width must stay
        // under 192.
        for (int x = 0; x < width; x++)
            b.put((byte) (x + 1));
        // The run count sits in the low 6 bits, so width must stay under 64. The run repeats 7
        // width times.
        b.put((byte) (0xC0 | width)).put((byte) 7);
        // Marker byte 12 comes before the 768-byte palette. Entry i is (i, 255 - i, i / 2), so
        // entry 3 is (3, 252, 1).
        b.put((byte) 12);
        for (int i = 0; i < 256; i++)
            b.put((byte) i).put((byte) (255 - i)).put((byte) (i / 2));
        return Arrays.copyOf(b.array(), b.position());
    }

    static byte[] dcx(byte[]... pages) {
        // After the 4-byte header, the table holds one offset per page and a closing 0. For two
        // pages the first starts at 16, and since pcx8(4) is 903 bytes, the second starts at 919.
        int off = 4 + 4 * (pages.length + 1), total = off;
        for (byte[] p : pages)
            total += p.length;
        ByteBuffer b = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(987654321);
        for (byte[] p : pages) {
            b.putInt(off);
            off += p.length;
        }
        b.putInt(0);
        for (byte[] p : pages)
            b.put(p);
        return b.array();
    }

    static DataInputStream in(byte[] data) {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    static byte[] row(Snowbnd s, int y, int n) {
        byte[] buf = new byte[s.getDis_rast_size()];
        assertTrue(s.IMGLOW_get_raster(y, buf) > 0);
        return Arrays.copyOf(buf, n);
    }

    @Test
    void eightBitPcxLoadsWithItsPixelsAndPalette() {
        Snowbnd s = new Snowbnd();
        assertEquals(2, s.IMG_decompress_bitmap(in(pcx8(4)), 0));
        assertEquals(4, s.getWidth());
        assertEquals(2, s.getHeight());
        assertEquals(8, s.getBitsPerPixel());
        assertArrayEquals(new byte[] {1, 2, 3, 4}, row(s, 0, 4));
        assertArrayEquals(new byte[] {7, 7, 7, 7}, row(s, 1, 4));
        assertEquals(3, s.dis_dib.pRgb[3].rgbRed);
        // Green is compared as a byte because 252 is -4 when signed.
        assertEquals((byte) 252, s.dis_dib.pRgb[3].rgbGreen);
        assertEquals(1, s.dis_dib.pRgb[3].rgbBlue);
    }

    @Test
    void dcxCountsItsPagesAndLoadsTheAskedOne() {
        byte[] dcx = dcx(pcx8(4), pcx8(6));
        Snowbnd s = new Snowbnd();
        assertEquals(2, s.IMGLOW_get_pages(in(dcx)));
        // Page 1 is the second, 6-wide page. DCX loads return 11 rather than the 2 of a lone PCX,
        // and page 2 is past the end.
        assertEquals(11, s.IMG_decompress_bitmap(in(dcx), 1));
        assertEquals(6, s.getWidth());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, row(s, 0, 6));
        assertTrue(s.IMG_decompress_bitmap(in(dcx), 2) < 0);
    }

    @Test
    void dcxPageBeforeTheLastTakesItsOwnPalette() {
        byte[] first = pcx8(4);
        // The palette is the last 768 bytes, so entry 3 starts 9 bytes in. Changing it shows that
        // page 0 takes the palette at its own end, not at the end of the file.
        int entry3 = first.length - 768 + 3 * 3;
        first[entry3] = 40;
        first[entry3 + 1] = 50;
        first[entry3 + 2] = 60;
        Snowbnd s = new Snowbnd();
        assertEquals(11, s.IMG_decompress_bitmap(in(dcx(first, pcx8(6))), 0));
        assertEquals(4, s.getWidth());
        assertEquals(40, s.dis_dib.pRgb[3].rgbRed);
        assertEquals(50, s.dis_dib.pRgb[3].rgbGreen);
        assertEquals(60, s.dis_dib.pRgb[3].rgbBlue);
    }

    @Test
    void truncatedPcxGivesAnErrorCode() {
        // Only the 128-byte header remains.
        byte[] cut = Arrays.copyOf(pcx8(4), 128);
        assertTrue(new Snowbnd().IMG_decompress_bitmap(in(cut), 0) < 0);
    }
}
