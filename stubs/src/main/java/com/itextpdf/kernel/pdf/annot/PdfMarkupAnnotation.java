/*
 * Stand-in for iText's markup annotation (com.itextpdf.kernel.pdf.annot.PdfMarkupAnnotation), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.annot;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfString;

public abstract class PdfMarkupAnnotation extends PdfAnnotation {
    protected PdfMarkupAnnotation(String subtype, Rectangle rect) {
        super(subtype, rect);
    }

    public PdfMarkupAnnotation setText(PdfString text) {
        dict.put(PdfName.Contents, text);
        return this;
    }
}
