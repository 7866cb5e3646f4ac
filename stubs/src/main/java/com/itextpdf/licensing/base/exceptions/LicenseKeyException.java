/*
 * Stand-in for iText's licence-key exception; thrown by the LicenseKey stand-in, which refuses
 * every key.
 */
package com.itextpdf.licensing.base.exceptions;

public class LicenseKeyException extends RuntimeException {
    public LicenseKeyException(String message) {
        super(message);
    }
}
