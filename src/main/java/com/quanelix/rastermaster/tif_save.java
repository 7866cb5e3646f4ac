package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.io.ByteArrayOutputStream;

/**
 * Writes TIFF files (Intel byte order, one strip per page; a page is appended when the file
 * already holds an Intel TIFF) and the bare compressed data other writers embed: CCITT G3/G4
 * for PDF and EPS, and G4 wrapped in IOCA (33) or MO:DCA image data records (34, 35 with the
 * 'Z' prefix). The CCITT G3/G4 encoders and PackBits live here; LZW is done by lzw_save.
 */
public final class tif_save {

	/** IOCA G4 data in image data segments (0xFE92) */
	public static final int IOCA_G4 = 33;
	/** G4 data in MO:DCA image picture data records, without and with the 'Z' prefix */
	public static final int MODCA_G4 = 34;
	public static final int MODCA_G4_Z = 35;

	private static final int CHUNK = 8192;

	private static final int[][] TERM = new int[2][64];
	private static final int[][] MAKEUP = new int[2][41];
	private static final int[] MODE = new int[ccitt.MODE.length];

	static {
		for (int i = 0; i < 64; i++) {
			TERM[0][i] = code(ccitt.WHITE_TERM[i]);
			TERM[1][i] = code(ccitt.BLACK_TERM[i]);
		}
		for (int i = 0; i < 27; i++) {
			MAKEUP[0][i + 1] = code(ccitt.WHITE_MAKEUP[i]);
			MAKEUP[1][i + 1] = code(ccitt.BLACK_MAKEUP[i]);
		}
		for (int i = 0; i < ccitt.EXT_MAKEUP.length; i++) {
			MAKEUP[0][28 + i] = MAKEUP[1][28 + i] = code(ccitt.EXT_MAKEUP[i]);
		}
		for (int i = 0; i < MODE.length; i++) {
			MODE[i] = code(ccitt.MODE[i]);
		}
	}

	/** (length << 16) | value of a code written as a bit string */
	private static int code(String s) {
		return (s.length() << 16) | Integer.parseInt(s, 2);
	}

	/**
	 * Saves the page held by snowbnd.
	 *
	 * @param fh output file, written from its current position (or appended to when it is
	 *            already an Intel TIFF and header is set)
	 * @param dib header and palette of the page
	 * @param snowbnd source of the rows (get_save_raster)
	 * @param header nonzero writes a TIFF file, 0 only the compressed data
	 * @param comp TIFF compression (1 none, 2 MH, 3 T.4, 0x2d T.4 2-D, 4 G4, 0x0fa0 G4 with
	 *            fill order 2, 5 LZW, 32773 PackBits, 6/7 JPEG, 0x8765 JBIG) or IOCA_G4/MODCA_G4/MODCA_G4_Z
	 * @return 0, or a negative error code
	 */
	public static int saveTiff(SnbdFileio fh, Dib dib, Snowbnd snowbnd, int header, int comp) {
		int bpp = dib.header.biBitCount;
		boolean ccittComp = comp == 2 || comp == 3 || comp == tiff.TIFF_COMP_GIII2D || comp == 4
				|| comp == tiff.TIFF_COMP_G4_FO || comp >= IOCA_G4 && comp <= MODCA_G4_Z || comp == tiff.TIFF_COMP_JBIG;
		if (ccittComp && bpp != 1) {
			return -8;
		}
		if (header == 0) {
			return writeData(fh, dib, snowbnd, comp);
		}
		if (comp == tiff.TIFF_COMP_LZW) {
			return lzw_save.save_tiff_file_lzw(fh, dib, snowbnd);
		}
		if (bpp != 1 && bpp != 4 && bpp != 8 && bpp != 24) {
			return -8;
		}
		int start = fh.seek(0, 1);
		short order = fh.readShort();
		fh.readShort();
		int first = SnbdUtil.img_byteswap(fh.readInt());
		int link = 0;
		if (fh.getStat() >= 0 && order == tiff.INTEL) {
			link = readExistingHeader(fh, first, order);
			if (link < 0) {
				return -3;
			}
		} else {
			fh.setStat(0);
			fh.seek(start, 0);
			byte[] h = { 0x49, 0x49, 0x2a, 0, 8, 0, 0, 0 };
			if (fh.writeFully(h, 0, 8) != 8) {
				return -9;
			}
		}
		IntRect rect = createHeaderRect();
		int rc = writeIfd(fh, dib, comp, link, rect);
		if (rc < 0) {
			return rc;
		}
		rc = writeData(fh, dib, snowbnd, comp);
		if (rc < 0) {
			return rc;
		}
		int end = fh.seek(0, 1);
		fh.seek(rect.left, 0);
		fh.writeInt(SnbdUtil.img_byteswap(end - rect.top));
		fh.seek(end, 0);
		return 0;
	}

