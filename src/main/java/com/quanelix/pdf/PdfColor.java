/*
 * Parses PDF colour-space operands into PDF_COLORSPACE objects, and turns colour operands and
 * shading functions into 0–255 RGB values held in a GraphicObject's x2, y2 and x3 fields.
 * parseColorspace dispatches on a name, an array or an object reference to per-family parsers.
 * Each parser sets a numeric family code and a component count, loads palettes and function data,
 * recurses into base or alternate spaces through parseColorspace, and returns the offset just past
 * what it consumed or a negative value. setColor later reads a colour operator's numbers against
 * the space built earlier and routes them to the gray, RGB, CMYK, Lab, indexed, function or
 * pattern readers; readers holding CMYK values pass them to cmykToRgb. Indexed palettes are stored
 * converted to three bytes per entry, and the readers index them in steps of three. Shading code
 * reads a shading dictionary's /Function and /ColorSpace and either sets one colour or fills a
 * caller-sized buffer with RGB triples.
 */
package com.quanelix.pdf;

import com.quanelix.j2common.J2C;

import java.io.IOException;

/**
 * Holds only static methods and no fields, so all shared state travels in the PDF_COLORSPACE,
 * PdfContext, GlyphState and GraphicObject arguments.
 */
public class PdfColor {

	/**
	 * Maps up to four float components to RGB in ff.x2, ff.y2 and ff.x3. With a converter and more
	 * than one component, the converter's toRGB does the work. Otherwise a one-component space
	 * repeats the gray value in every slot, and any other count copies values[0..3] directly, so
	 * values must hold at least four entries. For example, gray 0.5 gives 127.5 in each channel.
	 * The fourth slot is filled but only the first three are stored in ff.
	 */
	static final int fillRgbFromFloats(float[] values, PDF_COLORSPACE cs,
			GraphicObject ff) throws IOException {

		int retCode = -1;
		float[] rgbVals;

		if (cs.converter != null && cs.numComponents > 1)
			rgbVals = cs.converter.toRGB(values);

		else {
			rgbVals = new float[4];
			if (cs.numComponents == 1) {
				rgbVals[0] = values[0];
				rgbVals[1] = values[0];
				rgbVals[2] = values[0];
				rgbVals[3] = values[0];

			} else {
				rgbVals[0] = values[0];
				rgbVals[1] = values[1];
				rgbVals[2] = values[2];
				rgbVals[3] = values[3];
			}
		}
		// The results are neither rounded nor clamped, so an input of 1.2 yields 306 in that
		// channel.
		int scale = 255;
		ff.x2 = rgbVals[0] * scale;
		ff.y2 = rgbVals[1] * scale;
		ff.x3 = rgbVals[2] * scale;

		return retCode;
	}

	/**
	 * Reads the numeric operands of a colour operator and converts them through fillRgbFromFloats.
	 * A four-component space without a converter goes straight to readCmykColor; otherwise
	 * fillRgbFromFloats would copy C, M and Y as if they were R, G and B.
	 */
	static final int readColorFromBytes(byte[] buffer, int offset, int endOfData,
			GraphicObject ff, PdfContext xref, GlyphState xe, PDF_COLORSPACE cs)
			throws IOException {

		if (cs.converter == null && cs.numComponents == 4)
			return readCmykColor(buffer, offset, endOfData, ff);

		double[] vals = J2C.newDoubleArray(4);
		float[] floatvals = J2C.newFloatArray(4);
		// k is how many numbers checkNumberArray must read: three by default and four for objects
		// whose opcode is 50, 51 or 48. The arrays always have four slots, so the fourth float is
		// whatever the array held when only three numbers are read.
		int k = 3;

		if (ff.opcode == 50 || ff.opcode == 51 || ff.opcode == 48)
			k = 4;

		PDFCommon.checkNumberArray(buffer, endOfData, offset, vals, k, 0);

		floatvals[0] = (float) vals[0];
		floatvals[1] = (float) vals[1];
		floatvals[2] = (float) vals[2];
		floatvals[3] = (float) vals[3];

		return fillRgbFromFloats(floatvals, cs, ff);
	}

	/**
	 * Builds a copy of cs. Scalar fields are copied first. Then each non-null array (name, palette
	 * bytes, domain, range, sizes, samples, c0, c1) is reallocated to its recorded size and
	 * copied, and the function is duplicated through the PdfFunction copy constructor. Null input
	 * returns null. decode, encode, whitePoint, converter and bitsPerSample are not copied, so the
	 * copy holds whatever createColorSpace gives for them.
	 */
	public static PDF_COLORSPACE pdfCopyColorspace(PDF_COLORSPACE cs) {

		PDF_COLORSPACE ncs;

		if (cs == null)
			return null;

		ncs = pdfparse.createColorSpace();

		ncs.c0Size = cs.c0Size;
		ncs.c1Size = cs.c1Size;

		ncs.numComponents = cs.numComponents;
		ncs.decodeSize = cs.decodeSize;
		ncs.domainSize = cs.domainSize;
		ncs.encodeSize = cs.encodeSize;
		ncs.exponent = cs.exponent;

		ncs.objectNumber = cs.objectNumber;
		ncs.numInputs = cs.numInputs;
		ncs.isBlack = cs.isBlack;
		ncs.streamLength = cs.streamLength;
		ncs.rangeSize = cs.rangeSize;
		ncs.samplesLength = cs.samplesLength;
		ncs.sizeCount = cs.sizeCount;
		ncs.functionType = cs.functionType;
		ncs.family = cs.family;

		if (cs.name != null) {
			// name is a zero-terminated byte string; the extra byte copies the terminator with the
			// text.
			int n = J2C.strlen(cs.name) + 1;
			ncs.name = J2C.newByteArray(n);
			J2C.arraycopy(cs.name, 0, ncs.name, 0, n);
		}
		if (cs.palette != null) {
			// ncs comes fresh from createColorSpace. Any palette it already holds is released
			// before a new one replaces it.
			if (ncs.palette != null)
				PDFCommon.pdfFreeBytes(ncs.palette);
			ncs.palette = pdfparse.newPdfPalette();
			ncs.palette.entries = cs.palette.entries;
			ncs.palette.length = cs.palette.length;
			if (cs.palette.data != null) {
				ncs.palette.data = J2C.newByteArray(cs.palette.length);
				J2C.arraycopy(cs.palette.data, 0, ncs.palette.data, 0, cs.palette.length);
			}
		}
		// Each size field is copied again beside its array, so the allocation and the loop bound
		// always use the same count.
		if (cs.domain != null) {
			ncs.domainSize = cs.domainSize;
			ncs.domain = J2C.newDoubleArray(ncs.domainSize);
			for (int i = 0; i < cs.domainSize; i++)
				ncs.domain[i] = cs.domain[i];
		}
		if (cs.range != null) {
			ncs.rangeSize = cs.rangeSize;
			ncs.range = J2C.newDoubleArray(ncs.rangeSize);
			for (int i = 0; i < cs.rangeSize; i++)
				ncs.range[i] = cs.range[i];
		}
		if (cs.sizes != null) {
			ncs.sizeCount = cs.sizeCount;
			ncs.sizes = J2C.newIntArray(ncs.sizeCount);
			for (int i = 0; i < cs.sizeCount; i++)
				ncs.sizes[i] = cs.sizes[i];
		}
		if (cs.samples != null) {
			ncs.samplesLength = cs.samplesLength;
			ncs.samples = J2C.newByteArray(ncs.samplesLength);
			J2C.arraycopy(cs.samples, 0, ncs.samples, 0, cs.samplesLength);
		}
		if (cs.c0 != null) {
			ncs.c0Size = cs.c0Size;
			ncs.c0 = J2C.newDoubleArray(ncs.c0Size);
			for (int i = 0; i < cs.c0Size; i++)
				ncs.c0[i] = cs.c0[i];
		}
		if (cs.c1 != null) {
			ncs.c1Size = cs.c1Size;
			ncs.c1 = J2C.newDoubleArray(ncs.c1Size);
			for (int i = 0; i < cs.c1Size; i++)
				ncs.c1[i] = cs.c1[i];
		}
		if (cs.function != null)
			ncs.function = new PdfFunction(cs.function);

		return ncs;
	}

	/**
	 * Releases each owned array of cs, lets the function finish through onFinish, then frees cs
	 * itself. Null input does nothing. The result is always null, which callers can assign back to
	 * drop their reference. The palette's byte array is released before the palette object that
	 * holds it.
	 */
	public static PDF_COLORSPACE pdfFreeColorspace(PDF_COLORSPACE cs) {

		if (cs == null)
			return null;

		if (cs.name != null)
			PDFCommon.pdfFreeBytes(cs.name);

		if (cs.palette != null) {
			if (cs.palette.data != null)
				PDFCommon.pdfFreeBytes(cs.palette.data);
			PDFCommon.pdfFreeBytes(cs.palette);
		}
		if (cs.domain != null)
			PDFCommon.pdfFreeBytes(cs.domain);
		if (cs.range != null)
			PDFCommon.pdfFreeBytes(cs.range);
		if (cs.sizes != null)
			PDFCommon.pdfFreeBytes(cs.sizes);
		if (cs.samples != null)
			PDFCommon.pdfFreeBytes(cs.samples);
		if (cs.c0 != null)
			PDFCommon.pdfFreeBytes(cs.c0);
		if (cs.c1 != null)
			PDFCommon.pdfFreeBytes(cs.c1);
		if (cs.function != null)
			cs.function.onFinish();

		if (cs.whitePoint != null)
			PDFCommon.pdfFreeBytes(cs.whitePoint);

		J2C.pdfFree(cs);

		return null;
	}

	/**
	 * Rewrites a palette as three bytes per entry. The new buffer is stored in cs.palette.data
	 * before reading starts, so inp must be the old buffer handed in by the caller. The loop walks
	 * inp from offset in steps of numComponents. Gray repeats its byte, RGB copies, and CMYK is
	 * damped and mixed with cmykToRgb's weights (with pdfRound in place of truncation) and floored
	 * at 0. Any other count reads three bytes per entry. Example: CMYK entry 0,0,0,255 gives k1 =
	 * round(140.25) = 140, so each channel is 115.
	 */
	static byte[] convertPaletteToRgb(PDF_COLORSPACE cs, byte[] inp,
			int offset) {

		int nr, ng, nb;
		byte[] out;

		// The output has at least 768 bytes (room for 256 three-byte entries), or palette.length +
		// 10 when that is larger.
		cs.palette.data = out = PDFCommon.pdfNew(cs.palette.length < 768 ? 768 : cs.palette.length + 10);
		int i = offset;
		int k = 0;
		// The loop stops once fewer than numComponents bytes remain before palette.length.
		// Example: length 12 with 4 components runs while i < 9, reading entries at 0, 4 and 8.
		while (i < cs.palette.length - (cs.numComponents - 1)) {
			if (cs.numComponents == 1) {
				byte nk = (byte) (inp[i++] & 0xff);
				nr = nk & 0xff;
				ng = nk & 0xff;
				nb = nk & 0xff;

			} else if (cs.numComponents == 3) {
				nr = inp[i++] & 0xff;
				ng = inp[i++] & 0xff;
				nb = inp[i++] & 0xff;

			} else if (cs.numComponents == 4) {
				int c = J2C.pdfRound((inp[i++] & 0xff) * 0.57);
				int m1 = J2C.pdfRound((inp[i++] & 0xff) * 0.6);
				int y1 = J2C.pdfRound((inp[i++] & 0xff) * 0.5);
				int k1 = J2C.pdfRound((inp[i++] & 0xff) * 0.55);

				nr = (int) (255 - k1 - c * 1.2 - m1 * 0.1 - y1 * 0.223);
				ng = (int) (255 - k1 - m1 * 1.2 - c * 0.39 - y1 * 0.074);
				nb = (int) (255 - k1 - y1 * 1.2 - c * 0.133 - m1 * 0.592);

				if (nr < 0) {
					nr = 0;
				}
				if (ng < 0) {
					ng = 0;
				}
				if (nb < 0) {
					nb = 0;
				}

			} else {
				// a 1024 byte palette carries a leading byte per entry
				if (cs.palette.length == 1024)
					i++;
				nr = inp[i++] & 0xff;
				ng = inp[i++] & 0xff;
				nb = inp[i++] & 0xff;
			}
			out[k++] = (byte) nr;
			out[k++] = (byte) ng;
			out[k++] = (byte) nb;
		}
		// After a CMYK palette is converted, the space reports three components, so
		// readIndexedColor and setColorFromPalette take their three-byte branches.
		if (cs.numComponents == 4)
			cs.numComponents = 3;

		// inp is released here; it is the old palette.data, which was already replaced at the top.
		J2C.pdfFree(inp);

		return out;
	}

	/**
	 * The order matters: convertPaletteToRgb reads the raw bytes that readHexPalette has just
	 * stored in cs.palette.data.
	 */
	static void loadHexPalette(int hival, PDF_COLORSPACE cs, byte[] buffer,
			int offset) {

		readHexPalette(hival, cs, buffer, offset);
		convertPaletteToRgb(cs, cs.palette.data, 0);
	}

	/**
	 * Decodes hex digit pairs from buffer at offset into a new palette of hival × numComponents
	 * bytes. CR, LF and space are skipped between pairs. A zero byte ends the scan early, leaving
	 * the rest of the palette as pdfNew allocated it. Each kept byte is the high nibble, and the
	 * next byte is taken as the low nibble without a whitespace check, so the text "3F" gives
	 * 0x3F. Callers must supply enough digit pairs or a zero terminator, because k has no other
	 * bound.
	 */
	private static void readHexPalette(int hival, PDF_COLORSPACE cs, byte[] buffer,
			int offset) {

		byte ch;
		int i = 0, k = 0;

		cs.palette.entries = hival;
		cs.palette.length = cs.palette.entries * cs.numComponents;
		cs.palette.data = PDFCommon.pdfNew(cs.palette.length);

		while (i < cs.palette.length) {

			ch = buffer[offset + k++];
			if (ch == 0x00)
				break;

			if (ch != 0x0d && ch != 0x0a && ch != 0x20) {
				byte v = (byte) ((byte) (PDFCommon.hexValue((int) ch) << 4)
						| PDFCommon.hexValue((int) buffer[offset + k++]));
				cs.palette.data[i++] = v;
			}
		}
	}

	/**
	 * Copies raw bytes from offset, stopping at endOfData, into a palette of hival × numComponents
	 * bytes. A shorter source leaves the tail as pdfNew allocated it.
	 */
	static void loadBinaryPalette(int hival, PDF_COLORSPACE cs, byte[] buffer,
			int endOfData, int offset) {

		int k = offset;

		cs.palette.entries = hival;
		cs.palette.length = cs.palette.entries * cs.numComponents;
		cs.palette.data = PDFCommon.pdfNew(cs.palette.length);

		for (int i = 0; i < cs.palette.length && k < endOfData; i++)
			cs.palette.data[i] = buffer[k++];
	}

	/**
	 * Loads the decoded stream of object xrefNum and wraps it in a new palette. length is the
	 * total the loader reports through ctotal[0]. entries is not set here, so each caller assigns
	 * it afterwards; cs and xe are not read.
	 */
	static PdfPalette newPaletteFromObject(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, int xrefNum) throws IOException {

		int[] bufsize = J2C.intRetVal();
		int[] ctotal = J2C.intRetVal();

		PdfPalette pal = pdfparse.newPdfPalette();
		pal.data = PDFCommon.loadStreamBytes(xref, xrefNum, null, bufsize, ctotal);

		pal.length = ctotal[0];

		PDFCommon.pdfFreeBytes(bufsize);
		PDFCommon.pdfFreeBytes(ctotal);

		return pal;
	}

	/**
	 * Reads a palette kept as a literal string inside object xrefNum, with the object's stream as
	 * the fallback. It first peeks at 100 bytes for a '(' among the first 30. If one is found, the
	 * object is reread from its start in windows of 2048, 4096 and so on bytes until "endob"
	 * appears. The bytes between '(' and the last ')' before it become the palette. Otherwise
	 * newPaletteFromObject loads the stream. Both paths set entries to hival, convert to RGB and
	 * release the xref entry with next().
	 */
	static void loadPaletteFromStream(int hival, PDF_COLORSPACE cs,
			PdfContext xref, GlyphState xe, int xrefNum) throws IOException {

		int buflen = 100;

		if (cs.palette != null)
			J2C.pdfFree(cs.palette);

		GlyphState dictStart = PdfXrefSection.pdfGetOffset(xref, xrefNum);
		byte[] inbuf = new byte[buflen];

		pdfparse.img_seek_mem(xref.input, dictStart.id, 0);

		if (pdfparse.img_read_mem_ofs(xref.input, inbuf, 0, buflen) > 0) {
			int i;
			for (i = 0; i < 30 && inbuf[i] != '('; i++)
				;

			if (i < 30) {
				boolean endStreamFound = false;
				int startOffset = i + 1;
				buflen = 2048;
				while (!endStreamFound) {
					inbuf = new byte[buflen];
					pdfparse.img_seek_mem(xref.input, dictStart.id, 0);
					int read = pdfparse.img_read_mem_ofs(xref.input, inbuf, 0, buflen);

					if (read > 0) {
						int k;
						// The scan stops seven bytes short of the read count, so the five-byte
						// look-ahead stays inside inbuf.
						for (k = 0; k < read - 7; k++) {
							if (inbuf[k] == 'e' && inbuf[k + 1] == 'n'
									&& inbuf[k + 2] == 'd'
									&& inbuf[k + 3] == 'o'
									&& inbuf[k + 4] == 'b') {
								endStreamFound = true;
								break;
							}
						}
						if (endStreamFound) {
							// Walking back from "endob" finds the closing parenthesis. The
							// string's escape sequences are not decoded; the raw bytes are copied.
							for (; inbuf[k] != ')'; k--)
								;

							int endOfStream = k;

							cs.palette = pdfparse.newPdfPalette();
							cs.palette.data = new byte[k - startOffset];
							System.arraycopy(inbuf, startOffset, cs.palette.data, 0,
									endOfStream - startOffset);
							cs.palette.length = endOfStream - startOffset;

							cs.palette.entries = hival;
							convertPaletteToRgb(cs, cs.palette.data, 0);

							J2C.pdfFree(inbuf);

							dictStart.next();
							return;
						}
						// A read shorter than the window means input ended without "endob", so the
						// loop gives up and the stream fallback below runs.
						if (read < buflen)
							break;
						buflen += 2048;
					} else
						break;
				}
			}
		}

		dictStart.next();

		cs.palette = newPaletteFromObject(cs, xref, xe, xrefNum);
		cs.palette.entries = hival;
		convertPaletteToRgb(cs, cs.palette.data, 0);
		J2C.pdfFree(inbuf);
	}

	/**
	 * Runs a PostScript-style function on nToTransform inputs and pops its results into ff. With
	 * three outputs the stack top is blue, so values are popped in reverse and scaled by 255. With
	 * four outputs, K is added to each of C, M and Y before the sum is taken from 255, capped so a
	 * channel never drops below 0. Example: C 0.2 and K 0.5 give 255 − 178.5 = 76.5 red. Other
	 * output counts leave the colour unchanged. The return value is always 0.
	 */
	static final int evaluateFunctionColor(double[] comps, int nToTransform,
			PdfFunction function, int ncomps, GraphicObject ff) {

		function.execute(comps, nToTransform);

		if (ncomps == 3) {

			PdfFunction.PSDouble val1 = null;
			PdfFunction.PSDouble val2 = null;
			PdfFunction.PSDouble val3 = null;
			try {
				val3 = (PdfFunction.PSDouble) function.pop();
				val2 = (PdfFunction.PSDouble) function.pop();
				val1 = (PdfFunction.PSDouble) function.pop();

				ff.x2 = 255.0 * val1.getDoubleValue();
				ff.y2 = 255.0 * val2.getDoubleValue();
				ff.x3 = 255.0 * val3.getDoubleValue();

			} catch (Exception ex) {

				if (val3 != null) {
					double gray = 255.0 * val3.getDoubleValue();
					ff.x3 = gray;
					ff.x2 = gray;
					ff.y2 = gray;
				}
			}

			J2C.pdfFree(val1);
			J2C.pdfFree(val2);
			J2C.pdfFree(val3);

		} else if (ncomps == 4) {

			PdfFunction.PSDouble val4 = (PdfFunction.PSDouble) function.pop();
			PdfFunction.PSDouble val3 = (PdfFunction.PSDouble) function.pop();
			PdfFunction.PSDouble val2 = (PdfFunction.PSDouble) function.pop();
			PdfFunction.PSDouble val1 = (PdfFunction.PSDouble) function.pop();

			// If any of the four pops returns null, the colour falls back to mid gray 128 in every
			// channel.
			if (val4 != null && val3 != null && val2 != null && val1 != null) {
				double k = val4.getDoubleValue();

				double c = val1.getDoubleValue() * 255.0 + k * 255.0;
				ff.x2 = 255.0 - (c < 255.0 ? c : 255.0);

				double m = val2.getDoubleValue() * 255.0 + k * 255.0;
				ff.y2 = 255.0 - (m < 255.0 ? m : 255.0);

				double y = val3.getDoubleValue() * 255.0 + k * 255.0;
				ff.x3 = 255.0 - (y < 255.0 ? y : 255.0);

				J2C.pdfFree(val1);
				J2C.pdfFree(val2);
				J2C.pdfFree(val3);
				J2C.pdfFree(val4);
			} else {
				ff.x2 = 128.0;
				ff.y2 = 128.0;
				ff.x3 = 128.0;
			}
		}
		// The operand is cleared for every output count, including those that set no colour.
		ff.operand = null;

		return 0;
	}

	/**
	 * Rebuilds an indexed palette whose base is the family-6 space set by
	 * parseSeparationColorspace. Each group of numInputs bytes is scaled to 0..1 and run through
	 * the base function, and three RGB bytes are stored per group. Function type 0 uses
	 * transformComponents, type 2 uses evaluateSingleTint on the first tint, and type 4 uses
	 * evaluateFunctionColor. Other types leave out as allocated. Afterwards palette.length holds
	 * the group count and entries is fixed at 255, whatever hival was.
	 */
	static void mapPaletteThroughBase(PDF_COLORSPACE cs, PDF_COLORSPACE base,
			int hival) {

		int i = 0, k = 0, ngroups = 0, last = 0;

		PdfPalette pal = cs.palette;
		GraphicObject ff = pdfparse.newGraphicObject(null);

		// Example: a 12-byte palette with one input gives 12 groups and a 36-byte output. A
		// palette shorter than one group is taken as 255 groups.
		ngroups = cs.palette.length / base.numInputs;
		if (ngroups < 1)
			ngroups = 255;
		last = ngroups * 3;

		// From here ngroups counts input bytes; it is the loop bound for function types 0 and 2.
		ngroups = ngroups * base.numInputs;
		byte[] out = J2C.newByteArray(last);

		double[] tint = J2C.newDoubleArray(base.numInputs);

		switch (base.functionType) {
		case 0:
			i = 0;
			k = 0;
			while (i < ngroups) {
				for (int m = 0; m < base.numInputs; m++) {
					tint[m] = (pal.data[i + m] & 0xff) / 255.0;
				}
				transformComponents(tint, base, ff);
				out[k] = (byte) ((int) ff.x2 & 0xff);
				out[k + 1] = (byte) ((int) ff.y2 & 0xff);
				out[k + 2] = (byte) ((int) ff.x3 & 0xff);
				i += base.numInputs;
				k += 3;
			}
			break;
		case 2:
			i = 0;
			k = 0;
			while (i < ngroups) {
				for (int m = 0; m < base.numInputs; m++) {
					tint[m] = (pal.data[i + m] & 0xff) / 255.0;
				}
				evaluateSingleTint(tint[0], base, ff);
				out[k] = (byte) ((int) ff.x2 & 0xff);
				out[k + 1] = (byte) ((int) ff.y2 & 0xff);
				out[k + 2] = (byte) ((int) ff.x3 & 0xff);
				i += base.numInputs;
				k += 3;
			}
			break;
		case 4:
			i = 0;
			k = 0;
			// Type 4 bounds its loop by palette.length rather than ngroups.
			while (i < cs.palette.length) {
				for (int m = 0; m < base.numInputs; m++) {
					tint[m] = (pal.data[i + m] & 0xff) / 255.0;
				}
				evaluateFunctionColor(tint, base.numInputs, base.function, base.numComponents, ff);

				out[k] = (byte) ((int) ff.x2 & 0xff);
				out[k + 1] = (byte) ((int) ff.y2 & 0xff);
				out[k + 2] = (byte) ((int) ff.x3 & 0xff);
				i += base.numInputs;
				k += 3;
			}
			break;
		default:
			break;
		}

		// ngroups is recomputed as a group count. palette.length therefore counts entries, while
		// data holds three bytes per entry.
		ngroups = cs.palette.length / base.numInputs;

		if (cs.palette != null)
			J2C.pdfFree(cs.palette);
		cs.palette = pdfparse.newPdfPalette();
		cs.palette.data = out;
		cs.palette.length = ngroups;
		cs.palette.entries = 255;

		J2C.pdfFree(ff);
		J2C.pdfFree(tint);
	}

