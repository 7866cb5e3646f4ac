/*
 * Stand-in for iText pdfHTML's converter (com.itextpdf.html2pdf.HtmlConverter), which is not used
 * by this SDK. pdfHTML works only under a loaded iText licence; the LicenseKey stand-in never
 * loads one, so every conversion is refused as unlicensed.
 */
package com.itextpdf.html2pdf;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.licensekey.LicenseKeyException;

import java.io.InputStream;

public class HtmlConverter {
    private HtmlConverter() {
    }

    public static void convertToPdf(InputStream html, PdfDocument pdfDocument) {
        throw new LicenseKeyException("pdfHTML is not licensed: no iText licence is loaded");
    }
}
