/*
 * Stand-in for iText's clean-up area (com.itextpdf.pdfcleanup.PdfCleanUpLocation), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.pdfcleanup;

import com.itextpdf.kernel.geom.Rectangle;

public class PdfCleanUpLocation {
    final int page;
    final Rectangle region;

    public PdfCleanUpLocation(int page, Rectangle region) {
        this.page = page;
        this.region = region;
    }
}
