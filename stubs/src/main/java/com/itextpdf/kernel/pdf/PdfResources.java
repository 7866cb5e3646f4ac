/*
 * Stand-in for iText's page resources (com.itextpdf.kernel.pdf.PdfResources), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

public class PdfResources {
    final COSDictionary dict;

    public PdfResources(COSDictionary dict) {
        this.dict = dict;
    }

    public PdfDictionary getPdfObject() {
        return new PdfDictionary(dict);
    }

    /** Adds value under a new name (prefix + number) in the category and returns that name. */
    public PdfName addResource(String category, String prefix, PdfObject value) {
        COSName cat = COSName.getPDFName(category);
        COSDictionary d = dict.getCOSDictionary(cat);
        if (d == null) {
            d = new COSDictionary();
            dict.setItem(cat, d);
        }
        int n = d.size() + 1;
        while (d.containsKey(COSName.getPDFName(prefix + n)))
            n++;
        COSName name = COSName.getPDFName(prefix + n);
        d.setItem(name, value.getCOSObject());
        return new PdfName(name);
    }
}
