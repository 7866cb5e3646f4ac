/*
 * Stand-in for iText's image data (com.itextpdf.io.image.ImageData), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.io.image;

public class ImageData {
    private final byte[] data;
    private final boolean jpeg;
    private float width, height;
    private int dpiX, dpiY;

    ImageData(byte[] data, boolean jpeg, float width, float height) {
        this.data = data;
        this.jpeg = jpeg;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() { return data; }
    public boolean isJpeg() { return jpeg; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public int getDpiX() { return dpiX; }
    public int getDpiY() { return dpiY; }
    public void setWidth(float width) { this.width = width; }
    public void setHeight(float height) { this.height = height; }

    public void setDpi(int dpiX, int dpiY) {
        this.dpiX = dpiX;
        this.dpiY = dpiY;
    }
}
