package com.quanelix.pdf;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.j2common.J2C;
import com.quanelix.rastermaster.SnbdUtil;
import java.awt.Color;
import java.awt.Graphics;

/**
 * Font-name substitution, PDF matrix concatenation and the glyph-shadow raster pass used when
 * drawing text.
 */
final class FontFactory
{

	/**
	 * Used as the fixed shadow step when an alias font is set, as the row stride factor of the
	 * scratch glyph buffer, and to enlarge the pass height when blur is set.
	 */
	static int defaultScale = 2;
	static int baseline		= 0;
	static int defaultAlpha = 100;

	static int defaultSize				= 62;

	static int bufferLimit = 7000;
	
	final static int substituteFontName(GraphicsState state, byte alias_name[]) {

		if (pdf.fontMapDir != null && state.aliasName == null && loadFontMapping(state, alias_name) >= 0) {
			return (0);
		}

		if (state.aliasName != null) {
			for (int c = 0; c < 32; c++) alias_name[c] = state.fontName[c];
			return (0);
		}
		if (state.fontName == null) {
			String def = "Arial";
			def.getBytes(0, def.length(), alias_name, 0);
			return (0);
		}
		byte temp[] = new byte[100];
		for (int c = 0; c < 99; c++) temp[c] = 0;
		temp[0] = state.fontName[0];
		int d = 1;
		// Dashes become spaces, so "Arial-Bold" yields "Arial Bold"; d stops at 98 so the
		// terminator at temp[d] always fits.
		for (int c = 1; c < J2C.pdfGetStringLen(state.fontName) && d < temp.length - 1; c++) {
			if (state.fontName[c] == 45/*dash*/) {
				temp[d++] = ' ';
			}
			else
				temp[d++] = state.fontName[c];
		}
		temp[d] = 0;

		// The checks run in this order, so when a name satisfies several tests the earliest one
		// decides the alias.
		if (!PDFCommon.matchesAt(state.fontName, 0, -1, "MetaPlus")) {
			String def = "Arial Narrow";
			def.getBytes(0, def.length(), alias_name, 0);
			// "Arial Narrow" is 12 bytes, so index 12 holds the terminator.
			alias_name[12] = 0;
			return (0);
		}

		for (int matchable_string = 0; matchable_string < J2C.pdfGetStringLen(state.fontName); matchable_string++) {
			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "Times")) {
				String def = "Times New Roman";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				return (0);
			}
			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "ArialMT")) {
				String def = "Arial Unicode MS";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				return (0);
			}
			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "Free3of9")) {
				// The barcode font is forced to text mode 0 before it is drawn.
				state.textMode = 0;
				String def = "Free 3 of 9";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				return (0);
			}

			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "Symbol")) {
				String def = "Arial Unicode MS";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				return (0);
			}

			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "Wingdings")) {
				String def = "Wingdings";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				// Codes 4 to 1023 are shifted up by 0xF000, so 0x41 is drawn as 0xF041.
				for (int c = 4; c < 1024; c++) {
					state.symbolMap.setMapping(c, c + 0xf000);
				}
				return (0);
			}
			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "Wingdings2")) {
				String def = "Wingdings 2";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				for (int c = 4; c < 1024; c++) {
					state.symbolMap.setMapping(c, c + 0xf000);
				}

				return (0);
			}
			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "Wingdings3")) {
				String def = "Wingdings 3";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				for (int c = 4; c < 1024; c++) {
					state.symbolMap.setMapping(c, c + 0xf000);
				}
				return (0);
			}

			// Helvetica is not replaced by Arial when fontType is 5.
			if (!PDFCommon.matchesAt(state.fontName, matchable_string, -1, "Helvetica") && state.fontType != 5) {
				String def = "Arial";
				def.getBytes(0, def.length(), alias_name, 0);
				alias_name[def.length()] = 0;
				return (0);
			}

		}
		// Only 32 bytes are copied, so alias_name must hold at least 32 and longer names are cut.
		for (int c = 0; c < 32; c++) alias_name[c] = temp[c];
		return (0);
	}

	/* attempts to load the correct font mapping for a font from file
		the file should be a plain text file with the format:
		fontname1,newfontname1
		fontname2,newfontname2
		[...]
		
		The return value is zero upon success and -1 if a matching
		name cannot be found.
	*/
	final static int loadFontMapping(GraphicsState state, byte map_to[]) {

		int stream_len = 0;
		int rc = 0;

		//----- opens the file ------------------------------------------      
		SnbdFileio stream = new SnbdFileio();

		String default_path = new String(pdf.fontMapDir);
		stream.OS_open(default_path + "/snbd_mappdf.fnt", 0);
		if (stream.getStat() < 0) {
			stream.OS_close();
			return (-1);
		}

		//----- creates a buffer ----------------------------------------

		stream_len = stream.filelength();
		// The extra 100 zero bytes keep the scans in bounds, because they read buf[line_pos]
		// before testing line_pos against stream_len.
		byte buf[] = new byte[stream_len + 100];

		if (buf != null) {
			rc = stream.readFully(buf, 0, stream_len);
		}

		// After a short read the length is treated as 0, so the search below ends on its first
		// pass with -1.
		if (rc != stream_len) stream_len = 0;

		stream.OS_close();

		//----- searches for a matching name and maps it if found -----------

		int line_pos = 0;
		int i = 0;

		while (true) {
			if (buf[line_pos] == state.fontName[0]) {
				if (SnbdUtil.strncmp(buf, line_pos, state.fontName, 0) == 0) {
					// found, so "scroll" to the next comma
					// and copy the mapping to the new name
					while (buf[line_pos] != 44)
						line_pos++;

					line_pos++;
					i = 0;

					// The replacement runs to the first CR (13) or LF (10) or to the end of the
					// data.
					while (buf[line_pos] != 13 && buf[line_pos] != 10 && line_pos < stream_len) {
						map_to[i] = buf[line_pos];
						i++;
						line_pos++;
					}

					map_to[i] = 0;
					return (0);
				}
			}

			// -- didnt find it, get the next line

			while (buf[line_pos] != 13 &&
				buf[line_pos] != 10 &&
				line_pos < stream_len)
				line_pos++;

			while (buf[line_pos] == 13 ||
				(buf[line_pos] == 10 && line_pos < stream_len))
				line_pos++;

			// Fewer than 5 bytes left ends the search, so a last line shorter than that is never
			// examined.
			if (line_pos >= stream_len - 5) return (-1);
		}
	}

	/* This method does what PDF calls "postmultiplication" of the passed
	   in matrix (ma, mb, mc, md, me, mf) with the Current Transformation
	   Matrix.
	 */
	final static void applyMatrixToState(
		GraphicsState state,
		double A1,
		double B1,
		double C1,
		double D1,
		double E1,
		double F1) {

		// a to d are saved first because the new values need all four old ones. With the CTM as a
		// scale of 2, the translation (1,0,0,1,10,20) adds 20 to E and 40 to F.
		double a = state.matrixA;
		double b = state.matrixB;
		double c = state.matrixC;
		double d = state.matrixD;

		state.matrixA = A1 * a + B1 * c;
		state.matrixB = A1 * b + B1 * d;
		state.matrixC = C1 * a + D1 * c;
		state.matrixD = C1 * b + D1 * d;
		state.matrixE = E1 * a + F1 * c + state.matrixE;
		state.matrixF = E1 * b + F1 * d + state.matrixF;
	}

	/**
	 * Same product as applyMatrixToState, taking the left matrix from o and writing into ctm.
	 */
	final static void multiplyMatrix(PDF_MATRIX ctm, GraphicObject o) {

		double a = ctm.a;
		double b = ctm.b;
		double c = ctm.c;
		double d = ctm.d;

		ctm.a = o.matrixA * a + o.matrixB * c;
		ctm.b = o.matrixA * b + o.matrixB * d;
		ctm.c = o.matrixC * a + o.matrixD * c;
		ctm.d = o.matrixC * b + o.matrixD * d;
		ctm.e = o.matrixE * a + o.matrixF * c + ctm.e;
		ctm.f = o.matrixE * b + o.matrixF * d + ctm.f;
	}

	final static void multiplyMatrixArray(PDF_MATRIX pm, double m[]) {

		double a = pm.a;
		double b = pm.b;
		double c = pm.c;
		double d = pm.d;

		pm.a = m[0] * a + m[1] * c;
		pm.b = m[0] * b + m[1] * d;
		pm.c = m[2] * a + m[3] * c;
		pm.d = m[2] * b + m[3] * d;
		pm.e = m[4] * a + m[5] * c + pm.e;
		pm.f = m[4] * b + m[5] * d + pm.f;
	} /* MULTIPLY_ARRAY */

	/* sets the current color for painting fonts */
	final static void setFontColor(int r, int g, int b, GraphicsState state) {
		if (state.paintTarget != null) {
			Color c = new Color(r & 0xff, g & 0xff, b & 0xff);
			state.paintTarget.setColor(c);
		}
	}

	/*  This function handles PDF shadowed fonts. */
	final static void renderGlyphShadow(GraphicsState state, double height, int xs, int xsize, int ys, int ysize) {
		// No shadow is drawn when a background stream is set.
		if (state.bgStream != null) {
			return;
		}

		xs = (xs < 0) ? -xs : xs;
		double xsize2 = (state.dib.rowCount > 0) ? state.dib.rowCount : -state.dib.rowCount;
		double dh = (height < 0.0) ? -height : height;

		// inc is an 8.8 fixed-point source step per output pixel; ysize 50 and height 100 give
		// 128, half a source byte per pixel.
		int inc = (state.aliasName == null) ?
			(int) ((ysize << 8) / dh) :
			(defaultScale << 8);

		if (state.scalePercent > 0.0) {
			// A 50 percent scale doubles inc.
			inc = (int) (inc / (state.scalePercent / 100.0));
		}

		byte imgbuffer[] = state.dib.pixels;
		byte outbuffer[] = state.outBuffer;
		int yOffset = ys - state.yOffset;

		int sizeofpixel = (state.bitsPerPixel == 24) ? 3 : 1;
		int imagesize = (state.bitsPerPixel == 24) ?
			SnbdUtil.size_for_long(state.width, 24) :
			state.width * sizeofpixel;

		int height2 = state.height;
		int rowwidth = 0;
		int rowwidth2 = imagesize;
		int clip_start = 0;
		int clip_end = height2;
		if (state.clipRect != null) {
			rowwidth = state.clipRect.x * sizeofpixel;
			rowwidth2 = min(imagesize, (state.clipRect.x + state.clipRect.width) * sizeofpixel);
			clip_start = state.clipRect.y;
			clip_end = min(height2, state.clipRect.y + state.clipRect.height);
			if (clip_start < 0) clip_start = 0;
		}

		if (state.blurX != 0.0 || state.blurY != 0.0) {
			dh *= defaultScale;
		}
		try {
			for (int i2 = 0; i2 < xs + xsize2; i2++) {

				if (i2 + yOffset >= clip_start) {
					if (i2 + yOffset > clip_end) break;

					int pos = 2 + (((i2 * defaultScale) + 20) * (state.dib.rowBytes));
					int index = pos << 8;
					int index2 = index >> 8;
					int previndex = index2 - (state.dib.rowBytes);
					int nextindex = index2 + (state.dib.rowBytes);
					int destpos = (i2 + yOffset) * imagesize;
					// The row starts xsize pixels in, less 4608/inc pixels; with inc 256 that is
					// 18 pixels.
					int dest2 = destpos + (xsize * sizeofpixel) - (4608 / inc) * sizeofpixel;
					int t = 0;

					if (i2 + yOffset >= state.height) break;
					for (t = 0; t < (dh + 40.0); t++) {
						int i = imgbuffer[index2];
						// An empty source pixel takes the sum of its eight neighbours divided by
						// 10, giving the soft edge; a set pixel takes index 9, the pen color.
						if (i == 0) {
							/* super blurring -----------------------------------------------------*/
							i += imgbuffer[index2 - 1];
							i += imgbuffer[index2 + 1];
							i += imgbuffer[previndex - 1];
							i += imgbuffer[previndex];
							i += imgbuffer[previndex + 1];
							i += imgbuffer[nextindex - 1];
							i += imgbuffer[nextindex];
							i += imgbuffer[nextindex + 1];
							i /= 10;
						}
						else
							i = 9;

						// Output stops at the right edge of the clip or row, and nothing is
						// written left of the clip start.
						if (dest2 - destpos >= rowwidth2) break;

						if (i != 0 && dest2 - destpos >= rowwidth) {
							if (state.bitsPerPixel == 24) {
								outbuffer[dest2] = state.dib.blueRamp[i];
								outbuffer[dest2 + 1] = state.dib.greenRamp[i];
								outbuffer[dest2 + 2] = state.dib.redRamp[i];
							}
							else {
								/*  make the pixel gray */
								outbuffer[dest2] = (byte) (((state.dib.blueRamp[i] & 0xff)
									+ (state.dib.greenRamp[i] & 0xff)
									+ (state.dib.redRamp[i] & 0xff))
									/ 3);
							}
						}

						index += inc;
						index2 = index >> 8;
						previndex = index2 - (state.dib.rowBytes);
						nextindex = index2 + (state.dib.rowBytes);
						dest2 += 1 * sizeofpixel;
					}
				}
			}
		}
		catch (Throwable t) {
		}

		// The scratch glyph buffer is zeroed afterwards so the next glyph does not pick up this
		// one's pixels.
		int i2 = (int) (xs + xsize2) * defaultScale;
		int col = (int) ((dh + 60.0) * inc);
		col >>= 8;

		try {
			for (int i3 = 0; i3 < i2 + 50; i3++) {
				int startpos = i3 * state.dib.rowBytes;

				for (int k = 0; k < col; k++) {
					imgbuffer[startpos++] = 0;
				}
			}
		}
		catch (Throwable t) {
		}
	}

	/* Color ramps for the glyph shadow. See renderGlyphShadow(). */
	final static void buildShadeRamps(GraphicsState state, int ir, int ig, int ib) {
		// Indexes 1 to 8 fade the pen color toward white, from 75 percent down to 40 percent; a
		// pen value of 0 gives 191 at index 1 and 102 at index 8. Index 0 is left unset because
		// the shadow never draws it.
		state.dib.redRamp[1] = (byte) (((255 - ir) * .75) + ir);
		state.dib.redRamp[2] = (byte) (((255 - ir) * .70) + ir);
		state.dib.redRamp[3] = (byte) (((255 - ir) * .65) + ir);
		state.dib.redRamp[4] = (byte) (((255 - ir) * .60) + ir);
		state.dib.redRamp[5] = (byte) (((255 - ir) * .55) + ir);
		state.dib.redRamp[6] = (byte) (((255 - ir) * .50) + ir);
		state.dib.redRamp[7] = (byte) (((255 - ir) * .45) + ir);
		state.dib.redRamp[8] = (byte) (((255 - ir) * .40) + ir);

		state.dib.greenRamp[1] = (byte) (((255 - ig) * .75) + ig);
		state.dib.greenRamp[2] = (byte) (((255 - ig) * .70) + ig);
		state.dib.greenRamp[3] = (byte) (((255 - ig) * .65) + ig);
		state.dib.greenRamp[4] = (byte) (((255 - ig) * .60) + ig);
		state.dib.greenRamp[5] = (byte) (((255 - ig) * .55) + ig);
		state.dib.greenRamp[6] = (byte) (((255 - ig) * .50) + ig);
		state.dib.greenRamp[7] = (byte) (((255 - ig) * .45) + ig);
		state.dib.greenRamp[8] = (byte) (((255 - ig) * .40) + ig);

		state.dib.blueRamp[1] = (byte) (((255 - ib) * .75) + ib);
		state.dib.blueRamp[2] = (byte) (((255 - ib) * .70) + ib);
		state.dib.blueRamp[3] = (byte) (((255 - ib) * .65) + ib);
		state.dib.blueRamp[4] = (byte) (((255 - ib) * .60) + ib);
		state.dib.blueRamp[5] = (byte) (((255 - ib) * .55) + ib);
		state.dib.blueRamp[6] = (byte) (((255 - ib) * .50) + ib);
		state.dib.blueRamp[7] = (byte) (((255 - ib) * .45) + ib);
		state.dib.blueRamp[8] = (byte) (((255 - ib) * .40) + ib);

		/*   use pen color for [9]  */
		state.dib.redRamp[9] = (byte) (ir);
		state.dib.greenRamp[9] = (byte) (ig);
		state.dib.blueRamp[9] = (byte) (ib);
	}

	static int paintImageObject(Snowbnd quanelix,
		java.awt.Graphics paint_buffer,
		int dis_xs,
		int dis_ys,
		int dis_xsize,
		int dis_ysize) {
		int res;
		quanelix.dis_xs = dis_xs;
		quanelix.dis_ys = dis_ys;
		quanelix.dis_xsize = dis_xsize;
		quanelix.dis_ysize = dis_ysize;

		// A negative size means mirrored output, so the bitmap is flipped and the absolute size is
		// painted.
		if (dis_xsize < 0) {
			quanelix.IMG_flip_bitmapx();
			quanelix.dis_xsize = -dis_xsize;
		}

		if (dis_ysize < 0) {
			quanelix.IMG_flip_bitmapy();
			quanelix.dis_ysize = -dis_ysize;
		}

		try {
			res = quanelix.getDisplay().paint_image_object_band(paint_buffer, quanelix, 0, 0);
		}
		catch (Throwable e) {
			return (-38);
		}
		// Flipping again returns the bitmap to its original orientation after painting.
		if (dis_xsize < 0) { /* flip it back */
			quanelix.IMG_flip_bitmapx();
		}

		if (dis_ysize < 0) {
			/* flip it back */
			quanelix.IMG_flip_bitmapy();
		}

		return (res);
	}

}
