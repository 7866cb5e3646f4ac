package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.awt.image.Raster;

/**
 * JPEG reader (JFIF, Adobe and the streams inside TIFF, DICOM and IOCA). The entropy decoding
 * (baseline and progressive) is done by the JDK's JPEG reader on the raw components; the colour
 * conversion to the DIB is done here, so that TIFF streams can say their components are RGB.
 *
 * TIFF streams whose tables are kept apart (JPEGTables) get them from
 * Snowbnd.getJpeg_tables_offset() / getJpeg_tables_offset_fh(); the high bit of the offset says
 * the components are RGB rather than YCbCr.
 */
public final class jpeg {

	private static final int CHUNK = 65536;

	/**
	 * Decodes the JPEG stream starting at (or first found after) offset in fh into snowbnd.
	 *
	 * @return 0 on success, a negative error code otherwise
	 */
	public static int open_jpg(int offset, Snowbnd snowbnd, SnbdFileio fh) {
		byte[] data = readStream(fh, offset, false);
		// the stream may follow some wrapping (DICOM item headers): start at the first SOI
		int soi = 0;
		// Look for the FF D8 start-of-image pair. Bytes before it are dropped.
		while (soi + 1 < data.length && ((data[soi] & 0xff) != 0xff || (data[soi + 1] & 0xff) != 0xd8)) {
			soi++;
		}
		// Fewer than 4 bytes from the SOI on means no usable stream.
		if (data.length - soi < 4) {
			return -3;
		}
		if (soi > 0) {
			data = java.util.Arrays.copyOfRange(data, soi, data.length);
		}
		int tables = snowbnd.getJpeg_tables_offset();
		boolean rgb = (tables & 0x80000000) != 0;
		tables &= 0x7fffffff;
		// An offset of 0 after masking off the RGB flag means there are no separate tables.
		if (tables != 0 && snowbnd.getJpeg_tables_offset_fh() != null) {
			byte[] t = readStream(snowbnd.getJpeg_tables_offset_fh(), tables, true);
			if (t != null && t.length >= 4) {
				// tables without their EOI, then the image without its SOI
				byte[] all = new byte[t.length - 2 + data.length - 2];
				System.arraycopy(t, 0, all, 0, t.length - 2);
				System.arraycopy(data, 2, all, t.length - 2, data.length - 2);
				data = all;
			}
		}

		Raster ras;
		int precision = 8;
		try {
			// The JDK reader does not handle lossless frames. rgb is forced so that no colour
			// conversion is applied to the decoded components.
			if (frameType(data) == 0xc3) {
				// lossless (DICOM): decoded here, the components are stored as they are
				int[] p = new int[1];
				ras = decodeLossless(data, p);
				precision = p[0];
				rgb = true;
			} else {
			Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName("jpeg");
			if (!it.hasNext()) {
				return -27;
			}
			ImageReader reader = it.next();
			ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
			reader.setInput(iis);
			ras = reader.readRaster(0, null);
			reader.dispose();
			iis.close();
			}
		} catch (Exception e) {
			return -3;
		} catch (OutOfMemoryError e) {
			return -1;
		}

		int adobe = adobeTransform(data);
		int[] dpi = density(data);
		int w = ras.getWidth();
		int h = ras.getHeight();
		int bands = ras.getNumBands();
		// One component gives 8-bit grey, or 16-bit when the precision is over 8. Colour is always
		// 24-bit: 12-bit samples are shifted by 4, so 4095 becomes 255.
		int bpp = bands == 1 ? (precision > 8 ? 16 : 8) : 24;
		int shift = bpp == 24 && precision > 8 ? precision - 8 : 0;

		Dib dib = new Dib();
		dib.header = new Dib_Head();
		dib.header.biSize = 40;
		dib.header.biWidth = w;
		dib.header.biHeight = h;
		dib.header.biPlanes = 1;
		dib.header.biBitCount = (short) bpp;
		dib.header.biCompression = 0;
		dib.header.biXPelsPerMeter = dpi[0];
		dib.header.biYPelsPerMeter = dpi[1];
		dib.header.biClrUsed = 0;
		dib.header.biClrImportant = 0;
		int len = SnbdUtil.size_for_long(w, bpp);
		dib.header.biSizeImage = len * h;
		if (bpp == 8) {
			dib.pRgb = new Rgbquad[256];
			for (int i = 0; i < 256; i++) {
				dib.pRgb[i] = new Rgbquad();
			}
			SnbdUtil.create_dib_palette(dib, "tiff");
		}
		int rc = snowbnd.set_header(dib);
		if (rc < 0) {
			return rc;
		}

		byte[] row = new byte[len + 4];
		int[] px = new int[w * bands];
		for (int y = 0; y < h; y++) {
			ras.getPixels(0, y, w, 1, px);
			if (bpp == 16) {
				// 16-bit grey, each pixel big-endian
				for (int x = 0; x < w; x++) {
					row[2 * x] = (byte) (px[x] >> 8);
					row[2 * x + 1] = (byte) px[x];
				}
			} else if (bands == 1) {
				for (int x = 0; x < w; x++) {
					row[x] = (byte) px[x];
				}
			} else {
				for (int x = 0, s = 0; x < w; x++, s += bands) {
					int r = px[s] >> shift, g = px[s + 1] >> shift, b = px[s + 2] >> shift;
					// JFIF and Adobe transform 1 (and 2 for four components) hold YCbCr
					boolean ycc = bands == 3 ? !rgb && adobe != 0 : adobe == 2;
					if (ycc) {
						// Cb and Cr are centred on 128. For Y=128, Cb=128, Cr=255, red is 128 +
						// 1.402 * 127 = 306, which clamps to 255.
						int yy = r, cb = g - 128, cr = b - 128;
						r = clamp(yy + 1.402 * cr);
						g = clamp(yy - 0.344136 * cb - 0.714136 * cr);
						b = clamp(yy + 1.772 * cb);
					}
					if (bands == 4) {
						int k = px[s + 3];
						if (adobe < 0) {
							// plain CMYK: ink values
							r = 255 - r;
							g = 255 - g;
							b = 255 - b;
							k = 255 - k;
						}
						// Adobe CMYK/YCCK store inverted inks
						r = r * k / 255;
						g = g * k / 255;
						b = b * k / 255;
					}
					// The DIB stores each pixel as blue, green, red.
					row[x * 3] = (byte) b;
					row[x * 3 + 1] = (byte) g;
					row[x * 3 + 2] = (byte) r;
				}
			}
			rc = snowbnd.put_raster(row, y, len);
			if (rc < 0) {
				return rc;
			}
		}
		return 0;
	}

