/*
 * Stand-in for iText's clean-up settings (com.itextpdf.pdfcleanup.CleanUpProperties), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.pdfcleanup;

public class CleanUpProperties {
    public CleanUpProperties() {
    }
}
