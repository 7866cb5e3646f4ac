/*
 * Stand-in for iText's PDF exception (com.itextpdf.kernel.exceptions.PdfException), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.exceptions;

public class PdfException extends RuntimeException {
    public PdfException(String message, Throwable cause) {
        super(message, cause);
    }
}
