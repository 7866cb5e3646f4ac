/*
 * Stand-in for iText's PDF null (com.itextpdf.kernel.pdf.PdfNull), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSNull;

public class PdfNull extends PdfObject {
    public PdfNull() {
        super(COSNull.NULL);
    }
}
