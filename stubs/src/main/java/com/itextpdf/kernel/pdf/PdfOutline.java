/*
 * Stand-in for iText's bookmark (com.itextpdf.kernel.pdf.PdfOutline), which is not used by this SDK: a PDFBox outline node; the root is the document outline.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.pdf.navigation.PdfDestination;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

public class PdfOutline {
    public static final int FLAG_ITALIC = 1;
    public static final int FLAG_BOLD = 2;

    private final PdfDocument document;
    private final PDOutlineNode node;

    PdfOutline(PdfDocument document, PDOutlineNode node) {
        this.document = document;
        this.node = node;
    }

    static PdfOutline root(PdfDocument document) {
        PDDocumentOutline o = document.doc.getDocumentCatalog().getDocumentOutline();
        if (o == null) {
            o = new PDDocumentOutline();
            document.doc.getDocumentCatalog().setDocumentOutline(o);
        }
        return new PdfOutline(document, o);
    }

    /**
     * The root gives null here, whereas iText's root outline is titled Outlines.
     */
    public String getTitle() {
        return node instanceof PDOutlineItem ? ((PDOutlineItem) node).getTitle() : null;
    }

    public PdfDictionary getContent() {
        return new PdfDictionary(node.getCOSObject());
    }

    public List<PdfOutline> getAllChildren() {
        List<PdfOutline> list = new ArrayList<PdfOutline>();
        for (PDOutlineItem i : node.children())
            list.add(new PdfOutline(document, i));
        return list;
    }

    public PdfOutline addOutline(String title) {
        PDOutlineItem i = new PDOutlineItem();
        i.setTitle(title);
        node.addLast(i);
        return new PdfOutline(document, i);
    }

    /** Adds a copy of outline (title, destination, style, colour; not its children). */
    public PdfOutline addOutline(PdfOutline outline) {
        PdfOutline copy = addOutline(outline.getTitle());
        for (COSName k : new COSName[] { COSName.DEST, COSName.A, COSName.C, COSName.F })
            if (outline.node.getCOSObject().containsKey(k))
                copy.node.getCOSObject().setItem(k, outline.node.getCOSObject().getDictionaryObject(k));
        return copy;
    }

    public PdfDestination getDestination() {
        return node.getCOSObject().containsKey(COSName.DEST)
                ? PdfDestination.makeDestination(PdfObject.wrap(node.getCOSObject().getDictionaryObject(COSName.DEST)))
                : null;
    }

    public void addDestination(PdfDestination destination) {
        node.getCOSObject().setItem(COSName.DEST, destination.getPdfObject().getCOSObject());
    }

    public void setStyle(int style) {
        node.getCOSObject().setInt(COSName.F, style);
    }

    public void setColor(Color color) {
        float[] c = color.getColorValue();
        COSArray a = new COSArray();
        // Always three components: a gray value is repeated, so 0.5 gives [0.5 0.5 0.5], and a
        // four-component colour keeps only its first three; iText writes the components as they
        // are.
        for (int i = 0; i < 3; i++)
            a.add(new org.apache.pdfbox.cos.COSFloat(c[Math.min(i, c.length - 1)]));
        node.getCOSObject().setItem(COSName.C, a);
    }
}
