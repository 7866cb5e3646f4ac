/*
 * Stand-in for iText's redaction tool (com.itextpdf.pdfcleanup.PdfCleanUpTool), which is not used by this SDK: text-showing operators whose glyphs fall in an area are dropped from the page content, and the area is filled black.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.pdfcleanup;

import com.itextpdf.kernel.exceptions.PdfException;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * Redacts by deleting from the page content every whole text-showing operator that draws a glyph
 * inside a location's area, then painting that area black. iText's tool cuts only the glyphs in
 * the area and also removes or clips images and paths there. This stub leaves images and vector
 * graphics untouched and ignores the CleanUpProperties argument.
 */
public class PdfCleanUpTool {
    private final PdfDocument document;
    private final List<PdfCleanUpLocation> locations;

    public PdfCleanUpTool(PdfDocument document, List<PdfCleanUpLocation> locations) {
        this(document, locations, new CleanUpProperties());
    }

    public PdfCleanUpTool(PdfDocument document, List<PdfCleanUpLocation> locations, CleanUpProperties properties) {
        this.document = document;
        this.locations = locations;
    }

    public void cleanUp() {
        try {
            for (PdfCleanUpLocation l : locations) {
                PdfPage page = document.getPage(l.page);
                dropText(page.getPDPage(), l.page, l.region);
                new PdfCanvas(page).saveState().setFillColorRgb(0, 0, 0).rectangle(l.region).fill().restoreState();
            }
        } catch (IOException e) {
            throw new PdfException("cannot clean up the page", e);
        }
    }

    /** Removes the text operators (counted in page order) that draw a glyph inside region. */
    private void dropText(PDPage page, int number, final Rectangle region) throws IOException {
        final float height = page.getMediaBox().getHeight();
        final Set<Integer> hit = new HashSet<Integer>();
        final int[] shown = { 0 };
        PDFTextStripper finder = new PDFTextStripper() {
            @Override
            protected void processOperator(Operator op, List<org.apache.pdfbox.cos.COSBase> operands) throws IOException {
                String n = op.getName();
                if (n.equals("Tj") || n.equals("TJ") || n.equals("'") || n.equals("\""))
                    shown[0]++;
                super.processOperator(op, operands);
            }

            @Override
            protected void processTextPosition(TextPosition t) {
                float x = t.getXDirAdj(), y = height - t.getYDirAdj();
                if (x + t.getWidthDirAdj() > region.getLeft() && x < region.getRight() && y + t.getHeightDir() > region.getBottom()
                        && y < region.getTop())
                    hit.add(shown[0]);
            }
        };
        finder.setStartPage(number);
        finder.setEndPage(number);
        finder.getText(document.getPDDocument());
        if (hit.isEmpty())
            return;
        PDFStreamParser parser = new PDFStreamParser(page);
        List<Object> tokens = new ArrayList<Object>(parser.parse());
        List<Object> kept = new ArrayList<Object>();
        List<Object> operands = new ArrayList<Object>();
        int count = 0;
        for (Object t : tokens) {
            if (!(t instanceof Operator)) {
                operands.add(t);
                continue;
            }
            String n = ((Operator) t).getName();
            boolean text = n.equals("Tj") || n.equals("TJ") || n.equals("'") || n.equals("\"");
            if (text)
                count++;
            if (!(text && hit.contains(count))) {
                kept.addAll(operands);
                kept.add(t);
            } else if (!n.equals("Tj") && !n.equals("TJ")) {
                kept.add(Operator.getOperator("T*"));
            }
            operands.clear();
        }
        COSStream s = new COSStream();
        try (OutputStream out = s.createOutputStream(COSName.FLATE_DECODE)) {
            new ContentStreamWriter(out).writeTokens(kept);
        }
        page.getCOSObject().setItem(COSName.CONTENTS, s);
    }
}