	/**
	 * Same conversion as mapPaletteThroughBase for a base of family 7, set by
	 * parseDeviceNColorspace. Only function types 0 and 4 are evaluated. There is no fallback to
	 * 255 groups, so a palette shorter than one group yields an empty output with length 0.
	 */
	static void mapPaletteBytes(PDF_COLORSPACE cs, PDF_COLORSPACE base,
			int hival) {

		int i = 0, k = 0, ngroups = 0, last = 0;

		PdfPalette pal = cs.palette;
		GraphicObject ff = pdfparse.newGraphicObject(null);

		ngroups = cs.palette.length / base.numInputs;
		last = ngroups * 3;

		ngroups = ngroups * base.numInputs;
		byte[] out = J2C.newByteArray(last);

		double[] tint = J2C.newDoubleArray(base.numInputs);

		switch (base.functionType) {
		case 0:
			k = 0;
			for (i = 0; i < ngroups;) {
				for (int m = 0; m < base.numInputs; m++) {
					tint[m] = (pal.data[i + m] & 0xff) / 255.0;
				}
				transformComponents(tint, base, ff);
				out[k] = (byte) ((int) ff.x2 & 0xff);
				out[k + 1] = (byte) ((int) ff.y2 & 0xff);
				out[k + 2] = (byte) ((int) ff.x3 & 0xff);
				i += base.numInputs;
				k += 3;
			}
			break;
		case 4:
			i = 0;
			k = 0;
			while (i < cs.palette.length) {

				for (int m = 0; m < base.numInputs; m++) {
					tint[m] = (pal.data[i + m] & 0xff) / 255.0;
				}
				evaluateFunctionColor(tint, base.numInputs, base.function, base.numComponents, ff);

				out[k] = (byte) ((int) ff.x2 & 0xff);
				out[k + 1] = (byte) ((int) ff.y2 & 0xff);
				out[k + 2] = (byte) ((int) ff.x3 & 0xff);
				i += base.numInputs;
				k += 3;
			}
			break;
		default:
			break;
		}

		ngroups = cs.palette.length / base.numInputs;

		if (cs.palette != null)
			J2C.pdfFree(cs.palette);
		cs.palette = pdfparse.newPdfPalette();
		cs.palette.data = out;
		cs.palette.length = ngroups;
		cs.palette.entries = 255;

		J2C.pdfFree(ff);
		J2C.pdfFree(tint);
	}

	/**
	 * Parses an /Indexed space: base, hival, then the lookup. offset points at the '/' of the
	 * name; i++ and skipToken step over it. The base is parsed into a scratch space whose
	 * component count cs takes. hival + 1 is the entry count, so hival 255 with an RGB base means
	 * 256 entries and 768 palette bytes. Returns the offset past the closing ']', or -1 when the
	 * base fails.
	 */
	static int parseIndexedColorspace(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, byte[] buffer, int i, int endOfData)
			throws IOException {
		int hival = 0;
		PDF_COLORSPACE base = pdfparse.createColorSpace();
		cs.family = 4;
		int tok;
		i++;

		tok = PDFCommon.skipToken(buffer, endOfData, i);
		tok = PDFCommon.skipWhitespace(buffer, endOfData, tok);

		if (((i = parseColorspace(base, xref, xe, buffer, tok, endOfData)) < 0)) {
			pdfFreeColorspace(base);
			return -1;
		}
		cs.numComponents = base.numComponents;
		tok = PDFCommon.skipWhitespace(buffer, endOfData, i);
		hival = PDFCommon.parseInt(buffer, endOfData, tok) + 1;

		tok = PDFCommon.skipToken(buffer, endOfData, tok);
		tok = PDFCommon.skipWhitespace(buffer, endOfData, tok);

		// A hex string is decoded and then decrypted with the space's object number, when the file
		// is encrypted and the space came from an indirect object. It is then converted to RGB.
		// Decryption has to come first, because it works on the raw bytes.
		if (buffer[tok] == '<') {

			readHexPalette(hival, cs, buffer, tok + 1);
			if (xref.encryption != 0 && cs.objectNumber != 0) {
				PdfEncryption.decrypt(xref, cs.objectNumber,
						cs.palette.data, 0, cs.palette.length);
			}
			convertPaletteToRgb(cs, cs.palette.data, 0);
			tok = PDFCommon.indexOfByte(buffer, endOfData, tok, '>');
		} else if (buffer[tok] == '(') {

			// A literal string is unescaped in place within buffer, and start + ofs becomes the
			// end bound of the copy. This branch decrypts only when the encryption revision is at
			// least 2.
			int start = tok + 1;
			int ofs = PDFCommon.pdfDecodeStringAscii(buffer, endOfData, start,
					buffer, endOfData, start);
			loadBinaryPalette(hival, cs, buffer, start + ofs, start);
			if (xref.encryption != 0 && cs.objectNumber != 0 && xref.encryptionRevision >= 2) {
				PdfEncryption.decrypt(xref, cs.objectNumber, cs.palette.data, 0,
						cs.palette.length);
			}
			convertPaletteToRgb(cs, cs.palette.data, 0);

		} else {
			// Otherwise the lookup is an object reference. For bases of family 6 or 7 the stream
			// is loaded and pushed through the base function. Any other base has its palette read
			// by loadPaletteFromStream, which also converts it to RGB.
			int num = PDFCommon.parseInt(buffer, endOfData, tok);
			switch (base.family) {
			case 6:
				cs.palette = newPaletteFromObject(cs, xref, xe, num);
				mapPaletteThroughBase(cs, base, hival);
				break;
			case 7:
				cs.palette = newPaletteFromObject(cs, xref, xe, num);
				mapPaletteBytes(cs, base, hival);
				break;
			default:
				loadPaletteFromStream(hival, cs, xref, xe, num);
				break;
			}
			tok = PDFCommon.indexOfByte(buffer, endOfData, tok, 'R');
		}
		// base is released once parsing ends. The mapping helpers use base.function only during
		// their call, and cs keeps only copied values from it.
		pdfFreeColorspace(base);
		i = PDFCommon.indexOfByte(buffer, endOfData, tok, ']');
		i = PDFCommon.offsetAfter(i);

		return i;
	}

	/**
	 * Reads the function dictionary at functionEntry into cs. /Domain and /Range are each sized 2
	 * × numComponents, but only two numbers are parsed into each. A type 4 function stops after
	 * these. Other types continue with /Decode (dropped to null when absent), a one-entry /Size,
	 * /Length, a two-number /Encode and the sample stream. A negative /Length returns before
	 * /Encode and the samples are read.
	 */
	static void loadSampledFunctionData(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, int vindex, byte[] buffer, int endOfData,
			GlyphState functionEntry, int functionType) throws IOException {

		PDF_KEY pk = pdfparse.newPdfKey();

		cs.domainSize = 2 * cs.numComponents;
		if (cs.domain != null)
			J2C.pdfFree(cs.domain);

		cs.domain = J2C.newDoubleArray(cs.domainSize);

		PDFCommon.parseObject(xref, buffer, endOfData, functionEntry, "/Domain", pk,
				true, 0);

		if (pk.data != null) {
			PDFCommon.checkNumberArray(pk.data, pk.length, 1, cs.domain, 2, 0);
			PDFCommon.pdfClearPdfKey(pk);
		}

		cs.rangeSize = 2 * cs.numComponents;
		if (cs.range != null)
			J2C.pdfFree(cs.range);

		cs.range = J2C.newDoubleArray(cs.rangeSize);

		PDFCommon.parseObject(xref, buffer, endOfData, functionEntry, "/Range", pk,
				true, 0);
		if (pk.data != null) {
			PDFCommon.checkNumberArray(pk.data, pk.length, 1, cs.range, 2, 0);
			PDFCommon.pdfClearPdfKey(pk);
		}

		// parseDeviceNColorspace calls this with type 4 before loadPostScriptFunction, so only the
		// domain and range are needed here.
		if (functionType == 4) {

			PDFCommon.pdfFreePdfKey(pk);
			return;
		}

		cs.decodeSize = 2 * cs.numComponents;
		cs.decode = J2C.newDoubleArray(cs.decodeSize);

		if (PDFCommon.parseObject(xref, buffer, endOfData, functionEntry,
				"/Decode", pk, true, 0) < 0) {
			J2C.pdfFree(cs.decode);
			cs.decode = null;
		} else {
			// The number count for /Decode is the streamLength cs holds at this point, because
			// /Length is read only further down.
			PDFCommon.checkNumberArray(pk.data, pk.length, 1, cs.decode, cs.streamLength, 0);
			PDFCommon.pdfClearPdfKey(pk);
		}

		cs.sizeCount = 1;
		cs.sizes = J2C.newIntArray(cs.sizeCount);

		PDFCommon.parseObject(xref, null, 0, functionEntry, "/Size", pk, true, 0);

		if (pk.data != null) {
			PDFCommon.parseIntArray(pk.data, pk.length, 0, cs.sizes, 1, 0);
			PDFCommon.pdfClearPdfKey(pk);
		}

		cs.streamLength = PDFCommon.parseObjectAsInt(xref, null, 0, functionEntry,
				"/Length", pk, true);

		if (cs.streamLength < 0) {
			PDFCommon.pdfFreePdfKey(pk);
			return;
		}

		cs.encodeSize = 2;
		cs.encode = J2C.newDoubleArray(cs.encodeSize);

		PDFCommon.parseObject(xref, buffer, endOfData, functionEntry,
				"/Encode", pk, true, 0);
		if (pk.data != null) {
			PDFCommon.checkNumberArray(pk.data, pk.length, 1, cs.encode, 2, 0);
			PDFCommon.pdfClearPdfKey(pk);
		}

		int[] bufsize = J2C.newIntArray(1);
		int[] ctotal = J2C.newIntArray(1);

		cs.samples = PDFCommon.loadStreamBytes(xref, vindex, functionEntry, bufsize, ctotal);
		cs.samplesLength = ctotal[0];

		J2C.pdfFree(bufsize);
		J2C.pdfFree(ctotal);
	}

	/**
	 * Reads a type 0 sampled function. Parsed in order: /Size with one entry per input, /Length,
	 * /Domain (two numbers per input), /Range (two per output), /Encode and /Decode (each dropped
	 * to null when absent), the sample bytes, and /BitsPerSample, which defaults to 8.
	 * transformComponents later indexes these arrays. For example, 1 input, 3 outputs and /Size
	 * [256] address sample bytes at round(t × 255) × 3. Returns the /Decode result, or the /Size
	 * result when /Length is negative.
	 */
	static int loadSampledFunction(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, int vindex, byte[] streamParams, int offset,
			GlyphState functionEntry) throws IOException {

		PDF_KEY pk = pdfparse.newPdfKey();
		int retCode = 0;

		int numFuncs = cs.numInputs;
		cs.sizeCount = numFuncs;
		cs.sizes = J2C.newIntArray(cs.sizeCount);

		retCode = PDFCommon.parseObject(xref, null, 0, functionEntry, "/Size", pk, true, 0);

		if (pk.data != null) {
			retCode = PDFCommon.parseIntArray(pk.data, pk.length, 0, cs.sizes, numFuncs, 0);
			PDFCommon.pdfClearPdfKey(pk);
		}

		cs.streamLength = PDFCommon.parseObjectAsInt(xref, null, 0, functionEntry,
				"/Length", pk, true);

		// A negative /Length ends the load before the domain, range and samples are set.
		if (cs.streamLength < 0) {
			PDFCommon.pdfFreePdfKey(pk);
			return retCode;
		}

		int m = 2 * cs.numInputs;
		cs.domainSize = m;

		if (cs.domain != null)
			J2C.pdfFree(cs.domain);

		cs.domain = J2C.newDoubleArray(cs.domainSize);
		PDFCommon.parseObject(xref, streamParams, offset, functionEntry, "/Domain", pk, true, 0);
		PDFCommon.checkNumberArray(pk.data, pk.length, 1, cs.domain, m, 0);
		PDFCommon.pdfClearPdfKey(pk);

		int rangeCount;
		cs.rangeSize = rangeCount = 2 * cs.numComponents;

		if (cs.range != null)
			J2C.pdfFree(cs.range);

		cs.range = J2C.newDoubleArray(cs.rangeSize);

		PDFCommon.parseObject(xref, streamParams, offset, functionEntry, "/Range", pk, true, 0);

		if (pk.data != null) {
			PDFCommon.checkNumberArray(pk.data, pk.length, 1, cs.range, rangeCount, 0);
			PDFCommon.pdfClearPdfKey(pk);
		}

		int encodeCount = 2 * cs.numInputs;
		cs.encode = J2C.newDoubleArray(encodeCount);

		if (PDFCommon.parseObject(xref, streamParams, offset, functionEntry,
				"/Encode", pk, true, 0) < 0) {

			J2C.pdfFree(cs.encode);
			cs.encode = null;
		} else {
			PDFCommon.checkNumberArray(pk.data, pk.length, 1, cs.encode, encodeCount, 0);
			PDFCommon.pdfClearPdfKey(pk);
		}

		int decodeCount = 2 * cs.numComponents;
		cs.decode = J2C.newDoubleArray(decodeCount);

		int decodeRet = PDFCommon.parseObject(xref, streamParams, offset, functionEntry,
				"/Decode", pk, true, 0);

		if (decodeRet < 0) {
			J2C.pdfFree(cs.decode);
			cs.decode = null;
		} else {
			decodeRet = PDFCommon.checkNumberArray(pk.data, pk.length, 1, cs.decode, decodeCount, 0);
			PDFCommon.pdfClearPdfKey(pk);
		}

		int[] bufsize = J2C.newIntArray(1);
		int[] ctotal = J2C.newIntArray(1);

		cs.samples = PDFCommon.loadStreamBytes(xref, vindex, functionEntry, bufsize, ctotal);
		cs.samplesLength = ctotal[0];

		J2C.pdfFree(bufsize);
		J2C.pdfFree(ctotal);

		PDFCommon.pdfClearPdfKey(pk);
		cs.bitsPerSample = PDFCommon.parseObjectAsInt(xref, streamParams, offset, functionEntry, "/BitsPerSample", pk, true);

		if (cs.bitsPerSample < 0)
			cs.bitsPerSample = 8;

		PDFCommon.pdfFreePdfKey(pk);

		return decodeRet;
	}

	/**
	 * Reads a type 2 exponential function. /C0 and /C1 are each sized to numComponents, and a key
	 * that is absent leaves its array unset. /N is read with parseInt into the integer exponent
	 * that evaluateSingleTint uses as a loop count. Returns the /N lookup result.
	 */
	static int loadExponentialFunction(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, int pkey, byte[] streamParams, int offset,
			GlyphState functionEntry) throws IOException {
		int retCode = 0;
		PDF_KEY pk = pdfparse.newPdfKey();

		PDFCommon.parseObject(xref, streamParams, offset, functionEntry, "/C0", pk, true, 0);

		if (pk.data != null) {

			cs.c0Size = cs.numComponents;
			cs.c0 = J2C.newDoubleArray(cs.c0Size);

			PDFCommon.checkNumberArray(pk.data, pk.length, 1, cs.c0, cs.c0Size, 0);
			PDFCommon.pdfClearPdfKey(pk);

		}

		PDFCommon.parseObject(xref, streamParams, offset, functionEntry, "/C1", pk, true, 0);

		if (pk.data != null) {

			cs.c1Size = cs.numComponents;
			cs.c1 = J2C.newDoubleArray(cs.c1Size);

			PDFCommon.checkNumberArray(pk.data, pk.length, 1, cs.c1, cs.c1Size, 0);
			PDFCommon.pdfClearPdfKey(pk);

		}

		retCode = PDFCommon.parseObject(xref, streamParams, offset, functionEntry, "/N", pk, true, 0);

		if (pk.data != null) {
			cs.exponent = PDFCommon.parseInt(pk.data, pk.length, 0);
			PDFCommon.pdfClearPdfKey(pk);
		}

		PDFCommon.pdfFreePdfKey(pk);

		return retCode;
	}

	/**
	 * Type 3 functions are not loaded. The -1 becomes parseSeparationColorspace's result.
	 */
	static int loadUnsupportedFunction(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, int vindex, byte[] streamParams, int offset,
			GlyphState functionEntry) {
		return -1;
	}

	/**
	 * Builds a PdfFunction from the decoded stream bytes of object vindex. The raw buffer and the
	 * size holders are released once the function exists. Always returns 0.
	 */
	static int loadPostScriptFunction(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, int vindex, byte[] streamParams, int offset, GlyphState functionEntry) throws IOException {

		int[] bufsize = J2C.newIntArray(1);
		int[] ctotal = J2C.newIntArray(1);

		byte[] rbuff = PDFCommon.loadStreamBytes(xref, vindex, functionEntry, bufsize, ctotal);

		cs.function = new PdfFunction(rbuff, ctotal[0], 0);

		J2C.pdfFree(rbuff);
		J2C.pdfFree(bufsize);
		J2C.pdfFree(ctotal);

		return 0;
	}

	/**
	 * Parses a /Separation space: colorant name, alternate space, tint transform. The name token
	 * is stored zero-terminated, and isBlack is set when it is /Black. The alternate space is
	 * parsed into a scratch base, and its component count and converter are shared with cs. The
	 * tint function is then located, its /FunctionType, /Domain and /Range are read, and the
	 * matching loader runs. Returns the loader's result, or -1 when the base fails or the type is
	 * not 0, 2, 3 or 4.
	 */
	static int parseSeparationColorspace(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, byte[] buffer, int i, int endOfData)
			throws IOException {

		int dsamapLen = 0;
		int vindex = 0;
		boolean arrayStart = false;
		boolean nativeParsing = false;

		cs.family = 6;
		cs.numInputs = 1;

		int tok, tok1;
		tok = PDFCommon.skipToNextToken(buffer, endOfData, i);
		tok1 = tok;

		// A name wrapped in '[' … ']' is accepted; the closing bracket is skipped before the
		// alternate space is parsed.
		if (buffer[tok] == '[') {
			arrayStart = true;
			tok = tok1 = PDFCommon.skipWhitespace(buffer, endOfData, tok1 + 1);
		}

		int colonPos = PDFCommon.skipToNextToken(buffer, endOfData, tok);

		int tlen = colonPos - tok1;
		cs.name = PDFCommon.pdfNew(tlen + 1);
		J2C.arraycopy(buffer, tok1, cs.name, 0, tlen);

		cs.name[tlen] = 0;

		if (!PDFCommon.matchesAt(cs.name, 0, -1, "/Black"))
			cs.isBlack = 1;
		else if (PDFCommon.isDigit(cs.name[0])) {
			nativeParsing = true;

			GlyphState nameEntry = PdfXrefSection.pdfGetOffset(xref, PDFCommon.parseInt(cs.name, -1, 0));
			if (nameEntry != null) {

				byte[] localBuff = J2C.newByteArray(2561);

				pdfparse.img_seek_mem(xref.input, nameEntry.id, 0);
				pdfparse.img_read_mem_ofs(xref.input, localBuff, 0, 2560);
				nameEntry.next();
				int k;
				for (k = 0; k < 2560; k++) {
					if (localBuff[k] == 'o' && localBuff[k + 1] == 'b' && localBuff[k + 2] == 'j') {
						k += 3;
						break;
					}
				}
				while (localBuff[k] == '\r' || localBuff[k] == '\n' || localBuff[k] == ' ')
					k++;

				if (!PDFCommon.matchesAt(localBuff, k, -1, "/Black"))
					cs.isBlack = 1;
				J2C.pdfFree(localBuff);
			}
		}

		if (arrayStart) {
			colonPos = PDFCommon.indexOfByte(buffer, endOfData, colonPos, ']');
			colonPos++;
		}

		PDF_COLORSPACE base = pdfparse.createColorSpace();
		// For a name given by reference, two more tokens (the generation number and R) are skipped
		// before the alternate space.
		if (nativeParsing)
			colonPos = PDFCommon.skipToNextToken(buffer, endOfData,
					PDFCommon.skipToNextToken(buffer, endOfData, colonPos));

		if ((i = parseColorspace(base, xref, xe, buffer, colonPos, endOfData)) < 0) {
			pdfFreeColorspace(base);
			return -1;
		}

		cs.numComponents = base.numComponents;
		cs.converter = base.converter;

		tok = PDFCommon.skipWhitespace(buffer, endOfData, i);
		// A Lab alternate (family 10, set by parseLabColorspace) passes its white point X and Z
		// on. The defaults 0.9505 and 1.089 match those in labToRgb.
		if (base.family == 10) {
			cs.whitePoint = J2C.newDoubleArray(2);
			if (base.whitePoint != null) {
				cs.whitePoint[0] = base.whitePoint[0];
				cs.whitePoint[1] = base.whitePoint[1];
			} else {
				cs.whitePoint[0] = 0.9505;
				cs.whitePoint[1] = 1.089;
			}
		}

		GlyphState functionEntry;
		byte[] dsamap;
		// Anything but '<' or '[' here is a reference. Its object number is kept in vindex for
		// stream loading, and getObjectByNumber supplies the entry. An inline dictionary is
		// instead copied from i to endOfData into dsamap, with an entry whose id is 0, so the key
		// lookups below parse dsamap.
		if (buffer[tok] != '<' && buffer[tok] != '[') {

			vindex = PDFCommon.parseInt(buffer, endOfData, tok);

			functionEntry = PDFCommon.getObjectByNumber(xref, buffer, endOfData, tok);
			dsamap = null;

		} else {

			if (i < 0) {
				pdfFreeColorspace(base);
				return -1;
			}

			dsamapLen = endOfData - i;
			dsamap = new byte[dsamapLen];
			J2C.arraycopy(buffer, i, dsamap, 0, dsamapLen);

			functionEntry = new GlyphState();
			functionEntry.id = 0;
		}

		PDF_KEY pk = pdfparse.newPdfKey();

		// dsamap is cut at its first zero byte, so key lookups stop at any terminator in the
		// copied text.
		if (dsamap != null && J2C.strlen(dsamap) < dsamapLen)
			dsamapLen = J2C.strlen(dsamap);

		cs.functionType = PDFCommon.parseObjectAsInt(xref, dsamap, dsamapLen, functionEntry, "/FunctionType", pk, true);

		// Separation has one input, so /Domain holds one pair. /Range holds a pair for each output
		// component of the alternate space.
		cs.domainSize = 2;
		if (cs.domain != null)
			J2C.pdfFree(cs.domain);

		cs.domain = J2C.newDoubleArray(cs.domainSize);

		PDFCommon.parseObject(xref, dsamap, dsamapLen, functionEntry, "/Domain", pk, true, 0);
		PDFCommon.checkNumberArray(pk.data, pk.length, 1, cs.domain, cs.domainSize, 0);
		PDFCommon.pdfClearPdfKey(pk);

		int j;
		cs.rangeSize = j = 2 * cs.numComponents;

		if (cs.range != null)
			J2C.pdfFree(cs.range);

		cs.range = J2C.newDoubleArray(cs.rangeSize);

		PDFCommon.parseObject(xref, dsamap, dsamapLen, functionEntry, "/Range", pk, true, 0);
		if (pk.data != null) {
			PDFCommon.checkNumberArray(pk.data, pk.length, 1, cs.range, j, 0);
			PDFCommon.pdfClearPdfKey(pk);
		}

		i = -1;

		switch (cs.functionType) {
		case 0:
			i = loadSampledFunction(cs, xref, xe, vindex, dsamap, dsamapLen,
					functionEntry);
			break;
		case 2:
			i = loadExponentialFunction(cs, xref, xe, vindex, dsamap, dsamapLen,
					functionEntry);
			break;
		case 3:
			i = loadUnsupportedFunction(cs, xref, xe, vindex, dsamap, dsamapLen,
					functionEntry);
			break;
		case 4:
			i = loadPostScriptFunction(cs, xref, xe, vindex, dsamap, dsamapLen,
					functionEntry);
			break;
		default:
			break;
		}

		PDFCommon.pdfFreePdfKey(pk);

		if (functionEntry != null)
			functionEntry.next();

		pdfFreeColorspace(base);

		J2C.pdfFree(dsamap);

		return i;
	}

