/*
 * Stand-in for iText's colour constants (com.itextpdf.kernel.colors.ColorConstants), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.colors;

public final class ColorConstants {
    public static final Color BLACK = new DeviceRgb(0, 0, 0);
    public static final Color WHITE = new DeviceRgb(255, 255, 255);

    private ColorConstants() {
    }
}
