/*
 * Tests the JPEG 2000 path: J2kSaver.encode writes a decoded Snowbnd page into an in-memory
 * SnbdFileio, and IMG_decompress_bitmap reads the bytes back to check size, bit depth and pixel
 * values. Source pages come from PNGs drawn here. For 16-bit grey and grey with alpha they come
 * instead from lossless codestreams made with the jai-imageio JPEG 2000 writer.
 */
package com.quanelix.jpeg2000;

import Snow.SnbdFileio;
import Snow.Snowbnd;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class j2kTest {

    /**
     * Draws a 64x40 white page of the given image type with a 30x20 red block at 10,8, encodes it
     * as PNG and loads it into a new Snowbnd; a negative load result fails the test.
     */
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
        // The stream is opened on a 4096-byte array before encoding.
        fh.OS_open(new byte[4096], 4096, 2);
        assertEquals(0, J2kSaver.encode(fh, page.dis_dib, page));
        // Only the first getFile_pos() bytes were written, so the unused tail of the buffer is cut
        // off before reading back.
        return Arrays.copyOf(fh.getDos(), fh.getFile_pos());
    }

    /** image as a lossless JPEG 2000 codestream */
    private static byte[] lossless(BufferedImage image) throws Exception {
        // Uses the first installed jpeg2000 writer, set to lossless and to a bare codestream
        // without the JP2 file wrapper, so the samples reach the reader unchanged.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg2000").next();
        J2KImageWriteParam param = (J2KImageWriteParam) writer.getDefaultWriteParam();
        param.setLossless(true);
        param.setWriteCodeStreamOnly(true);
        ByteArrayOutputStream j2k = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(j2k)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        }
        writer.dispose();
        return j2k.toByteArray();
    }

    @Test
    void savedJpeg2000ReadsBackWithItsSizeAndPixels() throws Exception {
        Snowbnd original = page(BufferedImage.TYPE_INT_RGB);
        byte[] saved = saveJ2k(original);

        Snowbnd read = new Snowbnd();
        assertTrue(read.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(saved)), 0) >= 0);
        assertEquals(64, read.getWidth());
        assertEquals(40, read.getHeight());
        // An RGB page reads back at 24 bits per pixel.
        assertEquals(24, read.getBitsPerPixel());

        // One row holds 64 pixels at 3 bytes each; get_save_raster fills row y of each page for
        // comparison.
        byte[] a = new byte[64 * 3];
        byte[] b = new byte[64 * 3];
        for (int y = 0; y < 40; y++) {
            original.get_save_raster(a, y, a.length);
            read.get_save_raster(b, y, b.length);
            for (int i = 0; i < a.length; i++) {
                // Each byte may differ by up to 8, so the saver need not reproduce pixels exactly.
                assertTrue(Math.abs((a[i] & 0xff) - (b[i] & 0xff)) <= 8, "row " + y + " byte " + i);
            }
        }
    }

    @Test
    void greyPageStaysGrey() throws Exception {
        Snowbnd read = new Snowbnd();
        byte[] saved = saveJ2k(page(BufferedImage.TYPE_BYTE_GRAY));
        assertTrue(read.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(saved)), 0) >= 0);
        // A grey source stays at 8 bits per pixel instead of turning into 24-bit colour.
        assertEquals(8, read.getBitsPerPixel());
    }

    @Test
    void sixteenBitGreyKeepsItsSamples() throws Exception {
        BufferedImage image = new BufferedImage(8, 4, BufferedImage.TYPE_USHORT_GRAY);
        WritableRaster samples = image.getRaster();
        // The samples 8000*x + 100*y run from 0 to 56300, so they need the high byte; for example
        // x=3, y=2 gives 24200.
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 8; x++)
                samples.setSample(x, y, 0, 8000 * x + 100 * y);
        Snowbnd read = new Snowbnd();
        assertTrue(read.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(lossless(image))), 0) >= 0);
        assertEquals(16, read.getBitsPerPixel());
        byte[] row = new byte[16];
        for (int y = 0; y < 4; y++) {
            read.IMGLOW_get_raster(y, row);
            // Each sample is two bytes, high byte first: 24200 is 0x5E88, stored as 0x5E then
            // 0x88.
            for (int x = 0; x < 8; x++)
                assertEquals(8000 * x + 100 * y, (row[2 * x] & 0xff) << 8 | row[2 * x + 1] & 0xff, "row " + y + " sample " + x);
        }
    }

    @Test
    void sixteenBitGreyPageSavesWithItsHighBytes() throws Exception {
        BufferedImage image = new BufferedImage(8, 4, BufferedImage.TYPE_USHORT_GRAY);
        WritableRaster samples = image.getRaster();
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 8; x++)
                samples.setSample(x, y, 0, 8000 * x + 100 * y);
        Snowbnd page = new Snowbnd();
        assertTrue(page.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(lossless(image))), 0) >= 0);
        // The source page is confirmed as 16-bit before it is saved.
        assertEquals(16, page.getBitsPerPixel());

        Snowbnd read = new Snowbnd();
        assertTrue(read.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(saveJ2k(page))), 0) >= 0);
        assertEquals(8, read.getWidth());
        // The row has room for 8 pixels of 3 bytes.
        byte[] row = new byte[8 * 3];
        for (int y = 0; y < 4; y++) {
            read.get_save_raster(row, y, row.length);
            // The inner loop reads getBitsPerPixel()/8 bytes per pixel, so it fits the saved page
            // whether it comes back grey or colour.
            for (int x = 0; x < 8; x++)
                for (int c = 0; c < read.getBitsPerPixel() / 8; c++)
                    assertTrue(Math.abs((8000 * x + 100 * y >> 8) - (row[x * read.getBitsPerPixel() / 8 + c] & 0xff)) <= 2, "row " + y + " sample " + x);
        }
    }

    @Test
    void greyAndAlphaLoadsAsGrey() throws Exception {
        // A grey colour space with a separate, non-premultiplied alpha channel and byte samples;
        // each pixel gets grey 30*x + y and alpha 200.
        ComponentColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        BufferedImage image = new BufferedImage(model, model.createCompatibleWritableRaster(8, 4), false, null);
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 8; x++)
                image.getRaster().setPixel(x, y, new int[] { 30 * x + y, 200 });

        Snowbnd read = new Snowbnd();
        assertTrue(read.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(lossless(image))), 0) >= 0);
        assertEquals(8, read.getWidth());
        assertEquals(4, read.getHeight());
        // Eight bits per pixel means only the grey samples remain and the alpha channel is gone.
        assertEquals(8, read.getBitsPerPixel());
        // Entry 255 of the palette pRgb must have full green, as a grey ramp would.
        assertEquals(255, read.dis_dib.pRgb[255].rgbGreen & 0xff, "grey palette");
        byte[] row = new byte[8];
        for (int y = 0; y < 4; y++) {
            read.IMGLOW_get_raster(y, row);
            // The grey values run from 0 to 213 (30*7 + 3), so each fits one byte unchanged.
            for (int x = 0; x < 8; x++)
                assertEquals(30 * x + y, row[x] & 0xff, "row " + y + " sample " + x);
        }
    }
}