	/**
	 * Parses a /DeviceN space: names array, alternate space, tint transform. numInputs counts the
	 * '/' characters inside the names array, so [/Cyan /Magenta] gives 2. Only the first name is
	 * stored in cs.name and tested for /Black. The alternate space after ']' is parsed into a
	 * scratch base, whose component count and converter cs shares. A type 0 function goes to
	 * loadSampledFunction. Type 4 reads domain and range first, then builds the PostScript
	 * function. Returns the offset past the next ']' after the function.
	 */
	static int parseDeviceNColorspace(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, byte[] imgbuf, int offset, int endOfColorspace)
			throws IOException {

		GlyphState functionEntry;
		byte[] dsamap;
		int dsamapLen = 0;
		int vindex = 0;

		cs.family = 7;
		int m = PDFCommon.skipToNextToken(imgbuf, endOfColorspace, offset);
		cs.numInputs = 0;
		int nameStart = m;
		if (imgbuf[m] == '[') {
			for (int k = m; imgbuf[k] != ']' && k < endOfColorspace; k++) {
				if (imgbuf[k] == '/')
					cs.numInputs++;
			}
			m = nameStart = PDFCommon.skipWhitespace(imgbuf, endOfColorspace, nameStart + 1);
		}

		int nameEnd = PDFCommon.skipToNextToken(imgbuf, endOfColorspace, m);
		int nameLength = nameEnd - nameStart;
		cs.name = PDFCommon.pdfNew(nameLength + 1);
		J2C.arraycopy(imgbuf, nameStart, cs.name, 0, nameLength);

		cs.name[nameLength] = 0;

		if (!PDFCommon.matchesAt(cs.name, 0, -1, "/Black"))
			cs.isBlack = 1;

		int baseOffset = PDFCommon.indexOfByte(imgbuf, endOfColorspace, nameEnd, ']');
		baseOffset++;

		PDF_COLORSPACE base = pdfparse.createColorSpace();

		int roffset = parseColorspace(base, xref, xe, imgbuf, baseOffset, endOfColorspace);
		if (roffset < 0) {
			pdfFreeColorspace(base);
			return -1;
		}

		cs.numComponents = base.numComponents;
		cs.converter = base.converter;

		m = PDFCommon.skipWhitespace(imgbuf, endOfColorspace, roffset);

		// A reference keeps its number in vindex. An inline dictionary is not copied: imgbuf
		// itself is searched from roffset onward through an entry with that id.
		if (imgbuf[m] != '<') {

			vindex = PDFCommon.parseInt(imgbuf, endOfColorspace, m);

			functionEntry = PDFCommon.getObjectByNumber(xref, imgbuf, endOfColorspace, m);
			dsamap = null;
		} else {
			if (roffset < 0) {
				pdfFreeColorspace(base);
				return -1;
			}

			dsamap = imgbuf;
			functionEntry = new GlyphState();
			functionEntry.id = roffset;
			dsamapLen = endOfColorspace - functionEntry.id;
		}

		PDF_KEY pk = pdfparse.newPdfKey();
		PDF_KEY fpk = pdfparse.newPdfKey();

		// /FunctionType is read from object vindex loaded into pk and looked up through
		// functionEntry; with an inline dictionary vindex is still 0.
		PDFCommon.loadObjectIntoKey(xref, xref.xrefTable, vindex, pk);
		cs.functionType = PDFCommon.parseObjectAsInt(xref, pk.data, pk.length, functionEntry, "/FunctionType",
				fpk, true);

		switch (cs.functionType) {
		case 0:
			loadSampledFunction(cs, xref, xe, vindex, dsamap, dsamapLen,
					functionEntry);
			break;

		case 4:
			loadSampledFunctionData(cs, xref, xe, vindex, dsamap,
					dsamapLen, functionEntry, cs.functionType);
			loadPostScriptFunction(cs, xref, xe, vindex, dsamap, dsamapLen, functionEntry);
			break;
		default:
			break;
		}

		if (functionEntry != null)
			functionEntry.next();

		PDFCommon.pdfFreePdfKey(pk);
		PDFCommon.pdfFreePdfKey(fpk);
		pdfFreeColorspace(base);

		while (imgbuf[m] != ']' && m < endOfColorspace)
			m++;
		m++;

		return m;
	}

	/**
	 * Parses a /Pattern space with an underlying base. The family is 5, the code
	 * parseEmptyColorspace also uses. After the name, if at least seven bytes remain and the next
	 * token is not "endobj", the base is parsed and its component count and palette are copied
	 * into cs. cs.palette and base.palette must already exist. With no base, cs gets three
	 * components and an empty palette. Returns the offset after the base, or -1 when no base is
	 * parsed.
	 */
	static int parsePatternColorspace(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, byte[] imgbuf, int offset, int endOfColorspace)
			throws IOException {
		int colonPos = -1;
		PDF_COLORSPACE base = null;
		cs.family = 5;

		offset = PDFCommon.skipToNextToken(imgbuf, endOfColorspace, offset);

		if (offset + 6 < endOfColorspace) {
			boolean noAltConversion = !PDFCommon.matchesAt(imgbuf, offset,
					-1, "endobj");

			if (offset > -1 && !noAltConversion) {
				base = pdfparse.createColorSpace();
				colonPos = parseColorspace(base, xref, xe, imgbuf, offset,
						endOfColorspace);
				if (colonPos < 0) {
					pdfFreeColorspace(base);
					return -1;
				}

				cs.numComponents = base.numComponents;

				cs.palette.entries = base.palette.entries;
				cs.palette.length = base.palette.length;
				if (base.palette.length > 0) {
					cs.palette.data = J2C.newByteArray(cs.palette.length);
					J2C.arraycopy(base.palette.data, 0, cs.palette.data, 0, base.palette.length);
				} else
					cs.palette.data = null;

				// base.palette is detached so that pdfFreeColorspace below does not release it.
				base.palette = null;
			}

			if (base != null)
				cs.numComponents = base.numComponents;
			else
				cs.numComponents = 3;

			// When base still owns a palette, its entries and bytes are copied; otherwise entries
			// and length are set to 0.
			if (base != null && base.palette != null) {
				cs.palette.entries = base.palette.entries;
				cs.palette.length = base.palette.length;

				if (base.palette.length > 0) {

					cs.palette.data = J2C.newByteArray(cs.palette.length);
					J2C.arraycopy(base.palette.data, 0, cs.palette.data, 0, base.palette.length);

				} else
					cs.palette.data = null;
			} else {
				cs.palette.entries = 0;
				cs.palette.length = 0;
			}
			if (base != null)
				base.palette = null;
			pdfFreeColorspace(base);
		}

		return colonPos;
	}

	/**
	 * Handles a bare /Pattern name: family 5 with zero components. parsePatternResource then reads
	 * no colour numbers before the pattern name. The two token skips move only the local offset,
	 * and the result is always -1.
	 */
	static int parseEmptyColorspace(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, byte[] imgbuf, int offset, int endOfColorspace)
			throws IOException {
		int colonPos = -1;
		cs.family = 5;

		offset = PDFCommon.skipToNextToken(imgbuf, endOfColorspace, offset);
		offset = PDFCommon.skipToNextToken(imgbuf, endOfColorspace, offset);

		cs.numComponents = 0;

		return colonPos;
	}

	/**
	 * For families 4 to 7 (indexed, pattern, Separation and DeviceN, as set by their parsers),
	 * forces one bit per component and recomputes bitsPerPixel from the component count. Families
	 * 6 and 7 with more than one component, say 3 giving 3 bits per pixel, are flagged for
	 * expansion. A null image or colour space is ignored.
	 */
	static void configureImageColorspace(PdfImage ii) {

		if (ii == null)
			return;

		if (ii.colorSpace == null)
			return;

		if (ii.colorSpace.family == 4 || ii.colorSpace.family == 5 || ii.colorSpace.family == 6
				|| ii.colorSpace.family == 7) {
			ii.bitsPerComponent = 1;
			ii.bitsPerPixel = ii.components * ii.bitsPerComponent;

			if ((ii.colorSpace.family == 6 || ii.colorSpace.family == 7)
					&& ii.bitsPerPixel != 1)
				ii.needsExpansion = 1;
		}
	}

	/**
	 * Sets family 2 with three components. i++ steps over the '/' and skipToken over the rest of
	 * the name, and the offset past the name is returned.
	 */
	static int parseDeviceRgb(PDF_COLORSPACE cs, PdfContext xref, GlyphState xe,
			byte[] buffer, int i, int endOfData) {
		cs.family = 2;
		cs.numComponents = 3;
		i++;
		i = PDFCommon.skipToken(buffer, endOfData, i);

		return i;
	}

	/**
	 * Parses a /Lab space to take its /WhitePoint, either from an object reference or from an
	 * inline dictionary. Only X and Z (elements 0 and 2) are kept, because labToRgb scales just
	 * those two. Family 10 makes setColor use readLabColor. Returns one past the closing ']'. An
	 * unknown object number returns the offset of that number instead.
	 */
	static int parseLabColorspace(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, byte[] imgbuf, int offset, int endOfColorspace)
			throws IOException {
		int offset2;
		PDF_KEY pk;
		double[] whitePoint;

		cs.family = 10;
		cs.numComponents = 3;

		// The +4 skips the four bytes of "/Lab".
		if (imgbuf[offset] == '/' && imgbuf[offset + 1] == 'L')
			offset += 4;
		offset2 = PDFCommon.skipWhitespace(imgbuf, endOfColorspace, offset);
		if (PDFCommon.isDigit(imgbuf[offset2])) {

			int vindex = PDFCommon.parseInt(imgbuf, endOfColorspace, offset2);

			if (vindex > 0) {

				GlyphState xrefEntry = PdfXrefSection.pdfGetOffset(xref, vindex);

				if (xrefEntry == null)
					return offset2;
				pk = pdfparse.newPdfKey();

				if (PDFCommon.parseObject(xref, null, 0, xrefEntry, "/WhitePoint", pk, true,
						0) == 0) {
					whitePoint = J2C.newDoubleArray(3);
					PDFCommon.checkNumberArray(pk.data, pk.length, 1, whitePoint, 3, 0);
					cs.whitePoint = J2C.newDoubleArray(2);
					cs.whitePoint[0] = whitePoint[0];
					cs.whitePoint[1] = whitePoint[2];
				}

				PDFCommon.pdfFreePdfKey(pk);
				xrefEntry.next();
			}

			while (offset2 < endOfColorspace && imgbuf[offset2] != ']')
				offset2++;

		} else {

			pk = pdfparse.newPdfKey();

			if (PDFCommon.parseObject(xref, imgbuf, endOfColorspace, null,
					"/WhitePoint", pk, true, 0) == 0) {
				whitePoint = J2C.newDoubleArray(3);
				PDFCommon.checkNumberArray(pk.data, pk.length, 1, whitePoint, 3, 0);
				cs.whitePoint = J2C.newDoubleArray(2);
				cs.whitePoint[0] = whitePoint[0];
				cs.whitePoint[1] = whitePoint[2];
			}
			PDFCommon.pdfFreePdfKey(pk);

			while (offset2 < endOfColorspace && imgbuf[offset2] != '>')
				offset2++;
			while (offset2 < endOfColorspace && imgbuf[offset2] != ']')
				offset2++;
		}

		return offset2 + 1;
	}

	/**
	 * Sets family 9 with three components and only skips the parameters; no dictionary value is
	 * read. The +7 skips the seven bytes of "/CalRGB". A reference is skipped to ']', and an
	 * inline dictionary to '>' and then ']'. Returns one past the ']'.
	 */
	static int parseCalRgbColorspace(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, byte[] imgbuf, int offset, int endOfColorspace) {
		cs.family = 9;
		cs.numComponents = 3;

		if (imgbuf[offset] == '/' && imgbuf[offset + 1] == 'C')
			offset += 7;
		offset = PDFCommon.skipWhitespace(imgbuf, endOfColorspace, offset);
		if (PDFCommon.isDigit(imgbuf[offset])) {

			while (offset < endOfColorspace && imgbuf[offset] != ']')
				offset++;
		} else {

			while (offset < endOfColorspace && imgbuf[offset] != '>')
				offset++;
			while (offset < endOfColorspace && imgbuf[offset] != ']')
				offset++;
		}

		return offset + 1;
	}

	/**
	 * Sets family 3 with four components and returns the offset past the name token.
	 */
	static int parseDeviceCmyk(PDF_COLORSPACE cs, PdfContext xref, GlyphState xe,
			byte[] buffer, int i, int endOfData) {
		cs.family = 3;
		cs.numComponents = 4;
		i++;
		i = PDFCommon.skipToken(buffer, endOfData, i);

		return i;
	}

	/**
	 * Sets family 1 with one component and returns the offset past the name token.
	 */
	static int parseDeviceGray(PDF_COLORSPACE cs, PdfContext xref, GlyphState xe,
			byte[] buffer, int i, int endOfData) {
		cs.family = 1;
		cs.numComponents = 1;
		i++;
		i = PDFCommon.skipToken(buffer, endOfData, i);

		return i;
	}

	/**
	 * Sets family 8 with one component and returns -1 without moving past the parameters, so
	 * callers that test for a negative result treat it as a failure.
	 */
	static int parseCalGrayColorspace(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, byte[] imgbuf, int offset, int endOfColorspace) {
		cs.family = 8;
		cs.numComponents = 1;

		return -1;
	}

	static void loadIccBasedHelper(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, int vindex) throws IOException {
	}

	/**
	 * Reads an /ICCBased space: the number after the name is the profile object, and that object's
	 * /N gives numComponents. Family 11 sends later colour operands to readColorFromBytes. Returns
	 * 0 when the object is unknown, the negative lookup result when /N is absent, and otherwise
	 * the offset past the ']'.
	 */
	static int parseIccBasedColorspace(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, byte[] imgbuf, int offset, int endOfColorspace)
			throws IOException {
		int m = 0;
		PDF_KEY pk;
		GlyphState xrefEntry;
		int vindex;

		cs.family = 11;

		int offset2;
		offset2 = PDFCommon.skipWhitespace(imgbuf, endOfColorspace, offset + J2C.strlen("/ICCBased"));
		vindex = PDFCommon.parseInt(imgbuf, endOfColorspace, offset2);

		xrefEntry = PdfXrefSection.pdfGetOffset(xref, vindex);

		if (xrefEntry == null)
			return m;

		pk = pdfparse.newPdfKey();
		if ((offset = PDFCommon.parseObject(xref, null, 0, xrefEntry, "/N", pk, false, 0)) < 0) {

			J2C.pdfFree(xrefEntry);
			PDFCommon.pdfFreePdfKey(pk);
			return offset;
		}

		cs.numComponents = PDFCommon.parseInt(pk.data, pk.length, 0);
		PDFCommon.pdfFreePdfKey(pk);

		xrefEntry.next();

		// When more than 10000 bytes remain, the ']' search is limited to the next 2000.
		if (endOfColorspace - offset2 > 10000)
			endOfColorspace = offset2 + 2000;

		m = PDFCommon.indexOfByte(imgbuf, endOfColorspace, offset2, ']');
		m = PDFCommon.offsetAfter(m);

		loadIccBasedHelper(cs, xref, xe, vindex);

		return m;
	}

	/**
	 * Resolves a named colour-space resource through the /ColorSpace dictionary of the current
	 * resources and parses what it names into cs. An array entry is parsed as it is. A reference
	 * is read from the entry's in-memory copy when it is dirty, otherwise as up to 8192 bytes from
	 * input, and its object header is skipped. A /Pattern name returns 0, and other names are
	 * passed to parseColorspace. Returns the offset past the next ']' after the name, or a
	 * negative lookup or read result.
	 */
	static int parsePatternWithBase(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, byte[] imgbuf, int offset, int endOfColorspace)
			throws IOException {
		int dsamapLen = 8192;
		int m = 0;
		PDF_KEY pk = pdfparse.newPdfKey();
		int dataOffset = 0;

		GlyphState colorSpaceDict = PDFCommon.resolveDictEntry(xref, xe, "/ColorSpace");

		if (colorSpaceDict == null) {
			PDFCommon.pdfFreePdfKey(pk);
			return m;
		}

		// The resource name is copied into a 256-byte buffer before it becomes the lookup key.
		byte[] pattName = PDFCommon.pdfNew(256);

		int f = PDFCommon.copyToken(imgbuf, offset, endOfColorspace, pattName);
		int nameEnd = offset + f;
		String resourceName = J2C.newStringCount(pattName, 0, f);
		int retCode = PDFCommon.parseObject(xref, null, 0, colorSpaceDict, resourceName, pk, false, 0);

		PDFCommon.pdfFreeBytes(pattName);
		PDFCommon.pdfFreeBytes(resourceName);

		if (retCode < 0) {
			colorSpaceDict.next();
			PDFCommon.pdfFreePdfKey(pk);
			return retCode;
		}

		if (pk.type == PDFCommon.KEY_ARRAY) {

			dataOffset = 0;
			dsamapLen = pk.length;

		} else if (pk.type == PDFCommon.KEY_REF) {

			int vindex = PDFCommon.parseInt(pk.data, -1, 0);
			pk.data = (byte[]) PDFCommon.pdfFreeBytes(pk.data);

			GlyphState xrefEntry = PdfXrefSection.pdfGetOffset(xref, vindex);

			if (xrefEntry != null) {
				if (xrefEntry.dirty) {
					pk.length = xrefEntry.offset - xrefEntry.id;
					pk.data = J2C.newByteArray(pk.length);
					J2C.arraycopy(xrefEntry.data, xrefEntry.id, pk.data, 0, pk.length);
					dsamapLen = pk.length;
				} else {
					pdfparse.img_seek_mem(xref.input, xrefEntry.id, 0);
					xrefEntry.next();
					xrefEntry = null;

					pk.data = PDFCommon.pdfNew(dsamapLen);
					int read = pdfparse.img_read_mem_ofs(xref.input, pk.data, 0, dsamapLen);
					if (read < 0) {
						colorSpaceDict.next();
						PDFCommon.pdfFreePdfKey(pk);
						return read;
					}
				}

				dataOffset = PDFCommon.skipObjectHeader(pk.data, dsamapLen, 0);

				if (xrefEntry != null)
					xrefEntry.next();
			}
		} else if (pk.type == PDFCommon.KEY_NAME && !PDFCommon.matchesAt(pk.data, 0, 8, "/Pattern")) {
			PDFCommon.pdfFreePdfKey(pk);
			return 0;
		}

		parseColorspace(cs, xref, xe, pk.data, dataOffset, dsamapLen);
		pk.data = (byte[]) PDFCommon.pdfFreeBytes(pk.data);

		if (endOfColorspace - nameEnd > 10000)
			endOfColorspace = nameEnd + 2000;

		m = PDFCommon.indexOfByte(imgbuf, endOfColorspace, nameEnd, ']');
		m = PDFCommon.offsetAfter(m);

		colorSpaceDict.next();
		PDFCommon.pdfFreePdfKey(pk);

		return m;
	}

	/**
	 * Handles an indirect space "n 0 R". n is recorded as objectNumber, which
	 * parseIndexedColorspace later uses to decrypt palette strings. The object's text is loaded,
	 * its header skipped, and the colour space inside parsed. Returns 0 for a non-positive or
	 * unknown object number, a negative load result, or the offset past the 'R'.
	 */
	static int parseIndirectColorspace(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, byte[] imgbuf, int offset, int endOfColorspace)
			throws IOException {
		GlyphState xrefEntry;
		byte[] dsamap;
		int dsamapLen = 8192;
		PDF_KEY pk;
		int offsetr;

		cs.objectNumber = PDFCommon.parseInt(imgbuf, endOfColorspace, offset);

		if (cs.objectNumber <= 0)
			return 0;

		xrefEntry = PdfXrefSection.pdfGetOffset(xref, cs.objectNumber);

		if (xrefEntry == null)
			return 0;

		// A dirty entry is read through loadObjectIntoKey and copied; otherwise up to 8192 bytes
		// are read from the input at the entry's position.
		if (xrefEntry.dirty) {

			pk = pdfparse.newPdfKey();
			offsetr = PDFCommon.loadObjectIntoKey(xref, xref.xrefTable, cs.objectNumber, pk);
			if (offsetr < 0) {
				xrefEntry.next();
				PDFCommon.pdfFreePdfKey(pk);
				return offsetr;
			}

			dsamap = PDFCommon.pdfNew(pk.length);
			J2C.arraycopy(pk.data, 0, dsamap, 0, pk.length);
			dsamapLen = pk.length;
			PDFCommon.pdfFreePdfKey(pk);

			xrefEntry.next();
		} else {

			int seekResult = pdfparse.img_seek_mem(xref.input, xrefEntry.id, 0);
			xrefEntry.next();

			if (seekResult < 0) {
				return seekResult;
			}

			if (seekResult < 0) {
				return seekResult;
			}

			dsamap = PDFCommon.pdfNew(dsamapLen);
			offsetr = pdfparse.img_read_mem_ofs(xref.input, dsamap, 0, dsamapLen);
		}

		if (offsetr < 0) {
			PDFCommon.pdfFreeBytes(dsamap);
			return offsetr;
		}

		parseColorspace(cs, xref, xe, dsamap, PDFCommon.skipObjectHeader(dsamap, dsamapLen, 0), dsamapLen);

		PDFCommon.pdfFreeBytes(dsamap);

		offset = PDFCommon.indexOfByte(imgbuf, endOfColorspace, offset, 'R');
		offset = PDFCommon.offsetAfter(offset);

		return offset;
	}

