/*
 * Stand-in for iText's colour (com.itextpdf.kernel.colors.Color), which is not used by this SDK: a device colour and its components 0..1.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.colors;

import com.itextpdf.kernel.pdf.colorspace.PdfColorSpace;
import com.itextpdf.kernel.pdf.colorspace.PdfDeviceCs;

public class Color {
    protected final PdfColorSpace colorSpace;
    protected final float[] colorValue;

    protected Color(PdfColorSpace colorSpace, float[] colorValue) {
        this.colorSpace = colorSpace;
        this.colorValue = colorValue;
    }

    public static Color makeColor(PdfColorSpace colorSpace, float[] colorValue) {
        return colorSpace instanceof PdfDeviceCs.Rgb
                ? new DeviceRgb(colorValue[0], colorValue[1], colorValue[2])
                : new Color(colorSpace, colorValue.clone());
    }

    public PdfColorSpace getColorSpace() {
        return colorSpace;
    }

    public float[] getColorValue() {
        return colorValue;
    }
}
