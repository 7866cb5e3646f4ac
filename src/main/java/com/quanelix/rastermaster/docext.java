/*
 * Serializes one page of extracted content into the growable byte array of an SNBD_EXTSTREAM. Most
 * writers emit newline-terminated records of slash keywords and %% markers, and the page-level
 * calls switch to SVG markup when the stream's format is 102. Every write appends at itpos through
 * snbd_update_string, snbd_update_buff or snbd_reserve_buff, which reallocate before a write could
 * pass the end of the array. Calls are expected in order: snbd_start_page resets the last-font
 * cache and stores the page size and resolution; the shape, text and image writers read that
 * state; snbd_end_page adds the watermark that WatermarkManager returns and the closing marker.
 */
package com.quanelix.rastermaster;

import Snow.SNBD_EXTSTREAM;

import com.quanelix.licensemanager.WatermarkManager;
import com.quanelix.licensing.v4.common.Enums;

import java.awt.Point;
import java.awt.Rectangle;

public class docext {
	public static int SNBDDOC_EXTRACT_INIT = 262144;
	/**
	 * Growth step of 131072 bytes (128 KiB). Each reallocation adds this plus the pending write's
	 * length, so a 262144-byte buffer that must take 100 more bytes grows to 393316.
	 */
	public static int SNBDDOC_EXTRACT_EXTRA = 131072;
	/**
	 * Compression codes 0 through 6. snbd_add_image maps each one to its /Compression name.
	 */
	public static int SNBDDOC_NONE = 0;
	public static int SNBDDOC_JPEG = 1;
	public static int SNBDDOC_CCITT_G4 = 2;
	public static int SNBDDOC_CCITT_G3 = 3;
	public static int SNBDDOC_CCITT_G32D = 4;
	public static int SNBDDOC_MMR = 5;
	public static int SNBDDOC_IMAGE = 6;

	/**
	 * Appends the string and a newline at itpos and always returns 0. String.getBytes(int, int,
	 * byte[], int) stores only the low eight bits of each char, so each char takes exactly one
	 * byte.
	 */
	public static int snbd_update_string(SNBD_EXTSTREAM doc, String in_string) {
		int len;
		int i;
		int status = 0;

		// Grows only when fewer than 128 bytes plus the string length remain past itpos, so the
		// trailing newline and small appends always fit. Growth adds the string length on top of
		// SNBDDOC_EXTRACT_EXTRA, so a string of any size fits after one reallocation.
		if (doc.getItpos() > (doc.getLength() - in_string.length() - 128)) {
			byte new_ptr[] = null;

			new_ptr = new byte[doc.getLength() + SNBDDOC_EXTRACT_EXTRA + in_string.length()];
			for (i = 0; i < doc.getItpos(); i++)
				new_ptr[i] = doc.getPtr()[i];
			System.arraycopy(doc.getPtr(), 0, new_ptr, 0, doc.getItpos());
			// The array and the recorded length are replaced together, because every growth check
			// reads getLength and needs it to match the real array size.
			doc.setPtr(new_ptr);
			doc.setLength(doc.getLength() + SNBDDOC_EXTRACT_EXTRA + in_string.length());
		}

		len = in_string.length();
		in_string.getBytes(0, len, doc.getPtr(), doc.getItpos());
		doc.setItpos((doc.getItpos() + len));
		// After the check above, itpos plus the string length is at least 128 below the length, so
		// this newline index stays inside the array.
		doc.getPtr()[doc.itpos++] = '\n';

		return (status);
	}

	/**
	 * Raw-byte twin of snbd_update_string: copies the first len bytes of in_buff unchanged, then a
	 * newline. An in_buff shorter than len makes System.arraycopy throw IndexOutOfBoundsException.
	 */
	public static int snbd_update_buff(SNBD_EXTSTREAM doc, byte in_buff[],
			int len) {

		int status = 0;

		if (doc.getItpos() > (doc.getLength() - len - 128)) {
			byte new_ptr[] = null;
			new_ptr = new byte[doc.getLength() + SNBDDOC_EXTRACT_EXTRA + len];
			System.arraycopy(doc.getPtr(), 0, new_ptr, 0, doc.getItpos());
			doc.setPtr(new_ptr);
			doc.setLength(doc.getLength() + SNBDDOC_EXTRACT_EXTRA + len);
		}

		System.arraycopy(in_buff, 0, doc.getPtr(), doc.getItpos(), len);
		doc.setItpos(doc.getItpos() + len);
		doc.getPtr()[doc.itpos++] = '\n';

		return (status);
	}

	/**
	 * Uses the same growth rule as the writers but writes nothing. It serves callers that then
	 * store bytes one at a time through itpos and need the room ensured first.
	 */
	private static void snbd_reserve_buff(SNBD_EXTSTREAM doc, int len) {
		if (doc.getItpos() > (doc.getLength() - len - 128)) {
			byte new_ptr[] = new byte[doc.getLength() + SNBDDOC_EXTRACT_EXTRA + len];
			System.arraycopy(doc.getPtr(), 0, new_ptr, 0, doc.getItpos());
			doc.setPtr(new_ptr);
			doc.setLength(doc.getLength() + SNBDDOC_EXTRACT_EXTRA + len);
		}
	}

