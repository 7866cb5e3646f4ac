/*
 * Checks the licence manager's licence-less mode and the evaluation watermark that comes with it.
 * The licence manager and the watermark manager are read through static calls, so their state is
 * shared by all three tests. A licence-less load sets evaluation status. A refused licence JSON
 * and a missing licence file both return -57 and leave the mark in force. A 16-bit grey page
 * decoded by Snowbnd carries the mark both when saved and when painted, and the band painting
 * matches the full display pixel for pixel.
 */
package com.quanelix.licensemanager;

import Snow.Snowbnd;
import com.quanelix.licensing.v4.common.Enums;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LicenseManagerTest {

    @Test
    void runsLicenceLessWithTheEvaluationWatermark() {
        LicenseManager.loadLicenseLess();

        assertTrue(LicenseManager.isLicenseLess());
        assertTrue(LicenseManager.IsEvaluation());
        assertEquals(Enums.LicenseType.None, LicenseManager.licenseType());
        assertEquals(0, LicenseManager.getStatus());
        assertEquals(0, WatermarkManager.pagesRemaining());
        assertEquals("Acme Imaging Evaluation", WatermarkManager.getWatermark(Enums.Format.standard));
    }

    @Test
    void refusesALicenceThatIsNotGenuine() {
        String forged = "{\"GeneratedBy\":\"test\",\"GeneratedOn\":\"01-01-2026\",\"core\":{\"SerialNumber\":\"1\","
                + "\"Company\":\"Test\",\"OrderNumber\":\"1\",\"License_ExpirationDate\":\"01-01-2099\","
                + "\"Maintenance_ExpirationDate\":\"01-01-2099\",\"Products\":[\"RasterMasterJava\"],"
                + "\"LicenseType\":\"Evaluation\",\"OEM\":\"\",\"CanOEM\":false},"
                + "\"rastermaster\":null,\"virtualviewer\":null,\"Signature\":\"AAAA\"}";

        // A refused JSON and a missing file give the same -57, and neither one changes the
        // licence-less state or the mark checked for pdf output.
        assertEquals(-57, LicenseManager.loadLicenseJson(forged));
        assertTrue(LicenseManager.isLicenseLess());
        assertEquals(-57, LicenseManager.loadLicenseFile("does-not-exist-sLicense.json"));
        assertEquals("Acme Imaging Evaluation", WatermarkManager.getWatermark(Enums.Format.pdf));
    }

    /** A licence-less 16-bit grey page is saved with the mark, and band painting marks as display does. */
    @Test
    void marksA16BitSaveAndTheBandPainting() throws IOException {
        LicenseManager.loadLicenseLess();
        BufferedImage grey = new BufferedImage(120, 40, BufferedImage.TYPE_USHORT_GRAY);
        short[] samples = new short[120 * 40];
        // 40000 is outside the short range, so the cast stores -25536; the unsigned 16-bit raster
        // reads those bits back as 40000, giving a uniform light grey page.
        Arrays.fill(samples, (short) 40000);
        grey.getRaster().setDataElements(0, 0, 120, 40, samples);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(grey, "png", png);
        Snowbnd page = new Snowbnd();
        assertTrue(page.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(png.toByteArray())), 0) >= 0);
        assertEquals(16, page.getBitsPerPixel());
        int[] length = new int[1];
        // The save puts its byte count in length[0], and the read below takes only that many bytes
        // of the returned buffer.
        byte[] tiff = page.IMG_save_bitmap(-1, -1, 9, length);
        // getPixels gives one sample per pixel, row by row, so index 0 is the top-left corner and
        // 120*40-1 the bottom-right corner.
        int[] saved = ImageIO.read(new ByteArrayInputStream(tiff, 0, length[0])).getRaster().getPixels(0, 0, 120, 40, (int[]) null);
        // the corners lie away from the mark along the rising diagonal
        assertEquals(40000, saved[0]);
        assertEquals(40000, saved[120 * 40 - 1]);
        // More than 100 changed samples show that the mark was written into the saved pixels and
        // not only drawn on screen.
        assertTrue(Arrays.stream(saved).filter(v -> v != 40000).count() > 100);

        // Setting the display size to the page's 120 by 40 gives the band painting and the full
        // display the same area to fill.
        page.dis_xsize = 120;
        page.dis_ysize = 40;
        BufferedImage band = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        BufferedImage shown = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics g = band.getGraphics();
        assertEquals(0, page.getDisplay().paint_image_object_band(g, page, 0, 0));
        g.dispose();
        g = shown.getGraphics();
        assertEquals(0, page.IMG_display_bitmap(g, 0, 0, 120, 40));
        g.dispose();
        // The band's corner and centre differ, so the band painting carries the mark; the next
        // assert then requires the band to match the full display exactly.
        assertNotEquals(band.getRGB(0, 0), band.getRGB(60, 20));
        assertArrayEquals(shown.getRGB(0, 0, 120, 40, null, 0, 120), band.getRGB(0, 0, 120, 40, null, 0, 120));
    }
}
