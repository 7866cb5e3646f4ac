/*
 * Stand-in for iText's PDF page (com.itextpdf.kernel.pdf.PdfPage), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.exceptions.PdfException;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.annot.PdfAnnotation;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PdfPage {
    final PdfDocument document;
    final PDPage page;

    PdfPage(PdfDocument document, PDPage page) {
        this.document = document;
        this.page = page;
    }

    /** The PDFBox page this one stands for. */
    public PDPage getPDPage() {
        return page;
    }

    public PdfDocument getDocument() {
        return document;
    }

    public PdfDictionary getPdfObject() {
        return new PdfDictionary(page.getCOSObject());
    }

    public PdfIndirectReference getIndirectReference() {
        return new PdfIndirectReference(page.getCOSObject());
    }

    public PdfResources getResources() {
        PDResources r = page.getResources();
        if (r == null) {
            r = new PDResources();
            page.setResources(r);
        }
        return new PdfResources(r.getCOSObject());
    }

    private static Rectangle rect(PDRectangle r) {
        return new Rectangle(r.getLowerLeftX(), r.getLowerLeftY(), r.getWidth(), r.getHeight());
    }

    public Rectangle getMediaBox() {
        return rect(page.getMediaBox());
    }

    public Rectangle getCropBox() {
        return rect(page.getCropBox());
    }

    public Rectangle getPageSize() {
        return getMediaBox();
    }

    /** The page size with width and height swapped for a page turned by 90 or 270 degrees. */
    public Rectangle getPageSizeWithRotation() {
        Rectangle r = getPageSize();
        return getRotation() % 180 == 0 ? r : new Rectangle(r.getY(), r.getX(), r.getHeight(), r.getWidth());
    }

    public PdfPage setMediaBox(Rectangle r) {
        page.setMediaBox(new PDRectangle(r.getX(), r.getY(), r.getWidth(), r.getHeight()));
        return this;
    }

    public int getRotation() {
        return ((page.getRotation() % 360) + 360) % 360;
    }

    public PdfPage setRotation(int degrees) {
        page.setRotation(degrees);
        return this;
    }

    /**
     * Any use of this, including getContentStreamCount and getContentStream, rewrites Contents as
     * an array: a single stream becomes a one-element array and a missing entry an empty one,
     * whereas iText only reads the entry.
     */
    private COSArray contents() {
        COSBase c = page.getCOSObject().getDictionaryObject(COSName.CONTENTS);
        COSArray a;
        if (c instanceof COSArray)
            return (COSArray) c;
        a = new COSArray();
        if (c != null)
            a.add(c);
        page.getCOSObject().setItem(COSName.CONTENTS, a);
        return a;
    }

    public int getContentStreamCount() {
        return contents().size();
    }

    public PdfStream getContentStream(int index) {
        return (PdfStream) PdfObject.wrap(contents().getObject(index));
    }

    /** The decoded content streams of the page, one after the other. */
    public byte[] getContentBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = page.getContents()) {
            if (in != null)
                out.write(in.readAllBytes());
        } catch (IOException e) {
            throw new PdfException("cannot read the page content", e);
        }
        return out.toByteArray();
    }

    public PdfStream newContentStreamAfter() {
        PdfStream s = new PdfStream();
        contents().add(s.getCOSObject());
        return s;
    }

    public PdfStream newContentStreamBefore() {
        PdfStream s = new PdfStream();
        contents().add(0, s.getCOSObject());
        return s;
    }

    public PdfPage addAnnotation(PdfAnnotation annotation) {
        COSArray a = page.getCOSObject().getCOSArray(COSName.ANNOTS);
        if (a == null) {
            a = new COSArray();
            page.getCOSObject().setItem(COSName.ANNOTS, a);
        }
        // The page goes under Parent here, whereas iText links an annotation to its page through
        // the P entry.
        annotation.getPdfObject().put(PdfName.Parent, getPdfObject());
        a.add(annotation.getPdfObject().getCOSObject());
        return this;
    }

    /** The page as a form XObject that can be drawn in target. */
    public PdfFormXObject copyAsFormXObject(PdfDocument target) {
        try {
            return new PdfFormXObject(new LayerUtility(target.doc).importPageAsForm(document.doc, page).getCOSObject());
        } catch (IOException e) {
            throw new PdfException("cannot copy the page", e);
        }
    }
}
