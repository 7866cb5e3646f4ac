/*
 * Stand-in for iText's document catalog (com.itextpdf.kernel.pdf.PdfCatalog), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.pdmodel.PDDocumentCatalog;

public class PdfCatalog {
    private final PDDocumentCatalog catalog;

    PdfCatalog(PDDocumentCatalog catalog) {
        this.catalog = catalog;
    }

    public PdfDictionary getPdfObject() {
        return new PdfDictionary(catalog.getCOSObject());
    }

    public PdfCatalog put(PdfName key, PdfObject value) {
        getPdfObject().put(key, value);
        return this;
    }

    /** The name tree of key (Dests, EmbeddedFiles …) from /Names, or the old /Dests dictionary. */
    public PdfNameTree getNameTree(PdfName key) {
        PdfDictionary names = getPdfObject().getAsDictionary(PdfName.Names);
        PdfDictionary tree = names == null ? null : names.getAsDictionary(key);
        if (tree == null && key.equals(PdfName.Dests))
            tree = getPdfObject().getAsDictionary(PdfName.Dests);
        return new PdfNameTree(tree);
    }
}
