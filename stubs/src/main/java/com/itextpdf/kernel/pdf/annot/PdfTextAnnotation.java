/*
 * Stand-in for iText's note annotation (com.itextpdf.kernel.pdf.annot.PdfTextAnnotation), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.annot;

import com.itextpdf.kernel.geom.Rectangle;

public class PdfTextAnnotation extends PdfMarkupAnnotation {
    public PdfTextAnnotation(Rectangle rect) {
        super("Text", rect);
    }
}
