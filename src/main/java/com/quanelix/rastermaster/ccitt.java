package com.quanelix.rastermaster;

import Snow.SnbdFileio;
import Snow.Snowbnd;

/**
 * CCITT fax decoder: Modified Huffman (TIFF compression 2), T.4 one dimensional with EOLs
 * (compression 3), T.4 two dimensional (internal compression 0x2d) and T.6 / Group 4
 * (compression 4). The IOCA reader hands over the whole image in ibuf (compression 1, 128, 129,
 * 130, byte count in the strip byte counts); the other readers decode straight from the file at
 * its current position, ibuf being the read buffer.
 *
 * Rows go to Snowbnd with white pixels as 1 when the (already inverted) photometric
 * interpretation is 1, as 0 otherwise. The run length code tables are shared with the encoders
 * in tif_save.
 */
public final class ccitt {

	/** white terminating codes 0..63 */
	static final String[] WHITE_TERM = { "00110101", "000111", "0111", "1000", "1011", "1100", "1110",
			"1111", "10011", "10100", "00111", "01000", "001000", "000011", "110100", "110101", "101010",
			"101011", "0100111", "0001100", "0001000", "0010111", "0000011", "0000100", "0101000",
			"0101011", "0010011", "0100100", "0011000", "00000010", "00000011", "00011010", "00011011",
			"00010010", "00010011", "00010100", "00010101", "00010110", "00010111", "00101000",
			"00101001", "00101010", "00101011", "00101100", "00101101", "00000100", "00000101",
			"00001010", "00001011", "01010010", "01010011", "01010100", "01010101", "00100100",
			"00100101", "01011000", "01011001", "01011010", "01011011", "01001010", "01001011",
			"00110010", "00110011", "00110100" };
	/** white make-up codes 64..1728 */
	static final String[] WHITE_MAKEUP = { "11011", "10010", "010111", "0110111", "00110110", "00110111",
			"01100100", "01100101", "01101000", "01100111", "011001100", "011001101", "011010010",
			"011010011", "011010100", "011010101", "011010110", "011010111", "011011000", "011011001",
			"011011010", "011011011", "010011000", "010011001", "010011010", "011000", "010011011" };
	/** black terminating codes 0..63 */
	static final String[] BLACK_TERM = { "0000110111", "010", "11", "10", "011", "0011", "0010", "00011",
			"000101", "000100", "0000100", "0000101", "0000111", "00000100", "00000111", "000011000",
			"0000010111", "0000011000", "0000001000", "00001100111", "00001101000", "00001101100",
			"00000110111", "00000101000", "00000010111", "00000011000", "000011001010", "000011001011",
			"000011001100", "000011001101", "000001101000", "000001101001", "000001101010",
			"000001101011", "000011010010", "000011010011", "000011010100", "000011010101",
			"000011010110", "000011010111", "000001101100", "000001101101", "000011011010",
			"000011011011", "000001010100", "000001010101", "000001010110", "000001010111",
			"000001100100", "000001100101", "000001010010", "000001010011", "000000100100",
			"000000110111", "000000111000", "000000100111", "000000101000", "000001011000",
			"000001011001", "000000101011", "000000101100", "000001011010", "000001100110",
			"000001100111" };
	/** black make-up codes 64..1728 */
	static final String[] BLACK_MAKEUP = { "0000001111", "000011001000", "000011001001", "000001011011",
			"000000110011", "000000110100", "000000110101", "0000001101100", "0000001101101",
			"0000001001010", "0000001001011", "0000001001100", "0000001001101", "0000001110010",
			"0000001110011", "0000001110100", "0000001110101", "0000001110110", "0000001110111",
			"0000001010010", "0000001010011", "0000001010100", "0000001010101", "0000001011010",
			"0000001011011", "0000001100100", "0000001100101" };
	/** make-up codes 1792..2560 common to both colours */
	static final String[] EXT_MAKEUP = { "00000001000", "00000001100", "00000001101", "000000010010",
			"000000010011", "000000010100", "000000010101", "000000010110", "000000010111",
			"000000011100", "000000011101", "000000011110", "000000011111" };

	/** two dimensional mode codes */
	static final int P = 0, H = 1, V0 = 2, VR1 = 3, VR2 = 4, VR3 = 5, VL1 = 6, VL2 = 7, VL3 = 8;
	/**
	 * The index into MODE is the mode value, so this order must follow P..VL3.
	 */
	static final String[] MODE = { "0001", "001", "1", "011", "000011", "0000011", "010", "000010", "0000010" };

