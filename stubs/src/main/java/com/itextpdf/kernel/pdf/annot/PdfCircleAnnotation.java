/*
 * Stand-in for iText's circle annotation (com.itextpdf.kernel.pdf.annot.PdfCircleAnnotation), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.annot;

import com.itextpdf.kernel.geom.Rectangle;

public class PdfCircleAnnotation extends PdfMarkupAnnotation {
    public PdfCircleAnnotation(Rectangle rect) {
        super("Circle", rect);
    }
}
