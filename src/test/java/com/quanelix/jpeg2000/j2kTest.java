package com.quanelix.jpeg2000;

import Snow.SnbdFileio;
import Snow.Snowbnd;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class j2kTest {

    private static Snowbnd page(int type) throws Exception {
        BufferedImage image = new BufferedImage(64, 40, type);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 40);
        g.setColor(new Color(200, 30, 30));
        g.fillRect(10, 8, 30, 20);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Snowbnd page = new Snowbnd();
        assertTrue(page.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(png.toByteArray())), 0) >= 0);
        return page;
    }

    private static byte[] saveJ2k(Snowbnd page) {
        SnbdFileio fh = new SnbdFileio();
        fh.OS_open(new byte[4096], 4096, 2);
        assertEquals(0, J2kSaver.encode(fh, page.dis_dib, page));
        return Arrays.copyOf(fh.getDos(), fh.getFile_pos());
    }

    @Test
    void savedJpeg2000ReadsBackWithItsSizeAndPixels() throws Exception {
        Snowbnd original = page(BufferedImage.TYPE_INT_RGB);
        byte[] saved = saveJ2k(original);

        Snowbnd read = new Snowbnd();
        assertTrue(read.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(saved)), 0) >= 0);
        assertEquals(64, read.getWidth());
        assertEquals(40, read.getHeight());
        assertEquals(24, read.getBitsPerPixel());

        byte[] a = new byte[64 * 3];
        byte[] b = new byte[64 * 3];
        for (int y = 0; y < 40; y++) {
            original.get_save_raster(a, y, a.length);
            read.get_save_raster(b, y, b.length);
            for (int i = 0; i < a.length; i++) {
                assertTrue(Math.abs((a[i] & 0xff) - (b[i] & 0xff)) <= 8, "row " + y + " byte " + i);
            }
        }
    }

    @Test
    void greyPageStaysGrey() throws Exception {
        Snowbnd read = new Snowbnd();
        byte[] saved = saveJ2k(page(BufferedImage.TYPE_BYTE_GRAY));
        assertTrue(read.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(saved)), 0) >= 0);
        assertEquals(8, read.getBitsPerPixel());
    }
}
