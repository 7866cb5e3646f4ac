/*
 * Stand-in for iText's layout document (com.itextpdf.layout.Document), which is not used by this SDK: each image added goes on a new page of the default size, at its fixed position or at the top-left margin.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.layout.element.Image;

public class Document {
    private final PdfDocument pdf;
    private float top = 36, right = 36, bottom = 36, left = 36;

    public Document(PdfDocument pdf) {
        this.pdf = pdf;
    }

    public void setMargins(float top, float right, float bottom, float left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public Document add(Image image) {
        PageSize size = pdf.getDefaultPageSize();
        PdfPage page = pdf.addNewPage(size);
        float x = image.getFixedX() != null ? image.getFixedX() : left;
        float y = image.getFixedY() != null ? image.getFixedY() : size.getHeight() - top - image.getImageScaledHeight();
        PdfName name = page.getResources().addResource("XObject", "Im", image.getXObject().getPdfObject());
        new PdfCanvas(page);
        page.getContentStream(page.getContentStreamCount() - 1).setData(("q " + image.getImageScaledWidth() + " 0 0 "
                + image.getImageScaledHeight() + " " + x + " " + y + " cm " + name.getCOSObject() + " Do Q\n").getBytes());
        return this;
    }

    public void close() {
        pdf.close();
    }
}
