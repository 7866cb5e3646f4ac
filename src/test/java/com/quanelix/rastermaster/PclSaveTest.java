/*
 * Checks the PCL writer. page() builds a DIB page in memory. save() sends it through
 * Snowbnd.IMG_save_bitmap, and write() calls pcl_save.save_pcl_file on a memory file. The output
 * is read as ISO-8859-1, so each byte is one char, then searched for escape sequences, and its
 * raster rows are unpacked with unpack and compared. Pixels are only compared on write() output,
 * since save() stamps a watermark on the page.
 */
package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.SnbdFileio;
import Snow.Snowbnd;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PclSaveTest {

    /**
     * Builds a page from rows already packed at bpp bits per pixel. set_header and each put_raster
     * must return 0.
     */
    static Snowbnd page(int w, int h, int bpp, byte[][] rows) {
        Dib dib = new Dib();
        dib.header = new Dib_Head();
        dib.header.biSize = 40;
        dib.header.biWidth = w;
        dib.header.biHeight = h;
        dib.header.biPlanes = 1;
        dib.header.biBitCount = (short) bpp;
        // The 300 set here is the value that appears later in the resolution command \033*t300R.
        dib.header.biXPelsPerMeter = 300;
        dib.header.biYPelsPerMeter = 300;
        Snowbnd s = new Snowbnd();
        assertEquals(0, s.set_header(dib));
        for (int y = 0; y < h; y++)
            assertEquals(0, s.put_raster(rows[y], y, rows[y].length));
        return s;
    }

    /** Saves through the SDK (which stamps the evaluation watermark on the saved page). */
    static String save(Snowbnd s) {
        int[] len = new int[1];
        // 57 is the format code for the PCL save. On failure, len[0] holds the status shown in the
        // message.
        byte[] out = s.IMG_save_bitmap(-1, -1, 57, len);
        assertNotNull(out, "status " + len[0]);
        return new String(out, StandardCharsets.ISO_8859_1);
    }

    /** Runs the PCL writer on the page itself, so that its pixels can be compared. */
    static String write(Snowbnd s) {
        SnbdFileio fh = new SnbdFileio();
        // A 4096-byte memory file; the written length is read back through getFile_pos.
        fh.OS_open(new byte[4096], 4096, 2);
        assertEquals(0, pcl_save.save_pcl_file(fh, s.dis_dib, s));
        return new String(fh.getDos(), 0, fh.getFile_pos(), StandardCharsets.ISO_8859_1);
    }

    /** Unpacks PCL compression mode 2 (PackBits). */
    static byte[] unpack(String data) {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < data.length();) {
            // The count byte is read as signed. For n >= 0, the next n + 1 bytes are literal; for
            // n from -127 to -1, the next byte repeats 1 - n times (e.g. -3 gives four copies);
            // and -128 is skipped.
            int n = (byte) data.charAt(i++);
            if (n >= 0) {
                for (int k = 0; k <= n; k++)
                    o.write(data.charAt(i++));
            } else if (n != -128) {
                char c = data.charAt(i++);
                for (int k = 0; k < 1 - n; k++)
                    o.write(c);
            }
        }
        return o.toByteArray();
    }

    static byte[][] bitonalRows() {
        byte[][] rows = new byte[3][];
        for (int y = 0; y < 3; y++) {
            rows[y] = new byte[4];
            java.util.Arrays.fill(rows[y], (byte) 0xFF);
        }
        // 0x0F makes the first four pixels 0, which is black in the page palette; the other bytes,
        // 0xFF, are white.
        rows[1][0] = 0x0F; // four black pixels at the start of row 1 (0 = black in the page palette)
        return rows;
    }

    @Test
    void savedPclStartsWithTheResetAndCarriesARasterTransferPerRow() {
        String pcl = save(page(32, 3, 1, bitonalRows()));
        assertTrue(pcl.startsWith("\033E"), "starts with the PCL reset");
        assertTrue(pcl.contains("\033*r1A"));
        // Splitting on each raster-transfer command yields one more piece than there are
        // transfers, so this checks three rows.
        assertEquals(3, pcl.split("\033\\*b\\d+W", -1).length - 1);
        assertTrue(pcl.endsWith("\033*rB\033E"));
    }

    @Test
    void bitonalRowsArePackBitsWithBlackAsOne() {
        String pcl = write(page(32, 3, 1, bitonalRows()));
        assertTrue(pcl.startsWith("\033E"), "starts with the PCL reset");
        assertTrue(pcl.contains("\033*t300R"));
        // Height 3 and width 32, the page's size.
        assertTrue(pcl.contains("\033*r3t32S"));
        // Raster graphics start, followed at once by compression mode 2.
        assertTrue(pcl.contains("\033*r1A\033*b2M"));
        assertTrue(pcl.endsWith("\033*rB\033E"));
        Matcher m = Pattern.compile("\033\\*b(\\d+)W").matcher(pcl);
        int count = 0;
        while (m.find()) {
            int n = Integer.parseInt(m.group(1));
            byte[] row = unpack(pcl.substring(m.end(), m.end() + n));
            // Each 32-pixel row unpacks to 4 bytes.
            assertEquals(4, row.length);
            if (count == 1)
                assertEquals((byte) 0xF0, row[0]);
            count++;
        }
        assertEquals(3, count);
    }

    @Test
    void colourPageIsConfiguredAndSentUncompressedInRgbOrder() {
        byte[][] rows = {{1, 2, 3, 4, 5, 6}};
        String pcl = write(page(2, 1, 24, rows));
        assertTrue(pcl.startsWith("\033E"));
        int cid = pcl.indexOf("\033*v6W");
        assertTrue(cid > 0);
        // The six bytes after the configure-image-data command are compared literally, and they
        // must come before the first row.
        assertEquals("\0\3\0\10\10\10", pcl.substring(cid + 5, cid + 11));
        int row = pcl.indexOf("\033*b6W");
        assertTrue(row > cid);
        // The page stores each pixel as B, G, R (1,2,3 and 4,5,6), and the PCL row carries them as
        // R, G, B.
        assertEquals("\3\2\1\6\5\4", pcl.substring(row + 5, row + 11));
    }

    @Test
    void colourMappedPageSendsItsOwnPalette() {
        Snowbnd s = page(2, 1, 8, new byte[][] {{0, 1, 0, 0}});
        // Entry 1 of the page's palette is changed so that its colour can be found in the output.
        s.dis_dib.pRgb[1].rgbRed = (byte) 200;
        s.dis_dib.pRgb[1].rgbGreen = 10;
        s.dis_dib.pRgb[1].rgbBlue = 20;
        String pcl = write(s);
        // Red, green and blue are each sent, then assigned to index 1.
        assertTrue(pcl.contains("\033*v200A\033*v10B\033*v20C\033*v1I"));
    }
}