	/**
	 * Writes one line, ctm followed by the ten values in parameter order, each in Java's default
	 * double text such as 1.0. SVG output (format 102) gets nothing.
	 */
	public static void writeCTM(SNBD_EXTSTREAM doc, double ctm00, double ctm10,
			double ctm20, double ctm30, double ctm01, double ctm11,
			double ctm21, double ctm31, double ctm02, double ctm12) {
		if (doc.getFormat() == 102)
			return;
		StringBuffer s = new StringBuffer();
		s.append("ctm");
		s.append(" " + ctm00);
		s.append(" " + ctm10);
		s.append(" " + ctm20);
		s.append(" " + ctm30);
		s.append(" " + ctm01);
		s.append(" " + ctm11);
		s.append(" " + ctm21);
		s.append(" " + ctm31);
		s.append(" " + ctm02);
		s.append(" " + ctm12);
		snbd_update_string(doc, s.toString());
	}

	/**
	 * Sets the input format first because snbd_end_page looks up the watermark by it. It resets the
	 * last-used font and colour cache to -1 so the first font after each page is always written;
	 * for format 102 it then writes the SVG header and a white page-size background.
	 */
	public static int snbd_start_page(SNBD_EXTSTREAM doc, int page_no,
			float width, float height, int resolution,
			Enums.Format format) {
		doc.setInputFormat(format);
		int status = 0;

		if (doc.getFormat() == 102) {
			// the last-used font and colour cache starts again on every page, as below
			doc.setLastSColor(-1);
			doc.setLastFColor(-1);
			doc.setLastColor(-1);
			doc.setLastBold(-1);
			doc.setLastHeight(-1);
			doc.setLastItalic(-1);
			doc.setLastUnderline(-1);
			doc.setLastFontName(new String());
			StringBuffer sb = new StringBuffer();

			// The root element gets width and height in points and a viewBox of the same numbers,
			// so one user unit equals one point.
			sb.append(svg_save.svg_init_0);
			sb.append('\n');
			sb.append(svg_save.svg_init_1);
			sb.append(" width=\"");
			sb.append(svg_coord(width));
			sb.append("pt\" height=\"");
			sb.append(svg_coord(height));
			sb.append("pt\"");
			sb.append(" viewBox=\"0 0 ");
			sb.append(svg_coord(width));
			sb.append(" ");
			sb.append(svg_coord(height));
			sb.append("\" ");
			sb.append(svg_save.svg_init_2);
			snbd_update_string(doc, sb.toString());
			sb = new StringBuffer();
			// A white rectangle covering the whole page comes first, so later elements are drawn
			// over an opaque background.
			sb.append("<rect x=\"0\" y=\"0\" ");
			sb.append("width=\"");
			sb.append(svg_coord(width));
			sb.append("\" height=\"");
			sb.append(svg_coord(height));
			sb.append("\" style=\"fill:white\" />");

			// Integer size is stored because snbd_end_page sizes and places the watermark from it.
			// The cast drops the fraction, so 612.75 is kept as 612.
			doc.setWidth((int) width);
			doc.setHeight((int) height);

			status = snbd_update_string(doc, sb.toString());

			return status;
		}

		else {
			// The record format gets the same cache reset plus the page size and resolution. Xdpi
			// and Ydpi both take the single resolution, and the raster flag starts false, so the
			// watermark is written unless snbd_set_is_raster marks the page.
			doc.setLastSColor(-1);
			doc.setLastFColor(-1);
			doc.setLastColor(-1);
			doc.setLastBold(-1);
			doc.setLastHeight(-1);
			doc.setLastItalic(-1);
			doc.setLastUnderline(-1);
			doc.setLastFontName(new String());
			doc.setWidth((int) width);
			doc.setHeight((int) height);
			doc.setXdpi(resolution);
			doc.setYdpi(resolution);
			doc.setIsRasterImage(false);

			// %%SOF opens the page. The header lines after it use Java's float text, e.g.
			// /PageWidth 612.0.
			status = snbd_update_string(doc, new String("%%SOF"));

			String s = new String("/PageWidth " + width);
			status = snbd_update_string(doc, s);

			s = new String("/PageHeight " + height);
			status = snbd_update_string(doc, s);

			s = new String("/Xdpi " + resolution);
			status = snbd_update_string(doc, s);

			return status;
		}
	}

