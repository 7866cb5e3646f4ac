/*
 * Stand-in for iText's page size (com.itextpdf.kernel.geom.PageSize), which is not used by this
 * SDK: a width and height in points, as the HTML filter's unlicensed iText path sets them.
 */
package com.itextpdf.kernel.geom;

public class PageSize {
    private final float width;
    private final float height;

    public PageSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
