/*
 * Stand-in for iText's graphics state parameters (com.itextpdf.kernel.pdf.extgstate.PdfExtGState), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.extgstate;

import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfNumber;

public class PdfExtGState {
    public static final PdfName BM_NORMAL = PdfName.Normal;
    public static final PdfName BM_MULTIPLY = PdfName.Multiply;

    private final PdfDictionary dict = new PdfDictionary();

    public PdfExtGState() {
        dict.put(PdfName.Type, PdfName.ExtGState);
    }

    public PdfExtGState setBlendMode(PdfName mode) {
        dict.put(PdfName.BM, mode);
        return this;
    }

    public PdfExtGState setFillOpacity(float opacity) {
        dict.put(PdfName.ca, new PdfNumber(opacity));
        return this;
    }

    public PdfDictionary getPdfObject() {
        return dict;
    }
}
