/*
 * Stand-in for iText's text extractor (com.itextpdf.kernel.pdf.canvas.parser.PdfTextExtractor), which is not used by this SDK: PDFBox's PDFTextStripper on one page.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.canvas.parser;

import com.itextpdf.kernel.exceptions.PdfException;
import com.itextpdf.kernel.pdf.PdfPage;

import java.io.IOException;

import org.apache.pdfbox.text.PDFTextStripper;

public final class PdfTextExtractor {
    private PdfTextExtractor() {
    }

    public static String getTextFromPage(PdfPage page) {
        try {
            int n = page.getDocument().getPDDocument().getPages().indexOf(page.getPDPage()) + 1;
            PDFTextStripper s = new PDFTextStripper();
            s.setStartPage(n);
            s.setEndPage(n);
            return s.getText(page.getDocument().getPDDocument());
        } catch (IOException e) {
            throw new PdfException("cannot extract the text", e);
        }
    }
}
