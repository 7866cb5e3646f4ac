package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.SNBD_BITMAP_CHAIN;
import Snow.SNBD_DOCSTREAM;
import Snow.SNBD_FONT_CHAIN;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

/**
 * Writes pages as PDF: a raster page as one image XObject drawn over the whole page (1-bit pages
 * CCITT G4 through tif_save, colour and grey pages JPEG through jpg_save, palette pages Flate, and
 * everything LZW for PDF_LZW), and a vector page from the SDK's document stream through pdf_vect.
 * When the file already holds a PDF the page is appended to it as an incremental update.
 */
public final class pdf_save {

	/** FormatHash codes written here */
	public static final int PDF = 59, PDF_15 = 79, PDF_LZW = 88, PDFA = 104;

	private static final Pattern TRAILER = Pattern.compile("trailer\\s*<<");

	/** The state of one PDF being written or appended to. */
	static final class Writer {
		final SnbdFileio fh;
		final List<int[]> xref = new ArrayList<int[]>();
		/**
		 * Objects 1 and 2 are kept for the catalog and page tree. next is also the trailer's
		 * /Size.
		 */
		int next = 3;
		int root = 1, pages = 2, count;
		/**
		 * The offset of the previous cross-reference section, or -1 for a new file.
		 */
		int prev = -1;
		String kids = "", pagesDict;
		String trailerExtra = "";

		Writer(SnbdFileio fh) {
			this.fh = fh;
		}

		int pos() {
			return fh.seek(0, 1);
		}

		void write(String s) {
			// ISO-8859-1 maps each char from 0 to 255 to one byte.
			byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
			fh.writeFully(b, 0, b.length);
		}

		void begin(int num) {
			// The cross-reference must point at the "N 0 obj" line, so the offset is taken first.
			xref.add(new int[] { num, pos() });
			write(num + " 0 obj\n");
		}

		void object(int num, String body) {
			begin(num);
			write(body + "\nendobj\n");
		}

		void stream(int num, String dict, byte[] data) {
			begin(num);
			// /Length counts only data; the newline before endstream is not part of it.
			write("<< " + dict + (dict.isEmpty() ? "" : " ") + "/Length " + data.length + " >>\nstream\n");
			fh.writeFully(data, 0, data.length);
			write("\nendstream\nendobj\n");
		}

		/** Adds a page object whose number is page to the page tree. */
		void addPage(int page) {
			kids += (kids.length() == 0 ? "" : " ") + page + " 0 R";
			count++;
		}

		/**
		 * Writes the page tree, the catalog of a new file, the cross-reference section and the
		 * trailer.
		 */
		int finish(String catalogExtra) {
			// A new file writes the page tree and catalog as objects 2 and 1. An update rewrites
			// only the page tree, which the old catalog still points to.
			if (pagesDict == null) {
				object(pages, "<< /Type /Pages /Kids [" + kids + "] /Count " + count + " >>");
				object(root, "<< /Type /Catalog /Pages " + pages + " 0 R" + catalogExtra + " >>");
			} else {
				// The new kids go inside the existing /Kids array, and $1 keeps the old entries.
				// quoteReplacement makes the other text literal, so "/Kids [3 0 R]" plus "6 0 R"
				// becomes "/Kids [3 0 R 6 0 R]".
				String d = pagesDict.replaceFirst("/Kids\\s*\\[([^\\]]*)\\]",
						Matcher.quoteReplacement("/Kids [") + "$1" + Matcher.quoteReplacement(" " + kids + "]"));
				// count started from the old /Count, so this writes the new total.
				object(pages, d.replaceFirst("/Count\\s+\\d+", "/Count " + count));
			}
			int start = pos();
			StringBuilder sb = new StringBuilder("xref\n");
			if (prev < 0) {
				// A new file gets one subsection from 0 to next-1, with object 0 as the free entry
				// of generation 65535.
				sb.append("0 ").append(next).append("\n0000000000 65535 f \n");
				int[] offsets = new int[next];
				for (int[] e : xref)
					offsets[e[0]] = e[1];
				for (int i = 1; i < next; i++)
					sb.append(String.format("%010d 00000 n \n", offsets[i]));
			} else {
				// An update lists only the objects written now, each as a one-entry subsection.
				// /Prev links this table to the previous one.
				for (int[] e : xref)
					sb.append(e[0]).append(" 1\n").append(String.format("%010d 00000 n \n", e[1]));
			}
			sb.append("trailer\n<< /Size ").append(next).append(" /Root ").append(root).append(" 0 R");
			if (prev >= 0)
				sb.append(" /Prev ").append(prev);
			sb.append(trailerExtra).append(" >>\nstartxref\n").append(start).append("\n%%EOF\n");
			write(sb.toString());
			return fh.getStat() < 0 ? -9 : 0;
		}
	}

