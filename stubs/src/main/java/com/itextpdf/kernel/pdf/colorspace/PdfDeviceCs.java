/*
 * Stand-in for iText's device colour spaces (com.itextpdf.kernel.pdf.colorspace.PdfDeviceCs), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.colorspace;

public abstract class PdfDeviceCs extends PdfColorSpace {
    public static class Rgb extends PdfDeviceCs {
        public Rgb() {
        }

        @Override
        public int getNumberOfComponents() {
            return 3;
        }
    }

    public static class Gray extends PdfDeviceCs {
        @Override
        public int getNumberOfComponents() {
            return 1;
        }
    }
}
