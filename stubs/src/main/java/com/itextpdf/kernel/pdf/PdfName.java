/*
 * Stand-in for iText's PDF name (com.itextpdf.kernel.pdf.PdfName), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.cos.COSName;

public class PdfName extends PdfObject {
    public static final PdfName AIS = new PdfName("AIS");
    public static final PdfName AP = new PdfName("AP");
    public static final PdfName Annots = new PdfName("Annots");
    public static final PdfName Ascent = new PdfName("Ascent");
    public static final PdfName BBox = new PdfName("BBox");
    public static final PdfName BM = new PdfName("BM");
    public static final PdfName BS = new PdfName("BS");
    public static final PdfName BaseFont = new PdfName("BaseFont");
    public static final PdfName CA = new PdfName("CA");
    public static final PdfName CapHeight = new PdfName("CapHeight");
    public static final PdfName Collection = new PdfName("Collection");
    public static final PdfName Contents = new PdfName("Contents");
    public static final PdfName Descent = new PdfName("Descent");
    public static final PdfName Dests = new PdfName("Dests");
    public static final PdfName EF = new PdfName("EF");
    public static final PdfName EmbeddedFiles = new PdfName("EmbeddedFiles");
    public static final PdfName Encoding = new PdfName("Encoding");
    public static final PdfName ExtGState = new PdfName("ExtGState");
    public static final PdfName F = new PdfName("F");
    public static final PdfName FT = new PdfName("FT");
    public static final PdfName Font = new PdfName("Font");
    public static final PdfName FontFamily = new PdfName("FontFamily");
    public static final PdfName FontName = new PdfName("FontName");
    public static final PdfName FontWeight = new PdfName("FontWeight");
    public static final PdfName Form = new PdfName("Form");
    public static final PdfName FormType = new PdfName("FormType");
    public static final PdfName FreeText = new PdfName("FreeText");
    public static final PdfName IC = new PdfName("IC");
    public static final PdfName IT = new PdfName("IT");
    public static final PdfName ItalicAngle = new PdfName("ItalicAngle");
    public static final PdfName Matrix = new PdfName("Matrix");
    public static final PdfName Metadata = new PdfName("Metadata");
    public static final PdfName N = new PdfName("N");
    public static final PdfName Names = new PdfName("Names");
    public static final PdfName None = new PdfName("None");
    public static final PdfName O = new PdfName("O");
    public static final PdfName OpenArrow = new PdfName("OpenArrow");
    public static final PdfName Parent = new PdfName("Parent");
    public static final PdfName QuadPoints = new PdfName("QuadPoints");
    public static final PdfName Rect = new PdfName("Rect");
    public static final PdfName Resources = new PdfName("Resources");
    public static final PdfName StemV = new PdfName("StemV");
    public static final PdfName Subj = new PdfName("Subj");
    public static final PdfName Subtype = new PdfName("Subtype");
    public static final PdfName Tx = new PdfName("Tx");
    public static final PdfName Type = new PdfName("Type");
    public static final PdfName UserUnit = new PdfName("UserUnit");
    public static final PdfName W = new PdfName("W");
    public static final PdfName Widget = new PdfName("Widget");
    public static final PdfName WinAnsiEncoding = new PdfName("WinAnsiEncoding");
    public static final PdfName XObject = new PdfName("XObject");
    public static final PdfName ca = new PdfName("ca");
    public static final PdfName Annot = new PdfName("Annot");
    public static final PdfName Author = new PdfName("Author");
    public static final PdfName CreationDate = new PdfName("CreationDate");
    public static final PdfName Keywords = new PdfName("Keywords");
    public static final PdfName ModDate = new PdfName("ModDate");
    public static final PdfName Name = new PdfName("Name");
    public static final PdfName Subject = new PdfName("Subject");
    public static final PdfName Title = new PdfName("Title");
    public static final PdfName Type1 = new PdfName("Type1");
    public static final PdfName Multiply = new PdfName("Multiply");
    public static final PdfName Normal = new PdfName("Normal");

    public PdfName(String name) {
        super(COSName.getPDFName(name));
    }

    public PdfName(byte[] name) {
        this(new String(name, StandardCharsets.ISO_8859_1));
    }

    public PdfName(COSName name) {
        super(name);
    }

    public String getValue() {
        return ((COSName) cos).getName();
    }

    COSName name() {
        return (COSName) cos;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PdfName && cos.equals(((PdfName) o).cos);
    }

    @Override
    public int hashCode() {
        return cos.hashCode();
    }
}
