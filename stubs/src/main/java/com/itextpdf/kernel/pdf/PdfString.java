/*
 * Stand-in for iText's PDF string (com.itextpdf.kernel.pdf.PdfString), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSString;

public class PdfString extends PdfObject {
    public PdfString(String value) {
        super(new COSString(value));
    }

    public PdfString(byte[] value) {
        super(new COSString(value));
    }

    public PdfString(COSString value) {
        super(value);
    }

    public String getValue() {
        return ((COSString) cos).getString();
    }

    @Override
    public String toString() {
        return getValue();
    }
}