	/** Holder of the positions writeIfd reports: left = StripByteCounts value, top = strip data. */
	static IntRect createHeaderRect() {
		return new IntRect();
	}

	/**
	 * Walks the IFD chain of an existing TIFF to its last IFD and moves to the end of the file,
	 * where the next IFD goes.
	 *
	 * @return position of the last IFD's next-IFD field, or -3 for a broken chain
	 */
	static int readExistingHeader(SnbdFileio fh, int firstIfd, short byteOrder) {
		int link = lastLink(fh, firstIfd, byteOrder);
		if (link < 0) {
			return link;
		}
		int end = fh.seek(0, 2);
		if ((end & 1) != 0) {
			fh.writeByte((byte) 0);
		}
		return link;
	}

	private static int lastLink(SnbdFileio fh, int ifd, short byteOrder) {
		int link = -3;
		for (int guard = 0; ifd > 0 && guard < 65536; guard++) {
			fh.seek(ifd, 0);
			int n = tiff.t_byteswap(fh.readShort(), byteOrder) & 0xffff;
			link = ifd + 2 + n * 12;
			fh.seek(link, 0);
			int next = tiff.t_wordswap(fh.readInt(), byteOrder);
			if (fh.getStat() < 0) {
				return -3;
			}
			if (next == ifd) {
				break;
			}
			ifd = next;
		}
		return link;
	}

	/**
	 * Links a page being appended to the chain of an existing TIFF: the last IFD is pointed at the
	 * new page's IFD, which sits headerLen - 8 bytes into the page written at the returned
	 * position (the word aligned end of the file, where the file is left).
	 */
	public static int link_new_ifd(SnbdFileio fh, int firstIfdOffset, short byteOrder, int headerLen) {
		int link = lastLink(fh, firstIfdOffset, byteOrder);
		if (link < 0) {
			return link;
		}
		int end = fh.seek(0, 2);
		if ((end & 1) != 0) {
			fh.writeByte((byte) 0);
			end++;
		}
		fh.seek(link, 0);
		fh.writeInt(tiff.t_wordswap(end + headerLen - 8, byteOrder));
		fh.seek(end, 0);
		return end;
	}