	/**
	 * Dispatches a colour-space name. Each branch is taken when its negated matchesAt test
	 * succeeds, and the tests run in order. The names are the RGB family (/CalRGB included), the
	 * gray family (/CalGray included), CMYK, /Indexed and /I, and /Pattern. Any other name is
	 * treated as a resource name and resolved by parsePatternWithBase.
	 */
	static int parseColorspaceName(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, byte[] buffer, int offset, int endOfColorspace)
			throws IOException {
		int offset2;
		// matchesStringAt returns false when the name is found at the offset
		if (!PDFCommon.matchesAt(buffer, offset, -1, "/DeviceRGB")
				|| !PDFCommon.matchesAt(buffer, offset, -1, "/RGB")
				|| !PDFCommon.matchesAt(buffer, offset, -1, "/CalRGB")) {
			offset2 = parseDeviceRgb(cs, xref, xe, buffer, offset,
					endOfColorspace);
		} else if (!PDFCommon.matchesAt(buffer, offset, -1, "/DeviceGray")
				|| !PDFCommon.matchesAt(buffer, offset, -1, "/G")
				|| !PDFCommon.matchesAt(buffer, offset, -1, "/CalGray")) {
			offset2 = parseDeviceGray(cs, xref, xe, buffer, offset,
					endOfColorspace);
		} else if (!PDFCommon.matchesAt(buffer, offset, -1, "/DeviceCMYK")
				|| !PDFCommon.matchesAt(buffer, offset, -1, "/CMYK")) {
			offset2 = parseDeviceCmyk(cs, xref, xe, buffer, offset,
					endOfColorspace);
		} else if (!PDFCommon.matchesAt(buffer, offset, -1, "/Indexed")
				|| !PDFCommon.matchesAt(buffer, offset, -1, "/I")) {
			offset2 = parseIndexedColorspace(cs, xref, xe, buffer, offset,
					endOfColorspace);
		} else if (!PDFCommon.matchesAt(buffer, offset, -1, "/Pattern")) {
			offset2 = parseEmptyColorspace(cs, xref, xe, buffer, offset,
					endOfColorspace);
		} else {
			offset2 = parsePatternWithBase(cs, xref, xe, buffer, offset,
					endOfColorspace);
		}

		return offset2;
	}

	/**
	 * Handles the bracketed form: skips '[' and whitespace and dispatches on the family name,
	 * passing the name's offset to the chosen parser. /DeviceRGB inside brackets only sets three
	 * components and returns -1. An unmatched name also returns -1 and leaves cs unchanged.
	 */
	static int parseColorspaceArray(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, byte[] buffer, int i, int endOfData)
			throws IOException {
		int colonPos = -1;

		i++;

		int offset = PDFCommon.skipWhitespace(buffer, endOfData, i);

		if (!PDFCommon.matchesAt(buffer, offset, -1, "/ICCBased")) {
			colonPos = parseIccBasedColorspace(cs, xref, xe, buffer, offset,
					endOfData);
		} else if (!PDFCommon.matchesAt(buffer, offset, -1, "/Indexed")
				|| !PDFCommon.matchesAt(buffer, offset, -1, "/I")) {
			colonPos = parseIndexedColorspace(cs, xref, xe, buffer, offset,
					endOfData);
		} else if (!PDFCommon.matchesAt(buffer, offset, -1, "/CalRGB")) {
			colonPos = parseCalRgbColorspace(cs, xref, xe, buffer, offset,
					endOfData);
		} else if (!PDFCommon.matchesAt(buffer, offset, -1, "/CalGray")) {
			colonPos = parseCalGrayColorspace(cs, xref, xe, buffer, offset,
					endOfData);
		} else if (!PDFCommon.matchesAt(buffer, offset, -1, "/Pattern")) {
			colonPos = parsePatternColorspace(cs, xref, xe, buffer, offset,
					endOfData);

		} else if (!PDFCommon.matchesAt(buffer, offset, -1, "/DeviceN")) {
			colonPos = parseDeviceNColorspace(cs, xref, xe, buffer, offset,
					endOfData);
		} else if (!PDFCommon.matchesAt(buffer, offset, -1, "/DeviceRGB")) {
			cs.numComponents = 3;
		} else if (!PDFCommon.matchesAt(buffer, offset, -1, "/Separation")) {
			colonPos = parseSeparationColorspace(cs, xref, xe, buffer, offset,
					endOfData);
		} else if (!PDFCommon.matchesAt(buffer, offset, -1, "/Lab")) {
			colonPos = parseLabColorspace(cs, xref, xe, buffer, offset, endOfData);
		}

		return colonPos;
	}

	/**
	 * Entry point for every colour-space operand. Nested parsers call it back for base, alternate
	 * and indirect spaces. A '/' starts a name, a '[' an array, and a ']' means the enclosing
	 * array ended with nothing to parse, giving -1. Anything else is taken as an object reference.
	 * Returns the offset after the parsed text or a negative value.
	 */
	static int parseColorspace(PDF_COLORSPACE cs, PdfContext xref,
			GlyphState xe, byte[] buffer, int offset, int endOfData)
			throws IOException {
		int colonPos;

		offset = PDFCommon.skipWhitespace(buffer, endOfData, offset);

		if (buffer[offset] == '/') {
			colonPos = parseColorspaceName(cs, xref, xe, buffer, offset,
					endOfData);
		} else if (buffer[offset] == '[') {
			colonPos = parseColorspaceArray(cs, xref, xe, buffer, offset,
					endOfData);
		} else if (buffer[offset] == ']') {
			colonPos = -1;
		} else {
			colonPos = parseIndirectColorspace(cs, xref, xe, buffer, offset,
					endOfData);
		}

		return colonPos;
	}

	/**
	 * Builds a space with the family and component count that parseDeviceRgb sets;
	 * computeAxialColor uses it as a scratch space.
	 */
	public static PDF_COLORSPACE newDeviceRGB() {

		PDF_COLORSPACE cs = pdfparse.createColorSpace();
		cs.family = 2;
		cs.numComponents = 3;

		return cs;
	}

	/**
	 * Builds a space with the family and component count that parseDeviceCmyk sets;
	 * computeAxialColor also uses it for counts other than 1 and 3.
	 */
	public static PDF_COLORSPACE newDeviceCMYK() {
		PDF_COLORSPACE cs = pdfparse.createColorSpace();

		cs.family = 3;
		cs.numComponents = 4;

		return cs;
	}

	/**
	 * Builds a space with the family and component count that parseDeviceGray sets.
	 */
	public static PDF_COLORSPACE newDeviceGray() {
		PDF_COLORSPACE cs = pdfparse.createColorSpace();

		cs.family = 1;
		cs.numComponents = 1;

		return cs;
	}

	/**
	 * Creates a colour space and parses the len bytes starting at offset into it. The parse result
	 * is discarded, so a failed parse still returns the object with whatever fields were set.
	 */
	static final PDF_COLORSPACE parseColorspaceAt(byte[] buffer, int offset,
			int len, PdfContext xref, GlyphState can) throws IOException {
		int endOfData = offset + len;
		int m = PDFCommon.skipWhitespace(buffer, endOfData, offset);

		PDF_COLORSPACE cs = pdfparse.createColorSpace();
		parseColorspace(cs, xref, can, buffer, m, endOfData);

		return cs;
	}

	/**
	 * Reads four numbers in 0..1, scales each by 255 and truncates it, then converts through
	 * cmykToRgb. Returns -14 when the numbers cannot be read, leaving ff untouched; otherwise
	 * returns checkNumberArray's result. Example: 0 0 0 1 gives K 255, and cmykToRgb's shortcut
	 * then yields black.
	 */
	static final int readCmykColor(byte[] buffer, int offset, int endOfData,
			GraphicObject ff) {

		double[] components = J2C.newDoubleArray(4);

		int retCode = PDFCommon.checkNumberArray(buffer, endOfData, offset,
				components, 4, 0);

		if (retCode < 0) {
			J2C.pdfFree(components);
			return -14;
		}

		cmykToRgb((int) (components[0] * 255.0), (int) (components[1] * 255.0),
				(int) (components[2] * 255.0), (int) (components[3] * 255.0), ff);
		ff.operand = null;

		J2C.pdfFree(components);

		return retCode;
	}

	/**
	 * Converts L*, a*, b* in vals to 0–255 RGB in rgbvals. fy comes from L, fx from a and fz from
	 * b. Each is cubed above the epsilon threshold or mapped linearly below it, and X and Z are
	 * scaled by the white point. A fixed 3×3 matrix then gives RGB, which is scaled by 255,
	 * truncated and clamped. Example: L 100, a 0, b 0 gives fy 1, so X 0.9505, Y 1, Z 1.089, and
	 * RGB 255, 254, 255, green truncating from 254.99.
	 */
	static final void labToRgb(PDF_COLORSPACE cs, double[] vals, int[] rgbvals) {

		double fy;
		double fx;
		double fz;
		double y;
		double x;
		double z;

		double epsilon = 0.20689655172413793;

		double kappa = 0.12841854934601665;
		double lngf = 0.13793103448275862;

		double xw = 0.9505;
		double zw = 1.089;

		// whitePoint holds X and Z only: parseLabColorspace stores WhitePoint elements 0 and 2
		// there.
		if (cs.whitePoint != null) {
			xw = cs.whitePoint[0];
			zw = cs.whitePoint[1];
		}

		fy = (vals[0] + 16.0) / 116.0;
		fx = (fy + vals[1] / 500.0);
		fz = (fy - vals[2] / 200.0);

		if (fx >= epsilon) {
			x = xw * fx * fx * fx;
		} else {
			x = xw * kappa * (fx - lngf);
		}

		if (fy >= epsilon) {
			y = fy * fy * fy;
		} else {
			y = kappa * (fy - lngf);
		}

		if (fz >= epsilon) {
			z = zw * fz * fz * fz;
		} else {
			z = zw * kappa * (fz - lngf);
		}

		double dr = 3.240479 * x + -1.537150 * y + -0.498535 * z;

		double dg = -0.969256 * x + 1.875992 * y + 0.041556 * z;

		double db = 0.055648 * x + -0.204043 * y + 1.057311 * z;

		int nr = (int) (dr * 255.0);
		if (nr > 255)
			nr = 255;
		if (nr < 0)
			nr = 0;

		int ng = (int) (dg * 255.0);
		if (ng > 255)
			ng = 255;
		if (ng < 0)
			ng = 0;

		int nb = (int) (db * 255.0);
		if (nb > 255)
			nb = 255;
		if (nb < 0)
			nb = 0;

		rgbvals[0] = nr;
		rgbvals[1] = ng;
		rgbvals[2] = nb;
	}

	/**
	 * Reads three numbers as L, a and b and converts them through labToRgb. On a read failure the
	 * colour is kept, but the operand is still cleared. Returns checkNumberArray's result.
	 */
	static final int readLabColor(byte[] buffer, int offset, int endOfData,
			PDF_COLORSPACE cs, GraphicObject ff) {

		double[] vals = J2C.newDoubleArray(3);
		int[] rgbvals = J2C.newIntArray(3);

		int retCode = PDFCommon.checkNumberArray(buffer, endOfData, offset, vals, 3, 0);
		if (retCode >= 0) {
			labToRgb(cs, vals, rgbvals);
			ff.x2 = rgbvals[0] & 0xff;
			ff.y2 = rgbvals[1] & 0xff;
			ff.x3 = rgbvals[2] & 0xff;
		}

		ff.operand = null;

		J2C.pdfFree(vals);
		J2C.pdfFree(rgbvals);

		return retCode;
	}

	/**
	 * Reads three numbers in 0..1 and scales them to 0..255. The int cast plus & 0xff wraps values
	 * out of range, so 1.2 gives 306 & 255 = 50. If three numbers cannot be read, one number is
	 * tried and placed in red only, with green and blue set to 0. Returns the last read's result.
	 */
	static final int readRgbColor(byte[] buffer, int offset, int endOfData,
			GraphicObject ff) {

		double[] components = J2C.newDoubleArray(3);

		int retCode = PDFCommon.checkNumberArray(buffer, endOfData, offset, components, 3, 0);
		if (retCode >= 0) {
			ff.x2 = (int) (components[0] * 255.0) & 0xff;
			ff.y2 = (int) (components[1] * 255.0) & 0xff;
			ff.x3 = (int) (components[2] * 255.0) & 0xff;
			ff.operand = null;
		} else {
			retCode = PDFCommon.checkNumberArray(buffer, endOfData, offset, components, 1, 0);
			if (retCode >= 0) {
				ff.x2 = components[0] * 255.0;
				ff.y2 = 0.0;
				ff.x3 = 0.0;
				ff.operand = null;
			}
		}

		J2C.pdfFree(components);

		return retCode;
	}

	/**
	 * Evaluates a sampled (type 0) function by table lookup, without interpolation. Inputs are
	 * first clamped to the domain. Four- and five-input functions build a grid index from every
	 * input. Other input counts use only the first input to pick one sample, read as RGB or as
	 * CMYK by output count. Needs sizes and samples set by loadSampledFunction. Always returns 0.
	 */
	static final int transformComponents(double[] comps, PDF_COLORSPACE cs,
			GraphicObject ff) {

		double ci = comps[0];

		// For one input only the local ci is clamped. For several inputs each clamped value is
		// also written back into comps, which the grid branches read.
		if (cs.numInputs == 1) {
			if (cs.domain != null && ci < cs.domain[0])
				ci = cs.domain[0];
			else if (cs.domain != null && ci > cs.domain[1])
				ci = cs.domain[1];

		} else {
			double[] ctmp = new double[8];
			for (int m1 = 0; m1 < cs.numInputs; m1++) {
				ctmp[m1] = comps[m1];
				if (cs.domain != null && ctmp[m1] < cs.domain[2 * m1])
					ctmp[m1] = cs.domain[2 * m1];
				else if (cs.domain != null && ctmp[m1] > cs.domain[2 * m1 + 1])
					ctmp[m1] = cs.domain[2 * m1 + 1];

				comps[m1] = ctmp[m1];
			}
			J2C.pdfFree(ctmp);
		}

		double domainMin;
		double domainMax;
		if (cs.domain != null) {
			domainMin = cs.domain[0];
			domainMax = cs.domain[1];
		} else {
			domainMin = 0.0;
			domainMax = 1.0;
		}

		// pcx uses only the first input's domain pair, with 0..1 assumed when there is no domain.
		// Example: t 0.25 and /Size [256] select sample round(63.75) = 64, which is byte 192 for
		// three outputs.
		double pcx = (ci - domainMin) / (domainMax - domainMin);

		if (cs.numInputs == 4) {
			int si, ui, ki, vi;
			if (cs.encode != null) {
				// With /Encode, each grid coordinate is the input times that input's encode span;
				// without it, the coordinate is round(input × (size − 1)).
				si = (int) (comps[0] * (cs.encode[1] - cs.encode[0]));
				ui = (int) (comps[1] * (cs.encode[3] - cs.encode[2]));
				ki = (int) (comps[2] * (cs.encode[5] - cs.encode[4]));
				vi = (int) (comps[3] * (cs.encode[7] - cs.encode[6]));

			} else {
				si = (int) Math.round(comps[0] * (cs.sizes[0] - 1));
				ui = (int) Math.round(comps[1] * (cs.sizes[1] - 1));
				ki = (int) Math.round(comps[2] * (cs.sizes[2] - 1));
				vi = (int) Math.round(comps[3] * (cs.sizes[3] - 1));
			}

			// The index combines si, ui·sizes[1], ki·sizes[2]·sizes[1] and
			// vi·sizes[3]·sizes[2]·sizes[1], times the component count.
			int idx = (vi * cs.sizes[3] * cs.sizes[2] * cs.sizes[1] + ki * cs.sizes[2] * cs.sizes[1]
					+ ui * cs.sizes[1] + si) * cs.numComponents;

			ff.x2 = cs.samples[idx] & 0xff;
			ff.y2 = cs.samples[idx + 1] & 0xff;
			ff.x3 = cs.samples[idx + 2] & 0xff;

			// With /Decode, three outputs are scaled by the upper decode bounds, and four outputs
			// are sent as CMYK to cmykToRgb with the fourth byte read from samples. Without
			// /Decode, the first three bytes are kept as RGB for any output count.
			if (cs.decode != null) {
				switch (cs.numComponents) {
				case 3:
					ff.x2 = J2C.pdfRound(ff.x2 * cs.decode[1]);
					ff.y2 = J2C.pdfRound(ff.y2 * cs.decode[3]);
					ff.x3 = J2C.pdfRound(ff.x3 * cs.decode[5]);
					break;
				case 4:
					cmykToRgb((int) ff.x2, (int) ff.y2,
							(int) ff.x3, cs.samples[idx + 3] & 0xff, ff);
					break;
				default:
					break;
				}
			}

			ff.operand = null;
			return 0;

		}
		// Five inputs always use /Encode spans, so cs.encode must be set; the four-output case
		// also needs /Decode.
		if (cs.numInputs == 5) {
			int si = (int) (comps[0] * (cs.encode[1] - cs.encode[0]));
			int ui = (int) (comps[1] * (cs.encode[3] - cs.encode[2]));
			int ki = (int) (comps[2] * (cs.encode[5] - cs.encode[4]));
			int ti = (int) (comps[3] * (cs.encode[7] - cs.encode[6]));

			int wi = ((int) (comps[4] * (cs.encode[9] - cs.encode[8])) * cs.sizes[4] * cs.sizes[3]
					* cs.sizes[2] * cs.sizes[1] + ti * cs.sizes[3] * cs.sizes[2] * cs.sizes[1]
					+ ki * cs.sizes[2] * cs.sizes[1] + ui * cs.sizes[1] + si) * cs.numComponents;

			switch (cs.numComponents) {
			case 3:
				ff.x2 = cs.samples[wi] & 0xff;
				ff.y2 = cs.samples[wi + 1] & 0xff;
				ff.x3 = cs.samples[wi + 2] & 0xff;
				break;
			case 4: {
				int ue = cs.samples[wi] & 0xff;
				int oe = cs.samples[wi + 1] & 0xff;
				int ai = cs.samples[wi + 2] & 0xff;
				int yi = cs.samples[wi + 3] & 0xff;
				cmykToRgb(J2C.pdfRound(ue * cs.decode[1]), J2C.pdfRound(oe * cs.decode[3]),
						J2C.pdfRound(ai * cs.decode[5]), J2C.pdfRound(yi * cs.decode[7]), ff);
				return 0;
			}
			default:
				break;
			}
			ff.operand = null;
			return 0;
		}

		if (cs.numComponents == 4) {

			int wi = J2C.pdfRound(pcx * (cs.sizes[0] - 1)) * cs.numComponents;
			// For 16-bit samples only the high byte of each component is read. Example: sample 10
			// with four outputs has wi 40, so bytes 80, 82, 84 and 86 are read.
			int ei = cs.bitsPerSample / 8;
			int ue;
			int oe;
			int ai;
			int yi;

			switch (cs.bitsPerSample) {
			case 16: {
				int wide = wi * ei;
				ue = cs.samples[wide] & 0xff;
				oe = cs.samples[wide + ei] & 0xff;
				ai = cs.samples[wide + 2 * ei] & 0xff;
				yi = cs.samples[wide + 3 * ei] & 0xff;
				break;
			}
			default:
				ue = cs.samples[wi] & 0xff;
				oe = cs.samples[wi + 1] & 0xff;
				ai = cs.samples[wi + 2] & 0xff;
				yi = cs.samples[wi + 3] & 0xff;
				break;
			}

			if (cs.decode != null) {
				ue = J2C.pdfRound(ue * cs.decode[1]);
				oe = J2C.pdfRound(oe * cs.decode[3]);
				ai = J2C.pdfRound(ai * cs.decode[5]);
				yi = J2C.pdfRound(yi * cs.decode[7]);
			}

			cmykToRgb(ue, oe, ai, yi, ff);
			ff.operand = null;

		} else if (cs.numComponents == 3) {

			int wi = J2C.pdfRound(pcx * (cs.sizes[0] - 1)) * cs.numComponents;
			int si = cs.samples[wi + 0] & 0xff;
			int ui = cs.samples[wi + 1] & 0xff;
			int vi = cs.samples[wi + 2] & 0xff;

			// With a white point (set for a Lab alternate), the bytes are shifted by /Range into
			// L, a and b before labToRgb. L is the byte minus range[1] minus range[0]. a and b
			// subtract half their range span, so a range of -128..127 maps byte 127 to 0.
			if (cs.whitePoint != null) {
				double[] xyz = J2C.newDoubleArray(3);
				int[] lrgb = J2C.newIntArray(3);

				xyz[0] = si - cs.range[1] - cs.range[0];
				xyz[1] = ui - (int) ((cs.range[3] - cs.range[2]) / 2.0);
				xyz[2] = vi - (int) ((cs.range[5] - cs.range[4]) / 2.0);

				labToRgb(cs, xyz, lrgb);
				si = lrgb[0];
				ui = lrgb[1];
				vi = lrgb[2];

				J2C.pdfFree(xyz);
				J2C.pdfFree(lrgb);

			} else if (cs.decode != null) {
				si = J2C.pdfRound(si * cs.decode[1]);
				ui = J2C.pdfRound(ui * cs.decode[3]);
				vi = J2C.pdfRound(vi * cs.decode[5]);
			}
			ff.x2 = si;
			ff.y2 = ui;
			ff.x3 = vi;
			ff.operand = null;
		}

		return 0;
	}

	/**
	 * Reads one number and puts value × 255 into all three channels, unclamped, so 0.5 gives 127.5
	 * each. Returns -14 when no number is found, leaving ff untouched.
	 */
	static final int readGrayColor(byte[] buffer, int offset, int endOfData,
			GraphicObject ff) {

		double[] components = J2C.newDoubleArray(1);

		int retCode = PDFCommon.checkNumberArray(buffer, endOfData, offset,
				components, 1, 0);
		if (retCode < 0) {
			J2C.pdfFree(components);
			return -14;
		}

		ff.x2 = components[0] * 255.0;
		ff.y2 = components[0] * 255.0;
		ff.x3 = components[0] * 255.0;

		ff.operand = null;

		J2C.pdfFree(components);

		return retCode;
	}

	/**
	 * Approximates RGB from C, M, Y and K on a 0..255 scale, writing red to x2, green to y2 and
	 * blue to x3. Each ink is first damped (×0.57, ×0.6, ×0.5, ×0.55, truncated). Each channel
	 * then subtracts K and a weighted mix of the inks, capped at 255 and floored at 0. Example: C
	 * 255 alone gives c 145, so red 255 − 174 = 81, green truncates from 198.45 to 198, and blue
	 * from 235.715 to 235.
	 */
	static final void cmykToRgb(int c, int m, int y, int k, GraphicObject ff) {

		int rc;
		int gc;
		int bc;

		// With no C, M or Y, the damping is skipped and every channel is 255 − K directly; K 100
		// gives 155.
		if ((c == 0.0) && (m == 0.0) && (y == 0)) {
			ff.x3 = (255 - k);
			ff.y2 = (255 - k);
			ff.x2 = (255 - k);
			return;
		}

		c = (int) (c * 0.57);
		m = (int) (m * 0.6);
		y = (int) (y * 0.5);
		k = (int) (k * 0.55);

		rc = (int) (255 - k - c * 1.2 - m * 0.1 - y * 0.223);
		gc = (int) (255 - k - m * 1.2 - c * 0.39 - y * 0.074);
		bc = (int) (255 - k - y * 1.2 - c * 0.133 - m * 0.592);

		if (rc > 255)
			rc = 255;
		if (gc > 255)
			gc = 255;
		if (bc > 255)
			bc = 255;

		if (bc > 0)
			ff.x3 = bc;
		else
			ff.x3 = 0.0;
		if (gc > 0)
			ff.y2 = gc;
		else
			ff.y2 = 0.0;
		if (rc > 0)
			ff.x2 = rc;
		else
			ff.x2 = 0.0;
	}

