/*
 * Stand-in for iText pdfXFA's flattening metadata (com.itextpdf.tool.xml.xtra.xfa.MetaData). XFA FLATTENING IS NOT AVAILABLE in this SDK: pdfXFA is not used
 * and no library replaces it. The settings are kept; flatten() always fails, and the caller's error
 * path (-62) reports it.
 */
package com.itextpdf.tool.xml.xtra.xfa;

public class MetaData {
    private String author, language;

    public MetaData setAuthor(String author) {
        this.author = author;
        return this;
    }

    public MetaData setLanguage(String language) {
        this.language = language;
        return this;
    }
}
