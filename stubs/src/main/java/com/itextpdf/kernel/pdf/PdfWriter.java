/*
 * Stand-in for iText's PDF writer (com.itextpdf.kernel.pdf.PdfWriter), which is not used by this
 * SDK: the output stream (and properties) a PdfDocument is saved to when it is closed.
 */
package com.itextpdf.kernel.pdf;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PdfWriter {
    final OutputStream out;
    final WriterProperties properties;
    private boolean closeStream = true;

    public PdfWriter(OutputStream out) {
        this(out, new WriterProperties());
    }

    public PdfWriter(OutputStream out, WriterProperties properties) {
        this.out = out;
        this.properties = properties;
    }

    public PdfWriter(String path) throws FileNotFoundException {
        this(new FileOutputStream(path));
    }

    /**
     * The flag is ignored here; in iText smart mode reuses identical objects.
     */
    public PdfWriter setSmartMode(boolean smart) {
        return this;
    }

    public void setCloseStream(boolean close) {
        closeStream = close;
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        if (closeStream)
            out.close();
        else
            out.flush();
    }
}
