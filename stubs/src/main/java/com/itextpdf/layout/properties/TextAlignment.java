/*
 * Stand-in for iText's text alignment (com.itextpdf.layout.properties.TextAlignment), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.layout.properties;

/**
 * Has no JUSTIFIED_ALL, unlike iText's enum.
 */
public enum TextAlignment {
    LEFT, CENTER, RIGHT, JUSTIFIED
}