	/**
	 * Closes the page that snbd_start_page opened. It adds the watermark text WatermarkManager
	 * returns for the input format stored there, unless that text is null or the page is flagged
	 * raster. It returns the status of the final write.
	 */
	public static int snbd_end_page(SNBD_EXTSTREAM doc) {
		int status = 0;
		if (doc.getFormat() == 102) {
			// A nonzero start_text marks an open text group, so it is closed before the watermark
			// group and the root end tag are written.
			if (0 != doc.getStart_text())
				snbd_update_string(doc, new String("</g>"));
			String watermark = null;
			watermark = WatermarkManager.getWatermark(doc.getInputFormat());
			if (null != watermark) {
				if (!doc.getIsRasterImage()) {
					snbd_update_string(doc, svg_watermark(watermark, doc.getWidth(), doc.getHeight()));
				}
			}
			status = snbd_update_string(doc, new String("</svg>"));
			return status;
		}

		else {
			String watermark = null;
			watermark = WatermarkManager.getWatermark(doc.getInputFormat());
			if (null != watermark) {
				if (!doc.getIsRasterImage()) {
					// Sizes the font so the text spans about the page diagonal. A 612x792 page has
					// a diagonal that truncates to 1000, and a 20-character watermark gives
					// 1000/20*1.8 = 90, capped to 72. An empty watermark divides a float by zero,
					// and the resulting Infinity becomes 72 through the int cast and the cap.
					int n = watermark.length();
					int height = doc.getHeight();
					int width = doc.getWidth();
					int FontHeight = (int) ((float) (int) Math
							.sqrt(width * width + height * height)
							/ n * 1.80);
					FontHeight = Math.min(FontHeight, 72);
					// The angle is 360 minus the diagonal's slope in degrees. For 612x792,
					// atan(792/612) is about 52.3, giving 307 after truncation; the font record
					// carries it as /Rotate.
					double angle = 360.0 - Math.toDegrees(Math.atan(height / (double) width));
					// The short snbd_add_font form writes the record directly and leaves the
					// last-font cache untouched.
					snbd_add_font(doc, "Arial", FontHeight, 0, 0, 0,
							(int) (angle));
					snbd_update_string(doc, "%%Watermark " + watermark + '\n');
				}
			}

			status = snbd_update_string(doc, new String("%%EOF"));

			return status;
		}
	}

	/**
	 * The evaluation watermark of a page of width x height points as SVG: its group and its text
	 * element, on two lines.
	 */
	static String svg_watermark(String watermark, int width, int height) {
		int n = watermark.length();
		int FontHeight = (int) ((float) (int) Math
				.sqrt(width * width + height * height)
				/ n * 1.80);
		FontHeight = Math.min(FontHeight, 72);
		// The anchor sits FontHeight in from the left and FontHeight up from the bottom, e.g. (72,
		// 720) on a 792-high page. The rotation pivots on that same point, so the text rises
		// toward the upper right along the diagonal.
		int i = FontHeight;
		int j = height - i;
		double angle = 360.0 - Math.toDegrees(Math.atan(height / (double) width));
		String str1 = "<g style=\"font-family:'Arial'; font-size:"
				+ FontHeight + "pt;\">";
		// The closing group tag is part of this string, so the two lines together form a complete
		// group. Opacity 0.3 leaves the content underneath visible.
		String str2 = String
				.format("<text font-size=\"%d\" x=\"%d\" y=\"%d\" fill=\"rgb(37,122,182)\" transform=\"rotate(%d %d %d)\" opacity=\"0.3\">%s</text></g>",
						FontHeight, i, j, (int) angle, i, j,
						new String(watermark));
		return str1 + '\n' + str2;
	}

	/**
	 * snbd_end_page reads this flag, so it must be set before that call to suppress the watermark.
	 */
	public static void snbd_set_is_raster(SNBD_EXTSTREAM doc,
			boolean isRasterImage) {
		doc.setIsRasterImage(isRasterImage);
	}

	/**
	 * Writes a font record every time, leaving out the ascent, descent, bounding-box and width
	 * lines, and does not update the last-font cache. /Rotate appears only for a nonzero angle. It
	 * returns the new itpos rather than a status.
	 */
	public static int snbd_add_font(SNBD_EXTSTREAM doc, String font_name,
			int height, int pbold, int italic, int underline, int angle) {
		String s;
		int status = 0;
		s = new String("/Font");
		status = snbd_update_string(doc, s);

		s = new String("/FontName " + font_name.trim());
		status = snbd_update_string(doc, s);

		s = new String("/FontHeight " + height);
		status = snbd_update_string(doc, s);

		s = new String("/FontBold " + pbold);
		status = snbd_update_string(doc, s);

		s = new String("/FontItalic " + italic);
		status = snbd_update_string(doc, s);

		s = new String("/FontUnderline " + underline);
		status = snbd_update_string(doc, s);

		if (angle != 0) {
			s = new String("/Rotate " + angle);
			status = snbd_update_string(doc, s);
		}

		return doc.getItpos();
	}

