/*
 * Stand-in for iText's XObject (com.itextpdf.kernel.pdf.xobject.PdfXObject), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.xobject;

import com.itextpdf.kernel.pdf.PdfStream;

public abstract class PdfXObject {
    protected final PdfStream stream;

    protected PdfXObject(PdfStream stream) {
        this.stream = stream;
    }

    public PdfStream getPdfObject() {
        return stream;
    }
}
