/*
 * Stand-in for iText's PDF boolean (com.itextpdf.kernel.pdf.PdfBoolean), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSBoolean;

public class PdfBoolean extends PdfObject {
    public PdfBoolean(boolean value) {
        super(COSBoolean.getBoolean(value));
    }
}