	/**
	 * Writes the full font record only when the font differs from the cached one. A lastBold of
	 * -1, which snbd_start_page sets, forces the first font of each page to be written. It returns
	 * itpos whether or not anything was written.
	 */
	public static int snbd_add_font(SNBD_EXTSTREAM doc,
			String font_name, int height, int pbold, int italic,
			int underline, int ascent, int descent, Rectangle bbox, int[] widths) {
		String s;
		int i;
		int status = 0;

		// The cache keeps the name as passed, while the record writes it trimmed, so names that
		// differ only in surrounding spaces count as different fonts. A null font_name throws
		// NullPointerException here.
		int compare_v = doc.getLastFontName().compareTo(font_name);

		if ((doc.getLastBold() == -1)
				|| (doc.getLastBold() != pbold)
				|| (doc.getLastHeight() != height)
				|| (doc.getLastItalic() != italic)
				|| (doc.getLastUnderline() != underline) || (compare_v != 0)) {
			doc.setLastBold(pbold);
			doc.setLastHeight(height);
			doc.setLastItalic(italic);
			doc.setLastUnderline(underline);
			doc.setLastFontName(font_name);

			s = new String("/Font");
			status = snbd_update_string(doc, s);

			s = new String("/FontName " + font_name.trim());
			status = snbd_update_string(doc, s);

			s = new String("/FontHeight " + height);
			status = snbd_update_string(doc, s);

			s = new String("/FontBold " + pbold);
			status = snbd_update_string(doc, s);

			s = new String("/FontItalic " + italic);
			status = snbd_update_string(doc, s);

			s = new String("/FontUnderline " + underline);
			status = snbd_update_string(doc, s);

			s = new String("/FontAscent " + ascent);
			status = snbd_update_string(doc, s);

			s = new String("/FontDescent " + descent);
			status = snbd_update_string(doc, s);

			s = new String("/FontBBox [" + bbox.x + " " + bbox.y + " "
					+ bbox.width + " " + bbox.height + "]");
			status = snbd_update_string(doc, s);

			// Exactly 256 widths are written, one per byte code. widths therefore needs at least
			// 256 entries; a shorter array throws ArrayIndexOutOfBoundsException after the earlier
			// lines are already in the buffer.
			String pstring = "/FontWidths [";
			for (i = 0; i < 256; i++) {
				pstring = pstring + widths[i] + " ";
			}
			pstring = pstring + "]";
			s = new String(pstring);
			status = snbd_update_string(doc, s);
		}

		return doc.getItpos();

	}

	/**
	 * Writes the same record as snbd_add_text but marked %%SOTU. The bytes are copied as given, so
	 * they keep whatever encoding the caller used. It returns itpos.
	 */
	public static int snbd_add_text_unicode(SNBD_EXTSTREAM doc,
			byte[] in_buff, int strt_pos, float x, float y, float xsize,
			float ysize, int length) {
		String s;
		int status = 0;

		s = new String("/Xpos " + x);
		status = snbd_update_string(doc, s);

		s = new String("/Ypos " + y);
		status = snbd_update_string(doc, s);

		s = new String("/Xsize " + xsize);
		status = snbd_update_string(doc, s);

		s = new String("/Ysize " + ysize);
		status = snbd_update_string(doc, s);

		s = new String("%%SOTU");
		status = snbd_update_string(doc, s);

		int save_strt_pos = strt_pos;

		// Capacity for the raw bytes is reserved first, since they are copied one by one below.
		snbd_reserve_buff(doc, length);
		// Copies length bytes starting at strt_pos, so that whole range must lie inside in_buff.
		while (strt_pos < (length + save_strt_pos)) {
			doc.getPtr()[doc.itpos++] = in_buff[strt_pos++];
		}

		// The leading newline ends the raw byte run, which has no newline of its own, so %%EOT
		// always begins its own line.
		s = new String("\n%%EOT");
		status = snbd_update_string(doc, s);

		return doc.getItpos();
	}

	/**
	 * Writes the position and size as float text, then the raw bytes between %%SOT and %%EOT. No
	 * length line is written, so the end marker is what delimits the bytes. It returns itpos.
	 */
	public static int snbd_add_text(SNBD_EXTSTREAM doc, byte[] in_buff,
			int strt_pos, float x, float y, float xsize, float ysize, int length) {
		String s;
		int status = 0;

		s = new String("/Xpos " + x);
		status = snbd_update_string(doc, s);

		s = new String("/Ypos " + y);
		status = snbd_update_string(doc, s);

		s = new String("/Xsize " + xsize);
		status = snbd_update_string(doc, s);

		s = new String("/Ysize " + ysize);
		status = snbd_update_string(doc, s);

		s = new String("%%SOT");
		status = snbd_update_string(doc, s);

		int save_strt_pos = strt_pos;
		snbd_reserve_buff(doc, length);

		while (strt_pos < (length + save_strt_pos)) {
			doc.getPtr()[doc.itpos++] = in_buff[strt_pos++];
		}

		s = new String("\n%%EOT");
		status = snbd_update_string(doc, s);

		return doc.getItpos();
	}

	public static int snbd_add_text(SNBD_EXTSTREAM doc, byte in_char, float x,
			float y, float xsize, float ysize, int length) {
		String s;
		int status = 0;

		s = new String("/Xpos " + x);
		status = snbd_update_string(doc, s);

		s = new String("/Ypos " + y);
		status = snbd_update_string(doc, s);

		s = new String("/Xsize " + xsize);
		status = snbd_update_string(doc, s);

		s = new String("/Ysize " + ysize);
		status = snbd_update_string(doc, s);

		s = new String("%%SOT");
		status = snbd_update_string(doc, s);

		// No reservation is needed for one byte: the snbd_update_string call just above leaves
		// itpos at least 127 bytes below the length.
		doc.getPtr()[doc.itpos++] = in_char;

		s = new String("\n%%EOT");
		status = snbd_update_string(doc, s);

		return doc.getItpos();
	}