	/**
	 * Starts a PDF on fh: appends to the PDF fh already holds, or writes the header of a new one.
	 *
	 * @return the writer, or null when fh holds a PDF whose page tree cannot be read
	 */
	static Writer open(SnbdFileio fh, String version) {
		Writer w = new Writer(fh);
		byte[] old = existing(fh);
		if (old == null || old.length < 8 || !new String(old, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-")) {
			// The comment line after the version holds four bytes above 127, which marks the file
			// as binary.
			w.write("%PDF-" + version + "\n%\u00e2\u00e3\u00cf\u00d3\n");
			return w;
		}
		String s = new String(old, StandardCharsets.ISO_8859_1);
		int eof = s.lastIndexOf("%%EOF");
		int sx = s.lastIndexOf("startxref");
		Matcher t = TRAILER.matcher(s);
		int tr = -1;
		// The last "trailer <<" wins, and tr points just inside its dictionary. A last section
		// without that keyword gives null.
		while (t.find())
			tr = t.end();
		if (eof < 0 || sx < 0 || tr < 0)
			return null;
		// "startxref" is 9 characters; the number after it is the old table's offset.
		w.prev = readInt(old, sx + 9);
		// intAfter gives -1 for a missing key and readInt gives 0 when no digits follow; next <= 0
		// rejects both.
		w.next = intAfter(s, "/Size", tr);
		w.root = intAfter(s, "/Root", tr);
		// The last definition is taken, so an object redefined by an update resolves to its newest
		// version.
		String catalog = lastObject(s, w.root);
		if (catalog == null)
			return null;
		w.pages = intAfter(catalog, "/Pages", 0);
		w.pagesDict = lastObject(s, w.pages);
		if (w.pagesDict == null || w.next <= 0)
			return null;
		w.count = intAfter(w.pagesDict, "/Count", 0);
		int end = eof + 5;
		while (end < old.length && (old[end] == '\r' || old[end] == '\n'))
			end++;
		fh.seek(end, 0);
		// Writing starts past any line breaks after %%EOF. Without one, a newline is added so the
		// next object starts on its own line.
		if (end == eof + 5)
			w.write("\n");
		return w;
	}

	/** The bytes fh holds: the memory buffer or the file, or null. */
	private static byte[] existing(SnbdFileio fh) {
		try {
			if (fh.getDos() != null)
				return Arrays.copyOf(fh.getDos(), fh.getLength());
			RandomAccessFile raf = fh.getRas();
			if (raf == null || raf.length() == 0)
				return null;
			// The whole file is read and the pointer restored, so the caller's position is kept.
			byte[] b = new byte[(int) raf.length()];
			long at = raf.getFilePointer();
			raf.seek(0);
			raf.readFully(b);
			raf.seek(at);
			return b;
		} catch (IOException e) {
			return null;
		}
	}

	/** The dictionary text of the last definition of object num in s, or null. */
	private static String lastObject(String s, int num) {
		// The lookbehind keeps "12 0 obj" from matching object 2; only generation 0 is found.
		Matcher m = Pattern.compile("(?<![0-9])" + num + "\\s+0\\s+obj").matcher(s);
		int at = -1;
		while (m.find())
			at = m.end();
		if (at < 0)
			return null;
		int end = s.indexOf("endobj", at);
		return end < 0 ? null : s.substring(at, end).trim();
	}

	private static int intAfter(String s, String key, int from) {
		int i = s.indexOf(key, from);
		return i < 0 ? -1 : readInt(s.getBytes(StandardCharsets.ISO_8859_1), i + key.length());
	}

	/**
	 * The decimal number written at offset of digits: leading blanks skipped, an optional sign,
	 * then digits up to the first other byte.
	 */
	public static int readInt(byte[] digits, int offset) {
		int i = offset;
		while (i < digits.length && (digits[i] == ' ' || digits[i] == '\t' || digits[i] == '\r' || digits[i] == '\n'))
			i++;
		// "  -12 0 R" gives -12, and no digits give 0.
		boolean negative = i < digits.length && digits[i] == '-';
		if (i < digits.length && (digits[i] == '-' || digits[i] == '+'))
			i++;
		int v = 0;
		for (; i < digits.length && digits[i] >= '0' && digits[i] <= '9'; i++)
			v = v * 10 + digits[i] - '0';
		return negative ? -v : v;
	}

	/**
	 * Saves the page held by snowbnd as PDF (59), PDF 1.5 (79) or PDF with LZW images (88).
	 *
	 * @return 0, or a negative error code
	 */
	public static int save_pdf_file(SnbdFileio fh, Dib dib, Snowbnd snowbnd, int format) {
		return savePage(fh, dib, snowbnd, format);
	}

	static int savePage(SnbdFileio fh, Dib dib, Snowbnd snowbnd, int format) {
		int bpp = dib.header.biBitCount;
		boolean lzw = format == PDF_LZW;
		// 16-bit pages, and 32-bit pages for LZW, are promoted to 24 bits in a new Snowbnd made
		// from the given one.
		if (bpp == 16 || bpp == 32 && lzw) {
			snowbnd = new Snowbnd(snowbnd);
			int rc = snowbnd.IMG_promote_24();
			if (rc < 0)
				return rc;
			dib = snowbnd.dis_dib;
			bpp = 24;
		}
		int width = dib.header.biWidth, height = dib.header.biHeight;
		SnbdFileio tmp = new SnbdFileio();
		tmp.OS_open(new byte[65536], 65536, 2);
		String dict = "/Type /XObject /Subtype /Image /Width " + width + " /Height " + height;
		int rc;
		if (lzw) {
			SampleFlags[] cts = lzw_save.createCodeTable();
			rc = lzw_save.compressStrip(dib, tmp, 0, width, height, 0, snowbnd, cts);
			dict += colorSpace(dib, bpp) + " /Filter /LZWDecode";
		} else if (bpp == 1) {
			rc = tif_save.saveTiff(tmp, dib, snowbnd, 0, 4);
			dict += " /ColorSpace /DeviceGray /BitsPerComponent 1 /Filter /CCITTFaxDecode /DecodeParms << /K -1 /Columns "
					+ width + " /Rows " + height + " >>";
		} else if (bpp == 2 || (bpp == 4 || bpp == 8) && !isGray(dib, bpp)) {
			rc = deflateRows(tmp, dib, snowbnd);
			dict += colorSpace(dib, bpp) + " /Filter /FlateDecode";
		} else {
			rc = jpg_save.save_jpg_file(tmp, dib, snowbnd);
			byte[] jpg = tmp.getDos();
			dict += (jpegComponents(jpg, tmp.getFile_pos()) == 1 ? " /ColorSpace /DeviceGray" : " /ColorSpace /DeviceRGB")
					+ " /BitsPerComponent 8 /Filter /DCTDecode";
		}
		if (rc < 0)
			return rc;
		byte[] data = Arrays.copyOf(tmp.getDos(), tmp.getFile_pos());
		// biXPelsPerMeter is taken as dots per inch: 1700 pixels at 200 give 612.00 points.
		int xdpi = dib.header.biXPelsPerMeter > 0 ? dib.header.biXPelsPerMeter : 72;
		int ydpi = dib.header.biYPelsPerMeter > 0 ? dib.header.biYPelsPerMeter : xdpi;
		String w = points(width * 72.0 / xdpi), h = points(height * 72.0 / ydpi);

		boolean pdfa = format == PDFA;
		Writer out = open(fh, format == PDF_15 ? "1.5" : "1.4");
		if (out == null)
			return -3;
		boolean created = out.prev < 0;
		int image = out.next++, content = out.next++, page = out.next++;
		out.stream(image, dict, data);
		// An image fills the unit square, and this cm scales it to the full page.
		out.stream(content, "", ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.ISO_8859_1));
		out.object(page, "<< /Type /Page /Parent " + out.pages + " 0 R /MediaBox [0 0 " + w + " " + h
				+ "] /Resources << /XObject << /Im0 " + image + " 0 R >> >> /Contents " + content + " 0 R >>");
		out.addPage(page);
		// The conformance entries go in the catalog, which only a new file writes.
		return out.finish(pdfa && created ? pdf_save_pdfa.writeConformance(out) : "");
	}