	/**
	 * Evaluates an exponential (type 2) function for tint tr. comp1 starts at 1.0 and is clamped
	 * to the domain, so scale begins as the normalised domain top (1 for 0..1). It is then
	 * multiplied by tr once per unit of the exponent. Four outputs interpolate C0 to C1 and go
	 * through cmykToRgb. Example: C1 K 1, N 1, tr 0.4 give K 102 and gray 153. cs.domain, c0 and
	 * c1 must be set. Other output counts leave ff unchanged.
	 */
	static final int evaluateSingleTint(double tr, PDF_COLORSPACE cs,
			GraphicObject ff) {

		double comp1 = 1.0;

		if (comp1 < cs.domain[0])
			comp1 = cs.domain[0];
		else if (comp1 > cs.domain[1])
			comp1 = cs.domain[1];

		double low = cs.domain[0];
		double scale = (comp1 - low) / (cs.domain[1] - low);

		for (int m2 = cs.exponent; m2 > 0; m2--)
			scale *= tr;

		if (cs.numComponents == 4) {
			cmykToRgb(J2C.pdfRound(255.0 * cs.c0[0] + scale * 255.0 * (cs.c1[0] - cs.c0[0])),
					J2C.pdfRound(255.0 * cs.c0[1] + scale * 255.0 * (cs.c1[1] - cs.c0[1])),
					J2C.pdfRound(255.0 * cs.c0[2] + scale * 255.0 * (cs.c1[2] - cs.c0[2])),
					J2C.pdfRound(255.0 * cs.c0[3] + scale * 255.0 * (cs.c1[3] - cs.c0[3])), ff);
			ff.operand = null;
		} else if (cs.numComponents == 3) {

			int cIR, cIG, cIB;

			// When c1[0] exceeds 1.0, the three C1 numbers are converted as L, a and b with the
			// same steps as labToRgb under other variable names; the tint and C0 are not used.
			if (cs.c1[0] > 1.0) { // LAB

				double Xw, Zw;
				double sxIn, syIn, szIn;
				double sxOut, syOut, szOut;
				double rOut, gOut, bOut;
				double epsilon = 0.20689655172413793;
				double kappa = 0.12841854934601665;
				double lngf = 0.13793103448275862;

				if (cs.whitePoint != null) {
					Xw = cs.whitePoint[0];
					Zw = cs.whitePoint[1];
				} else {
					Xw = 0.9505;
					Zw = 1.089;
				}

				sxIn = (cs.c1[0] + 16.0) / 116.0;
				syIn = sxIn + cs.c1[1] / 500.0;
				szIn = sxIn - cs.c1[2] / 200.0;

				if (syIn >= epsilon) {
					sxOut = Xw * syIn * syIn * syIn;
				} else {
					sxOut = Xw * kappa * (syIn - lngf);
				}

				if (sxIn >= epsilon) {
					syOut = sxIn * sxIn * sxIn;
				} else {
					syOut = kappa * (sxIn - lngf);
				}

				if (szIn >= epsilon) {
					szOut = Zw * szIn * szIn * szIn;
				} else {
					szOut = Zw * kappa * (szIn - lngf);
				}

				rOut = 3.240479 * sxOut + -1.537150 * syOut + -0.498535 * szOut;
				gOut = -0.969256 * sxOut + 1.875992 * syOut + 0.041556 * szOut;
				bOut = 0.055648 * sxOut + -0.204043 * syOut + 1.057311 * szOut;

				cIR = (int) (rOut * 255.0);
				if (cIR > 255)
					cIR = 255;
				if (cIR < 0)
					cIR = 0;
				cIG = (int) (gOut * 255.0);
				if (cIG > 255)
					cIG = 255;
				if (cIG < 0)
					cIG = 0;
				cIB = (int) (bOut * 255.0);
				if (cIB > 255)
					cIB = 255;
				if (cIB < 0)
					cIB = 0;
			} else {
				// Plain RGB interpolation: 255 × (C0 + scale × (C1 − C0)) per channel, rounded
				// with pdfRound.
				cIR = J2C.pdfRound(255.0 * cs.c0[0] + scale * 255.0 * (cs.c1[0] - cs.c0[0]));
				cIG = J2C.pdfRound(255.0 * cs.c0[1] + scale * 255.0 * (cs.c1[1] - cs.c0[1]));
				cIB = J2C.pdfRound(255.0 * cs.c0[2] + scale * 255.0 * (cs.c1[2] - cs.c0[2]));
			}

			ff.x2 = cIR;
			ff.y2 = cIG;
			ff.x3 = cIB;
			ff.operand = null;

		}

		return 0;
	}

	/**
	 * Handles stitching (type 3) functions in evaluateColorFunction by setting black; tr and cs
	 * are not read.
	 */
	static final int setBlackColor(double tr, PDF_COLORSPACE cs,
			GraphicObject ff) {
		ff.x2 = 0.0;
		ff.y2 = 0.0;
		ff.x3 = 0.0;

		ff.operand = null;

		return 0;
	}

	/**
	 * Routes a tint vector to the evaluator for cs.functionType: 0 table lookup, 2 exponential, 3
	 * black, 4 PostScript. Any other type leaves ff unchanged and returns 0. len reaches only the
	 * PostScript evaluator, as its input count.
	 */
	static final int evaluateColorFunction(double[] vals, int len, PDF_COLORSPACE cs, GraphicObject ff) throws IOException {

		int retCode = 0;

		switch (cs.functionType) {
		case 0:
			retCode = transformComponents(vals, cs, ff);
			break;
		case 2:
			retCode = evaluateSingleTint(vals[0], cs, ff);
			break;
		case 3:
			retCode = setBlackColor(vals[0], cs, ff);
			break;
		case 4:
			retCode = evaluateFunctionColor(vals, len, cs.function,
					cs.numComponents, ff);
			break;
		default:
			break;
		}

		return retCode;
	}

	/**
	 * Reads the index operand and looks it up in the converted palette. An index outside
	 * 0..entries − 1 leaves ff and its operand unchanged. One- and three-component spaces read
	 * entries three bytes apart, matching convertPaletteToRgb's output. Always returns 0.
	 */
	static final int readIndexedColor(byte[] buffer, int offset, int endOfData,
			PDF_COLORSPACE cs, GraphicObject ff) throws IOException {

		int retCode = 0;

		double[] components = J2C.newDoubleArray(16);

		PDFCommon.checkNumberArray(buffer, endOfData, offset, components, 1, 0);

		int index = (int) components[0];

		if (index >= 0 && index < cs.palette.entries) {

			ff.operand = null;

			switch (cs.numComponents) {
			case 1:
				ff.x2 = cs.palette.data[index * 3] & 0xff;
				ff.y2 = cs.palette.data[(index * 3) + 1] & 0xff;
				ff.x3 = cs.palette.data[(index * 3) + 2] & 0xff;
				break;
			case 3:
				ff.x2 = cs.palette.data[index * 3] & 0xff;
				ff.y2 = cs.palette.data[(index * 3) + 1] & 0xff;
				ff.x3 = cs.palette.data[(index * 3) + 2] & 0xff;
				break;
			case 4:
				cmykToRgb((int) (cs.palette.data[index * 4] * 255.0),
						(int) (cs.palette.data[(index * 4) + 1] * 255.0),
						(int) (cs.palette.data[(index * 4) + 2] * 255.0),
						(int) (cs.palette.data[(index * 4) + 3] * 255.0), ff);
				break;
			default:
				break;
			}
		}

		J2C.pdfFree(components);

		return retCode;
	}

	/**
	 * Reads up to 16 numbers and evaluates the colour space's tint function on them, with the
	 * count found passed as len; setColor uses this for families 6 and 7. A negative count from
	 * checkNumberArray is passed on unchanged. Always returns 0.
	 */
	static final int readFunctionColor(byte[] buffer, int offset, int endOfData,
			PDF_COLORSPACE cs, GraphicObject ff) throws IOException {

		int retCode = 0;
		int expectedComponents = 16;

		double[] components = J2C.newDoubleArray(expectedComponents);

		evaluateColorFunction(components,
				PDFCommon.checkNumberArray(buffer, endOfData, offset, components, expectedComponents, 0), cs, ff);

		J2C.pdfFree(components);

		return retCode;
	}

	/**
	 * Picks one colour for a whole shading by evaluating a PostScript function at the midpoint of
	 * each input range. With one input and no coords the input is 0.5; otherwise it is (lo + hi) /
	 * 2 per pair, so domain [0 1] also gives 0.5. The stream is loaded from vindex through
	 * pk.entry into a scratch device space chosen by numComponents, CMYK for any count other than
	 * 1 or 3. Counts of 8 or more are not evaluated.
	 */
	static final void computeAxialColor(PdfContext xref, int vindex, double[] dcoords,
			int lbound, int numComponents, PDF_KEY pk, GraphicObject ff) throws IOException {

		double[] dcol = J2C.newDoubleArray(lbound);

		if (lbound == 1) {
			if (dcoords != null)
				dcol[0] = dcoords[0] + (dcoords[1] - dcoords[0]) / 2.0;
			else
				dcol[0] = 0.5;
		} else {
			for (int m = 0; m < lbound; m++)
				dcol[m] = dcoords[2 * m] + (dcoords[2 * m + 1] - dcoords[2 * m]) / 2.0;
		}

		if (numComponents < 8) {
			int[] bufsize = J2C.newIntArray(1);
			int[] ctotal = J2C.newIntArray(1);
			byte[] rbuff = PDFCommon.loadStreamBytes(xref, vindex, pk.entry, bufsize, ctotal);
			PDF_COLORSPACE colspace;

			switch (numComponents) {
			case 1:
				colspace = newDeviceGray();
				break;
			case 3:
				colspace = newDeviceRGB();
				break;
			case 4:
				colspace = newDeviceCMYK();
				break;
			default:
				colspace = newDeviceCMYK();
				break;
			}

			colspace.function = new PdfFunction(rbuff, ctotal[0], 0);
			evaluateFunctionColor(dcol, lbound, colspace.function, colspace.numComponents, ff);
			J2C.pdfFree(colspace);
			J2C.pdfFree(rbuff);
			J2C.pdfFree(bufsize);
			J2C.pdfFree(ctotal);
		}

		J2C.pdfFree(dcol);
	}

	/**
	 * Sets one colour from a type 2 function under a Separation or DeviceN space. /N (default 1),
	 * /C0 (default 0s) and /C1 (default 1s) are read from pdata. Each value goes into the CMYK
	 * slot that cMapArray names (0 C, 1 M, 2 Y, 3 K, from collectSeparationColorants) and is then
	 * converted by cmykToRgb. Unmapped slots stay 0.
	 */
	static final void computeSeparationShading(PdfContext xref, int numComponents,
			PDF_KEY pdata, GraphicObject ff, int[] cMapArray,
			int numFunctions) throws IOException {

		double[] c0 = J2C.newDoubleArray(numComponents);
		double[] c1 = J2C.newDoubleArray(numComponents);

		PDF_KEY nkey = pdfparse.newPdfKey();
		PDF_KEY c1key = pdfparse.newPdfKey();
		PDF_KEY c0key = pdfparse.newPdfKey();

		double exponent;

		if (PDFCommon.parseObject(xref, pdata.data, pdata.length, null, "/N", nkey, true, 0) == 0)
			exponent = PDFCommon.parseDouble(nkey.data, 0);
		else
			exponent = 1.0;

		PDFCommon.parseObject(xref, pdata.data, pdata.length, null, "/C0", c0key, true, 0);
		if (c0key.data != null)
			PDFCommon.checkNumberArray(c0key.data, c0key.length, 1, c0, numComponents, 0);
		else {
			for (int m = 0; m < numComponents; m++)
				c0[m] = 0.0;
		}

		PDFCommon.parseObject(xref, pdata.data, pdata.length, null, "/C1", c1key, true, 0);

		if (c1key.data != null)
			PDFCommon.checkNumberArray(c1key.data, c1key.length, 1, c1, numComponents, 0);
		else {
			for (int m = 0; m < numComponents; m++)
				c1[m] = 1.0;
		}

		switch (numComponents) {
		case 1: {
			double k = 0.0;
			double y = 0.0;
			double m = 0.0;
			double c = 0.0;
			int currColor = 0;

			// One colorant yields 0.5^N × C1. Example: N 1, C1 1 mapped to K gives K round(127.5)
			// = 128 and gray 127.
			switch (cMapArray[currColor]) {
			case 0:
				c = c0[currColor] + (Math.pow(0.5, exponent) * c1[currColor] - c0[currColor]);
				break;
			case 1:
				m = c0[currColor] + (Math.pow(0.5, exponent) * c1[currColor] - c0[currColor]);
				break;
			case 2:
				y = c0[currColor] + (Math.pow(0.5, exponent) * c1[currColor] - c0[currColor]);
				break;
			case 3:
				k = c0[currColor] + (Math.pow(0.5, exponent) * c1[currColor] - c0[currColor]);
				break;
			default:
				break;
			}

			cmykToRgb((int) Math.round(c * 255.0), (int) Math.round(m * 255.0), (int) Math.round(y * 255.0),
					(int) Math.round(k * 255.0), ff);
			ff.opcode = 44;
			break;
		}
		// Four components average C0 and C1 per ink.
		case 4:
			ff.opcode = 44;
			cmykToRgb((int) Math.round((c0[0] + c1[0]) * 255.0 / 2.0), (int) Math.round((c0[1] + c1[1]) * 255.0 / 2.0),
					(int) Math.round((c0[2] + c1[2]) * 255.0 / 2.0),
					(int) Math.round((c0[3] + c1[3]) * 255.0 / 2.0), ff);
			break;

		default: {
			double k = 0.0;
			double y = 0.0;
			double m = 0.0;
			double c = 0.0;

			// Other counts store C0 + C1 per mapped colorant, halved below. A later colorant
			// mapped to the same slot replaces the earlier one.
			for (int currColor = 0; currColor < numFunctions; currColor++) {
				switch (cMapArray[currColor]) {
				case 0:
					c = c0[currColor] + c1[currColor];
					break;
				case 1:
					m = c0[currColor] + c1[currColor];
					break;
				case 2:
					y = c0[currColor] + c1[currColor];
					break;
				case 3:
					k = c0[currColor] + c1[currColor];
					break;
				default:
					break;
				}
			}

			cmykToRgb((int) Math.round(c * 255.0 / 2.0), (int) Math.round(m * 255.0 / 2.0),
					(int) Math.round(y * 255.0 / 2.0), (int) Math.round(k * 255.0 / 2.0), ff);
			break;
		}
		}

		PDFCommon.pdfFreePdfKey(nkey);
		J2C.pdfFree(c0);
		J2C.pdfFree(c1);
		PDFCommon.pdfFreePdfKey(c0key);
		PDFCommon.pdfFreePdfKey(c1key);
	}

	/**
	 * Sets one colour at the midpoint of a type 2 function: each component is C0 + 0.5^N × (C1 −
	 * C0), with the same defaults as computeSeparationShading. One component becomes gray in all
	 * channels, four go through cmykToRgb, and any other count is read as RGB. Example: C0 [1 0
	 * 0], C1 [0 0 1] and N 1 give 0.5, 0, 0.5, so 127, 0, 127.
	 */
	static final void computeShadingColor(PdfContext xref, int numComponents, PDF_KEY pdata,
			GraphicObject ff) throws IOException {

		double[] c0 = J2C.newDoubleArray(numComponents);
		double[] c1 = J2C.newDoubleArray(numComponents);

		PDF_KEY nkey = pdfparse.newPdfKey();
		PDF_KEY c1key = pdfparse.newPdfKey();
		PDF_KEY c0key = pdfparse.newPdfKey();

		double exponent;

		if (PDFCommon.parseObject(xref, pdata.data, pdata.length, null, "/N", nkey, true, 0) == 0)
			exponent = PDFCommon.parseDouble(nkey.data, 0);
		else
			exponent = 1.0;

		if (PDFCommon.parseObject(xref, pdata.data, pdata.length, null, "/C0", c0key, true, 0) == 0)
			PDFCommon.checkNumberArray(c0key.data, c0key.length, 1, c0, numComponents, 0);
		else {
			for (int k2 = 0; k2 < numComponents; k2++)
				c0[k2] = 0.0;
		}

		if (PDFCommon.parseObject(xref, pdata.data, pdata.length, null, "/C1", c1key, true, 0) == 0)
			PDFCommon.checkNumberArray(c1key.data, c1key.length, 1, c1, numComponents, 0);
		else {
			for (int k2 = 0; k2 < numComponents; k2++)
				c1[k2] = 1.0;
		}

		switch (numComponents) {
		case 1: {
			double k = c0[0] + Math.pow(0.5, exponent) * (c1[0] - c0[0]);
			ff.opcode = 26;
			ff.x2 = (int) (k * 255.0);
			ff.y2 = ff.x2;
			ff.x3 = ff.x2;
			break;
		}
		case 4: {
			double c = 255.0 * (c0[0] + Math.pow(0.5, exponent) * (c1[0] - c0[0]));
			double m = 255.0 * (c0[1] + Math.pow(0.5, exponent) * (c1[1] - c0[1]));
			double y = 255.0 * (c0[2] + Math.pow(0.5, exponent) * (c1[2] - c0[2]));
			double k = 255.0 * (c0[3] + Math.pow(0.5, exponent) * (c1[3] - c0[3]));

			ff.opcode = 44;
			cmykToRgb((int) Math.round(c), (int) Math.round(m), (int) Math.round(y), (int) Math.round(k), ff);
			break;
		}
		default: {
			double r2 = c0[0] + Math.pow(0.5, exponent) * (c1[0] - c0[0]);
			double g2 = c0[1] + Math.pow(0.5, exponent) * (c1[1] - c0[1]);
			double b2 = c0[2] + Math.pow(0.5, exponent) * (c1[2] - c0[2]);

			ff.opcode = 44;
			ff.x2 = (int) (r2 * 255.0);
			ff.y2 = (int) (g2 * 255.0);
			ff.x3 = (int) (b2 * 255.0);
			break;
		}
		}

		PDFCommon.pdfFreePdfKey(nkey);
		J2C.pdfFree(c0);
		J2C.pdfFree(c1);
		PDFCommon.pdfFreePdfKey(c0key);
		PDFCommon.pdfFreePdfKey(c1key);
	}

	/**
	 * Sets one colour from a sampled function's raw stream. One and three components average the
	 * first and last samples, masked to /BitsPerSample bits and multiplied by max(1, size / 256).
	 * Four components read the middle sample as CMYK. When the first load returns null and dkey is
	 * an inline dictionary, the stream is loaded again through an entry pointing at
	 * functionObjNum. If that also returns null, a 1024-byte buffer whose first four bytes are
	 * 0xFF is used.
	 */
	static final void computeImageShadingColor(PdfContext xref, int numComponents,
			int vindex, int functionType, PDF_KEY dkey, PDF_KEY pdata,
			GraphicObject ff, double[] cRange, int functionObjNum) throws IOException {

		GlyphState functionEntry = null;
		int[] bufsize = J2C.newIntArray(1);
		int[] ctotal = J2C.newIntArray(1);
		int[] size = J2C.newIntArray(1);
		PDF_KEY fgkey = pdfparse.newPdfKey();

		byte[] lbuff = PDFCommon.loadStreamBytes(xref, vindex, dkey.entry, bufsize, ctotal);
		if (lbuff == null) {
			functionEntry = new GlyphState();
			if (dkey.data[0] == '<')
				functionEntry.id = functionObjNum;

			lbuff = PDFCommon.loadStreamBytes(xref, vindex, functionEntry, bufsize, ctotal);
		}
		if (lbuff == null) {
			lbuff = J2C.newByteArray(1024);
			lbuff[0] = -1;
			lbuff[1] = -1;
			lbuff[2] = -1;
			lbuff[3] = -1;
		}

		J2C.pdfFree(bufsize);
		J2C.pdfFree(ctotal);

		if (PDFCommon.parseObject(xref, pdata.data, pdata.length, functionEntry, "/Size", fgkey, true, 0) == 0)
			PDFCommon.parseIntArray(fgkey.data, fgkey.length, 0, size, 1, 0);

		if (fgkey.data != null)
			J2C.pdfFree(fgkey.data);

		int bpc = PDFCommon.parseObjectAsInt(xref, pdata.data, pdata.length, null, "/BitsPerSample", fgkey, true);

		int bitmask = (1 << bpc) - 1;

		int tmpFactor = size[0] / 256;

		if (tmpFactor < 1)
			tmpFactor = 1;

		int buffIdx = size[0] / 2;

		switch (numComponents) {
		case 1:
			ff.opcode = 26;
			ff.x2 = lbuff[size[0] - 1] & bitmask;
			ff.x2 = (ff.x2 + (lbuff[0] & bitmask)) * tmpFactor;
			ff.x2 /= 2.0;

			// For function types 0 and 4, a value outside /Range is replaced by the midpoint of
			// the range times 256. Example: range 0..1 gives 256 for one component; the
			// three-component branches cap this at 255.
			if ((functionType == 0 || functionType == 4)
					&& (ff.x2 / 255.0 < cRange[0] || ff.x2 / 255.0 > cRange[1])) {
				ff.x2 = (cRange[0] + cRange[1]) * 128.0;
			}
			break;
		case 3:
			ff.opcode = 44;
			// The integer halving comes before the factor. Example: first red 10 and last red 30
			// at 8 bits give (30 + 10) / 2 = 20.
			ff.x2 = ((lbuff[3 * size[0] - 3] & bitmask) + (lbuff[0] & bitmask)) / 2 * tmpFactor;
			if ((functionType == 0 || functionType == 4)
					&& (ff.x2 / 255.0 < cRange[0] || ff.x2 / 255.0 > cRange[1])) {
				ff.x2 = (cRange[0] + cRange[1]) * 128.0;
				if (ff.x2 > 255.0)
					ff.x2 = 255.0;
			}

			ff.y2 = ((lbuff[3 * size[0] - 2] & bitmask) + (lbuff[1] & bitmask)) / 2 * tmpFactor;
			if ((functionType == 0 || functionType == 4)
					&& (ff.y2 / 255.0 < cRange[2] || ff.y2 / 255.0 > cRange[3])) {
				ff.y2 = (cRange[2] + cRange[3]) * 128.0;
				if (ff.y2 > 255.0)
					ff.y2 = 255.0;
			}

			ff.x3 = ((lbuff[3 * size[0] - 1] & bitmask) + (lbuff[2] & bitmask)) / 2 * tmpFactor;
			if ((functionType == 0 || functionType == 4)
					&& (ff.x3 / 255.0 < cRange[4] || ff.x3 / 255.0 > cRange[5])) {
				ff.x3 = (cRange[4] + cRange[5]) * 128.0;
				if (ff.x3 > 255.0)
					ff.x3 = 255.0;
			}
			break;
		case 4:
			ff.opcode = 44;
			cmykToRgb(lbuff[buffIdx * 4] & bitmask, lbuff[buffIdx * 4 + 1] & bitmask,
					lbuff[buffIdx * 4 + 2] & bitmask, lbuff[buffIdx * 4 + 3] & bitmask, ff);
			break;
		default:
			break;
		}
		J2C.pdfFree(lbuff);
		J2C.pdfFree(size);
		PDFCommon.pdfFreePdfKey(fgkey);

		if (functionEntry != null)
			functionEntry.next();
	}

