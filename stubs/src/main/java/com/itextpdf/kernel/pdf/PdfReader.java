/*
 * Stand-in for iText's PDF reader (com.itextpdf.kernel.pdf.PdfReader), which is not used by this SDK: it holds the bytes of the PDF to open.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PdfReader {
    final byte[] data;
    private InputStream source;
    private boolean closeStream = true;

    public PdfReader(InputStream in) throws IOException {
        source = in;
        data = in.readAllBytes();
    }

    public PdfReader(String path) throws IOException {
        data = Files.readAllBytes(Paths.get(path));
    }

    /** Owner passwords are not asked for when opening: PDFBox opens such files read-only anyway. */
    public PdfReader setUnethicalReading(boolean unethical) {
        return this;
    }

    public PdfReader setCloseStream(boolean close) {
        closeStream = close;
        return this;
    }

    public void close() throws IOException {
        if (source != null && closeStream)
            source.close();
    }
}