	/** The colour space and depth of raw rows: grey for 1 bit (inverted where 0 is white), else the palette. */
	private static String colorSpace(Dib dib, int bpp) {
		if (bpp == 24)
			return " /ColorSpace /DeviceRGB /BitsPerComponent 8";
		if (bpp == 1 && isGray(dib, 1))
			return " /ColorSpace /DeviceGray /BitsPerComponent 1" + (whiteBit(dib) == 0 ? " /Decode [1 0]" : "");
		StringBuilder sb = new StringBuilder(" /ColorSpace [/Indexed /DeviceRGB ");
		// hival is the number of entries minus one; with no palette a single black entry is
		// written, giving hival 0.
		int n = Math.min(1 << bpp, dib.pRgb == null ? 0 : dib.pRgb.length);
		sb.append(Math.max(n, 1) - 1).append(" <");
		for (int i = 0; i < Math.max(n, 1); i++) {
			if (i < n)
				sb.append(String.format("%02x%02x%02x", dib.pRgb[i].rgbRed & 0xff, dib.pRgb[i].rgbGreen & 0xff,
						dib.pRgb[i].rgbBlue & 0xff));
			else
				sb.append("000000");
		}
		return sb.append(">] /BitsPerComponent ").append(bpp).toString();
	}

	/** True when the palette is missing or every entry is grey (for 1 bit: black and white). */
	private static boolean isGray(Dib dib, int bpp) {
		if (dib.pRgb == null)
			return true;
		for (int i = 0; i < Math.min(1 << bpp, dib.pRgb.length); i++) {
			int r = dib.pRgb[i].rgbRed & 0xff;
			if (r != (dib.pRgb[i].rgbGreen & 0xff) || r != (dib.pRgb[i].rgbBlue & 0xff))
				return false;
		}
		return true;
	}

