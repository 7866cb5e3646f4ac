/*
 * Stand-in for iText's XFA form reader (com.itextpdf.forms.xfa.XfaForm), which is not used by this SDK: it only tells whether the AcroForm carries XFA.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.forms.xfa;

import com.itextpdf.kernel.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;

public class XfaForm {
    private final boolean present;

    public XfaForm(PdfDocument document) {
        PDAcroForm form = document.getPDDocument().getDocumentCatalog().getAcroForm(null);
        present = form != null && form.hasXFA();
    }

    public boolean isXfaPresent() {
        return present;
    }
}
