/*
 * Stand-in for iText's splitter (com.itextpdf.kernel.utils.PdfSplitter), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.utils;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.List;

public class PdfSplitter {
    private final PdfDocument source;

    public PdfSplitter(PdfDocument source) {
        this.source = source;
    }

    /** The writer of the part holding documentPageRange; subclasses name the files. */
    protected PdfWriter getNextPdfWriter(PageRange documentPageRange) {
        // Throws here; iText's default writes each part to an in-memory stream.
        throw new IllegalStateException("no writer for the split parts");
    }

    /** Splits into documents of pageCount pages (the last may be shorter); the caller closes them. */
    public List<PdfDocument> splitByPageCount(int pageCount) {
        List<PdfDocument> parts = new ArrayList<PdfDocument>();
        int n = source.getNumberOfPages();
        for (int first = 1; first <= n; first += pageCount) {
            int last = Math.min(n, first + pageCount - 1);
            PageRange range = new PageRange().addPageSequence(first, last);
            PdfDocument part = new PdfDocument(getNextPdfWriter(range));
            source.copyPagesTo(first, last, part);
            parts.add(part);
        }
        return parts;
    }
}
