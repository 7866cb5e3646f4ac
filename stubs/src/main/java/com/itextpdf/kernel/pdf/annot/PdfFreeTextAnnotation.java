/*
 * Stand-in for iText's free text annotation (com.itextpdf.kernel.pdf.annot.PdfFreeTextAnnotation), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.annot;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfString;

public class PdfFreeTextAnnotation extends PdfMarkupAnnotation {
    public PdfFreeTextAnnotation(Rectangle rect, PdfString contents) {
        super("FreeText", rect);
        setText(contents);
    }

    public PdfFreeTextAnnotation setDefaultAppearance(PdfString appearance) {
        dict.put(new PdfName("DA"), appearance);
        return this;
    }
}
