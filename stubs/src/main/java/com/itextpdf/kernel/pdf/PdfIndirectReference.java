/*
 * Stand-in for iText's indirect reference (com.itextpdf.kernel.pdf.PdfIndirectReference), which is not used by this SDK: PDFBox writes a shared dictionary as a reference by itself, so this holds the dictionary.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSBase;

public class PdfIndirectReference extends PdfObject {
    PdfIndirectReference(COSBase target) {
        super(target);
    }
}