	/**
	 * Writes one /DrawImage line holding the four floats in parameter order.
	 */
	public static int snbd_draw_bitmap(SNBD_EXTSTREAM doc, float width,
			float height, float xsize, float ysize) {
		String s;
		int status = 0;

		s = new String("/DrawImage " + width + " " + height + " " + xsize + " "
				+ ysize);
		status = snbd_update_string(doc, s);

		return (status);
	}

	/**
	 * Writes one header line per property, then /Length and a start marker line, then buff_length
	 * raw bytes, then an end marker. The /Length line gives the byte count of the data, which is
	 * not newline-terminated.
	 */
	public static int snbd_add_image(SNBD_EXTSTREAM doc, byte[] in_buff,
			int buff_length, int width, int height, int bits_per_pixel,
			int compression, int angle, float transparency, int component_index) {
		String s;
		int status = 0;
		byte[] work_buff = null;

		s = new String("/Image");
		status = snbd_update_string(doc, s);

		s = new String("/ImageWidth " + width);
		status = snbd_update_string(doc, s);

		s = new String("/ImageHeight " + height);
		status = snbd_update_string(doc, s);

		s = new String("/Bitsperpixel " + bits_per_pixel);
		status = snbd_update_string(doc, s);

		s = new String("/Mask " + component_index);
		status = snbd_update_string(doc, s);

		s = new String("/ImageAngle " + angle);
		status = snbd_update_string(doc, s);

		s = new String("/ImageOpacity " + transparency);
		status = snbd_update_string(doc, s);

		// Codes outside 0 to 6 fall through every branch, so no /Compression line is written for
		// them.
		if (compression == SNBDDOC_NONE)
			status = snbd_update_string(doc, new String("/Compression NONE"));
		else if (compression == SNBDDOC_JPEG)
			status = snbd_update_string(doc, new String("/Compression JPEG"));
		else if (compression == SNBDDOC_CCITT_G4)
			status = snbd_update_string(doc, new String("/Compression CCITT_G4"));
		else if (compression == SNBDDOC_CCITT_G3)
			status = snbd_update_string(doc, new String("/Compression CCITT_G3"));
		else if (compression == SNBDDOC_CCITT_G32D)
			status = snbd_update_string(doc, new String("/Compression CCITT_G32D"));
		else if (compression == SNBDDOC_MMR)
			status = snbd_update_string(doc, new String("/Compression MMR"));
		else if (compression == SNBDDOC_IMAGE)
			status = snbd_update_string(doc, new String("/Compression IMAGE"));

		s = new String("/Length " + buff_length);
		status = snbd_update_string(doc, s);

		s = new String("%%%%SOI");
		status = snbd_update_string(doc, s);

		// This check keeps a 1024-byte margin after the image data instead of 128. For example,
		// itpos 200000, data 70000 and length 262144 give 270000 > 261120, so the array grows to
		// 262144 + 70000 + 131072 = 463216.
		if ((doc.getItpos() + buff_length) > (doc.getLength() - 1024)) {
			work_buff = new byte[doc.getLength() + buff_length
					+ SNBDDOC_EXTRACT_EXTRA];
			System.arraycopy(doc.getPtr(), 0, work_buff, 0, doc.getItpos());
			doc.setPtr(work_buff);
			doc.setLength(doc.getLength() + buff_length
					+ SNBDDOC_EXTRACT_EXTRA);
		}

		// The data is copied with no trailing newline. The newline at the start of the end-marker
		// string closes it.
		System.arraycopy(in_buff, 0, doc.getPtr(), doc.getItpos(), buff_length);
		doc.setItpos(doc.getItpos() + buff_length);

		s = new String("\n%%%%EOI");
		status = snbd_update_string(doc, s);

		return status;
	}

	/**
	 * Defaults to transparency 1.0 and component index 0.
	 */
	public static int snbd_add_image(SNBD_EXTSTREAM doc, byte[] in_buff,
			int buff_length, int width, int height, int bits_per_pixel,
			int compression, int angle) {

		return snbd_add_image(doc, in_buff, buff_length, width, height,
				bits_per_pixel, compression, angle, 1.0f, 0);
	}
	
	/**
	 * Narrows opacity from double to float for the /ImageOpacity line; the component index is 0.
	 */
	public static int snbd_add_image_transp(SNBD_EXTSTREAM doc, byte[] in_buff,
			int buff_length, int width, int height, int bits_per_pixel,
			int compression, int angle, double opacity) {

		return snbd_add_image(doc, in_buff, buff_length, width, height,
				bits_per_pixel, compression, angle, (float)opacity, 0);
	}

