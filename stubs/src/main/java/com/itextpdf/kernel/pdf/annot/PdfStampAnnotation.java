/*
 * Stand-in for iText's stamp annotation (com.itextpdf.kernel.pdf.annot.PdfStampAnnotation), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.annot;

import com.itextpdf.kernel.geom.Rectangle;

public class PdfStampAnnotation extends PdfMarkupAnnotation {
    public PdfStampAnnotation(Rectangle rect) {
        super("Stamp", rect);
    }
}
