/*
 * Stand-in for iText's layout canvas (com.itextpdf.layout.Canvas), which is not used by this SDK: aligned, rotated text lines drawn on a page.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.layout;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.layout.properties.TextAlignment;
import com.itextpdf.layout.properties.VerticalAlignment;

import java.io.IOException;
import java.io.UncheckedIOException;

public class Canvas {
    private static final float FONT_SIZE = 12;
    private final PdfCanvas canvas;
    private PdfFont font;
    private int renderingMode;

    public Canvas(PdfCanvas canvas, PdfDocument document, Rectangle area) {
        // document and area are not kept here; iText keeps area as the root area content is laid
        // out in.
        this.canvas = canvas;
    }

    public Canvas(PdfPage page, Rectangle area) {
        this(new PdfCanvas(page), page.getDocument(), area);
    }

    public Canvas setFont(PdfFont font) {
        this.font = font;
        return this;
    }

    public Canvas setTextRenderingMode(int mode) {
        renderingMode = mode;
        return this;
    }

    /** Draws text with its anchor (by the alignments) at x, y, turned by angle radians. */
    public Canvas showTextAligned(String text, float x, float y, TextAlignment h, VerticalAlignment v, float angle) {
        try {
            if (font == null)
                font = PdfFontFactory.createFont("Helvetica");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        float w = font.getWidth(text, FONT_SIZE);
        float dx = h == TextAlignment.CENTER ? -w / 2 : h == TextAlignment.RIGHT ? -w : 0;
        float dy = v == VerticalAlignment.MIDDLE ? -FONT_SIZE * 0.35f : v == VerticalAlignment.TOP ? -FONT_SIZE * 0.7f : 0;
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        canvas.saveState().beginText().setFontAndSize(font, FONT_SIZE).setTextRenderingMode(renderingMode)
                .setTextMatrix(cos, sin, -sin, cos, x + dx * cos - dy * sin, y + dx * sin + dy * cos)
                .showText(text).endText().restoreState();
        return this;
    }

    public void close() {
    }
}
