/*
 * Stand-in for iText's page size (com.itextpdf.kernel.geom.PageSize), which is not used by this
 * SDK: a page rectangle in points.
 */
package com.itextpdf.kernel.geom;

public class PageSize extends Rectangle {
    public static final PageSize A4 = new PageSize(595, 842);

    public PageSize(float width, float height) {
        super(width, height);
    }

    public PageSize(Rectangle r) {
        super(r);
    }
}
