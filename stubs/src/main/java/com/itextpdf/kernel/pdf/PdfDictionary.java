/*
 * Stand-in for iText's PDF dictionary (com.itextpdf.kernel.pdf.PdfDictionary), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;

public class PdfDictionary extends PdfObject {
    public PdfDictionary() {
        super(new COSDictionary());
    }

    public PdfDictionary(COSDictionary dict) {
        super(dict);
    }

    COSDictionary dict() {
        return (COSDictionary) cos;
    }

    public boolean containsKey(PdfName key) {
        return dict().containsKey(key.name());
    }

    public PdfObject get(PdfName key) {
        return wrap(dict().getDictionaryObject(key.name()));
    }

    private <T> T getAs(PdfName key, Class<T> type) {
        PdfObject o = get(key);
        return type.isInstance(o) ? type.cast(o) : null;
    }

    public PdfArray getAsArray(PdfName key) {
        return getAs(key, PdfArray.class);
    }

    public PdfDictionary getAsDictionary(PdfName key) {
        return getAs(key, PdfDictionary.class);
    }

    public PdfStream getAsStream(PdfName key) {
        return getAs(key, PdfStream.class);
    }

    public PdfString getAsString(PdfName key) {
        return getAs(key, PdfString.class);
    }

    public PdfNumber getAsNumber(PdfName key) {
        return getAs(key, PdfNumber.class);
    }

    public PdfName getAsName(PdfName key) {
        return getAs(key, PdfName.class);
    }

    public Float getAsFloat(PdfName key) {
        PdfNumber n = getAsNumber(key);
        return n == null ? null : n.floatValue();
    }

    public Integer getAsInt(PdfName key) {
        PdfNumber n = getAsNumber(key);
        return n == null ? null : n.intValue();
    }

    public PdfObject put(PdfName key, PdfObject value) {
        PdfObject old = get(key);
        dict().setItem(key.name(), value.getCOSObject());
        return old;
    }

    public PdfObject remove(PdfName key) {
        PdfObject old = get(key);
        dict().removeItem(key.name());
        return old;
    }

    public PdfIndirectReference getIndirectReference() {
        return new PdfIndirectReference(cos);
    }

    public java.util.Set<PdfName> keySet() {
        // This gives a copy, so changing it leaves the dictionary as it was; iText's keySet is a
        // view.
        java.util.Set<PdfName> keys = new java.util.LinkedHashSet<PdfName>();
        for (COSName k : dict().keySet())
            keys.add(new PdfName(k));
        return keys;
    }
}
