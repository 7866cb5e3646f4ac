/*
 * Stand-in for iText's PDF stream (com.itextpdf.kernel.pdf.PdfStream), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.apache.pdfbox.cos.COSStream;

public class PdfStream extends PdfDictionary {
    public PdfStream() {
        this(new byte[0]);
    }

    public PdfStream(byte[] data) {
        super(new COSStream());
        setData(data);
    }

    public PdfStream(COSStream stream) {
        super(stream);
    }

    COSStream stream() {
        return (COSStream) cos;
    }

    public byte[] getBytes() {
        return getBytes(true);
    }

    /** The data, decoded through its filters or as stored. */
    public byte[] getBytes(boolean decoded) {
        if (!stream().hasData())
            return new byte[0];
        try (InputStream in = decoded ? stream().createInputStream() : stream().createRawInputStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Replaces the data with unfiltered bytes. */
    public void setData(byte[] data) {
        try (OutputStream out = stream().createOutputStream()) {
            out.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
