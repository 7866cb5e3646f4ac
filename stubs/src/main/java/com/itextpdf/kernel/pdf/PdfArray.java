/*
 * Stand-in for iText's PDF array (com.itextpdf.kernel.pdf.PdfArray), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.Rectangle;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;

public class PdfArray extends PdfObject {
    public PdfArray() {
        super(new COSArray());
    }

    public PdfArray(PdfObject first) {
        this();
        add(first);
    }

    public PdfArray(float[] values) {
        this();
        for (float v : values)
            array().add(new COSFloat(v));
    }

    public PdfArray(int[] values) {
        this();
        for (int v : values)
            array().add(COSInteger.get(v));
    }

    public PdfArray(COSArray array) {
        super(array);
    }

    COSArray array() {
        return (COSArray) cos;
    }

    public void add(PdfObject o) {
        array().add(o.getCOSObject());
    }

    public void add(int index, PdfObject o) {
        array().add(index, o.getCOSObject());
    }

    public PdfObject get(int index) {
        return wrap(array().get(index));
    }

    public PdfDictionary getAsDictionary(int index) {
        PdfObject o = get(index);
        return o instanceof PdfDictionary ? (PdfDictionary) o : null;
    }

    public PdfNumber getAsNumber(int index) {
        PdfObject o = get(index);
        return o instanceof PdfNumber ? (PdfNumber) o : null;
    }

    public void remove(int index) {
        array().remove(index);
    }

    public int size() {
        return array().size();
    }

    /** The rectangle of the four numbers [llx lly urx ury]. */
    public Rectangle toRectangle() {
        float[] f = array().toFloatArray();
        float x = Math.min(f[0], f[2]), y = Math.min(f[1], f[3]);
        return new Rectangle(x, y, Math.max(f[0], f[2]) - x, Math.max(f[1], f[3]) - y);
    }
}
