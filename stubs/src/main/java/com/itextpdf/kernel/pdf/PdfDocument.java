/*
 * Stand-in for iText's PDF document (com.itextpdf.kernel.pdf.PdfDocument), which is not used by
 * this SDK: the writer and default page size that the HTML filter's unlicensed iText path sets.
 */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.PageSize;

public class PdfDocument {
    private final PdfWriter writer;
    private PageSize defaultPageSize;

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
    }

    public void setDefaultPageSize(PageSize pageSize) {
        defaultPageSize = pageSize;
    }
}
