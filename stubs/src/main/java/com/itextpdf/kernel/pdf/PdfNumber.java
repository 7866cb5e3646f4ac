/*
 * Stand-in for iText's PDF number (com.itextpdf.kernel.pdf.PdfNumber), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSNumber;

public class PdfNumber extends PdfObject {
    /**
     * Narrowed to float here; iText keeps double.
     */
    public PdfNumber(double value) {
        super(new COSFloat((float) value));
    }

    public PdfNumber(int value) {
        super(COSInteger.get(value));
    }

    public PdfNumber(COSNumber value) {
        super(value);
    }

    public int intValue() {
        return ((COSNumber) cos).intValue();
    }

    public float floatValue() {
        return ((COSNumber) cos).floatValue();
    }
}