	/**
	 * Writes an Intel ordered IFD for one strip at the current position (made even), with its
	 * values after it, and patches the link at linkPos (when nonzero) to point at it. The file
	 * is left where the strip data goes.
	 */
	static int writeIfd(SnbdFileio fh, Dib dib, int comp, int linkPos, IntRect rect) {
		int bpp = dib.header.biBitCount;
		int pos = fh.seek(0, 1);
		if ((pos & 1) != 0) {
			fh.writeByte((byte) 0);
			pos++;
		}
		boolean gray = bpp == 24 || isGray(dib);
		int spp = bpp == 24 ? 3 : 1;
		int tagComp = comp == tiff.TIFF_COMP_GIII2D ? 3 : comp == tiff.TIFF_COMP_G4_FO ? 4
				: comp == tiff.TIFF_COMP_JPEG ? tiff.TIFF_COMP_JPEG_GRAY : comp;
		boolean ccittComp = tagComp == 2 || tagComp == 3 || tagComp == 4;
		int photometric;
		if (bpp == 24) {
			photometric = tagComp == tiff.TIFF_COMP_JPEG_GRAY ? 6 : 2;
		} else if (ccittComp || tagComp == tiff.TIFF_COMP_JBIG) {
			// the codes make black 1
			photometric = 0;
		} else if (tagComp == tiff.TIFF_COMP_JPEG_GRAY) {
			photometric = 1;
		} else if (bpp == 1) {
			photometric = whiteBit(dib) == 1 ? 1 : 0;
		} else {
			photometric = gray ? 1 : 3;
		}
		int colors = photometric == 3 ? 1 << bpp : 0;
		int n = 14 + (tagComp == 3 ? 1 : 0) + (colors > 0 ? 1 : 0);
		int extra = pos + 2 + n * 12 + 4;
		int bpsAt = extra;
		int xresAt = extra + (spp == 3 ? 6 : 0);
		int colorAt = xresAt + 16;
		int dataAt = colorAt + colors * 6;
		byte[] b = new byte[dataAt - pos];
		int at = 0;
		put16(b, at, n);
		at += 2;
		if (spp == 3) {
			for (int i = 0; i < 3; i++) {
				put16(b, bpsAt - pos + i * 2, 8);
			}
		}
		int res = 0;
		if (dib.header.biXPelsPerMeter > 0) {
			res = dib.header.biXPelsPerMeter;
		}
		put32(b, xresAt - pos, res > 0 ? res : 200);
		put32(b, xresAt - pos + 4, 1);
		res = dib.header.biYPelsPerMeter > 0 ? dib.header.biYPelsPerMeter : (res > 0 ? res : 200);
		put32(b, xresAt - pos + 8, res);
		put32(b, xresAt - pos + 12, 1);
		for (int i = 0; i < colors; i++) {
			put16(b, colorAt - pos + i * 2, (dib.pRgb[i].rgbRed & 0xff) * 257);
			put16(b, colorAt - pos + (colors + i) * 2, (dib.pRgb[i].rgbGreen & 0xff) * 257);
			put16(b, colorAt - pos + (2 * colors + i) * 2, (dib.pRgb[i].rgbBlue & 0xff) * 257);
		}
		at = entry(b, at, 254, 4, 1, 0);
		at = entry(b, at, 256, 4, 1, dib.header.biWidth);
		at = entry(b, at, 257, 4, 1, dib.header.biHeight);
		at = entry(b, at, 258, 3, spp, spp == 3 ? bpsAt : (bpp == 24 ? 8 : bpp));
		at = entry(b, at, 259, 3, 1, tagComp);
		at = entry(b, at, 262, 3, 1, photometric);
		at = entry(b, at, 266, 3, 1, comp == tiff.TIFF_COMP_G4_FO ? 2 : 1);
		at = entry(b, at, 273, 4, 1, dataAt);
		rect.left = pos + at - 4 + 12 * 3;
		rect.top = dataAt;
		at = entry(b, at, 277, 3, 1, spp);
		at = entry(b, at, 278, 4, 1, dib.header.biHeight);
		at = entry(b, at, 279, 4, 1, 0);
		at = entry(b, at, 282, 5, 1, xresAt);
		at = entry(b, at, 283, 5, 1, xresAt + 8);
		if (tagComp == 3) {
			at = entry(b, at, 292, 4, 1, comp == tiff.TIFF_COMP_GIII2D ? 1 : 0);
		}
		at = entry(b, at, 296, 3, 1, 2);
		if (colors > 0) {
			at = entry(b, at, 320, 3, colors * 3, colorAt);
		}
		put32(b, at, 0);
		if (fh.writeFully(b, 0, b.length) != b.length) {
			return -9;
		}
		if (linkPos != 0) {
			fh.seek(linkPos, 0);
			fh.writeInt(SnbdUtil.img_byteswap(pos));
			fh.seek(dataAt, 0);
		}
		return 0;
	}

	private static int entry(byte[] b, int at, int tag, int type, int count, int value) {
		put16(b, at, tag);
		put16(b, at + 2, type);
		put32(b, at + 4, count);
		if (type == 3 && count == 1) {
			put16(b, at + 8, value);
		} else {
			put32(b, at + 8, value);
		}
		return at + 12;
	}

	private static void put16(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
	}

	private static void put32(byte[] b, int at, int v) {
		put16(b, at, v);
		put16(b, at + 2, v >> 16);
	}

	/** True when the palette is the grey ramp (or there is none). */
	private static boolean isGray(Dib dib) {
		int n = 1 << dib.header.biBitCount;
		if (dib.pRgb == null || dib.pRgb.length < n) {
			return true;
		}
		for (int i = 0; i < n; i++) {
			int v = i * 255 / (n - 1);
			if ((dib.pRgb[i].rgbRed & 0xff) != v || (dib.pRgb[i].rgbGreen & 0xff) != v
					|| (dib.pRgb[i].rgbBlue & 0xff) != v) {
				return false;
			}
		}
		return true;
	}

