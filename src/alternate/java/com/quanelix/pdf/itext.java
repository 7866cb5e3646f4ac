package com.quanelix.pdf;

import Snow.ANN_GRAPHIC_STRUCT;
import Snow.PageCounter;
import Snow.PageManipulator;
import Snow.SANN_RECT;
import Snow.SnbdFileio;
import Snow.SnowAnn;
import Snow.Snowbnd;

import com.itextpdf.forms.xfa.XfaForm;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.color.Color;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.AffineTransform;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfArray;
import com.itextpdf.kernel.pdf.PdfBoolean;
import com.itextpdf.kernel.pdf.PdfCatalog;
import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfDocumentInfo;
import com.itextpdf.kernel.pdf.PdfLiteral;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfNumber;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.PdfResources;
import com.itextpdf.kernel.pdf.PdfStream;
import com.itextpdf.kernel.pdf.PdfString;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.WriterProperties;
import com.itextpdf.kernel.pdf.annot.PdfAnnotation;
import com.itextpdf.kernel.pdf.annot.PdfCircleAnnotation;
import com.itextpdf.kernel.pdf.annot.PdfLineAnnotation;
import com.itextpdf.kernel.pdf.annot.PdfPolyGeomAnnotation;
import com.itextpdf.kernel.pdf.annot.PdfSquareAnnotation;
import com.itextpdf.kernel.pdf.annot.PdfTextAnnotation;
import com.itextpdf.kernel.pdf.annot.PdfTextMarkupAnnotation;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.kernel.pdf.canvas.parser.PdfTextExtractor;
import com.itextpdf.kernel.pdf.colorspace.PdfDeviceCs;
import com.itextpdf.kernel.pdf.extgstate.PdfExtGState;
import com.itextpdf.kernel.utils.PageRange;
import com.itextpdf.kernel.utils.PdfSplitter;
import com.itextpdf.layout.Canvas;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.VerticalAlignment;
import com.itextpdf.licensekey.LicenseKey;
import com.itextpdf.pdfcleanup.PdfCleanUpLocation;
import com.itextpdf.pdfcleanup.PdfCleanUpTool;
import com.itextpdf.tool.xml.xtra.xfa.MetaData;
import com.itextpdf.tool.xml.xtra.xfa.XFAFlattener;
import com.itextpdf.tool.xml.xtra.xfa.XFAFlattenerProperties;
import com.itextpdf.tool.xml.xtra.xfa.font.XFAFontSettings;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.zip.ZipFile;

/**
 * Has no instance fields: each PdfDocument is opened and closed within one call, except the static
 * appender document, which stays open from setTextAppender until closeWriter.
 */
public class itext implements PageCounter,PageManipulator
{

    private static PdfDocument cachedDocument = null;
    /**
     * Set by either setTextAppender overload and handed back to the caller, who passes it to
     * appendFile and closeWriter. Because the field is static, a second setTextAppender call
     * replaces it for every instance.
     */
    private static PdfDocument appenderDocument = null;
    /**
     * Each of these three flags is set once its key type has loaded. loadLicense then returns true
     * at once, so a key is read at most once per loaded class. Key type 1 maps to htmllicensed, 2
     * to xfalicensed, and any other value to pdflicensed.
     */
    private static boolean pdflicensed = false;
    private static boolean htmllicensed = false;
    private static boolean xfalicensed = false;
    public static final int OVERWRITE_EXISTING_METADATA = 0x20;       // Overwrite or do not overwrite the current existing metadata with new metadata

    /**
     * Key type 1 selects the HTML key, 2 the XFA key, and any other value the core PDF key. The
     * same switch picks the key entry name and the index passed to IMGLOW_get_license_stream (2, 3
     * and 1 respectively). Returns true, without loading anything, when the flag for that type is
     * already set.
     */
    static public boolean loadLicense(int key_type) {

	boolean license_loaded = false;
	Snowbnd sb = new Snowbnd();
    	InputStream license_stream = null;
    	String key;

    	switch (key_type) {
    	    case 1:
    	    	key = "itextkey-html-java.xml";
    	        if (htmllicensed) {
    	    	    license_loaded = true;
    	    	    break;
    	        }
    		license_stream = sb.IMGLOW_get_license_stream(2);
    	        break;
    	    case 2:
    	    	key = "itextkey-xfa-java.xml";
    	        if(itext.xfalicensed) {
    	    	    license_loaded = true;
    	    	break;
    	        }
    	        license_stream = sb.IMGLOW_get_license_stream(3);
    	        break;
    	    default:
    	    	key = "itextkey-7-java.xml";
    	    	if (itext.pdflicensed) {
    	    	    license_loaded = true;
    	    	    break;
    	    	}
    		license_stream = sb.IMGLOW_get_license_stream(1);
    	}

    	// Cached case: nothing is loaded and the flags are left as they are.
    	if (license_loaded)
    	    return license_loaded;

    	ZipFile zip = null;
    	try {
    	    // When the facade gives no stream, the key is looked for next to the path from
    	    // IMGLOW_get_license_path. If the path ends in jar, the key is an entry inside that
    	    // archive; if it ends in xml, the key is a file in the same directory. Any exception
    	    // from these calls jumps to the empty catch, so license_loaded stays false and the
    	    // flag is not set.
    	    if (null == license_stream) {
    	        String license_dir = sb.IMGLOW_get_license_path();
    	        if (license_dir.endsWith("jar")) {
    	            // The named entry is read straight out of the archive, and the archive is
    	            // closed only after loadLicenseFile returns normally.
    	            zip = new ZipFile(license_dir);
    	            LicenseKey.loadLicenseFile(
    	            		zip.getInputStream(zip.getEntry(key)));
    	            zip.close();
    	        }
    	        else if (license_dir.endsWith("xml")) {
    	            // Looks for the last backslash first and falls back to the last forward slash.
    	            // The key path is then always joined with a backslash; for example
    	            // C:\keys\main.xml gives C:\keys\itextkey-7-java.xml for key type 0.
    	            int dexdot = license_dir.lastIndexOf('\\');
    	            if (0 > dexdot)
    	                dexdot = license_dir.lastIndexOf('/');
    	            // A separator at index 0, as in /a.xml, does not pass this test and falls
    	            // through to the bare-name comparison.
    	            if (0 < dexdot) {
    	                String key_dir = license_dir.substring(0, dexdot);
    	                LicenseKey.loadLicenseFile(key_dir + "\\" + key);
    	            }
    	            else if (license_dir.equals("QuanelixLicense.xml"))
    	    	        license_loaded = true;
    	        }
        	// Reached whenever the path branch throws nothing, including a path that ends in
        	// neither jar nor xml, so all of those cases count as loaded.
        	license_loaded = true;
    	    }
    	    else {
    	    	LicenseKey.loadLicenseFile(license_stream);
    	        license_loaded = true;
    	    }
    	}
    	catch(Exception e) {	
    	}

    	// Records success for the requested type so later calls take the early return. On failure
    	// the flag stays false and the next call tries again.
    	switch (key_type) {
    	    case 1:
    	    	if (license_loaded)
    	            itext.htmllicensed = true;
    	    	break;
    	    case 2:
    	    	if (license_loaded)
    	            itext.xfalicensed = true;
    	    	break;
    	    default:
    	    	if (license_loaded)
    	    	    itext.pdflicensed = true;
    	}

    	return license_loaded;
    }

    /**
     * Opens a smart-mode writer on the file at dest and stores its document as the shared
     * appender. Smart mode lets the writer reuse identical objects that several appended files
     * share. Returns the document as an Object, or null when the license is missing or the file
     * cannot be opened.
     */
    public Object setTextAppender(String dest) {
	PdfWriter writer;

	try {
	    if (!itext.loadLicense(0))
	        return null;
	    writer = new PdfWriter(dest);
	    writer.setSmartMode(true);
	    writer.setCloseStream(true);
	    itext.appenderDocument = new PdfDocument(writer);
	}
	catch(Exception e) {
	    return null;
	}

	return itext.appenderDocument;
    }

    /**
     * Same as the path overload, but the output goes into the caller's stream. The bytes form a
     * complete file only after closeWriter has closed the document.
     */
    public Object setTextAppender(ByteArrayOutputStream dest) {
	PdfWriter writer;

	try {
	    if (!itext.loadLicense(0))
	        return null;
	    writer = new PdfWriter(dest);
	    writer.setSmartMode(true);
	    writer.setCloseStream(true);
	    itext.appenderDocument = new PdfDocument(writer);
	}
	catch(Exception e) {
	    return null;
	}

	return itext.appenderDocument;
    }

    /**
     * Copies every page of the PDF at fname onto the end of doc, which must be the PdfDocument
     * returned by setTextAppender. Returns 0 on success and -64 on any failure; the source
     * document is closed on both paths.
     */
    public int appendFile(Object doc, String fname) {
	int status = 0;
	PdfDocument pdoc_to_append = null;
	PdfDocument doc_base = (PdfDocument)(PdfDocument)doc;

	try {
	    PdfReader reader = new PdfReader(fname);
	    // Create iTextPDF PdfDocument objects from document buffers
	    reader.setUnethicalReading(true);
	    reader.setCloseStream(true);
	    pdoc_to_append = new PdfDocument(reader);
	    pdoc_to_append.setCloseReader(true);
	    // Insert pages from one doc into the other
	    doc_base.setCloseWriter(false);
	    // The base document was set not to close its writer, so its output stays open across
	    // several appended files. copyPagesTo takes 1-based inclusive bounds, so 1 to
	    // getNumberOfPages copies every page in order.
	    pdoc_to_append.copyPagesTo(1,
			pdoc_to_append.getNumberOfPages(), doc_base);
	    // Flushes after each file so the bytes written so far reach the file or stream before the
	    // next source is read.
	    doc_base.getWriter().flush();
            pdoc_to_append.close();
	} catch(Exception e) {
	    if (null != pdoc_to_append)
	        pdoc_to_append.close();
	    status = -64;
	}

	return status;
    }

    /**
     * Same as the path overload, with the appended document read from an in-memory buffer.
     */
    public int appendFile(Object doc, byte[] fname) {
	int status = 0;
	PdfDocument pdoc_to_append = null;
	PdfDocument doc_base = (PdfDocument)(PdfDocument)doc;

	try {
	    ByteArrayInputStream pdf_stream = new ByteArrayInputStream(fname);
	    PdfReader reader = new PdfReader(pdf_stream);
	    // Create iTextPDF PdfDocument objects from document buffers
	    reader.setUnethicalReading(true);
	    reader.setCloseStream(true);
	    pdoc_to_append = new PdfDocument(reader);
	    pdoc_to_append.setCloseReader(true);
	    // Insert pages from one doc into the other
	    doc_base.setCloseWriter(false);
	    pdoc_to_append.copyPagesTo(1,
			pdoc_to_append.getNumberOfPages(), doc_base);
	    doc_base.getWriter().flush();
            pdoc_to_append.close();
	} catch(Exception e) {
	    if (null != pdoc_to_append)
	        pdoc_to_append.close();
	    status = -64;
	}

	return status;
    }

    /**
     * Closing the document writes its trailer and, because setCloseStream(true) was set in
     * setTextAppender, also closes the target file or stream. A null document is ignored and
     * exceptions are swallowed.
     */
    public void closeWriter(Object doc) {
	PdfDocument pdoc = (PdfDocument)(PdfDocument)doc;

	try {
	    if (null != pdoc)
	        pdoc.close();
	} catch(Exception e) {
	}
    }

    /**
     * This function determines the number of pages the
     * PDF document has.
     *
     * @param r
     * DataInputStream that contains the PDF document
     *
     * @return int, number of pages or status returned
     *
     */
    @Override
    public int count_pages(DataInputStream r) {

	PdfReader reader;
	PdfDocument doc;
	// -38 comes back when the license is missing or the stream cannot be parsed; otherwise the
	// page count.
	int num_pages = -38;

	try {
	    if (!itext.loadLicense(0)) {
	        return num_pages;
	    }
	    // Create iTextPDF PdfDocument object from document buffer
	    reader = new PdfReader(r);
	    reader.setUnethicalReading(true);
	    reader.setCloseStream(true);
	    doc = new PdfDocument(reader);
	    doc.setCloseReader(true);
	    // The stream is consumed and closed by doc.close because both close flags are set, so r
	    // cannot be reused after this call.
	    num_pages = doc.getNumberOfPages();
	    doc.close();

	} catch(Exception e) {
	    e.printStackTrace();
	}

	return num_pages;
    }

    /**
     * This function extracts a single page as a PDF buffer from the source 
     * file located in the SnbdFileio.
     *
     * @param src
     * SnbdFileio of the source image.
     *
     * @param page_number
     * The page to be extracted.
     *
     * @param status
     * Error status.
     *
     * @return byte[], PDF buffer of extracted page, status returned
     */
    @Override
    public byte[] extractPage(
            SnbdFileio src,
            int page_number,
            int status[]) {
	byte [] pdf_document = null;
	// The whole source is buffered; getLength sizes the array and readFully fills it.
	byte [] doc_buffer = new byte[src.getLength()];
	int bytes_read;

	try {
	    if (!itext.loadLicense(0)) {
                status[0] = -55;
	        return pdf_document;
	    }
	    // Create iTextPDF PdfDocument object from document buffer
	    bytes_read = src.readFully(doc_buffer, 0, src.getLength());
	    // An empty read skips all work and returns null with status untouched.
	    if (bytes_read > 0) {
	        // XFA documents are flattened first so the page comes from the static rendering. If
	        // flattening fails, flattenXFA sets status and returns null, and extractSinglePage
	        // then catches the failure and returns null. page_number is zero-based, because
	        // extractSinglePage adds one.
	        if (hasXfaForm(doc_buffer, status))
	            doc_buffer = flattenXFA(null, src, status);
	        pdf_document = extractSinglePage(doc_buffer, page_number);
	    }
	} catch(Exception e) {
	    // Only exceptions raised directly in this method reach here; the helpers catch their own
	    // and return null instead.
	    status[0] = -38;
	}

	return pdf_document;
    }

    /**
     * This function writes out a filtered list of pages from
     * a PDF document.
     *
     * @param pdf_dislocator
     * SnbdFileio of the source PDF.
     *
     * @param pages_to_copy
     * A string containing a comma delimited list of pages to copy.
     * 
     * @status
     * Error status.
     *
     * @return - A byte array containing the new PDF.
     */
    @Override
    public byte[] extractPageRange(
                SnbdFileio pdf_dislocator,
                String pages_to_copy,
                int status[]) {
	byte[] result = null;
        // The source is read in full before any check, so even a missing license costs one full
        // read.
        byte[] doc_buffer = new byte[pdf_dislocator.getLength()];
	int bytes_read;

	try {
	    if (!itext.loadLicense(0)) {
                status[0] = -55;
    	        return result;
	    }

	    bytes_read = pdf_dislocator.readFully(
	    		doc_buffer, 0, pdf_dislocator.getLength());
	    if (bytes_read > 0) {

                // An XFA document is flattened and copied at once, skipping the portfolio check
                // below.
                if (hasXfaForm(doc_buffer, status)) {
                    doc_buffer = flattenXFA(null, pdf_dislocator, status);

                    result = copyPageRange(doc_buffer, pages_to_copy);

                    return result;
                }

	        // A catalog with a Collection entry marks a portfolio, which comes back as the input
	        // buffer itself.
	        if (isPortfolio(doc_buffer, status)) {
    	    	    // Do not attempt to copy pages from a portfolio
	    	    result = doc_buffer;
	            return result;
	        }

	        // pages_to_copy uses iText's PageRange syntax; see copyPageRange for a worked example.
	        result = copyPageRange(doc_buffer, pages_to_copy);
	    }
	}
	catch (Exception e) {
	    status[0] = -38;
	}

	return result;
    }

    @Override
    public byte[] extractRotatedPage(
                SnbdFileio pdoc,
                int page_to_extract,
                int page_rotation_degrees,
                int status[]) {

	byte[] pdf_document = null;
	// page_to_extract is zero-based. page_rotation_degrees is passed on unchanged to
	// extractRotatedPageBytes, which divides it by 100.
	byte[] doc_buffer = new byte[pdoc.getLength()];
	int bytes_read;

	try {
	    if (!itext.loadLicense(0)) {
                status[0] = -55;
	        return pdf_document;
	    }
	    // Create iTextPDF PdfDocument object from document buffer
	    bytes_read = pdoc.readFully(doc_buffer, 0, pdoc.getLength());
	    if (bytes_read > 0) {
	        if (hasXfaForm(doc_buffer, status))
	            doc_buffer = flattenXFA(null, pdoc, status);
	        pdf_document = extractRotatedPageBytes(doc_buffer,
				page_to_extract, page_rotation_degrees);
	    }
	} catch(Exception e) {
	    status[0] = -38;
	}

        return pdf_document;
    }

    /**
     * This function copies a PDF file and encrypts it using the permissions
     * specified.
     * 
     *
     * @param user_password
     * User password in byte[] format (ASCII string)
     *
     * @param owner_password
     * Owner password in byte[] format (ASCII string)
     *
     * @param permissions
     * ITextPDF specifications
     *
     * @return byte[], encrypted PDF or status
     *
     */
    public byte [] encryptFile(
            byte [] source_bytes,
            byte [] user_password,
            byte [] owner_password,
            int permissions,
            int key_len,
            int status[]) {
	// Unlike the other document methods, this one does not call loadLicense.
	ByteArrayOutputStream pdf_output = new ByteArrayOutputStream();
	ByteArrayInputStream source_stream =
			new ByteArrayInputStream(source_bytes);
	DataInputStream source_reader = new DataInputStream(source_stream);

	try {
	    PdfReader reader = new PdfReader(source_reader);
	    reader.setUnethicalReading(true);
	    reader.setCloseStream(true);
	    // PDF documents are copied and encrypted.
	    // The metadata is left unencrypted (flag 8).
	    PdfWriter dest_writer = new PdfWriter(pdf_output,
	    		new WriterProperties()
    	    		.setStandardEncryption(user_password,
    	    				owner_password,
                            permissions, key_len|8));
	    // A PdfDocument built from both a reader and a writer rewrites every object with the
	    // writer's encryption settings when it is closed. key_len is OR-ed into the
	    // encryption-type argument, so it must be one of the library's encryption type constants.
	    PdfDocument outdoc = new PdfDocument(reader, dest_writer);
	    outdoc.setCloseReader(true);
	    outdoc.close();

	} catch(IOException e) {
	    // Only IOException is caught. It sets -38, and the bytes written so far are still returned
	    // below; on success status is left untouched.
	    status[0] = -38;
	    e.printStackTrace();
	}

	return pdf_output.toByteArray();
    }

