/*
 * Checks PDF and PDF/A output by writing pages and vector documents to memory and reading them
 * back with PDFBox. page() builds a test page whose halves differ, at 1, 8 or 24 bits. write()
 * runs pdf_save or pdf_save_pdfa into a memory file, and image() fetches a page's first image
 * XObject. The vector tests first build a document stream with docext. The PDF/A font tests call
 * set_font_path with a temporary directory holding a copied TrueType font, and they are skipped
 * when that font is absent.
 */
package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;
import com.quanelix.licensing.v4.common.Enums;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PdfSaveTest {

    /** A w x h page at 200 dpi whose left half is black (1 bit) or red (24 bit). */
    static Snowbnd page(int w, int h, int bpp) {
        Dib dib = new Dib();
        dib.header = new Dib_Head();
        dib.header.biSize = 40;
        dib.header.biWidth = w;
        dib.header.biHeight = h;
        dib.header.biPlanes = 1;
        dib.header.biBitCount = (short) bpp;
        dib.header.biXPelsPerMeter = 200;
        dib.header.biYPelsPerMeter = 200;
        // Palettes are given only for 1 and 8 bits. At 1 bit, index 0 is black and index 1 is
        // white. At 8 bits, index i is (i, 255 - i, 0), so index 200 is 0xc83700 and index 10 is
        // 0x0af500.
        if (bpp <= 8) {
            dib.pRgb = new Rgbquad[1 << bpp];
            for (int i = 0; i < dib.pRgb.length; i++) {
                dib.pRgb[i] = new Rgbquad();
                int v = bpp == 1 ? (i == 0 ? 0 : 255) : i;
                dib.pRgb[i].rgbRed = (byte) v;
                dib.pRgb[i].rgbGreen = (byte) (bpp == 1 ? v : 255 - v);
                dib.pRgb[i].rgbBlue = (byte) (bpp == 1 ? v : 0);
            }
        }
        Snowbnd s = new Snowbnd();
        assertEquals(0, s.set_header(dib));
        // Row length rounded up to whole bytes; for example, 400 pixels at 1 bit gives 50 bytes.
        byte[] row = new byte[(w * bpp + 7) / 8];
        for (int x = 0; x < w; x++) {
            // The left half is x < w / 2, e.g. columns 0 to 31 of a 64-wide page.
            boolean left = x < w / 2;
            // At 1 bit, only right-half pixels get bit 1 (white), so the left half stays black.
            if (bpp == 1 && !left)
                row[x >> 3] |= (byte) (0x80 >> (x & 7));
            else if (bpp == 8)
                row[x] = (byte) (left ? 200 : 10);
            else if (bpp == 24) {
                // At 24 bits, the left half is B=0, G=0, R=255 (red) and the right half is white.
                row[x * 3] = (byte) (left ? 0 : 255);      // B
                row[x * 3 + 1] = (byte) (left ? 0 : 255);  // G
                row[x * 3 + 2] = (byte) 255;               // R
            }
        }
        for (int y = 0; y < h; y++)
            assertEquals(0, s.put_raster(row.clone(), y, row.length));
        return s;
    }

    static byte[] write(Snowbnd s, int format) {
        SnbdFileio fh = new SnbdFileio();
        fh.OS_open(new byte[4096], 4096, 2);
        // pdf_save.PDFA is sent to the PDF/A writer; any other format goes to pdf_save with that
        // format. Either must return 0.
        int rc = format == pdf_save.PDFA ? pdf_save_pdfa.save_pdfa_file(fh, s.dis_dib, s)
                : pdf_save.save_pdf_file(fh, s.dis_dib, s, format);
        assertEquals(0, rc);
        // getFile_pos is the number of bytes written, so only those are handed to PDFBox.
        return Arrays.copyOf(fh.getDos(), fh.getFile_pos());
    }

    static PDImageXObject image(PDPage p) throws Exception {
        // Takes the first image XObject name on the page.
        COSName n = p.getResources().getXObjectNames().iterator().next();
        return (PDImageXObject) p.getResources().getXObject(n);
    }

    @Test
    void savesPageAsPdfThroughSnowbndAndAppendsASecond() throws Exception {
        Snowbnd s = page(400, 300, 1);
        byte[] buf = new byte[200000];
        // 59 is the PDF format code; a positive result is the byte length of the file in buf.
        int n = s.IMG_save_bitmap(buf, 59);
        assertTrue(n > 0, "status " + n);
        try (PDDocument d = Loader.loadPDF(Arrays.copyOf(buf, n))) {
            assertEquals(1, d.getNumberOfPages());
            // 400 pixels at 200 dpi are 2 inches, 144 points; the 300-pixel height gives 108.
            assertEquals(144f, d.getPage(0).getMediaBox().getWidth(), 0.01f);
            assertEquals(108f, d.getPage(0).getMediaBox().getHeight(), 0.01f);
            assertEquals(400, image(d.getPage(0)).getWidth());
        }
        // Saving another page into the same buffer appends a page: the file grows and holds two
        // pages. Its 200 pixels at 200 dpi are 72 points wide.
        int m = page(200, 100, 24).IMG_save_bitmap(buf, 59);
        assertTrue(m > n, "status " + m);
        try (PDDocument d = Loader.loadPDF(Arrays.copyOf(buf, m))) {
            assertEquals(2, d.getNumberOfPages());
            assertEquals(72f, d.getPage(1).getMediaBox().getWidth(), 0.01f);
            assertEquals(200, image(d.getPage(1)).getWidth());
            // The first page's image is still intact after the append.
            assertEquals(400, image(d.getPage(0)).getWidth());
        }
        // the SDK's own PDF reader gives the pages back at their size
        Snowbnd r = new Snowbnd();
        // The SDK's own reader also counts the two pages.
        assertEquals(2, r.IMGLOW_get_pages(new DataInputStream(new ByteArrayInputStream(buf, 0, m))));
        // Called before decoding, with 59 as in the saves. Page 0 then comes back at its 400 x 300
        // pixel size.
        r.IMGLOW_set_document_input(200, 24, 59);
        assertTrue(r.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(buf, 0, m)), 0) >= 0);
        assertEquals(400, r.getWidth());
        assertEquals(300, r.getHeight());
    }

    @Test
    void oneBitPageIsG4AndKeepsBlackAndWhite() throws Exception {
        try (PDDocument d = Loader.loadPDF(write(page(64, 16, 1), pdf_save.PDF))) {
            PDImageXObject im = image(d.getPage(0));
            // The filter name is compared without the COSName{...} wrapper that toString adds.
            assertEquals("CCITTFaxDecode", im.getCOSObject().getDictionaryObject(COSName.FILTER).toString().replace("COSName{", "").replace("}", ""));
            BufferedImage b = im.getImage();
            // (5, 5) lies in the black left half and (60, 5) in the white right half of the
            // 64-wide page.
            assertEquals(0x000000, b.getRGB(5, 5) & 0xffffff);
            assertEquals(0xffffff, b.getRGB(60, 5) & 0xffffff);
        }
    }

    @Test
    void colourPageIsJpegAndPdfaCarriesItsConformance() throws Exception {
        try (PDDocument d = Loader.loadPDF(write(page(64, 32, 24), pdf_save.PDF))) {
            PDImageXObject im = image(d.getPage(0));
            assertEquals("jpg", im.getSuffix());
            int rgb = im.getImage().getRGB(5, 5);
            // JPEG is lossy, so the red left half is only checked to be mostly red: red above 200,
            // green below 60.
            assertTrue((rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 60, Integer.toHexString(rgb));
        }
        // The PDF/A save must add one output intent, XMP metadata with part 1, and a document ID.
        try (PDDocument d = Loader.loadPDF(write(page(64, 32, 24), pdf_save.PDFA))) {
            assertEquals(1, d.getNumberOfPages());
            assertEquals(1, d.getDocumentCatalog().getOutputIntents().size());
            String xmp = new String(d.getDocumentCatalog().getMetadata().toByteArray(), "UTF-8");
            assertTrue(xmp.contains("<pdfaid:part>1</pdfaid:part>"));
            assertNotNull(d.getDocument().getDocumentID());
        }
    }

    @Test
    void lzwAndPalettePagesAreLossless() throws Exception {
        for (int format : new int[] { pdf_save.PDF_LZW, pdf_save.PDF }) {
            try (PDDocument d = Loader.loadPDF(write(page(50, 20, 8), format))) {
                PDImageXObject im = image(d.getPage(0));
                BufferedImage b = im.getImage();
                // Both formats must give the exact palette colour: index 200 on the left is
                // 0xc83700, and index 10 on the right is 0x0af500.
                assertEquals(0xc83700, b.getRGB(3, 3) & 0xffffff, "format " + format);
                assertEquals(0x0af500, b.getRGB(40, 19) & 0xffffff, "format " + format);
            }
        }
        // LZW is also checked on a 1-bit page: (3, 3) is black and (45, 3) is white on a 50-wide
        // page.
        try (PDDocument d = Loader.loadPDF(write(page(50, 20, 1), pdf_save.PDF_LZW))) {
            BufferedImage b = image(d.getPage(0)).getImage();
            assertEquals(0, b.getRGB(3, 3) & 0xffffff);
            assertEquals(0xffffff, b.getRGB(45, 3) & 0xffffff);
        }
    }

    @Test
    void vectorDocumentKeepsItsText() throws Exception {
        SNBD_EXTSTREAM doc = new SNBD_EXTSTREAM();
        doc.setPtr(new byte[65536]);
        doc.setLength(65536);
        // A 612 x 792 page at 72 units per inch, which appears as a 612-point media box.
        docext.snbd_start_page(doc, 0, 612, 792, 72, Enums.Format.standard);
        docext.snbd_add_font(doc, "Arial", 12, 0, 0, 0, 0);
        byte[] text = "Quarterly report".getBytes("ISO-8859-1");
        docext.snbd_add_text(doc, text, 0, 72, 100, 100, 12, text.length);
        docext.snbd_end_page(doc);
        SnbdFileio fh = new SnbdFileio();
        fh.OS_open(new byte[4096], 4096, 2);
        // Only the stream's used part, up to getItpos, is passed on.
        assertEquals(0, pdf_save.save_pdf_document(fh, Arrays.copyOf(doc.getPtr(), doc.getItpos())));
        try (PDDocument d = Loader.loadPDF(Arrays.copyOf(fh.getDos(), fh.getFile_pos()))) {
            assertEquals(1, d.getNumberOfPages());
            assertEquals(612f, d.getPage(0).getMediaBox().getWidth(), 0.01f);
            assertTrue(new PDFTextStripper().getText(d).contains("Quarterly report"));
        }
    }

    @Test
    void aFontWhoseNameStartsWithAnotherFontsNameGetsItsOwnResource() throws Exception {
        SNBD_EXTSTREAM doc = new SNBD_EXTSTREAM();
        doc.setPtr(new byte[65536]);
        doc.setLength(65536);
        docext.snbd_start_page(doc, 0, 612, 792, 72, Enums.Format.standard);
        docext.snbd_add_font(doc, "Tahoma", 12, 0, 0, 0, 0);
        byte[] text = "Quarterly report".getBytes("ISO-8859-1");
        docext.snbd_add_text(doc, text, 0, 72, 100, 100, 12, text.length);
        // A second font whose name begins with the first; the resource names must include one for
        // it.
        docext.snbd_add_font(doc, "Tahoma Wide", 12, 0, 0, 0, 0);
        docext.snbd_add_text(doc, text, 0, 72, 200, 100, 12, text.length);
        docext.snbd_end_page(doc);
        SnbdFileio fh = new SnbdFileio();
        fh.OS_open(new byte[4096], 4096, 2);
        assertEquals(0, pdf_save.save_pdf_document(fh, Arrays.copyOf(doc.getPtr(), doc.getItpos())));
        try (PDDocument d = Loader.loadPDF(Arrays.copyOf(fh.getDos(), fh.getFile_pos()))) {
            StringBuilder names = new StringBuilder();
            PDPage p = d.getPage(0);
            for (COSName f : p.getResources().getFontNames())
                names.append(p.getResources().getFont(f).getName()).append(';');
            // Font names are joined with ';' so that the message shows all of them.
            assertTrue(names.toString().contains("Wide"), names.toString());
        }
    }
    @Test
    void pdfWithoutReadableTrailerIsNotAppendedTo() {
        Snowbnd s = page(16, 16, 1);
        // The text fills bytes 0 to 35 and zeros follow, so byte 40 staying 0 shows that nothing
        // was written after it.
        byte[] buf = Arrays.copyOf("%PDF-1.7\n1 0 obj\n<< >>\nendobj\n%%EOF\n".getBytes(), 8192);
        SnbdFileio fh = new SnbdFileio();
        // Opened with 0 as its length argument and 2 as in the other saves.
        fh.OS_open(buf, 0, 2);
        // There is no trailer to append to, so the save gives -3.
        assertEquals(-3, pdf_save.save_pdf_file(fh, s.dis_dib, s, pdf_save.PDF));
        assertEquals(0, buf[40]);
    }
    /** A font path holding DejaVu Sans as the file n019003i.ttf, which the default remap table takes Arial from, or not. */
    static void pdfaFontPath(boolean withArial) throws Exception {
        // Skipped by Assumptions rather than failed when the system font file is not there.
        java.nio.file.Path ttf = java.nio.file.Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
        org.junit.jupiter.api.Assumptions.assumeTrue(java.nio.file.Files.isRegularFile(ttf), "needs a TrueType font");
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("pdfafonts");
        // The file name decides whether the default remap table finds an Arial font in the
        // directory.
        java.nio.file.Files.copy(ttf, dir.resolve(withArial ? "n019003i.ttf" : "other.ttf"));
        // The call's result is pinned at 4.
        assertEquals(4, pdf_save_pdfa.set_font_path(dir.toString(), false));
    }

    /** "Quarterly report" in Arial, as the SDK's document stream. */
    static byte[] arialPage() throws Exception {
        // The same one-line Arial page as in vectorDocumentKeepsItsText, returned as the used part
        // of the stream.
        SNBD_EXTSTREAM doc = new SNBD_EXTSTREAM();
        doc.setPtr(new byte[65536]);
        doc.setLength(65536);
        docext.snbd_start_page(doc, 0, 612, 792, 72, Enums.Format.standard);
        docext.snbd_add_font(doc, "Arial", 12, 0, 0, 0, 0);
        byte[] text = "Quarterly report".getBytes("ISO-8859-1");
        docext.snbd_add_text(doc, text, 0, 72, 100, 100, 12, text.length);
        docext.snbd_end_page(doc);
        return Arrays.copyOf(doc.getPtr(), doc.getItpos());
    }

    @Test
    void vectorDocumentAsPdfaEmbedsItsFontFromTheFontPath() throws Exception {
        pdfaFontPath(true);
        SnbdFileio fh = new SnbdFileio();
        // The 4096-byte array is opened with 65536 as its length argument.
        fh.OS_open(new byte[4096], 65536, 2);
        assertEquals(0, pdf_save_pdfa.save_pdfa_document(fh, arialPage()));
        try (PDDocument d = Loader.loadPDF(Arrays.copyOf(fh.getDos(), fh.getFile_pos()))) {
            assertEquals(1, d.getNumberOfPages());
            assertTrue(new PDFTextStripper().getText(d).contains("Quarterly report"));
            PDPage p = d.getPage(0);
            COSName f = p.getResources().getFontNames().iterator().next();
            // The page's font must be embedded, taken from the TrueType file placed in the font
            // path.
            assertTrue(p.getResources().getFont(f).isEmbedded());
            assertEquals(1, d.getDocumentCatalog().getOutputIntents().size());
        }
    }

    @Test
    void pdfaFontThatCannotBeLoadedOrWrittenIsAFailure() throws Exception {
        // the font file is missing from the font path: nothing is appended to the PDF already held
        pdfaFontPath(false);
        // A plain PDF is written first, so the PDF/A save has existing content to append to.
        byte[] pdf = write(page(16, 16, 1), pdf_save.PDF);
        SnbdFileio fh = new SnbdFileio();
        // The copy is zero-padded to 65536 bytes, and the file is opened with the PDF's length.
        fh.OS_open(Arrays.copyOf(pdf, 65536), pdf.length, 2);
        assertTrue(pdf_save_pdfa.save_pdfa_document(fh, arialPage()) < 0);
        // The byte after the existing PDF stays 0, so nothing was appended.
        assertEquals(0, fh.getDos()[pdf.length + 1]);
        // the font file cannot be written (no subset is made here): the font is not written as if it were
        pdfaFontPath(true);
        // Drives the PDF/A vector writer step by step on the Arial page, reusing fh from the
        // failed save.
        SNBD_PDFA_DOCSTREAM ds = new SNBD_PDFA_DOCSTREAM();
        ds.pageData = arialPage();
        ds.setFh(fh);
        // The deflate buffer and the default font remap are set up before the document is parsed.
        pdf_vect_pdfa.initDeflateBuffer(ds);
        pdf_vect_pdfa.loadDefaultFontRemap(ds);
        // baseFontCount is set to the count of remap entries loaded so far.
        ds.baseFontCount = ds.fontRemapCount;
        // 64 object slots, each filled before parseDocument receives the array.
        PageSettings[] objects = new PageSettings[64];
        for (int i = 0; i < objects.length; i++)
            objects[i] = new PageSettings();
        // Parsing succeeds; only writing the font is expected to fail.
        assertEquals(0, pdf_vect_pdfa.parseDocument(ds, objects));
        // writeType0Font must report a nonzero result rather than 0.
        assertTrue(pdf_vect_pdfa.writeType0Font(ds, ds.fontChain, objects, 1, true) != 0);
    }
}
