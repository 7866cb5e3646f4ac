/*
 * Stand-in for iText's destination (com.itextpdf.kernel.pdf.navigation.PdfDestination), which is not used by this SDK: an explicit [page /XYZ …] array or a named destination.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.navigation;

import com.itextpdf.kernel.pdf.PdfArray;
import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfObject;
import com.itextpdf.kernel.pdf.PdfString;

import java.util.Map;

public class PdfDestination {
    private final PdfObject dest;

    private PdfDestination(PdfObject dest) {
        this.dest = dest;
    }

    public static PdfDestination makeDestination(PdfObject dest) {
        return new PdfDestination(dest);
    }

    public PdfObject getPdfObject() {
        return dest;
    }

    /** The page dictionary the destination points at; names are looked up in names. */
    public PdfObject getDestinationPage(Map<String, PdfObject> names) {
        PdfObject d = dest;
        for (int i = 0; i < 8 && !(d instanceof PdfArray); i++) {
            String key = d instanceof PdfString ? ((PdfString) d).getValue() : d instanceof PdfName ? ((PdfName) d).getValue() : null;
            d = key == null || names == null ? null : names.get(key);
            if (d instanceof PdfDictionary && !(d instanceof PdfArray))
                d = ((PdfDictionary) d).get(new PdfName("D"));
            if (d == null)
                return null;
        }
        return d instanceof PdfArray && ((PdfArray) d).size() > 0 ? ((PdfArray) d).get(0) : null;
    }
}
