/*
 * Runs PrintWithAnnotations and the multi-document print dialog without a printer, by calling
 * their Printable.print on a white BufferedImage sheet and sampling pixels. A two-page TIFF in a
 * temporary directory gives pages whose black bars differ in height. Annotation layers are set per
 * page on an ImagePanelWithAnnotations, so each test can tell which page and which overlay reached
 * each sheet. Each test calls print(...) with its selection before asking for pages by index until
 * NO_SUCH_PAGE.
 */
package com.quanelix.common.components.print;

import Snow.ANN_GRAPHIC_STRUCT;
import Snow.SANN_RECT;
import Snow.SnowAnn;
import Snow.Snowbnd;

import com.quanelix.snapplet.applets.FlexSnapConfig;
import com.quanelix.snapplet.applets.ImagePanelWithAnnotations;
import com.quanelix.common.transport.DocumentInfo;
import com.quanelix.snapplet.applets.SnappletFrameWithAnnotations;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Path;
import java.util.Properties;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class PrintTest {

    /**
     * JUnit makes a fresh directory for each test and removes it afterwards, so each test writes
     * its own TIFF.
     */
    @TempDir
    Path dir;

    /** A two-page TIFF: a black bar across the top of each page, at another height on each. */
    private File twoPageTiff() throws Exception {
        // Takes the first TIFF writer ImageIO offers; next() throws if none is installed.
        File file = dir.resolve("two.tif").toFile();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            // Sequence writing puts both images into one file as two pages, with default metadata.
            writer.prepareWriteSequence(null);
            for (int page = 0; page < 2; page++) {
                BufferedImage image = new BufferedImage(200, 260, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, 200, 260);
                g.setColor(Color.BLACK);
                // The bar is 20 + 40 * page pixels tall: 20 on page 0 and 60 on page 1, so row 30
                // is white on the first page and black on the second.
                g.fillRect(0, 0, 200, 20 + 40 * page);
                g.dispose();
                writer.writeToSequence(new IIOImage(image, null, null), null);
            }
            writer.endWriteSequence();
        }
        return file;
    }

    private static BufferedImage printPage(Printable printable, PageFormat format, int index, int[] result) throws Exception {
        // The sheet has one pixel per point of the paper; the print status goes back through
        // result[0], so the caller gets both the image and the status.
        BufferedImage sheet = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = sheet.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, sheet.getWidth(), sheet.getHeight());
        result[0] = printable.print(g, format, index);
        g.dispose();
        return sheet;
    }

    /**
     * Each channel must be within 39 of the wanted colour, which absorbs the blending that scaling
     * adds.
     */
    private static boolean has(BufferedImage sheet, int x, int y, Color color) {
        Color c = new Color(sheet.getRGB(x, y));
        return Math.abs(c.getRed() - color.getRed()) < 40 && Math.abs(c.getGreen() - color.getGreen()) < 40
                && Math.abs(c.getBlue() - color.getBlue()) < 40;
    }

    /**
     * The layer has the TIFF page size, 200x260, so the box coordinates are page pixels; only fred
     * is set among the colour fields.
     */
    private static SnowAnn redBoxLayer() {
        SnowAnn ann = new SnowAnn(200, 260);
        ANN_GRAPHIC_STRUCT box = new ANN_GRAPHIC_STRUCT();
        box.graphic_id = 1;
        box.rc = new SANN_RECT();
        box.rc.left = 50;
        box.rc.top = 150;
        box.rc.right = 150;
        box.rc.bottom = 220;
        box.fred = 255;
        ann.ann_fcs = box;
        return ann;
    }

    @Test
    void printsEachPageOfADocumentAndItsAnnotationOverlay() throws Exception {
        File file = twoPageTiff();
        Snowbnd shown = new Snowbnd();
        // A negative result would mean the file was not read.
        assertTrue(shown.IMG_decompress_bitmap(file.getPath(), 0) >= 0);
        ImagePanelWithAnnotations panel = new ImagePanelWithAnnotations(shown, null, null);
        // Page 0 gets an empty layer and page 1 the red box.
        panel.setAnnotation(0, new SnowAnn(200, 260));
        panel.setAnnotation(1, redBoxLayer());

        PrintWithAnnotations print = new PrintWithAnnotations(panel, null, false);
        print.setMainApp(new SnappletFrameWithAnnotations(null, new FlexSnapConfig(new Properties()), panel));
        print.setFile(file.getPath());
        // The selection here yields the two pages asserted below.
        print.print(0, 1, null, null, 72, "test", true, null, false, null);

        PageFormat format = new PageFormat();
        int[] result = new int[1];
        BufferedImage first = printPage(print, format, 0, result);
        assertEquals(Printable.PAGE_EXISTS, result[0]);
        BufferedImage second = printPage(print, format, 1, result);
        assertEquals(Printable.PAGE_EXISTS, result[0]);
        // Index 2 lies past the two selected pages.
        printPage(print, format, 2, result);
        assertEquals(Printable.NO_SUCH_PAGE, result[0]);

        // The page fills the printable width: 468 points for 200 pixels.
        int x = (int) format.getImageableX() + 100;
        int y0 = (int) format.getImageableY();
        // Worked: fit = 468 / 200 = 2.34, so page row 30 lands at y0 + 70.
        double fit = format.getImageableWidth() / 200;
        // Row 30 is below page 0's 20-pixel bar but inside page 1's 60-pixel bar.
        assertTrue(has(first, x, y0 + (int) (30 * fit), Color.WHITE));
        assertTrue(has(second, x, y0 + (int) (30 * fit), Color.BLACK));

        // Only the second page has an annotation: a red box from 50,150 to 150,220.
        int boxX = (int) format.getImageableX() + (int) (100 * fit);
        // Worked: the box centre is 100,185, which lands 234 and 432 points from the imageable
        // origin.
        int boxY = y0 + (int) (185 * fit);
        boolean redOnSecond = has(second, boxX, boxY, Color.RED);
        // The same point on the first sheet shows that page 1's overlay does not leak onto page 0.
        boolean redOnFirst = has(first, boxX, boxY, Color.RED);
        assertTrue(redOnSecond);
        assertFalse(redOnFirst);
    }

    @Test
    void printsAPageThatHasNoAnnotation() throws Exception {
        // Nothing is decoded into this Snowbnd and no layer is set, so the black bar checked below
        // can only come from the file given to setFile.
        ImagePanelWithAnnotations panel = new ImagePanelWithAnnotations(new Snowbnd(), null, null);
        PrintWithAnnotations print = new PrintWithAnnotations(panel, null, false);
        print.setMainApp(new SnappletFrameWithAnnotations(null, new FlexSnapConfig(new Properties()), panel));
        print.setFile(twoPageTiff().getPath());
        print.print(0, 0, null, null, 72, "test", true, null, false, null);

        PageFormat format = new PageFormat();
        int[] result = new int[1];
        BufferedImage sheet = printPage(print, format, 0, result);
        assertEquals(Printable.PAGE_EXISTS, result[0]);
        double fit = format.getImageableWidth() / 200;
        // Page row 10 falls inside page 0's 20-pixel bar.
        assertTrue(has(sheet, (int) (format.getImageableX() + 100 * fit), (int) (format.getImageableY() + 10 * fit), Color.BLACK));
    }

    @Test
    void printsAnAnnotationLayerLargerThanTheFirstBuffer() throws Exception {
        SnowAnn layer = redBoxLayer();
        // 16000 text bytes make the written layer large; the red box must still print.
        layer.ann_fcs.text = new byte[16000];
        ImagePanelWithAnnotations panel = new ImagePanelWithAnnotations(new Snowbnd(), null, null);
        panel.setAnnotation(0, layer);
        PrintWithAnnotations print = new PrintWithAnnotations(panel, null, false);
        print.setMainApp(new SnappletFrameWithAnnotations(null, new FlexSnapConfig(new Properties()), panel));
        print.setFile(twoPageTiff().getPath());
        print.print(0, 0, null, null, 72, "test", true, null, false, null);

        PageFormat format = new PageFormat();
        BufferedImage sheet = printPage(print, format, 0, new int[1]);
        double fit = format.getImageableWidth() / 200;
        assertTrue(has(sheet, (int) (format.getImageableX() + 100 * fit), (int) (format.getImageableY() + 185 * fit), Color.RED));
    }

    /** The dialog is a window, so this runs only with a display (e.g. under xvfb-run). */
    @Test
    void multiDocumentDialogStartsOnTheCurrentDocumentAndPrintsIt() throws Exception {
        // On a headless JVM the test is skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "the print dialog needs a display");
        DocumentInfo current = new DocumentInfo(twoPageTiff().getPath(), "two.tif");
        // The second document names a file that is never created; only the current one is expected
        // in the starting selection.
        DocumentInfo[] printable = { current, new DocumentInfo("other.tif", "other.tif") };
        ImagePanelWithAnnotations panel = new ImagePanelWithAnnotations(new Snowbnd(), current, printable);
        panel.setAnnotation(0, new SnowAnn(200, 260));
        panel.setAnnotation(1, redBoxLayer());
        Properties config = new Properties();
        // Turns on the multiple-document option that the dialog reads from the configuration.
        config.setProperty("printMultipleDocuments", "true");
        Frame frame = new Frame();
        PrintDialogWithAnnotations dialog = new PrintDialogWithAnnotations(
                new SnappletFrameWithAnnotations(frame, new FlexSnapConfig(config), panel), panel, 1, 2);
        try {
            // At start the selection holds only the current document.
            assertArrayEquals(new DocumentInfo[] { current }, dialog.mDocumentSelectPanel.getDocumentSet());
            dialog.printNow();
            int[] result = new int[1];
            // After printNow, printerSetup gives page 1 but not page 2, which fits the two pages
            // of the current TIFF.
            printPage(dialog.printerSetup, new PageFormat(), 1, result);
            assertEquals(Printable.PAGE_EXISTS, result[0]);
            printPage(dialog.printerSetup, new PageFormat(), 2, result);
            assertEquals(Printable.NO_SUCH_PAGE, result[0]);
        } finally {
            // Disposing in finally releases both windows even when an assertion fails.
            dialog.dispose();
            frame.dispose();
        }
    }
}