	public static int snbd_add_image(SNBD_EXTSTREAM doc, byte[] in_buff,
			int buff_length, int width, int height, int bits_per_pixel,
			int compression, int angle, float transparency) {

		return snbd_add_image(doc, in_buff, buff_length, width, height,
				bits_per_pixel, compression, angle, transparency, 0);
	}

	/**
	 * Writes two lines: a header with the closed and filled flags as 1 or 0 plus the line width,
	 * then pathStr unchanged.
	 */
	public static void addPath(SNBD_EXTSTREAM doc, String pathStr,
			boolean isClosed, boolean isFilled, float lineWidth) {
		snbd_update_string(doc, "/Path " + (isClosed ? 1 : 0) + " "
				+ (isFilled ? 1 : 0) + " " + lineWidth);
		snbd_update_string(doc, pathStr);
	}

	public static int snbd_moveto(SNBD_EXTSTREAM doc, float width, float height) {
		String s;
		int status = 0;

		s = new String("/Moveto " + width + " " + height);
		status = snbd_update_string(doc, s);

		return status;
	}

	public static int snbd_add_line(SNBD_EXTSTREAM doc, float width,
			float height) {
		String s;
		int status = 0;

		s = new String("/Line " + width + " " + height);
		status = snbd_update_string(doc, s);

		return status;
	}

	/**
	 * Same /Line record as the two-argument form, with the thickness appended as a third number.
	 */
	public static int snbd_add_line(SNBD_EXTSTREAM doc, float width,
			float height, float line_t) {
		String s;
		int status = 0;

		s = new String("/Line " + width + " " + height + " " + line_t);
		status = snbd_update_string(doc, s);

		return status;
	}

	/**
	 * Writes the components in decimal exactly as given, with no range check.
	 */
	public static int snbd_add_color(SNBD_EXTSTREAM doc, int r, int g, int b) {
		String s;
		int status = 0;

		s = new String("/Color " + r + " " + g + " " + b);
		status = snbd_update_string(doc, s);

		return status;
	}

	public static int snbd_add_rectangle(SNBD_EXTSTREAM doc, float width,
			float height, float line_width, float line_thickness) {
		String s;
		int status = 0;

		s = new String("/Rectangle " + width + " " + height + " " + line_width
				+ " " + line_thickness);
		status = snbd_update_string(doc, s);

		return status;
	}

	/**
	 * The angle variant appends a fifth number and returns 0 whatever the write returned.
	 */
	public static int snbd_add_rectangle(SNBD_EXTSTREAM doc, float width,
			float height, float line_width, float line_thickness, float angle) {
		snbd_update_string(doc,
				"/Rectangle " + width + " " + height + " " + line_width + " "
						+ line_thickness + " " + angle);

		return 0;
	}

	public static int snbd_fill_rectangle(SNBD_EXTSTREAM doc, float width,
			float height, float line_width, float line_thickness) {
		String s;
		int status = 0;

		s = new String("/FilledRectangle " + width + " " + height + " "
				+ line_width + " " + line_thickness);
		status = snbd_update_string(doc, s);

		return status;
	}

	public static int snbd_fill_rectangle(SNBD_EXTSTREAM doc, float width,
			float height, float line_width, float line_thickness, float angle) {

		snbd_update_string(doc,
				"/FilledRectangle " + width + " " + height + " " + line_width
						+ " " + line_thickness + " " + angle);

		return 0;
	}

	public static int snbd_add_curve(SNBD_EXTSTREAM doc, int a, int b, int c,
			int d, int e, int f) {
		String s;
		int status = 0;

		s = new String("/Curve " + a + " " + b + " " + c + " " + d + " " + e
				+ " " + f);
		status = snbd_update_string(doc, s);

		return status;
	}

	/**
	 * %%SVGS and %%SVGE each take their own line and bracket an SVG section inside the record
	 * stream.
	 */
	public static int snbd_start_svg(SNBD_EXTSTREAM doc) {
		int status = 0;

		status = snbd_update_string(doc, new String("%%SVGS"));

		return status;
	}

	public static int snbd_end_svg(SNBD_EXTSTREAM doc) {
		int status = 0;

		status = snbd_update_string(doc, new String("%%SVGE"));

		return status;
	}

	private final static int[] powersOfTen = { 1, 10, 100, 1000, 10000, 100000,
			1000000 };