	/** The bit value of white pixels in a 1-bit page: 1 unless palette entry 0 is the light one. */
	private static int whiteBit(Dib dib) {
		if (dib.pRgb == null || dib.pRgb.length < 2)
			return 1;
		int l0 = (dib.pRgb[0].rgbRed & 0xff) + (dib.pRgb[0].rgbGreen & 0xff) + (dib.pRgb[0].rgbBlue & 0xff);
		int l1 = (dib.pRgb[1].rgbRed & 0xff) + (dib.pRgb[1].rgbGreen & 0xff) + (dib.pRgb[1].rgbBlue & 0xff);
		// The lighter entry is the one with the larger RGB sum; a tie gives 1.
		return l0 > l1 ? 0 : 1;
	}

	/** Number of components in the frame header of a JPEG stream. */
	private static int jpegComponents(byte[] b, int n) {
		// Skips SOI and walks the segments by their lengths. A frame header holds the component
		// count at byte 9, after FF, the marker, 2 length bytes, precision, height and width. C4,
		// C8 and CC are not frames. A stray byte or reaching the end gives 3.
		for (int i = 2; i + 9 < n; ) {
			if ((b[i] & 0xff) != 0xff)
				return 3;
			int m = b[i + 1] & 0xff;
			if (m >= 0xc0 && m <= 0xcf && m != 0xc4 && m != 0xc8 && m != 0xcc)
				return b[i + 9] & 0xff;
			i += 2 + ((b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff));
		}
		return 3;
	}