	/** The bit value of white pixels in a 1-bit page: 1 unless palette entry 0 is the light one. */
	static int whiteBit(Dib dib) {
		if (dib.pRgb == null || dib.pRgb.length < 2) {
			return 1;
		}
		int l0 = (dib.pRgb[0].rgbRed & 0xff) + (dib.pRgb[0].rgbGreen & 0xff) + (dib.pRgb[0].rgbBlue & 0xff);
		int l1 = (dib.pRgb[1].rgbRed & 0xff) + (dib.pRgb[1].rgbGreen & 0xff) + (dib.pRgb[1].rgbBlue & 0xff);
		return l0 > l1 ? 0 : 1;
	}

	/** Writes the compressed rows of the page at the current position. */
	private static int writeData(SnbdFileio fh, Dib dib, Snowbnd snowbnd, int comp) {
		int width = dib.header.biWidth;
		int height = dib.header.biHeight;
		int bpp = dib.header.biBitCount;
		int len = SnbdUtil.size_for_long(width, bpp);
		int used = (width * bpp + 7) / 8;
		byte[] row = new byte[len + 8];
		if (comp == tiff.TIFF_COMP_JPEG || comp == tiff.TIFF_COMP_JPEG_GRAY) {
			return jpg_save.save_jpg_file(fh, dib, snowbnd);
		}
		if (comp == tiff.TIFF_COMP_JBIG) {
			return jbg_save.saveJbig(fh, dib, snowbnd);
		}
		if (comp == tiff.TIFF_COMP_NONE || comp == tiff.TIFF_COMP_PACK) {
			byte[] packed = new byte[used + used / 64 + 8];
			for (int y = 0; y < height; y++) {
				int rc = snowbnd.get_save_raster(row, y, len);
				if (rc < 0) {
					return rc;
				}
				if (bpp == 24) {
					for (int i = 0; i < used; i += 3) {
						byte t = row[i];
						row[i] = row[i + 2];
						row[i + 2] = t;
					}
				}
				if (comp == tiff.TIFF_COMP_PACK) {
					int k = packBits(row, used, packed);
					if (fh.writeFully(packed, 0, k) != k) {
						return -9;
					}
				} else if (fh.writeFully(row, 0, used) != used) {
					return -9;
				}
			}
			return 0;
		}
		if (comp != 2 && comp != 3 && comp != tiff.TIFF_COMP_GIII2D && comp != 4 && comp != tiff.TIFF_COMP_G4_FO
				&& (comp < IOCA_G4 || comp > MODCA_G4_Z)) {
			return -27;
		}
		Bits out = new Bits();
		int white = whiteBit(dib);
		int[] ref = new int[width + 8];
		int[] cur = new int[width + 8];
		ref[0] = ref[1] = ref[2] = width;
		for (int y = 0; y < height; y++) {
			int rc = snowbnd.get_save_raster(row, y, len);
			if (rc < 0) {
				return rc;
			}
			changes(row, width, white, cur);
			if (comp == 2) {
				encode1d(out, cur, width);
				out.align();
			} else if (comp == 3) {
				out.put(12 << 16 | 1);
				encode1d(out, cur, width);
			} else if (comp == tiff.TIFF_COMP_GIII2D) {
				out.put(12 << 16 | 1);
				if (y % 4 == 0) {
					out.put(1 << 16 | 1);
					encode1d(out, cur, width);
				} else {
					out.put(1 << 16 | 0);
					encode2d(out, ref, cur, width);
				}
			} else {
				encode2d(out, ref, cur, width);
			}
			int[] t = ref;
			ref = cur;
			cur = t;
		}
		if (comp == 3 || comp == tiff.TIFF_COMP_GIII2D) {
			for (int i = 0; i < 6; i++) {
				out.put(12 << 16 | 1);
				if (comp == tiff.TIFF_COMP_GIII2D) {
					out.put(1 << 16 | 1);
				}
			}
		} else if (comp != 2) {
			out.put(12 << 16 | 1); // EOFB
			out.put(12 << 16 | 1);
		}
		out.align();
		byte[] data = out.bytes.toByteArray();
		if (comp == tiff.TIFF_COMP_G4_FO) {
			for (int i = 0; i < data.length; i++) {
				data[i] = ccitt.reverse_bits(data[i]);
			}
		}
		if (comp < IOCA_G4 || comp > MODCA_G4_Z) {
			return fh.writeFully(data, 0, data.length) == data.length ? 0 : -9;
		}
		for (int i = 0; i < data.length; i += CHUNK) {
			int k = Math.min(CHUNK, data.length - i);
			if (comp == IOCA_G4) {
				fh.writeShort((short) 0xfe92);
				fh.writeShort((short) k);
			} else if (ica_save.writeHeaderBlock(fh, k, 0, comp == MODCA_G4_Z ? 1 : 0, i == 0 ? 1 : 0) < 0) {
				return -9;
			}
			if (fh.writeFully(data, i, k) != k) {
				return -9;
			}
		}
		return 0;
	}

