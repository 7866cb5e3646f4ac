/*
 * Stand-in for iText's line annotation (com.itextpdf.kernel.pdf.annot.PdfLineAnnotation), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.annot;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfArray;
import com.itextpdf.kernel.pdf.PdfName;

public class PdfLineAnnotation extends PdfMarkupAnnotation {
    public PdfLineAnnotation(Rectangle rect, float[] line) {
        super("Line", rect);
        dict.put(new PdfName("L"), new PdfArray(line));
    }
}
