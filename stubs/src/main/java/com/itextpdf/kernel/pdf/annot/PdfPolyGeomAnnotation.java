/*
 * Stand-in for iText's polygon/polyline annotation (com.itextpdf.kernel.pdf.annot.PdfPolyGeomAnnotation), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.annot;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfArray;
import com.itextpdf.kernel.pdf.PdfName;

public class PdfPolyGeomAnnotation extends PdfMarkupAnnotation {
    private PdfPolyGeomAnnotation(String subtype, Rectangle rect, float[] vertices) {
        super(subtype, rect);
        dict.put(new PdfName("Vertices"), new PdfArray(vertices));
    }

    public static PdfPolyGeomAnnotation createPolyLine(Rectangle rect, float[] vertices) {
        return new PdfPolyGeomAnnotation("PolyLine", rect, vertices);
    }
}