    /**
     * This function appends the pages of one PDF to another and writes
     * the result to the output stream.
     *
     * @param outstream
     * SnbdFileio to which the result is written
     *
     * @param pdoc
     * Byte array of the PDF document to which the page is to be appended
     *
     * @param outpdoc
     * Byte array of the PDF document whose pages are appended
     *
     * @return int, status of appending page
     *
     */
    @Override
    public int appendPage(
            SnbdFileio outstream,
            byte [] pdoc,
            byte [] outpdoc) {
	// Returns the count that writeFully reports, or 0 when the byte-array appendPage produced
	// nothing. Here status holds the merged PDF bytes.
	int bytes_written = 0;
	byte[] status = null;

        // The order of arguments carries over: pdoc is the destination and outpdoc the source.
        status = appendPage(pdoc, outpdoc);
	if (null != status)
	    bytes_written = outstream.writeFully(status, 0, status.length);

	return bytes_written;
    }

    /**
     * This function concatenates one PDF to another.
     *
     * @param pdoc
     * Byte array of the PDF document to which the page is to be appended
     *
     * @param outpdoc
     * Byte array of the PDF document whose pages are appended
     *
     * @return byte [], result of the appended page(s)
     *
     */
    @Override
    public byte[]  appendPage(
	    byte[] pdoc,
	    byte[] outpdoc) {
	PdfDocument from_doc;
	PdfReader to_reader;
	PdfDocument to_doc;
	ByteArrayInputStream istream = null;
	ByteArrayInputStream to_pdoc = null;
	ByteArrayOutputStream ostream;

	PdfWriter pdf_writer;

	byte[] status = null;

	try {
	    if (!itext.loadLicense(0))
	        return status;

	    // outpdoc is the source whose pages are copied; pdoc is the destination and may be null or
	    // empty to start a new document. For example, a 2-page pdoc and a 3-page outpdoc give 5
	    // pages, with pages 3 to 5 taken from outpdoc.
	    istream = new ByteArrayInputStream(outpdoc);
	    PdfReader reader = new PdfReader(istream);
	    reader.setUnethicalReading(true);
	    reader.setCloseStream(true);
	    from_doc = new PdfDocument(reader);
	    from_doc.setCloseReader(true);

	    // A portfolio source is never merged. The result is null when a destination array was
	    // given, even an empty one, and otherwise the source bytes unchanged.
	    if (!from_doc.getCatalog().getPdfObject().containsKey(PdfName.Collection)) {
		if (null != pdoc && 0 < pdoc.length) {
		    to_pdoc = new ByteArrayInputStream(pdoc);
		    to_reader = new PdfReader(to_pdoc);
		} else
		    to_reader = null;

		ostream = new ByteArrayOutputStream();
		pdf_writer = new PdfWriter(ostream);
		// With an existing destination, the reader-writer pair rewrites it with its own pages
		// first and the copied pages after them.
		if (null != to_reader)
		    to_doc = new PdfDocument(to_reader, pdf_writer);
		else
		    to_doc = new PdfDocument(pdf_writer);

		from_doc.copyPagesTo(1, from_doc.getNumberOfPages(), to_doc);
		// to_doc is closed before toByteArray so the buffer holds the finished file.
		to_doc.close();

		from_doc.close();
		status = ostream.toByteArray();
    	        pdf_writer.setCloseStream(true);
		pdf_writer.close();
	    } else {
	        from_doc.close();
	        if (null != pdoc)
	            status = null;
	        else
	            status = outpdoc;
	        }
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return status;
    }

    /**
     * This function determines which pages of a document contain a given
     * string of text, if any, and returns the page.
     *
     * @param pdoc
     * Byte array of the PDF document to be used
     *
     * @param str
     * String for which to look.
     *
     * @param status
     * Error status.
     *
     * @return array of integers, pages found to match the string
     */
    @Override
    public int[] getPagesWithText(byte[] pdoc, String str, int status[]) {
	PdfReader reader;
	ByteArrayInputStream pdf_stream;
	PdfDocument doc;
	// Collects zero-based page indices as it goes and turns them into an int array at the end.
	ArrayList<Integer> pageSet = new ArrayList<Integer>();
	int pages[] = null;
	int dex = 0;
	int pdfPageNum = 0;

	// Status is always 0 on return: failures are only printed, and null tells the caller that
	// nothing matched or something failed.
	status[0] = 0;

	try {
	    // Without a license the scan is skipped, pageSet stays empty, and null is returned.
	    if (itext.loadLicense(0)) {
	        pdf_stream = new ByteArrayInputStream(pdoc);
	        reader = new PdfReader(pdf_stream);
	        reader.setCloseStream(true);
	        doc = new PdfDocument(reader);
	        doc.setCloseReader(true);
	        // Create iTextPDF PdfDocument object from document buffer
	        pdfPageNum = doc.getNumberOfPages(); // Get number of pages for Pdf document

	        for(int i = 0; i < pdfPageNum; i++ ) {
	            String currentPageText;
	            dex = i;
	            // The loop index is zero-based and getPage is 1-based, hence dex + 1. A match on
	            // the first and third pages gives {0, 2}.
	            currentPageText = PdfTextExtractor.getTextFromPage(
			    doc.getPage(dex + 1));

		    // contains is case-sensitive and looks within one page only, so text that runs across
		    // a page break is not found.
		    if(currentPageText.contains(str)) {
		        pageSet.add(Integer.valueOf(dex));
		    }
	        }
	        doc.close();
	    }
	} catch(Exception e) {
	    e.printStackTrace();
	    return pages; // Return which is null
	}

	// Copy Integer collection into int array
	if(pageSet.size() > 0) {
	    pages = new int[pageSet.size()];
	    Iterator it = pageSet.iterator();

	    for(int i =0; i<pageSet.size();i++) {
	        Object obj = it.next();
	        pages[i] = ((Integer)obj).intValue();
	    }
	} else {
	    pages = null;
	}

	return pages;
    }

    /**
     * PdfReader to be used for extracting text
     */
    @Override
    public Object setTextReader(byte[] text_buf_in) {
	// Returns a PdfReader over the buffer for repeated getTextFromPage calls; the caller ends it
	// with closeReader. Returns null when the license is missing or the buffer cannot be parsed.
	PdfReader reader;

	try {
	    if (!itext.loadLicense(0))
                return null;

	    ByteArrayInputStream pdf_stream =
			    new ByteArrayInputStream(text_buf_in);
	    reader = new PdfReader(pdf_stream);
	    reader.setCloseStream(true);
	}
	catch(Exception e) {
	    return null;
	}
	return reader;
    }

    /**
     * This function extracts the text strings found on a page.
     *
     * @param text_input
     * PdfReader of the source PDF.
     *
     * @param pageNum
     * Page number to extract text from
     *
     * @return pageText
     * result
     *
     */
    @Override
    public byte[] getTextFromPage(Object text_input, int pageNum) {
	PdfDocument doc;
	String pageText = null;
	PdfReader reader = (PdfReader)text_input;

	try {
	    if (!itext.loadLicense(0))
                return null;

	    // Create iTextPDF PdfDocument object from document buffer
	    doc = new PdfDocument(reader);
	    // Keeps doc.close from closing the caller's reader; closeReader does that.
	    doc.setCloseReader(false);
	   // To Get  page ,its 1 based count system

	    // Now extract the text.
	    PdfPage page = doc.getPage(pageNum+1);
	    pageText = PdfTextExtractor.getTextFromPage(page);
	    doc.close();
	} catch( Exception e) {
	    e.printStackTrace();
	    return null;
	}
	// getBytes encodes with the platform default charset.
	return pageText.getBytes();
    }

    /**
     * This function splits a multi-page PDF document into a series of
     * smaller PDF documents
     *
     * @param reader
     * PdfReader of source PDF file.
     *
     * @param pages_per_file
     * number of pages per output
     *
     * @param outDir
     * directory to write output to
     *
     * @param prefix
     * prefix of output file names
     *
     * @return status
     *
     */
    public int splitPDF(Object reader, int pages_per_file,
    			String outDir, String prefix) {
	// result starts at -55 and becomes 0 only once the directory checks pass.
	int result = -55;
        int split_count = pages_per_file;
        final String outdir;
        final String outprefix;
        
        // A count below 1 is raised to 1 so the splitter always gets a positive page count.
        if (pages_per_file < 1)
            split_count = 1;
        outdir = outDir;
        outprefix = prefix;
        File fdir = new File(outDir);
        // Returns -46 when the path is not writable, or when it is not a directory the process can
        // write to.
        if (!Files.isWritable(new File(outDir).toPath()))
            return -46;
        
        if (fdir.isDirectory() && fdir.canWrite()) {
            result = 0;
        } else {
            return -46;
        }
        
	if (!itext.loadLicense(0))
	    return -55;
	PdfDocument doc = new PdfDocument((PdfReader)reader);
	// The anonymous splitter names each part outdir + prefix + a running number from 1, so outDir
	// needs its own trailing separator. For example, /tmp/out/ and prefix part give
	// /tmp/out/part1.pdf, /tmp/out/part2.pdf, and so on.
	PdfSplitter pdfSplitter = new PdfSplitter(doc) {
	    int fileNumb = 1;

	    protected PdfWriter getNextPdfWriter(PageRange documentPageRange) {
	        try {
	            String path =  outdir + outprefix + String.valueOf(fileNumb++) + ".pdf";
	            return new PdfWriter(path);
	        } catch (FileNotFoundException e) {
	            // getNextPdfWriter cannot declare the checked exception, so it is rethrown
	            // unchecked and propagates out of splitPDF.
	            throw new RuntimeException();
	        }
	    }
	};

	/*Multiple documents are returned,
	 *each of which is split_count pages long.
	 */
	List<PdfDocument> splittedDocument = pdfSplitter.splitByPageCount(split_count);

	// Each part is written to its file only when it is closed. For example, 10 pages split by 4
	// give three files of 4, 4 and 2 pages.
	for (PdfDocument splitDocument: splittedDocument) {
	    splitDocument.close();
	}

	// The source document keeps its default close-reader setting, so this also closes the reader
	// the caller passed in.
	doc.close();

	return result;
    }

    /**
     * This function closes an iTextPDF reader
     *
     * @param reader
     * PdfReader to close.
     *
     * @return None
     *
     */
    @Override
    public void closeReader(Object reader) {

	// A null reader is ignored, and an IOException on close is only printed.
	PdfReader pdfReader = (PdfReader)reader;

	if (null != pdfReader) {
	    try {
                pdfReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
	    pdfReader = null;
	}
    }


    /**
     * Extracts a single page from a document.  A PdfDocument is extracted
     * from a byte buffer, then PdfReader and PdfWriter objects are created
     * and the page is copied out of the PdfDocument
     *
     * @param pdf_data
     * Contains the document buffer to extract the page from.
     *
     * @param dex
     * Zero-based index of the page to be extracted
     *
     * @return a byte buffer containing the new single page document
     */
    static private byte[] extractSinglePage(byte[] pdf_data,
						int dex) {
	ByteArrayInputStream source_stream;
	ByteArrayOutputStream pdf_write_stream;
	byte [] pdf_document = null;

	try {
	    if (!itext.loadLicense(0)) {
    	        return pdf_document;
	    }

	    source_stream = new ByteArrayInputStream(pdf_data);
	    PdfReader source_reader = new PdfReader(source_stream);
	    source_reader.setUnethicalReading(true);
	    source_reader.setCloseStream(true);
	    PdfDocument itp_source_document = new PdfDocument(source_reader);
	    itp_source_document.setCloseReader(true);
	    pdf_write_stream = new ByteArrayOutputStream();
	    PdfWriter writer = new PdfWriter(pdf_write_stream);
	    PdfDocument new_page_document = new PdfDocument(writer);
	    // Turns the zero-based dex into the 1-based page number that copyPagesTo expects; dex 0
	    // copies page 1 only.
	    dex++;
	    itp_source_document.copyPagesTo(dex, dex,
				new_page_document);
	    // new_page_document.close writes the finished one-page file into pdf_write_stream, which
	    // toByteArray then reads.
	    itp_source_document.close();
	    new_page_document.close();
	    pdf_document = pdf_write_stream.toByteArray();
	    writer.close();
	} catch(Exception e) {
	    e.printStackTrace();
	}
	return pdf_document;
    }

    /**
     * Copies the pages listed in pages_to_copy into a new PDF document.
     * Portfolios are returned unchanged.
     *
     * @param doc_buffer
     * Byte buffer of the source PDF document.
     *
     * @param pages_to_copy
     * String containing list of pages
     *
     * @return pdf_document
     */
    static private byte[] copyPageRange(byte[] doc_buffer,
			String pages_to_copy) {
	byte[] result = null;

	try {
	    if (!itext.loadLicense(0))
                return result;
	    // Create iTextPDF PdfDocument object from document buffer
	    ByteArrayInputStream source_stream =
			    new ByteArrayInputStream(doc_buffer);
	    PdfReader source_reader = new PdfReader(source_stream);
	    source_reader.setUnethicalReading(true);
	    source_reader.setCloseStream(true);
	    PdfDocument doc = new PdfDocument(source_reader);

	    // Check for Collection
	    if (!doc.getCatalog().getPdfObject().containsKey(PdfName.Collection)) {
		doc.setCloseReader(true);

		// Parse pages_to_copy
		PageRange pr = new PageRange(pages_to_copy);
		List<Integer> pageNums = pr.getQualifyingPageNums(doc.getNumberOfPages());

		// Obtain PdfDocument object.
		ByteArrayOutputStream byte_stream = new ByteArrayOutputStream();
		PdfWriter writer = new PdfWriter(byte_stream);
		PdfDocument new_doc = new PdfDocument(writer);
		// Pages are copied in the order getQualifyingPageNums returns them.
		doc.copyPagesTo(pageNums, new_doc);
		new_doc.close();
		doc.close(); // Close original document to free resources
		result = byte_stream.toByteArray();
		writer.close();
	    } else {
		doc.close();
	        result = doc_buffer;
	        }
	} catch(Exception e) {
	    e.printStackTrace();
	}

	return result;
    }

    /**
     * Copies the page at zero-based dex into a new document and sets its Rotate entry from
     * page_rotation.
     */
    static private byte[] extractRotatedPageBytes(
		byte[] pdf_data, int dex, int page_rotation) {
	ByteArrayInputStream source_stream;
	ByteArrayOutputStream pdf_write_stream;
	byte [] pdf_document = null;

	try {
	    if (!itext.loadLicense(0))
	        return pdf_document;

	    // Create iTextPDF PdfDocument object from document buffer
	    source_stream = new ByteArrayInputStream(pdf_data);
	    PdfReader source_reader = new PdfReader(source_stream);
	    source_reader.setUnethicalReading(true);
	    source_reader.setCloseStream(true);
	    PdfDocument itp_source_document = new PdfDocument(source_reader);
	    itp_source_document.setCloseReader(true);

	    pdf_write_stream = new ByteArrayOutputStream();
	    PdfWriter writer = new PdfWriter(pdf_write_stream);
	    PdfDocument new_page_document = new PdfDocument(writer);
	    dex++;
	    itp_source_document.copyPagesTo(dex, dex, new_page_document);
	    // The value is 360 minus page_rotation divided by 100 in integer arithmetic. For example,
	    // 9000 gives 360 - 90 = 270, and 0 gives 360.
	    int rotation = (360-(page_rotation/100));
	    PdfPage rotatedPage = new_page_document.getPage(1);
	    rotatedPage.setRotation(rotation);
	    itp_source_document.close();
	    new_page_document.close();
	    pdf_document = pdf_write_stream.toByteArray();
	    writer.close();
	} catch(Exception e) {
	    e.printStackTrace();
	}
	return pdf_document;
    }

    /**
     * This function deletes the page at the index provided if it can.
     *
     * @param pdf_data
     * Byte buffer w/ document to have page deleted from.
     *
     * @param dex
     * Index of the page to be deleted
     *
     * @return byte []
     *
     */
    static private byte[] deletePageBytes(byte[] pdf_data, int dex) {
	// Removes one page and returns the rewritten document, or null on a missing license or any
	// exception.
	ByteArrayInputStream source_stream;
	ByteArrayOutputStream pdf_write_stream;
	byte [] pdf_document = null;

	try {
	    if (!itext.loadLicense(0))
	        return pdf_document;

	    // Create iTextPDF PdfDocument object from document buffer
	    source_stream = new ByteArrayInputStream(pdf_data);
	    PdfReader reader = new PdfReader(source_stream);
	    reader.setUnethicalReading(true);
	    reader.setCloseStream(true);
	    pdf_write_stream = new ByteArrayOutputStream();
	    PdfWriter writer = new PdfWriter(pdf_write_stream);
	    // Opening with both reader and writer edits the document in place, so the output keeps
	    // every page except the removed one.
	    PdfDocument doc = new PdfDocument(reader,writer);
	    doc.setCloseReader(true);
	    // dex is zero-based and removePage takes a 1-based number, so 0 removes the first page.
	    doc.removePage(dex+1);
	    doc.close();
	    pdf_document = pdf_write_stream.toByteArray();
	    writer.close();
	} catch(Exception e) {
	    e.printStackTrace();
	}
	return pdf_document;
    }

    /**
     * This function deletes the page at the index provided if it can.
     *
     * @param pdoc
     * SnbdFileio w/ document to have page deleted from.
     *
     * @param page_index
     * Index of the page to be deleted
     *
     * @return byte []
     *
     */
    @Override
    public byte[] deletePage(SnbdFileio pdoc, int page_index) {
	// Reads the whole source and delegates to deletePageBytes, which checks the license. An empty
	// read returns null.
	byte[] pdf_document = null;
	byte[] doc_buffer = new byte[pdoc.getLength()];
        int bytes_read;

        bytes_read = pdoc.readFully(doc_buffer, 0, pdoc.getLength());
        if (bytes_read > 0) {
	    pdf_document = deletePageBytes(doc_buffer, page_index);
        }

        return pdf_document;
    }

    /**
     * Rotates a page in a document by modifying the PDF's DOM.
     *
     * @param pdoc
     * SnbdFileio with document to have page rotated.
     *
     * @param degrees_to_rotate
     * How far to rotate in degrees
     *
     * @param page_index
     * Index of the page to be rotated
     *
     * @return byte []
     *
     */
    @Override
    public byte[] rotatePage(
                SnbdFileio pdoc,
                int degrees_to_rotate,
                int page_index) {
	byte[] result = null;
	byte[] doc_buffer = new byte[pdoc.getLength()];
	ByteArrayInputStream source_stream;
	ByteArrayOutputStream pdf_write_stream;
	PdfReader pdf_reader;

        try {
	    if(0 < pdoc.readFully(doc_buffer, 0, pdoc.getLength())) {
		if (!itext.loadLicense(0))
                    return result;
		// Create iTextPDF PdfDocument object from document buffer
	        source_stream = new ByteArrayInputStream(doc_buffer);
	        pdf_reader = new PdfReader(source_stream);
		pdf_reader.setUnethicalReading(true);
		pdf_reader.setCloseStream(true);
		pdf_write_stream = new ByteArrayOutputStream();
		PdfWriter pdf_writer = new PdfWriter(pdf_write_stream);
	        PdfDocument doc = new PdfDocument(pdf_reader, pdf_writer);
		doc.setCloseReader(true);
		// page_index goes straight to the 1-based getPage, so here it is a 1-based number, unlike
		// in deletePage and redactPage.
		int current_rotation = doc.getPage(page_index).getRotation();
		// Adds the requested amount to the existing Rotate value and wraps at 360; for example,
		// 270 plus 180 gives 450 % 360 = 90.
		if (0 == current_rotation) {
		    current_rotation = degrees_to_rotate;
		} else {
		    current_rotation += degrees_to_rotate;
		}
		// Java's % keeps the sign, so -90 on an unrotated page stays -90.
		current_rotation %= 360;
		doc.getPage(page_index).setRotation(current_rotation);
		doc.close();
	        result = pdf_write_stream.toByteArray();
		pdf_writer.close();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
        return result;
    }

    /**
     * Retrieves a page's rotation as found in the PageDictionary.
     *
     * @param pdoc
     * SnbdFileio with document containing page to have rotation retrieved.
     *
     * @param page_index
     * Index of the page in question
     *
     * @return int, possible values are:
     *             0 -  No rotation
     *            90 -  90 degree rotation
     *           180 -  180 degree rotation
     *           270 -  270 degree rotation
     *
     */
    @Override
    public int getPageRotation(
                SnbdFileio pdoc,
                int page_index) {
	// page_index goes straight to the 1-based getPage. An empty read, a missing license and any
	// error all return 0, the same value as an unrotated page.
	int result = 0;
	byte[] doc_buffer = new byte[pdoc.getLength()];
	ByteArrayInputStream source_stream;
	PdfReader pdf_reader;

	int current_rotation = 0;
        try {
	    if (0 < pdoc.readFully(doc_buffer, 0, pdoc.getLength())) {
                if (!itext.loadLicense(0)) {
                    return result;
                }

		source_stream = new ByteArrayInputStream(doc_buffer);
		pdf_reader = new PdfReader(source_stream);
	        pdf_reader.setUnethicalReading(true);
		pdf_reader.setCloseStream(true);
		PdfDocument doc = new PdfDocument(pdf_reader);
		doc.setCloseReader(true);
		current_rotation = doc.getPage(page_index).getRotation();
		doc.close();
	    }
        } catch (Exception e) {
	    e.printStackTrace();
	}

        return current_rotation;
    }

    /**
     * Removes the content inside the areas to be redacted, along with
     * overlapping text annotations and text fields.
     *
     * @param pdoc
     * SnbdFileio with document to be redacted.
     *
     * @param redact_rectangles
     * Array of rectangles representing redaction boxes.
     *
     * @param page_index
     * Which page the redaction boxes are to be drawn on.
     *
     * @param num_redactions
     * Number of redaction boxes to be drawn
     *
     * @param status
     * Multi-valued error status
     *
     * @return byte []
     *
     */
    @Override
    public byte[] redactPage(
                SnbdFileio pdoc,
                Rectangle2D.Double [] redact_rectangles,
                int page_index,
                int num_redactions,
                int status[]) {
        // page_index is zero-based here: one is added for getPage and for each cleanup location.
        byte[] result = null;
	byte[] doc_buffer = new byte[pdoc.getLength()];
	ByteArrayInputStream source_stream;
	ByteArrayOutputStream pdf_write_stream;
	PdfReader pdf_reader;

        try {
	    // An empty read sets status -55, the same code as a missing license.
	    if (0 < pdoc.readFully(doc_buffer, 0, pdoc.getLength())) {
                if (!itext.loadLicense(0)) {
         	    status[0] = -55;
         	    return result;
	        }
		source_stream = new ByteArrayInputStream(doc_buffer);
        	pdf_reader = new PdfReader(source_stream);
        	pdf_reader.setUnethicalReading(true);
        	pdf_reader.setCloseStream(true);
        	pdf_write_stream = new ByteArrayOutputStream();
        	PdfWriter writer = new PdfWriter(pdf_write_stream);
        	PdfDocument doc = new PdfDocument(pdf_reader, writer);
        	doc.setCloseReader(true);
        	PdfPage page = doc.getPage(page_index+1);
        	List<PdfCleanUpLocation> cleanUpLocations =
        			new ArrayList<PdfCleanUpLocation>();
        	// Text-bearing annotations that overlap a box are removed first, because the content
        	// cleanup below works on the page content only.
        	PdfArray annots = (page.getPdfObject()).getAsArray(PdfName.Annots);
            	if (annots != null) {
            	    // Remove overlapping annots
            	    removeOverlappingAnnots(annots, redact_rectangles);
            	}
        	// Each Rectangle2D is read as x, y, width and height in points with a bottom-left
        	// origin, which is the order the iText Rectangle constructor takes.
        	for(int i=0; i<redact_rectangles.length; i++) {
            	    Rectangle rec = new Rectangle(
                	    (float)redact_rectangles[i].x,
                	    (float)redact_rectangles[i].y,
                	    (float)redact_rectangles[i].width,
                	    (float)redact_rectangles[i].height);
            	    cleanUpLocations.add(new PdfCleanUpLocation(page_index+1, rec));
        	}
        	// cleanUp removes the content under each location and rewrites the page's content
        	// streams.
        	PdfCleanUpTool cleaner = new PdfCleanUpTool(doc, cleanUpLocations);
        	cleaner.cleanUp();
		doc.close();
	        result = pdf_write_stream.toByteArray();
		writer.close();
	    } else
		status[0] = -55;
	} catch (Exception e) {
	    e.printStackTrace();
	}

        return result;
    }

    /**
     * Treats both rectangles as closed, so two that only share an edge still count as
     * intersecting. For example, x-ranges 0 to 10 and 10 to 20 overlap, because neither 0 > 20 nor
     * 10 < 10 holds.
     */
    private boolean intersects(Rectangle rect1, Rectangle rect2) {
	return !(rect1.getLeft() > rect2.getRight()
                || rect1.getRight() < rect2.getLeft()
                || rect1.getBottom() > rect2.getTop()
                || rect1.getTop() < rect2.getBottom());
    }

    /**
     * For each redaction box, scans the page's Annots array and removes the first FreeText
     * annotation, or the first widget whose own FT is Tx, whose Rect intersects the box. It then
     * moves on to the next box, so each box removes at most one annotation.
     */
    private void removeOverlappingAnnots(
    		PdfArray annots, Rectangle2D.Double []redact_rectangles) {

	PdfName subtype;
	PdfArray rectArr;
	PdfName ft;
	Rectangle annotRect;
	Rectangle2D.Double redactRect;

	for (int i = 0; i < redact_rectangles.length; i++) {
	    redactRect = redact_rectangles[i];
	    // The box is built from its corners x, y, x + width and y + height.
	    Rectangle rec =
		    new Rectangle((float)redactRect.x,
			    (float)redactRect.y,
			    (float)(redactRect.x + redactRect.width),
			    (float)(redactRect.y + redactRect.height));

	    for (int j = 0; j < annots.size(); j++) {
                PdfDictionary annot = (PdfDictionary)annots.get(j);
	        boolean changed = false;

                subtype = (PdfName)annot.get(PdfName.Subtype);
                if (subtype == PdfName.FreeText) {
                    changed = true;
                }
		else if (subtype == PdfName.Widget) {
		    // Only a widget's own FT entry is read; a widget that takes FT from a parent field has
		    // none here and is kept.
		    ft = (PdfName)annot.get(PdfName.FT);
		    if (ft != null && ft == PdfName.Tx) {
			changed = true;
		    }
		}
		
		if (changed) {
		    rectArr = (PdfArray)annot.get(PdfName.Rect);
		    annotRect = new Rectangle(rectArr.toRectangle());
		    if (intersects(rec, annotRect)) {
			// Removing shifts later entries down one place; the break leaves the scan at once, so
			// the shifted index is never read.
			annots.remove(j);
			break;
		    }
		}
		
	    }
	}
    }

    /**
     * Retrieves a page's content stream.
     *
     * @param pdoc
     * SnbdFileio with document containing the page
     *
     * @param page_index
     * Index of the page to be retrieved.
     *
     * @param status
     * Multi-valued error status
     *
     * @return byte []
     *
     */
    @Override
    public byte[] getPageContent(
                SnbdFileio pdoc,
                int page_index,
                int status[]) {
	// page_index goes to the 1-based getPage. The result is the page's content streams, decoded
	// and joined.
	byte[] result = null;
	byte[] doc_buffer = new byte[pdoc.getLength()];
	ByteArrayInputStream source_stream;
	PdfReader pdf_reader;

        try {
	    if (0 < pdoc.readFully(doc_buffer, 0, pdoc.getLength())) {
        	if (!itext.loadLicense(0)) {
        	    status[0] = -55;
        	    return result;
	        }

		source_stream = new ByteArrayInputStream(doc_buffer);
        	pdf_reader = new PdfReader(source_stream);
        	pdf_reader.setUnethicalReading(true);
        	pdf_reader.setCloseStream(true);
        	PdfDocument doc = new PdfDocument(pdf_reader);
        	doc.setCloseReader(true);
        	// Nothing is written, so the document is opened read-only.
        	result = doc.getPage(page_index).getContentBytes();
        	doc.close();
	    } else
		status[0] = -55;
	} catch (Exception e) {
	    e.printStackTrace();
        }
        return result;
    }

    /**
     * This function writes out a PDF that will contain the
     * postscript_data if it can.
     *
     * @param postscript_data
     * A byte array that the method will interpret as postscript and
     * write as a PDF.
     *
     * @return byte[], PDF document, or status returned
     *
     */
    @Override
    public byte[] savePDF(byte [] postscript_data, int page_number) {
	// Builds a one-page PDF sized from /PageWidth and /PageHeight in the data and draws the
	// remaining commands onto it with renderPostScript. Any exception, including one from running
	// out of tokens, is printed and null is returned.
	byte[] result = null;

	try {
	    if (!itext.loadLicense(0))
	        return result;
	    ByteArrayOutputStream byteOutputStream =
				new ByteArrayOutputStream();
	    // parsePageSize gives a rectangle with its origin at 0,0, so the page height equals its
	    // top.
	    Rectangle parsedSize = parsePageSize(postscript_data);
	    PageSize ps = new PageSize(parsedSize);
	    PdfWriter pdf_writer = new PdfWriter(byteOutputStream);
	    PdfDocument doc = new PdfDocument(pdf_writer);
	    doc.setDefaultPageSize(ps);
	    PdfPage page1 = doc.addNewPage();
	    PdfCanvas canvas = new PdfCanvas(page1);
	    this.renderPostScript(postscript_data, canvas, parsedSize);
	    doc.close();
	    result = byteOutputStream.toByteArray();
	    pdf_writer.close();
	}
	catch(Exception e) {
	    e.printStackTrace();
	}

	return result;
    }

    /**
     * Reads whitespace-separated tokens for /PageWidth and /PageHeight, each followed by a number,
     * and stops once both are nonzero. For example, "/PageWidth 612 /PageHeight 792" gives a 612
     * by 792 rectangle. If either value is missing, nextToken eventually throws
     * NoSuchElementException, which savePDF catches.
     */
    private Rectangle parsePageSize(byte [] buf) {
	String body = new String(buf);
	String s = null;
	StringTokenizer st = new StringTokenizer(body, " \n\r");
	float page_width = 0.0f;
	float page_height = 0.0f;

	if (st.hasMoreTokens()) {
	    s = st.nextToken();
	}

	while (null != s) {
		// All words starting with / indicate commands
		if (0 == s.indexOf('/')) {
		    // Both checks look at the same token. After a width is read, s holds the number, which
		    // cannot match /PageHeight, so each key is taken on its own pass.
		    if (0 == s.compareTo("/PageWidth")) {
		        s = st.nextToken();
		        page_width = Float.parseFloat(s);
	            }
		    if (0 == s.compareTo("/PageHeight")) {
		        s = st.nextToken();
		        page_height = Float.parseFloat(s);
		    }

		}

		s = st.nextToken();
		if ((0 != page_width) && (0 != page_height))
		    break;
	}

        return new Rectangle(page_width, page_height);
    }

    /**
     * With starting true, collects the offset of each %%%%SOI plus 9; with starting false, the
     * offset of each %%%%EOI. For example, SOI markers at 100 and 500 give [109, 509].
     */
    private ArrayList<Integer> findSegmentOffsets (byte [] buf,
	    				boolean starting) {
	String body = new String(buf);
	int offset = 0;
	ArrayList<Integer> segmentOffsets = new ArrayList<Integer>();

	// The guard looks for %%SOI, which also matches inside %%%%SOI. Absence, or a first hit at
	// offset 0, returns an empty list.
	if (body.indexOf("%%SOI") <= 0)
	    return segmentOffsets;
        int len = buf.length;
	while (offset < len) {
		// The search starts one past the previous hit, and at 1 on the first pass, so a marker at
		// index 0 is never collected.
		if (starting)
		    offset = body.indexOf("%%%%SOI", offset+1);
		else
		    offset = body.indexOf("%%%%EOI", offset+1);

		if (0 <= offset) {
		    if (starting)
		        segmentOffsets.add(Integer.valueOf(offset+9));
		    else
			segmentOffsets.add(Integer.valueOf(offset));
		}
		else
		    break;
	}

        return segmentOffsets;
    }

    /**
     * Walks the command tokens and issues drawing operators on canvas. /Color sets the fill and
     * stroke color; /Moveto, /Line, /Rectangle, /FilledRectangle and /Curve draw; /Font hands off
     * to parseFont and drawText; /Image hands off to drawImage and then restarts the tokenizer
     * after the image data. Shape coordinates are used as given, while text and image positions
     * are flipped against page_height.
     */
    private void renderPostScript(byte [] buf,
    					PdfCanvas canvas,
    					Rectangle parsedPageSize) {
	String s = null;
	Color currentColor = Color.BLACK;
	float xPos = 0.0f;
	float yPos = 0;
	// For the rectangle from parsePageSize the bottom is 0, so a 792-high page keeps 792.
	float page_height =
		(float)parsedPageSize.getHeight() -
		(float)parsedPageSize.getBottom();
	int dpi = 0;
	int piromitterIndex = 0;
	String all_text;

	int len = buf.length;
    	// beginningImageSegmentOffsets holds the %%%%EOI offsets and endingImageSegmentOffsets
    	// holds the offsets past %%%%SOI; drawImage and the /Image branch below rely on exactly
    	// this assignment.
    	ArrayList<Integer> beginningImageSegmentOffsets =
					findSegmentOffsets(buf, false);
    	ArrayList<Integer> endingImageSegmentOffsets =
					findSegmentOffsets(buf, true);

	// With fewer than four %%%%EOI markers (size / 2 < 2) the whole buffer is tokenized. Otherwise
	// only the text up to 50 bytes past the first marker is used; a first marker at 300 gives
	// bytes 0 to 349.
	if (beginningImageSegmentOffsets.size()/2 < 2)
	    all_text = new String(buf);
	else
	    all_text = new String(buf, 0, 50 + beginningImageSegmentOffsets.get(0));
	StringTokenizer st = new StringTokenizer(all_text, " \n\r");

	if (st.hasMoreTokens()) {
	    s = st.nextToken();
	}

	while (null != s) {
	    // All words starting with / indicate commands
	    if (0 == s.indexOf('%'))
	    {
		// Every token starting with % lands in this branch, and only %%%%EOF stops the loop.
		if (0 == s.compareTo("%%%%EOF"))
		    break;
	    } else if (0 == s.indexOf('/')) {
		if (0 == s.compareTo("/Xdpi")) {
		    s = st.nextToken();
		    dpi = Integer.parseInt(s);
		} else if (0 == s.compareTo("/Color")) {
		    int[] rgb = new int[3];
		    // parseColor consumes the three components, and makeColor scales 0..255 to 0..1; 255 0
		    // 128 gives 1.0, 0.0 and about 0.502.
		    s = this.parseColor(st, s, rgb);
		    currentColor = makeColor(rgb[0], rgb[1], rgb[2]);
	    	    canvas.setFillColor(currentColor);
	    	    canvas.setStrokeColor(currentColor);
		} else if (0 == s.compareTo("/Image")) {
		    // drawImage reads the image header from the shared tokenizer and the image bytes from
		    // the buffer by index, so piromitterIndex must match the image's position among the
		    // markers.
		    this.drawImage(canvas, st, buf, endingImageSegmentOffsets, 
	    	    		beginningImageSegmentOffsets, piromitterIndex, page_height);
	    	    piromitterIndex++;
	    	    int offset = 0;
	    	    int end = 0;

		    // The tokenizer is rebuilt over the buffer from the %%%%EOI offset at the new index up
		    // to the post-SOI offset one further, or to the end of the buffer for the last
		    // segment. The continue skips the loop's nextToken, because s already holds the first
		    // token.
		    if (piromitterIndex < beginningImageSegmentOffsets.size()) {
			offset = beginningImageSegmentOffsets.get(piromitterIndex);

			if (piromitterIndex + 1 >= beginningImageSegmentOffsets.size())
			    end = len;
			else
			    end = endingImageSegmentOffsets.get(piromitterIndex + 1);
		    }
	    	    else
	    	    {
	    		offset = beginningImageSegmentOffsets.get(piromitterIndex);
	    		end = buf.length;
	    	    }

		    String beyond_the_image = new String(buf, offset, end - offset);
	            st = new StringTokenizer(beyond_the_image, " \n\r");
	            s = st.nextToken();
	            continue;
		} else if (0 == s.compareTo("/DrawImage")) {
		    // Skip the image placement; it is handled by drawImage
		    st.nextToken();
		    // /DrawImage has four operands, x, y and two sizes. They are skipped here because
		    // drawImage reads this placement from its own copy of the buffer.
		    st.nextToken();
		    st.nextToken();
		    st.nextToken();
		} else if (0 == s.compareTo("/Font")) {
		    // parseFont returns the token that stopped it, so continue skips the loop's own
		    // nextToken.
		    s = this.parseFont(st, s, canvas, page_height);
		    continue;
		} else if (0 == s.compareTo("/Xpos")) {
		    s = st.nextToken();
		    xPos = Float.parseFloat(s);
		} else if (0 == s.compareTo("/Ypos")) {
		    s = st.nextToken();
		    yPos = Float.parseFloat(s);
		} else if (0 == s.compareTo("/Xsize")) {
		    s = st.nextToken();
		    // Throw it away
		    float xsize = Float.parseFloat(s);
		} else if (0 == s.compareTo("/Ysize")) {
		    s = st.nextToken();
		    // Throw it away
		    float ysize = Float.parseFloat(s);
		} else if ((0 != s.compareTo("%%SOT")) && (0 != s.compareTo("%%SOTU"))) {

		    // Move the cursor to this location
		    if (0 == s.compareTo("/Moveto")) {
		        s = st.nextToken();
		        xPos = Float.parseFloat(s);
		        s = st.nextToken();
		        yPos = Float.parseFloat(s);
	    	        // moveTo and lineTo only build a path. It is painted when a later /Rectangle
	    	        // strokes or a /FilledRectangle or /Curve fills, since those operators paint
	    	        // the whole current path.
	    	        canvas.moveTo(xPos, yPos);
	    	    }

		    // Draw a line to this location
		    else if (0 == s.compareTo("/Line")) {
		        s = st.nextToken();
		        xPos = Float.parseFloat(s);
		        s = st.nextToken();
		        yPos = Float.parseFloat(s);
	    	        canvas.lineTo(xPos, yPos);
	    	    }

		    // Draw a rectangle
		    else if (0 == s.compareTo("/Rectangle")) {
		        s = st.nextToken();
		        xPos = Float.parseFloat(s);
		        s = st.nextToken();
		        yPos = Float.parseFloat(s);
		        s = st.nextToken();
		        float w = Float.parseFloat(s);
		        s = st.nextToken();
		        float h = Float.parseFloat(s);
	    	        // The stroke paints this rectangle and any path still open from earlier
	    	        // /Moveto and /Line commands.
	    	        canvas.rectangle(xPos, yPos, w, h);
	    	        canvas.stroke();
	    	    }

		    // Draw a filled rectangle
		    else if (0 == s.compareTo("/FilledRectangle")) {
		        s = st.nextToken();
		        xPos = Float.parseFloat(s);
		        s = st.nextToken();
		        yPos = Float.parseFloat(s);
		        s = st.nextToken();
		        float w = Float.parseFloat(s);
		        s = st.nextToken();
		        float h = Float.parseFloat(s);
	    	        canvas.rectangle(xPos, yPos, w, h);
	    	        canvas.fill();
	    	    }

		    // A curve is drawn as a filled rectangle
		    else if (0 == s.compareTo("/Curve")) {
		        s = st.nextToken();
		        xPos = Float.parseFloat(s);
		        s = st.nextToken();
		        yPos = Float.parseFloat(s);
		        s = st.nextToken();
		        float w = Float.parseFloat(s);
		        s = st.nextToken();
		        float h = Float.parseFloat(s);
	    	        canvas.rectangle(xPos, yPos, w, h);
	    	        canvas.fill();
	    	    }
		}

	    } else {
		if (0 == s.compareTo("%%EOF"))
		    break;
	    }

	    // If the tokens run out before an end marker, nextToken throws NoSuchElementException,
	    // which savePDF catches and turns into a null result.
	    s = st.nextToken();
	}
    }

    /**
     * Reads the image header keys up to %%%%SOI and copies /Length bytes from
     * endingImageSegmentOffsets[index] as the encoded image. It then finds the next /DrawImage in
     * the first 100 bytes from beginningImageSegmentOffsets[index], reads its x and y, and draws
     * the image with y flipped against pageHeight.
     */
    private void drawImage(PdfCanvas canvas, StringTokenizer st, byte[] buf, 
	    			ArrayList<Integer> endingImageSegmentOffsets,
	    			ArrayList<Integer> beginningImageSegmentOffsets,
	    			int piromitterIndex, float pageHeight)
    {
	String s = st.nextToken();
	float xPos;
	float yPos;
	int width = 0;
	int height = 0;
	int fillOrder = 0;
	int bitsPerPixel = 8;
    	int xdpi = 3;

	int length = 0;
	int addressInBuf = 0;
	byte [] this_one = null;

	while (null != s) {
		if (0 == s.compareTo("/ImageHeight")) {
		    s = st.nextToken();
		    height = Integer.parseInt(s);
		}

		else if (0 == s.compareTo("/ImageWidth")) {
		    s = st.nextToken();
		    width = Integer.parseInt(s);
		}

		    // FillOrder is not currently used here.
		else if (0 == s.compareTo("/Fillorder")) {
		    s = st.nextToken();
		    fillOrder = Integer.parseInt(s);
		}

		else if (0 == s.compareTo("/Bitsperpixel")) {
		    s = st.nextToken();
		    bitsPerPixel = Integer.parseInt(s);
		    // A value of 24 becomes 8. bitsPerPixel is later passed to setDpi for both axes.
		    if (bitsPerPixel == 24) {
		        bitsPerPixel = 8;
		    }
		}

		else if (0 == s.compareTo("/Compression")) {
		    // Compression is not used here.
		    s = st.nextToken();
		}

		else if (0 == s.compareTo("/Length")) {
		    s = st.nextToken();
		    length = Integer.parseInt(s);
		}

		else if (0 == s.compareTo("%%%%SOI")) {
		    // Without a positive /Length, this_one stays null.
		    if (length > 0) {
			addressInBuf = endingImageSegmentOffsets.get(piromitterIndex);
			// Make space for a new clean buffer
			this_one = new byte[length];
			// Get the image, but skip the bitmap
			// header information.  That was already
			// read.
			System.arraycopy(buf, addressInBuf,
    					this_one, 0, length);
		    }
		    // Start of image
		    break;
		}
		s = st.nextToken();
	}

	// The placement is searched from the %%%%EOI offset at the same index.
	addressInBuf = beginningImageSegmentOffsets.get(piromitterIndex);
	// Process the draw image information
	byte[] imagePDF = new byte[buf.length - addressInBuf];
	// imagePDF is sized to the rest of the buffer, but only its first 100 bytes are filled; the
	// remaining zero bytes go into the string with them.
	System.arraycopy(buf, addressInBuf, imagePDF, 0, 100);
	String s1 = new String(imagePDF);
	StringTokenizer st1 = new StringTokenizer(s1, " \n\r");
	String t = st1.nextToken();

	while (null != t) {
	    // In effect this advances to a token equal to /DrawImage. If none lies in those bytes,
	    // nextToken throws NoSuchElementException, which is not caught here and reaches savePDF.
	    if ((0 < t.indexOf("%%EOI")) || (0 != t.compareTo("/DrawImage"))) {
		t = st1.nextToken();
		continue;
	    }

	    // Get the x,y location of the image
	    t = st1.nextToken();
	    xPos = Float.parseFloat(t);
	    t = st1.nextToken();
	    yPos = Float.parseFloat(t);
	    t = st1.nextToken();
	    // Throw it away (image width)
	    t = st1.nextToken();
	    // Throw it away (image height)
	    try {
        	ImageData nextImage = null;
        	// Convert the byte array to an ImageData object
        	nextImage = ImageDataFactory.create(this_one);
        	// The width and height from the header override the image's own size values before it
        	// is placed.
        	nextImage.setDpi(bitsPerPixel, bitsPerPixel);
                nextImage.setHeight(height);
                nextImage.setWidth(width);
        	// y is flipped against pageHeight: position 100 on a 792-point page is drawn at 692.
        	// The true argument adds the image inline in the content stream.
        	canvas.addImage(nextImage, xPos, pageHeight - yPos, true);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    return;
	}
    }

    /**
     * Collects characters from %%SOT and %%SOTU runs into a 128-character line buffer. It writes
     * the line with showText when /Ypos moves to a new line, at /Font or Image, and at %%%%EOF.
     * The text object is begun lazily on the first character, using courierFont at size
     * addressInBuf, the font height from parseFont. Returns the token that ended the run.
     */
    private String drawText(String token,
    				StringTokenizer st,
    				PdfCanvas canvas,
    				PdfFont courierFont,
    				int addressInBuf, float px_height)
    {
        float lastY = 0;
	int currentRed = 0;
	int currentGreen = 0;
	int currentBlue = 0;
	int lastRed = 0;
	int lastGreen = 0;
	int lastBlue = 0;
	float xPos = 0;
	float yPos = 0;
	float xPosOfLine = 0;
        float ypos_value = 0;
	float yPosOfLine = 0;
	// Clobber any char that we are writing
	char prtline[] = new char[128];
        // A line longer than 128 characters makes the next store throw
        // ArrayIndexOutOfBoundsException, which reaches savePDF's catch.
        int lenprtline = 0;
        // True while no text object has been begun
        boolean textReset = true;
	if (0 == token.compareTo("/Font"))
	    token = st.nextToken();

	// Start of text
	while (null != token) {
	    if (0 == token.compareTo("%%%%EOF"))
	    {
		// At this point, what remains on the line
		// is to be written out.
		if (prtline.length > 0)
		{
		    // The line is written as the full buffer, including its unfilled NUL tail.
		    String printline = new String(prtline);
		    Color lastColor = makeColor(
			    currentRed, currentGreen, currentBlue);
		    canvas.setFillColor(lastColor);
		    canvas.moveText(
			    xPosOfLine, yPosOfLine);
		    canvas.showText(printline);
		    canvas.endText();
		}
                return token;
	    }

	    // Xpos
	    if (0 == token.compareTo("/Xpos")) {
		token = st.nextToken();
		xPos = Float.parseFloat(token);
		// Only the first nonzero /Xpos starts a line. Later /Xpos values move xPos, but the line
		// is drawn as one string from its start, so /Xpos 72 then /Xpos 80 keeps 72.
		if (0 == xPosOfLine) {
		    xPosOfLine = xPos;
		}
	    }

	    // Ypos
	    else if (0 == token.compareTo("/Ypos")) {
		token = st.nextToken();
		ypos_value = Float.parseFloat(token);
		// Converts the top-down position into PDF's bottom-up space; 100 on a 792-point page
		// becomes 692.
		yPos = px_height - ypos_value;

		if (0 == lastY)
		    lastY = yPos;
		if (0 == yPosOfLine)
		    yPosOfLine = yPos;

		// A new line starts: write out the current one.
		if (yPos != lastY && lastY > 0) {
		    // A change of y after the first line flushes the buffer at the line's start and begins
		    // a fresh buffer. textReset makes the next character open a new text object.
		    String printline = new String(prtline);
		    Color lastColor = makeColor(
			    currentRed, currentGreen, currentBlue);
		    canvas.setFillColor(lastColor);
		    canvas.moveText(xPosOfLine, yPosOfLine);
		    canvas.showText(printline);
		    canvas.endText();

		    textReset = true;
		    prtline = new char[128];
		    lenprtline = 0;
		    xPosOfLine = xPos;
		    yPosOfLine = yPos;
		    lastY = yPos;
		}
	    }

	    // Xsize
	    else if (0 == token.compareTo("/Xsize")) {
		token = st.nextToken();
		// Throw it away
		float xsize = Float.parseFloat(token);
	    }

	    // Ysize
	    else if (0 == token.compareTo("/Ysize")) {
		token = st.nextToken();
		// Throw it away
		float ysize = Float.parseFloat(token);
	    }

	    // Start of text
	    else if (0 == token.compareTo("%%SOT")) {
		// We already moved to the next token.  Get this one.
		token = st.nextToken();
                // beginText and setFontAndSize run once per text object, on its first character,
                // so every showText falls inside a begun text object.
                if (textReset) {
                    textReset = false;
                    canvas.beginText();
                    canvas.setFontAndSize(courierFont, addressInBuf);
                }

		// %%EOT in place of a character adds a space; otherwise the run contributes only the first
		// character of its token.
		if (0 == token.compareTo("%%EOT"))
		    prtline[lenprtline++] = ' ';
		else
		    prtline[lenprtline++] = token.charAt(0);
	    }

	    // Start of text
	    else if (0 == token.compareTo("%%SOTU")) {
		// We already moved to the next token.  Get this one.
		token = st.nextToken();
                if (textReset) {
                    textReset = false;
                    canvas.beginText();
                    canvas.setFontAndSize(courierFont, addressInBuf);
                }

		// %%SOTU also turns a token whose first character is NUL into a space.
		if ((0 != token.compareTo("%%EOT"))
			&& token.charAt(0) != 0)
		    prtline[lenprtline++] = token.charAt(0);
		else
		    prtline[lenprtline++] = ' ';
	    }

	    // New color
	    else if (0 == token.compareTo("/Color")) {
		int [] rgb = new int[3];
	        token = parseColor(st, token, rgb);
		currentRed = rgb[0];
		currentGreen = rgb[1];
		currentBlue = rgb[2];
		if ((currentRed != lastRed) ||
		    (currentGreen != lastGreen) ||
		    (currentBlue != lastBlue))
		{
		    lastRed = currentRed;
		    lastGreen = currentGreen;
		    lastBlue = currentBlue;
		}
	    }

	    else if ((0 == token.compareTo("/Font")) ||
	   	(0 == token.compareTo("Image"))) {
	        // trim also strips the NUL fill, so a buffer with no characters counts as empty. In
	        // that case an open text object is still closed, keeping beginText and endText paired.
	        String printline = new String(prtline).trim();

		// Be sure to write any outstanding line
		if (printline.length() > 0) {
		    Color lastColor = makeColor(
	    		    currentRed, currentGreen, currentBlue);
		    canvas.setFillColor(lastColor);
		    canvas.moveText(xPosOfLine, yPosOfLine);
		    canvas.showText(printline);
		    canvas.endText();
		    return token;
		} else {
		    if (!textReset) {
		        canvas.endText();
	    	    }
		    return token;
		}
	    }
	    // When the tokens run out, the last token is printed and returned.
	    if (st.hasMoreTokens())
	        token = st.nextToken();
	    else
	    {
	        System.out.println(token);
	        break;
	    }
	}

        return token;
    }

    /**
     * Reads the font header (/FontName, /FontHeight, /FontBold, /FontItalic, and keys whose values
     * it skips) until /Xpos or the end of /FontWidths. It then hands off to drawText with the font
     * from createFont and the height as size, and returns drawText's final token.
     */
    private String parseFont(StringTokenizer st,
    				String token,
    				PdfCanvas canvas, float px_height) {

	String currentFont = null;
	boolean bold = false;
	boolean italic = false;
	boolean underline = false;    // Not used now
	int fontHeight = 0;
	boolean parsingFontName = false;

	if (0 == token.compareTo("/Font"))
	    token = st.nextToken();

	while (null != token) {
	    if (0 == token.compareTo("/FontName")) {
		// Next token contains font name
		parsingFontName = true;
		// parsingFontName lets the following plain tokens extend the name until a /Color or
		// /FontHeight key; /FontName Times New Roman gives "Times New Roman".
		token = st.nextToken();
		currentFont = token;
	    }

	    else if (0 == token.compareTo("/Color")) {
		parsingFontName = false;
		// Throw it away
		int colorRed = Integer.parseInt(st.nextToken());
		int colorGreen = Integer.parseInt(st.nextToken());
		token = st.nextToken();
		int colorBlue = Integer.parseInt(token);
	    }

	    else if (0 == token.compareTo("/FontHeight")) {
		parsingFontName = false;
		token = st.nextToken();
		fontHeight = Integer.parseInt(token);
	    }

	    else if (0 == token.compareTo("/FontBold")) {
		token = st.nextToken();
		int tmp = Integer.parseInt(token);
		if (1 == tmp)
		    bold = true;
	    }

	    else if (0 == token.compareTo("/FontItalic")) {
		token = st.nextToken();
		int tmp = Integer.parseInt(token);
		if (1 == tmp)
		    italic = true;
	    }

	    else if (0 == token.compareTo("/FontUnderline")) {
		token = st.nextToken();
		int tmp = Integer.parseInt(token);
		if (1 == tmp)
		    underline = true;
	    }

	    else if (0 == token.compareTo("/FontAscent")) {
		token = st.nextToken();
		int ascent = Integer.parseInt(token);
	    }

	    else if (0 == token.compareTo("/FontDescent")) {
		token = st.nextToken();
		int descent = Integer.parseInt(token);
	    }

	    else if (0 == token.compareTo("/FontBBox")) {
		// Skip the bounding box
		st.nextToken();
		st.nextToken();
		st.nextToken();
		token = st.nextToken();
	    }

	    else {
		// The token /Xpos marks the start of real text.
		if (0 == token.compareTo("/Xpos")) {
		    // A header that names no font passes currentFont as null to createFont.
		    token = drawText(token, st, canvas,
				createFont(currentFont, bold, italic), fontHeight, px_height);
		    return token;
		}

		// fontwidths
		if (0 == token.compareTo("/FontWidths")) {
		    token = st.nextToken();
		    int i_cnt = 0;
		    // Skips the width list up to "]", or stops at an /Xpos. "/FontWidths [ 600 600 ] /Xpos
		    // 72" leaves token at "]".
		    while(0 != token.compareTo("/Xpos")) {
			i_cnt++;
			if (0 == token.compareTo("]"))
			    break;
			token = st.nextToken();
		    }
	    	    // Steps past "]" so drawText starts on the token after the list, here /Xpos.
	    	    if (0 != token.compareTo("/Xpos"))
			token = st.nextToken();
		    token = drawText(token, st, canvas,
				createFont(currentFont, bold, italic), fontHeight, px_height);
		    return token;
		}

		if (parsingFontName) {
		    currentFont = currentFont + " " + token;
		}
	    }

	    try {
	        // Running out of tokens inside the font header ends the loop and returns the last
	        // token read.
	        token = st.nextToken();
	    } catch (NoSuchElementException e) {
	        e.printStackTrace();
	        break;
	    }
	}

	return token;
    }

    /**
     * Consumes three integer tokens as red, green and blue into rgb and returns the last one, so
     * callers keep their place; "/Color 255 0 0" fills {255, 0, 0}.
     */
    private String parseColor(StringTokenizer st, String token, int [] rgb) {

        rgb[0] = Integer.parseInt(st.nextToken());
        rgb[1] = Integer.parseInt(st.nextToken());
        token = st.nextToken();
        rgb[2] = Integer.parseInt(token);
            
        return token;
    }

    private PdfFont createFont(String font_name, boolean bold, boolean italic) {

	PdfFont font = null;
	String iTextFontName = mapStandardFontName(font_name, bold, italic);

	try
	{
	    // The third argument asks for the font to be embedded. On failure the error is printed and
	    // null is returned to the caller.
	    font = PdfFontFactory.createFont(iTextFontName,"Cp1252", true);
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}

	return font;
    }

    // Maps a font name to one of the standard Type 1 font names; Courier is the fallback.
    private String mapStandardFontName(String font_name, boolean bold, boolean italic) {

	String iTextFontName = null;

	// Only exact names match, so "Arial" with bold gives Helvetica-Bold while "arial" falls back
	// to Courier. A null name throws NullPointerException.
	if (0 == font_name.compareTo("Courier")) {
	    if (bold && italic)
		iTextFontName = "Courier-BoldOblique";
	    else if (bold)
		iTextFontName = "Courier-Bold";
	    else if (italic)
		iTextFontName = "Courier-Oblique";
	    else
		iTextFontName = "Courier";
	} else if (0 == font_name.compareTo("Helvetica") || 0 == font_name.compareTo("Arial")) {
	    if (bold && italic)
		iTextFontName = "Helvetica-BoldOblique";
	    else if (bold)
		iTextFontName = "Helvetica-Bold";
	    else if (italic)
		iTextFontName = "Helvetica-Oblique";
	    else
		iTextFontName = "Helvetica";
	} else if (0 == font_name.compareTo("Times")
		|| 0 == font_name.compareTo("Times New Roman")
		|| 0 == font_name.compareTo("PMingLiU")) {
	    if (bold && italic)
		iTextFontName = "Times-BoldItalic";
	    else if (bold)
		iTextFontName = "Times-Bold";
	    else if (italic)
		iTextFontName = "Times-Italic";
	    else
		iTextFontName = "Times-Roman";
	}

	if (null == iTextFontName)
	    iTextFontName = "Courier";

	return iTextFontName;
    }

    /**
     * Converts a pixel rectangle with a top-left origin into points with a bottom-left origin,
     * scaling each value by 72/dpi and truncating to int. At 200 dpi, with height 2200 and a rect
     * of left 100, top 200, right 300, bottom 400, adjust is 0.36, giving x 36, width 72, height
     * 72 and y 792 - 144 = 648.
     */
    private java.awt.geom.Rectangle2D.Double convertAnnRect(
    					SANN_RECT ann_rec, int height, int dpi) {

	float adjust = 72.0f/dpi;

	int x = (int)((float)ann_rec.left*adjust);
	int width = (int)((float)(ann_rec.right - ann_rec.left)*adjust);
	int height_rect = (int)((float)(ann_rec.bottom - ann_rec.top)*adjust);
	int y = (int)((float)height*adjust) - (int)((float)ann_rec.bottom*adjust);
	java.awt.geom.Rectangle2D.Double rect = 
		new Rectangle2D.Double(x, y, width, height_rect);

	return rect;
    }

    /**
     * Takes the document from sio, appends pdoc (raw content-stream bytes) as a new content stream
     * after the page's own, and returns the rewritten PDF. pageIndex goes straight to the 1-based
     * getPage. A missing license returns the source bytes unchanged, and any error returns null.
     */
    static public byte[] addAnnotAppearancesToPage(byte[] pdoc,
    					SnbdFileio sio, boolean clean_pdf, int pageIndex) {

	byte[] result = null;
	PdfReader reader = null;
	ByteArrayInputStream pdf_stream = null;
	ByteArrayOutputStream byte_stream = null;
	PdfWriter writer = null;
	PdfDocument doc = null;
	byte[] pdocread = null;
	boolean addedResources = false;
	boolean addedExtGState = false;
	boolean balancedGraphicsState = false;

	try {

	    pdocread = new byte[sio.getLength()];
	    sio.readFully(pdocread, 0, sio.getLength());
	
	    if (!itext.loadLicense(0))
	        return pdocread;

	    pdf_stream = new ByteArrayInputStream(pdocread);
	    byte_stream = new ByteArrayOutputStream(1000);
	    reader = new PdfReader(pdf_stream);
	    reader.setCloseStream(true);
	    writer = new PdfWriter(byte_stream);
	    doc = new PdfDocument(reader, writer);
	    doc.setCloseReader(true);
            PdfPage page = doc.getPage(pageIndex);

            // When the page has one content stream whose leading q and Q balance before its first
            // cm, a q stream is put in front. The Q below then restores the state before pdoc's
            // operators run.
            if (page.getContentStreamCount() == 1) {
                if ((balancedGraphicsState = hasBalancedGraphicsState(page))) {
                    byte[] pre_stream_data = new byte[2];
                    pre_stream_data[0] = 'q';
                    pre_stream_data[1] = ' ';
                    PdfStream beforeStream = page.newContentStreamBefore();
                    beforeStream.setData(pre_stream_data);
                }
            }

            // Now add our annotation added resources.
            if (clean_pdf) {
                PdfResources resources = page.getResources();
                PdfDictionary res = null;
                // If getResources gives null, a fresh dictionary is used and attached to the page
                // further down.
                if (resources == null) {
                    addedResources = true;
                    res = new PdfDictionary();
                } else {
                    res = (PdfDictionary)resources.getPdfObject();
                }

                PdfDictionary exts = null;

                if (!res.containsKey(PdfName.ExtGState)) {
                    exts = new PdfDictionary();
                    res.put(PdfName.ExtGState, exts);
                    addedExtGState = true;
                } else {
                    exts = res.getAsDictionary(PdfName.ExtGState);
                }

                // Also need to add a transparency extgstate (if it's not already there.) 
                if (addedExtGState || !exts.containsKey(new PdfName("XPgs"))) {
                    // This will be our "XPgs" entry - that looks like this:
                    // /BM /Multiply /ca 0.5 /Type /ExtGState
                    // which defines our multiply op and 50% transparency to use when compositing.
                    PdfDictionary pg = new PdfDictionary();

                    pg.put(PdfName.BM, new PdfName("Multiply"));
                    pg.put(PdfName.ca, new PdfNumber((double)0.5));
                    pg.put(PdfName.Type, PdfName.ExtGState);

                    exts.put(new PdfName("XPgs"), pg);
                }

                // Only a newly made dictionary needs attaching; an existing one was changed in
                // place.
                if (addedResources) {
                    page.getPdfObject().put(PdfName.Resources, res);
                }
            }

            if (balancedGraphicsState) {
                // The closing Q goes at the front of the appended stream rather than in a stream
                // of its own.
                byte[] post_stream_data = new byte[2 + pdoc.length];
                post_stream_data[0] = 'Q';
                post_stream_data[1] = ' ';
                System.arraycopy(pdoc, 0, post_stream_data, 2, pdoc.length);
                PdfStream afterStream = page.newContentStreamAfter();
                afterStream.setData(post_stream_data);
            } else {
                PdfStream afterStream = page.newContentStreamAfter();
                afterStream.setData(pdoc);
            }

	    doc.close();
	    result = byte_stream.toByteArray();
	    writer.close();
	}
	catch(Exception e) {	
	}

        return result;
    }

    /**
     * Scans at most the first 200 bytes of the decoded first content stream, counting q minus Q
     * operators that are followed by a space or line end, and stops at the first cm. Returns true
     * only when a cm is found there with the count at 0. "q 1 0 0 1 0 0 cm" gives 1 and false, "q
     * Q 1 0 0 1 0 0 cm" gives 0 and true, and no cm within 200 bytes gives false.
     */
    private static boolean hasBalancedGraphicsState(PdfPage page) {

	boolean result = false;

	int balance = 0;
        PdfStream first_stream = page.getContentStream(0);
        byte[] data = first_stream.getBytes(true);

        int dex = 0;
        // The limit stops one short of the end so data[dex + 1] stays in range, and an empty
        // stream skips the scan.
        int limit = Math.min(200, data.length - 1);
        if (data.length > 0) {
            for (dex = 0; dex < limit; dex++) {
                // Look for "q "
		if ((data[dex] == 'q') &&
                     ((data[dex + 1] == ' ') || (data[dex + 1] == '\n') || (data[dex + 1] == '\r')))
                {
		    balance++;
                    continue;
                }

                // Look for "Q "
		if ((data[dex] == 'Q') &&
                    ((data[dex + 1] == ' ') || (data[dex + 1] == '\n') || (data[dex + 1] == '\r')))
                {
		    balance--;
                    continue;
                }

                // Look for "cm"
		if ((data[dex] == 'c') && (data[dex + 1] == 'm'))
		{
                    break;
                }
            }
            // dex < limit means the loop stopped on a "cm".
            if (dex < limit) {
                // We found the cm.  If balance is 0, then we can add "q" at the front and "Q" at the back.
		if (balance == 0) {
		    result = true;
                }
            }
        }	

	return result;
    }

    @Override
    public byte[] addRedactAnnotsToPage(SnbdFileio source,
    					SnowAnn ann, int page_num) {
	// With draw_all set, every record is burned into the page content as a filled box with its
	// first tag text centered on it.
	return drawAnnotAppearances(source, ann, page_num, true);
    }

    /** Method adds annotations, transforming from one annotation format to another.
     * @param source - SnbdFileio holding the PDF document.
     * @param ann - annotations to add.
     * @param page_num - page number, starting from 1.
     */
    @Override
    public byte[] addAnnotsToPage(
		SnbdFileio source, SnowAnn ann, int page_num) {

	// Delegates with aNonPrinting false, so each record becomes a regular printable annotation.
	return addAnnotsToPage(source, ann, page_num, false);
    }

    /**
     * Converts each ANN_GRAPHIC_STRUCT in ann's list into an annotation on the 1-based page
     * page_num, scaling pixels by 72/ann_dpi and flipping y against the page height. Ellipses,
     * polygons and freehand lines are also drawn onto the page content through canvas. Returns the
     * source bytes unchanged on an empty read or missing license, and null on an error.
     */
    public byte[] addAnnotsToPage(
	    SnbdFileio source, SnowAnn ann, int page_num, boolean aNonPrinting) {
	PdfDocument doc;
	PdfReader reader = null;
	PdfWriter writer = null;
	ByteArrayInputStream pdf_stream = null;
	byte[] pdocread = null;
	int bytesRead = 0;
	byte[] result = null;
	try {

	    pdocread = new byte[source.getLength()];
	    bytesRead = source.readFully(pdocread, 0, source.getLength());
	
            // An empty read and a missing license both give back the unchanged input.
            if (0 >= bytesRead || !itext.loadLicense(0)) {
           	return pdocread;
	    }

	    ByteArrayOutputStream byte_stream = new ByteArrayOutputStream();
	    pdf_stream = new ByteArrayInputStream(pdocread);
	    reader = new PdfReader(pdf_stream);
	    reader.setUnethicalReading(true);
	    reader.setCloseStream(true);
	
	    writer = new PdfWriter(byte_stream);
	    doc = new PdfDocument(reader, writer);
	    doc.setCloseReader(true);
            PdfPage page = doc.getPage(page_num);

            // Same wrapping as in addAnnotAppearancesToPage, but here q and Q each get their own
            // stream.
            if (page.getContentStreamCount() == 1) {
                if (hasBalancedGraphicsState(page)) {
                    byte[] pre_stream_data = "q ".getBytes();
                    PdfStream beforeStream = page.newContentStreamBefore();
                    beforeStream.setData(pre_stream_data);

                    byte[] post_stream_data = "Q ".getBytes();
                    PdfStream afterStream = page.newContentStreamAfter();
                    afterStream.setData(post_stream_data);
                }
            }

	    // Convert the Quanelix DPI specification to a 
	    // scaling factor in pt units
	    float conv_factor = 72.0f/(float)ann.ann_dpi;
	    // The page height in points; 3300 pixels at 300 dpi gives 3300 * 0.24 = 792.
	    int pg_height = (int)((float)ann.ann_height*conv_factor);

	    ANN_GRAPHIC_STRUCT fcs = ann.ann_fcs;

	    PdfAnnotation annot = null;

	    java.awt.geom.Rectangle2D.Double horde_rect = null;
	    Rectangle adjusted_rect = null;

            // One canvas appends to the page's content. Each record's drawing sits between
            // saveState and restoreState so color and line width do not carry over to the next
            // record.
            PdfCanvas canvas = new PdfCanvas(page);
	    while (null != fcs) {
		horde_rect = convertAnnRect(fcs.rc, ann.ann_height, ann.ann_dpi);
		adjusted_rect = new Rectangle(((float)horde_rect.x),
					((float)horde_rect.y),
			        	((float)horde_rect.getWidth()),
			        	((float)horde_rect.getHeight()));
		canvas.saveState();
		// In this mode only the first record with graphic_id 1 is handled, and the break leaves
		// the whole list loop. Other records get only a save and restore.
		if (aNonPrinting == true) {
		    if (1 == fcs.graphic_id) {
			// The square is filled. The F value 132 set next is 4 plus 128, the Print and Locked
			// bits, and IC carries the fill color as 0..255 integers.
			annot = createSquareAnnotation(canvas, adjusted_rect, fcs, true, true);

                        // Print and locked flags
                        annot.put(PdfName.F, new PdfNumber(132));
		        annot.put(PdfName.IC, new PdfArray(new int[]{fcs.fred,fcs.fgreen,fcs.fblue}));
		        page.addAnnotation(annot);
			break;
		    }
		}
		else {
                    // Case numbers are graphic_id values; ids not listed reach the empty default
                    // and add nothing.
                    switch (fcs.graphic_id) {
                        case 1:
                            // SquareAnnotation
	        	    annot = createSquareAnnotation(canvas, adjusted_rect, fcs, true, false);

                 	    annot.put(PdfName.F, new PdfNumber(PdfAnnotation.PRINT));
			    annot.put(PdfName.IC, new PdfArray(new int[]{fcs.fred,fcs.fgreen,fcs.fblue}));
			    page.addAnnotation(annot);
                            break;
                        case 2:
                            // HighlightAnnotation
	        	    annot = createHighlightAnnotation(canvas, adjusted_rect, fcs);

                 	    annot.put(PdfName.F, new PdfNumber(PdfAnnotation.PRINT));
			    page.addAnnotation(annot);
                            break;
                        case 3:
                            // Unfilled square
	        	    annot = createSquareAnnotation(canvas, adjusted_rect, fcs, false, false);

                 	    annot.put(PdfName.F, new PdfNumber(PdfAnnotation.PRINT));
			    page.addAnnotation(annot);
                            break;
                        case 4:
			    // Line
                            int adjusted_line_width;
			    PdfDictionary lineDict = null;

			    // A BS dictionary carrying W is attached only for widths other than 1; width 1
			    // keeps the default border.
			    if (1 != fcs.line_width) {
				// Adding Border Style Dictionary
                                lineDict = new PdfDictionary();

				lineDict.put(PdfName.W, new PdfNumber(fcs.line_width));
				adjusted_line_width = fcs.line_width;
			    } else
				adjusted_line_width = 1;
			    // Style 0 draws a plain line with no line endings.
			    annot = createLineAnnotation(canvas, adjusted_rect, fcs, pg_height, conv_factor, 0);
                            if (1 != adjusted_line_width)
                                annot.put(PdfName.BS, lineDict);	// Border Style Dictionary
                            annot.put(PdfName.F, new PdfNumber(PdfAnnotation.PRINT));
			    page.addAnnotation(annot);
                            break;
                        case 5:
                        // Ids 5 and 18 both give an unfilled ellipse.
                        case 18:
			    // Unfilled ellipse
			    annot = createCircleAnnotation(canvas, adjusted_rect, fcs, false);

                    	    annot.put(PdfName.F, new PdfNumber(PdfAnnotation.PRINT));
			    page.addAnnotation(annot);
                            break;
                        case 6:
			    annot = createCircleAnnotation(canvas, adjusted_rect, fcs, true);

                 	    annot.put(PdfName.IC, new PdfArray(new int[]{fcs.fred,fcs.fgreen,fcs.fblue}));
                    	    annot.put(PdfName.F, new PdfNumber(PdfAnnotation.PRINT));
			    page.addAnnotation(annot);
                            break;
                        case 7:
			    annot = createFreehandAnnotation(canvas, adjusted_rect, fcs, pg_height, conv_factor);

                    	    annot.put(PdfName.F, new PdfNumber(PdfAnnotation.PRINT));
		    	    page.addAnnotation(annot);
                            break;
			case 8:
		    	    // Places an image built from the record's text field on the page content; no
		    	    // annotation is added for this type.
		    	    addImageAnnot(canvas, adjusted_rect, fcs);
			    break;
                        case 9:
                            // A plain note annotation whose text is the record's text.
                            annot = new PdfTextAnnotation(adjusted_rect).setText(new PdfString(fcs.text));

                    	    annot.put(PdfName.F, new PdfNumber(PdfAnnotation.PRINT));
		    	    page.addAnnotation(annot);
                            break;
                        case 10:
			    // Unfilled polygon
	    		    annot = createPolygonAnnotation(canvas, adjusted_rect, fcs, pg_height, conv_factor, false);

                    	    annot.put(PdfName.F, new PdfNumber(PdfAnnotation.PRINT));
	            	    page.addAnnotation(annot);
                            break;
                        case 11:
			    annot = createPolygonAnnotation(canvas, adjusted_rect, fcs, pg_height, conv_factor, true);

                 	    annot.put(PdfName.IC, new PdfArray(new int[]{fcs.fred,fcs.fgreen,fcs.fblue}));
                    	    annot.put(PdfName.F, new PdfNumber(PdfAnnotation.PRINT));
	            	    page.addAnnotation(annot);
                            break;
                        case 12:
			    // Line with arrow
			    annot = createLineAnnotation(canvas, adjusted_rect, fcs, pg_height, conv_factor, 2);

                    	    annot.put(PdfName.F, new PdfNumber(PdfAnnotation.PRINT));
		    	    page.addAnnotation(annot);
                            break;
                        case 13:
			    // createTextAnnotation sets the canvas font and color but draws nothing; the
			    // annotation gets a zero-width border.
			    annot = createTextAnnotation(canvas, adjusted_rect, fcs, canvas);
			    PdfDictionary BorderStyle = new PdfDictionary();
			    BorderStyle.put(PdfName.W, new PdfNumber(0));
			    annot.put(PdfName.BS, BorderStyle);
                    	    annot.put(PdfName.F, new PdfNumber(PdfAnnotation.PRINT));
			    page.addAnnotation(annot);

                            break;
                        default:
                    } // End Switch
		}
		canvas.restoreState();
		fcs = fcs.next;
            }
	    // Closing writes all added streams and annotations into byte_stream before toByteArray
	    // reads it.
	    doc.close();
            result = byte_stream.toByteArray();
	    writer.close();
	    return result;
        }
	catch (Exception e) {
	    e.printStackTrace();
	}

	return result;
    }

    /**
     * Overwrites the image's width and height with the box size, which addImage uses to size it,
     * and places it inline at the box's bottom-left corner. Any failure, including unreadable
     * image data, is silently ignored.
     */
    private void addImageAnnot(PdfCanvas canvas, Rectangle saddle_rect, ANN_GRAPHIC_STRUCT ann_gfx) {
	try {
            ImageData nextImage = ImageDataFactory.create(ann_gfx.text);
            nextImage.setHeight((float)saddle_rect.getHeight());
            nextImage.setWidth((float)saddle_rect.getWidth());
            canvas.addImage(nextImage, saddle_rect.getLeft(), saddle_rect.getBottom(), true);
	}
	catch(Exception e) {
	}
    }

    /**
     * The 0..255 components are scaled to 0..1 for DeviceRGB.
     */
    private Color makeColor(int r, int g, int b) {
	// For example, a component of 128 becomes about 0.502.
	float[] rgb = new float[3];
	rgb[0] = r / 255.0f;
	rgb[1] = g / 255.0f;
	rgb[2] = b / 255.0f;
	return Color.makeColor(new PdfDeviceCs.Rgb(), rgb);
    }

    /**
     * Builds a line annotation between the first two freehnd points, scaled to points and flipped
     * in y. Style 2 adds an open arrow at the end and, for widths other than 1, a BS width. The AP
     * entry set here is an empty dictionary, and the canvas is only saved and restored.
     */
    private PdfAnnotation createLineAnnotation(PdfCanvas canvas, 
    	Rectangle saddle_rect, ANN_GRAPHIC_STRUCT ann_gfx, 
    	int pg_height, float conv_factor, int style)
    {
	int line_width = ann_gfx.line_width;
	float xPos = (float)ann_gfx.freehnd[0].x*conv_factor;
	// A point at y 300 pixels at 300 dpi on a 792-point page maps to 792 - 72 = 720.
	float yPos = (float)pg_height - (float)ann_gfx.freehnd[0].y*conv_factor;
	float x2 = (float)ann_gfx.freehnd[1].x*conv_factor;
	float y2 = (float)pg_height - (float)ann_gfx.freehnd[1].y*conv_factor;
	Color annColor = makeColor(ann_gfx.fred, ann_gfx.fgreen, ann_gfx.fblue);

	PdfLineAnnotation annot = new PdfLineAnnotation(saddle_rect, new float[]{xPos, yPos, x2, y2});
	annot.setColor(annColor);

        // Style 2 draws an arrow at the end of the line
        if (2 == style) {
            PdfArray array = new PdfArray();
            array.add(0, PdfName.None);
            // LE lists the start and end styles in that order: none at the start and an open arrow
            // at the end.
            array.add(1, new PdfName("OpenArrow"));

            annot.put(new PdfName("LE"), array);	// Line endings
	    if (1 != ann_gfx.line_width) {
	        PdfDictionary lineDict = new PdfDictionary();

		lineDict.put(PdfName.W, new PdfNumber(ann_gfx.line_width));
                annot.put(PdfName.BS, lineDict);	// Border Style Dictionary
	    }
	}

	PdfDictionary appearance = new PdfDictionary();
	try {
	    canvas.saveState();
	    canvas.restoreState();

	    // Assign stream to annotation
	    annot.put(PdfName.AP, appearance);
	} catch (Exception e) {
	    e.printStackTrace();
	}
        return annot;
    }

    /**
     * Reads data_size / 4 points from freehnd into a flat x,y array of data_size / 2 floats;
     * data_size 40 gives 10 points and 20 floats. Builds a polyline annotation over them and also
     * strokes the same path onto the page content.
     */
    private PdfAnnotation createFreehandAnnotation(PdfCanvas canvas, 
    	Rectangle saddle_rect, ANN_GRAPHIC_STRUCT ann_gfx, 
    	int pg_height, float conv_factor){

	Color annColor = makeColor(ann_gfx.fred, ann_gfx.fgreen, ann_gfx.fblue);

	float [][] points = new float[1][];
	int subscr = 0;
    	// One inner array holds all the coordinates as x0, y0, x1, y1 and so on.
    	points[0] = new float[ann_gfx.data_size/2];
	for (int i = 0; i < ann_gfx.data_size/4; i++) {
	    points[0][subscr] = (float)ann_gfx.freehnd[i].x*conv_factor;
	    points[0][subscr + 1] = pg_height - (float)ann_gfx.freehnd[i].y*conv_factor;
	    subscr += 2;
	}

	PdfPolyGeomAnnotation annot = PdfPolyGeomAnnotation.createPolyLine(saddle_rect, points[0]);
	annot.setColor(annColor);

	PdfDictionary appearance = new PdfDictionary();

	try 
	{
	    // Draw the freehand line on the page
	    canvas.setStrokeColorRgb(ann_gfx.fred, ann_gfx.fgreen, ann_gfx.fblue);
	    canvas.setLineWidth(ann_gfx.line_width);
	    canvas.moveTo(points[0][0], points[0][1]);
	    // Steps two floats at a time and starts again at the first point, so the first lineTo
	    // repeats the moveTo point.
	    for (int i = 0; i < ann_gfx.data_size/2; i += 2) {
	        canvas.lineTo(points[0][i], points[0][i + 1]);
	    }
	    canvas.stroke();
	    // Assign appearance to annotation
	    annot.put(PdfName.AP,appearance);
	} catch (Exception e) {
	    e.printStackTrace();
	}
        return annot;
    }

    /**
     * Same point conversion as the freehand case, but the path is closed and then filled or
     * stroked. The annotation is created as a polyline.
     */
    private PdfAnnotation createPolygonAnnotation(PdfCanvas canvas,
    		Rectangle saddle_rect, ANN_GRAPHIC_STRUCT ann_gfx, 
    		int pg_height, float conv_factor, boolean filled)
    {
	Color annColor = makeColor(ann_gfx.fred, ann_gfx.fgreen, ann_gfx.fblue);

	// Counts floats, not points: data_size 24 gives 6 points and 12 floats.
	int num_points = (2*(ann_gfx.data_size/4));
	float [] points = new float[num_points];
	int dex = 0;

	for (int i = 0; i < num_points/2; i++) {
	    points[dex] = (float)ann_gfx.freehnd[i].x*conv_factor;
	    points[dex+1] = (float)pg_height - (float)ann_gfx.freehnd[i].y*conv_factor;
	    dex += 2;
	}

	PdfPolyGeomAnnotation annot = PdfPolyGeomAnnotation.createPolyLine(saddle_rect, points);
	annot.setColor(annColor);
	PdfDictionary appearance = new PdfDictionary();

	try
	{
	    // Draw the polygon on the page
	    if (filled)
	    	canvas.setFillColorRgb(ann_gfx.fred, ann_gfx.fgreen, ann_gfx.fblue);
	    else
	        canvas.setStrokeColorRgb(ann_gfx.fred, ann_gfx.fgreen, ann_gfx.fblue);
	    canvas.setLineWidth(ann_gfx.line_width);
	    // With no points, the array is empty and points[0] throws ArrayIndexOutOfBoundsException,
	    // which the catch below prints.
	    canvas.moveTo(points[0], points[1]);
	    for (int j = 2; j < points.length; j += 2)
	        canvas.lineTo(points[j], points[j + 1]);
	    canvas.closePath();
	    if (filled)
	        canvas.fill();
	    else
	        canvas.stroke();
	    // Assign appearance to annotation
	    annot.put(PdfName.AP, appearance);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return annot;
    }

    /**
     * Builds a highlight markup annotation over the box with its own normal appearance: a form
     * XObject that fills the box in the record's color at 0.5 alpha through an ExtGState named
     * gs0. The QuadPoints given at creation are removed again before the appearance is set.
     */
    private PdfAnnotation createHighlightAnnotation(PdfCanvas canvas, Rectangle saddle_rect, ANN_GRAPHIC_STRUCT ann_gfx) {

	float[] highlightQuads = new float[]{
	    saddle_rect.getLeft(), saddle_rect.getTop(),
	    saddle_rect.getRight(), saddle_rect.getTop(),
	    saddle_rect.getLeft(), saddle_rect.getBottom(),
	    saddle_rect.getRight(), saddle_rect.getBottom()
		};
	Color highlightColor = makeColor(ann_gfx.fred, ann_gfx.fgreen, ann_gfx.fblue);

	PdfAnnotation highlightAnnot = null;

	highlightAnnot = 
		    PdfTextMarkupAnnotation.createHighLight(saddle_rect,
    			 	      highlightQuads);
	PdfDictionary fancyHiliteApp = new PdfDictionary();
	PdfDictionary pdfHiliteGS = new PdfDictionary();
	PdfDictionary pdfHiliteRes = new PdfDictionary();
	PdfDictionary pdfHiliteExtGstate = new PdfDictionary();
	PdfDictionary annotDict = (PdfDictionary)highlightAnnot.getPdfObject();
	PdfStream pdfSaddle = new PdfStream();
	byte [] contentBytes = null;

	PdfExtGState pdfHiliteGSObj = null;

	highlightAnnot.setColor(highlightColor);
	try {
	    // Create ExtGState to use for appearance stream
	    pdfHiliteGSObj = new PdfExtGState();
	    pdfHiliteGS.put(PdfName.AIS, new PdfBoolean(false));
	    pdfHiliteGS.put(PdfName.ca, new PdfNumber(0.5));
	    pdfHiliteGS.put(PdfName.BM, new PdfName("Normal"));
	    pdfHiliteGS.put(PdfName.Type, PdfName.ExtGState);
	    pdfHiliteExtGstate.put(new PdfName("gs0"), pdfHiliteGS);
	    pdfHiliteRes.put(PdfName.ExtGState, pdfHiliteExtGstate);
	    // BBox and Matrix are stored as one-element arrays holding a PdfLiteral, so each is
	    // written as raw text. BBox is the box in page coordinates, and the Matrix translates by
	    // minus its left and bottom.
	    String strBbox = String.format(" %f %f %f %f ", saddle_rect.getLeft(),
			saddle_rect.getBottom(), saddle_rect.getRight(), 
					    saddle_rect.getTop());
	    PdfLiteral coord = new PdfLiteral(strBbox);
	    String strMatrix = 
		    String.format(" 1 0 0 1 -%f -%f ", saddle_rect.getLeft(),
			saddle_rect.getBottom());
	    PdfLiteral matCoord = new PdfLiteral(strMatrix);
	    PdfArray arrCoord = new PdfArray(coord);
	    PdfArray matArr = new PdfArray(matCoord);
	    pdfSaddle.put(PdfName.FormType, new PdfNumber(1));
	    pdfSaddle.put(PdfName.Subtype, PdfName.Form);
	    pdfSaddle.put(PdfName.Resources, pdfHiliteRes);
	    pdfSaddle.put(PdfName.BBox, arrCoord);
	    pdfSaddle.put(PdfName.Matrix, matArr);
	    pdfSaddle.put(PdfName.FormType, new PdfNumber(1));
	    pdfSaddle.put(PdfName.Subtype, PdfName.Form);
	    annotDict.remove(PdfName.QuadPoints);

	    // Locale.US keeps a period as the decimal separator inside the content stream. Color
	    // 255,255,0 with a box from 100,700 to 200,720 gives "q /gs0 gs 1.0 1.0 0.0 rg 100.0 700.0
	    // 100.0 20.0 re f Q".
	    contentBytes =
		String.format(Locale.US, "q /gs0 gs %.1f %.1f %.1f rg %.1f %.1f %.1f %.1f re f Q", 
				ann_gfx.fred/255.0f, ann_gfx.fgreen/255.0f, 
				ann_gfx.fblue/255.0f,
				saddle_rect.getLeft(),
				saddle_rect.getBottom(),
				saddle_rect.getRight()-saddle_rect.getLeft(),
				saddle_rect.getTop()-saddle_rect.getBottom()
				 ).getBytes();
	    pdfSaddle.put(PdfName.Resources, pdfHiliteRes);
	    pdfSaddle.setData(contentBytes);
	    fancyHiliteApp.put(PdfName.N, pdfSaddle);
	    highlightAnnot.put(PdfName.AP, fancyHiliteApp);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return highlightAnnot;
    }

    /**
     * Builds a square annotation whose normal appearance is a form XObject with a Helvetica font
     * resource named Helv. The appearance paints the box filled (rg, f) or outlined (RG, s) in the
     * record's color. When annTags is non-empty it then writes the first tag at the box's
     * lower-left corner in 12-point Helvetica.
     */
    private PdfAnnotation createSquareAnnotation(
    		PdfCanvas canvas, Rectangle saddle_rect,
    		ANN_GRAPHIC_STRUCT ann_gfx, boolean fill, boolean redraw) {

	PdfDictionary ap = new PdfDictionary();
	PdfDictionary smallResources = new PdfDictionary();
	PdfDictionary rsrcFontDict = new PdfDictionary();
	PdfDictionary hub = new PdfDictionary();
	PdfStream appearance = new PdfStream();
	PdfName rsrcFontName = null;
	Color annColor = makeColor(ann_gfx.fred, ann_gfx.fgreen, ann_gfx.fblue);

        PdfAnnotation annSquare = new PdfSquareAnnotation(saddle_rect);

	annSquare.setColor(annColor);
	try {
	    // Create appearance stream font resources
	    rsrcFontName = new PdfName("Helv");

	    String strBbox = String.format(" %.1f %.1f %.1f %.1f ", saddle_rect.getLeft(), saddle_rect.getBottom(), saddle_rect.getRight(), saddle_rect.getTop());
	    PdfLiteral coord = new PdfLiteral(strBbox);
	    String strMatrix = String.format(" 1 0 0 1 -%.1f -%.1f ", saddle_rect.getLeft(), saddle_rect.getBottom());
	    PdfLiteral matCoord = new PdfLiteral(strMatrix);
	    PdfArray arrCoord = new PdfArray(coord);
	    PdfArray matArr = new PdfArray(matCoord);
	    rsrcFontDict.put(PdfName.BaseFont, new PdfName("Helvetica"));
	    rsrcFontDict.put(PdfName.Subtype, PdfName.Type1);
	    rsrcFontDict.put(PdfName.Type, PdfName.Font);
	    rsrcFontDict.put(PdfName.Encoding, PdfName.WinAnsiEncoding);
	    rsrcFontDict.put(PdfName.Name, rsrcFontName);
	    hub.put(rsrcFontName, rsrcFontDict);
	    smallResources.put(PdfName.Font, hub);
	    appearance.put(PdfName.BBox, arrCoord);
	    appearance.put(PdfName.Matrix, matArr);
	    appearance.put(PdfName.FormType, new PdfNumber(1));
	    appearance.put(PdfName.Subtype, PdfName.Form);
	    appearance.put(PdfName.Resources, smallResources);

	    // For a filled red box this gives "q 1.0 0.0 0.0 rg ", and the next part gives something
	    // like " 100.0 700.0 50.0 20.0 re f Q ". Both use the default locale's number format.
	    byte [] contentBytes = 
		String.format("q %.1f %.1f %.1f %s ", java.lang.Double.valueOf(ann_gfx.fred/255.00),
					java.lang.Double.valueOf(ann_gfx.fgreen/255.00),
					java.lang.Double.valueOf(ann_gfx.fblue/255.00),
					java.lang.String.valueOf(fill?"rg":"RG")).getBytes();
	    byte [] contentRectBytes = 
		String.format(" %.1f %.1f %.1f %.1f re %s Q ", 
					java.lang.Float.valueOf(saddle_rect.getLeft()), 
					java.lang.Float.valueOf(saddle_rect.getBottom()), 
					java.lang.Float.valueOf(saddle_rect.getWidth()), 
					java.lang.Float.valueOf(saddle_rect.getHeight()),
					java.lang.String.valueOf(fill?"f":"s")
						).getBytes();
	    byte[] foregroundcolor = null;

	    // foregroundcolor opens a second q: white text for a 0,0,0 box and black text for every
	    // other color.
	    if ((0 == ann_gfx.fred) && (0 == ann_gfx.fgreen) && (0 == ann_gfx.fblue)) 
		foregroundcolor = "q 1 1 1 rg ".getBytes();
	    else if ((ann_gfx.fred > 250) && (ann_gfx.fgreen > 250) && (ann_gfx.fblue > 250)) 
		foregroundcolor = "q 0 0 0 rg ".getBytes();
	    else 
		foregroundcolor = "q 0 0 0 rg ".getBytes();

	    byte[] bodyBytes = null;
	    // bodyBytes ends with the Q that closes the text q, and without tags it is that Q alone,
	    // so the q and Q in the stream stay paired.
	    if (null != ann_gfx.annTags && !ann_gfx.annTags.isEmpty()) {
		bodyBytes = String.format(" BT /Helv 12 Tf %.1f %.1f Td (%s) Tj ET Q",
					  java.lang.Float.valueOf(saddle_rect.getLeft()), 
					java.lang.Float.valueOf(saddle_rect.getBottom()), 
					ann_gfx.annTags.elementAt(0)).getBytes();
	    } else {
		bodyBytes = "Q ".getBytes();
	    }
	    
		// The four parts are joined in order into one content array.
		byte[] byteData = new byte[contentBytes.length
				+ contentRectBytes.length
				+ foregroundcolor.length
				+ bodyBytes.length];
		int range = 0;
		System.arraycopy(contentBytes, 0, byteData, range, contentBytes.length);
		range += contentBytes.length;
		System.arraycopy(contentRectBytes, 0, byteData, range, contentRectBytes.length);
		range += contentRectBytes.length;
		System.arraycopy(foregroundcolor, 0, byteData, range, foregroundcolor.length);
		range += foregroundcolor.length;
		System.arraycopy(bodyBytes, 0, byteData, range, bodyBytes.length);
	    appearance.setData(byteData);
            ap.put(PdfName.N, appearance);
	    annSquare.put(PdfName.AP, ap);
	    annSquare.put(PdfName.Type, PdfName.Annot);
	} catch (Exception e) {
	}

	// We are done setting characteristics.
        return annSquare;
    }

    /**
     * Draws an ellipse inscribed in the box as four Bezier curves on the page content and returns
     * a circle annotation with an empty AP dictionary.
     */
    private PdfAnnotation createCircleAnnotation(
    		PdfCanvas canvas, Rectangle saddle_rect, 
    		ANN_GRAPHIC_STRUCT ann_gfx, boolean fill) {

	Color annColor = makeColor(ann_gfx.fred, ann_gfx.fgreen, ann_gfx.fblue);

        PdfAnnotation annCircle = new PdfCircleAnnotation(saddle_rect);
	annCircle.setColor(annColor);
	float canvasLeft = saddle_rect.getLeft();
	float canvasBottom = saddle_rect.getBottom();
	float canvasWidth = saddle_rect.getWidth();
	float canvasHeight = saddle_rect.getHeight();

	float radius_x = canvasWidth/2.0f;
	float radius_y = canvasHeight/2.0f;
	// Each control point sits width/4.5 or height/4.5 in from a box corner along its side; a
	// 90-point-wide box puts them 20 points in.
	float magic_num_x = canvasWidth/4.5f;
	float magic_num_y = canvasHeight/4.5f;
	PdfDictionary appearance = new PdfDictionary();

	try {
	    // Draw the ellipse on the page
	    if (fill)
	    	canvas.setFillColorRgb(ann_gfx.fred, ann_gfx.fgreen, ann_gfx.fblue);
	    else
	        canvas.setStrokeColorRgb(ann_gfx.fred, ann_gfx.fgreen, ann_gfx.fblue);
	    canvas.setLineWidth(ann_gfx.line_width);
	    canvas.moveTo(canvasLeft + radius_x, canvasBottom + canvasHeight);
	    canvas.curveTo(canvasLeft + canvasWidth - magic_num_x,
			canvasBottom + canvasHeight, canvasLeft + canvasWidth,
			    canvasBottom + canvasHeight - magic_num_y,
				canvasLeft + canvasWidth, canvasBottom + radius_y);
	    canvas.curveTo(canvasLeft + canvasWidth,
	        canvasBottom + magic_num_y, canvasLeft + canvasWidth - magic_num_x,
	        canvasBottom, canvasLeft + radius_x, canvasBottom);
	    canvas.curveTo(canvasLeft + magic_num_x, canvasBottom, canvasLeft,
	        canvasBottom + magic_num_y, canvasLeft, canvasBottom + radius_y);
	    canvas.curveTo(canvasLeft, canvasBottom + canvasHeight - magic_num_y,
			canvasLeft + magic_num_x, canvasBottom + canvasHeight,
			    canvasLeft + radius_x, canvasBottom + canvasHeight);
	    canvas.closePath();
	    if (fill) {
	     	canvas.fill();
	    } else {
	        canvas.stroke();
	    }
	    // Assign appearance to annotation
	    annCircle.put(PdfName.AP, appearance);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	// We are done setting characteristics.
        return annCircle;
    }

    /**
     * Sets a font on text_canvas, mapped from the record's font name and bold and italic flags, at
     * font_height minus 3 (15 gives 12), together with the fill color. Then returns a note
     * annotation carrying the record's text with a white color entry; nothing is drawn.
     */
    private PdfAnnotation createTextAnnotation(
    		PdfCanvas canvas, Rectangle saddle_rect,
    		ANN_GRAPHIC_STRUCT ann_gfx, PdfCanvas text_canvas) {

	Color annColor = makeColor(ann_gfx.fred, ann_gfx.fgreen, ann_gfx.fblue);
	boolean bold = ann_gfx.bold > 0;
	boolean italic = ann_gfx.italic > 0;
	String iTextFontName = mapStandardFontName(ann_gfx.font_name, bold, italic);

	try {
	    // On a font failure the trace is printed and the method goes on with the canvas font
	    // unchanged.
	    text_canvas.setFontAndSize(
		    PdfFontFactory.createFont(iTextFontName, "Cp1252", false),
		    ann_gfx.font_height - 3);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	text_canvas.setFillColor(annColor);

	PdfTextAnnotation annText = new PdfTextAnnotation(saddle_rect);
	annText.setText(new PdfString(ann_gfx.text));
	annText.setColor(Color.WHITE);
	return annText;
    }

    /**
     * True when the catalog has a Collection entry. A missing license sets -55 and a parse error
     * sets -38; both return false.
     */
    public static boolean isPortfolio(byte[] pdoc, int status[]) {

        boolean result = false;

	PdfReader reader = null;

        ByteArrayInputStream pdf_stream = new ByteArrayInputStream(pdoc);

	try {
	    if (!itext.loadLicense(0)) {
		status[0] = -55;
		return result;
	    }

	    reader = new PdfReader(pdf_stream);
	    reader.setCloseStream(true);
	    // Only the catalog is inspected, so no page is parsed.
	    PdfDocument doc = new PdfDocument(reader);
	    if (doc.getCatalog().getPdfObject().containsKey(PdfName.Collection))
		result = true;
	    doc.close();
	} catch (Exception e) {
            status[0] = -38;
	}

        return result;
    }

    @Override
    public boolean isXFA(SnbdFileio buf, int err_stat[]) {
	byte[] doc_buffer = new byte[buf.getLength()];
        int bytes_read;

        bytes_read = buf.readFully(doc_buffer, 0, buf.getLength());
        // An empty read returns false without touching err_stat.
        if (bytes_read > 0) {
            return hasXfaForm(doc_buffer, err_stat);
        }

	return false;
    }

    // Checks for XFA
    private boolean hasXfaForm(byte[] pdoc, int status[]) {

        // Uses the XFA key (type 2). When that key cannot be loaded, false comes back with status
        // unchanged, so every document then looks non-XFA to the callers.
        boolean result = false;

	PdfReader reader = null;
        ByteArrayInputStream pdf_stream = new ByteArrayInputStream(pdoc);

	try {
	    if (!itext.loadLicense(2))
                return result;

	    reader = new PdfReader(pdf_stream);
	    reader.setCloseStream(true);
	    PdfDocument doc = new PdfDocument(reader);
	    XfaForm xfa_form = new XfaForm(doc);
	    // isXfaPresent decides; a parse failure instead sets -38 and leaves the result false.
	    if ((null != xfa_form) && xfa_form.isXfaPresent()) {
		result = true;
	    }
	    doc.close();
	} catch (Exception e) {
            status[0] = -38;
	}

        return result;
    }

    /**
     * This function flattens the XFA form of a document.
     *
     * @param xbuf
     * SnbdFileio w/ document to be flattened.
     *
     * @return byte []
     *
     */
    @Override
    public byte[] flattenXFA(SnbdFileio xbuf, int status[]) {
	// Delegates with no facade, so the three-argument version creates its own Snowbnd.
	return flattenXFA(null, xbuf, status);
    }


    /**
     * This function flattens the XFA form of a document.
     *
     * @param snbd
     * Instance of the SDK facade, or null to create one.
     *
     * @param xbuf
     * SnbdFileio w/ document to be flattened.
     *
     * @return byte []
     *
     */
    public byte[] flattenXFA (Snowbnd snbd, SnbdFileio xbuf, int status[]) 
    {
        // Needs both an XFA product on the facade (-59 otherwise) and the XFA library key.
        // Flattens to a tagged static PDF with XMP metadata, using screen view mode. Any exception
        // sets -62 and returns null; an empty read or missing key returns null with status
        // unchanged.
        byte [] result = null;
	Snowbnd mine = null;

	try {
	    if (null != snbd)
	        mine = snbd;
	    else
	        mine = new Snowbnd();

	    if (!mine.isProductValid("XFA")) {
	        status[0] = -59;
	        return null;
	    }

	    byte[] doc_buffer = new byte[xbuf.getLength()];
	    // Calls seek(0, 0) before reading, since callers such as extractPage have already read the
	    // source once.
	    xbuf.seek(0, 0);
            if (0 < xbuf.readFully(doc_buffer, 0, xbuf.getLength())) {
	        if (!itext.loadLicense(2))
	            return result;

	        ByteArrayInputStream dstream=new ByteArrayInputStream(doc_buffer);
	        ByteArrayOutputStream out=new ByteArrayOutputStream();

	        XFAFlattenerProperties properties = new XFAFlattenerProperties()
                    .setPdfVersion('7')
                    .createXmpMetaData()
                    .setTagged()
                    .setMetaData(new MetaData()
                                   .setAuthor("Acme Imaging")
                                   .setLanguage("EN"));

        	// These font settings embed external fonts and use the document's own non-XFA fonts.
        	XFAFontSettings xfaFontSettings = new XFAFontSettings()
                    .setEmbedExternalFonts(true);
        	xfaFontSettings.setUseDocumentNotXFAFonts(true);
		XFAFlattener flattener
		= new XFAFlattener()
			.setFontSettings(new XFAFontSettings()
                                         .setEmbedExternalFonts(true))
			.setFlattenerProperties(properties)
			.setViewMode(XFAFlattener.ViewMode.SCREEN);
		// This replaces the settings passed in the builder chain above, so only xfaFontSettings
		// applies.
		flattener.setFontSettings(xfaFontSettings);
		flattener.flatten(dstream,out);
		result = out.toByteArray();
	    }
	}catch(Exception e) {
	    status[0] = -62;
        }

	return result;
    }

    /**
     * Same arithmetic as convertAnnRect, but returns an iText Rectangle built from x, y, width and
     * height.
     */
    private Rectangle convertAnnRectToPdf(SANN_RECT ann_rec, int height, int dpi) {

	float adjust = 72.0f/dpi;

	int x = (int)((float)ann_rec.left*adjust);
	int width = (int)((float)(ann_rec.right - ann_rec.left)*adjust);
	int height_rect = (int)((float)(ann_rec.bottom - ann_rec.top)*adjust);
	int y = (int)((float)height*adjust) - (int)((float)ann_rec.bottom*adjust);

	return new Rectangle(x, y, width, height_rect);
    }

    // Draws filled boxes (and their first tag text, when draw_all is set)
    // directly into the page content, taking the page rotation into account.
    private byte[] drawAnnotAppearances(SnbdFileio source, SnowAnn ann,
    					int page_num, boolean draw_all) {
	// page_num is 1-based.
	byte[] result = null;

	try {
	    byte[] pdocread = new byte[source.getLength()];
	    int bytesRead = source.readFully(pdocread, 0, source.getLength());
	    // When the license is missing and readFully did not report a negative count, the raw
	    // source bytes come back unchanged.
	    if (!itext.loadLicense(0) && bytesRead >= 0)
		return pdocread;

	    ByteArrayInputStream pdf_stream = new ByteArrayInputStream(pdocread);
	    ByteArrayOutputStream byte_stream = new ByteArrayOutputStream(1000);
	    PdfReader reader = new PdfReader(pdf_stream);
	    reader.setCloseStream(true);
	    PdfWriter writer = new PdfWriter(byte_stream);
	    PdfDocument doc = new PdfDocument(reader, writer);
	    doc.setCloseReader(true);
	    PdfPage page = doc.getPage(page_num);

	    // Same q and Q wrapping as in addAnnotsToPage, so each added stream starts from the
	    // default graphics state.
	    if (page.getContentStreamCount() == 1 && hasBalancedGraphicsState(page)) {
		page.newContentStreamBefore().setData("q ".getBytes());
		page.newContentStreamAfter().setData("Q ".getBytes());
	    }

	    Rectangle cropBox = page.getCropBox();
	    int rotation = page.getRotation();
	    for (ANN_GRAPHIC_STRUCT fcs = ann.ann_fcs; null != fcs; fcs = fcs.next) {
		// draw_all draws every record; otherwise only records with graphic_id 1 are drawn, as
		// filled boxes without text.
		if (draw_all || fcs.graphic_id == 1) {
		    Rectangle adjusted_rect = convertAnnRectToPdf(fcs.rc, ann.ann_height, ann.ann_dpi);
		    float[] rgb = new float[3];
		    rgb[0] = fcs.fred / 255.0f;
		    rgb[1] = fcs.fgreen / 255.0f;
		    rgb[2] = fcs.fblue / 255.0f;
		    Color boxColor = Color.makeColor(new PdfDeviceCs.Rgb(), rgb);
		    // Each record gets a fresh content stream after the page's existing ones, drawn with
		    // the page's resources.
		    PdfCanvas canvas = new PdfCanvas(page.newContentStreamAfter(), page.getResources(), doc);
		    canvas.saveState();
		    canvas.setFillColor(boxColor);
		    new AffineTransform();
		    canvas.saveState();
		    // The box is given in unrotated page space, and for Rotate 90, 180 or 270 the matrix
		    // maps it onto the page. At 90 the matrix (0, 1, -1, 0, right, 0) sends (x, y) to
		    // (right - y, x). Any other rotation value draws with no transform.
		    switch (rotation) {
			case 0:
			    new AffineTransform(1.0, 0.0, 0.0, 1.0, 0.0, 0.0);
			    break;
			case 90:
			    canvas.concatMatrix(new AffineTransform(0.0, 1.0, -1.0, 0.0, cropBox.getRight(), 0.0));
			    break;
			case 180:
			    canvas.concatMatrix(new AffineTransform(-1.0, 0.0, 0.0, -1.0, cropBox.getRight(),
				    cropBox.getTop()));
			    break;
			case 270:
			    canvas.concatMatrix(new AffineTransform(0.0, -1.0, 1.0, 0.0, 0.0, cropBox.getTop()));
			    break;
			default:
			    break;
		    }
		    canvas.rectangle(adjusted_rect);
		    canvas.fill();
		    // Pops the rotation matrix, so the text below is placed with hand-mapped coordinates
		    // instead.
		    canvas.restoreState();

		    if (draw_all && null != fcs.annTags && !fcs.annTags.isEmpty()) {
			// The text is drawn in the inverse of the box color
			rgb[0] = (255 - fcs.fred) / 255.0f;
			rgb[1] = (255 - fcs.fgreen) / 255.0f;
			rgb[2] = (255 - fcs.fblue) / 255.0f;
			Color textColor = Color.makeColor(new PdfDeviceCs.Rgb(), rgb);
			PdfFont font = PdfFontFactory.createFont("Helvetica");
			canvas.setFillColor(textColor);
			float text_x = 0.0f;
			float text_y = 0.0f;
			switch (rotation) {
			    case 0:
				// With rotation 0, a box at 100,600 of size 80 by 40 gives the center 140, 620.
				text_x = adjusted_rect.getX() + adjusted_rect.getWidth() / 2.0f;
				text_y = adjusted_rect.getY() + adjusted_rect.getHeight() / 2.0f;
				break;
			    case 90:
				text_y = adjusted_rect.getX() + adjusted_rect.getWidth() / 2.0f;
				text_x = cropBox.getWidth() - (adjusted_rect.getY() + adjusted_rect.getHeight() / 2.0f);
				break;
			    case 180:
				text_x = cropBox.getWidth() - adjusted_rect.getX() - adjusted_rect.getWidth() / 2.0f;
				text_y = cropBox.getHeight() - adjusted_rect.getY() - adjusted_rect.getHeight() / 2.0f;
				break;
			    case 270:
				text_y = cropBox.getHeight() - (adjusted_rect.getX() + adjusted_rect.getWidth() / 2.0f);
				text_x = adjusted_rect.getY() + adjusted_rect.getHeight() / 2.0f;
				break;
			    default:
				break;
			}
			// A layout canvas bounded by the box; showTextAligned centers the first tag both ways
			// on the computed point at angle 0.
			Canvas layoutCanvas = new Canvas(canvas, doc, adjusted_rect);
			layoutCanvas.setFont(font)
				.showTextAligned(fcs.annTags.elementAt(0), text_x, text_y,
					TextAlignment.CENTER, VerticalAlignment.MIDDLE, 0.0f);
			layoutCanvas.close();
		    }
		    // Matches the saveState taken before the fill color was set.
		    canvas.restoreState();
		}
	    }
	    doc.close();
	    result = byte_stream.toByteArray();
	    writer.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return result;
    }

    /**
     * Writes the text start into x_pos[0] and y_pos[0], always 18 points in from the left.
     * Position 0 is 18 below the top minus three quarters of the font size, 1 is near mid-height,
     * and 2 is 18 above the bottom; other values leave the arrays untouched. On a 612 by 792 page
     * with font 24, position 0 gives y 792 - 18 - 18 = 756 and position 1 gives 396 - 6 = 390.
     */
    private void setWatermarkPosition(
    	Rectangle saddle_rect, int where_on_page, 
    	int [] x_pos, int [] y_pos, int font_size) {

	// Position
	final short POSITION_TOP_LEFT = 0;
	final short POSITION_CENTER = 1;
	final short POSITION_BOTTOM_LEFT = 2;

	switch(where_on_page) {
	    case POSITION_TOP_LEFT:
		x_pos[0] = (int)(saddle_rect.getLeft() + 18);
		y_pos[0] = (int)(saddle_rect.getTop() - 18 - font_size*.75);
		break;
	    case POSITION_CENTER:
		x_pos[0] = (int)(saddle_rect.getLeft() + 18);
		y_pos[0] = (int)((saddle_rect.getTop() 
					- saddle_rect.getBottom())/2.0f) 
				- (int)(font_size*.25);
		break; 
	    case POSITION_BOTTOM_LEFT:
		x_pos[0] = (int)(saddle_rect.getLeft() + 18);
		y_pos[0] = (int)(saddle_rect.getBottom() + 18);
		break;
	}
    }

    /**
     * Writes each map entry into the Info dictionary as a string built from the value's bytes.
     * Title, Author, Subject and Keywords go to their standard keys, ModDate and CreationDate are
     * ignored, and any other name becomes a custom key. Status is -55 for an empty read or missing
     * license and 42 on an exception.
     */
    public byte[] addInfoDict(SnbdFileio source, HashMap<String, byte[]> dict, int status[])
    {
	byte[] result = null;
	PdfReader reader = null;
	ByteArrayOutputStream byte_stream = null;
	ByteArrayInputStream pdf_stream = null;
        PdfWriter writer = null;
        PdfDocument doc = null;

	try {
	    byte[] doc_buffer = new byte[source.getLength()];
            if (0 < source.readFully(doc_buffer, 0, source.getLength())
        	    && itext.loadLicense(0)) {

	        byte_stream = new ByteArrayOutputStream();
	        pdf_stream = new ByteArrayInputStream(doc_buffer);
	        writer = new PdfWriter(byte_stream);

	        reader = new PdfReader(pdf_stream);
	        reader.setUnethicalReading(true);
	        reader.setCloseStream(true);
	        doc = new PdfDocument(reader, writer);
	        doc.setCloseReader(true);
	        doc.setCloseWriter(true);

	        PdfDocumentInfo info = null;
		PdfDocumentInfo doc_info = doc.getDocumentInfo();
		if (doc_info != null) {
		    info = doc_info;
		    PdfDictionary pdf_catalog = ((PdfDictionary)info.getPdfObject());
		    Iterator<Map.Entry<String, byte[]>> iterator =
				dict.entrySet().iterator();

		    while(iterator.hasNext()) {
			Map.Entry<String, byte[]> pair =
				(Map.Entry<String, byte[]>)iterator.next();
			String element_name = pair.getKey();

			// Names are matched exactly and case-sensitively, so "title" becomes a custom key
			// rather than Title.
			if (0 == element_name.compareTo("Title")) {
			    pdf_catalog.put(PdfName.Title, new PdfString(pair.getValue()));
			    continue;
			}
			if (0 == element_name.compareTo("Author")) {
			    pdf_catalog.put(PdfName.Author, new PdfString(pair.getValue()));
			    continue;
			}
			if (0 == element_name.compareTo("Subject")) {
			    pdf_catalog.put(PdfName.Subject, new PdfString(pair.getValue()));
			    continue;
			}
			if (0 == element_name.compareTo("Keywords")) {
			    pdf_catalog.put(PdfName.Keywords, new PdfString(pair.getValue()));
			    continue;
			}
			if ((0 == element_name.compareTo("ModDate")) ||
			     (0 == element_name.compareTo("CreationDate"))) {
			    continue;
			}

		        // new PdfName accepts any string, so a key with spaces is stored as given.
		        pdf_catalog.put(new PdfName(element_name),
					new PdfString(pair.getValue()));
	            }
		}	

		// toByteArray runs after the close so the buffer holds the complete file.
		doc.close();
                writer.close();
                result = byte_stream.toByteArray();
            } else {
		status[0] = -55;
            }
	}
	catch(Exception e) {
	    e.printStackTrace();
	    status[0] = 42;
	}

        return result;
    }

    /**
     * <p>Adds the given XMP metadata stream to the PDF catalog. An existing
     * metadata stream is only replaced when flags is
     * OVERWRITE_EXISTING_METADATA.
     * </p>
     * @param source
     * 				The SnbdFileio source buffer
     * @param metadata
     * 			metadata to be added
     * @param flags
     * 			OVERWRITE_EXISTING_METADATA or 0
     * @return byte []
     */
    public byte[]  addMetaData(SnbdFileio source, byte[]  metadata, int flags, int status[])
    {
        // Adds the given XMP bytes as the catalog's Metadata stream. Status is -55 for an empty
        // read or missing license; exceptions are only printed and return null.
        byte []  result = null;
        PdfReader reader = null;
	ByteArrayOutputStream  byte_stream = null;
	ByteArrayInputStream pdf_stream = null;
        PdfWriter writer = null;
        PdfDocument doc = null;
	try {
	    byte [] doc_buffer = new byte[source.getLength()];
            if(0 < source.readFully(doc_buffer, 0, source.getLength())
        	    && itext.loadLicense(0)) {

	        byte_stream = new ByteArrayOutputStream();
	        pdf_stream = new ByteArrayInputStream(doc_buffer);
	        writer = new PdfWriter(byte_stream);

	        reader = new PdfReader(pdf_stream);
	        reader.setUnethicalReading(true);
	        reader.setCloseStream(true);
	        doc = new PdfDocument(reader, writer);
	        doc.setCloseReader(true);
	        doc.setCloseWriter(true);

	        PdfCatalog catalog = doc.getCatalog();
	        // A document with no metadata always receives the new stream, whatever flags holds.
	        if(!((PdfDictionary)catalog.getPdfObject()).containsKey(PdfName.Metadata)) {
		    PdfStream metaDataStream = new PdfStream(metadata);
		    catalog.put(PdfName.Metadata, metaDataStream);
		} else {
            		// Compared with ==, so only the exact value OVERWRITE_EXISTING_METADATA
            		// replaces an existing stream; that bit combined with any other bit keeps the
            		// old stream.
            		if (flags == OVERWRITE_EXISTING_METADATA) {
			    PdfStream metaDataStream = new PdfStream(metadata);
			    catalog.put(PdfName.Metadata, metaDataStream);
			}
		}

		doc.close();
		writer.close();
		result = byte_stream.toByteArray();
            } else {
	        status[0] = -55;
            }
	}
	catch(Exception e) {	
	    e.printStackTrace();
	}
        return result;
    }



    /**
     * This method returns PDF metadata that is present in the provided input file
     *
     * @param source - SnbdFileio
     *               Data source is encapsulated by this SnbdFileio
     * @param element_name - byte[]
     *               Name of the element to return
     *
     * @return byte HashMap<String, byte[]>
     *               Returns a HashMap of MetaData objects
     *
     */
    public HashMap<String,byte[]> getPDFInfoDict(SnbdFileio source, byte[] element_name, int status[])
    {

        // Returns a map from key name to value bytes: the requested element_name when present,
        // ModDate and CreationDate, and Title, Author, Subject, Creator and Producer when set.
        // Returns null on a negative read or missing license (-55) or on an error (status 14).
        PdfReader reader= null;
        ByteArrayInputStream pdf_stream = null;

        HashMap<String, byte[]> info = null;
        try {
            byte[] doc_buffer = new byte[source.getLength()];

	    // Unlike the other methods, 0 <= accepts an empty read; the parse that follows then fails
	    // and sets 14.
	    if (0 <= source.readFully(doc_buffer, 0, source.getLength())) {
            	if (!itext.loadLicense(0)) {
                    status[0] = -55;
                    return info;
            	}
	    } else {
		status[0] = -55;
		return info;
	    }

            pdf_stream = new ByteArrayInputStream(doc_buffer);
            reader = new PdfReader(pdf_stream);
	    reader.setUnethicalReading(true);
	    reader.setCloseStream(true);
            PdfDocument doc = new PdfDocument(reader);
	    doc.setCloseReader(true);

            PdfDocumentInfo doc_info = null;
            doc_info = doc.getDocumentInfo();

            if (doc_info != null)
	    {
                info = new HashMap<String,byte[]>();
                PdfDictionary pdf_catalog = ((PdfDictionary)doc_info.getPdfObject());
                if (element_name !=null)
		{
                    // The requested key is stored in the map under its own name, as given.
                    PdfName element = new PdfName(element_name);
                    if (pdf_catalog.containsKey(element))
		    {
                        // getAsString returns null for a value that is not a string, and the
                        // getValue call then throws, which gives status 14.
                        PdfString value = pdf_catalog.getAsString(element);
			String tmp = value.getValue();
			if (tmp != null)  
			{
                            info.put(new String(element_name), tmp.getBytes());
			}
                    }
		}
		
		// Dates are returned as the raw PDF date strings, encoded with the platform default
		// charset.
		if (pdf_catalog.containsKey(PdfName.ModDate))
		{
                    PdfString value = pdf_catalog.getAsString(PdfName.ModDate);
		    String tmp = value.getValue();
		    if (tmp != null){
                        info.put("ModDate", tmp.getBytes());
		    }
		}

		if (pdf_catalog.containsKey(PdfName.CreationDate))
		{
                    PdfString value = pdf_catalog.getAsString(PdfName.CreationDate);
		    String tmp = value.getValue();
		    if (tmp != null){
                        info.put("CreationDate", tmp.getBytes());
		    }
		}
		
		String tmp = doc_info.getTitle();
		if (tmp != null)
		{
		    info.put("Title", tmp.getBytes());
		}

		tmp = doc_info.getAuthor();
		if (tmp != null)
		{
		    info.put("Author", tmp.getBytes());
		}
		
		tmp = doc_info.getSubject();
		if (tmp != null)
		{
		    info.put("Subject", tmp.getBytes());
		}
		
		tmp = doc_info.getCreator();
		if (tmp != null)
		{
		    info.put("Creator",tmp.getBytes());
		}
		
		tmp = doc_info.getProducer();
		if (tmp != null)
		{
		    info.put("Producer",tmp.getBytes());
		}
		
            }
	    doc.close();
        } catch (Exception e) {
	    e.printStackTrace();
	    status[0] = 14;
        }

        return info;
    }

    public byte[] getXMPMetaData(SnbdFileio source, int status[])
    {
        // Returns the catalog's Metadata stream bytes as stored, or null when there is none or on
        // an error. Empty input and a missing license set -55.
        byte [] result = null;
	PdfReader reader = null;

	try {
	    byte[] doc_buffer = new byte[source.getLength()];
            if (0 < source.readFully(doc_buffer, 0, source.getLength())) {
		if (!itext.loadLicense(0)) {

                    status[0] = -55;
                    return result;
		}
            } else {
            	status[0] = -55;
            	return result;
            }
	    
	    ByteArrayInputStream pdf_stream = new ByteArrayInputStream(doc_buffer);
	    reader = new PdfReader(pdf_stream);
	    reader.setUnethicalReading(true);
	    reader.setCloseStream(true);
            PdfDocument doc = new PdfDocument(reader);
	    doc.setCloseReader(true);
	    // Nothing is written, so only a reader is opened.
	    result = doc.getXmpMetadata();
            doc.close();
	}
        catch(Exception e) {
		e.printStackTrace();
	}
        return result;
    }

    @Override
    public byte[] addWatermark(
                SnbdFileio watermark_source, int which_page_to_mark,
                String watermark_text, String fontname, int fontsize,
		int position, int angle, int rgb_color,
                boolean use_overlay )
    {

	// Draws watermark_text on page which_page_to_mark, which is 1-based because it goes straight
	// to getPage. The text uses one of the standard fonts, at a position from setWatermarkPosition
	// and an angle of 0, 90 or the page diagonal. use_overlay adds 50% fill opacity with multiply
	// blending. Returns null on a missing license, an empty read or any error.
	final int POSITION_BOTTOMLEFT = 2;
	final int ANGLE_0_DEGREES = 0;
	final int ANGLE_90_DEGREES = 1;
	final int ANGLE_45_DEGREES = 2;

	int [] x_pos = new int[1];
	int [] y_pos = new int[1];
        byte[] result = null;
        ByteArrayInputStream watermark_stream;
        ByteArrayOutputStream baos;
        PdfDocument document;

        try {
            byte [] watermark_data = new byte[watermark_source.getLength()];
            watermark_source.seek(0, 0);
            if (0 < watermark_source.readFully
                        (watermark_data, 0, watermark_source.getLength()))
	    {
		if (!itext.loadLicense(0)) {
                    return result;
		}

                watermark_stream =
                         new ByteArrayInputStream(watermark_data);
	        PdfReader reader = new PdfReader(watermark_stream);
	        reader.setUnethicalReading(true);
	        reader.setCloseStream(true);
                baos = new ByteArrayOutputStream();
                PdfWriter pdf_writer = new PdfWriter(baos);
                document = new PdfDocument(reader, pdf_writer);
		document.setCloseReader(true);
                // Use which_page_to_mark to pick page
		PdfCanvas canvas = new PdfCanvas(document.getPage(which_page_to_mark));
                // The page size drives both the position and the diagonal angle.
                Rectangle psize = document.getPage(which_page_to_mark).getPageSize();
		setWatermarkPosition(psize, position, x_pos, y_pos, fontsize);
                //
                // Now ready to create a new watermark
                //
                // Determine "standard" angle = arctan(height/width)
                double barf =
                    (double)psize.getHeight()/psize.getWidth();
                // The diagonal angle in degrees; atan(792 / 612) is about 52.3 on a letter page.
                double vroom =
                    Math.toDegrees(Math.atan(barf));
                float y_scale, x_scale;
                PdfFont bf = null;

                // Unknown names fall back to Helvetica, and Times and Times New Roman both map to
                // Times-Roman.
                if( fontname.equals("Helvetica") )
                {
                    bf = PdfFontFactory.createFont("Helvetica","Cp1252", true);
                }
                else if( fontname.equals("Helvetica-Bold") )
                {
                    bf = PdfFontFactory.createFont("Helvetica-Bold","Cp1252", true);
                }
                else if( fontname.equals("Helvetica-Oblique") )
                {
                    bf = PdfFontFactory.createFont("Helvetica-Oblique","Cp1252", true);
                }
                else if( fontname.equals("Helvetica-BoldOblique") )
                {
                    bf = PdfFontFactory.createFont("Helvetica-BoldOblique","Cp1252", true);
                }
                else if( fontname.equals("Times") )
                {
                    bf = PdfFontFactory.createFont("Times-Roman","Cp1252", true);
                }
                else if( fontname.equals("Times New Roman") )
                {
                    bf = PdfFontFactory.createFont("Times-Roman","Cp1252", true);
                }
                else if( fontname.equals("Times-Bold") )
                {
                    bf = PdfFontFactory.createFont("Times-Bold","Cp1252", true);
                }
                else if( fontname.equals("Times-Italic") )
                {
                    bf = PdfFontFactory.createFont("Times-Italic","Cp1252", true);
                }
                else if( fontname.equals("Times-BoldItalic") )
                {
                    bf = PdfFontFactory.createFont("Times-BoldItalic","Cp1252", true);
                }
                else if( fontname.equals("Courier") )
                {
                    bf = PdfFontFactory.createFont("Courier","Cp1252", true);
                }
                else
                {
                    bf = PdfFontFactory.createFont("Helvetica","Cp1252", true);
                }

                // The default label sits on the 0-degree case, so any other angle value draws
                // horizontally. x_scale and y_scale are the sine and cosine that fill the text
                // matrix below.
                switch(angle)
                {
                default:
                case ANGLE_0_DEGREES:
                    x_scale = (float)Math.sin(Math.toRadians(0.00));
                    y_scale = (float)Math.cos(Math.toRadians(0.00));
                    break;
                case ANGLE_90_DEGREES:
                    x_scale = (float)Math.sin(Math.toRadians(90.00));
                    y_scale = (float)Math.cos(Math.toRadians(90.00));
                    break;
                case ANGLE_45_DEGREES:
                    // For the bottom-left position the text rises along the diagonal and moves
                    // right by half the font size. For any other position it falls along the
                    // diagonal, starting 18 points plus half the font size below the top.
                    if (POSITION_BOTTOMLEFT == position)
                    {
                        x_scale = (float)Math.sin(Math.toRadians(vroom));
                        y_scale = (float)Math.cos(Math.toRadians(vroom));
                        x_pos[0] += (fontsize/2);
                    }
                    else
                    {
                        x_scale = (float)Math.sin(Math.toRadians(-vroom));
                        y_scale = (float)Math.cos(Math.toRadians(-vroom));
                        y_pos[0] = (int)(psize.getTop() - 18 - ((double)fontsize/2.00));
                    }
                    break;
                }
		canvas.saveState();

                // The ExtGState stays on the canvas only until the restoreState below.
                if( use_overlay == true )
                {
                    PdfExtGState gs = new PdfExtGState();
                    gs.setFillOpacity(0.5f);

                    gs.setBlendMode(PdfExtGState.BM_MULTIPLY);
	            canvas.setExtGState(gs);
                }
                // Rendering mode 0 fills the glyphs, so the fill color set next is what shows.
                canvas.beginText();
                // Fill text rendering mode
	        canvas.setTextRenderingMode(0);
                // rgb_color is packed 0xRRGGBB; each channel is scaled to 0..1.
                canvas.setStrokeColorRgb(((rgb_color>>16)&255)/255f,((rgb_color>>8)&255)/255f,(rgb_color&255)/255f);
                canvas.setFillColorRgb(((rgb_color>>16)&255)/255f, ((rgb_color>>8)&255)/255f,(rgb_color&255)/255f);
		canvas.setFontAndSize(bf, (float)fontsize);
                // The matrix is cos, sin, -sin, cos, x, y, which turns the text counterclockwise
                // by the chosen angle about its start point.
                canvas.setTextMatrix(
                        y_scale,x_scale,
                        -x_scale,y_scale,
                        (float)x_pos[0], (float)y_pos[0]);

		canvas.showText(watermark_text);
	        canvas.endText();
		canvas.restoreState();
		// Closing writes the marked page into baos before toByteArray reads it.
		document.close();
		result = baos.toByteArray();
		pdf_writer.close();
            }
        }
        catch (Exception ex)
        {
	    ex.printStackTrace();
        }

        return result;
    }

}
