/*
 * Stand-in for iText's annotation (com.itextpdf.kernel.pdf.annot.PdfAnnotation), which is not used by this SDK: an annotation dictionary.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.annot;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfArray;
import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfNumber;
import com.itextpdf.kernel.pdf.PdfObject;

public abstract class PdfAnnotation {
    public static final int PRINT = 4;
    public static final int NO_ZOOM = 8;
    public static final int NO_ROTATE = 16;

    protected final PdfDictionary dict = new PdfDictionary();

    protected PdfAnnotation(String subtype, Rectangle rect) {
        dict.put(PdfName.Type, PdfName.Annot);
        dict.put(PdfName.Subtype, new PdfName(subtype));
        dict.put(PdfName.Rect, new PdfArray(new float[] { rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop() }));
    }

    public PdfDictionary getPdfObject() {
        return dict;
    }

    public PdfAnnotation put(PdfName key, PdfObject value) {
        dict.put(key, value);
        return this;
    }

    public PdfAnnotation setFlag(int flag) {
        Integer f = dict.getAsInt(PdfName.F);
        dict.put(PdfName.F, new PdfNumber((f == null ? 0 : f) | flag));
        return this;
    }

    public PdfAnnotation setColor(float[] color) {
        dict.put(new PdfName("C"), new PdfArray(color));
        return this;
    }

    public PdfAnnotation setColor(Color color) {
        return setColor(color.getColorValue());
    }
}
