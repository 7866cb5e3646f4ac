/*
 * Stand-in for iText pdfXFA's font settings (com.itextpdf.tool.xml.xtra.xfa.font.XFAFontSettings). XFA FLATTENING IS NOT AVAILABLE in this SDK: pdfXFA is not used
 * and no library replaces it. The settings are kept; flatten() always fails, and the caller's error
 * path (-62) reports it.
 */
package com.itextpdf.tool.xml.xtra.xfa.font;

public class XFAFontSettings {
    private boolean embedExternalFonts, useDocumentNotXFAFonts;

    public XFAFontSettings setEmbedExternalFonts(boolean embed) {
        embedExternalFonts = embed;
        return this;
    }

    public XFAFontSettings setUseDocumentNotXFAFonts(boolean use) {
        useDocumentNotXFAFonts = use;
        return this;
    }
}
