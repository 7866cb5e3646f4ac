/*
 * Stand-in for iText's PDF object (com.itextpdf.kernel.pdf.PdfObject), which is not used by this SDK: it wraps a PDFBox COS object.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNull;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;

public abstract class PdfObject {
    protected final COSBase cos;

    protected PdfObject(COSBase cos) {
        this.cos = cos;
    }

    /** The PDFBox object this one stands for. */
    public COSBase getCOSObject() {
        return cos;
    }

    /** The stand-in of a PDFBox object (references followed), null for none. */
    public static PdfObject wrap(COSBase b) {
        if (b instanceof COSObject)
            b = ((COSObject) b).getObject();
        if (b == null)
            return null;
        if (b instanceof COSNull)
            return new PdfNull();
        if (b instanceof COSStream)
            return new PdfStream((COSStream) b);
        if (b instanceof COSDictionary)
            return new PdfDictionary((COSDictionary) b);
        if (b instanceof COSArray)
            return new PdfArray((COSArray) b);
        if (b instanceof COSName)
            return new PdfName((COSName) b);
        if (b instanceof COSString)
            return new PdfString((COSString) b);
        if (b instanceof COSNumber)
            return new PdfNumber((COSNumber) b);
        if (b instanceof COSBoolean)
            return new PdfBoolean(((COSBoolean) b).getValue());
        return null;
    }

    /**
     * Gives PDFBox's debug form, such as COSInt{12}, not iText's PDF syntax.
     */
    @Override
    public String toString() {
        return String.valueOf(cos);
    }
}
