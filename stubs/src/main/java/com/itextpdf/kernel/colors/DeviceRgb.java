/*
 * Stand-in for iText's RGB colour (com.itextpdf.kernel.colors.DeviceRgb), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.colors;

import com.itextpdf.kernel.pdf.colorspace.PdfDeviceCs;

public class DeviceRgb extends Color {
    public DeviceRgb(int r, int g, int b) {
        this(r / 255f, g / 255f, b / 255f);
    }

    public DeviceRgb(float r, float g, float b) {
        super(new PdfDeviceCs.Rgb(), new float[] { r, g, b });
    }
}
