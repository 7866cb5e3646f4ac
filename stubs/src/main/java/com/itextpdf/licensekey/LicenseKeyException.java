/*
 * Stand-in for iText 7.0/7.1's licence-key exception; thrown by the LicenseKey stand-in, which
 * refuses every key, and by the pdfHTML stand-in, which finds no licence loaded.
 */
package com.itextpdf.licensekey;

public class LicenseKeyException extends RuntimeException {
    public LicenseKeyException(String message) {
        super(message);
    }
}
