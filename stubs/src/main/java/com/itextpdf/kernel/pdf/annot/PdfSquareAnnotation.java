/*
 * Stand-in for iText's square annotation (com.itextpdf.kernel.pdf.annot.PdfSquareAnnotation), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.annot;

import com.itextpdf.kernel.geom.Rectangle;

public class PdfSquareAnnotation extends PdfMarkupAnnotation {
    public PdfSquareAnnotation(Rectangle rect) {
        super("Square", rect);
    }
}