	/** lookup by the next 12 (white) or 13 (black) bits: (code length << 16) | run, 0 = no code */
	private static final int[] WHITE = new int[1 << 12];
	/**
	 * Thirteen bits cover the longest black code; white codes are at most twelve bits long.
	 */
	private static final int[] BLACK = new int[1 << 13];
	/** lookup by the next 7 bits: (code length << 16) | mode */
	private static final int[] MODES = new int[1 << 7];

	static {
		// The codes form a prefix code, so no fill overwrites another.
		for (int i = 0; i < 64; i++) {
			fill(WHITE, 12, WHITE_TERM[i], i);
			fill(BLACK, 13, BLACK_TERM[i], i);
		}
		for (int i = 0; i < 27; i++) {
			fill(WHITE, 12, WHITE_MAKEUP[i], (i + 1) * 64);
			fill(BLACK, 13, BLACK_MAKEUP[i], (i + 1) * 64);
		}
		for (int i = 0; i < EXT_MAKEUP.length; i++) {
			fill(WHITE, 12, EXT_MAKEUP[i], 1792 + i * 64);
			fill(BLACK, 13, EXT_MAKEUP[i], 1792 + i * 64);
		}
		for (int i = 0; i < MODE.length; i++) {
			fill(MODES, 7, MODE[i], i);
		}
	}

	/**
	 * A code of len bits fills every slot that begins with it. White run 2, "0111", takes the 256
	 * slots 0x700..0x7FF of the 12-bit table, each holding (4 << 16) | 2.
	 */
	private static void fill(int[] table, int bits, String code, int value) {
		int len = code.length();
		int base = Integer.parseInt(code, 2) << (bits - len);
		for (int i = 0; i < (1 << (bits - len)); i++) {
			table[base + i] = (len << 16) | value;
		}
	}

	/** Reverses the bit order of a byte (fill order 2). */
	public static byte reverse_bits(byte b) {
		return (byte) (Integer.reverse(b & 0xff) >>> 24);
	}

	/** Decodes Modified Huffman or T.4 one dimensional rows. */
	public static int decode_g3_huff_strip(byte[] ibuf, int rows, int rowsDone, TIFFSTRUCT ts,
			SnbdFileio fh, Snowbnd snowbnd) {
		return decode(ibuf, rows, rowsDone, ts, fh, snowbnd, 0);
	}

	/** Decodes T.4 two dimensional rows (each row starts with an EOL and a 1-D/2-D tag bit). */
	public static int decode_g4_huff_strip_2d(byte[] ibuf, int rows, int rowsDone, TIFFSTRUCT ts,
			SnbdFileio fh, Snowbnd snowbnd) {
		return decode(ibuf, rows, rowsDone, ts, fh, snowbnd, 1);
	}

	/** Decodes T.6 (Group 4) rows; the strip starts from an all white reference row. */
	public static int decode_g4_huff_strip(byte[] ibuf, int rows, int rowsDone, TIFFSTRUCT ts,
			SnbdFileio fh, Snowbnd snowbnd) {
		return decode(ibuf, rows, rowsDone, ts, fh, snowbnd, 2);
	}

	/** Bit reader over ibuf, refilled from the file unless the data is all in memory. */
	private static final class Bits {
		byte[] buf;
		int len;
		int pos;
		SnbdFileio fh;
		boolean reverse;
		boolean eof;

		/**
		 * Refills only from the file, and only when fewer than four whole bytes remain ahead of
		 * pos. Unread bytes move to the front first.
		 */
		void refill() {
			int start = pos >> 3;
			if (eof || start + 4 <= len) {
				return;
			}
			int rest = len - start;
			System.arraycopy(buf, start, buf, 0, rest);
			pos &= 7;
			// At most buf.length - 8 - rest bytes are read, so the last eight bytes of buf are
			// never filled.
			int k = fh.readFully(buf, rest, buf.length - 8 - rest);
			if (k <= 0) {
				eof = true;
				k = 0;
			}
			if (reverse) {
				for (int i = rest; i < rest + k; i++) {
					buf[i] = reverse_bits(buf[i]);
				}
			}
			len = rest + k;
		}

		int peek(int n) {
			refill();
			int p = pos >> 3;
			int v = 0;
			for (int i = 0; i < 4; i++) {
				v = (v << 8) | (p + i < len ? buf[p + i] & 0xff : 0);
			}
			// Bytes past len read as zero. After a shift of up to 7 bits, 25 valid bits remain, so
			// n must not exceed 25.
			return (v << (pos & 7)) >>> (32 - n);
		}

		boolean atEnd() {
			refill();
			return eof && pos >= len * 8;
		}

