/*
 * Stores the header fields behind plain getters and setters that pass values through unchanged, so
 * nothing here checks that width, height, bit count and image size agree; callers fill and read
 * each field themselves.
 */
package com.quanelix.rastermaster;

/**
 * The 40-byte Windows bitmap information header, as written in front of DIB data: size, width,
 * height (negative for top-down rows), planes, bit count, compression, image size, resolution
 * and palette counts.
 */
public class BITMAPINFOHEADER
{
    /**
     * Nine 4-byte ints and two 2-byte shorts add up to the 40-byte header, and biSize holds the
     * header's own size.
     */
    private int   biSize;
    private int   biWidth;
    private int   biHeight;
    /**
     * Planes and bit count are the header's two 16-bit fields, so a value above 32767 would read
     * back negative.
     */
    private short biPlanes;
    private short biBitCount;
    private int   biCompression;
    private int   biSizeImage;
    /**
     * Resolution is in pixels per metre, so 200 dpi is stored as about 7874 (200 / 0.0254).
     */
    private int   biXPelsPerMeter;
    private int   biYPelsPerMeter;
    private int   biClrUsed;
    private int   biClrImportant;

    public int getBiSize() { return biSize; }
    public void setBiSize(int v) { biSize = v; }
    public int getBiWidth() { return biWidth; }
    public void setBiWidth(int v) { biWidth = v; }
    public int getBiHeight() { return biHeight; }
    public void setBiHeight(int v) { biHeight = v; }
    public short getBiPlanes() { return biPlanes; }
    public void setBiPlanes(short v) { biPlanes = v; }
    public short getBiBitCount() { return biBitCount; }
    public void setBiBitCount(short v) { biBitCount = v; }
    public int getBiCompression() { return biCompression; }
    public void setBiCompression(int v) { biCompression = v; }
    public int getBiSizeImage() { return biSizeImage; }
    public void setBiSizeImage(int v) { biSizeImage = v; }
    public int getBiXPelsPerMeter() { return biXPelsPerMeter; }
    public void setBiXPelsPerMeter(int v) { biXPelsPerMeter = v; }
    public int getBiYPelsPerMeter() { return biYPelsPerMeter; }
    public void setBiYPelsPerMeter(int v) { biYPelsPerMeter = v; }
    public int getBiClrUsed() { return biClrUsed; }
    public void setBiClrUsed(int v) { biClrUsed = v; }
    public int getBiClrImportant() { return biClrImportant; }
    public void setBiClrImportant(int v) { biClrImportant = v; }
}