	/**
	 * Fills shadeColors with buffSize RGB triples, so the buffer must hold 3 × buffSize bytes.
	 * Sample k sits at t = k / buffSize, weighted t^N between C0 and C1. One component is written
	 * inverted, 255 − 255 × value, as gray. Example: C0 0, C1 1, N 1, buffSize 10 give sample 5
	 * the value 127. Four components go through cmykToRgb, and other counts are scaled RGB.
	 */
	static final void fillRadialShading(PdfContext xref, int numComponents,
			PDF_KEY pdata, GraphicObject ff, double dr0, double dr1,
			double buffSize, byte[] shadeColors) throws IOException {

		double[] c0 = J2C.newDoubleArray(numComponents);
		double[] c1 = J2C.newDoubleArray(numComponents);

		PDF_KEY nkey = pdfparse.newPdfKey();
		PDF_KEY c1key = pdfparse.newPdfKey();
		PDF_KEY c0key = pdfparse.newPdfKey();

		double exponent;

		if (PDFCommon.parseObject(xref, pdata.data, pdata.length, null, "/N", nkey, true, 0) == 0)
			exponent = PDFCommon.parseDouble(nkey.data, 0);
		else
			exponent = 1.0;

		PDFCommon.parseObject(xref, pdata.data, pdata.length, null, "/C0", c0key, true, 0);
		if (c0key.data != null)
			PDFCommon.checkNumberArray(c0key.data, c0key.length, 1, c0, numComponents, 0);
		else {
			for (int k = 0; k < numComponents; k++)
				c0[k] = 0.0;
		}

		PDFCommon.parseObject(xref, pdata.data, pdata.length, null, "/C1", c1key, true, 0);

		if (c1key.data != null)
			PDFCommon.checkNumberArray(c1key.data, c1key.length, 1, c1, numComponents, 0);
		else {
			for (int k = 0; k < numComponents; k++)
				c1[k] = 1.0;
		}

		int itrCount = (int) buffSize;

		switch (numComponents) {

		case 1: {
			double k1 = c1[0] - c0[0];
			int k = 0;
			for (int m2 = 0; m2 < itrCount * 3; m2 += 3) {
				ff.x2 = (int) (255.0 - 255.0 * (c0[0] + Math.pow(k / buffSize, exponent) * k1));
				shadeColors[m2] = (byte) (int) ff.x2;
				shadeColors[m2 + 1] = (byte) (int) ff.x2;
				shadeColors[m2 + 2] = (byte) (int) ff.x2;
				k++;
			}
			break;
		}
		case 4: {
			int k = 0;

			for (int m2 = 0; m2 < itrCount * 3; m2 += 3) {

				double c = c0[0] + Math.pow(k / buffSize, exponent) * (c1[0] - c0[0]);
				double m = c0[1] + Math.pow(k / buffSize, exponent) * (c1[1] - c0[1]);
				double y = c0[2] + Math.pow(k / buffSize, exponent) * (c1[2] - c0[2]);
				double k1 = c0[3] + Math.pow(k / buffSize, exponent) * (c1[3] - c0[3]);

				cmykToRgb(J2C.pdfRound((int) (255.0 * c)), J2C.pdfRound((int) (255.0 * m)),
						J2C.pdfRound((int) (255.0 * y)), J2C.pdfRound((int) (255.0 * k1)), ff);

				shadeColors[m2] = (byte) (int) ff.x2;
				shadeColors[m2 + 1] = (byte) (int) ff.y2;
				shadeColors[m2 + 2] = (byte) (int) ff.x3;
				k++;
			}
			break;
		}
		default: {
			int k = 0;
			for (int m2 = 0; m2 < itrCount * 3; m2 += 3) {
				double r3 = c0[0] + Math.pow(k / buffSize, exponent) * (c1[0] - c0[0]);
				double g = c0[1] + Math.pow(k / buffSize, exponent) * (c1[1] - c0[1]);
				double b = c0[2] + Math.pow(k / buffSize, exponent) * (c1[2] - c0[2]);

				ff.x2 = (int) (255.0 * r3);
				ff.y2 = (int) (255.0 * g);
				ff.x3 = (int) (255.0 * b);

				shadeColors[m2] = (byte) (int) ff.x2;
				shadeColors[m2 + 1] = (byte) (int) ff.y2;
				shadeColors[m2 + 2] = (byte) (int) ff.x3;

				k++;
			}
			break;
		}
		}

		PDFCommon.pdfFreePdfKey(nkey);
		J2C.pdfFree(c0);
		J2C.pdfFree(c1);
		PDFCommon.pdfFreePdfKey(c0key);
		PDFCommon.pdfFreePdfKey(c1key);
	}

	/**
	 * Writes a CMYK ramp for Separation or DeviceN colorants into buffer, for the part of a
	 * dMatrixWidth-pixel row between startPos and endPos. psIdx is startPos × width × 3 rounded up
	 * to a multiple of 3, and peIdx is endPos × (width − 1) × 3. Example: width 100, start 0.25
	 * and end 0.5 give psIdx 75 and peIdx 148, so 25 pixels.
	 */
	static final void fillSeparationShading(PdfContext xref, int numComponents,
			PDF_KEY pdata, GraphicObject ff, int[] cMapArray,
			double startPos, double endPos, double dMatrixWidth, byte[] buffer) throws IOException {

		int colorants = numComponents;

		double[] c0 = J2C.newDoubleArray(numComponents);
		double[] c1 = J2C.newDoubleArray(numComponents);

		PDF_KEY nkey = pdfparse.newPdfKey();
		PDF_KEY c1key = pdfparse.newPdfKey();
		PDF_KEY c0key = pdfparse.newPdfKey();

		double exponent;

		if (PDFCommon.parseObject(xref, pdata.data, pdata.length, null, "/N", nkey, true, 0) == 0)
			exponent = PDFCommon.parseDouble(nkey.data, 0);
		else
			exponent = 1.0;

		PDFCommon.parseObject(xref, pdata.data, pdata.length, null, "/C0", c0key, true, 0);
		if (c0key.data != null)
			PDFCommon.checkNumberArray(c0key.data, c0key.length, 1, c0, numComponents, 0);
		else {
			for (int m1 = 0; m1 < numComponents; m1++)
				c0[m1] = 0.0;
		}

		PDFCommon.parseObject(xref, pdata.data, pdata.length, null, "/C1", c1key, true, 0);

		if (c1key.data != null)
			PDFCommon.checkNumberArray(c1key.data, c1key.length, 1, c1, numComponents, 0);
		else {
			for (int m1 = 0; m1 < numComponents; m1++)
				c1[m1] = 1.0;
		}

		double k4 = c1[0] - c0[0];
		int itrCount = (int) dMatrixWidth;

		int psIdx;
		for (psIdx = (int) (startPos * itrCount * 3.0); psIdx % 3 > 0; psIdx++)
			;

		int peIdx = (int) (endPos * (itrCount - 1) * 3.0);

		switch (numComponents) {
		case 1: {
			double c = 0.0;
			double m = 0.0;
			double y = 0.0;
			double k1 = 0.0;

			int m5 = psIdx;
			// The one-colorant case starts k at psIdx / 3, so t follows the pixel's place in the
			// row; the four-colorant and default cases start k at 0.
			int k = psIdx / 3;
			while (m5 < peIdx) {
				double k2 = c0[0] + Math.pow(k / dMatrixWidth, exponent) * k4;

				switch (cMapArray[0]) {
				case 0:
					c = k2;
					break;
				case 1:
					m = k2;
					break;
				case 2:
					y = k2;
					break;
				case 3:
					k1 = k2;
					break;
				default:
					break;
				}

				cmykToRgb((int) Math.round(c * 255.0), (int) Math.round(m * 255.0), (int) Math.round(y * 255.0),
						(int) Math.round(k1 * 255.0), ff);

				buffer[m5] = (byte) (int) ff.x2;
				buffer[m5 + 1] = (byte) (int) ff.y2;
				buffer[m5 + 2] = (byte) (int) ff.x3;
				m5 += 3;
				k++;
			}
			break;
		}
		case 4: {
			int k = 0;
			for (int m1 = psIdx; m1 < peIdx; m1 += 3) {

				double k2 = c0[0] + Math.pow(k / dMatrixWidth, exponent) * (c1[0] - c0[0]);
				double m4 = c0[1] + Math.pow(k / dMatrixWidth, exponent) * (c1[1] - c0[1]);
				double y2 = c0[2] + Math.pow(k / dMatrixWidth, exponent) * (c1[2] - c0[2]);
				double k3 = c0[3] + Math.pow(k / dMatrixWidth, exponent) * (c1[3] - c0[3]);

				cmykToRgb(J2C.pdfRound((int) (255.0 * k2)), J2C.pdfRound((int) (255.0 * m4)),
						J2C.pdfRound((int) (255.0 * y2)), J2C.pdfRound((int) (255.0 * k3)), ff);

				buffer[m1] = (byte) (int) ff.x2;
				buffer[m1 + 1] = (byte) (int) ff.y2;
				buffer[m1 + 2] = (byte) (int) ff.x3;
				k++;
			}
			break;
		}
		default: {
			double c = 0.0;
			double m = 0.0;
			double y = 0.0;
			double k1 = 0.0;
			int k = 0;
			int m5 = psIdx;
			while (m5 < peIdx) {
				// Each colorant's value is stored in its mapped CMYK slot. Slots persist across
				// pixels and stay 0 when never mapped.
				for (int m1 = 0; m1 < colorants; m1++) {
					double k5 = c1[m1] - c0[m1];

					double k2 = c0[m1] + Math.pow(k / dMatrixWidth, exponent) * k5;

					switch (cMapArray[m1]) {
					case 0:
						c = k2;
						break;
					case 1:
						m = k2;
						break;
					case 2:
						y = k2;
						break;
					case 3:
						k1 = k2;
						break;
					default:
						break;
					}
				}

				cmykToRgb((int) Math.round(c * 255.0), (int) Math.round(m * 255.0), (int) Math.round(y * 255.0),
						(int) Math.round(k1 * 255.0), ff);
				buffer[m5] = (byte) (int) ff.x2;
				buffer[m5 + 1] = (byte) (int) ff.y2;
				buffer[m5 + 2] = (byte) (int) ff.x3;
				m5 += 3;
				k++;
			}
			break;
		}
		}

		PDFCommon.pdfFreePdfKey(nkey);
		J2C.pdfFree(c0);
		J2C.pdfFree(c1);
		PDFCommon.pdfFreePdfKey(c0key);
		PDFCommon.pdfFreePdfKey(c1key);
	}

	/**
	 * Fills part of a row from a sampled function. /Encode gives the span dInc. The sample stream,
	 * /Size and /BitsPerSample are then read, and numComponents × size samples are unpacked to one
	 * byte each, scaled to 0..255. Each pixel between startPos and endPos takes the sample at (its
	 * place in the window ÷ window length) × dInc, without interpolation. Three-component pixels
	 * are clamped to /Range for function types 0 and 4, and only when sepCall is false.
	 */
	static final void fillSampledShading(PdfContext xref, int numComponents,
			int vindex, int functionType, PDF_KEY dkey, PDF_KEY pdata,
			GraphicObject ff, double[] cRange, boolean sepCall, int functionObjNum,
			double startPos, double endPos, int rowStride, byte[] buffer)
			throws IOException {
		byte[] samples = null;
		GlyphState functionEntry = null;
		PDF_KEY fgkey = pdfparse.newPdfKey();

		double dInc = 0.0;
		double[] sEncodeVals = J2C.newDoubleArray(2);
		int sPos = (int) (startPos * (rowStride - 1));
		int ePos = (int) (endPos * (rowStride - 1));
		int cRetVal = PDFCommon.parseObject(xref, pdata.data, pdata.length, null, "/Encode", fgkey, true, 0);

		if (fgkey.data != null) {
			cRetVal = PDFCommon.checkNumberArray(fgkey.data, fgkey.length, 1, sEncodeVals, 2, 0);
			dInc = sEncodeVals[1] - sEncodeVals[0];
		}

		J2C.pdfFree(sEncodeVals);
		PDFCommon.pdfFreePdfKey(fgkey);

		int[] bufsize = J2C.newIntArray(1);
		int[] ctotal = J2C.newIntArray(1);
		int[] size = J2C.newIntArray(1);
		PDF_KEY sizeKey = pdfparse.newPdfKey();

		byte[] lbuff = PDFCommon.loadStreamBytes(xref, vindex, dkey.entry, bufsize, ctotal);

		// When the stream is not reached through dkey.entry, a second load is tried, and samples
		// becomes a fixed 1024-byte array whose first four bytes are 0xFF.
		if (lbuff == null) {
			functionEntry = new GlyphState();
			if (dkey.data[0] == '<')
				functionEntry.id = cRetVal;

			lbuff = PDFCommon.loadStreamBytes(xref, vindex, functionEntry, bufsize, ctotal);
			samples = J2C.newByteArray(1024);
			samples[0] = -1;
			samples[1] = -1;
			samples[2] = -1;
			samples[3] = -1;
		}

		J2C.pdfFree(bufsize);
		J2C.pdfFree(ctotal);

		if (PDFCommon.parseObject(xref, pdata.data, pdata.length, functionEntry, "/Size", sizeKey, true, 0) == 0)
			PDFCommon.parseIntArray(sizeKey.data, sizeKey.length, 0, size, 1, 0);

		int bpc = PDFCommon.parseObjectAsInt(xref, pdata.data, pdata.length, null, "/BitsPerSample", sizeKey, true);

		int bitmask = (1 << bpc) - 1;

		PDFCommon.pdfFreePdfKey(sizeKey);

		int o = 0;
		int pre = 0;

		if (samples == null)
			samples = J2C.newByteArray(numComponents * size[0] + 10);

		int tmpFactor = size[0] / 256;

		if (tmpFactor < 1)
			tmpFactor = 1;

		int winLen = ePos - sPos;
		int bitBuffer = 0;
		// interpolation is 1 / (2^bpc − 1), so a full-scale sample maps to 255; for 8 bits it is
		// 1/255.
		double interpolation = 1.0 / (Math.pow(2.0, bpc) - 1.0);

		// unpack the samples to one byte per component
		for (int ii = 0; ii < numComponents * size[0]; ii++) {
			int ccomp;

			if (bpc == 8)
				ccomp = lbuff[o++];
			else if (bpc == 16)
				ccomp = (lbuff[o++] << 8) + lbuff[o++];
			else if (bpc == 32)
				ccomp = ((((((lbuff[o++] << 8) + lbuff[o++]) << 8) + lbuff[o++]) << 8) + lbuff[o++]);
			else {
				// Sub-byte samples come from a bit buffer refilled a byte at a time. Example: at 4
				// bits, byte 0xAB gives 10 then 11, stored as 170 and 187.
				for (; pre < bpc; pre += 8) {
					bitBuffer = (bitBuffer << 8) | (lbuff[o++] & 0xff);
				}
				ccomp = (bitBuffer >> (pre - bpc)) & bitmask;
				pre -= bpc;
			}
			samples[ii] = (byte) (int) (ccomp * interpolation * 255.0);
		}

		switch (numComponents) {
		case 1: {
			int pos = sPos;
			while (pos < ePos) {
				int idx = (int) ((int) ((double) (pos - sPos) / winLen * (int) dInc) * (bpc / 8.0));
				if (idx >= numComponents * size[0])
					idx = numComponents * size[0] - 1;

				// Only the first channel comes from the sample; y2 and x3 keep their earlier
				// values.
				ff.x2 = samples[idx] & bitmask;
				buffer[pos] = (byte) (int) ff.x2;
				buffer[pos + 1] = (byte) (int) ff.y2;
				buffer[pos + 2] = (byte) (int) ff.x3;
				pos += 3;
			}
			break;
		}
		case 3:
			if (!sepCall) {
				for (int ii = sPos; ii < ePos; ii++) {
					int idx = (int) ((double) (ii - sPos) / winLen * (int) dInc) * 3;
					if (idx >= numComponents * size[0])
						idx = numComponents * size[0] - 3;

					int rv = samples[idx] & 0xff;
					ff.x2 = rv * tmpFactor;
					if (cRange != null && (functionType == 0 || functionType == 4)) {
						if (rv * tmpFactor < cRange[0])
							ff.x2 = cRange[0] * 255.0;
						else if (rv * tmpFactor > 255.0 * cRange[1])
							ff.x2 = cRange[1] * 255.0;
					}

					int gv = samples[idx + 1] & 0xff;
					ff.y2 = gv * tmpFactor;
					if (cRange != null && (functionType == 0 || functionType == 4)) {
						if (gv * tmpFactor < cRange[2])
							ff.y2 = cRange[2] * 255.0;
						if (gv * tmpFactor > 255.0 * cRange[3])
							ff.y2 = cRange[3] * 255.0;
					}

					int bv = samples[idx + 2] & 0xff;
					ff.x3 = bv * tmpFactor;
					if (cRange != null && (functionType == 0 || functionType == 4)) {
						if (bv * tmpFactor < cRange[4])
							ff.x3 = cRange[4] * 255.0;
						else if (bv * tmpFactor > 255.0 * cRange[5])
							ff.x3 = cRange[5] * 255.0;
					}
					buffer[ii * 3] = (byte) (int) ff.x2;
					buffer[ii * 3 + 1] = (byte) (int) ff.y2;
					buffer[ii * 3 + 2] = (byte) (int) ff.x3;
				}
			}
			break;
		case 4:
			ff.opcode = 44;
			for (int ii = sPos; ii < ePos; ii++) {
				int idx = (int) ((int) ((double) (ii - sPos) / winLen * (int) dInc) * 4 * (bpc / 8.0));
				cmykToRgb(samples[idx] & bitmask, samples[idx + 1] & bitmask,
						samples[idx + 2] & bitmask, samples[idx + 3] & bitmask, ff);
				buffer[ii * 3] = (byte) (int) ff.x2;
				buffer[ii * 3 + 1] = (byte) (int) ff.y2;
				buffer[ii * 3 + 2] = (byte) (int) ff.x3;
			}
			break;
		default:
			break;
		}

		J2C.pdfFree(lbuff);
		J2C.pdfFree(samples);
		J2C.pdfFree(size);

		if (functionEntry != null)
			functionEntry.next();
	}

	/**
	 * Fills a row for a stitching (type 3) function. Each listed subfunction covers the interval
	 * from the previous bound to the next, starting at domain[0] and ending at domain[1] after the
	 * last bound. Example: domain [0 1] and one bound 0.3 give the first function 0..0.3 and the
	 * second 0.3..1. A subfunction whose object cannot be loaded gets type 3, which no case
	 * handles. Type 4 sets one colour through computeAxialColor.
	 */
	static final void fillStitchedShading(PdfContext xref, PDF_KEY pdata,
			double[] domain, double[] bounds, int nBounds, int numComponents,
			GraphicObject ff, double[] cRange, int functionObjNum, int[] cMapArray,
			int maxColorants, boolean deviceNCall, boolean sepCall, int rowStride,
			byte[] buffer) throws IOException {

		int funcType = -1;
		int objNum = 0;
		PDF_KEY fnkey = pdfparse.newPdfKey();
		PDF_KEY fndata = pdfparse.newPdfKey();

		double tRealStart = domain[0];
		double tRealEnd = domain[1];
		int funcsCount = PDFCommon.countArrayElements(pdata.data, pdata.length);

		for (int currFunction = 0; currFunction < funcsCount; currFunction++) {

			if (pdata.data != null) {
				objNum = PDFCommon.getArrayReference(pdata.data, pdata.length, currFunction + 1);

				if (PDFCommon.loadObjectIntoKey(xref, xref.xrefTable, objNum, fnkey) == 0)
					funcType = PDFCommon.parseObjectAsInt(xref, fnkey.data, fnkey.length, null, "/FunctionType", fndata, true);
				else
					funcType = 3;
			}

			switch (funcType) {
			case 0:
				fillSampledShading(xref, numComponents, objNum, 3, pdata, fnkey, ff,
						cRange, deviceNCall, functionObjNum, tRealStart,
						currFunction == nBounds ? tRealEnd : bounds[currFunction],
						rowStride, buffer);
				break;
			case 2:
				if (!deviceNCall && !sepCall)
					fillRadialShading(xref, numComponents, fnkey, ff, tRealStart,
							currFunction == nBounds ? tRealEnd : bounds[currFunction],
							rowStride, buffer);
				else
					fillSeparationShading(xref, numComponents, fnkey, ff, cMapArray,
							tRealStart, currFunction == nBounds ? tRealEnd : bounds[currFunction],
							rowStride, buffer);
				break;
			case 4:
				computeAxialColor(xref, objNum, null, 1, numComponents, fnkey, ff);
				break;
			default:
				break;
			}

			if (currFunction < nBounds)
				tRealStart = bounds[currFunction];
		}

		PDFCommon.pdfFreePdfKey(fndata);
		PDFCommon.pdfFreePdfKey(fnkey);
	}

	/**
	 * Picks the subfunction whose interval holds 0.5 for a single shading colour: the first with
	 * an upper bound above 0.5, or the last when none is. Example: bounds [0.3 0.7] select array
	 * element 2, since the reference lookup counts from 1. It then dispatches like
	 * fillStitchedShading, but to the single-colour evaluators.
	 */
	static final void fillStitchedShadingSimple(PdfContext xref, PDF_KEY pdata,
			double[] bounds, int nBounds, int numComponents, GraphicObject ff,
			double[] cRange, int functionObjNum, int[] cMapArray, int maxColorants,
			boolean deviceNCall, boolean sepCall) throws IOException {

		int objNum = -1;
		int funcType = -1;
		PDF_KEY fnkey = pdfparse.newPdfKey();
		PDF_KEY fndata = pdfparse.newPdfKey();

		int currFunction;
		for (currFunction = 0; currFunction < nBounds && !(bounds[currFunction] > 0.5); currFunction++)
			;

		if (pdata.data != null) {
			if (PDFCommon.countArrayElements(pdata.data, pdata.length) != nBounds) {
				int expectedCount = nBounds;
			}
			objNum = PDFCommon.getArrayReference(pdata.data, pdata.length, currFunction + 1);

			if (objNum > 0) {
				PDFCommon.loadObjectIntoKey(xref, xref.xrefTable, objNum, fnkey);
				funcType = PDFCommon.parseObjectAsInt(xref, fnkey.data, fnkey.length, null, "/FunctionType", fndata, true);
			}
		}

		switch (funcType) {
		case 0:
			computeImageShadingColor(xref, numComponents, objNum, 3, pdata, fnkey, ff, cRange, functionObjNum);
			break;
		case 2:
			if (!deviceNCall && !sepCall)
				computeShadingColor(xref, numComponents, fnkey, ff);
			else
				computeSeparationShading(xref, numComponents, fnkey, ff, cMapArray, maxColorants);
			break;
		case 4:
			computeAxialColor(xref, objNum, null, 1, numComponents, fnkey, ff);
			break;
		default:
			break;
		}

		PDFCommon.pdfFreePdfKey(fndata);
		PDFCommon.pdfFreePdfKey(fnkey);
	}