		/** Skips fill bits and an EOL (eleven or more zeros and a one) if one follows. */
		boolean skipEol() {
			int saved = pos;
			int zeros = 0;
			// Fewer than eleven zeros, or zeros running to the end, restore pos so the bits are
			// decoded as data.
			while (!atEnd() && peek(1) == 0) {
				pos++;
				zeros++;
			}
			if (zeros >= 11 && !atEnd()) {
				pos++;
				return true;
			}
			pos = saved;
			return false;
		}
	}

	/**
	 * Make-up codes (multiples of 64) add to the run until a terminating code below 64 ends it; an
	 * unknown code gives -1.
	 */
	private static int run(Bits b, int color) {
		int total = 0;
		for (;;) {
			int e = color == 0 ? WHITE[b.peek(12)] : BLACK[b.peek(13)];
			if (e == 0) {
				return -1;
			}
			b.pos += e >>> 16;
			total += e & 0xffff;
			if ((e & 0xffff) < 64) {
				return total;
			}
		}
	}

	/** Decodes a one dimensional row into its changing elements; returns their count or -1. */
	private static int row1d(Bits b, int width, int[] cur) {
		int n = 0, a0 = 0, color = 0;
		while (a0 < width) {
			int r = run(b, color);
			if (r < 0 || a0 + r > width) {
				return -1;
			}
			a0 += r;
			// Each entry is where the colour changes. A row starting black has 0 first, from a
			// white run of length 0.
			cur[n++] = a0;
			color ^= 1;
		}
		return n;
	}

	/**
	 * Index in ref of b1, the first change right of a0 that starts a run of the colour opposite to
	 * color, searching on from the previous b1 at bi.
	 */
	static int findB1(int[] ref, int bi, int a0, int color, int width) {
		// Even indices start black runs, odd ones white. The scan steps back one because the
		// previous b1 may still lie right of a0, then takes the parity of the colour sought.
		if (bi > 0) {
			bi--;
		}
		if ((bi & 1) != color) {
			bi++;
		}
		// The width entries after the last change stop the scan.
		while (ref[bi] <= a0 && ref[bi] < width) {
			bi += 2;
		}
		return bi;
	}

	/** Decodes a two dimensional row against the reference changes; returns the count or -1. */
	private static int row2d(Bits b, int width, int[] ref, int[] cur) {
		// a0 starts at -1, before the first pixel; horizontal mode counts its first run from 0.
		int n = 0, a0 = -1, color = 0, bi = 0;
		while (a0 < width) {
			bi = findB1(ref, bi, a0, color, width);
			int b1 = ref[bi];
			int b2 = ref[bi + 1];
			int e = MODES[b.peek(7)];
			if (e == 0) {
				return -1;
			}
			b.pos += e >>> 16;
			switch (e & 0xffff) {
			// Pass mode moves a0 to b2 without changing colour and records no change.
			case P:
				a0 = b2;
				bi += 2;
				break;
			case H: {
				int r1 = run(b, color);
				int r2 = r1 < 0 ? -1 : run(b, color ^ 1);
				int a1 = (a0 < 0 ? 0 : a0) + r1;
				if (r2 < 0 || a1 + r2 > width) {
					return -1;
				}
				cur[n++] = a1;
				cur[n++] = a1 + r2;
				a0 = a1 + r2;
				break;
			}
			default: {
				int m = e & 0xffff;
				int d = m == V0 ? 0 : m == VR1 ? 1 : m == VR2 ? 2 : m == VR3 ? 3 : m == VL1 ? -1 : m == VL2 ? -2 : -3;
				int a1 = b1 + d;
				// a1 must lie right of a0, except at the start of the row where a0 is -1.
				if (a1 < 0 || a1 > width || a1 <= a0 && a0 >= 0) {
					return -1;
				}
				cur[n++] = a1;
				a0 = a1;
				color ^= 1;
			}
			}
		}
		return n;
	}

