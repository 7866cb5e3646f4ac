/*
 * Stand-in for iText's document information (com.itextpdf.kernel.pdf.PdfDocumentInfo), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import java.util.Calendar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;

public class PdfDocumentInfo {
    private final PDDocument doc;
    private final PDDocumentInformation info;

    PdfDocumentInfo(PDDocument doc) {
        this.doc = doc;
        info = doc.getDocumentInformation();
        doc.setDocumentInformation(info);
    }

    public PdfDictionary getPdfObject() {
        return new PdfDictionary(info.getCOSObject());
    }

    public String getTitle() { return info.getTitle(); }
    public String getAuthor() { return info.getAuthor(); }
    public String getSubject() { return info.getSubject(); }
    public String getKeywords() { return info.getKeywords(); }
    public String getCreator() { return info.getCreator(); }
    public String getProducer() { return info.getProducer(); }
    public PdfDocumentInfo setTitle(String s) { info.setTitle(s); return this; }
    public PdfDocumentInfo setAuthor(String s) { info.setAuthor(s); return this; }
    public PdfDocumentInfo setSubject(String s) { info.setSubject(s); return this; }
    public PdfDocumentInfo setKeywords(String s) { info.setKeywords(s); return this; }

    public PdfDocumentInfo addCreationDate() {
        info.setCreationDate(Calendar.getInstance());
        return this;
    }

    public PdfDocumentInfo addModDate() {
        info.setModificationDate(Calendar.getInstance());
        return this;
    }
}