	/** Writes the rows of the page, top first, Flate compressed. */
	private static int deflateRows(SnbdFileio out, Dib dib, Snowbnd snowbnd) {
		int len = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
		// PDF rows are byte-aligned without padding, so only used bytes are kept: width 10 at 4
		// bits gives 5.
		int used = (dib.header.biWidth * dib.header.biBitCount + 7) / 8;
		byte[] row = new byte[len + 8];
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < dib.header.biHeight; y++) {
			int rc = snowbnd.get_save_raster(row, y, len);
			if (rc < 0)
				return rc;
			raw.write(row, 0, used);
		}
		byte[] z = deflate(raw.toByteArray());
		return out.writeFully(z, 0, z.length) == z.length ? 0 : -9;
	}

	static byte[] deflate(byte[] data) {
		Deflater d = new Deflater();
		d.setInput(data);
		d.finish();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		while (!d.finished())
			bo.write(buf, 0, d.deflate(buf));
		// end releases the Deflater's native memory.
		d.end();
		return bo.toByteArray();
	}

	private static String points(double v) {
		// Locale.US keeps a dot as the decimal mark, which PDF numbers need.
		return String.format(java.util.Locale.US, "%.2f", v);
	}

	/**
	 * Saves a vector page, given as the SDK's document stream (the %%SOF … %%EOF opcodes that
	 * docext writes), as a PDF page with its fonts, images and text; appended when fh already holds
	 * a PDF.
	 *
	 * @return 0, or a negative error code
	 */
	public static int save_pdf_document(SnbdFileio fh, byte[] stream) {
		SNBD_DOCSTREAM ds = new SNBD_DOCSTREAM();
		ds.setSptr(stream);
		ds.setFh(fh);
		ds.setStart_text(0);
		ds.setRed(-1);
		ds.setGreen(-1);
		ds.setBlue(-1);
		ds.setNewline(SnbdUtil.img_byteswap((short) 0xa0d));
		int rc = pdf_vect.parseDocument(ds);
		if (rc < 0)
			return rc;
		Writer out = open(fh, "1.4");
		if (out == null)
			return -3;
		StringBuilder res = new StringBuilder("/Font <<");
		SNBD_FONT_CHAIN font = ds.getFont_chain();
		for (int i = 0; i < ds.getTotal_fonts() && font != null; i++, font = font.getNext()) {
			int num = out.next++;
			out.begin(num);
			out.write("<<\n");
			pdf_vect.writeFontResource(ds, i);
			out.write(">>\nendobj\n");
			res.append(' ').append(id(font.getFont_id())).append(' ').append(num).append(" 0 R");
		}
		res.append(" >> /XObject <<");
		SNBD_BITMAP_CHAIN bitmap = ds.getBitmap_chain();
		for (int i = 0; i < ds.getTotal_bitmaps() && bitmap != null; i++, bitmap = bitmap.getNext()) {
			int num = out.next++;
			out.begin(num);
			out.write("<<\n");
			if (pdf_vect.writeImage(ds, i, num) < 0)
				return -9;
			out.write("endobj\n");
			res.append(' ').append(id(bitmap.getBitmap_id())).append(' ').append(num).append(" 0 R");
		}
		// The stream's size is known only after writeContentStream returns, so /Length refers to a
		// separate object written after the stream.
		int content = out.next++, length = out.next++, page = out.next++;
		out.begin(content);
		out.write("<< /Length " + length + " 0 R /Filter /FlateDecode >>\nstream\n");
		int total = pdf_vect.writeContentStream(ds);
		if (total < 0)
			return total;
		out.write("\nendstream\nendobj\n");
		out.object(length, Integer.toString(total));
		res.append(" >> /ExtGState <<");
		// Each distinct /XPgsN gets fill and stroke alpha N/100, so /XPgs50 gets 0.50; seen keeps
		// each name once.
		Matcher gs = Pattern.compile("/XPgs(\\d+) gs").matcher(new String(ds.getDeflatePtr(), 0, ds.getDeflatePos(),
				StandardCharsets.ISO_8859_1));
		List<String> seen = new ArrayList<String>();
		while (gs.find()) {
			if (seen.contains(gs.group(1)))
				continue;
			seen.add(gs.group(1));
			String a = points(Integer.parseInt(gs.group(1)) / 100.0);
			res.append(" /XPgs").append(gs.group(1)).append(" << /Type /ExtGState /ca ").append(a).append(" /CA ").append(a).append(" >>");
		}
		res.append(" >>");
		out.object(page, "<< /Type /Page /Parent " + out.pages + " 0 R /MediaBox [0 0 " + ds.getPage_width() + " "
				+ ds.getPage_height() + "] /Resources << " + res + " >> /Contents " + content + " 0 R >>");
		out.addPage(page);
		return out.finish("");
	}

	/** A zero-ended id (/F…, /IM…) as text. */
	private static String id(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0)
			n++;
		return new String(b, 0, n, StandardCharsets.ISO_8859_1);
	}

	/** A document ID from the bytes written so far. */
	static String documentId(byte[] seed) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(seed);
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// If MD5 is not available, the ID falls back to the nanosecond clock in hex.
			return Long.toHexString(System.nanoTime());
		}
	}
}
