/*
 * Stand-in for iText's content stream writer (com.itextpdf.kernel.pdf.canvas.PdfCanvas), which is not used by this SDK: each operator is appended to the content stream as it is called.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.canvas;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.exceptions.PdfException;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.geom.AffineTransform;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.PdfResources;
import com.itextpdf.kernel.pdf.PdfStream;
import com.itextpdf.kernel.pdf.extgstate.PdfExtGState;
import com.itextpdf.kernel.pdf.xobject.PdfImageXObject;
import com.itextpdf.kernel.pdf.xobject.PdfXObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.font.PDFont;

public class PdfCanvas {
    private final PdfStream stream;
    private final PdfResources resources;
    private final PdfDocument document;
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();
    private PDFont font;

    public PdfCanvas(PdfPage page) {
        this(page.newContentStreamAfter(), page.getResources(), page.getDocument());
    }

    public PdfCanvas(PdfStream stream, PdfResources resources, PdfDocument document) {
        this.stream = stream;
        this.resources = resources;
        this.document = document;
        byte[] old = stream.getBytes();
        content.write(old, 0, old.length);
    }

    private PdfCanvas op(String text) {
        byte[] b = (text + "\n").getBytes(StandardCharsets.ISO_8859_1);
        content.write(b, 0, b.length);
        stream.setData(content.toByteArray());
        return this;
    }

    private static String n(double v) {
        String s = String.format(Locale.US, "%.4f", v);
        return s.contains(".") ? s.replaceAll("0+$", "").replaceAll("\\.$", "") : s;
    }

    private static String n(double... v) {
        StringBuilder sb = new StringBuilder();
        for (double d : v)
            sb.append(sb.length() == 0 ? "" : " ").append(n(d));
        return sb.toString();
    }

    public PdfCanvas saveState() { return op("q"); }
    public PdfCanvas restoreState() { return op("Q"); }
    public PdfCanvas beginText() { return op("BT"); }
    public PdfCanvas endText() { return op("ET"); }
    public PdfCanvas closePath() { return op("h"); }
    public PdfCanvas fill() { return op("f"); }
    public PdfCanvas stroke() { return op("S"); }
    public PdfCanvas moveTo(double x, double y) { return op(n(x, y) + " m"); }
    public PdfCanvas lineTo(double x, double y) { return op(n(x, y) + " l"); }
    public PdfCanvas curveTo(double x1, double y1, double x2, double y2, double x3, double y3) { return op(n(x1, y1, x2, y2, x3, y3) + " c"); }
    public PdfCanvas rectangle(double x, double y, double w, double h) { return op(n(x, y, w, h) + " re"); }
    public PdfCanvas rectangle(Rectangle r) { return rectangle(r.getX(), r.getY(), r.getWidth(), r.getHeight()); }
    public PdfCanvas setLineWidth(float w) { return op(n(w) + " w"); }
    public PdfCanvas moveText(double x, double y) { return op(n(x, y) + " Td"); }
    public PdfCanvas setHorizontalScaling(float scale) { return op(n(scale) + " Tz"); }
    public PdfCanvas setTextRenderingMode(int mode) { return op(mode + " Tr"); }
    public PdfCanvas setTextMatrix(float a, float b, float c, float d, float e, float f) { return op(n(a, b, c, d, e, f) + " Tm"); }
    public PdfCanvas setFillColorRgb(float r, float g, float b) { return op(n(r, g, b) + " rg"); }
    public PdfCanvas setStrokeColorRgb(float r, float g, float b) { return op(n(r, g, b) + " RG"); }

    public PdfCanvas concatMatrix(AffineTransform t) {
        double[] m = new double[6];
        t.getMatrix(m);
        return op(n(m) + " cm");
    }

    private static String color(Color c) {
        float[] v = c.getColorValue();
        double[] d = new double[v.length];
        for (int i = 0; i < v.length; i++)
            d[i] = v[i];
        return n(d);
    }

    public PdfCanvas setFillColor(Color c) {
        // The operator depends only on the component count (1 g, 4 k, else rg), whereas iText goes
        // by the colour space and uses cs and sc/scn for pattern or separation colours.
        return op(color(c) + (c.getColorValue().length == 1 ? " g" : c.getColorValue().length == 4 ? " k" : " rg"));
    }

    public PdfCanvas setStrokeColor(Color c) {
        return op(color(c) + (c.getColorValue().length == 1 ? " G" : c.getColorValue().length == 4 ? " K" : " RG"));
    }

    public PdfCanvas setExtGState(PdfExtGState gs) {
        // Each call here, like the font and XObject calls below, adds the object under a new name
        // even when the resources already hold it, whereas iText reuses the existing name.
        return op(resources.addResource("ExtGState", "Gs", gs.getPdfObject()).getCOSObject() + " gs");
    }

    public PdfCanvas setFontAndSize(PdfFont f, float size) {
        try {
            font = f.getFont(document.getPDDocument());
        } catch (IOException e) {
            throw new PdfException("cannot load the font", e);
        }
        PdfName name = resources.addResource("Font", "F", com.itextpdf.kernel.pdf.PdfObject.wrap(font.getCOSObject()));
        return op(name.getCOSObject() + " " + n(size) + " Tf");
    }

    public PdfCanvas showText(String text) {
        try {
            StringBuilder hex = new StringBuilder("<");
            // Before any setFontAndSize, font is null and this throws NullPointerException, where
            // iText throws a PdfException.
            for (byte b : font.encode(text))
                hex.append(String.format("%02x", b & 0xff));
            return op(hex.append("> Tj").toString());
        } catch (IOException e) {
            throw new PdfException("cannot encode the text", e);
        }
    }

    public PdfCanvas addXObjectWithTransformationMatrix(PdfXObject x, float a, float b, float c, float d, float e, float f) {
        PdfName name = resources.addResource("XObject", "Fm", x.getPdfObject());
        return op("q " + n(a, b, c, d, e, f) + " cm " + name.getCOSObject() + " Do Q");
    }

    /** Draws the image with its lower left corner at x, y, one point per pixel. */
    public PdfCanvas addImageAt(ImageData image, float x, float y, boolean asInline) {
        // asInline is ignored: the image always becomes an XObject, whereas iText writes an inline
        // image when it is true.
        PdfImageXObject xo = new PdfImageXObject(image);
        PdfName name = resources.addResource("XObject", "Im", xo.getPdfObject());
        return op("q " + n(image.getWidth(), 0, 0, image.getHeight(), x, y) + " cm " + name.getCOSObject() + " Do Q");
    }

    public PdfCanvas addImage(ImageData image, float x, float y, boolean asInline) {
        return addImageAt(image, x, y, asInline);
    }
}