	/**
	 * Formats x with three truncated decimals and no exponent, using a 40-byte scratch array. For
	 * 12.5, dividing by ten until the integer part is 0 gives 0.125 and two integer digits;
	 * multiplying back yields 1 and 2, then a point, then 5, 0, 0, giving 12.500. Zero, negative
	 * zero and NaN return 0. A value below 1 has no leading zero (0.5 gives .500), and negatives
	 * get a minus sign.
	 */
	public static String svg_coord(double x) {
		byte[] rslt = new byte[40];
		int i = 0;
		if (x < 0.0) {
			rslt[0] = '-';
			x = -x;
			i++;
		}

		int n_int = 0; // number of digits to the left of the point
		if (x > 0.0) {
			for (; ((int) x) > 0;) {
				x /= 10.0;
				n_int++;
			} // find number of digits to the left of the decimal

			for (int j = 0; j < n_int; j++) {
				double x2 = 10. * x; // advance one digit to the left of the
										// decimal
				rslt[i] = (byte) (((byte) x2) + ('0'));
				i++;
				x = (x2 - ((int) x2));
			}

			rslt[i] = '.';
			i++;

			// write 3 digits to the right of the decimal point
			{
				// x is already below 1 here, so this subtraction leaves it as is. Each step scales
				// by ten and keeps the next digit by truncation, so 0.9996 gives 999.
				double x2 = x - (int) x;
				for (int j = 0; j < 3; j++) {
					double x3 = 10. * x2;
					rslt[i] = (byte) (((byte) x3) + ('0'));
					i++;
					x2 = (x3 - ((int) x3));
				}
			}

			String myRslt = new String(rslt, 0, i);

			return myRslt;

		} else {
			return "0";
		}
	}

	/**
	 * Wraps the svg_coord text in double quotes so it can be used directly as an attribute value.
	 */
	public static String svg_coord_quoted(double x) {
		StringBuffer result = new StringBuffer();
		result.append("\"");
		result.append(svg_coord(x));
		result.append("\"");
		return result.toString();
	}

	/**
	 * Converts pixels at Xdpi to points at 72 per inch in float arithmetic; 300 pixels at 150 dpi
	 * give 144.0. An Xdpi of 0 yields Infinity or NaN rather than an exception.
	 */
	public static float pixel_to_pt(int x, int Xdpi) {
		return (72.f * x) / Xdpi;

	}

	/**
	 * Unpacks a 0xRRGGBB int and ignores the top byte: 0x336699 gives /Color 51 102 153, the same
	 * line snbd_add_color writes. It always returns 0.
	 */
	static public int snbd_add_linecolor(SNBD_EXTSTREAM doc, int color) {

		int red = (color >> 16) & 0xff;
		int green = (color >> 8) & 0xff;
		int blue = color & 0xff;
		String line = new String();

		line = line + "/Color " + red + " " + green + " " + blue;

		snbd_update_string(doc, line);
		return 0;
	}

	/**
	 * Uses the same unpacking as snbd_add_linecolor but writes a /FillColor line.
	 */
	static public int snbd_add_fillcolor(SNBD_EXTSTREAM doc, int color) {
		int red = (color >> 16) & 0xff;
		int green = (color >> 8) & 0xff;
		int blue = color & 0xff;
		String line = new String();

		line = line + "/FillColor " + red + " " + green + " " + blue;

		snbd_update_string(doc, line);
		return 0;
	}

	public static int snbd_add_roundrectangle(SNBD_EXTSTREAM doc,
			float leftlow_x, float leftlow_y, float dx, float dy,
			float arc_size, int fill_color, int line_color,
			int brounded_style, float line_thickness,
			int is_filled) {

		// Both colour lines come before the shape record every time, even when is_filled is 0.
		snbd_add_linecolor(doc, line_color);
		snbd_add_fillcolor(doc, fill_color);
		String line = new String();

		line = line + "/RoundRectangle " + leftlow_x + " " + leftlow_y + " "
				+ dx + " " + dy + " " + arc_size + " " + brounded_style + " "
				+ line_thickness + " " + is_filled;

		snbd_update_string(doc, line);

		return (0);
	}

	public static int snbd_add_ellipse(SNBD_EXTSTREAM doc,
			float leftlow_x, float leftlow_y, float dx, float dy,
			int fill_color, int line_color, int type, float line_thickness,
			int is_filled) {
		// Unlike the rounded rectangle, the line colour is written only for a positive thickness,
		// and the fill colour only when is_filled is exactly 1.
		if (line_thickness > 0)
			snbd_add_linecolor(doc, line_color);
		if (is_filled == 1)
			snbd_add_fillcolor(doc, fill_color);
		String line = new String();

		line = line + "/Ellipse " + leftlow_x + " " + leftlow_y + " " + dx
				+ " " + dy + " " + type + " " + line_thickness + " "
				+ is_filled;

		snbd_update_string(doc, line);

		return (0);
	}

	/**
	 * The header fixes closed at 1, line width at 1 and join type at 0, then each of the first
	 * sides points is converted to points and written on its own line. If sides exceeds
	 * polygon.length, ArrayIndexOutOfBoundsException is thrown after the header and some vertices
	 * are already written.
	 */
	public static int snbd_add_polygon(SNBD_EXTSTREAM doc, Point[] polygon,
			int sides) {
		if (sides <= 0)
			return (0);

		if (polygon == null || polygon.length < 1)
			return (0);

		String line = new String();

		line = line + "/Polygon ";
		line = line + sides;
		line = line + " ";
		line = line + 1;
		line = line + " ";
		line = line + 1;
		line = line + " ";
		line = line + 0;
		line = line + " ";

		snbd_update_string(doc, line);

		String prefix = "";
		for (int i = 0; i < sides; i++) {
			// Both coordinates use Xdpi; in the record format, snbd_start_page sets Xdpi and Ydpi
			// to the same resolution.
			snbd_update_string(doc, prefix + ""
					+ (docext.pixel_to_pt(polygon[i].x, doc.getXdpi())) + " "
					+ (docext.pixel_to_pt(polygon[i].y, doc.getXdpi())) + " ");
			prefix = "";
		}

		// This string ends the vertex list, and snbd_update_string adds its own newline after it.
		snbd_update_string(doc, "\n");

		return 0;
	}

