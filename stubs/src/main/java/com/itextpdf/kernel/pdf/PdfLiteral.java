/*
 * Stand-in for iText's PDF literal (com.itextpdf.kernel.pdf.PdfLiteral), which is not used by this SDK: PDF text such as "[0 0 10 10]" or "12", parsed into the numbers (or array of numbers) it writes.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSFloat;

public class PdfLiteral extends PdfObject {
    /**
     * Non-numeric text throws here; iText writes literals verbatim.
     */
    public PdfLiteral(String text) {
        super(parse(text));
    }

    private static COSBase parse(String text) {
        String t = text.trim();
        boolean array = t.startsWith("[");
        COSArray a = new COSArray();
        for (String n : t.replace("[", " ").replace("]", " ").trim().split("\\s+"))
            if (!n.isEmpty())
                a.add(new COSFloat(Float.parseFloat(n)));
        return array || a.size() != 1 ? a : a.get(0);
    }
}
