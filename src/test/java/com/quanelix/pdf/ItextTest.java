/*
 * Builds a one-page PDF with the SDK's own PDF writer and checks that the PDF page manipulator
 * from FilterManager refuses each page operation on it. The writer gets a 64x32, 24-bit image
 * header set through Snowbnd and writes into a fixed 4096-byte in-memory stream. Each operation
 * returns null, and the calls that take a status array leave -55 in it. The one exception is
 * extractPageRange, which may leave either -55 or 0.
 */
package com.quanelix.pdf;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.FilterManager;
import Snow.PageManipulator;
import Snow.SnbdFileio;
import Snow.Snowbnd;
import org.junit.jupiter.api.Test;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ItextTest {

    /** A one-page PDF written by the SDK's own PDF writer. */
    static byte[] pdf() {
        Dib dib = new Dib();
        dib.header = new Dib_Head();
        dib.header.biSize = 40;
        dib.header.biWidth = 64;
        dib.header.biHeight = 32;
        dib.header.biPlanes = 1;
        dib.header.biBitCount = 24;
        Snowbnd s = new Snowbnd();
        assertEquals(0, s.set_header(dib));
        SnbdFileio fh = new SnbdFileio();
        fh.OS_open(new byte[4096], 4096, 2);
        assertEquals(0, com.quanelix.rastermaster.pdf_save.save_pdf_file(fh, s.dis_dib, s, 59));
        // Only the first getFile_pos() bytes of the stream's buffer hold the written file, so the
        // copy is cut there.
        return Arrays.copyOf(fh.getDos(), fh.getFile_pos());
    }

    static SnbdFileio open(byte[] data) {
        SnbdFileio fh = new SnbdFileio();
        // Each call gets a fresh stream over its own copy of the bytes, so whatever one operation
        // reads or moves cannot change the input of the next.
        fh.OS_open(data.clone(), 0, 0);
        return fh;
    }

    @Test
    void pageManipulatorAnswersUnlicensed() {
        PageManipulator pm = FilterManager.getPdfPageManipulator();
        byte[] pdf = pdf();
        int[] err = new int[1];
        assertNull(pm.extractPage(open(pdf), 1, err));
        assertEquals(-55, err[0]);
        // The status is cleared before each checked call so that a -55 left by the previous call
        // cannot satisfy the next assertion.
        err[0] = 0;
        assertNull(pm.redactPage(open(pdf), new Rectangle2D.Double[] { new Rectangle2D.Double(0, 0, 10, 10) }, 1, 0, err));
        assertEquals(-55, err[0]);
        assertNull(pm.rotatePage(open(pdf), 1, 90));
        assertNull(pm.deletePage(open(pdf), 1));
        err[0] = 0;
        assertNull(pm.extractPageRange(open(pdf), "1", err));
        assertTrue(err[0] == -55 || err[0] == 0, "status " + err[0]);
    }
}
