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
import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.exceptions.PdfException;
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
import com.itextpdf.kernel.pdf.PdfNull;
import com.itextpdf.kernel.pdf.PdfNumber;
import com.itextpdf.kernel.pdf.PdfObject;
import com.itextpdf.kernel.pdf.PdfOutline;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.PdfResources;
import com.itextpdf.kernel.pdf.PdfStream;
import com.itextpdf.kernel.pdf.PdfString;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.WriterProperties;
import com.itextpdf.kernel.pdf.annot.PdfAnnotation;
import com.itextpdf.kernel.pdf.annot.PdfCircleAnnotation;
import com.itextpdf.kernel.pdf.annot.PdfFreeTextAnnotation;
import com.itextpdf.kernel.pdf.annot.PdfLineAnnotation;
import com.itextpdf.kernel.pdf.annot.PdfPolyGeomAnnotation;
import com.itextpdf.kernel.pdf.annot.PdfSquareAnnotation;
import com.itextpdf.kernel.pdf.annot.PdfStampAnnotation;
import com.itextpdf.kernel.pdf.annot.PdfTextAnnotation;
import com.itextpdf.kernel.pdf.annot.PdfTextMarkupAnnotation;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.kernel.pdf.canvas.parser.PdfTextExtractor;
import com.itextpdf.kernel.pdf.colorspace.PdfDeviceCs;
import com.itextpdf.kernel.pdf.extgstate.PdfExtGState;
import com.itextpdf.kernel.pdf.navigation.PdfDestination;
import com.itextpdf.kernel.pdf.xobject.PdfImageXObject;
import com.itextpdf.kernel.utils.PageRange;
import com.itextpdf.kernel.utils.PdfSplitter;
import com.itextpdf.layout.Canvas;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.properties.TextAlignment;
import com.itextpdf.layout.properties.VerticalAlignment;
import com.itextpdf.pdfcleanup.CleanUpProperties;
import com.itextpdf.pdfcleanup.PdfCleanUpLocation;
import com.itextpdf.pdfcleanup.PdfCleanUpTool;
import com.itextpdf.tool.xml.xtra.xfa.MetaData;
import com.itextpdf.tool.xml.xtra.xfa.XFAFlattener;
import com.itextpdf.tool.xml.xtra.xfa.XFAFlattenerProperties;
import com.itextpdf.tool.xml.xtra.xfa.font.XFAFontSettings;
import com.quanelix.licensemanager.ItextResources;
import com.quanelix.licensemanager.WatermarkManager;
import com.quanelix.licensing.v4.common.Enums;
import com.quanelix.rastermaster.XmlUtils;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class itext implements PageCounter, PageManipulator {
	private static PdfDocument t_reader = null;
	/**
	 * Holds the document created by the most recent setTextAppender call; both overloads overwrite
	 * it, and being static it is one reference shared by every instance.
	 */
	private static PdfDocument t_writer = null;
	/**
	 * Filled by the static initializer below; while it is false the methods that test it return
	 * early with a default result such as null, false, zero, the unchanged input or a status code.
	 */
	private static Boolean licensed = false;
	/**
	 * addMetaData compares its mode argument with this value by equality, so only a mode of
	 * exactly 32 lets it replace metadata the catalog already holds.
	 */
	public static final int OVERWRITE_EXISTING_METADATA = 32;

	static {
		// Runs once, when the class is first initialized, so every later call sees the same
		// license result for as long as the class stays loaded.
		licensed = ItextResources.LoadLicense();
	}

	/**
	 * Builds a one-page PDF around a single image given as encoded bytes. With nonzero w and h the
	 * page is w by h points and the image is scaled to fit inside a box 36 points smaller in each
	 * direction, then centered: w=612, h=792 and a 1000x1000 image give a 576x576 image at (18,
	 * 108). With either size zero the page takes the image's own width and height. Returns null
	 * when unlicensed or when any step throws.
	 */
	public byte[] convertImage(final byte[] p_imageBuff, int w, int h) {
		byte[] output = null;

		try {
			if (licensed) {

				final ImageData imageData =
						ImageDataFactory.create(p_imageBuff);
				final Image image = new Image(imageData);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				WriterProperties props = new WriterProperties();
				// Highest compression plus smart mode, which lets the writer reuse identical
				// objects instead of writing them twice.
				props.setCompressionLevel(9);
				props.useSmartMode();
				PdfWriter writer = new PdfWriter(baos, props);

				PdfDocument pdfDocument = new PdfDocument(writer);

				Document doc = new Document(pdfDocument);

				// Both dimensions must be nonzero; a single zero falls through to the natural-size
				// branch.
				if ((0 != w) && (0 != h)) {
					pdfDocument.setDefaultPageSize(new PageSize(w, h));
					image.scaleToFit(w - 36, h - 36);
					// Each offset is half the space left over on its axis, which centers the
					// scaled image on the page.
					image.setFixedPosition((float) ((w - image.getImageScaledWidth()) / 2.0),
							(float) ((h - image.getImageScaledHeight()) / 2.0));
				} else {
					// The image size is truncated to whole points before it becomes the page size.
					pdfDocument.setDefaultPageSize(new PageSize((int) image.getImageWidth(), (int) image.getImageHeight()));
					// With zero margins the image can occupy the whole page, which has exactly its
					// size.
					doc.setMargins(0,0,0,0);
				}

				doc.add(image);
				doc.close();

				// The bytes are read only after doc.close() has finished writing the PDF into
				// baos; reading earlier would give an incomplete file.
				output = baos.toByteArray();
				// Closing the writer as we did open it..
				writer.setCloseStream(true);
				writer.close();
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return output;
	}
	/**
	 * Starts an append session that writes to the file at outputFile. The returned object is a
	 * PdfDocument, also kept in t_writer, that appendFile fills and closeWriter finishes; the file
	 * is a complete PDF only after closeWriter. Returns null when unlicensed or when the file
	 * cannot be opened for writing.
	 */
	public Object setTextAppender(String outputFile) {
		try {
			if( !licensed )
				return null;

			PdfWriter writer = new PdfWriter(outputFile);
			writer.setSmartMode(true);
			writer.setCloseStream(true);

			t_writer = new PdfDocument(writer);

		} catch (Exception e) {
			return null;
		}
		return t_writer;
	}

	/**
	 * Same as the file overload, but the PDF accumulates in the caller's buffer, which holds a
	 * complete document only once closeWriter has closed the returned object.
	 */
	public Object setTextAppender(ByteArrayOutputStream outputFileBuffer) {
		try {
			if( !licensed )
				return null;

			PdfWriter writer = new PdfWriter(outputFileBuffer);
			writer.setSmartMode(true);
			writer.setCloseStream(true);

			t_writer = new PdfDocument(writer);

		} catch (Exception e) {
			return null;
		}
		return t_writer;
	}

	/**
	 * Appends every page of the PDF at strDocumentPath to the end of the append-session document.
	 * writer must be the object setTextAppender returned; the cast runs before the try, so any
	 * other type throws ClassCastException to the caller. Returns 0 on success and -64 when
	 * opening or copying fails, after closing the source document.
	 */
	public int appendFile(final Object writer, final String strDocumentPath) {
		int rc = 0;
		PdfReader reader = null;
		PdfDocument pdfSrcDoc = null;
		PdfDocument writerDoc = (PdfDocument) writer;
		try {
			reader = new PdfReader(strDocumentPath);
			reader.setUnethicalReading(true);
			reader.setCloseStream(true);
			pdfSrcDoc = new PdfDocument(reader);
			pdfSrcDoc.setCloseReader(true);
			// Marks the session document so that closing it would leave its writer open;
			// closeWriter sets this back to true before the final close.
			writerDoc.setCloseWriter(false);
			pdfSrcDoc.copyPagesTo(1, pdfSrcDoc.getNumberOfPages(), writerDoc);
            // Pushes what has been written so far out to the session's file or buffer.
            writerDoc.getWriter().flush();
            pdfSrcDoc.close();
		} catch (Exception e) {
			if (null != pdfSrcDoc)
				pdfSrcDoc.close();
			rc = -64;
		}
		return rc;
	}

	/**
	 * Copy a page from an existing document to a new document such that the page does not
	 * get scaled if it is already letter size or has text, but if it gets scaled,
	 * center it on a letter page.
	 */
	private void  copyPageFitted(PdfDocument writerDoc, PdfDocument pdfSrcDoc, int i) throws IOException {

		// i is a 1-based page number in pdfSrcDoc.
		PdfPage page = pdfSrcDoc.getPage(i);

		Rectangle pageSize = page.getPageSizeWithRotation();

		// Test for letter-sized, we might be able to append this document
		PageSize letter = new PageSize(612, 792); // those are floats without the "f"
		// Exact float equality on the size as displayed, so only 612x792 counts; a landscape
		// letter page (792x612) goes on to the text test.
		boolean letterSize = ((pageSize.getWidth() == letter.getWidth()) && (pageSize.getHeight() == letter.getHeight()));

		boolean hasText = false;
		// Text extraction runs only for pages that are not letter-sized, because letter pages are
		// copied whatever they contain.
		if (!letterSize) {
			// To be smart, we get the text in the doc and decide whether to try to fit the page.
			String textFromPageBytes = PdfTextExtractor.getTextFromPage(page);
			hasText = ((textFromPageBytes != null) && (textFromPageBytes.length() > 0));
		}

		// Letter-sized pages and pages with any extracted text are copied at their own size,
		// unscaled.
		if (letterSize || hasText) {
			pdfSrcDoc.copyPagesTo(i, i, writerDoc);
			return;
		}

		// Any other page becomes a form XObject drawn on a fresh letter page, scaled by the
		// smaller ratio so it fits inside 562x742 points. For an unrotated A4 page (595x842):
		// scaleX = 562/595 ≈ 0.945 and scaleY = 742/842 ≈ 0.881, so ratio ≈ 0.881.
		PdfPage writerPage = writerDoc.addNewPage(letter);
		float scaleX = (letter.getWidth() - 50) / pageSize.getWidth();
		float scaleY = (letter.getHeight() - 50) / pageSize.getHeight();
		// Use the lowest ratio.
		float ratio = scaleX < scaleY ? scaleX : scaleY;
		PdfCanvas canvas = new PdfCanvas(writerPage);
		float letterCenterX = letter.getWidth() / 2;
		float letterCenterY = letter.getHeight() / 2;
		float docSizeHalfWidth = (pageSize.getWidth() * ratio) / 2;
		float docSizeHalfHeight = (pageSize.getHeight() * ratio) / 2;
		int docRot = page.getRotation();
		// Moves the origin to where the rotated content's corner must sit for the content to be
		// centered. For unrotated A4 at ratio 0.881 the half sizes are about 262.2 and 371.0, so
		// the origin is (306 - 262.2, 396 - 371.0) ≈ (43.8, 25.0). A /Rotate value outside the
		// listed cases leaves the origin at the page center.
		switch (docRot) {
		case 0:
		case 360:
			letterCenterX -= docSizeHalfWidth;
			letterCenterY -= docSizeHalfHeight;
			break;
		case 90:
			letterCenterX -= docSizeHalfWidth;
			letterCenterY += docSizeHalfHeight;
			break;
		case 180:
			letterCenterX += docSizeHalfWidth;
			letterCenterY += docSizeHalfHeight;
			break;
		case 270:
			letterCenterX += docSizeHalfWidth;
			letterCenterY -= docSizeHalfHeight;
			break;
		}
		// The matrix [cos sin -sin cos], scaled by ratio, turns the content by 360 minus /Rotate
		// degrees, so it appears in the orientation the source page displayed. With /Rotate 0 it
		// reduces to a plain scale: cos = ratio and sin = 0.
		float angle = (float)Math.toRadians(360 - docRot);
		float cos = (float)(Math.cos(angle) * ratio);
		float sin = (float)(Math.sin(angle) * ratio);
		canvas.addXObjectWithTransformationMatrix(page.copyAsFormXObject(writerDoc), cos, sin, -sin, cos, letterCenterX, letterCenterY);
	}

	/**
	 * Appends every page of an in-memory PDF to the append-session document, one page at a time:
	 * through copyPageFitted when bFitPage is set, otherwise copied as is. A page whose copy
	 * throws is retried once with smart mode off, and smart mode is then switched on again
	 * whatever its earlier setting. A second failure ends the loop with -64, and the pages already
	 * copied stay in the session document.
	 */
	public int appendFile(final Object writer, final byte[] p_document, boolean bFitPage) {
		int rc = 0;
		PdfReader reader = null;
		PdfDocument pdfSrcDoc = null;
		PdfDocument writerDoc = (PdfDocument) writer;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(p_document);
			reader = new PdfReader(bais);
			reader.setUnethicalReading(true); // allow us to read if encrypted file
			reader.setCloseStream(true);
			pdfSrcDoc = new PdfDocument(reader);
			pdfSrcDoc.setCloseReader(true);
			writerDoc.setCloseWriter(false);

			// copy pages one by one; if a page fails,
			// disable Smart Mode and copy the page again.
			for (int i = 1; i <= pdfSrcDoc.getNumberOfPages(); i++) {
				try {
					if (bFitPage) {
						copyPageFitted(writerDoc, pdfSrcDoc, i);
					} else {
						pdfSrcDoc.copyPagesTo(i, i, writerDoc);
					}
				}
				catch (Exception ex) {
					// Smart mode reuses objects already written; turning it off for the retry
					// copies the page's objects afresh.
					writerDoc.getWriter().setSmartMode(false);
					if (bFitPage) {
						copyPageFitted(writerDoc, pdfSrcDoc, i);
					} else {
						pdfSrcDoc.copyPagesTo(i, i, writerDoc);
					}
					writerDoc.getWriter().setSmartMode(true);
				}
			}
            writerDoc.getWriter().flush();
            pdfSrcDoc.close();
		} catch (Exception e) {
			if (null != pdfSrcDoc)
				pdfSrcDoc.close();
			rc = -64;
		}
		return rc;
	}

	/**
	 * Finishes an append session by closing the PdfDocument that setTextAppender returned, which
	 * completes the output file or buffer. Both close flags are set to true first, so the writer
	 * that appendFile left open is closed too. A null argument is ignored and exceptions are
	 * swallowed; t_writer keeps its reference after the close.
	 */
	public void closeWriter(final Object writer) {
		PdfDocument io_itext = (PdfDocument) writer;
		try {
			if (null != io_itext) {

				io_itext.setCloseWriter(true);
				io_itext.setCloseReader(true);

				io_itext.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Counts the pages of the PDF read from p_document, closing that stream through the reader.
	 * Returns -38 both when unlicensed and when the document cannot be parsed, so any negative
	 * result means there is no count.
	 */
	@Override
	public int count_pages(final DataInputStream p_document) {
		int cnt_pages = -38;

		try {

			if (licensed) {
				PdfReader reader = new PdfReader(p_document);
				reader.setUnethicalReading(true); // allow us to read if encrypted file
				reader.setCloseStream(true);
				PdfDocument pdfDoc = new PdfDocument(reader);
				pdfDoc.setCloseReader(true);
				cnt_pages = pdfDoc.getNumberOfPages();
				pdfDoc.close();
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return cnt_pages;
	}

	/**
	 * Returns a one-page PDF holding page p_page (0-based) of the document in p_fileio. The whole
	 * input is read first; if it carries an XFA form it is replaced by the flattened PDF, which
	 * flattenXFA reads again from offset 0 of the same fileio. b[0] receives -55 when unlicensed
	 * and -38 on an exception, and hasXfaForm or flattenXFA may write their own codes there. An
	 * empty read returns null and leaves b untouched.
	 */
	@Override
	public byte[] extractPage(final SnbdFileio p_fileio, final int p_page,
			final int[] b) {
		byte[] output = null;
		byte[] pdf800 = new byte[p_fileio.getLength()];
		try {
			if( !licensed ) {
				b[0] = -55;
				return output;
			}
			int l = p_fileio.readFully(pdf800, 0, p_fileio.getLength());
			if(l > 0 ) {
				if (hasXfaForm(pdf800, b))
					pdf800 = flattenXFA(null, p_fileio, b);
				output = extractSinglePage(pdf800, p_page);
			}
		} catch (Exception e) {
			b[0] = -38;
		}
		return output;
	}

	/**
	 * Returns a PDF of the pages named by p_range, in PageRange syntax with 1-based numbers:
	 * "2-3,5" on a five-page file keeps pages 2, 3 and 5. XFA input is flattened first, and a
	 * portfolio (catalog with /Collection) is returned whole and unchanged. b[0] is set under the
	 * same rules as in extractPage, and isPortfolio may also write a code there.
	 */
	@Override
	public byte[] extractPageRange(final SnbdFileio p_fileio,
			final String p_range, final int[] b) {
		byte[] output = null;
		byte[] pdf800 = new byte[p_fileio.getLength()];
		try {

			if( !licensed ) {
				b[0] = -55;
				return output;
			}
			int l = p_fileio.readFully(pdf800, 0, p_fileio.getLength());
			if(l > 0 ) {
				if (hasXfaForm(pdf800, b)) {
					pdf800 = flattenXFA(null, p_fileio, b);
					output = extractPagesByRange(pdf800, p_range);
				}
				else if (!isPortfolio(pdf800, b))
					output = extractPagesByRange(pdf800, p_range);
				else
					output = pdf800;
			}
		} catch (Exception e) {
			b[0] = -38;
		}
		return output;
	}

	/**
	 * Returns page p_page (0-based) as a one-page PDF with a new rotation, after flattening XFA
	 * input as extractPage does. p_angle arrives multiplied by 100: rotatePdfBytes sets the
	 * rotation to 360 minus p_angle/100, so 9000 gives 270 and 0 gives 360.
	 */
	@Override
	public byte[] extractRotatedPage(final SnbdFileio p_fileio,final int p_page,final int p_angle, final int[] b) {
		byte[] output = null;
		byte[] pdf800 = new byte[p_fileio.getLength()];
		try {

			if( !licensed ) {
				b[0] = -55;
				return output;
			}
			int l = p_fileio.readFully(pdf800, 0, p_fileio.getLength());
			if(l > 0 ) {
				if (hasXfaForm(pdf800, b))
					pdf800 = flattenXFA(null, p_fileio, b);
				output = rotatePdfBytes(pdf800, p_page, p_angle);
			}
		} catch (Exception e) {
			b[0] = -38;
		}
		return output;
	}

	/**
	 * Wraps the bytes in a stream and defers to the stream overload.
	 */
	public boolean hasBookmarks(final byte[] p_pdfBuff) {
		DataInputStream inp = new DataInputStream(new ByteArrayInputStream(
				p_pdfBuff));
		return hasBookmarks(inp);
	}

	/**
	 * Returns false when the reader cannot be created; any later failure is absorbed in
	 * hasOutlines.
	 */
	public boolean hasBookmarks(final DataInputStream p_pdfBuff) {
		boolean cnt_markers = false;
		try {
			PdfReader reader = new PdfReader(p_pdfBuff);
			cnt_markers = hasOutlines(reader);
	    } catch (IOException e) {
		}
		return cnt_markers;
	}

	/**
	 * Path variant; a missing or unreadable file gives false.
	 */
	public boolean hasBookmarks(String p_docpath) {
		boolean cnt_markers = false;
		try {
			PdfReader reader = new PdfReader(p_docpath);
			cnt_markers = hasOutlines(reader);
	    } catch (IOException e) {
		}
		return cnt_markers;
	}

	/**
	 * True only when the outline root exists and has at least one child entry. getOutlines(false)
	 * reads the existing outline tree without rebuilding it. Any exception is printed and yields
	 * false.
	 */
	private boolean hasOutlines(PdfReader reader) {
		boolean b = false;
		try {
            reader.setUnethicalReading(true); // allow us to read if encrypted file
    		reader.setCloseStream(true);
    		PdfDocument pdfDoc = new PdfDocument(reader);
			PdfOutline root = pdfDoc.getOutlines(false);
			if( null != root)
				b = root.getAllChildren().size() > 0;
            pdfDoc.setCloseReader(true);
            pdfDoc.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Copies the bookmark tree of the PDF at bookmarkPath onto the pages of the PDF at
	 * documentPath and returns the new document's bytes. documentPath feeds the first reader of
	 * copyBookmarksCore, the one whose pages are kept. An exception while opening either file
	 * returns null without touching status.
	 */
	public byte[] copyBookmarks(final String bookmarkPath, final String documentPath, final int[] status) {
		PdfReader sourceReader;
		try {
			sourceReader = new PdfReader(documentPath);
			return copyBookmarksCore(sourceReader, new PdfReader(bookmarkPath), status);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Stream variant, with the same argument order and the same failure behavior as the path
	 * overload.
	 */
	public byte[] copyBookmarks(final DataInputStream p_bookmarkPath,
			final DataInputStream p_documentPath, final int[] status) {
		try {
			return copyBookmarksCore(new PdfReader(p_documentPath),	new PdfReader(p_bookmarkPath), status);
		}catch(Exception e) {}
		return null;
	}

	/**
	 * Writes sourceReader's document out again with bookmarkReader's outline tree copied into it.
	 * status[0] becomes 1 when the target already has bookmarks, 2 when the page counts differ and
	 * 3 on any exception; on success status is left as it was and the bytes are returned. The
	 * page-count test matters because copyOutline maps each bookmark to the target page with the
	 * same number.
	 */
	private byte[] copyBookmarksCore(PdfReader sourceReader, PdfReader bookmarkReader, final int[] status) {
		List<PdfOutline> rootOutlines = null;
		try {

			bookmarkReader.setUnethicalReading(true); // allow us to read if encrypted file
			bookmarkReader.setCloseStream(true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			PdfDocument bkmkDocument = new PdfDocument(bookmarkReader);
			PdfOutline sourceOutline = bkmkDocument.getOutlines(false);
			PdfWriter writer = new PdfWriter(baos);
			PdfDocument writerDocument = new PdfDocument(sourceReader, writer);
			PdfOutline writerDocOutline = writerDocument.getOutlines(false);
			// The /Dests name tree lets copyOutline resolve bookmarks that point at a named
			// destination instead of directly at a page.
			Map names =  bkmkDocument.getCatalog().getNameTree(PdfName.Dests).getNames();

			if( null != writerDocOutline )
				rootOutlines  = writerDocOutline.getAllChildren();

			if( rootOutlines.isEmpty() ) {

				// Bookmarks are mapped by page number, so both documents must have exactly as many
				// pages.
				if( bkmkDocument.getNumberOfPages() != writerDocument.getNumberOfPages() ) {
					status[0] = 2;
					bkmkDocument.close();
					writerDocument.close();
					return null;
				}

				if( null != writerDocOutline ) {
					PdfOutline destRoot = writerDocOutline;
					for(PdfOutline src : sourceOutline.getAllChildren()) {
						copyOutline(src, destRoot, bkmkDocument, writerDocument, names);
					}
				}
			}
			else {
				status[0] = 1;
				bkmkDocument.close();
				writerDocument.close();
				return null;
			}
			bkmkDocument.setCloseReader(true);
			bkmkDocument.close();
			writerDocument.setCloseReader(true);
			writerDocument.close();

            return baos.toByteArray();
        }
		catch (Exception e) {
			status[0] = 3;
			return null;
		}
	}

	/**
	 * Recreates src_outline under dest_parent, then recurses into its children so the hierarchy is
	 * kept. A bookmark with a destination gets an XYZ destination on the same-numbered page of
	 * pdfDocument, plus its /F style and /C color when present; one without a destination is
	 * copied as a bare title. dest_named_destinations resolves named destinations to a page.
	 */
	private void copyOutline(PdfOutline src_outline, PdfOutline dest_parent, PdfDocument bkm_document, PdfDocument pdfDocument, final Map<String, PdfObject> dest_named_destinations) {
		PdfName F = new PdfName("F");
		PdfName C = new PdfName("C");
		Color color = null;
		int style = 0;
		int pageHeight = 792;
		PdfOutline parent = dest_parent;
        PdfDestination dest = src_outline.getDestination();
		PdfDictionary val =	src_outline.getContent();
		if(val.containsKey(C)) {

		    PdfArray value = val.getAsArray(C);
		    if( null != value ) {
				int r = value.getAsNumber(0).intValue();
				r *= 255;
		    	int g = value.getAsNumber(1).intValue();
		    	int b = value.getAsNumber(2).intValue();
		    	color = new DeviceRgb(r, g, b);
		    }
	    }
	    // /F carries the outline's style flags; a value of zero leaves the style unset further
	    // down.
	    if(val.containsKey(F)) {
	    	PdfNumber value = val.getAsNumber(F);
	        style = value.intValue();
	    }
		if (null != dest) {
			PdfDictionary po = (PdfDictionary)dest.getDestinationPage(dest_named_destinations);
			PdfArray pa = null;
	    	// Only a CropBox or MediaBox stored on the page dictionary itself is read. The height
	    	// is top minus bottom, so MediaBox [0 0 612 792] gives 792, and 792 also stays when
	    	// neither box is there.
	    	if( po.containsKey( new PdfName("CropBox") ) )
	    		pa = po.getAsArray( new PdfName("CropBox") );
	    	else
	    		pa = po.getAsArray( new PdfName("MediaBox") );
	       	if( null != pa ) {
	       		int startY = pa.getAsNumber(1).intValue();
	       		int endY = pa.getAsNumber(3).intValue();
	       		pageHeight = endY - startY;
	       	}

	       	// The target page is found by number: a bookmark on page 3 of the bookmark file points
	       	// at page 3 of the output.
	       	PdfDictionary poi = pdfDocument.getPage(bkm_document.getPageNumber(po)).getPdfObject();
			// XYZ with null left and zoom keeps the viewer's horizontal position and zoom, and
			// puts the page height at the top of the window.
			PdfArray d = new PdfArray();
			d.add(0, poi.getIndirectReference());
			d.add(1, new PdfName("XYZ"));
			d.add(2, new PdfNull());
			d.add(3, new PdfNumber(pageHeight));
			d.add(4, new PdfNull());
			PdfDestination destination = PdfDestination.makeDestination(d);

			// get parent and copy outline
			PdfOutline o = parent.addOutline(src_outline.getTitle());

			o.addDestination(destination);

			if( style > 0)
				o.setStyle(style);

			if(null != color)
				o.setColor(color);

			// Children are attached under the new copy, not under dest_parent.
			parent = o;
		}
		else {
			PdfOutline o = parent.addOutline(src_outline.getTitle());
			parent = o;
		}

		List<PdfOutline> outlines = src_outline.getAllChildren();
		if( !outlines.isEmpty() ) {

	        for(PdfOutline child : outlines){
	            copyOutline(child, parent, bkm_document, pdfDocument, dest_named_destinations);
	        }
		}
	}

	/**
	 * Adds the bookmarks described by bkmkXML (the format readBookmarks produces) to the PDF in
	 * bytes and returns the rewritten document. The document is opened in stamping mode, so its
	 * pages and existing outlines are kept. A portfolio is not touched and gives null with no
	 * status code; status[0] is -55 when unlicensed and -38 on an exception.
	 */
	public byte[] createBookmarks(byte[] bytes, final byte[] bkmkXML, final int[] status) {
		byte[] rc = null;

		try {
			if( !licensed ) {
				status[0] = -55;
				return rc;
			}
			ByteArrayInputStream baos = new ByteArrayInputStream(bytes);
			ByteArrayOutputStream outputBuff = new ByteArrayOutputStream();
			PdfReader reader = new PdfReader(baos);
			reader.setUnethicalReading(true); // allow us to read if encrypted file
			reader.setCloseStream(true);

			PdfWriter writer = new PdfWriter(outputBuff);
			PdfDocument pdfDocument = new PdfDocument(reader, writer);
			pdfDocument.getOutlines(false);

			PdfDictionary catalog = pdfDocument.getCatalog().getPdfObject();
			// Only a document that is not a portfolio is given bookmarks.
			if( !catalog.containsKey(PdfName.Collection)) {

				parseBookmarkXml(bkmkXML, pdfDocument);

				pdfDocument.close();
				rc = outputBuff.toByteArray();
				return rc;
			}
			else
				pdfDocument.close();

		} catch (final Exception e) {
			e.printStackTrace();
			status[0] = -38;
		}
		return null;
	}

	/**
	 * Path variant of createBookmarks. It also returns null for a portfolio, and the reader is
	 * closed together with the document.
	 */
	public byte[] createBookmarks(final String bytes, final byte[] bkmkXML, final int[] status) {
		byte[] rc = null;
		try {
			if( !licensed ) {
				status[0] = -55;
				return rc;
			}
			PdfReader reader = new PdfReader(bytes);
			ByteArrayOutputStream outputBuff = new ByteArrayOutputStream();
			reader.setUnethicalReading(true); // allow us to read if encrypted file
			reader.setCloseStream(true);
			PdfWriter writer = new PdfWriter(outputBuff);
			PdfDocument pdfDocument = new PdfDocument(reader, writer);

			pdfDocument.setCloseReader(true);

			PdfDictionary catalog = pdfDocument.getCatalog().getPdfObject();
			if( !catalog.containsKey(PdfName.Collection)) {
				parseBookmarkXml(bkmkXML, pdfDocument);

				pdfDocument.close();
				rc = outputBuff.toByteArray();
			}
			else
				pdfDocument.close();


		} catch (final Exception e) {
			e.printStackTrace();
			status[0] = -38;
		}
		return rc;
	}

	/**
	 * SAX handler that turns each element whose name starts with "bm" into an outline entry.
	 * Nesting follows the count attribute, not XML nesting. An element with count above 0 becomes
	 * the parent of the following entries and its count is pushed. Each later end tag decrements
	 * the top count, and when it reaches 1 the parent is popped. For <bm title="A" count="2"><bm
	 * title="B"/><bm title="C"/></bm>: A is pushed with 2. B goes under A, and its end tag drops
	 * the count to 1. C goes under A, and its end tag pops A. A's own end tag finds the stack
	 * empty.
	 */
	public class MyBookmarkHandler extends DefaultHandler {

		PdfDocument  document = null;
		String title;
		int style = 0;
		/**
		 * Passed to createDestination as the view type; it stays 0 here, which selects a Fit
		 * destination there.
		 */
		int depth = 0;
		int count = 0;
		int pageNum;
		PdfOutline rootOutline;
		/**
		 * Parents for new entries. The root outline sits at the bottom of the stack and is never
		 * popped, because each pop is paired with a pop of countStack and the root has no count.
		 */
		Stack<PdfOutline> outlineStack = new Stack<PdfOutline>();
		/**
		 * Remaining child counts, one per pushed parent, kept in step with outlineStack.
		 */
		Stack<Integer> countStack = new Stack<Integer>();
		PdfOutline currentOutline = null;
		PdfOutline lastOutline = null;

		MyBookmarkHandler(PdfDocument  pdfDocument ) {
			document = pdfDocument;
			// New entries are added to the document's existing outline root, after any entries it
			// already has.
			rootOutline = document.getOutlines(false);
			outlineStack.push(rootOutline);
			currentOutline = rootOutline;
		}

		@Override
		public void startElement(final String uri, final String localName,
				final String qName, final Attributes atts) throws SAXException {
			// The outline is created before the attributes are parsed, so a bad pageNum or style
			// still leaves a titled entry without a destination.
			if (qName.startsWith("bm")) {
				try {
					title = atts.getValue("title");
					PdfOutline outline = currentOutline.addOutline(title);

					String p = atts.getValue("pageNum");
					// pageNum is 1-based, matching what bookmarksToXml writes. A missing attribute
					// means -1, which leaves the entry without a destination.
					if( null != p )
						pageNum = Integer.parseInt(p);
					else
						pageNum = -1;

					if( atts.getValue("style") != null )
						style = Integer.parseInt(atts.getValue("style"));

					if( pageNum > -1 ) {
						final PdfDestination dest = createDestination(document, pageNum, style, depth);
						if( null != dest )
							outline.addDestination(dest);

						if( style > 0)
							outline.setStyle(style);
					}

					// A count of 0 or less does not open a nesting level.
					if( atts.getValue("count") != null ) {
						count = Integer.parseInt(atts.getValue("count"));
						if (count > 0) {
							outlineStack.push(outline);
							countStack.push(count);
							currentOutline = outline;
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void endElement(final String uri, final String localName,
				final String qName) throws SAXException {
			try {
				// End tags change state only while some parent is waiting for children.
				if (qName.startsWith("bm") && countStack.size() > 0) {
					if (countStack.lastElement().intValue() == 1) {
						countStack.pop();
						outlineStack.pop();
						currentOutline = outlineStack.lastElement();
					} else {
						countStack.push(countStack.pop().intValue() - 1);
					}
		        }
		      } catch (final Exception e) {
		        e.printStackTrace();
		      }
		}

		@Override
		public void characters(final char[] ch, final int start, final int length) throws SAXException {
		}

	}

	/**
	 * Parses bkmkXML with MyBookmarkHandler, which writes outlines into pdfDocument as elements
	 * arrive. A parse error is printed and stops parsing, and any entries added before it stay in
	 * the document.
	 */
	private void parseBookmarkXml(byte[] bkmkXML, PdfDocument pdfDocument) {

		DataInputStream bais = new DataInputStream(new ByteArrayInputStream(bkmkXML));

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser sp = spf.newSAXParser();
			sp.parse(bais, new MyBookmarkHandler(pdfDocument));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the document's bookmark tree as XML bytes from bookmarksToXml; status[0] becomes -38
	 * when the PDF cannot be opened.
	 */
	public byte[] readBookmarks(final DataInputStream document, final int[] status) {
		byte[] ba = null;
		try {
			PdfReader reader = new PdfReader(document);
			reader.setUnethicalReading(true); // allow us to read if encrypted file
			reader.setCloseStream(true);
			PdfDocument pdfDocument = new PdfDocument(reader);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ba = bookmarksToXml(pdfDocument, baos);
			pdfDocument.setCloseReader(true);
			pdfDocument.close();

		} catch (final Exception e) {
			status[0] = -38;
		}
		return ba;
	}

	/**
	 * Path variant, with the same result and status rules.
	 */
	public byte[] readBookmarks(final String document, final int[] status) {
		byte[] ba = null;
		try {

			PdfReader reader = new PdfReader(document);
			reader.setUnethicalReading(true); // allow us to read if encrypted file
			reader.setCloseStream(true);
			PdfDocument pdfDocument = new PdfDocument(reader);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ba = bookmarksToXml(pdfDocument, baos);
			pdfDocument.setCloseReader(true);
			pdfDocument.close();

		} catch (final Exception e) {
			status[0] = -38;
		}
		return ba;
	}

	/**
	 * Serializes the outline tree as a <bookmarkTree> element holding nested <bm> elements with
	 * title, pageNum, style and count attributes, written to baos in ISO-8859-1. Without an
	 * outline tree nothing is written and an empty array comes back. An exception also returns
	 * whatever baos already holds. The name tree fetched under PdfName.O is the map used to
	 * resolve named destinations.
	 */
	private byte[] bookmarksToXml(PdfDocument pdfDocument, ByteArrayOutputStream baos) {

		try {
			PdfOutline outlines = pdfDocument.getOutlines(false);
			Map mapPageNames = pdfDocument.getCatalog().getNameTree(PdfName.O).getNames();

			if( null != outlines) {
				final org.w3c.dom.Document d = XmlUtils.getSecureDocumentBuilderFactory()
						.newDocumentBuilder().newDocument();
				final Element root = d.createElement("bookmarkTree");

				d.appendChild(root);

				appendBookmarkElements(pdfDocument, outlines, baos, mapPageNames, d, root);

				Transformer transformer = TransformerFactory.newInstance()
						.newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "ISO8859-1");
				transformer.transform(new DOMSource(d), new StreamResult(baos));
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	/**
	 * Recursively adds one <bm> element for each outline entry below parent. The outline root has
	 * no /Parent key, so it produces no element and its children go directly under
	 * outline_element. Each element carries title, style only when /F is above 0, pageNum only
	 * when a destination resolved, and count equal to its number of children. An element is
	 * attached after its children are added, which keeps document order: for root, A, B, B is
	 * appended to A and then A to <bookmarkTree>.
	 */
	private void appendBookmarkElements(final PdfDocument pdfDocument,
			final PdfOutline parent, final ByteArrayOutputStream baos, final Map<String, PdfObject> mapPageNames, final org.w3c.dom.Document d, final Element outline_element) throws IOException {

		Element e = null;
		final int none = -1;
		int count = 0;
		int pageNum = none;
		int style = 0;

		//Get Action
		PdfDictionary outlineDict = parent.getContent();
		if( outlineDict.containsKey(PdfName.Parent)) {

			if( null != mapPageNames )
				pageNum = getOutlinePageNumber(pdfDocument, parent, mapPageNames);

			// Otherwise, see if a style is specified.
			if (outlineDict.containsKey(PdfName.F)) {
				style = outlineDict.getAsInt(PdfName.F);
			}

			e = d.createElement("bm");

			if (style > 0)
				e.setAttribute("style", Integer.toString(style));

			if (pageNum > none)
				e.setAttribute("pageNum", Integer.toString(pageNum));

			e.setAttribute("title", parent.getTitle());
		}

		final List<PdfOutline> outlines = parent.getAllChildren();
		count = outlines.size();
		if (count > 0) {
			if (e != null)
				e.setAttribute("count", Integer.toString(count));

			for(PdfOutline child : outlines){
				appendBookmarkElements(pdfDocument, child, baos, mapPageNames, d, e == null ? outline_element : e);
			}
		}
		if (e != null && outline_element != null)
			outline_element.appendChild(e);
	}

	/**
	 * Returns the 1-based number of the page the outline's destination resolves to, or -1 when the
	 * outline has no destination.
	 */
	private int getOutlinePageNumber(final PdfDocument pdfDocument,	final PdfOutline o, final Map<String, PdfObject> mapPageNames) {
		PdfDestination dest = null;
		int pageNum = -1;
		dest = o.getDestination();

		if (dest == null)
			return pageNum;

		return pdfDocument.getPageNumber((PdfDictionary)dest.getDestinationPage(mapPageNames));
	}

	/**
	 * Rewrites p_document with standard PDF encryption using the given user and owner passwords,
	 * permission bits and encryption-strength value. The output buffer is returned on every path,
	 * so after an IOException the caller may get empty or partial bytes and must check
	 * i_errorCode[0], which is then -38. Only IOException is caught; other exceptions reach the
	 * caller.
	 */
	public byte[] encryptFile(final byte[] p_document,
			final byte[] strUserPassword, final byte[] strOwnerPassword,
			final int permissions, final int encryptionStrength,
			final int[] i_errorCode) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataInputStream p_docBufferIn = new DataInputStream(new ByteArrayInputStream(p_document));
        try {
            PdfReader reader = new PdfReader(p_docBufferIn);
	        reader.setUnethicalReading(true); // allow us to read if encrypted file
	        reader.setCloseStream(true);

            WriterProperties writerProperties = new WriterProperties();
            // 8: do not encrypt the metadata
            writerProperties.setStandardEncryption(strUserPassword, strOwnerPassword, permissions,
            		encryptionStrength | 8);

            PdfWriter writer = new PdfWriter(baos, writerProperties);

            PdfDocument pdfDocument = new PdfDocument(reader, writer);
			pdfDocument.setCloseReader(true);
            pdfDocument.close();
            
		} catch (IOException e) {
			i_errorCode[0] = -38;
			e.printStackTrace();
        }
		return baos.toByteArray();
	}

	/**
	 * True when the catalog has a /Collection entry, which marks a portfolio. False when
	 * unlicensed or when the bytes cannot be read.
	 */
	private boolean isPdfCollection(final byte[] p_pdfBuff ) {
		boolean bPdfCollection = false;
		try {
			if( !licensed )
				return bPdfCollection;

			ByteArrayInputStream baos = new ByteArrayInputStream(p_pdfBuff);
			PdfReader reader = new PdfReader(baos);
	        reader.setUnethicalReading(true); // allow us to read if encrypted file
	        reader.setCloseStream(true);
			PdfDocument pdfDocument = new PdfDocument(reader);
			pdfDocument.setCloseReader(true);
	    	PdfDictionary catalog = pdfDocument.getCatalog().getPdfObject();

	        bPdfCollection = catalog.containsKey(PdfName.Collection);
	        pdfDocument.close();
		}catch(Exception e) {}
		return bPdfCollection;
	}

	/**
	 * Counts the files in a portfolio's /Names /EmbeddedFiles /Names array, which alternates names
	 * and file specifications, so six entries mean three files. A document that is not a portfolio
	 * counts as one file. A missing level in that chain throws, and the result is 0.
	 */
	private int countEmbeddedFiles(final byte[] p_pdfBuff) {
		int cnt = 0;
		try  {
			ByteArrayInputStream baos = new ByteArrayInputStream(p_pdfBuff);
			PdfReader reader = new PdfReader(baos);
	        reader.setUnethicalReading(true); // allow us to read if encrypted file
			reader.setCloseStream(true);
	        PdfDocument pdfDocument = new PdfDocument(reader);
	        pdfDocument.setCloseReader(true);
	        PdfDictionary catalog = pdfDocument.getCatalog().getPdfObject();

			if( !catalog.containsKey(PdfName.Collection)) {
				return 1;
			}

		    PdfDictionary embeddedFiles = catalog.getAsDictionary(PdfName.Names);
			embeddedFiles = embeddedFiles.getAsDictionary(PdfName.EmbeddedFiles);
			PdfArray array = embeddedFiles.getAsArray(PdfName.Names);
			cnt = array.size() / 2;
			pdfDocument.close();
		}catch(Exception e) {}
		return cnt;
	}

	/**
	 * Returns the stream bytes of the p_fileIndex-th (0-based) embedded file of a portfolio. The
	 * file specification for index k sits at 1 + 2k in the name/value array, so k = 2 reads entry
	 * 5, and its /EF /F stream supplies the bytes. A document that is not a portfolio gives null,
	 * as does any failure.
	 */
	private byte[] extractEmbeddedFile(final byte[] p_pdfBuff, final int p_fileIndex) {
		PdfDocument pdfDocument = null;
		byte[] reBuff = null;
		try
		{
			ByteArrayInputStream baos = new ByteArrayInputStream(p_pdfBuff);
			PdfReader reader = new PdfReader(baos);
            reader.setUnethicalReading(true); // allow us to read if encrypted file
			reader.setCloseStream(true);
			pdfDocument = new PdfDocument(reader);

	        pdfDocument.setCloseReader(true);


	    	PdfDictionary catalog = pdfDocument.getCatalog().getPdfObject();

			if(catalog .containsKey(PdfName.Collection)) {

		    PdfDictionary embeddedFiles = catalog.getAsDictionary(PdfName.Names);
			embeddedFiles = embeddedFiles.getAsDictionary(PdfName.EmbeddedFiles);
			PdfArray array = embeddedFiles.getAsArray(PdfName.Names);

			int index = 1 + (p_fileIndex * 2);
			PdfDictionary fileSpec = array.getAsDictionary(index);
			PdfDictionary ef = fileSpec.getAsDictionary(PdfName.EF);
			PdfStream fileStream = ef.getAsStream(PdfName.F);
			reBuff = fileStream.getBytes();
			}
			pdfDocument.close();
			pdfDocument = null;

		} catch (Exception e) {
			if (pdfDocument != null)
				pdfDocument.close();
		}

		return reBuff;
	}

	/**
	 * Appends pdf200 after pdf800 and writes the result through p_out, returning the result of
	 * writeFully. When neither input is a portfolio the two are merged directly. Otherwise
	 * portfolios are unpacked: each embedded file of pdf800 is merged in turn, then each embedded
	 * file of pdf200, or pdf200 itself when it is not a portfolio. A null pdf800 writes pdf200
	 * unchanged only when pdf200 is a portfolio; otherwise the call takes the first branch, where
	 * appendPageCore starts from an empty document.
	 */
	@Override
	public int appendPage(final SnbdFileio p_out, final byte[] pdf800, final byte[] pdf200) {

		int rc = 0;
		byte[] pdf = null;
		byte[] temp = null;
		byte[] out = pdf800;

		boolean bMasterPdfCollection = isPdfCollection(pdf800);
		boolean bPdfCollection = isPdfCollection(pdf200);

		if( !bPdfCollection &&  !bMasterPdfCollection) {
			out = appendPage(pdf800, pdf200);
			rc = p_out.writeFully(out, 0, out.length);
		}
		//Handle Portfolio.
		else {

			if( null == pdf800 ) {
				rc = p_out.writeFully(pdf200, 0, pdf200.length);
				return rc;
			}

			if( bMasterPdfCollection ) {
				// Add Portfolio Attachments as pdf800 is a Portfolio.
				final int fileCount = countEmbeddedFiles(pdf800);
				for (int k = 0; k < fileCount; k++) {
					temp = extractEmbeddedFile(pdf800, k);
					if (temp != null) {
						// The first extracted file replaces pdf800 as the base; later files are
						// appended to it.
						if (k == 0)
							out = temp;
						else {
							pdf = appendPage(out, temp);
							out = pdf;
						}
					}
				}
			}
			if( bPdfCollection ) {
				final int fileCount = countEmbeddedFiles(pdf200);
				for (int k = 0; k < fileCount; k++) {
					temp = extractEmbeddedFile(pdf200, k);
					if (temp != null) {
						pdf = appendPage(out, temp);
						out = pdf;
					}
				}
			}
			else
				pdf = appendPage(out, pdf200);

			rc = p_out.writeFully(pdf, 0, pdf.length);
		}
		return rc;
	}

	/**
	 * The first array is the base that receives pages and the second supplies them.
	 */
	@Override
	public byte[] appendPage(final byte[] pdf200, final byte[] pdf800) {
		return appendPageCore(pdf200, pdf800, null, 0, 0);
	}

	/**
	 * Same merge, and it also adds a bookmark titled strTag on the last page when strTag is not
	 * null.
	 */
	public byte[] appendPage(final byte[] pdf200, final byte[] pdf800, String strTag, int nStyle, int nHighLight) {
		return appendPageCore(pdf200, pdf800, strTag, nStyle, nHighLight);
	}

	/**
	 * Appends all pages of pdf800 to the end of pdf200 and returns the merged bytes, written at
	 * compression level 9 with smart mode. A null or empty pdf200 makes the output start empty.
	 * When pdf800 is a portfolio nothing is merged: the result is pdf800 itself if pdf200 is null,
	 * and null otherwise. Returns null when unlicensed or when any step throws.
	 */
	public byte[] appendPageCore(final byte[] pdf200, final byte[] pdf800, String strTag, int nStyle, int nHighLight) {
		PdfReader reader = null;
		PdfDocument pdfSourceDoc = null;
		byte[] rc = null;
		try {
			if( !licensed )
				return rc;

			final ByteArrayInputStream baos = new ByteArrayInputStream(pdf800);
			reader = new PdfReader(baos);
            reader.setUnethicalReading(true); // allow us to read if encrypted file
			reader.setCloseStream(true);
			pdfSourceDoc = new PdfDocument(reader);
			pdfSourceDoc.setCloseReader(true);

			// Do not append any portfolio as it cannot be merged into a single
			// document.
			final PdfDictionary catalog = pdfSourceDoc.getCatalog().getPdfObject();
			if (!catalog.containsKey(PdfName.Collection)) {
				PdfReader base = null;
				if( null != pdf200 && 0 < pdf200.length ) {
					final ByteArrayInputStream bais = new ByteArrayInputStream(pdf200);
					base = new PdfReader(bais);
				}
				final ByteArrayOutputStream baout = new ByteArrayOutputStream();

				WriterProperties writerProperties = new WriterProperties();
				writerProperties.setCompressionLevel(9);
				writerProperties.useSmartMode();
				PdfWriter writer = new PdfWriter(baout, writerProperties);
				PdfDocument pdfOutDoc = null;

				// The base is opened in stamping mode, so its own pages and other content stay in
				// front of the appended pages.
				if( null != base )
					pdfOutDoc = new PdfDocument(base, writer);
				else
					pdfOutDoc = new PdfDocument(writer);

				pdfSourceDoc.copyPagesTo(1, pdfSourceDoc.getNumberOfPages(), pdfOutDoc);

				// Page -1 makes createDestination target the last page, which is the last appended
				// one.
				if (strTag != null)
					addBookmark(pdfOutDoc, -1, strTag, nStyle,nHighLight, null);

				pdfOutDoc.close();
				pdfSourceDoc.close();

				pdfOutDoc = null;

				pdfSourceDoc = null;

				// The bytes are taken after pdfOutDoc.close() has finished writing.
				rc = baout.toByteArray();
				// Closing the writer as we did open it..
				writer.setCloseStream(true);
				writer.close();
				writer = null;
			} else {
				pdfSourceDoc.close();
				if (pdf200 != null) {
					return null;
				} else {
					return pdf800;
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * Builds an explicit destination array on pageNum (1-based, with -1 meaning the last page)
	 * whose view depends on nHighLight. 1 is XYZ with the top set to the page height, 0 and 2 are
	 * Fit, and 3, 4 and 5 add FitH, FitV or FitR. Any other value leaves only the page reference
	 * in the array.
	 */
	private PdfDestination createDestination(PdfDocument document, int pageNum, int nStyle, int nHighLight) {
		PdfDictionary page;
		int pageHeight = 792;

		if( pageNum == -1 )  // If page number is -1, it defaults to the last page.
			page = document.getPage(document.getNumberOfPages()).getPdfObject();
		else
			page = document.getPage(pageNum).getPdfObject();

		PdfArray d = new PdfArray();
		d.add(0, page.getIndirectReference());
		switch (nHighLight) {
		case 1:
	    	PdfArray pa = null;
	    	// The height comes from a CropBox, or else a MediaBox, stored on the page dictionary
	    	// itself: CropBox [0 36 612 828] gives 828 - 36 = 792, and 792 stays when neither box
	    	// is there.
	    	if( page.containsKey( new PdfName("CropBox") ) )
	    		pa = page.getAsArray( new PdfName("CropBox") );
	    	else
	    		pa = page.getAsArray( new PdfName("MediaBox") );
	       	if( null != pa ) {
	       		int startY = pa.getAsNumber(1).intValue();
	       		int endY = pa.getAsNumber(3).intValue();
	       		pageHeight = endY - startY;
	       	}
			d.add(1, new PdfName("XYZ"));
			d.add(2, new PdfNull());
			d.add(3, new PdfNumber(pageHeight));
			d.add(4, new PdfNull());
			break;
		case 2:
			d.add(1, new PdfName("Fit"));
			break;
		case 3:
			d.add(1, new PdfName("FitH"));
			break;
		case 4:
			d.add(1, new PdfName("FitV"));
			break;
		case 5:
			d.add(1, new PdfName("FitR"));
			break;
		case 0:
			d.add(1, new PdfName("Fit"));
			break;
		}
		return  PdfDestination.makeDestination(d);
	}

	/**
	 * Adds an outline entry titled title with a destination built by createDestination. When
	 * p_parent is null the entry becomes a child of the last top-level outline, found with
	 * getLastChild; when the outline root has no children, no entry is created. Exceptions are
	 * printed and leave the document as far as it got.
	 */
	private void addBookmark(final PdfDocument  pdfDocument, final int pageNum, final String title, int style, int highLight, final PdfOutline p_parent) {
    	PdfOutline outline = pdfDocument.getOutlines(false);
    	PdfOutline parent = p_parent;
    	PdfOutline currentOutline = null;
    	try {
    		PdfDestination dest = createDestination(pdfDocument, pageNum, style, highLight);

    		if( null == outline ) // If this document never had a bookmark, we create the root bookmark here.
    			pdfDocument.initializeOutlines();

    		if( null != outline && outline.getAllChildren().isEmpty()) {
    			// the root has no children: no bookmark is created
    		}
    		else if( p_parent == null )
    			currentOutline = getLastChild(outline).addOutline(title);
    		else
    			currentOutline = parent.addOutline(parent);

    		if( null != dest )
	   			currentOutline.addDestination(dest);

      		if( style > 0)
    			currentOutline.setStyle(style);

    	} catch (Exception e) {
			e.printStackTrace();
		}
    }


    /**
     * Returns the final child of p_outline; an outline without children makes get throw
     * IndexOutOfBoundsException.
     */
    private PdfOutline getLastChild(PdfOutline p_outline) {

    	List<PdfOutline> outlines = p_outline.getAllChildren();

    	return outlines.get(outlines.size() - 1);
    }


	/**
	 * Returns the 0-based indices of pages whose extracted text contains strSearch, ignoring case.
	 * Matches on the first and third pages give [0, 2]. When unlicensed the result is an empty
	 * array with error[0] = 0, and on any exception it is null with error[0] = -1. error is
	 * written before the try, so it must not be null.
	 */
	@Override
	public int[] getPagesWithText(final byte[] pdf800, final String strSearch, final int[] error) {
		ArrayList<Integer> lowerarray = new ArrayList<Integer>();
		PdfReader reader = null;

		int[] inarray;
		error[0] = 0;

		try {
			if( licensed ) {
				final ByteArrayInputStream baos = new ByteArrayInputStream(pdf800);
				reader = new PdfReader(baos);
				reader.setCloseStream(true);
				PdfDocument doc = new PdfDocument(reader);
				doc.setCloseReader(true);
				final int cnt_pages = doc.getNumberOfPages();
				for (int i = 0; i < cnt_pages; i++) {
					String text = PdfTextExtractor.getTextFromPage(doc.getPage(i + 1));
					// Both sides are lowercased in the default locale, so "Invoice" matches
					// "INVOICE" on the page.
					if (text.toLowerCase().contains(strSearch.toLowerCase())) {
						lowerarray.add(i);
					}
				}
				doc.close();
			}
		} catch (final Exception e) {
			if( null != error )
				error[0] = -1;
			return null;
		}
		// Copies the boxed list into a primitive array, keeping page order.
		Iterator<Integer> it = lowerarray.iterator();
		if (lowerarray.size() > 0) {
			inarray = new int[lowerarray.size()];
			for (int i = 0; i < lowerarray.size(); i++) {
				inarray[i] = (int) it.next();
			}
		} else
			return new int[0];
		return inarray;
	}

	// match pattern
	@Override
	public int[] getPagesWithPattern(final byte[] pdf800, final String strSearch, final int[] error) {
		// Like getPagesWithText, but strSearch is a java.util.regex pattern matched with find, so
		// it may match anywhere in a page's text: \d{4} finds every page with four digits in a
		// row. An invalid pattern throws on the first page, giving null and error[0] = -1. A
		// document with no pages never compiles the pattern and returns an empty array.
		ArrayList<Integer> lowerarray = new ArrayList<Integer>();
		PdfReader reader = null;
		int[] inarray;
		error[0] = 0;
		try {
			if( licensed ) {
				final ByteArrayInputStream baos = new ByteArrayInputStream(pdf800);
				reader = new PdfReader(baos);
				reader.setCloseStream(true);
				PdfDocument doc = new PdfDocument(reader);
				doc.setCloseReader(true);
				final int cnt_pages = doc.getNumberOfPages();
				for (int i = 0; i < cnt_pages; i++) {
					String text = PdfTextExtractor.getTextFromPage(doc.getPage(i + 1));
					// The pattern is compiled again for every page.
					if (Pattern.compile(strSearch).matcher(text).find()) {
						lowerarray.add(i);
					}
				}
				doc.close();
			}
		} catch (final Exception e) {
			if( null != error )
				error[0] = -1;
			return null;
		}
		Iterator<Integer> it = lowerarray.iterator();
		if (lowerarray.size() > 0) {
			inarray = new int[lowerarray.size()];
			for (int i = 0; i < lowerarray.size(); i++) {
				inarray[i] = (int) it.next();
			}
		} else
			return new int[0];
		return inarray;
	}

	@Override
	public Object setTextReader(final byte[] p_documentBuff) {
		PdfReader reader = null;
		try {
			if( !licensed )
				return null;

			ByteArrayInputStream baos = new ByteArrayInputStream(p_documentBuff);
			reader = new PdfReader(baos);
			reader.setCloseStream(true);
		} catch (Exception e) {
			return null;
		}
		return reader;
	}

	@Override
	public byte[] getTextFromPage(Object reader, int i_pageNum) {
		PdfReader io_itext = (PdfReader)reader;
		PdfDocument doc = null;
		try {

			if (!licensed)
				return null;

			doc = new PdfDocument(io_itext);
			doc.setCloseReader(false);
			String text = PdfTextExtractor.getTextFromPage(doc.getPage(i_pageNum+1));
			doc.close();
			return text.getBytes();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Splits the document in reader into files of nPages pages each (values below 1 become 1).
	 * Each file is named splitPath + strPrefix + part number + ".pdf", with parts numbered from 1.
	 * The path is joined as is, so splitPath needs its trailing separator: "out/", "doc" and 2 on
	 * a five-page file write doc1.pdf (pages 1-2), doc2.pdf (3-4) and doc3.pdf (5). Returns -46
	 * when splitPath is not a writable directory, -55 when unlicensed and 0 on success.
	 */
	public int splitPDF(Object reader, int nPages, final String splitPath,
			final String strPrefix) {

		int nRet = -55;
		int nPagesPerFile = nPages;
		if (nPagesPerFile < 1)
			nPagesPerFile = 1;

		final String pathPrefix = splitPath;
		final String fileNameBase = strPrefix;
		final File dir = new File(splitPath);
		// Both writability checks run before the license check, so an unwritable directory reports
		// -46 even when unlicensed.
		if (!Files.isWritable((new File(splitPath)).toPath())) {
			return -46;
		}
		if (!dir.isDirectory() || !dir.canWrite()) {
			return -46;
		}

		if (licensed) {

			PdfReader io_itext = (PdfReader)reader;
			PdfDocument pdfDoc = new PdfDocument( io_itext );
			List<PdfDocument> subDocumentList = new PdfSplitter( pdfDoc )
			{
				int partNumber = 1;

				@Override
				protected PdfWriter getNextPdfWriter( PageRange documentPageRange )
				{
					try
					{
						// partNumber is incremented after it is used, so the first part gets 1.
						return new PdfWriter( pathPrefix + fileNameBase + String.valueOf( partNumber++ ) + ".pdf" );
					}
					catch ( FileNotFoundException e )
					{
						// A part file that cannot be created ends the split with an unchecked
						// exception, which this method does not catch.
						throw new RuntimeException();
					}
				}
			}.splitByPageCount( nPagesPerFile );

			for ( PdfDocument doc : subDocumentList )
			{
				doc.close();
			}

			// Closing pdfDoc also closes the reader passed in, because its close-reader setting is
			// left at the default.
			pdfDoc.close();
			nRet = 0;
		}

		return nRet;
	}
	
	@Override
	public  void closeReader(Object reader) {
		PdfReader io_itext = (PdfReader)reader;
		if (null != io_itext) {
			try {
				io_itext.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies page p_page (0-based) into a new one-page document. If the copy throws a
	 * PdfException, the source page's MediaBox is set to 612x792 and the copy is tried once more;
	 * a second failure ends in the outer catch with null. When WatermarkManager returns watermark
	 * text for PDF output, it is drawn on the copied page.
	 */
	private static byte[] extractSinglePage( final byte[] pdf200, final int p_page )
	{
		byte[] rc = null;
		try
		{
			if( !licensed )		
				return rc;

			final ByteArrayInputStream baos = new ByteArrayInputStream( pdf200 );
			PdfReader reader = null;

			reader = new PdfReader( baos );
            reader.setUnethicalReading(true); // allow us to read if encrypted file
			reader.setCloseStream(true);
			PdfDocument pdfSrcDoc = new PdfDocument(reader);

			pdfSrcDoc.setCloseReader( true );

			final ByteArrayOutputStream baout = new ByteArrayOutputStream();

			PdfWriter writer = new PdfWriter(baout);

			PdfDocument pdfOutDoc = new PdfDocument(writer);
			try
			{
				pdfSrcDoc.copyPagesTo( p_page + 1, p_page + 1, pdfOutDoc );
			}
			catch (PdfException e) {
				pdfSrcDoc.getPage(p_page + 1).setMediaBox(new Rectangle(0,0,612,792));
				pdfSrcDoc.copyPagesTo( p_page + 1, p_page + 1, pdfOutDoc );
			}
			final String strWaterMark = WatermarkManager.getWatermark( Enums.Format.pdf );
			if( null != strWaterMark) {
				addWatermarkToPage(pdfOutDoc.getLastPage(), strWaterMark);
			}

			pdfSrcDoc.close();
			pdfSrcDoc = null;

			pdfOutDoc.close();
			pdfOutDoc = null;

			rc = baout.toByteArray();

			writer.close();
			writer = null;

		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}

		return rc;
	}
	
	/**
	 * Copies the pages that p_range selects, in the order PageRange yields them, into a new
	 * document. Each page gets the same MediaBox retry and watermark as in extractSinglePage. A
	 * portfolio is returned as the input bytes. Returns null when unlicensed or on failure.
	 */
	private static byte[] extractPagesByRange( final byte[] pdf200, final String p_range )
	{
		byte[] rc = null;
		try
		{
			if( !licensed )		
				return rc;

			final ByteArrayInputStream baos = new ByteArrayInputStream( pdf200 );
			PdfReader reader = null;

			reader = new PdfReader( baos );
            reader.setUnethicalReading(true); // allow us to read if encrypted file
			reader.setCloseStream(true);
			PdfDocument pdfSrcDoc = new PdfDocument( reader );

			PdfDictionary catalog = pdfSrcDoc.getCatalog().getPdfObject();
			if( catalog.containsKey(PdfName.Collection))
			{
				pdfSrcDoc.close();
				rc = pdf200;
			}
			else {
				pdfSrcDoc.setCloseReader( true );

				// getQualifyingPageNums keeps only numbers within the document's page count.
				final List<Integer> pages = new PageRange( p_range ).getQualifyingPageNums( pdfSrcDoc.getNumberOfPages() );

				final ByteArrayOutputStream baout = new ByteArrayOutputStream();

				PdfWriter writer = new PdfWriter(baout);
				PdfDocument pdfOutDoc = new PdfDocument(writer);
				
				final String strWaterMark = WatermarkManager.getWatermark( Enums.Format.pdf );
				for (int page : pages) {
				    try
				    {
				        pdfSrcDoc.copyPagesTo(page, page, pdfOutDoc);
				    }
				    catch (PdfException e) {
						pdfSrcDoc.getPage(page).setMediaBox(new Rectangle(0,0,612,792));
						pdfSrcDoc.copyPagesTo(page, page, pdfOutDoc);
					}
				    if( null != strWaterMark )
						addWatermarkToPage(pdfOutDoc.getLastPage(), strWaterMark);
				}

				pdfOutDoc.close();
				pdfSrcDoc.close();
	
				pdfOutDoc = null;
				pdfSrcDoc = null;
	
				rc = baout.toByteArray();
				writer.close();
				writer = null;
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rc;
	}
	
	/**
	 * Copies page p_page (0-based) into a new document and sets its rotation to 360 minus
	 * p_angle/100, using integer division: 27000 gives 90 and 9050 gives 270. Returns null when
	 * unlicensed or on failure.
	 */
	private static byte[] rotatePdfBytes(final byte[] pdf200, final int p_page, final int p_angle)
	{
		byte[] rc = null;
		try
		{
			if( !licensed )		
				return rc;

			final ByteArrayInputStream baos = new ByteArrayInputStream( pdf200 );
			PdfReader reader = null;

			reader = new PdfReader( baos );
            reader.setUnethicalReading(true); // allow us to read if encrypted file
			reader.setCloseStream(true);
			PdfDocument pdfSrcDoc = new PdfDocument(reader);

			pdfSrcDoc.setCloseReader( true );

			final ByteArrayOutputStream baout = new ByteArrayOutputStream();
			PdfWriter writer = new PdfWriter(baout);

			PdfDocument pdfOutDoc = new PdfDocument(writer);
			pdfSrcDoc.copyPagesTo(p_page + 1, p_page + 1, pdfOutDoc);
			int value = (360 -(p_angle/100));
			pdfOutDoc.getPage(1).setRotation(value);

			pdfSrcDoc.close();
			pdfSrcDoc = null;

			pdfOutDoc.close();
			pdfOutDoc = null;
			rc = baout.toByteArray();
			writer.close();
			writer = null;
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rc;
	}
	
	/**
	 * Opens the document in stamping mode and removes page p_page (0-based), keeping everything
	 * else; null when unlicensed or on failure.
	 */
	private static byte[] removePage(final byte[] pdf200, final int p_page)
	{
		byte[] rc = null;
		try
		{
			if( !licensed )		
				return rc;

			final ByteArrayInputStream baos = new ByteArrayInputStream( pdf200 );
			PdfReader reader = null;

			reader = new PdfReader( baos );
            reader.setUnethicalReading(true); // allow us to read if encrypted file
			reader.setCloseStream(true);

			final ByteArrayOutputStream baout = new ByteArrayOutputStream();
			WriterProperties writerProperties = new WriterProperties();
			PdfWriter writer = new PdfWriter(baout, writerProperties);
			PdfDocument pdfOutDoc = new PdfDocument(reader,writer);

			pdfOutDoc.setCloseReader( true );
			pdfOutDoc.removePage(p_page+1);
			
			pdfOutDoc.close();
			pdfOutDoc = null;
			rc = baout.toByteArray();
			writer.close();
			writer = null;
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rc;
	}
	
	/**
	 * Reads the whole fileio and removes page p_page, counted from 0; an empty read gives null.
	 */
	@Override
	public byte[] deletePage(SnbdFileio fileio, int p_page)
	{
		byte[] pdf200 = new byte[fileio.getLength()];
		int l = fileio.readFully(pdf200, 0, fileio.getLength());
		if(l > 0 )
		  return removePage(pdf200,p_page);
		return null;
	}

	/**
	 * Adds p_angle to the current rotation of page p_page and keeps the sum modulo 360, so 270 +
	 * 180 gives 90. Here p_page counts from 1, unlike deletePage. Java's % keeps the sign, so a
	 * negative sum stays negative: 0 + -90 gives -90. Returns null when the input is empty, when
	 * unlicensed or on failure.
	 */
	@Override
	public byte[] rotatePage(SnbdFileio fileio, int p_angle, int p_page) {

		byte[] rc = null;
		try
		{
			byte[] pdf200 = new byte[fileio.getLength()];
			int l = fileio.readFully(pdf200, 0, fileio.getLength());
			if( l > 0 ) {
				if( !licensed )
					return rc;

				final ByteArrayInputStream baos = new ByteArrayInputStream( pdf200 );
				PdfReader reader = null;

				reader = new PdfReader( baos );
                reader.setUnethicalReading(true); // allow us to read if encrypted file
				reader.setCloseStream(true);

				final ByteArrayOutputStream baout = new ByteArrayOutputStream();
				WriterProperties writerProperties = new WriterProperties();
				PdfWriter writer = new PdfWriter(baout, writerProperties);
				PdfDocument pdfOutDoc = new PdfDocument(reader,writer);
				pdfOutDoc.setCloseReader( true );

				int value = ((pdfOutDoc.getPage(p_page).getRotation()+p_angle))%360;
				pdfOutDoc.getPage(p_page).setRotation(value);
				
				pdfOutDoc.close();
				pdfOutDoc = null;
				rc = baout.toByteArray();
				writer.close();
				writer = null;
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * Returns the /Rotate value of page p_page (1-based), or 0 when the input is empty or
	 * unreadable or the license is missing; a result of 0 alone does not show success.
	 */
	@Override
	public int getPageRotation(SnbdFileio fileio, int p_page) {
		int rotation = 0;
		try
		{
			byte[] pdf200 = new byte[fileio.getLength()];
			int l = fileio.readFully(pdf200, 0, fileio.getLength());
			if(l <= 0 )
				return rotation;
			
			if( !licensed )
				return rotation;

			final ByteArrayInputStream baos = new ByteArrayInputStream( pdf200 );
			PdfReader reader = null;

			reader = new PdfReader( baos );
            reader.setUnethicalReading(true); // allow us to read if encrypted file
			reader.setCloseStream(true);
			PdfDocument pdfOutDoc = new PdfDocument(reader);
			pdfOutDoc.setCloseReader( true );
			rotation = pdfOutDoc.getPage(p_page).getRotation();
			
			pdfOutDoc.close();
			pdfOutDoc = null;
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rotation;
	}

	/**
	 * Redacts the areas in p_rects (x, y, width, height in page points) on page p_page + 1, so
	 * p_page is 0-based. First, free-text annotations and text form fields that overlap a
	 * rectangle are removed from /Annots. Then PdfCleanUpTool removes the page content under every
	 * rectangle. i_errorCode[0] becomes -55 for an empty input or when unlicensed; other failures
	 * are printed and return null.
	 */
	@Override
	public byte[] redactPage(SnbdFileio fileio, Rectangle2D.Double[] p_rects, int p_page, int p_type, final int[] i_errorCode) {
		byte[] rc = null;

		try
		{
			byte[] pdf200 = new byte[fileio.getLength()];
			int l = fileio.readFully(pdf200, 0, fileio.getLength());

			if(l <= 0 || !licensed ) {
				i_errorCode[0] = -55;
				return rc;
			}

			final ByteArrayInputStream baos = new ByteArrayInputStream( pdf200 );
			PdfReader reader = null;

			reader = new PdfReader( baos );
            reader.setUnethicalReading(true); // allow us to read if encrypted file
			reader.setCloseStream(true);

			final ByteArrayOutputStream baout = new ByteArrayOutputStream();

			WriterProperties writerProperties = new WriterProperties();
			PdfWriter writer = new PdfWriter(baout, writerProperties);
			PdfDocument pdfDocument = new PdfDocument(reader,writer);
			pdfDocument.setCloseReader( true );

			PdfPage page = pdfDocument.getPage(p_page+1);
    		List<PdfCleanUpLocation> cleanUpLocations = new ArrayList<PdfCleanUpLocation>();

    		// Remove the free text annotations and text fields that intersect the redaction areas.
            PdfDictionary pageDict = page.getPdfObject();
            PdfArray annots = pageDict.getAsArray(PdfName.Annots);
            if( null != annots ) {
	            removeOverlappingAnnots(annots, p_rects);
            }

    		for ( int i = 0;i < p_rects.length; i++ ) {
    			Rectangle rect = new Rectangle( (float)p_rects[i].x,  (float)p_rects[i].y, (float)p_rects[i].width, (float)p_rects[i].height);
    			cleanUpLocations.add(new PdfCleanUpLocation(p_page+1, rect));
    		}

            // Cleanup runs after the annotation removal and before the close, so the output holds
            // both changes.
            CleanUpProperties cleanUpProperties = new CleanUpProperties();
    		new PdfCleanUpTool(pdfDocument, cleanUpLocations, cleanUpProperties).cleanUp();

    		pdfDocument.close();
    		rc = baout.toByteArray();
    		writer.close();

		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rc;
	}


	/**
	 * Inclusive overlap test on both axes, so touching edges count: r1 spanning x 0..10 and r2
	 * starting at x 10 overlap horizontally.
	 */
	private boolean intersects(Rectangle r1, Rectangle r2) {
        boolean hoverlaps = r2.getLeft() <= r1.getRight() && r2.getRight() >= r1.getLeft();
        boolean voverlaps = r2.getBottom() <= r1.getTop() && r2.getTop() >= r1.getBottom();
        return hoverlaps && voverlaps;
    }

	/**
	 * For each redaction rectangle, scans the annotations and deletes the first free-text
	 * annotation or text-field widget (/FT /Tx) whose /Rect overlaps it, then moves to the next
	 * rectangle. Each rectangle removes at most one annotation. Every removal shifts later entries
	 * down in the array for the scans that follow.
	 */
	private void removeOverlappingAnnots(final PdfArray annots, final Rectangle2D.Double[] p_rects) {

		PdfDictionary pdInfo = null;
		PdfName subType = null;
		boolean bDelete = false;
		int i = 0;

		for ( i = 0; i < p_rects.length; i++ ) {
			Rectangle rect = new Rectangle((float)p_rects[i].x, (float)p_rects[i].y, (float)(p_rects[i].x + p_rects[i].width), (float)(p_rects[i].y + p_rects[i].height));
			for (int j = 0; j < annots.size(); j++) {

				pdInfo = (PdfDictionary) annots.get(j);
				subType = (PdfName) pdInfo.get(PdfName.Subtype);
				bDelete = false;
				if( subType == PdfName.FreeText )
					bDelete = true;
				else if( subType == PdfName.Widget ) {
					PdfName destTitle = (PdfName)pdInfo.get(PdfName.FT);
					if( null != destTitle && destTitle == PdfName.Tx ) {
						bDelete = true;
					}
				}
				if( bDelete ) {

					PdfArray r_annot = (PdfArray)pdInfo.get(PdfName.Rect);
					Rectangle annot_rect = new Rectangle(r_annot.toRectangle());
					if( intersects(rect , annot_rect)) {
						// The break leaves the inner loop, so the index shift caused by remove
						// never skips an entry within the same scan.
						annots.remove(j);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Returns the content-stream bytes of page p_page (1-based) as getContentBytes gives them.
	 * i_errorCode[0] becomes -55 for empty input or when unlicensed; failures return null.
	 */
	@Override
	public byte[] getPageContent(SnbdFileio fileio, int p_page, final int[] i_errorCode) {
		byte[] rc = null;

		try
		{
			byte[] pdf200 = new byte[fileio.getLength()];
			int l = fileio.readFully(pdf200, 0, fileio.getLength());

			if(l <= 0 || !licensed) {
				i_errorCode[0] = -55;
				return rc;
			}

			final ByteArrayInputStream baos = new ByteArrayInputStream( pdf200 );
			PdfReader reader = null;
			reader = new PdfReader( baos );
            reader.setUnethicalReading(true); // allow us to read if encrypted file
			reader.setCloseStream(true);
			PdfDocument pdfDocument = new PdfDocument(reader);
			pdfDocument.setCloseReader( true );

			PdfPage page = pdfDocument.getPage(p_page);
    		rc = page.getContentBytes();

    		pdfDocument.close();
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * Turns the tokenized page description in p_psBuffer into a one-page PDF: parsePageSize reads
	 * the page dimensions, then renderPsContent draws the operators onto page 1. Returns null when
	 * unlicensed or when parsing throws.
	 */
	@Override
	public byte[] savePDF(final byte[] p_psBuffer, int nPage) {
		byte[] rc = null;
		try {
			if( licensed ) {
				ByteArrayOutputStream baout = new ByteArrayOutputStream();
				Rectangle pageRect = parsePageSize(p_psBuffer);
				PageSize pageSize = new PageSize(pageRect);
				PdfWriter writer = new PdfWriter(baout);
				PdfDocument pdfDocument = new PdfDocument(writer);
				pdfDocument.setDefaultPageSize(pageSize);
				renderPsContent(p_psBuffer, new PdfCanvas(pdfDocument.getPage(1)), pageRect);
				pdfDocument.close();
				rc = baout.toByteArray();
				writer.close();
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		return rc;
	}
	
	/**
	 * Scans whitespace-separated tokens for /PageWidth and /PageHeight and the number after each,
	 * stopping once both are nonzero: "/PageWidth 612 /PageHeight 792" gives a 612x792 rectangle
	 * at the origin. If either is missing, the tokenizer runs out and throws
	 * NoSuchElementException to the caller.
	 */
	private Rectangle parsePageSize(final byte[] bytes) {

		final String raw = new String(bytes);
		StringTokenizer st = new StringTokenizer(raw, " \n\r");
		float pWidth = 0, pHeight = 0;
		String tok = null;

		if (st.hasMoreTokens())
			tok = st.nextToken();

		while (tok != null) {
			if (tok.indexOf('/') == 0) {
				if (tok.compareTo("/PageWidth") == 0) {
					tok = st.nextToken();
					pWidth = Float.parseFloat(tok);
				}
				if (tok.compareTo("/PageHeight") == 0) {
					pHeight = Float.parseFloat(st.nextToken());
				}
			}
			tok = st.nextToken();
			if( pWidth != 0 && pHeight!= 0 )
				break;
		}
		
		return new Rectangle(pWidth,pHeight);
	}

	/**
	 * Returns offsets of image-section markers, but only when "%%SOI" occurs after the first byte.
	 * With beginSection true it records each "%%%%SOI" offset plus 9, the position
	 * drawImageOperator uses as the start of the image data. Otherwise it records each "%%%%EOI"
	 * at its start. A marker at 100 yields 109 or 100. Offsets are indices into the buffer decoded
	 * as a String.
	 */
	private ArrayList<Integer> findSectionOffsets(final byte[] psBuffer, boolean beginSection) {

		// Scan template for SOI and EOI strings and record the offset of each.
		int j = 0;
		int size = psBuffer.length;
		String bufTown = new String(psBuffer);
		ArrayList<Integer> list = new ArrayList<Integer>();

		// Check if PS file has multiple sections
        int soiIndex = bufTown.indexOf("%%SOI");
        if( soiIndex > 0 ) {
			while (j < size) {
				if ( beginSection ) {
					j = bufTown.indexOf("%%%%SOI", j + 1);
				}
				else {
					j = bufTown.indexOf("%%%%EOI", j + 1);
				}
				// indexOf returns -1 after the last marker, which ends the scan.
				if (j < 0)
					return list;
				else {
					if ( beginSection ) {
						list.add(j + 9);
					}
					else
						list.add(j);
				}
			}
			return list;
        }
        else {
        	return list;
        }

	}
	/**
	 * Interprets the page description token by token and draws onto canvas. /Xdpi sets a DPI
	 * value, /Color sets fill and stroke color, /Moveto and /Line extend a path, /Rectangle
	 * strokes a rectangle, /FilledRectangle and /Curve fill one, /Font hands text to
	 * parseFontOperator and /Image hands off to drawImageOperator. Coordinates reach the canvas as
	 * given, except for images, whose y is measured down from pageHeight. Parsing stops at %%%%EOF
	 * or %%EOF; running out of tokens throws to the caller.
	 */
	private void renderPsContent(final byte[] p_psBuffer, final PdfCanvas canvas, final Rectangle i_PageSize) {
		String tok = null;
		Color color = ColorConstants.BLACK;
		float	pageHeight = i_PageSize.getHeight() - i_PageSize.getBottom();
		int	m_dpi = 150; // default DPI
		int nImgCount = 0; // image number if the PS file has more than one image.
		int offset = 0;

		final int localBufferLen = p_psBuffer.length;
		//Get the position of each Image Offsets in the buffer.
		final ArrayList<Integer> list = findSectionOffsets( p_psBuffer, false );
		final ArrayList<Integer> beginlist = findSectionOffsets( p_psBuffer, true );
		final byte[] bufTownTop;
		// With fewer than four end markers the whole buffer is tokenized; otherwise only the bytes
		// up to 50 past the first end marker are.
		if( list.size()/2 < 2 ) {
			bufTownTop = p_psBuffer;
		}
		else {
			bufTownTop = new byte[50+list.get(0)]; // trim buffer at offset
			System.arraycopy(p_psBuffer, offset, bufTownTop, 0, bufTownTop.length);
		}
		String tempTop = new String(bufTownTop);
		StringTokenizer st = new StringTokenizer(tempTop, " \n\r");
		if (st.hasMoreTokens())
			tok = st.nextToken();

		while (tok != null) {
			if (tok.indexOf("%") == 0) {
				if (tok.compareTo("%%%%EOF") == 0) {
					// this signifies the end of the file
					return;
				}
			}
			else if (tok.indexOf('/') == 0) {
				// parse the operator and update the canvas
				if (tok.compareTo("/Xdpi") == 0) {
					m_dpi = Integer.parseInt(st.nextToken());
				}
				else if (tok.compareTo("/Color") == 0) {
					int r, g, b;
					int rgb[] = new int[3];
					tok = parseColorOperator(st, tok, rgb);
					r = rgb[0];
					g = rgb[1];
					b = rgb[2];
					color = makeRgbColor(r,g,b);
					canvas.setFillColor(color);
					canvas.setStrokeColor(color);
				}
				else if (tok.compareTo("/Image") == 0) {
					int localOffset = 0;
					int localBufLen = 0;

					// After an image, tokenizing restarts at the end marker with index nImgCount
					// and stops at the start of the next image's data or the end of the buffer, so
					// raw image bytes are not read as tokens.
					drawImageOperator(canvas, st, p_psBuffer, beginlist, list, nImgCount, pageHeight);
					nImgCount++;
					// Make the canvas large enough for last Stream in the PS
					if( nImgCount < list.size()) {
						localOffset = list.get(nImgCount).intValue();
						if( ( nImgCount + 1 ) >= list.size() ) {
							localBufLen = localBufferLen;
						}
						else
							localBufLen = beginlist.get(nImgCount+1).intValue();
					}
					else {
						localOffset = list.get(nImgCount).intValue();
						localBufLen = p_psBuffer.length;
					}
					String bufTown = new String(p_psBuffer, localOffset, localBufLen - localOffset);
					st = new StringTokenizer(bufTown, " \n\r");
					tok = st.nextToken();
					// continue skips the nextToken at the bottom of the loop, because tok already
					// holds the first token of the new slice.
					continue;

				}
				else if (tok.compareTo("/DrawImage") == 0) {
					// skip Xpos Ypos and Xsize Ysize after the operator
					st.nextToken();
					st.nextToken();
					st.nextToken();
					st.nextToken();
				}
				else if (tok.compareTo("/Font") == 0) {
					// parseFontOperator returns the token that ended the text run, so the loop
					// examines that token instead of advancing past it.
					tok = parseFontOperator(st, tok, canvas, pageHeight);
					continue;

				}
				else if (tok.compareTo("/Xpos") == 0) {
					float xPos = Float.parseFloat(st.nextToken());
				}
				else if (tok.compareTo("/Ypos") == 0) {
					float yPos = Float.parseFloat(st.nextToken());
				}
				else if (tok.compareTo("/Xsize") == 0) {
					float xSize = Float.parseFloat(st.nextToken());
				}
				else if (tok.compareTo("/Ysize") == 0) {
					float ySize = Float.parseFloat(st.nextToken());
				}
				else if ((tok.compareTo("%%SOT") == 0) || (tok.compareTo("%%SOTU") == 0)) {
					// text runs are drawn by the /Font operator
				}
				else if (tok.compareTo("/Moveto") == 0) {
					float fhntX = Float.parseFloat(st.nextToken());
					float fhntY = Float.parseFloat(st.nextToken());
					// moveTo and lineTo only build the path; a later stroke or fill paints it.
					canvas.moveTo(fhntX, fhntY);
				} else if (tok.compareTo("/Line") == 0) {
					float fhntX = Float.parseFloat(st.nextToken());
					float fhntY = Float.parseFloat(st.nextToken());
					canvas.lineTo(fhntX, fhntY);
				} else if (tok.compareTo("/Rectangle") == 0) {
					float fhntX = Float.parseFloat(st.nextToken());
					float fhntY = Float.parseFloat(st.nextToken());
					float fhntW = Float.parseFloat(st.nextToken());
					float fhntH = Float.parseFloat(st.nextToken());
					canvas.rectangle(fhntX, fhntY, fhntW, fhntH);
					canvas.stroke();
				} else if (tok.compareTo("/FilledRectangle") == 0) {
					float fhntX = Float.parseFloat(st.nextToken());
					float fhntY = Float.parseFloat(st.nextToken());
					float fhntW = Float.parseFloat(st.nextToken());
					float fhntH = Float.parseFloat(st.nextToken());
					canvas.rectangle(fhntX, fhntY, fhntW, fhntH);
					canvas.fill();
				} else if (tok.compareTo("/Curve") == 0) {
					// Curves are drawn as filled rectangles.
					float fhntX = Float.parseFloat(st.nextToken());
					float fhntY = Float.parseFloat(st.nextToken());
					float fhntW = Float.parseFloat(st.nextToken());
					float fhntH = Float.parseFloat(st.nextToken());
					canvas.rectangle(fhntX, fhntY, fhntW, fhntH);
					canvas.fill();
				}
			}
			else if (tok.compareTo("%%EOF") == 0) {
				// this signifies the end of the file
				return;
			}

			tok = st.nextToken();

		}
		return;
	}
	/**
	 * Draws the image whose section index is nImgCount. Header tokens (/ImageHeight, /ImageWidth,
	 * /Bitsperpixel, /Length and others) are read up to "%%%%SOI", then /Length bytes are copied
	 * from beginlist[nImgCount], the start of the data. Placement is read after the data: from the
	 * end marker at list[nImgCount] it looks for /DrawImage x y w h and adds the image at (x,
	 * pageHeight - y), so y 100 on a 792-point page places it at 692. Failures building the image
	 * are printed and leave the page without it.
	 */
	private void drawImageOperator( final PdfCanvas canvas, StringTokenizer st,
			final byte[] psBuffer, ArrayList<Integer> beginlist,
			ArrayList<Integer> list, int nImgCount, float pageHeight) {
		byte[] imageBytes = null;
		int startReadOffset = 0;

		String tok = st.nextToken();

		int length = 0, IHt = 0, IWh = 0, fillOrder = 0, bitsPerPixel = 8;

		while (tok != null) {
			if (tok.compareTo("/ImageHeight") == 0) {
				tok = st.nextToken();
				IHt = Integer.parseInt(tok);
			} else if (tok.compareTo("/ImageWidth") == 0) {
				tok = st.nextToken();
				IWh = Integer.parseInt(tok);
			}
			else if (tok.compareTo("/Fillorder") == 0) {
				tok = st.nextToken();
				fillOrder = Integer.parseInt(tok);
			}
			else if (tok.compareTo("/Bitsperpixel") == 0) {
				tok = st.nextToken();
				bitsPerPixel = Integer.parseInt(tok);
				// A value of 24 is stored as 8; this value is what setDpi receives further down.
				if( bitsPerPixel == 24) {
					bitsPerPixel = 8;
				}
			}
			else if (tok.compareTo("/Compression") == 0) {
				tok = st.nextToken();
			} else if (tok.compareTo("/Length") == 0) {
				tok = st.nextToken();
				length = Integer.parseInt(tok);
			} else if (tok.compareTo("%%%%SOI") == 0) {
				if( length > 0 ) {
					startReadOffset = beginlist.get(nImgCount).intValue();
				    imageBytes = new byte[length];
				    System.arraycopy(psBuffer, startReadOffset, imageBytes, 0, length);
				}
				break;
			}
			tok = st.nextToken();
		}
		startReadOffset = list.get(nImgCount).intValue();
		byte[] tempBytes = new byte[psBuffer.length-startReadOffset];
		// Only the first 100 bytes after the end marker are copied, so /DrawImage and its four
		// numbers must fall within them; the rest of tempBytes stays zero.
		System.arraycopy(psBuffer, startReadOffset, tempBytes, 0, 100);
		String bufTown = new String(tempBytes);
		StringTokenizer st1 = new StringTokenizer(bufTown, " \n\r");
		tok = st1.nextToken();

		// Parse the PS string of the images after its raw buffer.
		while (tok != null) {
			if ((tok.indexOf("%%EOI") <= 0) && (tok.compareTo("/DrawImage") == 0)) {
				// read Xpos Ypos and Xsize Ysize after the operator
				float nxImgPos= Float.parseFloat(st1.nextToken());
				float nyImgPos= Float.parseFloat(st1.nextToken());
				float nxImgWh= Float.parseFloat(st1.nextToken());
				float nyImgHt= Float.parseFloat(st1.nextToken());
				//draw image at x,y
				try {
					ImageData imgData = ImageDataFactory.create(imageBytes);
					imgData.setDpi(bitsPerPixel,bitsPerPixel);
					imgData.setHeight(IHt);
					imgData.setWidth(IWh);
					canvas.addImageAt(imgData, nxImgPos, pageHeight-nyImgPos, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			tok = st1.nextToken();
		}

	}

 	/**
 	 * Collects the characters of one text run and shows them in font at size nSize. Each %%SOT or
 	 * %%SOTU token is followed by a token whose first character is appended, or a space for %%EOT
 	 * (and for a NUL after %%SOTU). The buffer holds 128 characters. The first /Xpos sets the
 	 * run's start x, and /Ypos converts y to page space as i_pageHeight minus y. A new y shows the
 	 * buffered line and starts the next one at the last x. The run ends at %%%%EOF, /Font or
 	 * Image, showing pending text and returning that token.
 	 */
 	private String drawTextRun(String tok, StringTokenizer st,
 			final PdfCanvas canvas, PdfFont font, int nSize, float i_pageHeight) {
		float fx0 = 0; // x where the current text run starts
		float fy0 = 0; // y where the current text run starts
		float fxe = 0; // last x position read
		float fye = 0; // y of the current line
		int ar = 0;
		int ag = 0;
		int ab = 0;
 		int r = 0,g = 0,b = 0;
 		boolean checkTextStart = false;
 		int nBuffTown = 0;
 		char[] newbuff = new char[128];
 		if( tok.compareTo("/Font") == 0 ) {
 			tok = st.nextToken();
 		}

		while (tok != null) {
			if( tok.compareTo("%%%%EOF") == 0) {
				if( newbuff.length > 0 ) {
					String value = new String(newbuff);
					canvas.setFillColor(makeRgbColor(r,g,b));
					canvas.moveText(fx0,fy0);
					canvas.showText(value);
					canvas.endText();
				}
				break;
			}
			else if( tok.compareTo("/Xpos") == 0) {
				tok = st.nextToken();
				float xPos = Float.parseFloat(tok);
				fxe = xPos;
				if( fx0 == 0)
				  fx0 = fxe;
 			} else if( tok.compareTo("/Ypos") == 0) {
 				tok = st.nextToken();
 				float yPos = Float.parseFloat(tok);
 				// For example, i_pageHeight 792 and /Ypos 100 give a y of 692.
 				float value = i_pageHeight-yPos;
 				if( fye == 0)
  				  fye = value;
 				if( fy0 == 0)
 				  fy0 = value;
 				if( ( value != fye) && (fye > 0)) {
					String valueNew = new String(newbuff);
					canvas.setFillColor(makeRgbColor(r,g,b));
					canvas.moveText(fx0,fy0);
					canvas.showText(valueNew);
					canvas.endText();
					nBuffTown = 0;
					newbuff = new char[128];
					checkTextStart = false;
					fx0 = fxe;
					fy0 = value;
					fye = value;
 				}
 			}
 			else if( tok.compareTo("/Xsize") == 0) {
 				tok = st.nextToken();
 				float xSize = Float.parseFloat(tok);
 			} else if( tok.compareTo("/Ysize") == 0) {
 				tok = st.nextToken();
 				float ySize = Float.parseFloat(tok);
 			} else if( tok.compareTo("%%SOT") == 0) {
				tok = st.nextToken();

 				// BT and the font are set on a run's first character, so a run without characters
 				// opens no text object.
 				if( checkTextStart == false ) {
 					canvas.beginText();
					canvas.setFontAndSize(font, nSize);
					checkTextStart = true;
 				}

				if( tok.compareTo("%%EOT") == 0 ) {
					newbuff[nBuffTown]= ' ';
					nBuffTown++;
				}
				else {
					newbuff[nBuffTown]= tok.charAt(0);
					nBuffTown++;
				}
			} else if( tok.compareTo("%%SOTU") == 0) {
				tok = st.nextToken();

 				if( checkTextStart == false ) {
 					canvas.beginText();
					canvas.setFontAndSize(font, nSize);
					checkTextStart = true;
 				}

				if( tok.compareTo("%%EOT") == 0 || tok.charAt(0) == 0) {
					newbuff[nBuffTown]= ' ';
					nBuffTown++;
				} else {
					newbuff[nBuffTown]= tok.charAt(0);
					nBuffTown++;
				}
			}
			else if( tok.compareTo("/Color") == 0) {
				int rgb[] = new int[3];
				tok = parseColorOperator(st, tok, rgb);
				r = rgb[0];
				g = rgb[1];
				b = rgb[2];
				if( ( r != ar) ||  ( g != ag) || ( b != ab) ) {
					ar = r;
					ag = g;
					ab = b;
				}
 			} else if( tok.compareTo("/Font") == 0 || tok.compareTo("Image") == 0) {
				String value = new String(newbuff).trim();
				if( value.length() > 0 ) {
					canvas.setFillColor(makeRgbColor(r,g,b));
					canvas.moveText(fx0,fy0);
					canvas.showText(value);
					canvas.endText();
				}
				else if (checkTextStart) {
					canvas.endText();
				}
				break;
			}
			if( st.hasMoreTokens() )
				tok = st.nextToken();
			else {
				System.out.println(tok);
			}
		}
		return tok;
	}

	/**
	 * Reads a /Font block's attributes until /Xpos or /FontWidths starts the text, then builds the
	 * font, passes control to drawTextRun and returns the token where that stopped. A font name
	 * may span several tokens: unrecognized tokens after /FontName are appended with spaces, so
	 * "/FontName Times New Roman /FontHeight 12" gives "Times New Roman" at size 12. Name, height,
	 * bold and italic are what reach the drawing.
	 */
	private String parseFontOperator(StringTokenizer st, String tok, PdfCanvas canvas, float i_pageHeight) {

		int descent = 0, ascent = 0;
		int ar = 0, ag = 0, ab = 0;
		boolean bBold = false;
		boolean bItalic = false;
		boolean bUnderline = false;
		String strFontName = null;
 		boolean bFontName = false;
 		int nFontHeight = 0;
		if( tok.compareTo("/Font") == 0 ) {
			tok = st.nextToken();
		}

		while (tok != null) {
			if (tok.compareTo("/FontName") == 0) {
				bFontName = true;
				tok = st.nextToken();
				strFontName = tok;
			} else if (tok.compareTo("/Color") == 0 ) {
				bFontName = false;
				ar = Integer.parseInt(st.nextToken());
				ag = Integer.parseInt(st.nextToken());
				tok = st.nextToken();
				ab = Integer.parseInt(tok);
			} else if (tok.compareTo("/FontHeight") == 0 ) {
				bFontName = false;
				tok = st.nextToken();
				nFontHeight = Integer.parseInt(tok);
			} else if (tok.compareTo("/FontBold") == 0) {
				tok = st.nextToken();
				if( 1 == Integer.parseInt(tok)) {
					bBold = true;
				}
			} else if (tok.compareTo("/FontItalic") == 0) {
				tok = st.nextToken();
				if( 1 == Integer.parseInt(tok))
					bItalic = true;
			} else if (tok.compareTo("/FontUnderline") == 0) {
				tok = st.nextToken();
				if( 1 == Integer.parseInt(tok)) {
					bUnderline = true;
				}
			} else if (tok.compareTo("/FontAscent") == 0) {
				tok = st.nextToken();
				ascent = Integer.parseInt(tok);
			} else if (tok.compareTo("/FontDescent") == 0) {
				tok = st.nextToken();
				descent = Integer.parseInt(tok);
			} else if (tok.compareTo("/FontBBox") == 0) {
				st.nextToken();
				st.nextToken();
				st.nextToken();
				tok = st.nextToken();
			} else if( tok.compareTo("/Xpos") == 0) {
				// Find Next Text, If available
				PdfFont font = createFont(strFontName, bBold, bItalic);
				tok = drawTextRun(tok, st, canvas, font, nFontHeight, i_pageHeight);
				return tok;
			} else if( tok.compareTo("/FontWidths") == 0) {
				String itemp = null;
				int nCount = 0;

				itemp = st.nextToken();
				// The width list is skipped up to "]" or /Xpos; after "]" one more token is read,
				// so drawTextRun starts past the list.
				while( itemp.compareTo("/Xpos") != 0 ) {
					nCount++;
					if( (itemp.compareTo("]") == 0) ) {
						break;
					}
					itemp = st.nextToken();
				}
				if( itemp.compareTo("/Xpos") != 0 )
					itemp = st.nextToken();

				PdfFont font = createFont(strFontName, bBold, bItalic);
				tok = drawTextRun(itemp, st, canvas, font, nFontHeight, i_pageHeight);
				return tok;
			}
			else if(bFontName)
				strFontName = strFontName + " " + tok;
			try {
				tok = st.nextToken();
			}
			catch(NoSuchElementException ne) {
				ne.printStackTrace();
			}
		}
		return tok;
	}

	/**
	 * Maps the name and styles to a standard PDF font with resolveFontName and creates it with
	 * Cp1252 encoding; a failure is printed and gives null. strFontName must not be null, because
	 * resolveFontName runs before the try.
	 */
	private PdfFont createFont(String strFontName, boolean bBold, boolean bItalic) {
		PdfFont font = null;
		String resolvedName = resolveFontName(strFontName, bBold, bItalic);

		try {
			font = PdfFontFactory.createRegisteredFont(resolvedName, "Cp1252");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return font;
	}

	/**
	 * Reads three integer tokens into rgb and returns the last one read, so the caller's next
	 * advance moves past the color.
	 */
	private String parseColorOperator(StringTokenizer st, String tok, int rgb[]) {
		tok = st.nextToken();
		rgb[0] = Integer.parseInt(tok);
		tok = st.nextToken();
		rgb[1] = Integer.parseInt(tok);
		tok = st.nextToken();
		rgb[2] = Integer.parseInt(tok);

		return tok;
	}

	/**
	 * Converts a rectangle in pixels at dpi, measured from the top-left of an image h pixels tall,
	 * to points measured from the bottom-left. At dpi 200 (factor 0.36), with left 200, top 400,
	 * right 600, bottom 800 and h 2200, this gives x 72, width 144, height 144 and y = 792 - 288 =
	 * 504. Each term is truncated to an int on its own.
	 */
	private Rectangle2D.Double toRectangle2D( final SANN_RECT p_rect, final int h, int dpi ) {
		float multiple = 72f/((float)dpi);
		int x = (int)(p_rect.left * multiple);
		int width = (int)((p_rect.right - p_rect.left)*multiple);
		int height = (int)((p_rect.bottom - p_rect.top)*multiple);
		int y = (int)(h*multiple) - (int)(p_rect.bottom*multiple);
		return new Rectangle2D.Double(x, y, width, height);
	}

	/**
	 * Appends annot_template, a sequence of raw content-stream operators, to page pageNo (1-based)
	 * and registers graphics states for the opacities in v_opacityList. A positive n adds /XPgs<n>
	 * with normal blending and fill alpha n/100. A negative n adds /XPHgs<|n|> with Multiply, so
	 * -40 becomes /XPHgs40 with alpha 0.4. Unlicensed input is returned as read, and any exception
	 * returns null without a trace.
	 */
	public static byte[] addAnnotAppearancesToPage(final byte[] annot_template, final SnbdFileio p_pdf, final Vector<Integer> v_opacityList, final int pageNo) {
			PdfDictionary gsDict = null;
			PdfDictionary extGState = null;
			PdfResources page_res = null;
			PdfDictionary resource = null;
			boolean bResourceAdded = false;
			byte[] output  = null;
			PdfPage page = null;
		try {

			byte[] pdf300 = new byte[p_pdf.getLength()];
			p_pdf.readFully(pdf300, 0, p_pdf.getLength());

			if( !licensed )
				return pdf300;

			ByteArrayInputStream baos = new ByteArrayInputStream(pdf300);
			ByteArrayOutputStream outputBuff = new ByteArrayOutputStream(1000);

			PdfReader reader = new PdfReader(baos);
			reader.setCloseStream(true);

			PdfWriter writer = new PdfWriter(outputBuff);
			PdfDocument pdfDocument = new PdfDocument(reader, writer);
			pdfDocument.setCloseReader(true);
			page = pdfDocument.getPage(pageNo);

			PdfDictionary page_dict = page.getPdfObject();

			boolean bBalanced = isContentStateBalanced(page);
			// A balanced stream is wrapped: "q " goes before the existing content and "Q " in
			// front of the template, so the template starts from the page's initial graphics
			// state.
			if( bBalanced ) {

				byte[] q_1 = new byte[2];
				q_1[0] = 'q';
				q_1[1] = ' ';

				PdfStream beforeStream = page.newContentStreamBefore();
				beforeStream.setData(q_1);
			}

			if( v_opacityList.size() > 0 ) {
				page_res = page.getResources();

				// A page without resources gets a new dictionary, which is attached to the page
				// only after the entries are added.
				if( null == page_res ) {
					resource = new PdfDictionary();
					bResourceAdded = true;
				}
				else
					resource = page_res.getPdfObject();

		    	if( !resource.containsKey(PdfName.ExtGState)) {
		    		extGState = new PdfDictionary();
		            resource.put(PdfName.ExtGState, extGState);
		    	}
		    	else
		    		extGState = resource.getAsDictionary(PdfName.ExtGState);

		    	for (int i = 0; i < v_opacityList.size(); i++) {
		    		String g = "XPgs";
		    		String bm = "Normal";
		    		int nOpacity = v_opacityList.get(i).intValue();
		    		if( nOpacity < 0 ) {
		    			g = "XPHgs";
		    			bm = "Multiply";
		    			nOpacity = nOpacity * -1;
		    		}

		    		gsDict = new PdfDictionary();
		    		gsDict.put(PdfName.BM, new PdfName(bm));
		    		gsDict.put(PdfName.ca, new PdfNumber((nOpacity/100.0)));
		    		gsDict.put(PdfName.Type, PdfName.ExtGState);
		    		// Equal opacity values map to the same key, so a repeated value overwrites the
		    		// earlier identical entry.
		    		extGState.put(new PdfName(g+nOpacity),gsDict );
		        }
		    	if( bResourceAdded ) {
		    		page_dict.put(PdfName.Resources, resource);
		    	}
			}

			if( bBalanced ) {

				byte[] q_2 = new byte[annot_template.length + 2];
				q_2[0] = 'Q';
				q_2[1] = ' ';
				System.arraycopy(annot_template, 0, q_2, 2, annot_template.length);

				PdfStream afterStream = page.newContentStreamAfter();
				afterStream.setData(q_2);

			}
			else
			{
				byte[] specialTemplate = null;
				PdfStream afterStream = page.newContentStreamAfter();
				// Without wrapping, a /UserUnit other than 1 prefixes the template with a scaling
				// cm of 1/UserUnit: UserUnit 2 gives "0.50 0 0 0.50 0 0 cm ".
				if( page_dict.containsKey(PdfName.UserUnit)) {
					double uu = page_dict.getAsFloat(PdfName.UserUnit).floatValue();
					if( uu != 1.0 ) {
						String strScale = String.format(Locale.US, "%2.2f 0 0 %2.2f 0 0 cm ", 1.0 / uu, 1.0 / uu);

						specialTemplate = new byte[annot_template.length+strScale.length()];
						System.arraycopy(strScale.getBytes(), 0, specialTemplate, 0, strScale.length());
						System.arraycopy(annot_template, 0, specialTemplate, strScale.length(), annot_template.length);

						afterStream.setData(specialTemplate);
					}
					else {
						afterStream.setData(annot_template);
					}
				}
				else {
					afterStream.setData(annot_template);
				}
			}

			pdfDocument.close();

			output = outputBuff.toByteArray();

			writer.close();
			writer = null;
		} catch (Exception e) {
		}
		return output;
	}

	/**
	 * Scans bytes, without parsing the content, over at most the first 200 bytes of the page's
	 * first content stream. It counts q and Q operators followed by a space, LF or CR until the
	 * first "cm". It returns true only when a cm is found in that range with as many Q as q before
	 * it. "1 0 0 1 0 0 cm" gives true and "q 1 0 0 1 0 0 cm" gives false, as does a stream with no
	 * cm in range or one of a single byte or none.
	 */
	private static boolean isContentStateBalanced( final PdfPage p_page ) {

		int nqstart = 0;
		byte[] content_buffer = p_page.getContentStream(0).getBytes(true);

		if( content_buffer.length <= 1)
			return false;

		// the last byte is only read as the follower of the byte before it
		int length = Math.min(content_buffer.length - 1, 200);
		int i = 0; 

		for(  i = 0; i < length; i++ ) {
			if( (content_buffer[i] == 'q') && ( content_buffer[i+1] == ' ' || content_buffer[i+1] == '\n' || content_buffer[i+1] == '\r') ) {
				nqstart++;
			}
			else if( (content_buffer[i] == 'Q') && ( content_buffer[i+1] == ' ' || content_buffer[i+1] == '\n' || content_buffer[i+1] == '\r') ) {
				nqstart--;
			}
			else if( (content_buffer[i] == 'c') && ( content_buffer[i+1] == 'm') ) {
				break;
			}
		}
		if( i >= length )
			return false;
		if( nqstart == 0 )
			return true;
		return false;
	}


	/**
	 * Paints every graphic in p_ann as filled page content in redaction mode; see addAnnotations.
	 */
	@Override
	public byte[] addRedactAnnotsToPage(final SnbdFileio p_pdf, final SnowAnn p_ann, final int pageNo) {
		return addAnnotations(p_pdf, p_ann, pageNo, true);
	}

	/**
	 * Entry point that builds ordinary annotations rather than the bmpAnnots form.
	 */
	@Override
	public byte[] addAnnotsToPage(final SnbdFileio p_pdf, final SnowAnn p_ann, final int pageNo) {
		return addAnnotsToPage( p_pdf, p_ann, pageNo, false);
	}

	/**
	 * Turns each graphic in the p_ann linked list into a PDF annotation with its own appearance
	 * stream on page pageNo (1-based). Rectangles are converted with toRectangle2D using the
	 * MediaBox height in pixels. Point lists use ptScale = 72/dpi with y = ptHeight - y*ptScale.
	 * bits_pix is overwritten with the DPI, which the builders use for line width
	 * 72*line_width/bits_pix, so width 4 at 200 dpi gives 1.44 points. Empty or unlicensed input
	 * is returned unchanged, and an exception returns null.
	 */
	public byte[] addAnnotsToPage(final SnbdFileio p_pdf, final SnowAnn p_ann, final int pageNo, boolean bmpAnnots) {
		PdfDocument pdfDocument = null;
		byte[] output = null;
		try {
			final byte[] pdf300 = new byte[p_pdf.getLength()];
			int l = p_pdf.readFully(pdf300, 0, p_pdf.getLength());
			if( l > 0 && licensed ) {

				ByteArrayOutputStream baos_new = new ByteArrayOutputStream();
				ByteArrayInputStream dbais = new ByteArrayInputStream(pdf300);
				PdfReader reader = new PdfReader(dbais);
				reader.setUnethicalReading(true); // allow us to read if encrypted file
				reader.setCloseStream(true);

				PdfWriter writer = new PdfWriter(baos_new);
				pdfDocument = new PdfDocument(reader, writer);
				pdfDocument.setCloseReader(true);
				PdfPage page = pdfDocument.getPage(pageNo);

				if( isContentStateBalanced(page) ) {

					PdfStream beforeStream = page.newContentStreamBefore();
					beforeStream.setData("q ".getBytes());

					PdfStream afterStream = page.newContentStreamAfter();
					afterStream.setData("Q ".getBytes());
				}
				float ptScale = 72f/(float)p_ann.ann_dpi;
				int ptHeight = (int)page.getMediaBox().getHeight();
				PdfCanvas canvas = new PdfCanvas(page);

	        	for( ANN_GRAPHIC_STRUCT	ann_fcs = p_ann.ann_fcs;ann_fcs!=null;ann_fcs=ann_fcs.next ) {
					// The image height in pixels is rebuilt from the page height: 792 points at
					// 200 dpi gives 2200.
					Rectangle2D.Double rect = toRectangle2D(ann_fcs.rc, (int)(ptHeight * p_ann.ann_dpi / 72f), p_ann.ann_dpi );

					ann_fcs.bits_pix = p_ann.ann_dpi;
					Rectangle rectangle = new Rectangle((float)rect.x, (float)rect.y, (float)rect.getWidth(), (float)rect.getHeight());

	   				// In bmpAnnots mode only graphic_id 1 produces an annotation, and the break
	   				// ends the whole loop after the first one.
	   				if( bmpAnnots ) {
					    if( 1 == ann_fcs.graphic_id)
					    {
						      PdfAnnotation annot = createSquareAnnotation(canvas, rectangle, ann_fcs, true, true);
						      annot.put(PdfName.F, new PdfNumber(132));
						      annot.put(PdfName.IC, new PdfArray(new int[]{ann_fcs.fred,ann_fcs.fgreen,ann_fcs.fblue}));

						      page.addAnnotation(annot);
					    		break;
						}
	    			}
	    			else {
				   		// graphic_id values not listed here, such as 0 or 14, add nothing.
				   		switch(ann_fcs.graphic_id) {
				 		case 1:
				 		{
				 			PdfAnnotation annot = null;
					      annot = createSquareAnnotation(canvas, rectangle, ann_fcs, true, false);
					      annot.setFlag(PdfAnnotation.PRINT);
					      // The shaded square's interior color is normalized to the 0..1 range.
					      float[] rgb1 = new float[]{ann_fcs.fred/255f,ann_fcs.fgreen/255f,ann_fcs.fblue/255f};
					      annot.put(PdfName.IC, new PdfArray(rgb1));

				 		  page.addAnnotation(annot);

				 			break;
				 		}
			    		case 2:
			    		{
			    			PdfAnnotation annot = null;
				 			annot = createHighlightAnnotation(rectangle, ann_fcs);
				 			annot.setFlag(PdfAnnotation.PRINT);
				 			page.addAnnotation(annot);
			    			break;
			    		}
				 		case 3: //Black out the rectangle.
				 		{
			    			PdfAnnotation annot = null;

			    			annot = createSquareAnnotation(canvas, rectangle, ann_fcs, false, false);
			    			annot.setFlag(PdfAnnotation.PRINT);
			    		    page.addAnnotation(annot);

				 			break;
				 		}
				 		case 4:
				 		{
				 			PdfAnnotation annot = null;
				 			PdfDictionary bs = null;
				 			// A border-width dictionary is added only when line_width is not 1,
				 			// with fw converting that width to points.
				 			if( ann_fcs.line_width != 1 ) {
				 				float fw = 72f * (((float)ann_fcs.line_width)/ann_fcs.bits_pix) ;

				 				bs = new PdfDictionary();
				 				bs.put(PdfName.W, new PdfNumber(fw));
				 			}
				 			annot = createLineAnnotation(rectangle, ann_fcs, ptHeight, ptScale, 0);

				 			if( ann_fcs.line_width != 1 )
				 			 annot.put(PdfName.BS, bs);

				 			annot.setFlag(PdfAnnotation.PRINT);
				 			page.addAnnotation(annot);

				 			break;
				 		}
				 		case 5:
				 		case 18:
				 		{
				 			PdfAnnotation annot = null;

				 			annot = createCircleAnnotation(rectangle, ann_fcs, false);
				 			annot.setFlag(PdfAnnotation.PRINT);
				 			page.addAnnotation(annot);

				 			break;
				 		}
				 		case 6:
				 		{
				 			PdfAnnotation annot = null;

				 			annot = createCircleAnnotation(rectangle, ann_fcs, true);
				 			annot.put(PdfName.IC, new PdfArray(new int[]{ann_fcs.fred, ann_fcs.fgreen, ann_fcs.fblue}));
				 			annot.setFlag(PdfAnnotation.PRINT);
				 			page.addAnnotation(annot);

				 			break;
				 		}
			    		case 7:
			    		{
			    			PdfAnnotation annot = null;

			    			annot = createPolylineAnnotation(canvas, rectangle, ann_fcs, ptHeight, ptScale);
			    			annot.setFlag(PdfAnnotation.PRINT);
			    			page.addAnnotation(annot);

			    			break;
			    		}
				 		case 8:
				 		{
			    			PdfAnnotation annot = null;

			    			annot = createStampAnnotation(rectangle, ann_fcs);
			    			annot.setFlag(PdfAnnotation.PRINT);
			    			page.addAnnotation(annot);

				 			break;
				 		}
				 		case 9:
				 		{
			    			PdfAnnotation annot = null;

			    			annot = createTextAnnotation(canvas, rectangle, ann_fcs, ptHeight);
			    			annot.setFlag(PdfAnnotation.PRINT | PdfAnnotation.NO_ZOOM | PdfAnnotation.NO_ROTATE);
			    			page.addAnnotation(annot);

				 			break;
				 		}
				 		case 10:
				 		{
			    			PdfAnnotation annot = null;

			    			annot = createPolygonAnnotation(rectangle, ann_fcs, ptHeight, ptScale, false);
			    			annot.setFlag(PdfAnnotation.PRINT);
			    			page.addAnnotation(annot);

				 			break;
				 		}
				 		case 11:
				 		{
			    			PdfAnnotation annot = null;

			    			annot = createPolygonAnnotation(rectangle, ann_fcs, ptHeight, ptScale, true);
			    			annot.put(PdfName.IC, new PdfArray(new int[]{ann_fcs.fred, ann_fcs.fgreen, ann_fcs.fblue}));
			    			annot.setFlag(PdfAnnotation.PRINT);
			    			page.addAnnotation(annot);

				 			break;
				 		}
			    		case 12:
			    		{
			    			PdfAnnotation annot = null;

			    			annot = createLineAnnotation(rectangle, ann_fcs, ptHeight, ptScale, 2);
			    			annot.setFlag(PdfAnnotation.PRINT);
			    			page.addAnnotation(annot);

			    			break;
			    		}
				 		case 13:
				 		{
			    			PdfAnnotation annot = null;

			    			annot = createFreeTextAnnotation(rectangle, ann_fcs);
			    			// A border width of 0 gives the free-text box no border.
			    			PdfDictionary bs = new PdfDictionary();
			    			bs.put(PdfName.W, new PdfNumber(0));
			    		    annot.put(PdfName.BS, bs);

			    		    annot.setFlag(PdfAnnotation.PRINT | PdfAnnotation.NO_ZOOM | PdfAnnotation.NO_ROTATE);
			    			page.addAnnotation(annot);

				 			break;
				 		}
				 	}
	    		}
	        	}

				pdfDocument.close();
				output = baos_new.toByteArray();
				writer.close();
				return output;
			}
			return pdf300;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Builds a stamp annotation that shows the image whose encoded bytes are in p_fcs.text, named
	 * X1 in the appearance resources and scaled onto the rectangle by a cm matrix. A 100x50
	 * rectangle at (20, 30) gives "q 100.00 0 0 50.00 20.00 30.00 cm /X1 Do Q". An exception is
	 * printed, and the annotation is returned without an appearance.
	 */
	private PdfAnnotation createStampAnnotation(final Rectangle rectangle, final ANN_GRAPHIC_STRUCT p_fcs) {
		PdfStampAnnotation stampAnnot = new PdfStampAnnotation(rectangle);
		PdfStream	stream	= new PdfStream();
	    PdfDictionary aps = new PdfDictionary();
	    PdfDictionary xObj = new PdfDictionary();
        PdfDictionary resources = new PdfDictionary();

        try {
		    ImageData imgData = ImageDataFactory.create(p_fcs.text);
			PdfImageXObject imgElem = new PdfImageXObject(imgData);
			imgData.setHeight(rectangle.getHeight());
			imgData.setWidth(rectangle.getWidth());
			if( null != imgData ) {
				xObj.put(new PdfName("X1"), imgElem.getPdfObject());
				resources.put(PdfName.XObject, xObj);
			}
			applyFormAttributes(stream, rectangle, resources);
			stream.setData(String.format(Locale.US, "q %3.2f 0 0 %3.2f %3.2f %3.2f cm /X1 Do Q", rectangle.getWidth(),
					rectangle.getHeight(), rectangle.getX(), rectangle.getY()).getBytes());

		    aps.put(PdfName.N, stream);
		    stampAnnot.put(PdfName.AP, aps);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return stampAnnot;
	}

	/**
	 * Builds a DeviceRGB color from the three values as given, without dividing by 255.
	 */
	private Color makeRgbColor(int r, int g, int b) {
		float[] fColor = new float[3];
		fColor[0] = r;
		fColor[1] = g;
		fColor[2] = b;

		return Color.makeColor(new PdfDeviceCs.Rgb(), fColor );
	}

	/**
	 * Returns a Type1 font dictionary with WinAnsi encoding whose BaseFont follows the flags:
	 * Helvetica when plain, otherwise Arial-Bold, Arial-Italic or Arial-BoldItalic. Appearance
	 * streams refer to it as /F0.
	 */
	private PdfDictionary createFontDictionary(boolean bBold, boolean bItalic) {
		PdfDictionary basefont = new PdfDictionary();
        PdfDictionary fontDescriptor= new PdfDictionary();
		if( bBold ) {
			if( bItalic) {
				basefont.put(PdfName.BaseFont, new PdfName("Arial-BoldItalic"));
			}
			else {
				basefont.put(PdfName.BaseFont, new PdfName("Arial-Bold"));
			}
		}
		else {
			if( bItalic) {
				basefont.put(PdfName.BaseFont, new PdfName("Arial-Italic"));
			}
			else {
				basefont.put(PdfName.BaseFont, new PdfName("Helvetica"));
			}
		}
		basefont.put(PdfName.Subtype, PdfName.Type1);
		basefont.put(PdfName.Type, PdfName.Font);
		basefont.put(PdfName.Encoding, PdfName.WinAnsiEncoding);

		fontDescriptor.put(PdfName.Ascent, new PdfNumber(905));
		fontDescriptor.put(PdfName.Descent, new PdfNumber(-212));
		fontDescriptor.put(PdfName.CapHeight, new PdfNumber(716));
		fontDescriptor.put(PdfName.FontFamily, new PdfName("Arial"));
		fontDescriptor.put(PdfName.FontName, new PdfName("Arial"));
		fontDescriptor.put(PdfName.FontWeight, new PdfNumber(400));
		fontDescriptor.put(PdfName.ItalicAngle, new PdfNumber(0));
		fontDescriptor.put(PdfName.StemV, new PdfNumber(10));

		return basefont;
	}
	/**
	 * Builds a text annotation, then sets its /Subtype to FreeText, with p_fcs.text as its
	 * contents. Its appearance fills the rectangle with the background color and draws the text in
	 * F0 at font_height. Text starting with a zero byte is read as two-byte characters, keeping
	 * the second byte of each pair, so {0,'H',0,'i'} becomes "Hi". An exception is printed and may
	 * leave the annotation partly built or null.
	 */
	private PdfAnnotation createTextAnnotation(final PdfCanvas canvas, final Rectangle rectangle, final ANN_GRAPHIC_STRUCT p_fcs, int ptHeight) {

		PdfTextAnnotation tAnnot = null;
		try {
	        PdfDictionary aps = new PdfDictionary();
	        PdfDictionary resources = new PdfDictionary();
	        PdfDictionary fontdict = new PdfDictionary();
	        PdfDictionary font = new PdfDictionary();
	        PdfStream	stream	= new PdfStream();

        	PdfString s = new PdfString(p_fcs.text);
        	byte[] text = new byte[p_fcs.text.length/2];
	        if( p_fcs.text[0] == '\0' ) {
	        	int j = 0;
	        	for( int i = 0;i < p_fcs.text.length - 1; i+=2 ) {
	        		text[j] = p_fcs.text[i+1];
	        		j++;
	        	}
	        	s = new PdfString(text);
	        }
			tAnnot = new PdfTextAnnotation(rectangle);
			PdfDictionary ao = tAnnot.getPdfObject();

			PdfDictionary basefont = createFontDictionary(p_fcs.bold > 0, p_fcs.italic > 0);
			font.put(new PdfName("F0"), basefont);
			resources.put(PdfName.Font, font);
			applyFormAttributes(stream, rectangle, resources);

	        ao.put(PdfName.Contents, s);
	        ao.put(PdfName.IT, new PdfName("FreeText"));
	        ao.put(PdfName.Subtype, new PdfName("FreeText"));
	        ao.put(PdfName.Subj, new PdfName("Text Box"));


			String str = String.format(Locale.US,  "q %.1f %.1f %.1f rg %.1f %.1f %.1f %.1f re f ", p_fcs.bred/255f,
					p_fcs.bgreen/255f, p_fcs.bblue/255f, rectangle.getX(), rectangle.getY(), rectangle.getWidth(),
					rectangle.getHeight());

			// The baseline sits font_height below the rectangle's top: a rectangle from y 100 to
			// 150 with font height 12 starts the text at y 138.
			str += String.format(Locale.US, " %.1f %.1f %.1f rg BT 0 Tc 0 Tw 100 Tz 0 Tr /F0 %d Tf %.1f %.1f Td (%s) Tj ET Q", p_fcs.fred/255f,
					 p_fcs.fgreen/255f, p_fcs.fblue/255f, p_fcs.font_height, rectangle.getX(),
					rectangle.getY() + rectangle.getHeight() - p_fcs.font_height, s );

			stream.setData(str.getBytes());

		    aps.put(PdfName.N, stream);
		    ao.put(PdfName.AP, aps);


		} catch (Exception e) {
			e.printStackTrace();
		}
		return tAnnot;

	}

	/**
	 * Builds the path of an arrowhead: two strokes of arrowLength at plus and minus alpha from the
	 * line's direction, meeting at the start point for nArrowType 1 and at the end point for any
	 * other type. arr_length[0] receives the extent the head adds across the line, which
	 * createLineAnnotation uses to pad the rectangle. For (0,0) to (100,0), length 4 and alpha
	 * 9π/8, the head points are about (96.3, 1.5) and (96.3, -1.5), and arr_length[0] is about
	 * 1.5.
	 */
	private String buildArrowPath(float coords[], double arrowLength, double alpha, int nArrowType, double arr_length[]) {

		// angle points from the end toward the start, so the strokes run back along the line from
		// the tip.
		double angle = Math.atan2( coords[1]-coords[3], coords[0]-coords[2]);
        double xpa = arrowLength*Math.cos(angle-alpha) ;
        double ypa = arrowLength*Math.sin(angle-alpha) ;
        String strPath = "";
        if( nArrowType == 1 )
        	strPath = String.format("%.1f %.1f m %.1f %.1f l", (coords[0]-xpa), (coords[1]-ypa), coords[0] , coords[1]  );
		else
        	strPath = String.format("%.1f %.1f m %.1f %.1f l", (coords[2]-xpa), (coords[3]-ypa), coords[2] , coords[3]  );

        // arrow line 2
        xpa = arrowLength*Math.cos(angle+alpha) ;
        ypa = arrowLength*Math.sin(angle+alpha) ;
        if( nArrowType == 1 )
        	strPath += String.format(" %.1f %.1f l s", (coords[0]-xpa), (coords[1]-ypa) );
        else
        	strPath += String.format(" %.1f %.1f l s", (coords[2]-xpa), (coords[3]-ypa) );


        // A vertical line uses the horizontal part of the second stroke and a horizontal line uses
        // its vertical part; any slanted line gets a fixed 24.
        if( coords[0] == coords[2]) {
        	arr_length[0] = Math.abs(xpa);
        }
        else if( coords[1] == coords[3]) {
        	arr_length[0] = Math.abs(ypa);
        }
        else
        	arr_length[0] = 24;

        return strPath;
	}

	/**
	 * Builds a line annotation between freehnd[0] and freehnd[1], converted to points with y
	 * flipped: at ptScale 0.36 and ptHeight 792, (500, 1000) becomes (180, 432). lType 0 is a
	 * plain line. A nonzero lType adds an arrowhead from buildArrowPath, and lType 2 also sets the
	 * open-arrow ending, the Arrow subject and the stroke width. The rectangle is widened so the
	 * stroke and head fit inside it.
	 */
	private PdfAnnotation createLineAnnotation(final Rectangle rectangle, final ANN_GRAPHIC_STRUCT p_fcs, int ptHeight, float ptScale, int lType) {
		PdfLineAnnotation lAnnot = null;
		Rectangle new_rect = new Rectangle(rectangle);
		PdfStream stream	= new PdfStream();
		float 	fw = 72f * (((float)p_fcs.line_width)/p_fcs.bits_pix) ;
		float nPadPercent = 1.5f;
		String strAnnotText = null;
		double offset = Math.PI/3;
		if( lType == 2 )
			offset = 3.5342917352885173; // 9 * PI / 8
		float coords[] = new float[4];
		coords[0] = p_fcs.freehnd[0].x * ptScale;
		coords[1] = ptHeight - ptScale * p_fcs.freehnd[0].y;
		coords[2] = p_fcs.freehnd[1].x * ptScale;
		coords[3] = ptHeight - ptScale * p_fcs.freehnd[1].y;

		// A zero-width rectangle becomes 10 points wide and a zero-height one 10 points tall,
		// centered on the line; a stroke wider than 1 point pads the normalized rectangle by 1.5 *
		// fw.
		if( lType == 0 ) {
			if (new_rect.getWidth() == 0) {
				if( lType > 0)
					new_rect.setWidth(5);
				else
					new_rect.setWidth(1);
				new_rect.setX(new_rect.getX() - 5);
				new_rect.setWidth(10);
			}
			else if (new_rect.getHeight() == 0) {
				if( lType > 0)
					new_rect.setHeight(5);
				new_rect.setY(new_rect.getY() - 5);
				new_rect.setHeight(10);
			} else if( fw > 1.0f ) { // PS Files Graphic Annots
				final float padValue = nPadPercent*fw;
				new_rect.setX(Math.min(new_rect.getX(), new_rect.getX() + new_rect.getWidth()) - padValue);
				new_rect.setY(Math.min(new_rect.getY(), new_rect.getY()+ new_rect.getHeight()) - padValue);
				final float nWidth = Math.abs(new_rect.getWidth()) + padValue;
				final float nHeight = Math.abs(new_rect.getHeight()) + padValue;
				new_rect = new Rectangle(new_rect.getX(), new_rect.getY(), nWidth+p_fcs.line_width, nHeight+p_fcs.line_width);
			}
		}
		else {
			final float padValue = fw;
			final double angle = Math.atan2( coords[1]-coords[3], coords[0]-coords[2]);
	        double arr[] = new double[1];
	        strAnnotText = buildArrowPath(coords, 2 * fw, offset, lType, arr);

	        // For arrows, lines less than 3 points across are padded by the stroke width plus the
	        // head extent on both sides; other lines grow by the head extent in the direction of
	        // the width and height signs.
	        if( Math.abs(new_rect.getWidth()) < 3f )
			{
	        	new_rect.setX(new_rect.getX() - (float)arr[0] - padValue);
	        	new_rect.setWidth(new_rect.getWidth() + 2 *(padValue + (float)arr[0]));
	        	if( new_rect.getHeight() > 0 ) {
	        		new_rect.setY(new_rect.getY() - padValue *1.5f );
	        		new_rect.setHeight(new_rect.getHeight() + padValue *1.5f );
	        	}
	        	else {
			       	new_rect.setY(new_rect.getY() + padValue *1.5f );
		        	new_rect.setHeight(new_rect.getHeight() - padValue *1.5f );
	        	}
	        }
	        else if( Math.abs(new_rect.getHeight()) < 3f )
	        {
	        	new_rect.setY(new_rect.getY() - (float)arr[0] - padValue);
	        	new_rect.setHeight(new_rect.getHeight() + 2 *(padValue + (float)arr[0]));
	        	if( new_rect.getWidth() > 0 ) {
	        		new_rect.setX(new_rect.getX() + padValue *1.5f );
	        		new_rect.setWidth(new_rect.getWidth() + padValue *1.5f );
	        	}
	        	else {
			       	new_rect.setX(new_rect.getX() - padValue *1.5f );
		        	new_rect.setWidth(new_rect.getWidth() - padValue *1.5f );
	        	}
	        }
	        else {
	        	float rectHeight = new_rect.getHeight();
	        	float rectWidth = new_rect.getWidth();
	        	float wd = (float)arr[0];
	        	if( rectWidth > 0 ) {
		        	new_rect.setX(new_rect.getX() - wd);
		        	new_rect.setWidth(rectWidth + 2 * wd);

		        	if( rectHeight > 0 ) {
		        		new_rect.setY(new_rect.getY()-wd);
		        		new_rect.setHeight(rectHeight+wd);
		        	}
		        	else {
		        		new_rect.setY(new_rect.getY()+wd);
		        		new_rect.setHeight(rectHeight-1.5f*wd);
		        	}
	        	}
	        	else {
	        		new_rect.setX(new_rect.getX()+wd);
		        	new_rect.setWidth(new_rect.getWidth() - 2 * wd );

		        	if( rectHeight > 0 ) {
		        		new_rect.setY(new_rect.getY() - wd);
		        		new_rect.setHeight(rectHeight+wd);
		        	}
		        	else {
		        		new_rect.setY(new_rect.getY()+wd);
		        		new_rect.setHeight(rectHeight-2*wd);
		        	}
	        	}
	        }
		}

		lAnnot = new PdfLineAnnotation(new_rect, coords);
		if( lType == 2) {
			PdfArray lineEndingStyle = new PdfArray();
			lineEndingStyle.add(0, PdfName.None);
			lineEndingStyle.add(1, PdfName.OpenArrow);
			lAnnot.put(new PdfName("LE"), lineEndingStyle);
			lAnnot.put(new PdfName("Subj"), new PdfName("Arrow"));
			lAnnot.put(new PdfName("IT"), new PdfName("LineArrow"));
			if( p_fcs.line_width != 1 )
			{
			    PdfDictionary bs = new PdfDictionary();
				bs.put(PdfName.W, new PdfNumber(fw));
				lAnnot.put(PdfName.BS, bs);
			}
		}
		PdfDictionary apDict = new PdfDictionary();
		applyFormAttributes(stream, new_rect, null);

		try {
			String str = null;
			// The color takes one of three forms: 0,0,0 writes exact black, all channels above 250
			// write exact white, and anything else is divided by 255.
			if( p_fcs.fred == 0 && p_fcs.fgreen == 0 && p_fcs.fblue == 0 ) {
			 str = String.format(Locale.US, "q %.1f w 0 0 0 RG %.1f %.1f m %.1f %.1f l s ", fw, coords[0], coords[1] ,coords[2], coords[3]);
			}
			else if(p_fcs.fred > 250 && p_fcs.fgreen > 250 && p_fcs.fblue > 250){
				 str = String.format(Locale.US, "q %.1f w 1 1 1 RG %.1f %.1f m %.1f %.1f l s ", fw, coords[0], coords[1] ,coords[2], coords[3]);
			} else {
			  str = String.format(Locale.US, "q %.1f w %.1f %.1f %.1f RG %.1f %.1f m %.1f %.1f l s ", fw, p_fcs.fred/255f,
					p_fcs.fgreen/255f, p_fcs.fblue/255f, coords[0], coords[1] ,coords[2], coords[3]);
			}

			if( lType > 0 )
				str += strAnnotText;

			str += " Q";

			stream.setData(str.getBytes());
			apDict.put(PdfName.N, stream);
			lAnnot.put(PdfName.AP, apDict);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return lAnnot;
	}

	/**
	 * Builds a polyline annotation from data_size/4 points of freehnd, each converted to points
	 * with y flipped, so data_size 12 gives three points and six coordinates. When the stroke is
	 * wider than 1 point the rectangle grows by 4*fw on every side. The appearance moves to the
	 * first point and draws lines through the rest. A pure black color strokes as 1 1 1, and all
	 * channels above 250 stroke as 0 0 0.
	 */
	private PdfAnnotation createPolylineAnnotation(final PdfCanvas canvas, final Rectangle rectangle, final ANN_GRAPHIC_STRUCT p_fcs, int ptHeight, float ptScale) {
		PdfPolyGeomAnnotation pLAnnot = null;
		Rectangle new_rect = new Rectangle(rectangle);
		float 	fw = 72f * (((float)p_fcs.line_width)/p_fcs.bits_pix) ;
		float pfBuff[][] = new float[1][p_fcs.data_size/2];
		int j = 0;
		PdfStream 	stream	= new PdfStream();
		String str = "";
		for( int i = 0;i < p_fcs.data_size/4; i++) {
			pfBuff[0][j] = p_fcs.freehnd[i].x * ptScale;
			pfBuff[0][j+1] = ptHeight - p_fcs.freehnd[i].y * ptScale;
			j += 2;
		}

	    if( fw > 1.0f ) { // PS Files Graphic Annots
	    	final float padValue = 4*fw;
	    	new_rect.setX(new_rect.getX() - padValue);
	    	new_rect.setY(new_rect.getY() - padValue);
	    	new_rect.setWidth(new_rect.getWidth() + 2 * padValue);
	    	new_rect.setHeight(new_rect.getHeight() + 2 * padValue);
	    }
	    pLAnnot = PdfPolyGeomAnnotation.createPolyLine(new_rect, pfBuff[0]);
	    PdfDictionary apDict = new PdfDictionary();
		applyFormAttributes(stream, new_rect, null);
		try {
			if( p_fcs.fred == 0 && p_fcs.fgreen == 0 && p_fcs.fblue == 0 ) {
			 str = String.format(Locale.US, "q %.1f w 1 1 1 RG %.1f %.1f m ", fw, pfBuff[0][0] , pfBuff[0][1]);
			}
			else if(p_fcs.fred > 250 && p_fcs.fgreen > 250 && p_fcs.fblue > 250){
				 str = String.format(Locale.US, "q %.1f w 0 0 0 RG %.1f %.1f m ", fw, pfBuff[0][0] , pfBuff[0][1]);
			} else {
			  str = String.format(Locale.US, "q %.1f w %.1f %.1f %.1f RG %.1f %.1f m ", fw, (double) p_fcs.fred/255,
					(double) p_fcs.fgreen/255, (double) p_fcs.fblue/255, pfBuff[0][0] , pfBuff[0][1]);
			}
			// i steps by 2 through the coordinate pairs after the first point, which the m
			// operator has already used.
			for( int i = 2; i < p_fcs.data_size/2; i+=2 )
			   str += String.format(Locale.US, "%.1f %.1f l ", pfBuff[0][i] , pfBuff[0][i+1]);

			str += "S Q";

			stream.setData(str.getBytes());
			apDict.put(PdfName.N, stream);
			pLAnnot.put(PdfName.AP, apDict);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pLAnnot;

	}

	/**
	 * Builds a closed shape from data_size/4 points through createPolyLine. Its appearance closes
	 * the path with h, then fills it when bFilled is set and strokes it otherwise. The color uses
	 * the same three cases as the polyline, as non-stroking rg when filled and stroking RG
	 * otherwise.
	 */
	private PdfAnnotation createPolygonAnnotation(final Rectangle rectangle, final ANN_GRAPHIC_STRUCT p_fcs, int ptHeight, float ptScale,
			boolean bFilled){

		PdfPolyGeomAnnotation pLAnnot = null;
		PdfStream 	stream	= new PdfStream();
		String str = "";
		int nPkgPnt = p_fcs.data_size/4;
		nPkgPnt = nPkgPnt*2;
		float pfBuff[] = new float[nPkgPnt];
		int j = 0;
		for( int i = 0;i < nPkgPnt/2; i++) {
			pfBuff[j] = p_fcs.freehnd[i].x*ptScale;
			pfBuff[j+1] = ptHeight - ptScale*p_fcs.freehnd[i].y;
			j += 2;
		}

		pLAnnot = PdfPolyGeomAnnotation.createPolyLine(rectangle, pfBuff);

		try {
	        PdfDictionary apDict = new PdfDictionary();
			applyFormAttributes(stream, rectangle, null);

			if( p_fcs.fred == 0 && p_fcs.fgreen == 0 && p_fcs.fblue == 0 ) {
			 str = String.format(Locale.US, "q 1 1 1 %s %.1f %.1f m ", bFilled ? "rg" : "RG", pfBuff[0] , pfBuff[1]);
			}
			else if(p_fcs.fred > 250 && p_fcs.fgreen > 250 && p_fcs.fblue > 250) {
				 str = String.format(Locale.US, "q 0 0 0 %s %.1f %.1f m ", bFilled ? "rg" : "RG", pfBuff[0] , pfBuff[1]);
			}
			else {
				str = String.format(Locale.US, "q %.1f %.1f %.1f %s %.1f %.1f m ", (double) p_fcs.fred/255,
					(double) p_fcs.fgreen/255, (double) p_fcs.fblue/255, bFilled ? "rg" : "RG", pfBuff[0] , pfBuff[1]);
			}
			for( int i = 2; i < nPkgPnt; i+=2 )
			   str += String.format(Locale.US, "%.1f %.1f l ", pfBuff[i] , pfBuff[i+1]);
			str += String.format(Locale.US, "h %s Q", bFilled ? " f" : " s");

			stream.setData(str.getBytes());
			apDict.put(PdfName.N, stream);
			pLAnnot.put(PdfName.AP, apDict);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pLAnnot;
	}
	/**
	 * Builds a highlight annotation whose appearance fills the rectangle with the annotation color
	 * at 50% opacity through the graphics state gs0. For left 10, bottom 20, right 110 and top 70
	 * the stream draws "10.0 20.0 100.0 50.0 re f". The /QuadPoints set at creation are removed
	 * again before the appearance is attached.
	 */
	private PdfAnnotation createHighlightAnnotation(Rectangle rectangle, ANN_GRAPHIC_STRUCT p_fcs ) {
		PdfAnnotation markupAnnotation = null;
		PdfDictionary apDict = new PdfDictionary();
		PdfDictionary gsDict = new PdfDictionary();
		PdfDictionary dictionary = new PdfDictionary();
		PdfDictionary extGState = new PdfDictionary();

		PdfDictionary dict = null;
		float[] floatList = new float[]{rectangle.getLeft(), rectangle.getTop(), rectangle.getRight(), rectangle.getTop(), rectangle.getLeft(), rectangle.getBottom(), rectangle.getRight(), rectangle.getBottom()};
		markupAnnotation = PdfTextMarkupAnnotation.createHighLight(rectangle, floatList);
		dict = markupAnnotation.getPdfObject();
        PdfStream stream = new PdfStream();
		float[] color = new float[]{p_fcs.fred/255f, p_fcs.fgreen/255f, p_fcs.fblue /255f };
		markupAnnotation.setColor(color);
		try {

			gsDict.put(PdfName.AIS, new PdfBoolean(false));
			gsDict.put(PdfName.ca, new PdfNumber(0.5));
			gsDict.put(PdfName.BM, new PdfName("Normal"));
			gsDict.put(PdfName.Type, PdfName.ExtGState);
	        extGState.put(new PdfName("gs0"), gsDict);
	        dictionary.put(PdfName.ExtGState, extGState);

			String myString = String.format(Locale.US, " %f %f %f %f ", rectangle.getLeft(),
					rectangle.getBottom(), rectangle.getRight(), rectangle.getTop());

	        PdfLiteral boundingBox = new PdfLiteral(myString);

	        myString = String.format(Locale.US, " 1 0 0 1 -%f -%f ", rectangle
					.getLeft(), rectangle.getBottom());
			PdfLiteral matrixVal = new PdfLiteral(myString);
			PdfArray boundingBoxArray = new PdfArray(boundingBox);
			PdfArray matrixValue = new PdfArray(matrixVal);
	        stream.put(PdfName.FormType, new PdfNumber(1));
	        stream.put(PdfName.Subtype, PdfName.Form);
	        stream.put(PdfName.Resources, dictionary);
			stream.put(PdfName.BBox, boundingBoxArray);
			stream.put(PdfName.Matrix, matrixValue);
	        stream.put(PdfName.FormType, new PdfNumber(1));
	        stream.put(PdfName.Subtype, PdfName.Form);
	        dict.remove(PdfName.QuadPoints);

	        myString = String.format(Locale.US, "q /gs0 gs %.1f %.1f %.1f rg %.1f %.1f %.1f %.1f re f Q", p_fcs.fred/255f,
					 p_fcs.fgreen/255f, p_fcs.fblue/255f, rectangle.getLeft(), rectangle.getBottom(), rectangle.getRight()-rectangle.getLeft(), rectangle.getTop()-rectangle.getBottom());

	        stream.put(PdfName.Resources, dictionary);
	        stream.setData(myString.getBytes());
	        apDict.put(PdfName.N, stream);
	        markupAnnotation.put(PdfName.AP, apDict);

		} catch( Exception e) {
			e.printStackTrace();
		}
		return markupAnnotation;
	 }

	/**
	 * Builds a square annotation: shaded draws a filled rectangle in the color, unshaded a stroked
	 * one of width fw. For an unshaded stroke wider than 1 point, the form's bounding box grows by
	 * fw/2 on every side (fw 2 gives 1 point), because the box clips the form and half the stroke
	 * lies outside the rectangle; /Rect keeps the original rectangle. When annTags has entries,
	 * the first one is drawn at the rectangle's bottom-left in /Helv at font_height. Exceptions
	 * are ignored.
	 */
	private PdfAnnotation createSquareAnnotation(final PdfCanvas canvas, final Rectangle rectangle, final ANN_GRAPHIC_STRUCT p_fcs,
			boolean p_shaded, boolean p_redact) {
		PdfAnnotation annotation =	new PdfSquareAnnotation(rectangle);
		PdfDictionary apDict = new PdfDictionary();
	    PdfDictionary resources = new PdfDictionary();
		PdfStream	stream	= new PdfStream();
        Rectangle new_rect = new Rectangle(rectangle);

		float 	fw = 72f * (((float)p_fcs.line_width)/p_fcs.bits_pix) ;

		if( (!p_shaded) && (fw > 1f) ) {
			float factor = fw/2;
			new_rect = new Rectangle(rectangle.getX()-factor, rectangle.getY()-factor, rectangle.getWidth()+fw, rectangle.getHeight()+fw);
			annotation = new PdfSquareAnnotation(rectangle);
		}

		try {
			String str = "";

			applyFormAttributes(stream, new_rect, resources);

			if( p_shaded )
				str = String.format(Locale.US, "q %.1f %.1f %.1f rg ", (double) p_fcs.fred/255, (double) p_fcs.fgreen/255, (double) p_fcs.fblue/255);
			else
				str = String.format(Locale.US, "q %.1f w %.1f %.1f %.1f RG ", fw, (double) p_fcs.fred/255, (double) p_fcs.fgreen/255, (double) p_fcs.fblue/255);

			str += String.format(Locale.US, " %.1f %.1f %.1f %.1f re %s ", rectangle.getLeft(), rectangle.getBottom(), rectangle.getWidth(), rectangle.getHeight(), p_shaded ? "f" : "s");
			String strText = "Q ";
			if( null != p_fcs.annTags && !p_fcs.annTags.isEmpty()) {
				strText = String.format(Locale.US, " BT /Helv %d Tf %.1f %.1f Td (%s) Tj ET Q", p_fcs.font_height, rectangle.getLeft(),
						rectangle.getBottom(), p_fcs.annTags.elementAt(0));
			}
			str += strText;

			stream.setData(str.getBytes());
			apDict.put(PdfName.N, stream);
			annotation.put(PdfName.AP, apDict);
		} catch (Exception e) {
		}
		return annotation;
	}

	/**
	 * Turns the stream into a Form XObject for an appearance: BBox is the rectangle's corners and
	 * Matrix translates by minus its lower-left corner. A 200x40 rectangle at (50, 100) gives BBox
	 * [50 100 250 140] and Matrix [1 0 0 1 -50 -100]. A null resource dictionary is replaced by an
	 * empty one.
	 */
	private void applyFormAttributes(final PdfDictionary p_stream_dict, final Rectangle p_bbox, PdfDictionary p_resource) {
		//Form XObject
		if( null == p_resource )
			p_resource = new PdfDictionary();

		String myString = String.format(Locale.US, " %.1f %.1f %.1f %.1f ", p_bbox.getLeft(), p_bbox.getBottom(),
				p_bbox.getRight(),  p_bbox.getTop());

		PdfLiteral boundingBox = new PdfLiteral(myString);
		myString = String.format(Locale.US, " 1 0 0 1 -%.1f -%.1f ", p_bbox.getLeft(), p_bbox.getBottom());
		PdfLiteral matrixVal = new PdfLiteral(myString);

		PdfArray boundingBoxArray = new PdfArray(boundingBox);
		PdfArray matrixValue = new PdfArray(matrixVal);
        p_stream_dict.put(PdfName.BBox, boundingBoxArray);
        p_stream_dict.put(PdfName.Matrix, matrixValue);
        p_stream_dict.put(PdfName.FormType, new PdfNumber(1));
        p_stream_dict.put(PdfName.Subtype, PdfName.Form);
        p_stream_dict.put(PdfName.Resources, p_resource);
	}
	/**
	 * Builds an ellipse annotation from four Bezier curves through the top, right, bottom and left
	 * midpoints, with control offsets a = width/4.5 and b = height/4.5, so a 90x45 box gives a =
	 * 20 and b = 10. An unshaded stroke wider than 1 point pads the rectangle by fw/2 per side and
	 * makes it the annotation's /Rect. In that case a rectangle whose width and height are both
	 * negative is flipped first. A shaded ellipse is filled with f and an unshaded one stroked
	 * with s.
	 */
	private PdfAnnotation createCircleAnnotation(final Rectangle rectangle, final ANN_GRAPHIC_STRUCT p_fcs,
			boolean p_shaded) {

	    Rectangle new_rect = new Rectangle(rectangle);
		PdfAnnotation	annotation =	new PdfCircleAnnotation(rectangle);
		PdfStream		stream		= new PdfStream();
	    float 			fw = 72f * (((float)p_fcs.line_width)/p_fcs.bits_pix) ;

		float x = rectangle.getLeft();
		float y = rectangle.getBottom();
		float wh = rectangle.getWidth();
		float nht = rectangle.getHeight();

		if( !p_shaded && (fw > 1f) ) {

			if( (wh < 0) && (nht < 0 )) {
				 x += wh;
				 y += nht;
				 wh *= -1;
				 nht *= -1;
				 float factor = fw/2;

				 new_rect = new Rectangle(x-factor, y-factor, wh + fw, nht + fw);
			}
			else {
				float factor = fw/2;
				new_rect = new Rectangle(rectangle.getX()-factor, rectangle.getY()-factor, rectangle.getWidth()+fw, rectangle.getHeight()+fw);
			}
			annotation =	new PdfCircleAnnotation(new_rect);
		}
		float w2 = wh / 2;
		float h2 = nht / 2;
		final float a = wh / 4.5f;
		final float b = nht / 4.5f;

		String str = null;


	    PdfDictionary apDict = new PdfDictionary();
		applyFormAttributes(stream, new_rect, null);

		try {
			if( p_fcs.fred == 0 && p_fcs.fgreen == 0 && p_fcs.fblue == 0 ) {
				if( p_shaded )
					str = "q 1 1 1 rg ";
				else
					str = "q 1 1 1 RG ";
			}
			else if(p_fcs.fred > 250 && p_fcs.fgreen > 250 && p_fcs.fblue > 250){
				if( p_shaded )
					str = "q 0 0 0 rg ";
				else
					str = "q 0 0 0 RG ";
			} else {
			  // Only this general color case writes a line width, so the pure black and near-white
			  // cases keep the default width.
			  str = String.format(Locale.US, "%.1f %.1f %.1f %s %.1f w",
					  (double) p_fcs.fred/255, (double) p_fcs.fgreen/255, (double) p_fcs.fblue/255, p_shaded ? "rg" : "RG", fw );
			}

		    // start at the top point and curve to the right point
		    String s1 = String.format(Locale.US, " %.1f %.1f m %.1f %.1f %.1f %.1f %.1f %.1f c ", x + w2, y + nht, x + wh - a, y + nht,x + wh, y + nht - b,x + wh, y + h2);

		    // curve to the bottom point
		    String s2 = String.format(Locale.US, " %.1f %.1f %.1f %.1f %.1f %.1f c ", x + wh, y + b, x + wh - a, y, x + w2, y);

		    // curve to the left point
		    String s3 = String.format(Locale.US, " %.1f %.1f %.1f %.1f %.1f %.1f c ", x + a, y, x, y + b, x, y + h2);

		    // curve back to the top point
		    String s4 = String.format(Locale.US, " %.1f %.1f %.1f %.1f %.1f %.1f c h %s Q ", x, y + nht - b, x + a, y + nht, x + w2, y + nht, p_shaded ? "f" : "s");

		    stream.setData(( str + s1 + s2 + s3 + s4).getBytes());

		    apDict.put(PdfName.N, stream);
			annotation.put(PdfName.AP, apDict);

 		} catch (Exception e) {
			e.printStackTrace();
		}
		return annotation;
	}


	/**
	 * Maps a family name and style flags to a standard PDF font name. Courier stays Courier,
	 * Helvetica and Arial map to Helvetica, and Times, Times New Roman and PMingLiU map to Times,
	 * each with bold, italic and bold-italic forms. ("Arial", bold, not italic) gives
	 * "Helvetica-Bold". Any other family gives plain "Courier" whatever the flags, and a null name
	 * throws NullPointerException.
	 */
	private String resolveFontName(String strFontName, boolean bBold, boolean bItalic) {
		String strResolvedName = null;

		if (0 == strFontName.compareTo("Courier")) {
			if (bBold && bItalic)
				strResolvedName = "Courier-BoldOblique";
			else if (bBold)
				strResolvedName = "Courier-Bold";
			else if (bItalic)
				strResolvedName = "Courier-Oblique";
			else
				strResolvedName = "Courier";
		} else if ((0 == strFontName.compareTo("Helvetica"))
				|| (0 == strFontName.compareTo("Arial"))) {
			if (bBold && bItalic)
				strResolvedName = "Helvetica-BoldOblique";
			else if (bBold)
				strResolvedName = "Helvetica-Bold";
			else if (bItalic)
				strResolvedName = "Helvetica-Oblique";
			else
				strResolvedName = "Helvetica";
		} else if ((0 == strFontName.compareTo("Times"))
				|| (0 == strFontName.compareTo("Times New Roman"))
				|| (0 == strFontName.compareTo("PMingLiU"))) {
			if (bBold && bItalic)
				strResolvedName = "Times-BoldItalic";
			else if (bBold)
				strResolvedName = "Times-Bold";
			else if (bItalic)
				strResolvedName = "Times-Italic";
			else
				strResolvedName = "Times-Roman";
		}
		if (null == strResolvedName) {
			strResolvedName = "Courier";
		}
		return strResolvedName;
	}

	/**
	 * Breaks text into lines that fit the frame's width and returns Td/Tj operators for them.
	 * Widths are measured with an AWT font at 100 times the size and then divided by 100. The
	 * first Td moves to the frame's left and font_height below its top; later ones move 0 across
	 * and one line down, relative to the previous line. If a character overflows, the line is
	 * written without its last character, which starts the next line: at width 100 with 30-point
	 * characters, "abcd" gives "ab" then "cd". A frame less than one point wide or tall throws.
	 */
	private String wrapText(String text, Rectangle frame, ANN_GRAPHIC_STRUCT p_fcs) {
		String finalText = new String();
		float scale = 100.0f;
		float x = frame.getX();
		float y = frame.getY() + frame.getHeight() - p_fcs.font_height;

		int style = Font.PLAIN;
		if( 0 < p_fcs.italic )
			style |= Font.ITALIC;
		if( 0 < p_fcs.bold )
			style |= Font.BOLD;

		Font font = new Font(p_fcs.font_name, style, (int)(p_fcs.font_height * scale));
		Graphics2D g2 =	new BufferedImage((int)frame.getWidth(), (int)frame.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics();

		g2.setFont(font);

		String line = new String();
		float x_offset = 0f;
		for (int i = 0; i < text.length(); i++) {
			x_offset = (float)(x_offset + font.getStringBounds(new  String(new char[]{text.charAt(i)}), g2.getFontRenderContext()).getWidth() / scale);
			// A newline writes the pending line, or just the move when the line is empty, and
			// resets the width count.
			if ('\n' == text.charAt(i)) {
				if( line.isEmpty() )
					finalText += String.format(Locale.US, " %.1f %.1f Td ", x, y);
				else
					finalText += String.format(Locale.US, " %.1f %.1f Td (%s) Tj ", x, y, line);
				x = 0.0f;
				y = -(g2.getFontMetrics().getHeight() / scale);
				line = "";
				x_offset = 0;
			} else  if( x_offset < frame.getWidth() ) {
				line += text.charAt(i);
			}
			else {
				finalText += String.format(Locale.US, " %.1f %.1f Td (%s) Tj ", x, y, line.substring(0, line.length()-1));
				x = 0.0f;
				y = -(g2.getFontMetrics().getHeight() / scale);
				line = line.substring(line.length()-1);
				x_offset = (float)(font.getStringBounds(line, g2.getFontRenderContext()).getWidth() / scale);
				i--;
			}
		}

		if (0.0f < x_offset)
			finalText += String.format(Locale.US, " %.1f %.1f Td (%s) Tj ", x, y, line);
		return finalText;

	}

	/**
	 * Builds a free-text annotation whose appearance paints an optional background and the
	 * word-wrapped text in F0. Text beginning with a zero byte is read as two-byte characters,
	 * keeping the second byte of each pair; other text is used trimmed. A white background (255,
	 * 255, 255) is not painted, and /CA is set to 1 instead. The same operator string also becomes
	 * the default appearance.
	 */
	private PdfAnnotation createFreeTextAnnotation(final Rectangle rectangle, final ANN_GRAPHIC_STRUCT p_fcs) {

		PdfString s = new PdfString(new String(p_fcs.text).trim());
		if( p_fcs.text[0] == '\0' ) {
			byte[] text = new byte[p_fcs.text.length/2];
        	int j = 0;
        	for( int i = 0;i < p_fcs.text.length - 1; i+=2 ) {
        		text[j] = p_fcs.text[i+1];
        		j++;
        	}
        	s = new PdfString(text);
        }

		String str = wrapText(s.getValue(), rectangle, p_fcs);

		PdfFreeTextAnnotation
		freeText	= new PdfFreeTextAnnotation(rectangle, s);

		try {
	        PdfDictionary apDict = new PdfDictionary();
	        PdfDictionary resources = new PdfDictionary();
	        PdfDictionary fontdict = new PdfDictionary();
	        PdfDictionary font = new PdfDictionary();
	        PdfStream	stream	= new PdfStream();

	        PdfDictionary basefont = createFontDictionary(p_fcs.bold > 0, p_fcs.italic > 0);
			font.put(new PdfName("F0"), basefont);
			resources.put(PdfName.Font, font);
			applyFormAttributes(stream, rectangle, resources);

			freeText.put(PdfName.IT, new PdfName("Annot"));
			freeText.put(PdfName.Subtype, new PdfName("FreeText"));

			String strBkgnd = "q ";
			if( (255 != p_fcs.bred) || (255 != p_fcs.bgreen)  || (255 != p_fcs.bblue) )
				strBkgnd += String.format(Locale.US, "%.1f %.1f %.1f rg %.1f %.1f %.1f %.1f re f ", p_fcs.bred/255f,
					p_fcs.bgreen/255f, p_fcs.bblue/255f, rectangle.getX(), rectangle.getY(), rectangle.getWidth(),
					rectangle.getHeight());
			else
				freeText.put(PdfName.CA, new PdfNumber(1.0));
			str = strBkgnd + String.format(Locale.US, "%.1f %.1f %.1f rg BT /F0 %d Tf %s ET Q", p_fcs.fred/255f,
					 p_fcs.fgreen/255f, p_fcs.fblue/255f, p_fcs.font_height, str );


			stream.setData(str.getBytes());
			apDict.put(PdfName.N, stream);
			freeText.put(PdfName.AP, apDict);
			freeText.setDefaultAppearance(new PdfString(str));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return freeText;

	}

	/**
	 * Reports whether the document's catalog has /Collection, which marks a portfolio.
	 * i_errorCode[0] gets -55 when unlicensed and -38 when the bytes cannot be parsed; both cases
	 * return false.
	 */
	public static boolean isPortfolio(final byte[] p_pdfInput, int[] i_errorCode) {
		boolean bPortfolio = false;
		ByteArrayInputStream baos = new ByteArrayInputStream(p_pdfInput);
		try {
			if( !licensed ) {
				i_errorCode[0] = -55;
		        return bPortfolio;
			}

			PdfReader reader = new PdfReader(baos);
	        reader.setCloseStream(true);

	        PdfDocument pdfDocument = new PdfDocument(reader);

	    	PdfDictionary catalog = pdfDocument.getCatalog().getPdfObject();

	    	if( catalog.containsKey(PdfName.Collection))
		   	  bPortfolio = true;
	    	pdfDocument.close();
		}
    catch (Exception e) {
    	i_errorCode[0] = -38;
    }
    return bPortfolio;
	}

	/**
	 * Reads the whole stream and tests it with hasXfaForm; an empty read gives false.
	 */
	@Override
	public boolean isXFA(final SnbdFileio p_dbuf, final int[] i_errorCode) {

		byte[] p_pdfInput = new byte[p_dbuf.getLength()];
		int l = p_dbuf.readFully(p_pdfInput, 0, p_dbuf.getLength());
	    boolean bXFAForm = false;
		if( l > 0)
			bXFAForm	= hasXfaForm( p_pdfInput , i_errorCode );

		return bXFAForm;
	}

	/**
	 * True when the document carries an XFA form. A parse failure writes -38 to i_errorCode[0]; an
	 * unlicensed call returns false without a code.
	 */
	private boolean hasXfaForm(final byte[] p_pdfInput, final int[] i_errorCode) {
		boolean bXFAForm = false;
		ByteArrayInputStream baos = new ByteArrayInputStream(p_pdfInput);
		try
	    {
			if( !licensed )
		      return bXFAForm;

			PdfReader reader = new PdfReader(baos);
			reader.setCloseStream(true);
			PdfDocument pdfDocument = new PdfDocument(reader);
	    	XfaForm xfaForm = new XfaForm(pdfDocument);
		      if ((null != xfaForm) && xfaForm.isXfaPresent())
		    	  bXFAForm = true;

	    	pdfDocument.close();
	    }
	    catch (Exception e) {
	    	i_errorCode[0] = -38;
	    }
		return bXFAForm;
	}

	/**
	 * Passes no system manager, so the three-argument overload creates a fresh Snowbnd for the
	 * product check.
	 */
	@Override
	public byte[] flattenXFA(final SnbdFileio i_fin, final int[] i_errCode) {
		return flattenXFA(null, i_fin, i_errCode );
	}
	/**
	 * Flattens an XFA form into a static PDF. The XFA product must be valid for p_sysMgr, or
	 * i_errorCode[0] becomes -59 and null is returned. The stream is read from offset 0 whatever
	 * position earlier reads left. It is then flattened as a tagged PDF with XMP metadata,
	 * embedded external fonts and screen view mode. i_errorCode[0] becomes -62 on failure; empty
	 * or unlicensed input returns null with no code.
	 */
	public byte[] flattenXFA(Snowbnd p_sysMgr, final SnbdFileio p_fs, final int[] i_errorCode) {
		byte[] rc = null;

    	try {
    		if( null == p_sysMgr )
    			p_sysMgr = new Snowbnd();

			if( !p_sysMgr.isProductValid( Enums.Format.xfa ) ) {
				i_errorCode[0] = -59;
				return null;
			}

			byte[] p_pdfInput = new byte[p_fs.getLength()];
			p_fs.seek(0, 0);
			int l = p_fs.readFully(p_pdfInput, 0, p_fs.getLength());

			if(l > 0 && licensed)
			{
				ByteArrayInputStream baos = new ByteArrayInputStream(p_pdfInput);
				ByteArrayOutputStream boas = new ByteArrayOutputStream();

				XFAFlattenerProperties properties = new XFAFlattenerProperties();
				MetaData meta = new MetaData();
				properties.setPdfVersion('7');
				properties.createXmpMetaData();
				properties.setTagged();
				// A fixed author and English language are written into the output's metadata.
				meta.setAuthor("Acme Imaging").setLanguage("EN");
				properties.setMetaData(meta);

				XFAFontSettings fontSettings = (new XFAFontSettings()).setEmbedExternalFonts(true);
				fontSettings.setUseDocumentNotXFAFonts(true);

		        XFAFlattener flattener	= new XFAFlattener().setFontSettings(new XFAFontSettings().setEmbedExternalFonts(true))
		        .setFlattenerProperties(properties)
		        .setViewMode(XFAFlattener.ViewMode.SCREEN);

		        // This later call replaces the font settings given in the builder chain, so the
		        // flattener uses fontSettings, with setUseDocumentNotXFAFonts(true).
		        flattener.setFontSettings(fontSettings);
		        flattener.flatten(baos, boas);
		    	rc = boas.toByteArray();
			}
    	}
    	catch (Exception e) {
    		i_errorCode[0] = -62;
    	}
    	return rc;
    }

	/**
	 * Same pixel-to-point conversion as toRectangle2D, returning an iText Rectangle.
	 */
	private Rectangle toRectangle( final SANN_RECT p_recty, final int p_height, int dpi) {
		float multiple = 72f/(float)dpi;
		int x = (int)(p_recty.left *multiple);
		int width = (int)((p_recty.right - p_recty.left)*multiple);
		int height = (int)((p_recty.bottom - p_recty.top)*multiple);
		int y = (int)(p_height*multiple) - (int)(p_recty.bottom *multiple);
		return new Rectangle(x, y, width, height);
	}

	/**
	 * Paints each graphic as a filled rectangle straight into the page content of page pageNo
	 * (1-based), not as an annotation. Outside redact mode only graphic_id 1 is painted. Each
	 * graphic gets its own appended content stream and canvas. A matrix matching /Rotate maps the
	 * rectangle from the displayed orientation: at 90 degrees with a crop-box right edge of 612,
	 * (x, y) maps to (612 - y, x). Unlicensed input is returned as read; failures are printed and
	 * return null.
	 */
	private byte[] addAnnotations(final SnbdFileio p_pdf, final SnowAnn p_ann, final int pageNo, boolean bRedact) {
		PdfDocument	pdfDocument = null;
		byte[] output  = null;

		try
		{
			byte[] pdf300 = new byte[p_pdf.getLength()];
			int l = p_pdf.readFully(pdf300, 0, p_pdf.getLength());
			if( !licensed && (l >= 0) )
				return pdf300;

			ByteArrayInputStream baos = new ByteArrayInputStream(pdf300);
			ByteArrayOutputStream outputBuff = new ByteArrayOutputStream(1000);
			PdfReader reader = new PdfReader(baos);
			reader.setCloseStream(true);
			PdfWriter writer = new PdfWriter(outputBuff);
			pdfDocument = new PdfDocument(reader, writer);
			pdfDocument.setCloseReader(true);
			PdfPage page = pdfDocument.getPage(pageNo);

			if( isContentStateBalanced(page) ) {
				PdfStream beforeStream = page.newContentStreamBefore();
				beforeStream.setData("q ".getBytes());

				PdfStream afterStream = page.newContentStreamAfter();
				afterStream.setData("Q ".getBytes());
			}

			final Rectangle cropBox = page.getCropBox();
			int rotation = page.getRotation();

			for( ANN_GRAPHIC_STRUCT	ann_fcs = p_ann.ann_fcs;ann_fcs!=null;ann_fcs=ann_fcs.next ) {

				if( !bRedact ) {
					if(  ann_fcs.graphic_id != 1 )
						continue;
				}
				Rectangle rectangle = toRectangle(ann_fcs.rc, p_ann.ann_height, p_ann.ann_dpi );
				float[] rgb1 = new float[]{ann_fcs.fred/255f,ann_fcs.fgreen/255f,ann_fcs.fblue/255f};

		        Color colour = Color.makeColor(new PdfDeviceCs.Rgb(), rgb1);
				// A new content stream for each graphic, appended after the page's existing
				// streams, so each rectangle is drawn over the page content.
				PdfCanvas canvas = new PdfCanvas(page.newContentStreamAfter(), page.getResources(), pdfDocument);
		        canvas.saveState();

		    	canvas.setFillColor(colour);
		    	AffineTransform shift = new AffineTransform();

		    	// Two saveState calls are matched by the restoreState after the fill and the one
		    	// at the end of the loop, which keeps the stream balanced.
		    	canvas.saveState();
		    	switch (rotation) {
		    	case 90:
		    	    canvas.concatMatrix(new AffineTransform(0,1,-1,0,cropBox.getRight(),0));
		    		break;
		    	case 180:
		    	    canvas.concatMatrix(new AffineTransform(-1, 0, 0, -1, cropBox.getRight(), cropBox.getTop()));
		    		break;
		    	case 270:
		    		 canvas.concatMatrix(new AffineTransform(0,-1,1,0,0,cropBox.getTop()));
		    		 break;
		    	case 0:
		    		break;
		    	}
		    	canvas.rectangle(rectangle);
		    	canvas.fill();


		    	canvas.restoreState();
		    	// In redact mode the first tag is written in the inverse color (255 minus each
		    	// channel), centered on the rectangle, turned by the page rotation, and filled and
		    	// stroked, so a black box gets white text.
		    	if (bRedact && null != ann_fcs.annTags && !ann_fcs.annTags.isEmpty()) {
		    		rgb1[0] =  ((255 - ann_fcs.fred)/255f);
		    		rgb1[1] = ((255 - ann_fcs.fgreen)/255f);
		    		rgb1[2] =  ((255 - ann_fcs.fblue)/255f);

		    		colour = Color.makeColor(new PdfDeviceCs.Rgb(), rgb1);
		    		PdfFont font = PdfFontFactory.createFont("Helvetica");
					canvas.setFillColor(colour);
					canvas.setStrokeColor(colour);
					canvas.setHorizontalScaling(100);
		    		float x = 0;
		    		float y = 0;

		    		// Finds the rectangle's center in unrotated page space: at 0 degrees a 50x20
		    		// rectangle at (100, 200) gives (125, 210).
		    		switch (rotation) {
		    		case 0:
		    			x = rectangle.getX() + rectangle.getWidth() / 2f;
		    			y = rectangle.getY() + rectangle.getHeight() / 2f;
		    			break;
		    		case 90:
		    			x = cropBox.getWidth() - (rectangle.getY() + rectangle.getHeight() / 2f);
		    			y = rectangle.getX() + rectangle.getWidth() / 2f;
		    			break;
		    		case 180:
		    			x = cropBox.getWidth() - rectangle.getX() - rectangle.getWidth() / 2f;
		    			y = cropBox.getHeight() - rectangle.getY() - rectangle.getHeight() / 2f;
		    			break;
		    		case 270:
		    			x = rectangle.getY() + rectangle.getHeight() / 2f;
		    			y = cropBox.getHeight() - (rectangle.getX() + rectangle.getWidth() / 2f);
		    			break;
		    		}

		    		Canvas textCanvas = new Canvas(page, rectangle);
		    		textCanvas.setTextRenderingMode(2); // fill and stroke
		    		textCanvas.setFont(font).showTextAligned(ann_fcs.annTags.elementAt(0), x, y, TextAlignment.CENTER,
		    				VerticalAlignment.MIDDLE, (float)Math.toRadians(rotation));
		    		textCanvas.close();
				}
		    	canvas.restoreState();
			}

			pdfDocument.close();
			output = outputBuff.toByteArray();
			writer.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Writes the watermark's text origin into xPos[0] and yPos[0], inset 18 points. pos 0 is
	 * top-left, lowered by 0.75 of fontSize; pos 1 is at half the box height, lowered by a quarter
	 * of fontSize; pos 2 is bottom-left. A 612x792 box with font size 40 at pos 0 gives (18, 744).
	 * Any other pos leaves both values untouched.
	 */
	private static void positionWatermark(Rectangle cropBox, int pos, int[] xPos, int[] yPos, int fontSize) {
		switch (pos) {
			case 0:
				xPos[0] = (int)(cropBox.getLeft() + 18.0f);
				yPos[0] = (int)(cropBox.getTop() - 18.0f  - fontSize * 0.75);
				break;
			case 1:
				xPos[0] = (int)(cropBox.getLeft() + 18.0f);
				yPos[0] = (int)((cropBox.getTop() - cropBox.getBottom())/ 2.0f) - (int)(fontSize * 0.25);
				break;
			case 2:
				xPos[0] = (int)(cropBox.getLeft() + 18.0f);
				yPos[0] = (int)(cropBox.getBottom() + 18.0f);
				break;
		}
	}

	/**
	 * Writes entries from infoDict into the document information dictionary. Title, Author,
	 * Subject and Keywords take their byte values decoded in the platform charset. ModDate and
	 * CreationDate ignore the value and stamp the current time, and other keys are skipped.
	 * i_errorCode[0] gets -55 for empty or unlicensed input and 42 on an exception, which returns
	 * null.
	 */
	public byte[] addInfoDict(final SnbdFileio p_pdfIo, HashMap<String, byte[]> infoDict, int[] i_errorCode) {
		byte[] rc = null;
		try {
			byte[] p_pdfInput = new byte[p_pdfIo.getLength()];
			int l = p_pdfIo.readFully(p_pdfInput, 0, p_pdfIo.getLength());

			if( (0 < l) && licensed ) {
				ByteArrayOutputStream outputBuff = new ByteArrayOutputStream();

				ByteArrayInputStream bais = new ByteArrayInputStream(p_pdfInput);

				PdfWriter writer = new PdfWriter(outputBuff);
				PdfReader reader = new PdfReader(bais);
				reader.setUnethicalReading(true);
				reader.setCloseStream(true);
				PdfDocument pdfDoc = new PdfDocument(reader, writer);
				pdfDoc.setCloseReader(true);
				pdfDoc.setCloseWriter(true);

			    PdfDocumentInfo  docInfo = null;

			    docInfo = pdfDoc.getDocumentInfo();
			    if( null != docInfo ) { // Update document info Dict
			    	Set set = infoDict.entrySet();
			    	Iterator i = set.iterator();
			    	while(i.hasNext()) {
			    		 Map.Entry me = (Map.Entry)i.next();
			    		 String key = (String)me.getKey();
			    		if( key.compareTo("Title") == 0 ) {
			    			docInfo.setTitle(new String((byte[])me.getValue()));
			    		}
			    		else if( key.compareTo("Author") == 0 ) {
			    			docInfo.setAuthor(new String((byte[])me.getValue()));
			    		}
			    		else if( key.compareTo("Subject") == 0 ) {
			    			docInfo.setSubject(new String((byte[])me.getValue()));
			    		}
			    		else if( key.compareTo("Keywords") == 0 ) {
			    			docInfo.setKeywords(new String((byte[])me.getValue()));
			    		}
			    		else if( key.compareTo("ModDate") == 0 ) {
			    			docInfo.addModDate();
			    		}
			    		else if( key.compareTo("CreationDate") == 0 ) {
			    			docInfo.addCreationDate();
			    		}
			    	}
			    }
		    	pdfDoc.close();
		    	writer.close();

		    	rc = outputBuff.toByteArray();
			}
			else
				i_errorCode[0] = -55;
		}
		catch (Exception e) {
			e.printStackTrace();
			i_errorCode[0] = 42;
		}
		return rc;
	}

	/**
	 * Sets the catalog's /Metadata to a new stream holding metaDataBuff. Metadata is added when
	 * the catalog has none and replaced only when nPDFMetaDataMode equals
	 * OVERWRITE_EXISTING_METADATA; otherwise the document is written back unchanged.
	 * i_errorCode[0] gets -55 for empty or unlicensed input; exceptions return null without a
	 * code.
	 */
	public byte[] addMetaData(final SnbdFileio p_pdfIo, byte[] metaDataBuff, int nPDFMetaDataMode, int[] i_errorCode) {
		byte[] rc = null;

		try {
			byte[] p_pdfInput = new byte[p_pdfIo.getLength()];
			int l = p_pdfIo.readFully(p_pdfInput, 0, p_pdfIo.getLength());

			if( (0 < l) && licensed ) {

				ByteArrayOutputStream outputBuff = new ByteArrayOutputStream();

				ByteArrayInputStream bais = new ByteArrayInputStream(p_pdfInput);

				PdfWriter writer = new PdfWriter(outputBuff);
				PdfReader reader = new PdfReader(bais);
				reader.setUnethicalReading(true);
				reader.setCloseStream(true);
				PdfDocument pdfDoc = new PdfDocument(reader, writer);
				pdfDoc.setCloseReader( true );
				pdfDoc.setCloseWriter(true);
				PdfCatalog catalog = pdfDoc.getCatalog();

				if( !catalog.getPdfObject().containsKey(PdfName.Metadata) ) {
	    			PdfStream xmpStream = new PdfStream(metaDataBuff);
	    			catalog.put(PdfName.Metadata, xmpStream);
				}
				else {

					if( nPDFMetaDataMode == itext.OVERWRITE_EXISTING_METADATA ) {

		    			PdfStream xmpStream = new PdfStream(metaDataBuff);
		    			catalog.put(PdfName.Metadata, xmpStream);
					}
				}

				pdfDoc.close();
		    	writer.close();

		    	rc = outputBuff.toByteArray();
			}
			else
				i_errorCode[0] = -55;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * Returns whichever of Title, Author, Subject, Creator, Producer and Keywords are present, as
	 * bytes in the platform charset. The read test is l >= 0, so an empty input is still parsed
	 * and fails at that step. i_errorCode[0] gets -55 when unlicensed and 14 on an exception,
	 * which returns null.
	 */
	public HashMap<String, byte[]> getPDFInfoDict(final SnbdFileio p_pdfIo, final int[] i_errorCode) {
		PdfDocumentInfo  docInfo = null;
		HashMap<String, byte[]> info = null;
		byte[] value = null;
		try {

			byte[] p_pdfInput = new byte[p_pdfIo.getLength()];
			int l = p_pdfIo.readFully(p_pdfInput, 0, p_pdfIo.getLength());

			if((l >= 0) && licensed) {

				ByteArrayInputStream bais = new ByteArrayInputStream(p_pdfInput);

				PdfReader reader = new PdfReader(bais);
                reader.setUnethicalReading(true); // allow us to read encrypted file
				reader.setCloseStream(true);

			    PdfDocument pdfDocument = new PdfDocument(reader);

				pdfDocument.setCloseReader(true);
			    docInfo = pdfDocument.getDocumentInfo();
			    if( null != docInfo ) {
			    	info = new HashMap<String, byte[]>();

			    	String valueObj = docInfo.getTitle();
			    	if( null != valueObj ) {
				        value = valueObj.getBytes();
				    	info.put("Title", value);
			    	}
			    	valueObj = docInfo.getAuthor();
			    	if( null != valueObj ) {
				    	value = valueObj.getBytes();
				        info.put("Author", value);
			    	}
			    	valueObj = docInfo.getSubject();
			    	if( null != valueObj ) {
						value = valueObj.getBytes();
					    info.put("Subject", value);
					}
      				valueObj = docInfo.getCreator();
			    	if( null != valueObj ) {
	    				value = valueObj.getBytes();
	    				info.put("Creator", value);
				    }
					valueObj = docInfo.getProducer();
					if( null != valueObj ) {
						value = valueObj.getBytes();
						info.put("Producer", value);
					}
    				valueObj = docInfo.getKeywords();
					if( null != valueObj ) {
						value =  valueObj.getBytes();
						info.put("Keywords", value);
					}
			    }
			    pdfDocument.close();
			}
			else
				i_errorCode[0] = -55;

		} catch (Exception e) {
			e.printStackTrace();
			i_errorCode[0] = 14;
		}
		return info;
	}

	/**
	 * Returns the document's raw XMP metadata, or null. i_errorCode[0] gets -55 for empty or
	 * unlicensed input, while parse failures return null without a code.
	 */
	public byte[] getXMPMetaData(final SnbdFileio p_pdfIo, final int[] i_errorCode) {
		byte[] xmp = null;

		try {
			byte[] p_pdfInput = new byte[p_pdfIo.getLength()];
			int l = p_pdfIo.readFully(p_pdfInput, 0, p_pdfIo.getLength());

			if( (0 < l) && licensed ) {
				ByteArrayInputStream bais = new ByteArrayInputStream(p_pdfInput);

				PdfReader reader = new PdfReader(bais);
                reader.setUnethicalReading(true); // allow us to read encrypted file
				reader.setCloseStream(true);

			    PdfDocument pdfDocument = new PdfDocument(reader);

				pdfDocument.setCloseReader(true);
	    		xmp = pdfDocument.getXmpMetadata();
			    pdfDocument.close();
	    	}
			else
				i_errorCode[0] = -55;
	    }
		catch (Exception e) {
			e.printStackTrace();
		}
		return xmp;
	}

	/**
	 * Draws strText once on page nPage (1-based) and returns the rewritten document, or null for
	 * empty input, when unlicensed or on failure. nPosition picks the anchor through
	 * positionWatermark, nColor packs RGB as 0xRRGGBB and nAngle chooses the slant. Font names
	 * outside the listed ones fall back to Helvetica.
	 */
	@Override
	public byte[] addWatermark(final SnbdFileio p_pdfIo, final int nPage, final String strText,
			final String strFontName, final int nFontHeight, int nPosition, int nAngle, int nColor,
			boolean bTransparent
			) {
		PdfDocument	pdfDocument = null;
		PdfCanvas canvas = null;
		byte[] output = null;
		int[] xPos = new int[1];
		int[] yPos = new int[1];
		try {

			byte[] p_pdfInput = new byte[p_pdfIo.getLength()];
			p_pdfIo.seek(0, 0);
			int l = p_pdfIo.readFully(p_pdfInput, 0, p_pdfIo.getLength());

			if((0 < l) && licensed) {

				ByteArrayInputStream bais = new ByteArrayInputStream(p_pdfInput);

				PdfReader reader = new PdfReader(bais);
                reader.setUnethicalReading(true); // allow us to read encrypted file
				reader.setCloseStream(true);

				ByteArrayOutputStream boas = new ByteArrayOutputStream();

				PdfWriter writer = new PdfWriter(boas);
    		    pdfDocument = new PdfDocument(reader, writer);
    		    pdfDocument.setCloseReader(true);

    		    canvas = new PdfCanvas(pdfDocument.getPage(nPage));

    		    Rectangle cropBox = pdfDocument.getPage(nPage).getPageSize();

				positionWatermark(cropBox, nPosition, xPos, yPos, nFontHeight);

				// The diagonal angle is atan(height/width) in degrees, about 52.3 for a 612x792
				// page.
				double diag = Math.toDegrees(Math.atan(cropBox.getHeight()/(double)cropBox.getWidth()));

				// We handle fonts here.
				PdfFont font;
				if( strFontName.equals("Helvetica") ) {
					 font = PdfFontFactory.createRegisteredFont("Helvetica", "Cp1252");
				}
				else if( strFontName.equals("Helvetica-Bold") ) {
					 font = PdfFontFactory.createRegisteredFont("Helvetica-Bold", "Cp1252");
				}
				else if( strFontName.equals("Helvetica-Oblique") ) {
					 font = PdfFontFactory.createRegisteredFont("Helvetica-Oblique", "Cp1252");
				}
				else if( strFontName.equals("Helvetica-BoldOblique") ) {
					 font = PdfFontFactory.createRegisteredFont("Helvetica-BoldOblique", "Cp1252");
				}
				else if( strFontName.equals("Times") || strFontName.equals("Times New Roman") ) {
					 font = PdfFontFactory.createRegisteredFont("Times-Roman", "Cp1252");
				}
				else if( strFontName.equals("Times-Bold") ) {
					 font = PdfFontFactory.createRegisteredFont("Times-Bold", "Cp1252");
				}
				else if( strFontName.equals("Times-Italic") ) {
					 font = PdfFontFactory.createRegisteredFont("Times-Italic", "Cp1252");
				}
				else if( strFontName.equals("Times-BoldItalic") ) {
					 font = PdfFontFactory.createRegisteredFont("Times-BoldItalic", "Cp1252");
				}
				else if( strFontName.equals("Courier") ) {
					 font = PdfFontFactory.createRegisteredFont("Courier", "Cp1252");
				}
				else {
					 font = PdfFontFactory.createRegisteredFont("Helvetica", "Cp1252");
				}

				float sin = (float)Math.sin(0);
				float cos = (float)Math.cos(0);

				// 0 keeps the text horizontal and 1 turns it 90 degrees. 2 follows the diagonal:
				// rising from the bottom-left when nPosition is 2, otherwise falling from the
				// top-left with y set to 18 points plus half the font size below the top. Any
				// other value keeps the text horizontal.
				switch (nAngle) {
					case 0:
					{
					break;
					}
					case 1:
					{
						sin = (float)Math.sin(Math.toRadians(90));
						cos = (float)Math.cos(Math.toRadians(90));
						break;
					}
					case 2:
					{
						if( 2 == nPosition ) {
							sin = (float)Math.sin(Math.toRadians(diag));
							cos = (float)Math.cos(Math.toRadians(diag));
							xPos[0] += nFontHeight/2; //Adjust the position after the rotation.
						}
						else {
							sin = (float)Math.sin(Math.toRadians(-diag));
							cos = (float)Math.cos(Math.toRadians(-diag));
							yPos[0] = (int)(cropBox.getTop()- 18.0f - nFontHeight/2.0);
						}
						break;
					}
				}
				canvas.saveState();
				// For example, 0xFF0000 gives r 1, g 0 and b 0.
				float r = (float)((float)((nColor >> 16) & 0xFF)/255.0);
				float g = (float)((float)((nColor >> 8) & 0xFF)/255.0);
				float b = (float)((float)((nColor) & 0xFF)/255.0);
				// Transparent text is drawn at 50% fill opacity, with Multiply blending only when
				// no channel is at full intensity, so 0xFF0000 keeps normal blending.
				if( bTransparent ) {
					PdfExtGState gState = new PdfExtGState();
					gState.setFillOpacity(0.5f);

					if( (( r < 1.0) && (g < 1.0)) && (b < 1.0f)) {
						gState.setBlendMode(PdfExtGState.BM_MULTIPLY);
					}
					canvas.setExtGState(gState);
				}
				canvas.beginText();
				canvas.setTextRenderingMode(0);
  				canvas.setStrokeColorRgb(r, g, b);
				canvas.setFillColorRgb(r, g, b);
				canvas.setFontAndSize(font, nFontHeight);
				canvas.setTextMatrix(cos, sin, -sin, cos, xPos[0], yPos[0]);
				canvas.showText(strText);
				canvas.endText();
				canvas.restoreState();

				pdfDocument.close();

				output = boas.toByteArray();
				writer.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Draws strWaterMark diagonally from the bottom-left of page in a fixed blue at 40% opacity.
	 * The font size is the page diagonal divided by the text length, times 1.6, capped at 72: a
	 * 612x792 page (diagonal truncated to 1000) and 40 characters give 40. An empty string divides
	 * by zero in floating point, which ends at the 72 cap. Nothing happens when unlicensed, and
	 * errors are printed.
	 */
	public static void addWatermarkToPage(PdfPage page, final String strWaterMark) {
    	try
    	{
		    if( !licensed )
		      return;

		    int[] xPos = new int[1];
		    int[] yPos = new int[1];
		    PdfCanvas canvas = new PdfCanvas(page);
		    Rectangle cropBox = page.getPageSize();

		    float WaterMarkTextWidthAllowed = (float)(int)Math.sqrt(cropBox.getWidth()*cropBox.getWidth() + cropBox.getHeight()*cropBox.getHeight());
		    int nFontSize = (int)((WaterMarkTextWidthAllowed/strWaterMark.length()*1.6));
		    nFontSize = Math.min(nFontSize, 72);
		    int angle = page.getRotation();

		    // On pages with /Rotate 90 or 270 the x and y outputs of positionWatermark are
		    // swapped.
		    if (90 == angle || 270 == angle) {
		    	positionWatermark(cropBox, 2, yPos, xPos, nFontSize);
		    }
		    else {
		    	positionWatermark(cropBox, 2, xPos, yPos, nFontSize);
		    }

			double diag = Math.toDegrees(Math.atan(cropBox.getHeight()/(double)cropBox.getWidth()));

			// We handle fonts here.
			 PdfFont font = PdfFontFactory.createRegisteredFont("Helvetica", "Cp1252");

			float sin = (float)Math.sin(Math.toRadians(diag));
			float cos = (float)Math.cos(Math.toRadians(diag));

			xPos[0] += nFontSize/2; //Adjust the position after the rotation.
			canvas.saveState();
			PdfExtGState gState = new PdfExtGState();
			gState.setFillOpacity(0.4f);

			gState.setBlendMode(PdfExtGState.BM_NORMAL);
			canvas.setExtGState(gState);

			float r = 37f/255f;
			float g = 122f/255f;
			float b = 182f/255f;

			canvas.beginText();
			canvas.setTextRenderingMode(0);
	 		canvas.setStrokeColorRgb(r, g, b);
			canvas.setFillColorRgb(r, g, b);
			canvas.setFontAndSize(font, nFontSize);
			canvas.setTextMatrix(cos, sin, -sin, cos, xPos[0], yPos[0]);
			canvas.showText(strWaterMark);
			canvas.endText();
			canvas.restoreState();

    	}
    	catch( Exception e
    			) {
    		e.printStackTrace();
    	}
    }

}
