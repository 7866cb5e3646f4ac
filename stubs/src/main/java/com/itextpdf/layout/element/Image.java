/*
 * Stand-in for iText's layout image (com.itextpdf.layout.element.Image), which is not used by this SDK: an image with its scaled size and optional fixed position.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.kernel.pdf.xobject.PdfImageXObject;

public class Image {
    final PdfImageXObject xObject;
    private final float width, height;
    private float scaledWidth, scaledHeight;
    private Float fixedX, fixedY;

    public Image(ImageData data) {
        this(new PdfImageXObject(data));
    }

    public Image(PdfImageXObject xObject) {
        this.xObject = xObject;
        width = scaledWidth = xObject.getWidth();
        height = scaledHeight = xObject.getHeight();
    }

    public PdfImageXObject getXObject() { return xObject; }
    public float getImageWidth() { return width; }
    public float getImageHeight() { return height; }
    public float getImageScaledWidth() { return scaledWidth; }
    public float getImageScaledHeight() { return scaledHeight; }
    public Float getFixedX() { return fixedX; }
    public Float getFixedY() { return fixedY; }

    /** Scales to the largest size within w x h that keeps the proportions. */
    public Image scaleToFit(float w, float h) {
        float s = Math.min(w / width, h / height);
        scaledWidth = width * s;
        scaledHeight = height * s;
        return this;
    }

    public Image setWidth(float w) { scaledWidth = w; return this; }
    public Image setHeight(float h) { scaledHeight = h; return this; }
    public Image setMaxWidth(float w) { if (scaledWidth > w) scaleToFit(w, scaledHeight); return this; }
    public Image setMaxHeight(float h) { if (scaledHeight > h) scaleToFit(scaledWidth, h); return this; }

    public Image setFixedPosition(float x, float y) {
        fixedX = x;
        fixedY = y;
        return this;
    }
}
