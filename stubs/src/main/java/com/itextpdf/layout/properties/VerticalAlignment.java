/*
 * Stand-in for iText's vertical alignment (com.itextpdf.layout.properties.VerticalAlignment), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.layout.properties;

public enum VerticalAlignment {
    TOP, MIDDLE, BOTTOM
}
