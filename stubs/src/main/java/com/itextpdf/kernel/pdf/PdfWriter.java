/*
 * Stand-in for iText's PDF writer (com.itextpdf.kernel.pdf.PdfWriter), which is not used by this
 * SDK. It holds the output stream of a document; nothing is written to it, since every iText
 * conversion is refused as unlicensed before any page exists.
 */
package com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.io.OutputStream;

public class PdfWriter {
    private final OutputStream out;

    public PdfWriter(OutputStream out) {
        this.out = out;
    }

    public void close() throws IOException {
        out.close();
    }
}