	/** Changing elements of a 1-bit row (positions where the colour flips, white first), ended by width x3. */
	private static void changes(byte[] row, int width, int white, int[] cur) {
		int n = 0, color = 0;
		for (int x = 0; x < width; x++) {
			int c = ((row[x >> 3] >> (7 - (x & 7))) & 1) == white ? 0 : 1;
			if (c != color) {
				cur[n++] = x;
				color = c;
			}
		}
		cur[n] = cur[n + 1] = cur[n + 2] = width;
	}

	private static void putRun(Bits out, int run, int color) {
		while (run > 2560) {
			out.put(MAKEUP[color][40]);
			run -= 2560;
		}
		if (run >= 64) {
			out.put(MAKEUP[color][run / 64]);
			run %= 64;
		}
		out.put(TERM[color][run]);
	}

	private static void encode1d(Bits out, int[] cur, int width) {
		int a0 = 0, color = 0;
		for (int i = 0; a0 < width; i++) {
			putRun(out, cur[i] - a0, color);
			a0 = cur[i];
			color ^= 1;
		}
	}

	/** T.6 coding of a row against the reference row. */
	private static void encode2d(Bits out, int[] ref, int[] cur, int width) {
		int a0 = -1, color = 0, ai = 0, bi = 0;
		while (a0 < width) {
			while (cur[ai] <= a0 && cur[ai] < width) {
				ai++;
			}
			int a1 = cur[ai];
			bi = ccitt.findB1(ref, bi, a0, color, width);
			int b1 = ref[bi];
			int b2 = ref[bi + 1];
			if (b2 < a1) {
				out.put(MODE[ccitt.P]);
				a0 = b2;
			} else if (Math.abs(a1 - b1) <= 3) {
				int d = a1 - b1;
				out.put(MODE[d == 0 ? ccitt.V0 : d == 1 ? ccitt.VR1 : d == 2 ? ccitt.VR2 : d == 3 ? ccitt.VR3
						: d == -1 ? ccitt.VL1 : d == -2 ? ccitt.VL2 : ccitt.VL3]);
				a0 = a1;
				color ^= 1;
			} else {
				int a2 = cur[ai + 1];
				out.put(MODE[ccitt.H]);
				putRun(out, a1 - (a0 < 0 ? 0 : a0), color);
				putRun(out, a2 - a1, color ^ 1);
				a0 = a2;
			}
		}
	}

	/** MSB first bit writer into memory. */
	private static final class Bits {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int acc;
		int count;

		/** writes a (length << 16) | value code */
		void put(int code) {
			int n = code >>> 16;
			acc = (acc << n) | (code & 0xffff);
			count += n;
			while (count >= 8) {
				count -= 8;
				bytes.write(acc >>> count);
			}
			acc &= (1 << count) - 1;
		}

		void align() {
			if (count > 0) {
				bytes.write(acc << (8 - count));
				acc = 0;
				count = 0;
			}
		}
	}

	/** PackBits encoding of one row; returns the encoded length. */
	private static int packBits(byte[] in, int n, byte[] out) {
		int o = 0, i = 0;
		while (i < n) {
			int j = i + 1;
			while (j < n && j - i < 128 && in[j] == in[i]) {
				j++;
			}
			if (j - i >= 2) {
				out[o++] = (byte) (1 - (j - i));
				out[o++] = in[i];
				i = j;
				continue;
			}
			int start = i;
			while (i < n && i - start < 128 && !(i + 1 < n && in[i] == in[i + 1])) {
				i++;
			}
			out[o++] = (byte) (i - start - 1);
			System.arraycopy(in, start, out, o, i - start);
			o += i - start;
		}
		return o;
	}
}
