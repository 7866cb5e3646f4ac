/*
 * Stand-in for iText's text markup annotation (com.itextpdf.kernel.pdf.annot.PdfTextMarkupAnnotation), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.annot;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfArray;
import com.itextpdf.kernel.pdf.PdfName;

public class PdfTextMarkupAnnotation extends PdfMarkupAnnotation {
    private PdfTextMarkupAnnotation(String subtype, Rectangle rect, float[] quadPoints) {
        super(subtype, rect);
        dict.put(PdfName.QuadPoints, new PdfArray(quadPoints));
    }

    public static PdfTextMarkupAnnotation createHighLight(Rectangle rect, float[] quadPoints) {
        return new PdfTextMarkupAnnotation("Highlight", rect, quadPoints);
    }
}
