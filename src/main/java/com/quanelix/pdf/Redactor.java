package com.quanelix.pdf;

import Snow.RECT_INFO;
import Snow.RedactionInterface;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.j2common.J2C;
import com.quanelix.rastermaster.docext;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Scanner;

/**
 * Redacts rectangular areas of a PDF page. The renderer produces a
 * redaction script, the affected content streams are rewritten and
 * appended to the document together with a new cross reference section.
 **/
public class Redactor implements RedactionInterface
{
	/**
	 * A data stream for reading incoming content
	 */
	DataInputStream input;

	/**
	 * A data object for stream output
	 */
	ByteArrayOutputStream output;

	/**
	 * The number of bytes in the PDF content being 
	 * processed.
	 */
	int writtenBytes;

	/**
	 * The number of objects in the PDF document
	 * being processed.
	 */
	int objectCount;

	/**
	 * The number of the next PDF object to be written
	 * into the output stream.
	 */
	int nextObjectNum;
	
	/**
	 * The object number of the content stream appended
	 * by addContent(byte[], int).
	 */
	int lastContentObj;

	/**
	 * The output offsets of the written objects, indexed
	 * by object number.
	 */
	int[] objectOffsets;

	/**
	 * The output offset of the cross reference section.
	 */
	int xrefOffset;

	/**
	 * The script reader shared by several methods: loadCTMInfo, redactText, overwriteOldContent
	 * and redactPageEx each replace it with a fresh Scanner over the whole script, while
	 * nextRedactionCommand, nextXObject, redactTextStream and addRects read on from wherever it
	 * stands.
	 */
	Scanner scanner;

	/**
	 * Tag to indicate a content stream
	 * */
	static String	contentStreamTag;

	/**
	 * Tag to indicate an XObject
	 **/
	static String	xobjectStreamTag;

	/**
	 * Tag to indicate form objects
	 **/
	static String	formValueTag;

	/**
	 * Tag to indicate the redact command
	 **/
	static String	redactTag;
	/**
	 * Tag of the script lines giving a redaction rectangle as x y width height;
	 * buildRedactionScript writes them, and parseRectsFromStream and addRects read them back.
	 */
	static String	rectangleTag;
	/**
	 * Tag of the line writeCtm adds, followed by four zeros and the six numbers of pageMatrix;
	 * loadCTMInfo reads all ten numbers into the ctm fields.
	 */
	static String	ctmTag;

	/**
	 * Tag to indicate a rich text (/RC) form field
	 **/
	static String	rcFieldTag;

	/**
	   Scratch buffer holding the page object read by collectContents
	   @see #collectContents
	*/
	byte[] copyBuffer;

	/**
	   The size of copyBuffer
	*/
	int bufferSize;

	static boolean ready;

	/**
	 * Filled by loadCTMInfo in declaration order: ctmFirst, ctmSecond, ctmOriginX and ctmOriginY
	 * take the four zeros writeCtm writes, then ctmScaleX, ctmScaleY, ctmSkewX, ctmSkewY,
	 * ctmTranslateX and ctmTranslateY take a, b, c, d, e and f of pageMatrix. On an unrotated page
	 * ctmSkewY is therefore -1.
	 */
	double ctmFirst, ctmSecond, ctmOriginX, ctmOriginY;
	double ctmScaleX, ctmScaleY, ctmSkewX, ctmSkewY;
	double ctmTranslateX, ctmTranslateY;

    /**
     * A one-element array handed to pdf.renderPageToDib by buildRedactionScript; redactPageEx
     * returns null when its entry is still null afterwards, and otherwise walks the linked list
     * (through next) that the entry heads.
     */
    PdfStreamContents[] pdfStreamTypes;

	/** Replacement image streams whose pixels under the rectangles were cleared (drawContentStream). */
	PdfStreamContents imageStreams;
    /**
     * Page contexts from pdfparse.newPdfPageInfoArray; only entry 0, the page being redacted, is
     * used, and its object numbers, xobjectStreams and trailer values drive the rewrite and the
     * cross reference section.
     */
    PdfContext[] pageInfoArray;

	/**
	 * The tags are static but assigned here, so static helpers such as emitRedaction, writeCtm and
	 * writeStreamRef need a Redactor to have been constructed first, or they append the text null
	 * in place of a tag.
	 */
	public Redactor()
	{
		contentStreamTag = new String("contentStream");
		xobjectStreamTag = new String("xobjectStream");

		// copyBuffer bounds how much of the page object collectContents can read: a page
		// dictionary that does not close within 64 KiB makes it return null, and close then
		// returns -1.
		bufferSize = 64 * 1024;
		copyBuffer = new byte[bufferSize];

		ready = true;
		formValueTag = "formValue";

		redactTag = "redact";
		rectangleTag = "rectangle";
		rcFieldTag = "rcfield";
		ctmTag = "ctm";
	}

	/**
	 * The text operation a glyph belongs to: its opcode, the position of the glyph's code in the
	 * content, the form XObject that holds it (0 for the page content) and whether the string is
	 * a literal (stringType 1) or a hex string.
	 */
	static class TextInfo
	{
		int opCode;
		int offset;
		int objNum;
		int stringType;
	}

	/**
	 * Records one glyph shown while the page is drawn for redaction (FontFactory, render flag 8):
	 * the glyph runs from start to end on the baseline (device space) and is one font size high.
	 * emitRedaction writes a redact command for it when it meets a redaction rectangle.
	 */
	static void addChar(GraphicsState state, char c, double[] end, double[] start, GraphicObject pageObject)
	{
		// Nothing is recorded when the state has no bounds list to test against or no page object
		// to take the opcode and offset from.
		if (state.glyphBounds == null || pageObject == null) {
			return;
		}
		// The glyph box is one font size tall, scaled by scaleX; abs keeps height and width
		// positive when the scale or the run direction is negative.
		double height = Math.abs(state.fontSize * state.scaleX);
		double width = Math.abs(end[0] - start[0]);
		TextInfo info = new TextInfo();
		info.opCode = pageObject.opcode;
		info.objNum = state.formObjNum;
		// redactTextStream later removes tokenLength bytes starting at this offset, so
		// pageObject.offset plus bufferPos minus tokenLength must land on the glyph's code bytes
		// in the content.
		info.offset = pageObject.offset + state.bufferPos - state.tokenLength;
		byte[] operand = (pageObject.operand instanceof byte[]) ? (byte[]) pageObject.operand : null;
		// An operand starting with '<' is a hex string (stringType 0); anything else, including a
		// missing operand, counts as literal (1). emitRedaction writes the flag inverted, so the
		// script carries 0 for literal and 1 for hex.
		info.stringType = (operand != null && operand.length > 0 && operand[0] == '<') ? 0 : 1;
		// the width the removed glyph leaves, in thousandths of text space for TJ
		double relw = (height > 0) ? width * 1000.0 / height : 0;
		// Example: start (100, 200), end (106, 200), fontSize 12, scaleX 1: height 12, width 6,
		// relw 6 * 1000 / 12 = 500, and the box passed on is x 100, y 188, width 6, height 12.
		emitRedaction(state, c, Math.min(start[0], end[0]), Math.min(start[1], end[1]) - height, width,
				height + Math.abs(end[1] - start[1]), relw, info);
	}

	/**
	 * The object number and dictionary of the page's first content stream, for a content list
	 * the parser joined into one buffer.
	 */
	static void setContentObject(PdfContext pageInfo, PdfStreamContents stream)
	{
		// Runs only while objNum is 0 and the page object is known; a stream that already carries
		// a number is left as it is.
		if (stream.objNum > 0 || pageInfo.pageObject == null) {
			return;
		}
		try {
			PDF_KEY contents = pdfparse.newPdfKey();
			if (PDFCommon.parseObject(pageInfo, null, 0, pageInfo.pageObject, "/Contents", contents, false, 0) < 0) {
				return;
			}
			// A /Contents value of either 12 0 R or [12 0 R 13 0 R] yields 12: one leading '[' and
			// the whitespace around it are skipped before the first integer is read.
			int pos = PDFCommon.skipWhitespace(contents.data, contents.length, 0);
			if (pos < contents.length && contents.data[pos] == '[') {
				pos = PDFCommon.skipWhitespace(contents.data, contents.length, pos + 1);
			}
			stream.objNum = PDFCommon.parseInt(contents.data, contents.length, pos);
			PDF_KEY dict = pdfparse.newPdfKey();
			// headerSize is where the dictionary ends, so header holds only the dictionary that
			// writeContent later copies; when the object cannot be read, objNum stays set but
			// header is not replaced.
			if (PDFCommon.readObject(pageInfo, null, stream.objNum, dict, 0) == 0) {
				stream.headerSize = PDFCommon.skipObject(dict.data, dict.length, 0);
				stream.header = java.util.Arrays.copyOf(dict.data, stream.headerSize);
			}
		} catch (IOException e) {
			// After a read failure the stream stays unnumbered, so writeStreamRef reports it as
			// object 0.
			stream.objNum = 0;
		}
	}