	/** The SOF marker of the stream (0xc0 .. 0xcf), 0 if none is found. */
	private static int frameType(byte[] d) {
		int p = 2;
		// A 0xFF fill byte advances by one. Scanning stops at the first byte that is not 0xFF,
		// which gives 0.
		while (p + 4 <= d.length && (d[p] & 0xff) == 0xff) {
			int m = d[p + 1] & 0xff;
			// C4, C8 and CC share the SOF range but are not frame markers.
			if (m >= 0xc0 && m <= 0xcf && m != 0xc4 && m != 0xc8 && m != 0xcc) {
				return m;
			}
			if (m == 0xff) {
				p++;
				continue;
			}
			p += 2 + (((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff));
		}
		return 0;
	}

	/** Bit reader over entropy coded data: skips stuffed zero bytes, stops at markers. */
	private static final class BitIn {
		final byte[] d;
		int pos;
		int acc;
		int count;

		BitIn(byte[] d, int pos) {
			this.d = d;
			this.pos = pos;
		}

		int bit() {
			if (count == 0) {
				int b = 0;
				// A 0xFF byte is taken only when 0x00 follows, and both are consumed. At a marker
				// or at the end, zeros are returned and pos does not move.
				if (pos < d.length && ((d[pos] & 0xff) != 0xff || pos + 1 < d.length && d[pos + 1] == 0)) {
					b = d[pos] & 0xff;
					pos += b == 0xff ? 2 : 1;
				}
				acc = b;
				count = 8;
			}
			count--;
			return (acc >> count) & 1;
		}

		int bits(int n) {
			int v = 0;
			for (int i = 0; i < n; i++) {
				v = (v << 1) | bit();
			}
			return v;
		}

		/** Skips to the byte after the next RSTn marker. */
		void restart() {
			count = 0;
			// Any partial byte is dropped. The mask 0xf8 matches D0..D7. If no marker is found,
			// pos runs past the end and only zeros follow.
			while (pos + 1 < d.length && !((d[pos] & 0xff) == 0xff && (d[pos + 1] & 0xf8) == 0xd0)) {
				pos++;
			}
			pos += 2;
		}
	}

	/**
	 * Decodes a lossless (process 14, SOF3) stream with one scan of all components sampled 1x1.
	 * prec[0] receives the sample precision.
	 */
	private static Raster decodeLossless(byte[] d, int[] prec) throws java.io.IOException {
		int[][] maxCode = new int[4][], valPtr = new int[4][], minCode = new int[4][];
		byte[][] vals = new byte[4][];
		int[] compId = null;
		int[] table = null;
		int w = 0, h = 0, nc = 0, predictor = 1, pt = 0, restart = 0;
		int p = 2;
		for (;;) {
			if (p + 4 > d.length || (d[p] & 0xff) != 0xff) {
				throw new java.io.IOException("no scan");
			}
			int m = d[p + 1] & 0xff;
			int len = ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
			int q = p + 4;
			if (m == 0xc4) {
				while (q < p + 2 + len) {
					// Only the low two bits of the table id are kept, so DC and AC tables with the
					// same number share a slot.
					int id = d[q] & 0x03;
					int[] counts = new int[17];
					int total = 0;
					for (int i = 1; i <= 16; i++) {
						counts[i] = d[q + i] & 0xff;
						total += counts[i];
					}
					vals[id] = java.util.Arrays.copyOfRange(d, q + 17, q + 17 + total);
					maxCode[id] = new int[18];
					minCode[id] = new int[17];
					valPtr[id] = new int[17];
					int code = 0, k = 0;
					// Canonical codes: counts of 0 then 3 at lengths 1 and 2 give codes 00, 01,
					// 10, so minCode[2]=0 and maxCode[2]=2. -1 marks an empty length. The 17th
					// entry stops the length search.
					for (int l = 1; l <= 16; l++) {
						valPtr[id][l] = k;
						minCode[id][l] = code;
						code += counts[l];
						k += counts[l];
						maxCode[id][l] = counts[l] > 0 ? code - 1 : -1;
						code <<= 1;
					}
					maxCode[id][17] = Integer.MAX_VALUE;
					q += 17 + total;
				}
			} else if (m == 0xc3) {
				prec[0] = d[q] & 0xff;
				h = ((d[q + 1] & 0xff) << 8) | (d[q + 2] & 0xff);
				w = ((d[q + 3] & 0xff) << 8) | (d[q + 4] & 0xff);
				nc = d[q + 5] & 0xff;
				compId = new int[nc];
				for (int i = 0; i < nc; i++) {
					compId[i] = d[q + 6 + i * 3] & 0xff;
				}
			} else if (m == 0xdd) {
				restart = ((d[q] & 0xff) << 8) | (d[q + 1] & 0xff);
			} else if (m == 0xda) {
				int ns = d[q] & 0xff;
				table = new int[nc];
				for (int i = 0; i < ns; i++) {
					int id = d[q + 1 + i * 2] & 0xff;
					for (int c = 0; c < nc; c++) {
						if (compId[c] == id) {
							// Uses the high nibble of the selector byte, the DC table.
							table[c] = (d[q + 2 + i * 2] >> 4) & 0x03;
						}
					}
				}
				// Ss holds the predictor. The low nibble of Ah/Al is the point transform.
				predictor = d[q + 1 + ns * 2] & 0xff;
				pt = d[q + 3 + ns * 2] & 0x0f;
				p += 2 + len;
				break;
			} else if (m == 0xd8 || m == 0xd9) {
				// SOI and EOI carry no length field.
				len = 0;
			}
			p += 2 + len;
		}
		if (w <= 0 || h <= 0 || nc < 1 || nc > 4 || maxCode[table[0]] == null) {
			throw new java.io.IOException("bad frame");
		}
		java.awt.image.WritableRaster out = Raster.createInterleavedRaster(java.awt.image.DataBuffer.TYPE_USHORT,
				w, h, nc, null);
		int mask = (1 << prec[0]) - 1;
		int[] cur = new int[w * nc], prev = new int[w * nc], row = new int[w * nc];
		BitIn in = new BitIn(d, p);
		int mcus = 0;
		boolean first = true;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Every restart interval counts pixels, each spanning all components. After it the
				// bits are realigned and the first-line prediction rules apply again.
				if (restart > 0 && mcus > 0 && mcus % restart == 0) {
					in.restart();
					first = true;
				}
				for (int c = 0; c < nc; c++) {
					int t = table[c];
					int code = in.bit(), l = 1;
					while (code > maxCode[t][l]) {
						code = (code << 1) | in.bit();
						if (++l > 16) {
							throw new java.io.IOException("bad code");
						}
					}
					int s = vals[t][valPtr[t][l] + code - minCode[t][l]] & 0xff;
					// s=16 means 32768 with no extra bits. Values below half the range are
					// negative: s=3 and bits 010 give 2 - 7 = -5.
					int diff = s == 0 ? 0 : s == 16 ? 32768 : in.bits(s);
					if (s > 0 && s < 16 && diff < (1 << (s - 1))) {
						diff -= (1 << s) - 1;
					}
					int i = x * nc + c;
					int ra = x > 0 ? cur[i - nc] : 0, rb = prev[i], rc = x > 0 ? prev[i - nc] : 0;
					int pred;
					if (first && x == 0) {
						// For precision 12 and pt 0 this is 2048.
						pred = 1 << (prec[0] - pt - 1);
					} else if (first) {
						pred = ra;
					} else if (x == 0) {
						pred = rb;
					} else {
						pred = predictor == 1 ? ra : predictor == 2 ? rb : predictor == 3 ? rc
								: predictor == 4 ? ra + rb - rc : predictor == 5 ? ra + ((rb - rc) >> 1)
								: predictor == 6 ? rb + ((ra - rc) >> 1) : (ra + rb) >> 1;
					}
					// The sum wraps modulo 65536.
					cur[i] = (pred + diff) & 0xffff;
				}
				mcus++;
			}
			first = false;
			for (int i = 0; i < cur.length; i++) {
				// Undo the point transform and keep only prec[0] bits.
				row[i] = (cur[i] << pt) & mask;
			}
			out.setPixels(0, y, w, 1, row);
			// Swap the buffers so that prev holds the line just decoded.
			int[] t = prev;
			prev = cur;
			cur = t;
		}
		return out;
	}

	private static int clamp(double v) {
		// Rounds half up within 0..255.
		return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5);
	}

	/**
	 * Reads from offset to the end of the file, or (tablesOnly) to the EOI ending a tables
	 * stream.
	 */
	private static byte[] readStream(SnbdFileio fh, int offset, boolean tablesOnly) {
		fh.seek(offset, 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[CHUNK];
		int k;
		// A short read means end of file. For tables, reading stops once an EOI has been found.
		while ((k = fh.readFully(buf, 0, CHUNK)) > 0) {
			out.write(buf, 0, k);
			if (k < CHUNK || tablesOnly && endOfTables(out.toByteArray()) > 0) {
				break;
			}
		}
		fh.setStat(0);
		byte[] data = out.toByteArray();
		// Returns null when the tables have no EOI.
		if (tablesOnly) {
			int end = endOfTables(data);
			if (end <= 0) {
				return null;
			}
			byte[] t = new byte[end];
			System.arraycopy(data, 0, t, 0, end);
			return t;
		}
		return data;
	}

	/** Length of a tables-only stream up to and including its EOI, or 0 if not complete. */
	private static int endOfTables(byte[] d) {
		int p = 2;
		while (p + 4 <= d.length) {
			if ((d[p] & 0xff) != 0xff) {
				return 0;
			}
			int m = d[p + 1] & 0xff;
			if (m == 0xd9) {
				return p + 2;
			}
			if (m == 0xff) {
				p++;
				continue;
			}
			p += 2 + (((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff));
		}
		// Catches an EOI in the last two or three bytes, which the loop test skips.
		return p + 2 <= d.length && (d[p] & 0xff) == 0xff && (d[p + 1] & 0xff) == 0xd9 ? p + 2 : 0;
	}

	/** The transform flag of an Adobe APP14 segment before the first frame, -1 if none. */
	private static int adobeTransform(byte[] d) {
		int p = 2;
		while (p + 4 <= d.length && (d[p] & 0xff) == 0xff) {
			int m = d[p + 1] & 0xff;
			int l = ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
			// Length 12 or more and "Ad" at the segment start. The transform flag is 11 bytes into
			// the segment data.
			if (m == 0xee && l >= 12 && p + 15 < d.length && d[p + 4] == 'A' && d[p + 5] == 'd') {
				return d[p + 15] & 0xff;
			}
			// Only segments before the first scan or frame are searched.
			if (m == 0xda || m >= 0xc0 && m <= 0xcf && m != 0xc4 && m != 0xc8 && m != 0xcc) {
				break;
			}
			p += 2 + l;
		}
		return -1;
	}

	/** Resolution from a JFIF APP0 segment in dots per inch (200 when it gives none). */
	private static int[] density(byte[] d) {
		int[] dpi = { 200, 200 };
		if (d.length > 18 && (d[2] & 0xff) == 0xff && (d[3] & 0xff) == 0xe0 && d[6] == 'J' && d[7] == 'F') {
			int units = d[13];
			int x = ((d[14] & 0xff) << 8) | (d[15] & 0xff);
			int y = ((d[16] & 0xff) << 8) | (d[17] & 0xff);
			// Units 1 are dots per inch and units 2 are dots per cm: 118 per cm gives 299.72 +
			// 0.5, which is 300. Other units keep 200.
			if (units == 1 && x > 0 && y > 0) {
				dpi[0] = x;
				dpi[1] = y;
			} else if (units == 2 && x > 0 && y > 0) {
				dpi[0] = (int) (x * 2.54 + 0.5);
				dpi[1] = (int) (y * 2.54 + 0.5);
			}
		}
		return dpi;
	}
}
