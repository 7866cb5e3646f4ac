/*
 * Stand-in for iText's PDF document (com.itextpdf.kernel.pdf.PdfDocument), which is not used by
 * this SDK: a PDFBox document read from a PdfReader and/or saved to a PdfWriter on close.
 * Only the members the SDK's callers use.
 */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.exceptions.PdfException;
import com.itextpdf.kernel.geom.PageSize;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

public class PdfDocument {
    final PDDocument doc;
    private final PdfWriter writer;
    private PdfReader reader;
    private PageSize defaultPageSize = PageSize.A4;
    private boolean closeReader = true, closeWriter = true, shared;
    private PdfOutline outlines;

    public PdfDocument(PdfReader reader) {
        this(reader, null);
    }

    public PdfDocument(PdfReader reader, PdfWriter writer) {
        this.reader = reader;
        this.writer = writer;
        try {
            doc = Loader.loadPDF(reader.data);
            doc.setAllSecurityToBeRemoved(writer != null);
        } catch (IOException e) {
            throw new PdfException("cannot read the PDF", e);
        }
    }

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
        doc = new PDDocument();
    }

    /** The PDFBox document this one stands for. */
    public PDDocument getPDDocument() {
        return doc;
    }

    public PdfPage addNewPage(PageSize size) {
        PDPage p = new PDPage(new PDRectangle(size.getX(), size.getY(), size.getWidth(), size.getHeight()));
        doc.addPage(p);
        return new PdfPage(this, p);
    }

    public int getNumberOfPages() {
        return doc.getNumberOfPages();
    }

    /** Page number (1 first). */
    public PdfPage getPage(int number) {
        return new PdfPage(this, doc.getPage(number - 1));
    }

    public PdfPage getLastPage() {
        return getPage(getNumberOfPages());
    }

    public int getPageNumber(PdfDictionary page) {
        return doc.getPages().indexOf(new PDPage(page.dict())) + 1;
    }

    public void removePage(int number) {
        doc.removePage(number - 1);
    }

    /** Copies pages from..to (1 first) to the end of target. */
    public List<PdfPage> copyPagesTo(int from, int to, PdfDocument target) {
        List<Integer> pages = new ArrayList<Integer>();
        for (int i = from; i <= to; i++)
            pages.add(i);
        return copyPagesTo(pages, target);
    }

    public List<PdfPage> copyPagesTo(List<Integer> pages, PdfDocument target) {
        List<PdfPage> copies = new ArrayList<PdfPage>();
        try {
            for (int n : pages) {
                PDPage p = doc.getPage(n - 1);
                PDPage copy = target.doc.importPage(p);
                copy.setResources(p.getResources());
                copies.add(new PdfPage(target, copy));
            }
        } catch (IOException e) {
            throw new PdfException("cannot copy the pages", e);
        }
        // Marks this document as shared so close() leaves it open, because the copied pages keep
        // using its resources; iText instead copies the objects into the target.
        shared = true;
        return copies;
    }

    public PdfCatalog getCatalog() {
        return new PdfCatalog(doc.getDocumentCatalog());
    }

    public PdfDocumentInfo getDocumentInfo() {
        return new PdfDocumentInfo(doc);
    }

    public byte[] getXmpMetadata() {
        PDMetadata m = doc.getDocumentCatalog().getMetadata();
        try (InputStream in = m == null ? null : m.exportXMPMetadata()) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new PdfException("cannot read the metadata", e);
        }
    }

    /** The root of the bookmarks; with updateOutlines false it is read once. */
    public PdfOutline getOutlines(boolean updateOutlines) {
        if (outlines == null || updateOutlines)
            outlines = PdfOutline.root(this);
        return outlines;
    }

    public void initializeOutlines() {
        getOutlines(false);
    }

    public PdfWriter getWriter() {
        return writer;
    }

    public PageSize getDefaultPageSize() {
        return defaultPageSize;
    }

    public void setDefaultPageSize(PageSize pageSize) {
        defaultPageSize = pageSize;
    }

    public void setCloseReader(boolean close) {
        closeReader = close;
    }

    public void setCloseWriter(boolean close) {
        closeWriter = close;
    }

    /** Saves the document to its writer, if it has one, and releases it. */
    public void close() {
        try {
            if (writer != null) {
                WriterProperties p = writer.properties;
                // Only the low three bits are read here, choosing key length and cipher; iText's
                // flags for leaving metadata unencrypted or encrypting only embedded files are
                // ignored.
                if (p.encryption >= 0) {
                    AccessPermission ap = new AccessPermission(p.permissions);
                    StandardProtectionPolicy policy = new StandardProtectionPolicy(
                            p.ownerPassword == null ? "" : new String(p.ownerPassword),
                            p.userPassword == null ? "" : new String(p.userPassword), ap);
                    policy.setEncryptionKeyLength((p.encryption & 7) == 0 ? 40 : (p.encryption & 7) == 3 ? 256 : 128);
                    policy.setPreferAES((p.encryption & 7) >= 2);
                    doc.protect(policy);
                }
                doc.save(writer.out);
                if (closeWriter)
                    writer.close();
            }
            if (reader != null && closeReader)
                reader.close();
            if (!shared)
                doc.close();
        } catch (IOException e) {
            throw new PdfException("cannot write the PDF", e);
        }
    }
}
