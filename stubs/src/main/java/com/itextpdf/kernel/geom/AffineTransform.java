/*
 * Stand-in for iText's affine transform (com.itextpdf.kernel.geom.AffineTransform), which is not used by this SDK: the matrix [a b c d e f].
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.geom;

public class AffineTransform {
    final double[] m;

    public AffineTransform() {
        this(1, 0, 0, 1, 0, 0);
    }

    public AffineTransform(double a, double b, double c, double d, double e, double f) {
        m = new double[] { a, b, c, d, e, f };
    }

    public AffineTransform(float a, float b, float c, float d, float e, float f) {
        this((double) a, b, c, d, e, f);
    }

    public void getMatrix(double[] out) {
        System.arraycopy(m, 0, out, 0, 6);
    }
}