	public static int snbd_add_polygon(SNBD_EXTSTREAM doc, Point[] polygon,
			int sides, boolean closed, float lineWidth, String joinType) {
		if (sides <= 0) {
			return (0);
		}

		if (polygon == null || polygon.length < 1) {
			return (0);
		}
		int type = 0;
		// Maps round to 1, bevel to 2 and any other join to 0. A null joinType throws
		// NullPointerException.
		if (joinType.equals("round")) {
			type = 1;
		} else if (joinType.equals("bevel")) {
			type = 2;
		}
		String line = new String();

		line = line + "/Polygon ";
		line = line + sides;
		line = line + " ";
		line = line + (closed ? 1 : 0);
		line = line + " ";
		line = line + lineWidth;
		line = line + " ";
		line = line + type;

		snbd_update_string(doc, line);

		String prefix = "";
		for (int i = 0; i < sides; i++) {
			snbd_update_string(doc, prefix + ""
					+ (docext.pixel_to_pt(polygon[i].x, doc.getXdpi())) + " "
					+ (docext.pixel_to_pt(polygon[i].y, doc.getXdpi())) + " ");
			prefix = "";
		}

		snbd_update_string(doc, "\n");

		return 0;
	}

	/**
	 * In the string form, the vertex text is written as given, with no pixel-to-point conversion,
	 * on the line after the header.
	 */
	public static int snbd_add_polygon(SNBD_EXTSTREAM doc, String polygon,
			int sides, boolean closed, float lineWidth, String joinType) {
		if (sides <= 0) {
			return (0);
		}

		if (polygon == null || polygon.length() == 0) {
			return (0);
		}
		int type = 0;
		if (joinType.equals("round")) {
			type = 1;
		} else if (joinType.equals("bevel")) {
			type = 2;
		}
		String line = "/Polygon " + sides + " " + (closed ? 1 : 0) + " "
				+ lineWidth + " " + type;

		snbd_update_string(doc, line);
		snbd_update_string(doc, polygon + '\n');
		return 0;
	}

	/**
	 * The header carries only the point count. Vertices follow as in snbd_add_polygon, converted
	 * with Xdpi.
	 */
	public static int snbd_add_polyline(SNBD_EXTSTREAM doc, Point[] polyline,
			int sides) {
		if (sides <= 0)
			return (0);

		if (polyline == null || polyline.length < 1)
			return (0);

		String strtmp = new String();

		strtmp = strtmp + "/Polyline ";
		strtmp = strtmp + sides;
		strtmp = strtmp + " ";

		snbd_update_string(doc, strtmp);

		String prefix = "";
		for (int i = 0; i < sides; i++) {
			snbd_update_string(doc, prefix + ""
					+ docext.pixel_to_pt(polyline[i].x, doc.getXdpi()) + " "
					+ docext.pixel_to_pt(polyline[i].y, doc.getXdpi()) + " ");
			prefix = "";
		}

		snbd_update_string(doc, "\n");
		return (0);
	}

	/**
	 * Writes all twelve values on one line. clockwise maps to 0 and counter-clockwise to 1, while
	 * is_closed and is_filled map true to 1.
	 */
	public static int addArc(SNBD_EXTSTREAM doc,

	float leftupx, float leftupy, float dx, float dy, float x1, float y1,
			float x2, float y2, boolean clockwise, boolean is_closed,
			float line_width, boolean is_filled

	) {
		snbd_update_string(doc, "/Arc " + leftupx + " " + leftupy + " " + dx
				+ " " + dy + " " + x1 + " " + y1 + " " + x2 + " " + y2 + " "
				+ (clockwise ? 0 : 1) + " " + (is_closed ? 1 : 0) + " "
				+ line_width + " " + (is_filled ? 1 : 0) + " \n");
		return 0;
	}

	public static int snbd_add_arc2(SNBD_EXTSTREAM doc, float xlf, float ylf,
			float width, float height, int x1, int y1, int x2, int y2,
			int angle1, int angle2) {
		String line = new String();

		line = line + "/Arc2 " + xlf + " " + ylf + " " + width + " " + height
				+ " " + (docext.pixel_to_pt(x1, doc.getXdpi())) + " "
				+ (docext.pixel_to_pt(y1, doc.getXdpi())) + " "
				+ (docext.pixel_to_pt(x2, doc.getXdpi()))
				+ (docext.pixel_to_pt(y2, doc.getXdpi())) + " " + angle1 + " "
				+ angle2 + " ";

		snbd_update_string(doc, "\n");

		return (0);
	}

}