	private static int decode(byte[] ibuf, int rows, int rowsDone, TIFFSTRUCT ts, SnbdFileio fh,
			Snowbnd snowbnd, int mode) {
		int comp = ts.getCompression();
		int width = ts.getImage_width();
		if (width <= 0) {
			return -3;
		}
		Bits b = new Bits();
		b.buf = ibuf;
		b.fh = fh;
		b.reverse = ts.getFill_order() == 2;
		// Compression 1, 128 and above come from the IOCA reader with the whole image in ibuf, so
		// no refill happens.
		if (comp == 1 || comp >= 128) {
			// the whole image is already in ibuf
			b.len = Math.min(ts.getStrip_byte_counts(), ibuf.length);
			b.eof = true;
			if (b.reverse) {
				for (int i = 0; i < b.len; i++) {
					ibuf[i] = reverse_bits(ibuf[i]);
				}
			}
		}
		boolean tiled = ts.tilesPerRow > 0;
		// When the target is at least twice the image length, each untiled fax row is written to
		// two target rows.
		boolean twice = !tiled && comp >= 2 && comp <= 4 && snowbnd.getHeight() >= 2 * ts.getImage_length()
				&& ts.getImage_length() > 0;
		int white = ts.getPhotometric_interpretation() == 0 ? 0 : 1;
		int rowBytes = SnbdUtil.size_for_long(width, 1);
		byte[] row = new byte[rowBytes + 4];
		int[] ref = new int[width + 8];
		int[] cur = new int[width + 8];
		int refN = 0;
		// The strip starts from an all-white reference row, whose only change is at width.
		ref[0] = ref[1] = ref[2] = width;
		int r;
		for (r = 0; r < rows; r++) {
			int n;
			if (mode == 2) {
				// EOFB begins with the twelve bits 000000000001, which read as 1.
				if (b.peek(12) == 1 || b.atEnd()) {
					break; // EOFB
				}
				n = row2d(b, width, ref, cur);
			} else if (mode == 1) {
				boolean eol = false;
				while (b.skipEol()) {
					eol = true;
				}
				// Returns -3 if the very first row of the image has no EOL before it.
				if (!eol && r == 0 && rowsDone == 0) {
					return -3;
				}
				if (b.atEnd()) {
					break;
				}
				int tag = b.peek(1);
				b.pos++;
				n = tag == 1 ? row1d(b, width, cur) : row2d(b, width, ref, cur);
			} else {
				while (b.skipEol()) {
				}
				if (b.atEnd()) {
					break;
				}
				n = row1d(b, width, cur);
				if (comp == 2) {
					b.pos = (b.pos + 7) & ~7; // Modified Huffman rows start on a byte
				}
			}
			if (n < 0) {
				// A bad first row of the image fails with -3. A later bad row ends decoding, and
				// the remaining rows are written white.
				if (r == 0 && rowsDone == 0) {
					return -3;
				}
				break;
			}
			// Three width entries after the last change stop findB1 and give b2 a value when b1 is
			// the last change.
			cur[n] = cur[n + 1] = cur[n + 2] = width;
			// The row just decoded becomes the reference for the next one.
			int[] t = ref;
			ref = cur;
			cur = t;
			refN = n;
			int rc = putRow(row, ref, refN, width, white, rowBytes, r, rowsDone, ts, snowbnd, twice);
			if (rc < 0) {
				return rc;
			}
		}
		// rows missing from the data are left white
		boolean cut = r < rows && b.fh != null && b.eof && comp != 1 && comp < 128;
		// cut is taken above, before this loop moves r on to rows.
		for (; r < rows; r++) {
			int rc = putRow(row, ref, 0, width, white, rowBytes, r, rowsDone, ts, snowbnd, twice);
			if (rc < 0) {
				return rc;
			}
		}
		// the file ended before the image did
		return cut ? -12 : 0;
	}

	private static int putRow(byte[] row, int[] changes, int n, int width, int white, int rowBytes,
			int r, int rowsDone, TIFFSTRUCT ts, Snowbnd snowbnd, boolean twice) {
		java.util.Arrays.fill(row, (byte) (white == 1 ? 0xff : 0));
		// Changes pair up as the start and end of black runs. With an odd count, the last black
		// run ends at the width entry at changes[n]; with n at 0 the row stays white.
		for (int k = 0; k + 1 <= n; k += 2) {
			int x0 = changes[k];
			int x1 = Math.min(changes[k + 1], width);
			for (int x = x0; x < x1; x++) {
				if (white == 1) {
					row[x >> 3] &= ~(0x80 >> (x & 7));
				} else {
					row[x >> 3] |= 0x80 >> (x & 7);
				}
			}
		}
		if (ts.tilesPerRow > 0) {
			return snowbnd.put_raster(row, r, ts.tileIndex, ts.tileWidth, ts.tileHeight);
		}
		if (twice) {
			// Row r of this strip goes to target rows 2 * (rowsDone + r) and the one after it.
			int rc = snowbnd.put_raster(row, 2 * (rowsDone + r), rowBytes);
			return rc < 0 ? rc : snowbnd.put_raster(row, 2 * (rowsDone + r) + 1, rowBytes);
		}
		return snowbnd.put_raster(row, rowsDone + r, rowBytes);
	}
}
