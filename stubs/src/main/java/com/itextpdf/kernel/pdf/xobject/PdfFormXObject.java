/*
 * Stand-in for iText's form XObject (com.itextpdf.kernel.pdf.xobject.PdfFormXObject), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.xobject;

import com.itextpdf.kernel.pdf.PdfStream;

import org.apache.pdfbox.cos.COSStream;

public class PdfFormXObject extends PdfXObject {
    public PdfFormXObject(COSStream stream) {
        super(new PdfStream(stream));
    }
}
