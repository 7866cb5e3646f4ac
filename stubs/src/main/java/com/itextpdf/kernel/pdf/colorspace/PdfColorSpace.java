/*
 * Stand-in for iText's colour space (com.itextpdf.kernel.pdf.colorspace.PdfColorSpace), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.colorspace;

public abstract class PdfColorSpace {
    /** Number of colour components. */
    public abstract int getNumberOfComponents();
}
