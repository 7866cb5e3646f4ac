/*
 * Stand-in for iText pdfXFA's flattener properties (com.itextpdf.tool.xml.xtra.xfa.XFAFlattenerProperties). XFA FLATTENING IS NOT AVAILABLE in this SDK: pdfXFA is not used
 * and no library replaces it. The settings are kept; flatten() always fails, and the caller's error
 * path (-62) reports it.
 */
package com.itextpdf.tool.xml.xtra.xfa;

public class XFAFlattenerProperties {
    private char pdfVersion;
    private boolean xmp, tagged;
    private MetaData metaData;

    public XFAFlattenerProperties setPdfVersion(char version) {
        pdfVersion = version;
        return this;
    }

    public XFAFlattenerProperties createXmpMetaData() {
        xmp = true;
        return this;
    }

    public XFAFlattenerProperties setTagged() {
        tagged = true;
        return this;
    }

    public XFAFlattenerProperties setMetaData(MetaData metaData) {
        this.metaData = metaData;
        return this;
    }
}
