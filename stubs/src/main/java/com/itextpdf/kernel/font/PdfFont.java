/*
 * Stand-in for iText's font (com.itextpdf.kernel.font.PdfFont), which is not used by this SDK: a standard-14 font, or a TrueType file loaded into each document that uses it.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.font;

import java.io.File;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public class PdfFont {
    private final Standard14Fonts.FontName standard;
    private final File file;
    private final Map<PDDocument, PDFont> loaded = new IdentityHashMap<PDDocument, PDFont>();

    PdfFont(Standard14Fonts.FontName standard, File file) {
        this.standard = standard;
        this.file = file;
    }

    /** The PDFBox font for doc. */
    public PDFont getFont(PDDocument doc) throws IOException {
        if (standard != null)
            return new PDType1Font(standard);
        PDFont f = loaded.get(doc);
        if (f == null) {
            f = PDType0Font.load(doc, file);
            loaded.put(doc, f);
        }
        return f;
    }

    /** Width of text at size points. */
    public float getWidth(String text, float size) {
        try {
            PDFont f = standard != null ? new PDType1Font(standard) : getFont(new PDDocument());
            return f.getStringWidth(text) / 1000f * size;
        } catch (IOException | IllegalArgumentException e) {
            return text.length() * size * 0.5f;
        }
    }
}
