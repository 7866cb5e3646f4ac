/*
 * Builds placeable WMF and EMF files in memory and checks that Snowbnd rasterises them into 24-bit
 * pages, and that wmf.IMG_display_wmf draws into a rectangle of a Graphics. Each file paints a red
 * rectangle with a black outline on white. rgb() reads pixels back as 0xRRGGBB so tests can probe
 * inside the rectangle, on its edge and outside it. The pattern-brush variant checks that object
 * slots are counted in creation order.
 */
package com.quanelix.rastermaster;

import Snow.Snowbnd;
import org.junit.jupiter.api.Test;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WmfTest {

    static void record(ByteBuffer b, int function, int... params) {
        // Sizes are in 16-bit words: 2 for the size, 1 for the function and 1 per parameter, so
        // EOF with no parameters is 3.
        b.putInt(3 + params.length).putShort((short) function);
        for (int p : params)
            b.putShort((short) p);
    }

    /**
     * A placeable 40x30 metafile: red brush, black pen, a rectangle from (5,10) to (30,20), drawn by
     * the last record before EOF.
     */
    static byte[] wmf() {
        ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        // Placeable header: key, handle 0, a box from 0,0 to 40,30, 1440 units per inch, reserved
        // 0 and checksum 0, for 22 bytes in all.
        b.putInt(0x9AC6CDD7).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 40)
                .putShort((short) 30).putShort((short) 1440).putInt(0).putShort((short) 0);
        int meta = b.position();
        // Standard header: type 1, 9 words, version 0x300, a file size patched below, 2 objects,
        // max record 0 and 0 members.
        b.putShort((short) 1).putShort((short) 9).putShort((short) 0x300).putInt(0).putShort((short) 2).putInt(0)
                .putShort((short) 0);
        record(b, 0x20B, 0, 0); // SetWindowOrg
        // Parameters go y first: 30 high and 40 wide, matching the box.
        record(b, 0x20C, 30, 40); // SetWindowExt
        // The colour is two words, 0x00FF then 0, that is 0x000000FF, with red in its low byte.
        record(b, 0x2FC, 0, 0xFF, 0, 0); // CreateBrushIndirect: solid, red
        record(b, 0x12D, 0); // SelectObject
        record(b, 0x2FA, 0, 1, 0, 0, 0); // CreatePenIndirect: solid, 1, black
        record(b, 0x12D, 1);
        record(b, 0x41B, 20, 30, 10, 5); // Rectangle bottom, right, top, left
        record(b, 0); // EOF
        int end = b.position();
        // The file size is in words, counted from the standard header rather than the placeable
        // one, and written 6 bytes into that header.
        b.putInt(meta + 6, (end - meta) / 2);
        return Arrays.copyOf(b.array(), end);
    }

    /** As wmf(), but a pattern brush (record function patternBrush) takes object slot 0 first. */
    static byte[] wmfWithPatternBrushFirst(int patternBrush) {
        ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x9AC6CDD7).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 40)
                .putShort((short) 30).putShort((short) 1440).putInt(0).putShort((short) 0);
        int meta = b.position();
        // This header declares 3 objects, one for each create record below.
        b.putShort((short) 1).putShort((short) 9).putShort((short) 0x300).putInt(0).putShort((short) 3).putInt(0)
                .putShort((short) 0);
        record(b, 0x20B, 0, 0); // SetWindowOrg
        record(b, 0x20C, 30, 40); // SetWindowExt
        // Only four zero parameters, since the record just has to take a slot. The solid brush
        // then lands in slot 1 and the pen in slot 2.
        record(b, patternBrush, 0, 0, 0, 0); // pattern brush: slot 0
        record(b, 0x2FC, 0, 0xFF, 0, 0); // CreateBrushIndirect: solid, red, slot 1
        record(b, 0x2FA, 0, 1, 0, 0, 0); // CreatePenIndirect: solid, 1, black, slot 2
        record(b, 0x12D, 1); // SelectObject brush
        record(b, 0x12D, 2); // SelectObject pen
        record(b, 0x41B, 20, 30, 10, 5); // Rectangle bottom, right, top, left
        record(b, 0); // EOF
        int end = b.position();
        b.putInt(meta + 6, (end - meta) / 2);
        return Arrays.copyOf(b.array(), end);
    }

    /** B, G, R of pixel x in row y of a 24-bit page, as 0xRRGGBB. */
    static int rgb(Snowbnd s, int x, int y) {
        byte[] buf = new byte[s.getDis_rast_size()];
        assertTrue(s.IMGLOW_get_raster(y, buf) > 0);
        // Raster bytes are B, G, R for each pixel.
        return (buf[3 * x + 2] & 0xff) << 16 | (buf[3 * x + 1] & 0xff) << 8 | (buf[3 * x] & 0xff);
    }

    @Test
    void placeableMetafileIsRasterisedWithItsLastRecords() {
        Snowbnd s = new Snowbnd();
        // 6 is the code these metafile loads return.
        assertEquals(6, s.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(wmf())), 0));
        assertEquals(40, s.getWidth());
        assertEquals(30, s.getHeight());
        assertEquals(24, s.getBitsPerPixel());
        // (2,2) is outside the rectangle, (5,15) is on the left edge drawn by the pen, (15,15) is
        // inside and filled red, and (35,15) is past the right edge at 30.
        assertEquals(0xFFFFFF, rgb(s, 2, 2));
        assertEquals(0x000000, rgb(s, 5, 15));
        assertEquals(0xFF0000, rgb(s, 15, 15));
        assertEquals(0xFFFFFF, rgb(s, 35, 15));
    }

    @Test
    void aPatternBrushTakesAnObjectSlotSoLaterSelectionsFindTheirObjects() {
        // Both record numbers are tried. If either left slot 0 free, selecting 1 and 2 would pick
        // the wrong objects and the colours below would differ.
        for (int patternBrush : new int[] {0x142, 0x1F9}) {
            Snowbnd s = new Snowbnd();
            assertEquals(6, s.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(wmfWithPatternBrushFirst(patternBrush))), 0));
            assertEquals(0x000000, rgb(s, 5, 15), "record " + patternBrush);
            assertEquals(0xFF0000, rgb(s, 15, 15), "record " + patternBrush);
        }
    }

    @Test
    void displayDrawsIntoTheGivenRectangleOfAGraphics() {
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, 100, 100);
        // The 40 x 30 picture goes into 80 x 60 at 10,10, a scale of 2: x 5..30 maps to 20..70 and
        // y 10..20 to 30..50.
        wmf.IMG_display_wmf(wmf(), g, 10, 10, 80, 60, 0, 0, 0, 0, 0);
        g.dispose();
        // the rectangle maps to x 20..70, y 30..50 of the target
        assertEquals(0xFF0000, img.getRGB(45, 40) & 0xFFFFFF);
        // (15,40) is left of the rectangle and (45,20) is above it.
        assertEquals(0xFFFFFF, img.getRGB(15, 40) & 0xFFFFFF);
        assertEquals(0xFFFFFF, img.getRGB(45, 20) & 0xFFFFFF);
    }

    @Test
    void enhancedMetafileIsRasterisedAtItsFrameSize() {
        // header: frame 10 x 7.5 mm on a device of 400 x 300 pixels per 100 x 75 mm -> 40 x 30 pixels
        ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        // Header record: type 1, 108 bytes, bounds 0,0 to 39,29, a frame of 1000 x 750 in
        // hundredths of a millimetre, signature, version, byte count patched below, 5 records and
        // 2 handles.
        b.putInt(1).putInt(108).putInt(0).putInt(0).putInt(39).putInt(29).putInt(0).putInt(0).putInt(1000).putInt(750)
                .putInt(0x464D4520).putInt(0x10000).putInt(0).putInt(5).putShort((short) 2).putShort((short) 0)
                .putInt(0).putInt(0).putInt(0).putInt(400).putInt(300).putInt(100).putInt(75)
                .putInt(0).putInt(0).putInt(0).putInt(100000).putInt(75000); // header extensions 1 and 2
        // Each record is its type and its size in bytes, then its fields: here handle 1, solid
        // style 0, colour 0xFF for red, hatch 0.
        b.putInt(39).putInt(24).putInt(1).putInt(0).putInt(0xFF).putInt(0); // CreateBrushIndirect: red
        b.putInt(37).putInt(12).putInt(1); // SelectObject
        // Left 5, top 10, right 30, bottom 20.
        b.putInt(43).putInt(24).putInt(5).putInt(10).putInt(30).putInt(20); // Rectangle
        // EOF: no palette entries, a palette offset of 16, and its own size, 20, repeated last.
        b.putInt(14).putInt(20).putInt(0).putInt(16).putInt(20); // EOF
        // The total size goes at offset 48, after type, size, bounds, frame, signature and
        // version.
        b.putInt(48, b.position());
        Snowbnd s = new Snowbnd();
        byte[] emf = Arrays.copyOf(b.array(), b.position());
        assertEquals(6, s.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(emf)), 0));
        assertEquals(40, s.getWidth());
        assertEquals(30, s.getHeight());
        assertEquals(0xFF0000, rgb(s, 15, 15));
        // (35,25) lies right of the edge at 30 and below the edge at 20.
        assertEquals(0xFFFFFF, rgb(s, 35, 25));
    }
}