	/**
	 * When the colour-space key is /ICCBased, finds the profile object's number and reads its /N
	 * as the component count. The +8 skips "ICCBased" after the 'I', then the scan moves to the
	 * first digit, and +3 skips "/N" and one more byte. Returns -1 for any other space.
	 */
	static final int readIccComponentCount(PdfContext xref, PDF_KEY pdata,
			int vindex) throws IOException {

		int numComponents = -1;

		if (!PDFCommon.matchesAt(pdata.data, vindex, -1, "/ICCBased")) {

			PDF_KEY key = pdfparse.newPdfKey();
			int idx;
			for (idx = 0; idx < pdata.length && (pdata.data[idx] != 'I' || pdata.data[idx + 1] != 'C'); idx++)
				;
			if (idx < pdata.length)
				idx += 8;

			for (; idx < pdata.length && (pdata.data[idx] < '0' || pdata.data[idx] > '9'); idx++)
				;

			int objNum = PDFCommon.parseInt(pdata.data, pdata.length, idx);

			if (objNum > 0 && PDFCommon.loadObjectIntoKey(xref, xref.xrefTable, objNum, key) >= 0) {
				int k;
				for (k = 0; k < key.length; k++) {
					if (key.data[k] == '/' && key.data[k + 1] == 'N') {
						k += 3;
						break;
					}
				}

				numComponents = PDFCommon.parseInt(key.data, key.length, k);
			}
			PDFCommon.pdfFreePdfKey(key);
		}

		return numComponents;
	}

	/**
	 * Finds the tint-transform reference in a Separation or DeviceN colour-space array and loads
	 * that object. For DeviceN the scan starts past the names array's ']'. For Separation it
	 * starts at byte 12 and passes the colorant name and following whitespace. It then skips a
	 * name token, or moves past the next 'R', and parses the number there. Returns null when that
	 * number is not positive.
	 */
	static final PDF_KEY findFunctionKey(PdfContext xref, PDF_KEY shdKey,
			boolean deviceN) throws IOException {

		int idx = 0;

		if (deviceN) {

			for (; idx < shdKey.length && shdKey.data[idx] != ']'; idx++)
				;

			if (shdKey.data[++idx] != '/')
				++idx;
		} else {
			int k;
			for (k = 12; k < shdKey.length && shdKey.data[k] != '/'; k++)
				;
			for (++k; !PDFCommon.isPdfWhitespace(shdKey.data[k]); k++)
				;

			idx = PDFCommon.skipWhitespace(shdKey.data, shdKey.length, k);
			idx++;
		}

		if (shdKey.data[idx] == '/') {
			while (!PDFCommon.isPdfWhitespace(shdKey.data[idx]) && idx < shdKey.length)
				idx++;
		} else {
			for (; shdKey.data[idx] != 'R'; idx++)
				;
			idx++;
		}

		int num = PDFCommon.parseInt(shdKey.data, shdKey.length, idx);

		if (num > 0) {
			PDF_KEY funKey = pdfparse.newPdfKey();
			PDFCommon.loadObjectIntoKey(xref, xref.xrefTable, num, funKey);
			return funKey;
		}

		return null;
	}

	/**
	 * Maps a device or CIE family name at vindex to a component count: 3 for RGB, CalRGB and Lab;
	 * 4 for DeviceCMYK; 1 for DeviceGray and CalGray. Any other name gives -1, and the caller then
	 * tries the ICC and Separation/DeviceN checks.
	 */
	static final int classifyColorspaceKey(PDF_KEY csKey, int vindex) {

		int numComponents = -1;

		if (!PDFCommon.matchesAt(csKey.data, vindex, -1, "/DeviceRGB")
				|| !PDFCommon.matchesAt(csKey.data, vindex, -1, "/CalRGB")
				|| !PDFCommon.matchesAt(csKey.data, vindex, -1, "/Lab"))

			numComponents = 3;
		else if (!PDFCommon.matchesAt(csKey.data, vindex, -1, "/DeviceCMYK"))
			numComponents = 4;

		else if (!PDFCommon.matchesAt(csKey.data, vindex, -1, "/DeviceGray")
				|| !PDFCommon.matchesAt(csKey.data, vindex, -1, "/CalGray"))
			numComponents = 1;

		return numComponents;
	}

	/**
	 * Fills grid with CMYK slots for the colorant names (Cyan 0, Magenta 1, Yellow 2, Black 3;
	 * others stay -1). /Separation gives one component, with its name found after byte 11.
	 * /DeviceN counts the '/' characters in its names array and maps recognised names in order, so
	 * [/Cyan /Black] gives 2 components and grid 0, 3, -1, -1. Any other space returns -1 and
	 * leaves grid untouched.
	 */
	static final int collectSeparationColorants(PDF_KEY csKey, int vindex,
			int maxColorants, int[] grid) {

		int numComponents = -1;
		int classCount = 0;
		int idx = 0;

		if (!PDFCommon.matchesAt(csKey.data, vindex, -1, "/Separation")) {

			numComponents = 1;

			for (classCount = 0; classCount < maxColorants; classCount++) {
				grid[classCount] = -1;
			}

			classCount = 0;
			for (idx = 11; csKey.data[idx] != '/' && idx < csKey.length; idx++)
				;

			if (csKey.data[idx++] == '/') {

				if (!PDFCommon.matchesAt(csKey.data, idx, -1, "Cyan"))
					grid[classCount++] = 0;
				else if (!PDFCommon.matchesAt(csKey.data, idx, -1, "Magenta"))
					grid[classCount++] = 1;
				else if (!PDFCommon.matchesAt(csKey.data, idx, -1, "Yellow"))
					grid[classCount++] = 2;
				else if (!PDFCommon.matchesAt(csKey.data, idx, -1, "Black"))
					grid[classCount++] = 3;
			}
		}

		else if (!PDFCommon.matchesAt(csKey.data, vindex, -1, "/DeviceN")) {

			numComponents = 0;

			for (classCount = 0; classCount < maxColorants; classCount++) {
				grid[classCount] = -1;
			}

			for (idx = 8; csKey.data[idx] != '[' && idx < csKey.length; idx++)
				;

			classCount = 0;

			if (csKey.data[idx] == '[') {

				while (csKey.data[idx] != ']' && idx < csKey.length) {

					if (csKey.data[idx++] == '/')
						numComponents++;

					if (!PDFCommon.matchesAt(csKey.data, idx, -1, "Cyan"))
						grid[classCount++] = 0;
					else if (!PDFCommon.matchesAt(csKey.data, idx, -1, "Magenta"))
						grid[classCount++] = 1;
					else if (!PDFCommon.matchesAt(csKey.data, idx, -1, "Yellow"))
						grid[classCount++] = 2;
					else if (!PDFCommon.matchesAt(csKey.data, idx, -1, "Black"))
						grid[classCount++] = 3;
				}
			}
		}

		return numComponents;
	}

	/**
	 * Evaluates a shading's function. It reads /Coords (four numbers), the function's /Domain
	 * (four numbers for shading type 1, else two), /Encode and /FunctionType, and derives the
	 * component count from the colour-space key. A stitching function with bounds goes to the
	 * stitched fillers. Otherwise the single function's type picks a filler, which writes buffSize
	 * RGB triples into shadeColors when buffSize > 0, or else a single-colour evaluator that sets
	 * ff. Returns retCode, the result of the last lookup that assigned it.
	 */
	static int parseShadingFunction(PdfContext xref, int shadingType, PDF_KEY coords,
			PDF_KEY fdict, int functionObjNum, GraphicObject ff, PDF_KEY colorSpace,
			double buffSize, byte[] shadeColors) throws IOException {

		PDF_KEY funKey = null;
		PDF_KEY fnTypeKey = pdfparse.newPdfKey();

		int numCoordParams = 4;
		double[] vals = J2C.newDoubleArray(numCoordParams);
		if (coords.data != null)
			PDFCommon.checkNumberArray(coords.data, coords.length, 1, vals,
					numCoordParams, 0);

		PDF_KEY domainKey = pdfparse.newPdfKey();
		int numDomainParams = shadingType == 1 ? 4 : 2;
		double[] domain = J2C.newDoubleArray(numDomainParams);
		PDFCommon.parseObject(xref, fdict.data, fdict.length, null, "/Domain",
				domainKey, true, 0);
		if (domainKey.data != null)
			PDFCommon.checkNumberArray(domainKey.data, domainKey.length, 1, domain,
					numDomainParams, 0);

		PDF_KEY encodeKey = pdfparse.newPdfKey();
		int numEncodeParams = 2;
		double[] encode = J2C.newDoubleArray(numEncodeParams);
		int retCode = PDFCommon.parseObject(xref, fdict.data, fdict.length, null, "/Encode",
				encodeKey, true, 0);
		if (retCode >= 0 && encodeKey.data != null)
			PDFCommon.checkNumberArray(encodeKey.data, encodeKey.length, 1, encode,
					numEncodeParams, 0);

		int functionType = PDFCommon.parseObjectAsInt(xref, fdict.data, fdict.length, null,
				"/FunctionType", fnTypeKey, true);
		PDFCommon.pdfClearPdfKey(fnTypeKey);

		int funcType = 0;
		int vindex = 0;
		boolean deviceN = false;
		boolean separation = false;
		boolean stitched = false;
		int maxColorants = 4;
		int[] cMapArray = J2C.newIntArray(10);

		int csOffset = 0;
		// The colour-space key may be an array; csOffset skips '[' and blanks so that the
		// classifiers see the family name.
		if (colorSpace.data[0] == '[')
			csOffset = 1;
		for (; colorSpace.data[csOffset] == ' ' || colorSpace.data[csOffset] == '\n'
				|| colorSpace.data[csOffset] == '\r'; csOffset++)
			;

		// Component count: device and CIE names first, then ICC, then Separation or DeviceN, which
		// also record the colorant slots and flags.
		int numComponents = classifyColorspaceKey(colorSpace, csOffset);
		if (numComponents < 0)
			numComponents = readIccComponentCount(xref, colorSpace, csOffset);
		if (numComponents < 0) {
			numComponents = collectSeparationColorants(colorSpace, csOffset, maxColorants, cMapArray);
			separation = !PDFCommon.matchesAt(colorSpace.data, csOffset, -1, "/Separation");
			deviceN = !PDFCommon.matchesAt(colorSpace.data, csOffset, -1, "/DeviceN");
		}

		if (separation || deviceN)
			funKey = findFunctionKey(xref, colorSpace, deviceN);

		if (funKey != null)
			PDFCommon.parseObjectAsInt(xref, funKey.data, funKey.length, null, "/FunctionType", fnTypeKey, true);

		PDF_KEY fnkey = pdfparse.newPdfKey();
		double[] cRange = null;

		// Types 0 and 4 keep /Range in cRange, sized 2 × numComponents; it stays null when /Range
		// is absent.
		if (functionType == 0 || functionType == 4) {
			PDF_KEY rangeKey = pdfparse.newPdfKey();
			int rangeCount = 2 * numComponents;
			retCode = PDFCommon.parseObject(xref, fdict.data, fdict.length, null, "/Range", rangeKey, true, 0);
			if (rangeKey.data != null) {
				cRange = J2C.newDoubleArray(rangeCount);
				retCode = PDFCommon.checkNumberArray(rangeKey.data, rangeKey.length, 1, cRange, rangeCount, 0);
			}
			PDFCommon.pdfFreePdfKey(rangeKey);
		}

		if (functionType == 3) {
			PDF_KEY functionsKey = pdfparse.newPdfKey();
			PDF_KEY boundsKey = pdfparse.newPdfKey();
			int nBounds = 12;
			double[] bounds = J2C.newDoubleArray(nBounds);

			PDFCommon.parseObject(xref, fdict.data, fdict.length, null, "/Bounds", boundsKey, true, 0);

			// When the 12-number read returns -27, a one-number read is tried. -27 again sets
			// nBounds to 0; otherwise nBounds becomes the index of the first 0.0 entry after the
			// first, so entries 0.3, 0.6, 0.0 give 2. Any other first result keeps nBounds at 12.
			if (boundsKey.data != null
					&& PDFCommon.checkNumberArray(boundsKey.data, boundsKey.length, 1, bounds, nBounds, 0) == -27) {

				if (PDFCommon.checkNumberArray(boundsKey.data, boundsKey.length, 1, bounds, 1, 0) == -27)
					nBounds = 0;
				else {
					int k;
					for (k = 1; k < nBounds && bounds[k] != 0.0; k++)
						;
					nBounds = k;
				}
			}

			if (nBounds > 0) {
				// A positive buffer size fills a row; otherwise one colour is chosen.
				int rowStride = (int) buffSize;

				retCode = PDFCommon.parseObject(xref, fdict.data, fdict.length, null, "/Functions", functionsKey, true, 0);
				if (rowStride > 0) {
					fillStitchedShading(xref, functionsKey, domain, bounds, nBounds, numComponents, ff, cRange,
							retCode, cMapArray, maxColorants, deviceN, separation, rowStride, shadeColors);
				} else
					fillStitchedShadingSimple(xref, functionsKey, bounds, nBounds, numComponents, ff, cRange,
							retCode, cMapArray, maxColorants, deviceN, separation);
				stitched = true;
			} else {

				// With no bounds, /Functions is resolved to one function. A reference is loaded.
				// For an array, its own /FunctionType is tried first, and when that fails the
				// first element's reference is loaded. Anything else is taken as the function
				// itself.
				retCode = PDFCommon.parseObject(xref, fdict.data, fdict.length, null, "/Functions", functionsKey, true, 0);
				if (retCode == 0) {
					if (functionsKey.type == PDFCommon.KEY_REF) {
						vindex = PDFCommon.parseInt(functionsKey.data, functionsKey.length, 1);

						PDFCommon.loadObjectIntoKey(xref, xref.xrefTable, vindex, fnkey);

						funcType = PDFCommon.parseObjectAsInt(xref, fnkey.data, fnkey.length, null, "/FunctionType",
								fnTypeKey, true);

					} else if (functionsKey.type == PDFCommon.KEY_ARRAY) {

						int k = 0;

						funcType = PDFCommon.parseObjectAsInt(xref, functionsKey.data, functionsKey.length, null,
								"/FunctionType", fnTypeKey, true);
						if (funcType < 0) {

							for (; functionsKey.data[k] != '['; k++)
								;
							k++;
							vindex = PDFCommon.parseInt(functionsKey.data, functionsKey.length, k);

							PDFCommon.loadObjectIntoKey(xref, xref.xrefTable, vindex, fnkey);

							funcType = PDFCommon.parseObjectAsInt(xref, fnkey.data, fnkey.length, null, "/FunctionType",
									fnTypeKey, true);
						} else
							fnkey = functionsKey;
					} else {
						funcType = PDFCommon.parseObjectAsInt(xref, functionsKey.data, functionsKey.length, null,
								"/FunctionType", fnTypeKey, true);
						fnkey = functionsKey;
					}
				}
			}

			PDFCommon.pdfFreePdfKey(boundsKey);
			J2C.pdfFree(bounds);
			PDFCommon.pdfFreePdfKey(functionsKey);
		} else {
			// Not a stitching function: fdict itself is the function, so fnkey is pointed at it.
			funcType = PDFCommon.parseObjectAsInt(xref, fdict.data, fdict.length, null, "/FunctionType", fnTypeKey, true);
			PDFCommon.pdfFreePdfKey(fnkey);
			fnkey = fdict;
		}

		if (!stitched) {

			if (buffSize > 0.0) {
				switch (funcType) {
				case 0:
					fillSampledShading(xref, numComponents, vindex, functionType, fdict, fnkey, ff, cRange, deviceN,
							retCode, domain[0], domain[1], (int) buffSize, shadeColors);
					break;
				case 2:
					if (!deviceN && !separation)
						fillRadialShading(xref, numComponents, fnkey, ff, domain[0], domain[1], buffSize, shadeColors);
					else
						fillSeparationShading(xref, numComponents, fnkey, ff, cMapArray, domain[0], domain[1],
								buffSize, shadeColors);
					break;
				case 4:
					computeAxialColor(xref, functionObjNum, null, 1, numComponents, fnkey, ff);
					break;
				default:
					break;
				}
			} else {
				// The four coordinates go into x2, y2, x3 and y3 first; evaluators that set a
				// colour overwrite x2, y2 and x3, leaving y3 as the fourth coordinate.
				ff.x2 = vals[0];
				ff.y2 = vals[1];
				ff.x3 = (float) vals[2];
				ff.y3 = (float) vals[3];
				switch (funcType) {
				case 0:
					computeImageShadingColor(xref, numComponents, vindex, functionType, fdict, fnkey, ff,
							cRange, retCode);
					break;
				case 2:
					if (!deviceN && !separation)
						computeShadingColor(xref, numComponents, fnkey, ff);
					else
						computeSeparationShading(xref, numComponents, fnkey, ff, cMapArray, maxColorants);
					break;
				case 4:
					// Shading type 1 has two inputs, so both domain pairs give the midpoint.
					if (shadingType == 1)
						computeAxialColor(xref, functionObjNum, domain, 2, numComponents,
								fnkey, ff);
					else
						computeAxialColor(xref, functionObjNum, domain, 1, numComponents,
								fnkey, ff);
					break;
				default:
					break;
				}
			}
		}

		J2C.pdfFree(cRange);
		J2C.pdfFree(encode);
		J2C.pdfFree(vals);
		J2C.pdfFree(cMapArray);
		PDFCommon.pdfFreePdfKey(fnTypeKey);
		PDFCommon.pdfFreePdfKey(domainKey);
		J2C.pdfFree(domain);
		PDFCommon.pdfFreePdfKey(encodeKey);

		// Only with type 3 can fnkey hold a key created here; otherwise it is fdict, which the
		// caller frees.
		if (functionType == 3) {
			PDFCommon.pdfFreePdfKey(fnkey);
		}
		if (funKey != null) {
			PDFCommon.pdfFreePdfKey(funKey);
		}

		return retCode;
	}

	/**
	 * Reads /Function, /ColorSpace and /ShadingType from the shading dictionary sdata and calls
	 * parseShadingFunction for types 1 to 3. Types above 1 need /Coords and return 0 without it. A
	 * type 4 function given by reference keeps its object number, so computeAxialColor can load
	 * its stream. sdata is freed on every path, so callers must not use it afterwards. Unless a
	 * run flag is set, buffSize 0 selects the single-colour evaluators.
	 */
	static int parseShadingDictionary(PdfContext xref, PDF_KEY sdata,
			GraphicObject ff, boolean verticalRun, boolean horizontalRun,
			double buffSize, byte[] shadeColors) throws IOException {

		int functionObjNum = 0;

		PDF_KEY fdata = pdfparse.newPdfKey();
		if (PDFCommon.parseObject(xref, sdata.data, sdata.length, null,
				"/Function", fdata, true, 0) < 0) {

			PDFCommon.pdfFreePdfKey(sdata);
			PDFCommon.pdfFreePdfKey(fdata);
			return -1;
		}

		PDF_KEY fdata1 = pdfparse.newPdfKey();
		if (PDFCommon.parseObject(xref, fdata.data, fdata.length, null, "/FunctionType",
				fdata1, true, 0) == 0
				&& PDFCommon.parseInt(fdata1.data, fdata1.length, 0) == 4) {
			PDFCommon.pdfClearPdfKey(fdata1);
			if (PDFCommon.parseObject(xref, sdata.data, sdata.length, null,
					"/Function", fdata1, false, 0) >= 0 && fdata1.type == PDFCommon.KEY_REF)
				functionObjNum = PDFCommon.parseInt(fdata1.data, fdata1.length, 0);
		}
		PDFCommon.pdfFreePdfKey(fdata1);

		PDF_KEY csdata = pdfparse.newPdfKey();
		if (PDFCommon.parseObject(xref, sdata.data, sdata.length, null,
				"/ColorSpace", csdata, true, 0) < 0) {

			PDFCommon.pdfFreePdfKey(sdata);
			PDFCommon.pdfFreePdfKey(csdata);

			return -1;
		}

		PDF_KEY coords = pdfparse.newPdfKey();
		PDF_KEY stdata = pdfparse.newPdfKey();
		int shtype = PDFCommon.parseObjectAsInt(xref, sdata.data, sdata.length, null,
				"/ShadingType", stdata, true);

		if (shtype > 1 && PDFCommon.parseObject(xref, sdata.data, sdata.length, null,
				"/Coords", coords, true, 0) < 0) {
			PDFCommon.pdfFreePdfKey(sdata);
			PDFCommon.pdfFreePdfKey(fdata);
			PDFCommon.pdfFreePdfKey(coords);
			return 0;
		}

		switch (shtype) {
		case 1:
		case 2:
		case 3:
			parseShadingFunction(xref, shtype, coords, fdata, functionObjNum,
					ff, csdata, !verticalRun && !horizontalRun ? 0.0 : buffSize, shadeColors);
			break;
		default:
			break;
		}
		PDFCommon.pdfFreePdfKey(sdata);
		PDFCommon.pdfFreePdfKey(fdata);
		PDFCommon.pdfFreePdfKey(csdata);
		PDFCommon.pdfFreePdfKey(stdata);

		return 0;
	}

	/**
	 * Handles a shading operator whose name precedes offset. The name is looked up in can, then
	 * under can's /Shading dictionary; if neither holds it, ffidx is returned unchanged. Without a
	 * run, the object gets one colour and opcode 44, and the index advances by one. With a run,
	 * the object stores the packed colour, the run length, the direction and the colour buffer,
	 * and efidx + 1 is returned.
	 */
	static int parseShadingOperator(byte[] buffer, int offset, int endOfData,
			PdfContext xref, GlyphState can, GraphicObject[] ff, int ffidx)
			throws IOException {

		int handled = offset - 2;
		int x1 = offset - 1;
		int end = offset + endOfData;
		int efidx = ffidx;
		PDFCommon.skipWhitespace(buffer, end, offset);
		double smoothness = 0.0;
		byte[] shadeColors = null;
		PDF_KEY tokenKey = pdfparse.newPdfKey();

		GraphicObject f = ff[efidx];

		// The walk back from offset − 2 stops at the name's '/' or at whitespace; whitespace means
		// there is no name operand, and 0 is returned.
		while (buffer[handled] != '/'
				&& !PDFCommon.isPdfWhitespace(buffer[handled]))
			--handled;

		if (PDFCommon.isPdfWhitespace(buffer[handled])) {
			PDFCommon.pdfFreePdfKey(tokenKey);
			return 0;
		}

		++handled;
		int len = x1 - handled;

		byte[] tempbuff = J2C.newByteArray(len + 1);
		J2C.arraycopy(buffer, handled, tempbuff, 0, len);
		tempbuff[len] = 0;

		String t = J2C.newStringCount(tempbuff, 0, len);

		PDF_KEY shadeKey = pdfparse.newPdfKey();

		int rslt = PDFCommon.parseObject(xref, null, 0, can, t, shadeKey, true, 0);
		J2C.pdfFree(tempbuff);

		if (rslt < 0) {
			GlyphState sCan = PDFCommon.resolveDictEntry(xref, can, "/Shading");

			if (sCan == null) {
				PDFCommon.pdfFreePdfKey(tokenKey);
				J2C.pdfFree(t);
				PDFCommon.pdfFreePdfKey(shadeKey);
				return ffidx;
			}

			if (PDFCommon.parseObject(xref, null, 0, sCan, t, shadeKey, true, 0) < 0) {
				PDFCommon.pdfFreePdfKey(tokenKey);
				PDFCommon.pdfFreePdfKey(shadeKey);
				J2C.pdfFree(t);
				PDFCommon.pdfFreePdfKey(shadeKey);
				return ffidx;
			}
		}
		J2C.pdfFree(t);

		int shtype = PDFCommon.parseObjectAsInt(xref, shadeKey.data, shadeKey.length, null,
				"/ShadingType", tokenKey, true);

		boolean verticalRun = false;
		boolean horizontalRun = false;

		if (shtype == 2) {

			// For axial (type 2) shadings, earlier objects are searched backwards for an opcode 11
			// entry. x2 and rgb both zero means a vertical run of length |y2|; y2 and x3 both zero
			// means a horizontal run of length |x2|. Example: x2 0, rgb 0 and y2 −40 give a
			// vertical run of 40 and a 120-byte buffer.
			for (int dLoop = ffidx; dLoop >= 0 && !verticalRun && !horizontalRun; dLoop--) {
				if (ff[dLoop] != null) {
					switch (ff[dLoop].opcode) {
					case 11:
						if (ff[dLoop].x2 == 0.0 && ff[dLoop].rgb == 0.0) {
							smoothness = Math.abs(ff[dLoop].y2);
							verticalRun = true;
							break;
						}
						if (ff[dLoop].y2 == 0.0 && ff[dLoop].x3 == 0.0) {
							smoothness = Math.abs(ff[dLoop].x2);
							horizontalRun = true;
						}
						break;
					default:
						break;
					}
				}
			}

			// Runs of 5 or less are dropped, and one colour is used instead.
			if (smoothness > 5.0)
				shadeColors = J2C.newByteArray(3 * (int) smoothness);
			else {
				verticalRun = false;
				horizontalRun = false;
			}
		}
		parseShadingDictionary(xref, shadeKey, f, verticalRun, horizontalRun,
				smoothness, shadeColors);

		PDFCommon.pdfFreePdfKey(tokenKey);

		if (!verticalRun && !horizontalRun) {
			if (shadeColors != null)
				J2C.pdfFree(shadeColors);

			f.opcode = 44;
			return efidx + 1;
		}

		ff[efidx].opcode = 102;
		// rgb packs the single colour, 255, 128, 0 giving 0xFF8000, before x2 and y2 are reused
		// for the run length and the direction (1 vertical, 2 horizontal).
		ff[efidx].rgb = ((int) ff[efidx].x2 & 0xff) << 16
				| ((int) ff[efidx].y2 & 0xff) << 8 | (int) ff[efidx].x3 & 0xff;
		ff[efidx].x2 = smoothness;
		ff[efidx].y2 = verticalRun ? 1.0 : 2.0;
		ff[efidx++].operand = shadeColors;

		return efidx;
	}

