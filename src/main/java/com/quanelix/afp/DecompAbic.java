package com.quanelix.afp;

import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.rastermaster.SnbdUtil;

/**
 * Decodes ABIC (IBM adaptive bi-level image compression) data, as found in IOCA images and ABIC
 * TIFF strips, with ImageDecompressor and stores the rows in a Snowbnd whose header the caller
 * has already set.
 */
public final class DecompAbic {

	/**
	 * @param snowbnd page to fill
	 * @param fh file positioned at the compressed data
	 * @param width image width in pixels
	 * @param height image height in rows
	 * @param mode 8 for bilevel ABIC, 10 for the four plane (16 grey) variant
	 * @param byteCount size of the compressed data
	 * @param bitDepth bits per pixel of the page (1 or 4)
	 * @return 0, or a negative error code
	 */
	public static int open_abic(Snowbnd snowbnd, SnbdFileio fh, int width, int height, int mode,
			int byteCount, int bitDepth) {
		// Zero sizes get the same -3 as a failed decode, and are rejected before any buffer is
		// allocated.
		if (width <= 0 || height <= 0 || byteCount <= 0) {
			return -3;
		}
		byte[] src = new byte[byteCount + 16];
		int n = fh.readFully(src, 0, byteCount);
		if (n <= 0) {
			return -12;
		}
		// For example, width 100 gives 13 bytes per row; mode 10 holds four planes, so 52. This
		// matches decode's minimum of blockRows * rows * 4 + 16 bytes for mode 10, and of
		// blockRows * rows + 16 for mode 8.
		int rowBytes = ((width + 7) >> 3) * (mode == 10 ? 4 : 1);
		byte[] dst = new byte[rowBytes * height + 16];
		// height is passed as decode's row count. Any nonzero result becomes -3, including 65535
		// from a failed plane unpack.
		int rc = new ImageDecompressor().decode(src, n, width, height, mode, dst);
		if (rc != 0) {
			return -3;
		}
		int len = SnbdUtil.size_for_long(width, bitDepth);
		// Sized for both lengths. Bytes past rowBytes are never written, so put_raster always sees
		// zeros there.
		byte[] row = new byte[Math.max(len, rowBytes) + 4];
		for (int y = 0; y < height; y++) {
			System.arraycopy(dst, y * rowBytes, row, 0, rowBytes);
			if (bitDepth == 1) {
				// ABIC codes black as 1; the DIB palette has black at 0
				for (int i = 0; i < rowBytes; i++) {
					row[i] = (byte) ~row[i];
				}
			}
			rc = snowbnd.put_raster(row, y, len);
			if (rc < 0) {
				return rc;
			}
		}
		return 0;
	}
}