	/**
	 * Writes the ctm command: the matrix (a b c d e f) from page space to the top-left based
	 * points the redaction rectangles are given in, for the page's rotation. addRects turns the
	 * rectangles back into page space with its inverse.
	 */
	static void writeCtm(PdfContext pageInfo, GraphicsState state)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(ctmTag);
		// The four zeros fill ctmFirst to ctmOriginY in loadCTMInfo, so applyCtm adds no origin
		// shift for scripts written here.
		buf.append(" 0 0 0 0");
		for (double v : pageMatrix(pageInfo)) {
			buf.append(" ");
			buf.append(v);
		}
		docext.snbd_update_string(state.extStream, buf.toString());
	}

	// page space to top-left based points, for the page's rotation
	static double[] pageMatrix(PdfContext pageInfo)
	{
		// The crop box is used when its width field exceeds its x field; otherwise the media box
		// gives the page area.
		RECT_INFO box = (pageInfo.cropBox != null && pageInfo.cropBox.width > pageInfo.cropBox.x) ? pageInfo.cropBox : pageInfo.mediaBox;
		double[] m;
		// The rotation is first brought into 0 to 359, so -90 selects the 270 case and 450 the 90
		// case; a value that is not a multiple of 90 falls to the unrotated matrix.
		switch (((pageInfo.rotation % 360) + 360) % 360) {
			case 90:
				m = new double[] {0, 1, 1, 0, -box.y, -box.x};
				break;
			case 180:
				m = new double[] {-1, 0, 0, 1, box.width, -box.y};
				break;
			case 270:
				m = new double[] {0, -1, -1, 0, box.height, box.width};
				break;
			default:
				// Unrotated: x shifts by the box's x and y flips about the box height. Example:
				// box x 0, height 792, page point (100, 700) maps to (100, 92), 92 points below
				// the top edge.
				m = new double[] {1, 0, 0, -1, -box.x, box.height};
				break;
		}
		return m;
	}

	/** The number of image XObjects the page content draws. */
	static int countImageXObjects(PdfContext pageInfo, PdfStreamContents contents, boolean unused) throws IOException
	{
		// Counts the Do placements imagePlacements records for the content.
		return imagePlacements(pageInfo, contents, null).size();
	}

	/**
	 * Clears the pixels of the images the page draws that lie under a redaction rectangle (in
	 * points from the top left of the page). The cleared images go to imageStreams, to replace
	 * the old ones. Returns true when an image under a rectangle could not be cleared (samples
	 * other than 8-bit gray, RGB or CMYK).
	 */
	boolean drawContentStream(int imageNum, PdfContext pageInfo, PdfStreamContents contents,
			Rectangle2D.Double[] rects, int numRects) throws IOException
	{
		boolean failed = false;
		// r maps page space into the rectangles' top-left based space; it is the same matrix
		// writeCtm puts in the script.
		double[] r = pageMatrix(pageInfo);
		java.util.List<String> names = new java.util.ArrayList<String>();
		// names is filled in step with placements, so names.get(k) is the resource name drawn with
		// matrix k.
		java.util.List<double[]> placements = imagePlacements(pageInfo, contents, names);
		for (int k = 0; k < placements.size(); k++) {
			double[] m = placements.get(k);
			PDF_KEY xobjects = pdfparse.newPdfKey();
			PDF_KEY ref = pdfparse.newPdfKey();
			PDF_KEY dict = pdfparse.newPdfKey();
			PDF_KEY key = pdfparse.newPdfKey();
			// A placement is skipped when /XObject is missing, the name is not an indirect
			// reference or its dictionary cannot be read; the reference supplies the object number
			// the replacement image reuses.
			if (PDFCommon.parseObject(pageInfo, null, 0, pageInfo.resources, "/XObject", xobjects, true, 0) != 0
					|| PDFCommon.parseObject(pageInfo, xobjects.data, xobjects.length, null, names.get(k), ref, false, 0) != 0
					|| ref.type != PDFCommon.KEY_REF
					|| PDFCommon.parseObject(pageInfo, xobjects.data, xobjects.length, null, names.get(k), dict, true, 0) != 0) {
				continue;
			}
			int objNum = PDFCommon.parseInt(ref.data, ref.length, 0);
			int w = PDFCommon.parseObjectAsInt(pageInfo, dict.data, dict.length, null, "/Width", key, true);
			int h = PDFCommon.parseObjectAsInt(pageInfo, dict.data, dict.length, null, "/Height", key, true);
			int bpc = PDFCommon.parseObjectAsInt(pageInfo, dict.data, dict.length, null, "/BitsPerComponent", key, true);
			int comps = 0;
			if (PDFCommon.parseObject(pageInfo, dict.data, dict.length, null, "/ColorSpace", key, true, 0) == 0) {
				String cs = new String(key.data, 0, key.length, "ISO-8859-1").trim();
				// Only a /ColorSpace given directly as a device name counts; any other color space
				// leaves comps 0, which makes a hit on that image fail below.
				comps = cs.equals("/DeviceGray") ? 1 : cs.equals("/DeviceRGB") ? 3 : cs.equals("/DeviceCMYK") ? 4 : 0;
			}
			byte[] samples = null;
			// Once failed is set the row loop stops, and since the flag is never cleared, later
			// placements get no pixels scanned, although the loop over k still looks them up.
			for (int j = 0; j < h && !failed; j++) {
				for (int i = 0; i < w; i++) {
					// the pixel's centre: image space, page space, then the rectangles' space
					double sx = (i + 0.5) / w, ty = 1 - (j + 0.5) / h;
					double u = m[0] * sx + m[2] * ty + m[4], v = m[1] * sx + m[3] * ty + m[5];
					double x = r[0] * u + r[2] * v + r[4], y = r[1] * u + r[3] * v + r[5];
					boolean hit = false;
					for (int n = 0; n < numRects && n < rects.length && !hit; n++) {
						hit = rects[n] != null && rects[n].contains(x, y);
					}
					if (!hit) {
						continue;
					}
					// Samples are fetched only at the first pixel under a rectangle, so images
					// outside every rectangle are never loaded; only 8 bits per component with a
					// device color space is tried.
					if (samples == null) {
						samples = (bpc == 8 && comps > 0) ? imageSamples(pageInfo, objNum, dict, w, h, comps) : null;
						if (samples == null) {
							failed = true;
							break;
						}
					}
					// black: 0 for gray and RGB, full K for CMYK
					for (int c = 0; c < comps; c++) {
						// Example: an RGB pixel at i 3, j 2 in a 10 pixel wide image starts at
						// byte (2 * 10 + 3) * 3 = 69, and bytes 69 to 71 become 0; for CMYK the
						// fourth byte becomes 255 and the others 0.
						samples[(j * w + i) * comps + c] = (byte) ((comps == 4 && c == 3) ? 255 : 0);
					}
				}
			}
			// Cleared images are pushed onto the front of imageStreams; buildRedactionScript then
			// adds an xobjectStream line for each so the old object is blanked, and redactPageEx
			// writes the new one under the same object number.
			if (samples != null && !failed) {
				PdfStreamContents image = pdfparse.newPdfStreamContents();
				image.objNum = objNum;
				// The header is the image dictionary; writeContent blanks its /Filter and /Length,
				// so the cleared samples are written unfiltered with their own length.
				image.header = java.util.Arrays.copyOf(dict.data, dict.length);
				image.headerSize = dict.length;
				image.data = samples;
				image.length = samples.length;
				image.next = this.imageStreams;
				this.imageStreams = image;
			}
		}
		return failed;
	}

	// The 8-bit samples of an image, w * h * comps bytes, or null when they cannot be had
	private static byte[] imageSamples(PdfContext pageInfo, int objNum, PDF_KEY dict, int w, int h, int comps) throws IOException
	{
		int[] status = new int[1];
		int[] length = new int[1];
		// status and length are one-element out parameters; length[0] is taken as the count of
		// valid bytes in data.
		byte[] data = PDFCommon.loadStreamBytes(pageInfo, objNum, null, status, length);
		if (data == null) {
			return null;
		}
		PDF_KEY filter = pdfparse.newPdfKey();
		if (PDFCommon.parseObject(pageInfo, dict.data, dict.length, null, "/Filter", filter, true, 0) == 0
				&& new String(filter.data, 0, filter.length, "ISO-8859-1").contains("/DCTDecode")) {
			// JPEG data comes back encoded: decode it (gray or RGB) to samples
			java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new ByteArrayInputStream(data, 0, length[0]));
			// The decoded image must match the declared width and height and the image must not be
			// CMYK; otherwise null is returned and the caller reports failure.
			if (image == null || comps == 4 || image.getWidth() != w || image.getHeight() != h) {
				return null;
			}
			byte[] out = new byte[w * h * comps];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int rgb = image.getRGB(x, y);
					// Gray takes band 0 of the raster as is; color takes the packed value from
					// getRGB and keeps its red, green and blue bytes, giving 3 bytes per pixel in
					// that order.
					if (comps == 1) {
						out[y * w + x] = (byte) image.getRaster().getSample(x, y, 0);
					} else {
						out[(y * w + x) * 3] = (byte) (rgb >> 16);
						out[(y * w + x) * 3 + 1] = (byte) (rgb >> 8);
						out[(y * w + x) * 3 + 2] = (byte) rgb;
					}
				}
			}
			return out;
		}
		// Other data is used as raw samples only when at least w * h * comps bytes came back, and
		// any surplus is dropped. Example: a 100 by 50 RGB image needs 15000 bytes.
		return length[0] >= w * h * comps ? java.util.Arrays.copyOf(data, w * h * comps) : null;
	}

	/** True when there are more redaction rectangles than the script's table holds. */
	static boolean checkForRelationExceeded(PdfContext pageInfo, PdfStreamContents contents,
			Rectangle2D.Double[] rects, int numRects)
	{
		// 10000 is the size of the table parseRectsFromStream reads rectangles into; only the
		// count is tested.
		return numRects > 10000;
	}

	// The matrix (a b c d e f) each image XObject of the content is drawn with
	/**
	 * Removes the paths of the content that meet a redaction rectangle: their painting operator
	 * becomes "n", so the path is dropped (the whole path, also where it runs outside the
	 * rectangle). The operators keep their length, so the offsets of the text stay valid.
	 */
	static void removePaths(PdfStreamContents stream, PdfContext pageInfo, Rectangle2D.Double[] rects, int numRects)
			throws IOException
	{
		// Without data there is nothing to scan. The pass edits stream.data in place and only
		// overwrites operator bytes, never inserting or deleting any.
		if (stream.data == null) {
			return;
		}
		byte[] c = stream.data;
		int len = stream.length;
		double[] page = pageMatrix(pageInfo);
		java.util.ArrayDeque<double[]> saved = new java.util.ArrayDeque<double[]>();
		// ctm follows the graphics state matrix through q, Q and cm only; the stack lets Q restore
		// the matrix saved by its q, and a Q with nothing saved is ignored.
		double[] ctm = {1, 0, 0, 1, 0, 0};
		double[] nums = new double[6];
		int count = 0;
		// the bounds of the path being built, in the rectangles' space
		double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
		int pos = 0;
		while ((pos = PDFCommon.skipWhitespace(c, len, pos)) < len) {
			if (PDFCommon.isNumeric(c, len, pos)) {
				// nums keeps the last six numbers seen: a seventh shifts the window left, so an
				// operator finds its operands at the end. count is reset after each operator and
				// after strings, arrays, dictionaries and names.
				if (count == 6) {
					System.arraycopy(nums, 1, nums, 0, 5);
					count = 5;
				}
				nums[count++] = PDFCommon.parseDouble(c, pos);
				pos = Math.max(pos + 1, PDFCommon.regularEnd(c, len, pos + 1));
				continue;
			}
			// Strings, hex strings, dictionaries, arrays and names are skipped whole so their
			// bytes are never read as operators; Math.max guarantees progress of at least one
			// byte.
			if (c[pos] == '(' || c[pos] == '<' || c[pos] == '[' || c[pos] == '/') {
				pos = Math.max(pos + 1, c[pos] == '/' ? PDFCommon.regularEnd(c, len, pos + 1) : PDFCommon.skipObject(c, len, pos));
				count = 0;
				continue;
			}
			int start = pos;
			pos = PDFCommon.isDelimiter(c[pos]) ? pos + 1 : PDFCommon.regularEnd(c, len, pos);
			String op = new String(c, start, pos - start, "ISO-8859-1");
			if (op.equals("q")) {
				saved.push(ctm.clone());
			} else if (op.equals("Q") && !saved.isEmpty()) {
				ctm = saved.pop();
			} else if (op.equals("cm") && count == 6) {
				// cm multiplies the new matrix onto the current one in the row-vector form a b c d
				// e f. Example: current 1 0 0 1 10 20 with new 2 0 0 2 5 5 gives 2 0 0 2 15 25.
				double[] m = nums;
				ctm = new double[] {m[0] * ctm[0] + m[1] * ctm[2], m[0] * ctm[1] + m[1] * ctm[3],
						m[2] * ctm[0] + m[3] * ctm[2], m[2] * ctm[1] + m[3] * ctm[3],
						m[4] * ctm[0] + m[5] * ctm[2] + ctm[4], m[4] * ctm[1] + m[5] * ctm[3] + ctm[5]};
			} else if ("m l c v y re".contains(op) && op.length() <= 2 && count >= 2) {
				// every point given (and for re the far corner) widens the bounds
				int points = op.equals("re") ? 2 : count / 2;
				for (int k = 0; k < points; k++) {
					double u = nums[2 * k], v = nums[2 * k + 1];
					if (op.equals("re") && k == 1) {
						u = nums[0] + nums[2];
						v = nums[1] + nums[3];
					}
					double pu = ctm[0] * u + ctm[2] * v + ctm[4], pv = ctm[1] * u + ctm[3] * v + ctm[5];
					double x = page[0] * pu + page[2] * pv + page[4], y = page[1] * pu + page[3] * pv + page[5];
					x0 = Math.min(x0, x);
					y0 = Math.min(y0, y);
					x1 = Math.max(x1, x);
					y1 = Math.max(y1, y);
				}
			} else if ("S s f F f* B B* b b* n".contains(op) && op.length() <= 2 && !op.equals("*")) {
				// A painting operator whose path bounds meet any rectangle becomes n, padded with
				// a space when two bytes long, so f* turns into "n " and B into n. Example: 0 0 m
				// 100 0 l S on an unrotated 792 point page has bounds from (0, 792) to (100, 792),
				// and the 0.01 minimum lets such a flat line still intersect.
				if (x1 >= x0 && !op.equals("n")) {
					Rectangle2D.Double bounds = new Rectangle2D.Double(x0, y0, Math.max(x1 - x0, 0.01), Math.max(y1 - y0, 0.01));
					for (int k = 0; k < numRects && k < rects.length; k++) {
						if (rects[k] != null && rects[k].intersects(bounds)) {
							c[start] = 'n';
							if (pos - start == 2) {
								c[start + 1] = ' ';
							}
							break;
						}
					}
				}
				// Every painting operator, n included, ends the path, so the bounds start empty
				// for the next one.
				x0 = y0 = Double.MAX_VALUE;
				x1 = y1 = -Double.MAX_VALUE;
			} else if (op.equals("BI")) {
				// Inline image data is binary: the scan jumps to the first whitespace byte
				// followed by EI and past it, reading no operators in between.
				while (pos + 2 < len && !(PDFCommon.isPdfWhitespace(c[pos]) && c[pos + 1] == 'E' && c[pos + 2] == 'I')) {
					pos++;
				}
				pos += 3;
			}
			count = 0;
		}
	}

	/**
	 * Walks the content like removePaths, tracking the matrix through q, Q and cm, and records the
	 * matrix in force at each Do whose name passes isImage; names, when given, receives the
	 * matching names in the same order.
	 */
	private static java.util.List<double[]> imagePlacements(PdfContext pageInfo, PdfStreamContents contents,
			java.util.List<String> names) throws IOException
	{
		java.util.List<double[]> out = new java.util.ArrayList<double[]>();
		// Missing content yields an empty list rather than null.
		if (contents == null || contents.data == null) {
			return out;
		}
		byte[] c = contents.data;
		int len = contents.length;
		java.util.ArrayDeque<double[]> saved = new java.util.ArrayDeque<double[]>();
		double[] ctm = {1, 0, 0, 1, 0, 0};
		double[] nums = new double[6];
		int count = 0;
		// name holds the last name operand seen, which is the XObject name when Do follows.
		String name = null;
		int pos = 0;
		while ((pos = PDFCommon.skipWhitespace(c, len, pos)) < len) {
			if (PDFCommon.isNumeric(c, len, pos)) {
				if (count == 6) {
					System.arraycopy(nums, 1, nums, 0, 5);
					count = 5;
				}
				nums[count++] = PDFCommon.parseDouble(c, pos);
				pos = Math.max(pos + 1, PDFCommon.regularEnd(c, len, pos + 1));
				continue;
			}
			if (c[pos] == '/') {
				int e = PDFCommon.regularEnd(c, len, pos + 1);
				name = new String(c, pos, e - pos, "ISO-8859-1");
				pos = e;
				continue;
			}
			if (c[pos] == '(' || c[pos] == '<' || c[pos] == '[') {
				pos = Math.max(pos + 1, PDFCommon.skipObject(c, len, pos));
				count = 0;
				continue;
			}
			int e = PDFCommon.isDelimiter(c[pos]) ? pos + 1 : PDFCommon.regularEnd(c, len, pos);
			String op = new String(c, pos, e - pos, "ISO-8859-1");
			pos = e;
			if (op.equals("q")) {
				saved.push(ctm.clone());
			} else if (op.equals("Q") && !saved.isEmpty()) {
				ctm = saved.pop();
			} else if (op.equals("cm") && count == 6) {
				double[] m = nums;
				ctm = new double[] {m[0] * ctm[0] + m[1] * ctm[2], m[0] * ctm[1] + m[1] * ctm[3],
						m[2] * ctm[0] + m[3] * ctm[2], m[2] * ctm[1] + m[3] * ctm[3],
						m[4] * ctm[0] + m[5] * ctm[2] + ctm[4], m[4] * ctm[1] + m[5] * ctm[3] + ctm[5]};
			} else if (op.equals("Do") && name != null && isImage(pageInfo, name)) {
				// The matrix is cloned because a later cm replaces ctm; callers pair the k-th
				// matrix with the k-th name.
				out.add(ctm.clone());
				if (names != null) {
					names.add(name);
				}
			} else if (op.equals("BI")) {
				while (pos + 2 < len && !(PDFCommon.isPdfWhitespace(c[pos]) && c[pos + 1] == 'E' && c[pos + 2] == 'I')) {
					pos++;
				}
				pos += 3;
			}
			count = 0;
		}
		return out;
	}

	private static boolean isImage(PdfContext pageInfo, String name) throws IOException
	{
		PDF_KEY xobjects = pdfparse.newPdfKey();
		PDF_KEY xobject = pdfparse.newPdfKey();
		PDF_KEY subtype = pdfparse.newPdfKey();
		return pageInfo.resources != null
				&& PDFCommon.parseObject(pageInfo, null, 0, pageInfo.resources, "/XObject", xobjects, true, 0) == 0
				&& PDFCommon.parseObject(pageInfo, xobjects.data, xobjects.length, null, name, xobject, true, 0) == 0
				&& PDFCommon.parseObject(pageInfo, xobject.data, xobject.length, null, "/Subtype", subtype, true, 0) == 0
				&& !PDFCommon.matchesAt(subtype.data, 0, subtype.length, "/Image");
	}

	static Rectangle2D makeRect(double x, double y, double width, double height) {
		return new Rectangle2D.Double(x,y,width,height);
	}

	static SNBD_EXTSTREAM newExtStream() {
		// The buffer starts at docext.SNBDDOC_EXTRACT_INIT bytes; buildRedactionScript later takes
		// the script as its first getItpos bytes.
		SNBD_EXTSTREAM extstream = new SNBD_EXTSTREAM();
		extstream.setPtr(new byte[docext.SNBDDOC_EXTRACT_INIT]);
		extstream.setLength(docext.SNBDDOC_EXTRACT_INIT);
		return extstream;
	}

    /**
     * Reads the whole file, redacts it through the stream-based redactPage and writes the result
     * to outputFileName; the return is 0 whenever no exception escapes, and the status of the
     * redaction comes back through errorCode.
     */
    public int redactPageEx(String inputFileName, String outputFileName, Rectangle2D.Double[] redactionRects, int numRectangles, int pageNum,
                                      int colorVal, int[] errorCode) throws IOException {
        byte[] outputData;

        File file = new File(inputFileName);
        FileInputStream in = new FileInputStream(file);

        byte[] fileContents = new byte[(int) file.length()];
        in.read(fileContents);
        in.close();

        // A ByteArrayInputStream is used because redactPage resets the stream to its start after
        // measuring and after reading it.
        ByteArrayInputStream fileInputStream = new ByteArrayInputStream(fileContents);

        outputData = this.redactPage(new DataInputStream(fileInputStream), redactionRects, numRectangles, pageNum, colorVal, errorCode);

        FileOutputStream fileOut = new FileOutputStream(outputFileName);
        fileOut.write(outputData);
        fileOut.close();

        return 0;
    }

    /**
     * Reads rectangles from command-line style arguments: index 0 is the file and 1 the page, then
     * groups of four numbers x y width height until EOF or ndataSize. Example: in.pdf 2 10 20 30
     * 40 EOF gives one rectangle at (10, 20), 30 wide and 40 high.
     */
    static final Rectangle2D[] parseRects(String []stringData,int ndataSize) {
		Rectangle2D[] rectTable = new Rectangle2D[ndataSize];
		int indx = -1;
		int pos = 2;
		while ((pos < ndataSize) && (stringData[pos].equals("EOF") == false)) {
			indx++;
			rectTable[indx] = makeRect(Double.parseDouble(stringData[pos++]),
									   Double.parseDouble(stringData[pos++]),
									   Double.parseDouble(stringData[pos++]),
									   Double.parseDouble(stringData[pos++]));
		}
		indx++;
		// The result comes from newPdfRects, so its runtime type is Rectangle2D.Double[], which
		// lets redactUsingFile cast it; each element is a Rectangle2D.Double built by makeRect.
		Rectangle2D[] rectTable1 = newPdfRects(indx);
		for (int a = 0; a < indx; a++)
			rectTable1[a] = rectTable[a];
		return rectTable1;
	}

    public static Rectangle2D.Double[] newPdfRects(int size) {
        return new Rectangle2D.Double[size];
    }

    /**
     * Command-line entry: args[0] is the input path, args[1] the 1-based page number and the rest
     * rectangles as parseRects reads them; the work is handed to IMGLOW_redact_page with color
     * 0xFF000000.
     */
    public static void redactUsingFile(String[] args, int numOfArgs) {

        Snowbnd snowbnd = new Snowbnd();

        String inFileName;
        String outFileName;
        int page;
        int color;
        Rectangle2D[] rectTable;


        inFileName = args[0];
        // The last four characters of the input name are replaced, so doc.pdf becomes
        // docRedactedFile.pdf in the same directory.
        outFileName = inFileName.substring(0, args[0].length() - 4);
        outFileName = outFileName + "RedactedFile.pdf";
        page = Integer.parseInt(args[1]) - 1;
        // 0xFF000000 has zero red, green and blue bytes, which addRects would turn into 0 0 0 rg.
        color = 0xFF000000;

        rectTable = Redactor.parseRects(args, numOfArgs);

        System.out.println("Writing: " + outFileName);

        snowbnd.IMGLOW_redact_page(inFileName, outFileName, (Rectangle2D.Double[])rectTable, page, color);

    }

    /**
     * An IOException from writeBufferContent is caught and ignored here, so the writeXref and
     * close paths do not see it.
     */
    private void writeStringBuffer(StringBuffer buf){
		try{
			writeBufferContent(buf);
		}
		catch(IOException e){
		}
	}
    
	private int writeBytes(byte[] bbuf, int offset, int length,
						   ByteArrayOutputStream output)
		throws IOException
	{
		output.write(bbuf, 0, length);
		return length;
	}

    /**
     * Reads the whole stream into tempBuffer, opens an SnbdFileio on the same stream for the
     * renderer and runs redactPageEx; any exception is printed and the result stays null.
     */
    @Override
    public byte[] redactPage(DataInputStream input, Rectangle2D.Double[] redactionRects, int numRectangles, int pageNum, int colorVal,
                             int[] errorCode, boolean refix) {
        byte[] tempBuffer;
        byte[] outputData = null;

        try {

            this.input = input;
            // countStreamBytes reads to the end and resets, so the stream must be able to reset to
            // its start; the length also becomes writtenBytes, the output offset where appended
            // objects begin.
            this.writtenBytes = countStreamBytes(this.input);
            tempBuffer = new byte[this.writtenBytes];

            this.input.read(tempBuffer);
            this.input.reset();

            SnbdFileio fileio = new SnbdFileio();
            fileio.OS_open(this.input, 0);

            outputData = this.redactPageEx(fileio, tempBuffer, this.writtenBytes, redactionRects, numRectangles, pageNum, colorVal, errorCode,
                                           new int[1], refix);

            // Codes -54 (no page object) and -55 (an image not cleared, or too many rectangles)
            // from redactPageEx reach callers of this method as -67 and -68.
            if (errorCode[0] < 0) {
                if (errorCode[0] == -54) {
                    errorCode[0] = -67;
                } else if (errorCode[0] == -55) {
                    errorCode[0] = -68;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return outputData;
    }

    /**Redact a page from the (local) input stream
	 * @param input - DataInputStream 
	 * which holds the data for the input file. The caller is responsible
	 * for closing this stream.
	 * @param redactionRects - Rectangle2D[]
	 * the rectangular areas to be redacted.
	 * @param numRectangles - int
	 * the number of rectangles to be redacted.
	 * @param pageNum - int
	 * the page number of the page to be redacted.
	 * @param colorVal - int
	 * the color used to fill the redacted rectangles.
	 * @param errorCode - int[]
	 * the error return value.
	 */
    @Override
    public byte[] redactPage(DataInputStream input, Rectangle2D.Double[] redactionRects, int numRectangles, int pageNum, int colorVal,
                             int[] errorCode) {

        // The filled rectangles are drawn by default.
        return redactPage(input, redactionRects, numRectangles, pageNum, colorVal, errorCode, true);
    }

	/**
	 * Returns 0 on success; when an exception escapes, a negative errorCode is passed back,
	 * otherwise -1.
	 */
	@Override
	public int redactPage(String input, String output,
						  Rectangle2D.Double[] redactionRects,
						  int numRectangles, int pageNum, int colorVal)	
	{
		int returnStatus = 0;
		int[] errorCode = new int[1];
		try {
			returnStatus = redactPageEx(input, output, redactionRects,
					numRectangles, pageNum, colorVal, errorCode);
		} catch (Exception e) {
			e.printStackTrace();
			returnStatus = errorCode[0] < 0 ? errorCode[0] : -1;
		}

		return returnStatus;
	}

	/**
	 * Tests one glyph box against the bounds list in state.glyphBounds and, on the first overlap,
	 * adds one redact line: opCode, form object number, 0 for a literal or 1 for a hex string, the
	 * byte offset, the token length and the width to keep. A glyph thus gives at most one command
	 * however many bounds it meets.
	 */
	static final void emitRedaction(GraphicsState state, char ch,
									  double x, double y,
									  double width, double height,
									  double relw,
									  TextInfo info)
	{
		Rectangle2D myrect;		
		double unrot_x, unrot_y;
		double unrot_w, unrot_h;
		// The box is divided by scaleX before the test, so it is compared at 1/scaleX of the size
		// addChar computed.
		double sc = state.scaleX;

		if (state.rotation == 0) {
			unrot_x = x/sc;    unrot_y = y/sc;
			unrot_w = width/sc; unrot_h = height/sc;
			myrect = makeRect(unrot_x, unrot_y, unrot_w, unrot_h);
		}
		else {
			unrot_x = x/sc; unrot_y = y/sc;
			unrot_w = width/sc; unrot_h = height/sc;
			myrect = makeRect(unrot_x, unrot_y, unrot_w, unrot_h);
		}
		int i = 0;
		// The bounds list ends at its first null entry.
		while (state.glyphBounds[i] != null) {
			int offset = info.offset;

			if (myIntersect(state.glyphBounds[i], myrect)) {
				if (state.rotation == 1.0) 
					offset = offset;
				else
					offset = offset;

				// Example line: redact 57 0  0 1234 1 500.0, for opCode 57 in the page content, a
				// literal string, the glyph code at offset 1234, one byte long, and 500
				// thousandths of advance to keep.
				StringBuffer buf = new StringBuffer();
				buf.append(redactTag);
				buf.append(" ");
				buf.append(info.opCode);
				buf.append(" ");
				buf.append(info.objNum);
				buf.append(" ");
				buf.append((info.stringType == 1) ? " 0 " : " 1 ");
				buf.append(offset);
				buf.append(" ");
				buf.append(state.tokenLength);
				buf.append(" ");
				buf.append(relw);
				String str = buf.toString();
				docext.snbd_update_string(state.extStream, str);
				pdfparse.discardStringBuffer(buf);
				pdfparse.discardString(str);
				pdfparse.discardRectangle(myrect);
				break;
			}
			else {
				i++;
			}
			pdfparse.discardRectangle(myrect);
		}
	}

	/**
	 * Collects every rectangle line of the script, in order, into a table of 10000 entries;
	 * entries after the last rectangle stay null. checkForRelationExceeded tests against the same
	 * limit.
	 */
	static final Rectangle2D.Double[] parseRectsFromStream(SNBD_EXTSTREAM extstream) {
		ByteArrayInputStream bis = null;
		Scanner scan = null;
		String tok = null;
		Rectangle2D.Double[] rectTable = newPdfRects(10000);
		bis = new ByteArrayInputStream(extstream.getPtr());
		scan = new Scanner(bis);
		int index = -1;
		while (scan.hasNext()) {
			pdfparse.discardString(tok);
			tok = scan.next();
			if (tok.equals(rectangleTag) == false) {
				continue;
			}
			index++;
			rectTable[index] = new Rectangle2D.Double();
			rectTable[index].x = scan.nextDouble();
			rectTable[index].y = scan.nextDouble();
			rectTable[index].width = scan.nextDouble();
			rectTable[index].height = scan.nextDouble();
		}
		scan.close();
		pdfparse.discardInputStream(bis);
		pdfparse.discardScanner(scan);
		pdfparse.discardString(tok);
		return rectTable;
	}

	/**
	 * Counts the remaining bytes by reading 4 KiB chunks to the end of the stream, then resets so
	 * the caller can read the same bytes again.
	 */
	static int countStreamBytes(DataInputStream input)
		throws IOException
	{
		int tlen = 0;
		int len;
		byte[] buff = new byte[1024*4];

		while (true) {
			len = input.read(buff);
			if (len < 0 )
				break;
			tlen += len;
		}
		input.reset();
		return tlen;
	}

    /**
     * Order matters here: the script must exist before old objects are blanked, blanking must
     * finish before pdfData is copied into the output, text and path edits must finish before the
     * streams are written, and addRects must run before close so its new stream number gets into
     * /Contents.
     */
    public byte[] redactPageEx(SnbdFileio input, byte[] pdfData, int pdfDataLength, Rectangle2D.Double[] redactionRects, int numRedactions,
                               int docPageNum, int redactionColor, int[] errorCode, int[] closeStatus, boolean refix) throws IOException {

        ByteArrayOutputStream output = null;
        String redactScript;

        // Fresh page contexts and stream slot for this run; buildRedactionScript passes both to
        // the renderer.
        this.pageInfoArray = pdfparse.newPdfPageInfoArray();
        pdfStreamTypes = new PdfStreamContents[1];

        redactScript = buildRedactionScript(input, redactionRects, numRedactions,
                                            docPageNum, pdfStreamTypes, errorCode);

		if (redactScript == null) {
			// Redaction script could not be produced.
			return null;
		}

		// -55: an image under a rectangle could not be cleared
		int scriptStatus = errorCode[0];
		// processPage writes errorCode, so the script's status is set aside here and restored
		// afterwards when it was -55.
		errorCode[0] = 0;
		
		//Process page and parse stream data
		PDFCommon.processPage(pageInfoArray[0],docPageNum + 1,errorCode,2048,null,0);
		writePDF.readDocumentObjects(pageInfoArray[0]);
		if (scriptStatus == -55) {
			errorCode[0] = -55;
		}

		// A missing page object is recorded as -54 but the run goes on; collectContents later
		// decides whether close succeeds.
		if(pageInfoArray[0].pageObject == null)
		{
			errorCode[0] = -54;
		}
		
		if (checkForRelationExceeded(pageInfoArray[0], pdfStreamTypes[0], redactionRects, numRedactions)) {
			errorCode[0] = -55;
		}

		// New objects, such as the stream addRects appends, take numbers starting at the source's
		// objectCount.
		this.nextObjectNum = pageInfoArray[0].objectCount;
	    this.objectCount = this.nextObjectNum;

		if (pdfStreamTypes[0] == null) {
			pdfparse.discardString(redactScript);
			return null;
		}

		// Indexed by object number; an entry left at 0 means the object was not written in this
		// update and stays out of the new cross reference section.
		this.objectOffsets = new int[this.objectCount+1];

		// Blanks the superseded objects in pdfData itself, before it is copied below, so the kept
		// bytes no longer carry the old streams, images and form values.
		overwriteOldContent(redactScript, pdfData, this.writtenBytes);

		// Copy preface
		output = new ByteArrayOutputStream(this.writtenBytes + 4*4096);

		// The whole input becomes the start of the output; redactPage set writtenBytes to its
		// length, so every offset recorded from here on is an output position.
		this.writeBytes(pdfData, 0, pdfDataLength, output);
		this.output = output;

		// Write new streams
		redactText(redactScript, pdfStreamTypes);
		// Paths are removed from each content stream after its glyphs have been cut out.
		for (PdfStreamContents stream = pdfStreamTypes[0]; stream != null; stream = stream.next) {
			removePaths(stream, pageInfoArray[0], redactionRects, numRedactions);
		}
		// Page streams, form XObjects and cleared images are appended under their old object
		// numbers, which the new cross reference section then points to.
		writeReplacementStreams(pdfStreamTypes[0]);
		writeReplacementStreams(pageInfoArray[0].xobjectStreams);
		writeReplacementStreams(this.imageStreams);

		ByteArrayInputStream mystream = null;

        // Draw the filled redaction rectangles
        if (refix == true) {

            loadCTMInfo(redactScript);

            // Reset scanner
            mystream = new ByteArrayInputStream(redactScript.getBytes(), 0, redactScript.length());
            pdfparse.discardScanner(this.scanner);
            this.scanner = new Scanner(mystream);
            this.addRects(pageInfoArray[0], redactionColor);

        }

        // close writes the page object and the cross reference data; a negative status discards
        // the output and null is returned.
        closeStatus[0] = this.close();
        if (closeStatus[0] < 0) {
            pdfData = null;
        } else {
            pdfData = output.toByteArray();
        }

        J2C.pdfFree(this.objectOffsets);
        pdfparse.discardPageArray(pageInfoArray);
        pdfparse.discardScanner(this.scanner);
        pdfparse.discardInputStream(mystream);
        pdfparse.discardOutputStream(output);
        pdfparse.discardString(redactScript);
        pdfparse.discardStreamArray(pdfStreamTypes, 1);

        return pdfData;
    }

	/**
	   Append an xobjectStream entry for the given object number
	   to the redaction script.
	 **/
	static final void writeXObjectEntry(SNBD_EXTSTREAM extstream,  
			int objnum) {

		// Example line: xobjectStream 42  0; overwriteOldContent reads only the object number and
		// skips the rest as tokens.
		StringBuffer buf = new StringBuffer();
		buf.append(xobjectStreamTag);
		buf.append(" ");
		buf.append(objnum);
		buf.append(" ");
		buf.append(" ");
		buf.append(0);

		String str = buf.toString();

		docext.snbd_update_string(extstream, str);

        pdfparse.discardStringBuffer(buf);
        pdfparse.discardString(str);
	}

	/**
	 * Write a PDF object containing a stream.
	 *
	 **/
	public int writeContent(int objnum, byte[] hb, int hbsize, 
			byte[] cb, int cbsize)
		throws IOException
	{
		// Writes N 0 obj, the source dictionary with /Length, /Filter and its closing >> blanked,
		// a new /Length of cbsize, then the bytes and endstream/endobj, adding each part to
		// writtenBytes. hb is changed in place.
		StringBuffer headerBuffer = new StringBuffer();
		byte[] cstream = cb;
		int retval = 0;

        // An object number of 0 asks for a new one from nextObjectNum.
        if (objnum == 0)
			objnum = this.nextObjectNum++;
		int objNum = objnum;

		// The offset is taken before anything is written, so it points at the N 0 obj line, as the
		// cross reference section needs.
		this.objectOffsets[objNum] = this.writtenBytes;


		headerBuffer.append(objNum);
		headerBuffer.append(" 0 obj\n");
		headerBuffer.append("<<");

		if (hb != null) {
			int startbuff = 0;
			// Everything before the first '/' becomes spaces, which removes a leading << from the
			// copied header, since this method writes its own.
			while (startbuff < hbsize) {
				if (hb[startbuff] != '/')
					hb[startbuff] = ' ';
				else
					break;
				startbuff++;
			}

			//Get the the length of the stream i.e. /length  xxxx and replace all the characters with a ' ' to be blank
			int indxStart = PDFCommon.findKeywordSkippingStrings(hb, hbsize, 0, "/Length");
			// The key and its value are blanked, because the stream is written with a new length
			// appended at the end.
			if (indxStart > 0) {
				int indxEnd = PDFCommon.skipToNextToken(hb, hbsize, indxStart);
				int indxEnd1 = PDFCommon.skipToNextToken(hb, hbsize, indxEnd);
				for(int i = indxStart; i < indxEnd1; i++){
					hb[i] = ' ';
				}
			}

			//Remove the filter 
			indxStart = PDFCommon.findKeywordSkippingStrings(hb, hbsize, 0, "/Filter");		
			// The filter is blanked with its key because the replacement bytes are written as
			// given, with no encoding.
			if (indxStart > 0) {
				int indxEnd = PDFCommon.skipToNextToken(hb, hbsize, indxStart);
				int indxEnd1 = PDFCommon.skipToNextToken(hb, hbsize, indxEnd);
				for(int i = indxStart; i < indxEnd1; i++){
					hb[i] = ' ';
				}
			}

			int temp = hbsize-1;
			while (temp > 0){
				// blank out the closing >> and everything after it
				if(hb[temp] == '>' &&  hb[temp - 1] == '>'){
					hb[temp] = ' ';
					hb[temp -1] = ' ';
					break;
					}
				
				hb[temp] = ' ';
				temp --;
			}
			int i = 0;
			while(i < hbsize){
				headerBuffer.append((char)hb[i]);
				i++;
			} 
			
		}
		// The declared length is cbsize and exactly cbsize bytes of cb follow, so cb may be larger
		// than its content.
		int objectLength = cbsize;
		headerBuffer.append("/Length ");
		headerBuffer.append(objectLength);
		headerBuffer.append("\n");
		headerBuffer.append(">>\n");
		headerBuffer.append("stream\n");

		int len = headerBuffer.length();

		String str = headerBuffer.toString();
		this.output.write(str.getBytes(),0,len);
        pdfparse.discardString(str);

		this.writtenBytes  += len;

		// Write the content stream contents
		this.output.write(cstream, 0, objectLength);
		this.writtenBytes += objectLength;
        pdfparse.discardStringBuffer(headerBuffer);

		StringBuffer trailerBuffer = new StringBuffer();
		trailerBuffer.append("\n");
		trailerBuffer.append("endstream\n");
		trailerBuffer.append("endobj\n");
		
		len = trailerBuffer.length();
		
		String tmp = trailerBuffer.toString();
		this.output.write(tmp.getBytes(),0,len);
        pdfparse.discardString(tmp);
		this.writtenBytes  += len;
        pdfparse.discardStringBuffer(trailerBuffer);
		
		return retval;
	}

	/**
	   Write a replacement content stream.
	 **/
	public int writeReplacementStream(PdfStreamContents stream)
		throws IOException
	{
		// Rewrites the object under its own number with its kept dictionary; objNum 0 would give
		// it a new number instead.
		return this.writeContent(stream.objNum, 
				stream.header, stream.headerSize,
				stream.data, stream.length);
	}

	/**
	 * Writes a content stream object without a source header.
	 **/
	public int addContent(int objnum, byte[] cb, int cbsize)
		throws IOException
	{
		// With no source dictionary the object gets only a /Length entry.
		return this.writeContent(objnum, null, 0, cb, cbsize);
	}


	/**
	 * Appends content stream text
	 * */
	public int appendContent(int objnum, byte[] cb, int cbsize)
		throws IOException
	{
		return this.addContent(objnum, cb, cbsize);
	}


	/**
	 * append a content stream to the list of streams for the page.
	 * */
	public int addContent(byte[] cb, int cbsize)
		throws IOException
	{
		// The new number is kept in lastContentObj so collectContents can add it to the page's
		// /Contents array.
		int objnum = this.nextObjectNum++;
		this.lastContentObj = objnum;
		return this.appendContent(objnum, cb, cbsize);
	}

	/**
	 * Writes each stream of a linked list in order; a null head writes nothing.
	 */
	public void writeReplacementStreams(PdfStreamContents stream) throws IOException {
		while (stream != null) {
			writeReplacementStream(stream);
			stream = stream.next;
		}
	}

	/**
	 * Maps x,y pairs from the top-left based rectangle space back to page space, in place, with
	 * the inverse of the ctm matrix; a zero determinant leaves the points unchanged. Example,
	 * unrotated 792 point page (1 0 0 -1 0 792): Da is 1, and (100, 50) becomes (100, 742).
	 */
	void applyCtm(double[] pointC,
			int size ) {

		double Da = ctmScaleY * ctmSkewX - ctmScaleX * ctmSkewY;
		if (Da == (double) 0) 
			return;

		double Ca11 = -ctmSkewY / Da;
		double Ca12 = ctmScaleY / Da;
		double Ca21 = ctmSkewX / Da;
		double Ca22 = -ctmScaleX / Da;

		double Cc11 = Ca11;
		double Cc12 = Ca21;
		double Cc21 = Ca12;
		double Cc22 = Ca22;

		// Ctc1 and Ctc2 are the inverse's translation: -(e, f) multiplied by the inverted 2x2
		// part.
		double Ctc1 = -(ctmTranslateX * Ca11 + ctmTranslateY * Ca21);
		double Ctc2 = -(ctmTranslateX * Ca12 + ctmTranslateY * Ca22);

		for (int i = 0; i < size; i+=2) {
			double x = pointC[i];
			double y = pointC[i+1];
			// ctmOriginX and ctmOriginY come from the zeros writeCtm writes, so this shift is zero
			// for scripts written here.
			double xx = x + ctmOriginX;
			double yy = y + ctmOriginY;
			double XX = xx;
			double YY = yy;
			double X = XX*Cc11 + YY*Cc12 + Ctc1;
			double Y = XX*Cc21 + YY*Cc22 + Ctc2; 

			pointC[i] = X;
			pointC[i+1] = Y;
		}
	}



	/**
	 * Appends a content stream that fills every redaction rectangle
	 * of the script with the given color.
	 * */
	public void addRects(PdfContext pageInfo,int color) throws IOException {
		// Builds one content stream holding a q ... re f Q group for each rectangle line read from
		// the scanner's position on, and appends it with addContent even when no rectangle is
		// found.
		StringBuffer sb = new StringBuffer();
		String tempToken = null;
		while(scanner.hasNext()){
			pdfparse.discardString(tempToken);
			tempToken = scanner.next();

			if(!tempToken.equals(rectangleTag))
				continue;
			// Only the low 24 bits of color are used, as 0xRRGGBB. Example: 0xFF8000 gives red
			// 1.0, green 128/255, about 0.502, and blue 0.0.
			int red = (color & 0xFF0000) >> 16;
			red = red & 0xff;
			int green = (color & 0xFF00) >> 8;
			green = green & 0xff;
			int blue = color & 0xFF;
			blue = blue & 0xff;
			double redPercent = red/255.0;
			double greenPercent = green/255.0;
			double bluePercent = blue/255.0;
			//Adjust the points for the CTM values
			double[] points = new double[4];
			// For 180 the rectangle is mirrored inside the media box and points[2] and points[3]
			// keep width and height; any other rotation value turns both corners into page space
			// with applyCtm.
			switch( pageInfo.rotation ){
			case 180:
				points[0] = scanner.nextDouble();
				points[1] = scanner.nextDouble();
				points[2] = scanner.nextDouble();
				points[3] = scanner.nextDouble();
				// Example: media box 612 by 792, rectangle (100, 50, 200, 30): x 612 - 100 - 200 =
				// 312, y 792 - 50 - 30 = 712, so the fill is 312 712 200 30 re.
				points[0] = pageInfo.mediaBox.width  - points[0] - points[2];
				points[1] = pageInfo.mediaBox.height - points[1] - points[3];
				break;
			default:
				points[0] = scanner.nextDouble();
				points[1] = scanner.nextDouble();
				// points holds both corners, x y and x+w y+h, before the inverse matrix is
				// applied.
				points[2] = points[0] + scanner.nextDouble();
				points[3] = points[1] + scanner.nextDouble();
				applyCtm( points, 4);
			}


			// Each rectangle is painted inside its own q/Q pair after scaling by pageScaleX and
			// pageScaleY, so fill color and scale do not carry over to later content.
			sb.append("q ");
			sb.append(pageInfo.pageScaleX);
			sb.append(" 0 0 ");
			sb.append(pageInfo.pageScaleY);
			sb.append(" 0 0 cm ");
			sb.append(redPercent);
			sb.append(" ");
			sb.append(greenPercent);
			sb.append(" ");
			sb.append(bluePercent);
			sb.append(" rg ");
			sb.append(points[0]);
			sb.append(" ");

			// ctmSkewY is the d entry of pageMatrix, -1 on an unrotated page where y flips, so the
			// lower edge is points[3] and the height is taken as an absolute value. Example: (100,
			// 50, 200, 30) on a 792 point page gives 100 712 200 30 re.
			if(ctmSkewY < 0){ // rotated
				sb.append(points[3]);
			}
			else {
				sb.append(points[1]);
			}
			sb.append(" ");
			
			if (pageInfo.rotation == 180){
				sb.append(points[2]);
				sb.append(" ");
				sb.append(points[3]);
			}
			else{
				sb.append((points[2]-points[0]));
				sb.append(" ");
				if(ctmSkewY < 0){ // rotated
					sb.append(Math.abs((points[3]-points[1])));
				}
				else {
					sb.append((points[3] - points[1]));
				}
				
				
			}
			sb.append(" re f Q ");
			
			J2C.pdfFree(points);
		}

		pdfparse.discardString(tempToken);
		String str = sb.toString();
		// All rectangles go into one new content stream, whose number ends up in lastContentObj.
		addContent(str.getBytes(),sb.length());
		pdfparse.discardString(str);
        pdfparse.discardStringBuffer(sb);
	}

	/**
	 * Checks whether two rectangles overlap; used to determine
	 * whether a character falls into a redaction rectangle.
	 * */

	public static boolean myIntersect(Rectangle2D rector1,Rectangle2D rector2)
	{
		// Edges that touch count as overlap, since only strictly separated boxes return false, and
		// the second box is narrowed by 0.15 on the right. Example: a glyph box at x 10, width 5
		// ends at 14.85; bounds starting at 14.9 miss it, bounds starting at 14.8 hit it.
		double xRect = rector1.getX();
		double yRect = rector1.getY();
		double xPoint = rector2.getX();
		double yPoint = rector2.getY(); 

		double wRect = rector1.getWidth();
		double hRect = rector1.getHeight();
		//We dont want to intesect on the width when you have a 2 character matrix it will show up as a char and a word
		double wPoint = rector2.getWidth()-.15;
		double hPoint = rector2.getHeight();


		// Make sure its inside
		if(xPoint > xRect+wRect) return false;
		if(xPoint+wPoint < xRect) return false;

		if(yPoint > yRect+hRect) return false;
		if(yPoint+hPoint < yRect) return false;
		return true;
	}

	/**
	 * Adds rcfield and formValue lines for a field's /RC and /V values, and a formValue line for
	 * /Contents. The offset is findKeyValue's first result plus one and the length is the parsed
	 * value's; overwriteOldContent counts the offset from the object's first << and blanks up to
	 * that many bytes.
	 */
	static void writeFormEntries(int objNum,SNBD_EXTSTREAM extstream,
            boolean isField,
			double[] array,PdfContext pageInfo,byte[] pdfData,
			int pdflen) throws IOException{

		PDF_KEY foundkey = pdfparse.newPdfKey();
		int returnVal = 0;
		if (isField){
			returnVal = PDFCommon.parseObject(pageInfo, pdfData,
					pdflen, null, "/RC",
					foundkey, true, 0);
			if (returnVal == 0) {
				int offset = PDFCommon.findKeyValue(pdfData, pdflen, "/RC")[0];
				offset++;
				int length = foundkey.length;

				StringBuffer buf = new StringBuffer();
				buf.append(rcFieldTag);
				buf.append(" ");
				buf.append(objNum);
				buf.append(" ");
				buf.append(offset);
				buf.append(" ");
				buf.append(length);
				buf.append(" ");
				buf.append(0);

				String str = buf.toString();

				docext.snbd_update_string(extstream, str);
				pdfparse.discardStringBuffer(buf);
				pdfparse.discardString(str);
			}
			PDFCommon.pdfClearPdfKey(foundkey);	

			returnVal = PDFCommon.parseObject(pageInfo, pdfData, 
					pdflen, null, "/V",
					foundkey, true, 0);
			if (returnVal == 0) {
				int offset = PDFCommon.findKeyValue(pdfData, pdflen, "/V")[0];
				offset++;
				int length = foundkey.length;

				    
				StringBuffer buf = new StringBuffer();
				buf.append(formValueTag);
				buf.append(" ");
				buf.append(objNum);
				buf.append(" ");
				buf.append(" ");
				buf.append(offset);
				buf.append(" ");
				buf.append(length);
				buf.append(" ");
				buf.append(0);

				String str = buf.toString();

				docext.snbd_update_string(extstream, str);
				pdfparse.discardStringBuffer(buf);
				pdfparse.discardString(str);
			}
			PDFCommon.pdfClearPdfKey(foundkey);	
		}

		// /Contents is looked up for every object, field or not.
		returnVal = PDFCommon.parseObject(pageInfo, pdfData, 
				pdflen, null, "/Contents",
				foundkey, true, 0);
		if (returnVal == 0) {
			int offset = PDFCommon.findKeyValue(pdfData, pdflen, "/Contents")[0];
			offset++;
			int length = foundkey.length;

			
			StringBuffer buf = new StringBuffer();
			buf.append(formValueTag);
			buf.append(" ");
			buf.append(objNum);
			buf.append(" ");
			buf.append(" ");
			buf.append(offset);
			buf.append(" ");
			buf.append(length);
			buf.append(" ");
			buf.append(0);

			String str = buf.toString();
			docext.snbd_update_string(extstream, str);
			pdfparse.discardString(str);
            pdfparse.discardStringBuffer(buf);
        }
		PDFCommon.pdfFreePdfKey(foundkey);
	}

	/**
	 * Writes the ctm line first, then a contentStream line for each page stream and an
	 * xobjectStream line for each form XObject; setContentObject numbers a joined buffer before it
	 * is reported.
	 */
	static final void writeStreamRefs(PdfContext pageInfo, PdfStreamContents pdfStreamTypes,
										GraphicsState state)
	{
		PdfStreamContents stream = pdfStreamTypes;

		writeCtm(pageInfo, state);
		while (stream != null) {
			setContentObject(pageInfo, stream);
			writeStreamRef(contentStreamTag, stream, state);
			stream = stream.next;
		}
		stream = pageInfo.xobjectStreams;
		while (stream != null) {
			writeStreamRef(xobjectStreamTag, stream, state);
			stream = stream.next;
		}
	}

	/**
	 * Line format: tag, object number, generation, as in contentStream 12 0.
	 */
	static final void writeStreamRef(String type, PdfStreamContents stream, GraphicsState state) {
		StringBuffer buf = new StringBuffer();
		buf.append(type);
		buf.append(" ");
		buf.append(stream.objNum);
		buf.append(" ");
		buf.append(stream.generation);

		String str = buf.toString();

		docext.snbd_update_string(state.extStream, str);
        pdfparse.discardStringBuffer(buf);
        pdfparse.discardString(str);
	}

	/**
	 * Appends " N 0 R " so the reference stays separated from its neighbours in the /Contents
	 * array.
	 */
	private void appendRef(int objnum, StringBuffer contents) {
		contents.append(" ");
		contents.append(objnum);
		contents.append(" 0 R ");
	}

	/**
	 * One 6-byte entry matching /W [1 4 1]: type 1, the offset big-endian in 4 bytes, generation
	 * 0; write(int) keeps the low 8 bits of each shift. Example: offset 70000 (0x00011170) gives
	 * 01 00 01 11 70 00.
	 */
	private void writeXrefEntry(int offset, ByteArrayOutputStream output) {
		output.write(1);

		output.write(offset >> 24);
		output.write(offset >> 16);
		output.write(offset >> 8);
		output.write(offset >> 0);
		output.write(0);
	}

	/**
	 * Left-pads with zeros to maxlen digits by prefixing ten zeros and keeping the last maxlen
	 * characters. Example: 1234 with maxlen 10 gives 0000001234.
	 */
	private String padOffset(int offset, int maxlen) {
		final String padstr = "0000000000";
		StringBuffer offsetstr = new StringBuffer();
		offsetstr.append(padstr);
		offsetstr.append(String.valueOf(offset));
		String str = offsetstr.toString();
        pdfparse.discardStringBuffer(offsetstr);
        String padbuf= str.substring(str.length() - maxlen);
        pdfparse.discardString(str);
		return  padbuf;
	}

	/**
	   Reads the page object and returns its dictionary with the
	   appended content stream added to /Contents.
	**/
	private String collectContents()throws IOException {
		// Copies the page object's text, from its N 0 obj line through its dictionary, with
		// /Contents rewritten as an array ending in lastContentObj when one was added; the outer
		// dictionary's closing >> is left for close to write. Returns null on a syntax problem or
		// when the dictionary does not close within the bytes read.
		int level = 0;
		GlyphState pageEntry = PDFCommon.getObject(pageInfoArray[0], pageInfoArray[0].pageObjectNumber);
		int len;
		if (pageEntry.alloc) {
			// a page held in an object stream gets the header a page in the file has
			int[] n = new int[1];
			byte[] body = PDFCommon.objectBytes(pageInfoArray[0], pageEntry, n);
			byte[] head = (pageInfoArray[0].pageObjectNumber + " 0 obj\n").getBytes();
			// The copy is capped at bufferSize, like a page read from the file.
			len = Math.min(this.bufferSize, head.length + n[0]);
			System.arraycopy(head, 0, this.copyBuffer, 0, head.length);
			System.arraycopy(body, 0, this.copyBuffer, head.length, len - head.length);
		}
		else {
			len = PDFCommon.pdfRead(pageInfoArray[0], pageEntry.id, this.copyBuffer, 0, this.bufferSize);
		}
		
		StringBuffer contents = new StringBuffer();
		int offset = 0;

		while (offset < len) {
			// /Con is matched on four bytes, then the full length of /Contents is skipped.
			if (((this.copyBuffer[offset] == '/')
				 && (this.copyBuffer[offset+1] == 'C')
				 && (this.copyBuffer[offset+2] == 'o')
				 && (this.copyBuffer[offset+3] == 'n'))) {
				offset = PDFCommon.skipWhitespace(this.copyBuffer, len,
						offset+J2C.strlen("/Contents"));
				if (offset < 0) {
					// Syntax error
					pdfparse.discardStringBuffer(contents);
					return null;
				}

				contents.append(" /Contents ");
				// A reference such as 7 0 R is three tokens; the object it names is loaded to see
				// whether it is itself an array of streams.
				if (this.copyBuffer[offset] != '[') {
					// Convert indirect references
					int xref_offset = offset;

					offset = PDFCommon.skipToNextToken(this.copyBuffer, len,
							xref_offset);
					offset = PDFCommon.skipToNextToken(this.copyBuffer, len,
							offset);
					offset = PDFCommon.skipToNextToken(this.copyBuffer, len,
							offset);
					if (offset < 0) {
						// Syntax error
						pdfparse.discardStringBuffer(contents);
						return null;
					}

					int obj_num = PDFCommon.parseInt(this.copyBuffer, len,
							xref_offset);
					PDF_KEY content_key = pdfparse.newPdfKey();

					if (PDFCommon.loadObjectIntoKey(pageInfoArray[0], pageInfoArray[0].xrefTable, 
							obj_num, content_key) < 0) {
						PDFCommon.pdfFreePdfKey(content_key);
						pdfparse.discardStringBuffer(contents);
						return null;
					}

					// Example: /Contents 7 0 R where object 7 holds [4 0 R 5 0 R], with
					// lastContentObj 20, becomes /Contents [4 0 R 5 0 R 20 0 R ].
					if (content_key.data[0] == '[') {
						contents.append("[");
						for (int i = 1; content_key.data[i] != ']'; i++) {
							contents.append((char)content_key.data[i]);
						}
						if (this.lastContentObj > 0) {
							appendRef(this.lastContentObj, contents);
						}
						contents.append("]");
					}
					else {
						// A single stream becomes an array: /Contents 7 0 R with lastContentObj 20
						// turns into [ 7 0 R  20 0 R ].
						contents.append("[");
						appendRef(obj_num, contents);
						if (this.lastContentObj > 0) {
							appendRef(this.lastContentObj, contents);
						}
						contents.append("]");
					}
					
					PDFCommon.pdfFreePdfKey(content_key);
				}
				else {
					// An inline array is copied up to its ']', with the new reference added before
					// the bracket.
					contents.append("[");
					for (offset++; this.copyBuffer[offset] != ']'; offset++) {
						contents.append((char)this.copyBuffer[offset]);
					}
					if (this.lastContentObj > 0) {
						appendRef(this.lastContentObj, contents);
					}
					contents.append("]");
					offset++;
				}
			}
			
			// level counts open dictionaries, so a >> inside a nested dictionary such as
			// /Resources does not end the copy.
			if ((this.copyBuffer[offset] == '<')
					&& (this.copyBuffer[offset+1] == '<')) {
				level++;
				offset+=2;
				contents.append("<<");
			}
			
			else if ((this.copyBuffer[offset] == '>')
				 && (this.copyBuffer[offset+1] == '>')) {
				level--;
				
				// The >> that closes the page dictionary is not copied; close writes >> and endobj
				// after the returned text.
				if (level == 0) {
					String str = contents.toString();
					pdfparse.discardStringBuffer(contents);
					return str;
				}
				
				offset+=2;
				contents.append(">>");
			}
			
			else {
				contents.append((char)this.copyBuffer[offset++]);
			}
		}

		pdfparse.discardStringBuffer(contents);		
		return null;
	}

	private void writeBufferContent(StringBuffer buf)
		throws IOException
	{
		String str = buf.toString();
		this.output.write(str.getBytes(),0,str.length());
		this.writtenBytes += buf.length();
		pdfparse.discardString(str);
	}

	
	/**
	   Write a cross reference table with offsets padded to 10 digits.
	**/
	public int writeXref()
		throws IOException
	{
		// Writes a classic cross reference section for the update: the free head entry, then a
		// one-entry subsection for each object written here, and a trailer whose /Prev points at
		// the source's last cross reference so readers find the untouched objects there.
		StringBuffer xrefbuff = new StringBuffer();
		String tempStr = null;

		int maxlen = 10;
		final String padstr = "0000000000";

		// Object numbers run from 1 to objectCount; the loop also stops at the end of
		// objectOffsets.
		int xrefCount = pageInfoArray[0].objectCount+1;

		// Terminate body with cross reference table
		this.xrefOffset = this.writtenBytes;

		xrefbuff.append("xref\n");
		xrefbuff.append("0 1\n");
		// Entries end in CR LF so each is exactly 20 bytes, such as 0000001234 00000 n followed by
		// CR LF.
		xrefbuff.append("0000000000 65535 f\r\n");

		// This section updates the document: it lists the objects written here, one subsection
		// each, and /Prev leads to the entries of the others (which may lie in object streams).
		for (int i = 1; i < xrefCount && i < this.objectOffsets.length; i++) {
			if (this.objectOffsets[i] != 0) {
				pdfparse.discardString(tempStr);
                tempStr = padOffset(this.objectOffsets[i], maxlen);
				xrefbuff.append(i);
				xrefbuff.append(" 1\n");
				xrefbuff.append(tempStr);
				xrefbuff.append(" 00000 n\r\n");
			}
		}

		xrefbuff.append("trailer\n");
		xrefbuff.append("<<\n");
		xrefbuff.append("/Size  ");
		// /Size is nextObjectNum, the next free object number.
		xrefbuff.append(this.nextObjectNum);
		xrefbuff.append("\n");
		// /Info is written only when the source has an info object.
		if (pageInfoArray[0].infoObjectNumber > 0) {
			xrefbuff.append("/Info  ");
			xrefbuff.append(pageInfoArray[0].infoObjectNumber);
			xrefbuff.append(" 0 R\n");
		}

		xrefbuff.append("/Root  ");
		xrefbuff.append(pageInfoArray[0].catalogObjectNumber);
		xrefbuff.append(" 0 R\n");
		xrefbuff.append("/Prev  ");
		xrefbuff.append(pageInfoArray[0].startXrefOffset);
		xrefbuff.append("\n");

		xrefbuff.append(">>\n");
		xrefbuff.append("startxref\n");
		xrefbuff.append(this.xrefOffset);
		xrefbuff.append("\n");
		xrefbuff.append("%%EOF\n");

		writeStringBuffer(xrefbuff);
        pdfparse.discardStringBuffer(xrefbuff);
        pdfparse.discardString(tempStr);

		return this.writtenBytes;
	}

	/**
	   Write a cross reference stream with 1(type)+4(offset)+1(gen) byte entries.
	**/
	public int writeXrefStream()
		throws IOException
	{
		// Writes the update's cross reference data as a stream object: /Index lists N 1 for each
		// written object, and the stream holds their entries in the same order, unencoded.
		StringBuffer xrefbuff = new StringBuffer();

		// Terminate body with cross reference table
		this.xrefOffset = this.writtenBytes;

		// The stream object takes the next free number, so /Size, written after this, counts it
		// too.
		xrefbuff.append(this.nextObjectNum++);
		xrefbuff.append(" 0 obj\n");

		/* open dictionary */
		xrefbuff.append("<<\n");
		xrefbuff.append("/Type /XRef\n");
		xrefbuff.append("/Index\n");
		xrefbuff.append("[\n");

		int objnum = 0;
		int xrefCount = pageInfoArray[0].objectCount+1;
		int numObjs = 0;
		for (int i = 1; i < xrefCount; i++) {
			if (this.objectOffsets[i] != 0) {
				objnum = i;
				numObjs++;
				xrefbuff.append(objnum);
				xrefbuff.append(" 1\n");
			}
		}
		int streamLength = 12*numObjs;

		xrefbuff.append("]\n");
		xrefbuff.append("/W     [1 4 1 ]\n");
		xrefbuff.append("/Root  ");
		xrefbuff.append(pageInfoArray[0].catalogObjectNumber);
		xrefbuff.append(" 0 R\n");
		xrefbuff.append("/Size  ");
		xrefbuff.append(this.nextObjectNum);
		xrefbuff.append("\n");
		xrefbuff.append("/Info  ");
		xrefbuff.append(pageInfoArray[0].infoObjectNumber);
		xrefbuff.append(" 0 R\n");
		xrefbuff.append("/Prev  ");
		xrefbuff.append(pageInfoArray[0].startXrefOffset);
		xrefbuff.append("\n");
		xrefbuff.append("/Length  ");
		xrefbuff.append(streamLength);
		xrefbuff.append("\n");
		xrefbuff.append(">>\n");
		xrefbuff.append("stream\n");

		writeStringBuffer(xrefbuff);

		// write contents
		ByteArrayOutputStream contentstream = new ByteArrayOutputStream();

		for (int i = 1; i < xrefCount; i++) {
			if (this.objectOffsets[i] != 0) {
				int objectOff = this.objectOffsets[i];
				
				writeXrefEntry(objectOff, contentstream);
			}
		}

		byte[] xrefByte = contentstream.toByteArray();
		this.output.write(xrefByte,0, contentstream.size());
		this.writtenBytes += contentstream.size();
		J2C.pdfFree(xrefByte);

		// write tail
		pdfparse.discardOutputStream(contentstream);
        pdfparse.discardStringBuffer(xrefbuff);

		StringBuffer endbuff = new StringBuffer();

		endbuff.append("\n");
		endbuff.append("endstream\n");
		endbuff.append("endobj\n");
		endbuff.append("startxref\n");

		endbuff.append(this.xrefOffset);
		endbuff.append("\n");

		endbuff.append("%%EOF\n");

		writeStringBuffer(endbuff);
        pdfparse.discardStringBuffer(endbuff);

		return this.writtenBytes;
	}

	/**
	   Close the document.
	 **/
	public int close()
		throws IOException
	{
		// The rewritten page object is written last, after all new streams, then the cross
		// reference data; when collectContents fails, -1 is returned with nothing more written,
		// and on success the total output length.
		String contents = collectContents();
		StringBuffer endbuff = new StringBuffer();

		if (contents == null) {
			pdfparse.discardStringBuffer(endbuff);
            pdfparse.discardString(contents);
			return -1; // bad
		}

		// Rewrite the page object
		this.objectOffsets[pageInfoArray[0].pageObjectNumber] = this.writtenBytes;
	
		endbuff.append(contents);

		writeStringBuffer(endbuff);
        pdfparse.discardStringBuffer(endbuff);

		endbuff = new StringBuffer();
		endbuff.append(">>\n");
		endbuff.append("endobj\n");

		writeStringBuffer(endbuff);
        pdfparse.discardStringBuffer(endbuff);

		StringBuffer returnbuff = new StringBuffer();
		
		// A cross reference stream is written when the page context has xrefStreamBuffer set,
		// otherwise a classic table.
		if ((1 != 0) && (pageInfoArray[0].xrefStreamBuffer != null)) {
			writeXrefStream();
		}
		else {
			writeXref();
		}

		pdfparse.discardStringBuffer(returnbuff);
        pdfparse.discardString(contents);
		return this.writtenBytes;
	}

	/**
	   Builds the redaction script: the rectangles followed by the
	   commands the renderer emits for the page.
	*/
	String  buildRedactionScript(SnbdFileio in,
											   Rectangle2D[] rects,int numRects,
											   int pageNum,PdfStreamContents[] 
											   pdfStreamTypes,
											   int[] errorCode)throws IOException{
		// Build new stream
		SNBD_EXTSTREAM extstream = newExtStream();
		// Builds the script in three steps: rectangle lines from the arguments, an image pass that
		// clears pixels through drawContentStream, and a render that is given extstream. errorCode
		// holds that render's status, or -55 when an image could not be cleared.
		boolean renderFailure = false;

		StringBuffer buf = null;
		String str = null;
		// Format the rectangles 
		for(int inc = 0; inc < numRects ; inc++){

			// Each element is cast to Rectangle2D.Double to read its fields; an example line is
			// rectangle 100.0 50.0 200.0 30.0.
			buf = new StringBuffer();
			buf.append(rectangleTag);
			buf.append(" ");
			buf.append(((Rectangle2D.Double) rects[inc]).x);
			buf.append(" ");
			buf.append(((Rectangle2D.Double) rects[inc]).y);
			buf.append(" ");
			buf.append(((Rectangle2D.Double) rects[inc]).width);
			buf.append(" ");
			buf.append(((Rectangle2D.Double) rects[inc]).height);
			str = buf.toString();

			docext.snbd_update_string(extstream, str);
            pdfparse.discardString(str);
            pdfparse.discardStringBuffer(buf);
        }

		pdf.renderPageToDib(pageNum | 0x80000000, null, in,
				200, 8, 4, this.pageInfoArray, pdfStreamTypes, null);

		// the page loaded on its own for its images (the pass above only counts the pages)
		int streamPos = in.seek(0, 1);
		PdfContext imagePage = pdfparse.newPdfPageInfo();
		pdfparse.resetPageInfo(imagePage);
		imagePage.input = in;
		PdfStreamContents pageContents = pdfparse.loadStreamContents(imagePage, pageNum + 1, new int[1], 32, null);
		in.seek(streamPos, 0);
		// Pixels are cleared only when the page draws at least one image XObject; a true result
		// from drawContentStream becomes -55 after the render.
		int imageNum =countImageXObjects(imagePage, pageContents, false); 
		if(imageNum > 0)
			renderFailure = drawContentStream(imageNum, imagePage, pageContents, (Rectangle2D.Double[])rects, numRects);
		
		errorCode[0] = pdf.renderPageToDib(pageNum | 0x80000000, null, in,
				200, 8, 8, this.pageInfoArray, pdfStreamTypes, extstream);
		if(renderFailure){
			errorCode[0] = -55;
		}

		
		// the old data of the cleared images is overwritten like that of the redacted streams
		for (PdfStreamContents image = this.imageStreams; image != null; image = image.next) {
			docext.snbd_update_string(extstream, xobjectStreamTag + " " + image.objNum + " 0");
		}

		// getItpos is how far the buffer has been filled; the script is that prefix decoded with
		// the platform charset.
		int strlen = extstream.getItpos();
		String redactScript = new String(extstream.getPtr(), 0, strlen);
		
		pdfparse.discardExtStream(extstream);
		
		return redactScript;
	}
	
	/**
	 * Applies the redact commands of the script to the page's content
	 * streams and XObjects.
	 * */
	public void redactText(String script,PdfStreamContents[] pdfStreamType)throws IOException{
		// Cuts glyphs out of the page content first, then out of each form XObject, following the
		// redact lines of the script.
		boolean notFirst = false;
		pdfparse.discardScanner(scanner);
		ByteArrayInputStream bis = new ByteArrayInputStream(script.getBytes(),0,script.length());
		scanner = new Scanner(bis);

		int delta = 0;
		PdfStreamContents stream;
		// The first redact command is read here into the static fields; redactTextStream consumes
		// it and reads the following ones itself.
		if(nextRedactionCommand()) {
			opCode = scanner.nextInt();
			xobjNum = scanner.nextInt();
			textFlag = scanner.nextInt();
			textOffset = scanner.nextInt();
			textLength = scanner.nextInt();
			textAdjust = scanner.nextDouble();

			// handle content stream
			stream = pdfStreamType[0];
			while(stream != null){
				if(notFirst == false){
					notFirst = true;
				}
				else{
					delta += 1;
				}
				// Stream offsets count the page content as one sequence with one byte between
				// streams, and redactTextStream returns the length before editing, so delta stays
				// in those original offsets. Example: streams of 100 and 50 bytes: the first
				// covers 0 to 99 and the second starts at 101.
				delta += redactTextStream(stream, 0, delta);
				stream = stream.next;
			}
		}

		// handle xobjects
		stream = pageInfoArray[0].xobjectStreams;
		// For each XObject the script is read again from the start; the first redact line naming
		// that object starts the pass, with offsets counted from 0 inside the XObject.
		while(stream != null){
			bis.reset();
			scanner = new Scanner(bis);
			if (nextXObject(stream.objNum)) {
				delta = 0;
				redactTextStream(stream, stream.objNum, delta);
			}
			stream = stream.next;
		}
        pdfparse.discardInputStream(bis);
	}

	/**
	 * The redact command being processed, shared by redactText, nextXObject and redactTextStream;
	 * being static, it is shared by all Redactor instances.
	 */
	static int opCode = 0;
	static int xobjNum = 0;
	static int textFlag = 0;
	static int textOffset = 0;
	static int textLength = 0;
	static double textAdjust = 0;

	/**
	 * Moves the shared scanner past the next redact token and returns true, leaving its six
	 * numbers to be read; returns false at the end of the script.
	 */
	public boolean nextRedactionCommand(){
		String tok = null;
		while(scanner.hasNext()){
			pdfparse.discardString(tok);
			tok = scanner.next();
			if(tok.equals(redactTag) == false){
				continue;
			}
			else{
				pdfparse.discardString(tok);
				return true;
			}
		}
		pdfparse.discardString(tok);
		return false;
	}

	/**
	 * Finds the next redact command for object obj_num, reading the opCode and object number of
	 * each one it passes; a match also loads the other four fields, and the numbers of other
	 * commands are skipped as tokens.
	 */
	public boolean nextXObject(int obj_num) {
		String tok = null;
		while (scanner.hasNext()) {
			tok = scanner.next();
			if (tok.equals(redactTag) == false) {
				continue;
			}
			opCode = scanner.nextInt();
			xobjNum = scanner.nextInt();

			if (obj_num == xobjNum) {
				textFlag = scanner.nextInt();
				textOffset = scanner.nextInt();
				textLength = scanner.nextInt();
				textAdjust = scanner.nextDouble();
                pdfparse.discardString(tok);
                return true;
			}
		}
		pdfparse.discardString(tok);
		return false;
	}

	/**
	 * Returns '(' or '<', whichever comes first going back from index i, and '(' when neither is
	 * found.
	 */
	public int notation(PdfStreamContents stream, int i) {
		while (i >= 0) {
			if (stream.data[i] == 0x28) {
				return stream.data[i];
			}
			if (stream.data[i] == 0x3C) {
				return stream.data[i];
			}
			i--;
		}
		return '(';
	}


	/**
	 * Does the actual work of reconstructing the string
	 * */
	public int redactTextStream(PdfStreamContents stream, int obj_num, int delta)
		throws IOException
	{
		// When the command in the static fields does not carry opCode 0x38 or 0x39, the next
		// command is loaded before the stream is processed.
		if (opCode != 0x39 && opCode != 0x38) {
			if (nextRedactionCommand() == false) {
				return -1;
			}
			opCode = scanner.nextInt();
			xobjNum = scanner.nextInt();
			textFlag = scanner.nextInt();
			textOffset = scanner.nextInt();
			textLength = scanner.nextInt();
			textAdjust = scanner.nextDouble();
		}

		// The stream's length before any cut is returned.
		int retval = stream.length;
		// A pending command beyond this stream leaves the stream unchanged, and the command stays
		// in the static fields for the next stream.
		if (!(textOffset < delta+stream.length)) {
			return retval;
		}
		
		ByteArrayOutputStream output = new ByteArrayOutputStream(stream.length);	
		int ptr = delta;
		// Commands must come in increasing offset order: the bytes up to textOffset are copied,
		// the glyph's textLength bytes are dropped, and reading continues until a command lies
		// past this stream or the script ends.
		while (textOffset < delta + stream.length) {
			// handle redaction text
			if (xobjNum == obj_num) {
				int notation = -1;
				if (textOffset >= ptr) {
					if (textFlag == 1){
						notation = '<';
					}
					else{					
						notation = '(';
					}
					output.write(stream.data, ptr-delta, textOffset-ptr);
				}
				// ptr is in the joined offsets, so ptr - delta indexes this stream's data.
				ptr = textOffset+textLength;

				String str = null;
				if (notation == '<'){
					str = new String("> ");
				}
				else{
					str = new String(") ");
				}
				output.write(str.getBytes(), 0, str.length());
				pdfparse.discardString(str);

				// adjust
				StringBuffer buf = new StringBuffer();
				// Example, literal ABC with B at offset 2, length 1, adjustment 500: for opCode
				// 0x39 the bytes become (A)  -500 (C), for other opCodes (A)  Tj [-500] TJ  (C),
				// so the glyph is gone and the pen still moves by its width.
				if (opCode == 0x39){
					buf.append(" -");
					buf.append(Math.round(textAdjust));
					str = buf.toString();
				}
				else{
					
					buf.append(" Tj [-");
					buf.append(Math.round(textAdjust));
					buf.append("] TJ ");
					str = buf.toString();
				}

				output.write(str.getBytes(), 0, str.length());
				pdfparse.discardString(str);

				// begin a new string
				if (notation == '<'){
					str = new String(" <");
				}
				else{
					str = new String(" (");
				}
				output.write(str.getBytes(), 0, str.length());
				pdfparse.discardString(str);
                pdfparse.discardStringBuffer(buf);
            }

			// update redaction command status
			if (nextRedactionCommand() == false) {
				// With no command left, a large offset ends the loop and makes the next stream's
				// check skip it.
				textOffset = 999999999;
				break;
			}
			opCode = scanner.nextInt();
			xobjNum = scanner.nextInt();
			textFlag = scanner.nextInt();
			textOffset = scanner.nextInt();
			textLength = scanner.nextInt();
			textAdjust = scanner.nextDouble();
		}
		
		// The tail after the last cut is copied, and the stream's data and length are replaced
		// with the edited bytes.
		output.write(stream.data, ptr-delta, stream.length-(ptr-delta));
		J2C.pdfFree(stream.data);
		stream.data = output.toByteArray();
		stream.length = output.size();
        pdfparse.discardOutputStream(output);
		return retval;
	}

	/**
	 * Reads the ten numbers after a ctm token into the ctm fields; with several ctm lines the last
	 * one wins, and with none the fields keep their values.
	 */
	public void loadCTMInfo(String redactScript)throws IOException{

		String tok = null;
		ByteArrayInputStream bis = new ByteArrayInputStream(redactScript.getBytes(),0,redactScript.length());
		pdfparse.discardScanner(scanner);
		scanner = new Scanner(bis);
		while(scanner.hasNext()){
			pdfparse.discardString(tok);
			tok = scanner.next();
			if(tok.equals(ctmTag) == false)
				continue;

			// CTM matrix 
			ctmFirst = scanner.nextDouble();
			ctmSecond = scanner.nextDouble();
			ctmOriginX = scanner.nextDouble();
			ctmOriginY = scanner.nextDouble();
			ctmScaleX = scanner.nextDouble();
			ctmScaleY = scanner.nextDouble();
			ctmSkewX = scanner.nextDouble();
			ctmSkewY = scanner.nextDouble();
			ctmTranslateX = scanner.nextDouble();
			ctmTranslateY = scanner.nextDouble();

		}
		pdfparse.discardString(tok);
		pdfparse.discardInputStream(bis);
		return;
	}

	/**
	 * Throws when a position falls outside the input bytes, so a bad offset ends the run with an
	 * IOException instead of indexing past the array.
	 */
	private static void checkObjectRange(int pos, int end, int obj_num) throws IOException {
		if (pos < 0 || pos >= end) {
			throw new IOException("Object " + obj_num + " lies outside the document data");
		}
	}

	/**
	 * Blanks superseded objects inside input_file before it is copied: for contentStream and
	 * xobjectStream lines the body after obj becomes null followed by spaces up to endobj, keeping
	 * every byte position; for formValue and rcfield lines a value range inside the dictionary
	 * becomes spaces.
	 */
	public void overwriteOldContent(String redact_script, byte[] input_file, int file_size)throws IOException{
		
		// end keeps reads inside the array even when file_size is larger than it.
		int end = Math.min(file_size, input_file.length);
		String tok = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(redact_script.getBytes(), 0, redact_script.length());
		pdfparse.discardScanner(scanner);
		scanner = new Scanner(bais);
		while(scanner.hasNext()){
			pdfparse.discardString(tok);
			tok = scanner.next();
			
			// Other lines, such as rectangle, ctm and redact, are skipped, and so is each number
			// token, since none matches a tag.
			if (!tok.equals(contentStreamTag) && !tok.equals(xobjectStreamTag) && !tok.equals(formValueTag) && !tok.equals(rcFieldTag)) {
				continue;
			}
			int obj_num = scanner.nextInt();

			boolean is_form = false;
			int first_stream_byte = 0;
			int last_stream_byte = 0;
			// Form lines carry an offset and a length after the object number; stream lines carry
			// only a generation, left unread and skipped as a token.
			if (tok.equals(formValueTag) || tok.equals(rcFieldTag)){
				is_form = true;
			}
			if (is_form == true) {
				first_stream_byte = scanner.nextInt();
				last_stream_byte = scanner.nextInt();
			}
			
			// look up the object in the old file
			GlyphState offset = PdfXrefSection.pdfGetOffset(pageInfoArray[0], obj_num);
			// dont have a saved offset, just need to exit
			if (offset == null) {
				// Processing stops at the first object without an offset; later lines of the
				// script are not applied.
				pdfparse.discardString(tok);
				pdfparse.discardInputStream(bais);
				return;
			}

			// Killing old content
			int ptr = offset.id;
			checkObjectRange(ptr, end, obj_num);
			if(is_form == true ){
				//Go to the object's dictionary
				while (!(input_file[0 +ptr] == '<' && input_file[1 + ptr] == '<')) {
					ptr++;
					checkObjectRange(ptr + 1, end, obj_num);
				}
				
				//Now start on proper offset
				checkObjectRange(ptr + first_stream_byte, end, obj_num);
				// Up to last_stream_byte bytes from the value's offset are blanked; the loop stops
				// earlier at endobj.
				for (ptr += first_stream_byte; ptr < end-6; ptr++) {
					if (((input_file[ptr+0] == 'e') && (input_file[ptr+1] == 'n') && 
								(input_file[ptr+2] == 'd') && (input_file[ptr+3] == 'o')
								&& (input_file[ptr+4] == 'b') && (input_file[ptr+5] == 'j'))){
						for (int e = 0; e < 6; e++)
							input_file[ptr+e] = ' ';
						break;
					}
					last_stream_byte--;
					if (last_stream_byte < 0){
						break;
					}
					input_file[ptr] = ' ';
				} 
			}
			else {
				while (true) {
					checkObjectRange(ptr + 2, end, obj_num);
					// Example: 12 0 obj, a newline, then <</Length 5>>stream ... endstream and
					// endobj becomes 12 0 obj, a newline, null and spaces up to endobj, so the
					// object keeps its size and the old offsets stay valid.
					if (((input_file[ptr] == 'o') && (input_file[ptr+1] == 'b') &&
								(input_file[ptr+2] == 'j'))) {
						ptr += 3;
						while (ptr < end && ((input_file[ptr] == '\r') ||
								(input_file[ptr] == '\n'))) {
							ptr++;
						}
						checkObjectRange(ptr + 3, end, obj_num);
						input_file[ptr++] = 'n';
						input_file[ptr++] = 'u';
						input_file[ptr++] = 'l';
						input_file[ptr++] = 'l';
						// blank the rest of the object up to endobj
						while (ptr < end-6 && !((input_file[ptr+0] == 'e') && (input_file[ptr+1]
										== 'n') && (input_file[ptr+2] == 'd') &&
									(input_file[ptr+3] == 'o') && (input_file[ptr+4]
										== 'b') && (input_file[ptr+5] == 'j'))) {
							input_file[ptr] = ' ';
							ptr++;
						}
						break;
					}
					ptr++;
				} //end while
			}
			offset.next(); // don't need the offset anymore
		}	
		pdfparse.discardString(tok);
		pdfparse.discardInputStream(bais);
	}
}