	/**
	 * Scans the graphic objects for opcode 17 and for opcodes 23 to 25. Returns 3 when both groups
	 * appear, 2 for 17 alone, 1 for 23–25 alone, and 0 for neither. parsePatternResource collapses
	 * a pattern into a flat colour when the result is 1.
	 */
	static final int classifyShadingTypes(PdfContext xref, GraphicObject[] ff,
			int gfcount) {

		int haveType2 = 0;
		int haveType3 = 0;

		for (int dLoop = 0; dLoop < gfcount; dLoop++) {
			if (ff[dLoop] == null)
				continue;

			switch (ff[dLoop].opcode) {
			case 17:
				haveType2 = 1;
				break;
			case 23:
			case 24:
			case 25:
				haveType3 = 1;
				break;
			default:
				break;
			}
		}

		if (haveType2 != 0 && haveType3 != 0)
			return 3;
		if (haveType2 != 0)
			return 2;
		if (haveType3 != 0)
			return 1;

		return 0;
	}

	/**
	 * Sets ff from palette entry index, with entries three bytes apart as convertPaletteToRgb lays
	 * them out. One component puts the byte in x2 only, three components fill all channels, and
	 * four are read as a CMYK quadruple through cmykToRgb. Other counts leave ff unchanged.
	 */
	static final void setColorFromPalette(PDF_COLORSPACE cs, int index,
			GraphicObject ff) {

		switch (cs.numComponents) {

		case 1:
			ff.opcode = 26;
			ff.x2 = cs.palette.data[index * 3];
			ff.y2 = 0.0;
			ff.x3 = 0.0;
			break;
		case 3:
			ff.opcode = 44;
			ff.x2 = cs.palette.data[index * 3];
			ff.y2 = cs.palette.data[(index * 3) + 1];
			ff.x3 = cs.palette.data[(index * 3) + 2];
			break;
		case 4:
			ff.opcode = 44;
			cmykToRgb(cs.palette.data[index * 4], cs.palette.data[(index * 4) + 1],
					cs.palette.data[(index * 4) + 2], cs.palette.data[(index * 4) + 3], ff);
			break;
		default:
			break;
		}
	}

	/**
	 * One component sets x2 to value × 255 and clears green and blue. Three scale RGB by 255. Four
	 * are truncated to int and passed to cmykToRgb, which works on 0..255.
	 */
	static final void setColorFromComponents(int numComponents, double[] nums,
			GraphicObject ff) {

		switch (numComponents) {

		case 1:
			ff.opcode = 26;
			ff.x2 = nums[0] * 255.0;
			ff.y2 = 0.0;
			ff.x3 = 0.0;
			break;
		case 3:
			ff.opcode = 44;
			ff.x2 = nums[0] * 255.0;
			ff.y2 = nums[1] * 255.0;
			ff.x3 = nums[2] * 255.0;
			break;
		case 4:
			cmykToRgb((int) nums[0], (int) nums[1], (int) nums[2],
					(int) nums[3], ff);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the operands of a colour operator under a Pattern space: optional colour numbers,
	 * then a pattern name. Operands without a '/' are read as a CMYK or gray colour. Otherwise an
	 * underlying colour is taken from the palette or the numbers, and the name is resolved. A
	 * /Shading pattern sets fp's colour; a tiling pattern has its content stream parsed into a
	 * nested object list, appended after ffidx as new objects. Returns the next free index, 0
	 * after a shading or colour-only operand, or -1 when the lookup fails.
	 */
	static final int parsePatternResource(byte[] fbuff, int fsz, int len,
			PdfContext xref, int depth, GlyphState pxe, PDF_COLORSPACE cs,
			GraphicObject[] ff, int ffidx) throws IOException {

		GraphicObject fp = ff[ffidx];
		int doFill = 0;

		double upScaleX = 1.0;
		double upScaleY = 1.0;

		int foffs;
		// foffs finds the first '/' within len bytes of fsz.
		for (foffs = fsz; fbuff[foffs] != '/' && foffs < len + fsz; foffs++)
			;

		if (foffs >= len + fsz) {
			if (cs.numComponents == 4)
				readCmykColor(fbuff, fsz, fsz + len, fp);
			else
				readGrayColor(fbuff, fsz, fsz + len, fp);
			return 0;
		}

		GlyphState pfXe = null;
		int[] poffset = null;
		int[] plen = null;
		int objNum = 0;

		double[] nums = J2C.newDoubleArray(cs.numComponents);
		// With a palette, the first number selects an entry. Otherwise numComponents numbers set
		// the colour, and doFill records that case for the collapse test below.
		if (cs.palette.entries > 0) {
			int cIdx = PDFCommon.parseInt(fbuff, 1, fsz);
			if (cIdx >= 0 && cIdx < cs.palette.entries)
				setColorFromPalette(cs, cIdx, fp);
		} else if (cs.numComponents > 0
				&& PDFCommon.checkNumberArray(fbuff, fsz + len, fsz, nums, cs.numComponents, 0) == 0) {
			setColorFromComponents(cs.numComponents, nums, fp);
			doFill = 1;
		}
		J2C.pdfFree(nums);

		byte[] newBuff = PDFCommon.pdfNew(64);

		int voffset = 0;

		// Copies the name, with its leading '/', up to the next '/' or space into a 64-byte
		// buffer.
		newBuff[voffset++] = fbuff[foffs++];
		while (fbuff[foffs] != '/' && fbuff[foffs] != ' ') {
			newBuff[voffset++] = fbuff[foffs++];
		}

		PDF_KEY pk = pdfparse.newPdfKey();
		pk.data = null;

		String objString = J2C.newStringCount(newBuff, 0, voffset);

		GlyphState xe;
		GlyphState patternRes = null;
		// In family 5, names resolve through pxe's /Pattern dictionary when present, otherwise
		// through xref.resources. That dictionary's entry is released later only when it was used.
		if (cs.family != 5)
			xe = xref.resources;
		else {
			patternRes = PDFCommon.resolveDictEntry(xref, pxe, "/Pattern");
			if (patternRes == null)
				xe = xref.resources;
			else
				xe = patternRes;
		}

		int retCode = PDFCommon.parseObject(xref, null, 0, xe, objString, pk, false, 0);

		J2C.pdfFree(newBuff);
		J2C.pdfFree(objString);

		if (retCode >= 0) {

			if (pk.type == PDFCommon.KEY_REF) {
				objNum = PDFCommon.parseInt(pk.data, len, 0);
			}

			PDFCommon.pdfClearPdfKey(pk);

			pfXe = PdfXrefSection.pdfGetOffset(xref, objNum);
			if (pfXe == null) {
				PDFCommon.pdfFreePdfKey(pk);
				return -1;
			}

			int ptype = 1;
			int ttype = 1;

			// A /Length that reads as 0 turns the current object into opcode 103 and advances the
			// index.
			if (PDFCommon.parseObjectAsInt(xref, null, 0, pfXe, "/Length", pk, false) == 0) {
				J2C.pdfFree(pk.data);
				PDFCommon.pdfFreePdfKey(pk);
				ff[ffidx++].opcode = 103;
				return ffidx;
			}

			// /PaintType and /TilingType both default to 1.
			if (PDFCommon.parseObject(xref, null, 0, pfXe, "/PaintType", pk, false, 0) >= 0) {
				ptype = PDFCommon.parseInt(pk.data, len, 0);
				J2C.pdfFree(pk.data);
				pk.data = null;
			}

			if (PDFCommon.parseObject(xref, null, 0, pfXe, "/TilingType", pk, false, 0) >= 0) {
				ttype = PDFCommon.parseInt(pk.data, len, 0);
				J2C.pdfFree(pk.data);
				pk.data = null;
			}

			// A shading pattern sets fp's colour once, with no buffered run, and ends here with 0.
			if (PDFCommon.parseObject(xref, null, 0, pfXe, "/Shading", pk, false, 0) >= 0) {

				PDF_KEY sdata = pdfparse.newPdfKey();
				if (PDFCommon.parseObject(xref, null, 0, pfXe, "/Shading", sdata, true, 0) < 0) {
					PDFCommon.pdfFreePdfKey(sdata);
					PDFCommon.pdfFreePdfKey(pk);
					return -1;
				}
				parseShadingDictionary(xref, sdata, fp, false, false, 0.0, null);
				pfXe.next();
				PDFCommon.pdfFreePdfKey(pk);
				if (xe != null && patternRes != null)
					xe.next();
				return 0;
			}

			if (xe != null && patternRes != null)
				xe.next();

			PdfImage imgInfo = pdfparse.newPdfImageInfo();
			if (imgInfo == null) {
				PDFCommon.pdfFreePdfKey(pk);
				return -1;
			}

			imgInfo.compression = 0;
			imgInfo.bitsPerPixel = 1;
			imgInfo.dataOffset = 0;
			imgInfo.params = J2C.newIntArray(8);

			J2C.pdfFree(pk.data);
			pk.data = null;

			// upScaleX is |a|, or |c| when a is 0. upScaleY is d, or −b when d is 0, kept signed.
			// Example: [2 0 0 −3 0 0] gives 2 and −3, and the later size check drops the sign.
			if (PDFCommon.parseObject(xref, null, 0, pfXe, "/Matrix", pk, true, 0) >= 0) {
				double[] matrix = J2C.newDoubleArray(6);
				if (PDFCommon.checkNumberArray(pk.data, pk.length, 1, matrix, 6, 0) == 0) {

					if (matrix[0] != 0.0)
						upScaleX = -matrix[0];
					else
						upScaleX = matrix[2];

					if (upScaleX < 0.0)
						upScaleX *= -1.0;
					if (matrix[3] != 0.0)
						upScaleY = matrix[3];
					else
						upScaleY = -matrix[1];
				}
				J2C.pdfFree(matrix);
				PDFCommon.pdfClearPdfKey(pk);
			}

			if (PDFCommon.parseObject(xref, null, 0, pfXe, "/XStep", pk, false, 0) >= 0) {

				// XStep sets both the step and the width; an XStep of 0 returns -1. YStep does the
				// same for the height.
				imgInfo.xStep = PDFCommon.parseInt(pk.data, len, 0);
				imgInfo.width = PDFCommon.parseInt(pk.data, len, 0);
				PDFCommon.pdfClearPdfKey(pk);

				if (imgInfo.xStep == 0)
					return -1;
			}

			J2C.pdfFree(pk.data);
			pk.data = null;

			if (PDFCommon.parseObject(xref, null, 0, pfXe, "/YStep", pk, false, 0) >= 0) {
				imgInfo.yStep = PDFCommon.parseInt(pk.data, len, 0);
				imgInfo.height = PDFCommon.parseInt(pk.data, len, 0);
				PDFCommon.pdfClearPdfKey(pk);
				if (imgInfo.yStep == 0)
					return -1;
			}

			plen = J2C.newIntArray(2);
			poffset = J2C.newIntArray(2);

			J2C.pdfFree(pk.data);
			pk.data = null;
			// The content stream is loaded, and poffset[0] is used as its length.
			pk.data = PDFCommon.loadStreamBytes(xref, objNum, null, plen, poffset);

			if (pk.data != null && poffset[0] > 0) {

				byte[] content = pk.data;
				int contentLen = poffset[0];

				double[] rect = J2C.newDoubleArray(4);

				// The BBox size is scaled by the matrix factors and made positive. Example: BBox
				// [0 0 10 20] with factors 2 and −3 gives 20 × 60.
				if (PDFCommon.parseObject(xref, null, 0, pfXe, "/BBox", pk, false, 0) >= 0) {
					PDFCommon.checkNumberArray(pk.data, pk.length, 1, rect, 4, 0);
					imgInfo.width = (int) (rect[2] - rect[0]);
					imgInfo.height = (int) (rect[3] - rect[1]);

					imgInfo.width = (int) (upScaleX * imgInfo.width);
					imgInfo.height = (int) (upScaleY * imgInfo.height);
					if (imgInfo.width < 0)
						imgInfo.width = -imgInfo.width;
					if (imgInfo.height < 0)
						imgInfo.height = -imgInfo.height;
				}

				J2C.pdfFree(rect);

				double[] computedTransform = new double[6];
				computedTransform[3] = 1.0;
				computedTransform[0] = 1.0;

				int matrixRc = PDFCommon.parseObject(xref, null, 0, pfXe, "/Matrix", pk,
						false, 0);

				// A /Matrix given by reference is read from the first 500 bytes of its object,
				// starting after its '['.
				if (matrixRc == 0 && pk.type == PDFCommon.KEY_REF) {
					objNum = PDFCommon.parseInt(pk.data, len, 0);
					J2C.pdfFree(pk.data);
					pk.data = null;
					GlyphState xrefEntry = PdfXrefSection.pdfGetOffset(xref, objNum);

					pk.data = PDFCommon.pdfNew(500);
					pdfparse.img_seek_mem(xref.input, xrefEntry.id, 0);
					pdfparse.img_read_mem_ofs(xref.input, pk.data, 0, 500);

					xrefEntry.next();

					int i;
					for (i = 0; pk.data[i] != '[' && i < 500; i++)
						;
					i++;
					PDFCommon.checkNumberArray(pk.data, 100, i, computedTransform, 6, 0);
				} else if (matrixRc == 0) {
					PDFCommon.checkNumberArray(pk.data, pk.length, 1, computedTransform, 6, 0);
				}

				// The translation is zeroed for PaintType 2, and when both offsets truncate to 0.
				if (ptype == 2 || (int) computedTransform[4] == 0 && (int) computedTransform[5] == 0) {
					computedTransform[4] = 0.0;
					computedTransform[5] = 0.0;
				}

				GlyphState resEntry = PDFCommon.resolveDictEntry(xref, pfXe, "/Resources");

				// Appends objects with opcodes 98, 41 and 101. The 101 object holds the tile step
				// in x2 and y2, the nested object count in x1 and the nested list as its operand.
				ffidx++;
				int curObjIdx = ffidx;
				ff[ffidx] = pdfparse.newGraphicObject(xref);
				ff[ffidx].opcode = 98;

				ffidx++;
				ff[ffidx] = pdfparse.newGraphicObject(xref);
				ff[ffidx].opcode = 41;

				ffidx++;
				ff[ffidx] = pdfparse.newGraphicObject(xref);
				ff[ffidx].opcode = 101;

				// The nested list holds one slot per four content bytes, with at least 1000 slots.
				int capacity = contentLen / 4;
				if (capacity < 1000)
					capacity = 1000;
				GraphicObject[] gg = pdfparse.newGraphicObjectArray(capacity);

				ff[ffidx].x2 = imgInfo.xStep * upScaleX;
				ff[ffidx].y2 = imgInfo.yStep * upScaleY;
				ff[ffidx].x1 = PDFCommon.parseContentStream(objNum, content, contentLen, xref, xref.xrefTable,
						resEntry, gg, 0, depth, computedTransform);

				// A PaintType 2 pattern with explicit numbers whose content is classified 1 is
				// reduced to a flat colour. The nested list is dropped, the entry slot and the
				// following slot are cleared, and the slot before the entry receives a new object
				// with fp's opcode and colour; that slot's index is returned.
				if (ptype == 2 && doFill != 0 && classifyShadingTypes(xref, gg, (int) ff[ffidx].x1) == 1) {

					J2C.pdfFree(gg);
					ffidx -= 2;
					J2C.pdfFree(ff[ffidx]);
					ff[ffidx] = null;
					ffidx--;

					J2C.pdfFree(ff[ffidx]);
					ff[ffidx] = null;
					ffidx--;

					ff[ffidx] = pdfparse.newGraphicObject(xref);
					ff[ffidx].opcode = fp.opcode;
					ff[ffidx].x2 = fp.x2;
					ff[ffidx].y2 = fp.y2;
					ff[ffidx].x3 = fp.x3;
					pdfparse.pdfDeleteImage(imgInfo);

					if (pfXe != null)
						pfXe.next();

					J2C.pdfFree(plen);
					J2C.pdfFree(poffset);
					PDFCommon.pdfFreePdfKey(pk);

					return ffidx;
				}

				ff[ffidx].operand = gg;

				if (resEntry != null)
					resEntry.next();

				// y1 carries the paint type when there is no translation, and 0 otherwise.
				if (computedTransform[4] == 0.0 && computedTransform[5] == 0.0)
					ff[ffidx].y1 = ptype;
				else
					ff[ffidx].y1 = 0.0;

				if (ttype == 3)
					ff[ffidx].tilingType = ttype;

				// Closes the run with opcodes 42 and 99. The 98 and 99 objects then store each
				// other's indices in x2.
				ffidx++;
				ff[ffidx] = pdfparse.newGraphicObject(xref);
				ff[ffidx].opcode = 42;

				ffidx++;

				ff[curObjIdx].x2 = Math.round(ffidx);

				ff[ffidx] = pdfparse.newGraphicObject(xref);
				ff[ffidx].opcode = 99;

				ff[ffidx].x2 = curObjIdx;
				ff[curObjIdx].x2 = ffidx;
				ffidx++;

				J2C.pdfFree(pk.data);
				pk.data = null;
				J2C.pdfFree(content);
				J2C.pdfFree(computedTransform);
			}

			pdfparse.pdfDeleteImage(imgInfo);
		}

		if (pfXe != null)
			pfXe.next();

		J2C.pdfFree(plen);
		J2C.pdfFree(poffset);
		PDFCommon.pdfFreePdfKey(pk);

		return ffidx;
	}

	/**
	 * Reads two numbers, word spacing then character spacing, and a string operand into a
	 * PdfDQInfo, which replaces ff.operand. The string bytes that parseStringArgument left in
	 * ff.operand become dqi.text. On a parse failure dqi is released and ff.operand keeps whatever
	 * parseStringArgument left. Returns -14 when an allocation yields null.
	 */
	static final int readDQInfoColor(byte[] buffer, int offset, int endOfData, GraphicObject ff) {

		int retCode;
		double[] components = null;
		int expectedComponents = 2;
		PdfDQInfo dqi = pdfparse.newPdfDQInfo();

		if (dqi != null) {
			dqi.text = null;
			components = J2C.newDoubleArray(expectedComponents);
			if (components != null) {
				retCode = PDFCommon.checkNumberArray(buffer, endOfData, offset, components, expectedComponents, 0);

				if (retCode >= 0) {
					retCode = PDFCommon.parseStringArgument(buffer, offset, endOfData, 56, ff);

					if (retCode >= 0) {
						dqi.wordSpacing = components[0];
						dqi.charSpacing = components[1];
						dqi.text = (byte[]) ff.operand;
						ff.operand = dqi;
						dqi = null;
					}
				}
			} else {
				retCode = -14;
			}
		} else {
			retCode = -14;
		}

		J2C.pdfFree(dqi);
		J2C.pdfFree(components);

		return retCode;
	}

	/**
	 * Dispatches a colour operator's operands on the current colour space. With no space, the
	 * operand count decides. Family 11 goes to readColorFromBytes and family 5 to pattern
	 * handling, the only path that can change ffidx. Families 6 and 7 go to the tint function, 4
	 * to the palette and 10 to Lab. Otherwise four components are read as CMYK, one as gray, and
	 * any other count as RGB. Returns the next free object index.
	 */
	public static int setColor(byte[] fbuff, int fsz, int endOfData,
			PdfContext xref, int depth, GlyphState pxe, PDF_COLORSPACE cs,
			GraphicObject[] ff, int ffidx) throws IOException {

		GraphicObject fp = ff[ffidx];

		if (cs == null)
			readColorByComponentCount(fbuff, fsz, endOfData, fp);
		else if (cs.family == 11)
			readColorFromBytes(fbuff, fsz, endOfData - fsz, fp, xref, pxe, cs);
		else if (cs.family == 5)
			ffidx = parsePatternResource(fbuff, fsz, endOfData - fsz,
					xref, depth, pxe, cs, ff, ffidx);
		else if (cs.family == 6)
			readFunctionColor(fbuff, fsz, endOfData - fsz, cs, fp);
		else if (cs.family == 7)
			readFunctionColor(fbuff, fsz, endOfData - fsz, cs, fp);
		else if (cs.family == 4)
			readIndexedColor(fbuff, fsz, endOfData - fsz, cs, fp);
		else if (cs.family == 10)
			readLabColor(fbuff, fsz, endOfData - fsz, cs, fp);
		else if (cs.numComponents == 4)
			readCmykColor(fbuff, fsz, endOfData - fsz, fp);
		else if (cs.numComponents == 1)
			readGrayColor(fbuff, fsz, endOfData - fsz, fp);
		else
			readRgbColor(fbuff, fsz, endOfData - fsz, fp);

		return ffidx;
	}

	/**
	 * With no colour space, counts up to four numbers and picks gray for 1, RGB for 3 and CMYK for
	 * 4; 0 or 2 numbers leave ff unchanged. The chosen reader parses the operands again. Returns
	 * the count, or -14 when no numbers can be read.
	 */
	static final int readColorByComponentCount(byte[] buffer, int offset, int endOfData, GraphicObject ff)
			throws IOException {

		int expectedComponents = 4;
		double[] vals = J2C.newDoubleArray(expectedComponents);
		int count = PDFCommon.checkNumberArray(buffer, endOfData, offset, vals, expectedComponents, 0);

		if (count < 0) {
			J2C.pdfFree(vals);
			return -14;
		}

		switch (count) {
		case 1:
			readGrayColor(buffer, offset, endOfData, ff);
			break;
		case 3:
			readRgbColor(buffer, offset, endOfData, ff);
			break;
		case 4:
			readCmykColor(buffer, offset, endOfData, ff);
			break;
		default:
			break;
		}

		J2C.pdfFree(vals);

		return count;
	}

}
