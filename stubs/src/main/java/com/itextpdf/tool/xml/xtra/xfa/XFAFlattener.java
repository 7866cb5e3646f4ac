/*
 * Stand-in for iText pdfXFA's flattener (com.itextpdf.tool.xml.xtra.xfa.XFAFlattener). XFA FLATTENING IS NOT AVAILABLE in this SDK: pdfXFA is not used
 * and no library replaces it. The settings are kept; flatten() always fails, and the caller's error
 * path (-62) reports it.
 */
package com.itextpdf.tool.xml.xtra.xfa;

import com.itextpdf.tool.xml.xtra.xfa.font.XFAFontSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XFAFlattener {
    public enum ViewMode {
        SCREEN, PRINT
    }

    private XFAFontSettings fontSettings;
    private XFAFlattenerProperties properties;
    private ViewMode viewMode;

    public XFAFlattener setFontSettings(XFAFontSettings settings) {
        fontSettings = settings;
        return this;
    }

    public XFAFlattener setFlattenerProperties(XFAFlattenerProperties properties) {
        this.properties = properties;
        return this;
    }

    public XFAFlattener setViewMode(ViewMode mode) {
        viewMode = mode;
        return this;
    }

    /** Always fails: XFA flattening is not available. */
    public void flatten(InputStream in, OutputStream out) throws IOException {
        // pdfXFA writes the flattened PDF to out; here nothing is written.
        throw new UnsupportedOperationException("XFA flattening is not available in this SDK");
    }
}
