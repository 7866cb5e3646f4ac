/*
 * Checks svg_save on two page streams. One is built through docext's start page, font, text and
 * end page calls; the other is a bare text stream giving only the page size. Output goes to an
 * in-memory SnbdFileio, and its bytes up to the file position form the SVG.
 */
package com.quanelix.rastermaster;

import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import com.quanelix.licensemanager.WatermarkManager;
import com.quanelix.licensing.v4.common.Enums;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SvgSaveTest {

    @Test
    void vectorPageSavedAsSvgIsWellFormedXml() throws Exception {
        SNBD_EXTSTREAM doc = new SNBD_EXTSTREAM();
        doc.setPtr(new byte[65536]);
        doc.setLength(65536);
        // A 612 x 792 page at 72, holding a 12-point Arial string placed at 100,100.
        docext.snbd_start_page(doc, 0, 612, 792, 72, Enums.Format.standard);
        docext.snbd_add_font(doc, "Arial", 12, 0, 0, 0, 0);
        byte[] text = "Quarterly report".getBytes("ISO-8859-1");
        docext.snbd_add_text(doc, text, 0, 72, 100, 100, 12, text.length);
        docext.snbd_end_page(doc);
        SnbdFileio fh = new SnbdFileio();
        fh.OS_open(new byte[4096], 4096, 2);
        assertEquals(0, svg_save.save_svg(fh, Arrays.copyOf(doc.getPtr(), doc.getItpos() + 8)));
        // Only the bytes up to the file position are output. Parsing them with DOM shows the XML
        // is well formed.
        byte[] svg = Arrays.copyOf(fh.getDos(), fh.getFile_pos());
        org.w3c.dom.Document parsed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(svg));
        assertEquals("svg", parsed.getDocumentElement().getNodeName());
        assertTrue(parsed.getDocumentElement().getTextContent().contains("Quarterly report"));
    }

    @Test
    void pageWithoutItsMarkRecordIsMarkedWithoutALicence() throws Exception {
        // The stream gives only the page width and height, closed by %%EOF and a NUL, with no mark
        // record.
        byte[] stream = "%%SOF\n/PageWidth 612.0\n/PageHeight 792.0\n%%EOF\n\0".getBytes("ISO-8859-1");
        SnbdFileio fh = new SnbdFileio();
        fh.OS_open(new byte[4096], 4096, 2);
        svg_save.save_svg(fh, stream);
        String svg = new String(fh.getDos(), 0, fh.getFile_pos(), "ISO-8859-1");
        // The SVG must contain the watermark that docext builds for the standard format at this
        // page size.
        assertTrue(svg.contains(docext.svg_watermark(WatermarkManager.getWatermark(Enums.Format.standard), 612, 792)), svg);
    }
}
