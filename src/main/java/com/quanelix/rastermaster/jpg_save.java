package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * JPEG (JFIF) writer: grey pages are written with one component, all others as colour. The
 * baseline coding is done by the JDK's JPEG writer; the page's resolution goes into the JFIF
 * header.
 */
public final class jpg_save {

	/**
	 * Writes the page held by snowbnd at the current position of fh.
	 *
	 * @return 0, or a negative error code
	 */
	public static int save_jpg_file(SnbdFileio fh, Dib dib, Snowbnd snowbnd) {
		int w = dib.header.biWidth;
		int h = dib.header.biHeight;
		int bpp = dib.header.biBitCount;
		// Other depths are refused with -8.
		if (bpp != 1 && bpp != 4 && bpp != 8 && bpp != 24 && bpp != 32) {
			return -8;
		}
		// 24- and 32-bit pages are always colour. Palette pages are grey only when every checked
		// entry is grey.
		boolean gray = bpp == 24 || bpp == 32 ? false : isGray(dib);
		BufferedImage img = new BufferedImage(w, h, gray ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR);
		byte[] dst = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
		int len = SnbdUtil.size_for_long(w, bpp);
		byte[] row = new byte[len + 4];
		for (int y = 0; y < h; y++) {
			int rc = snowbnd.get_save_raster(row, y, len);
			if (rc < 0) {
				return rc;
			}
			// The BufferedImage rows have no padding, unlike the DIB rows.
			int o = y * w * (gray ? 1 : 3);
			for (int x = 0; x < w; x++) {
				if (bpp == 24) {
					dst[o++] = row[x * 3];
					dst[o++] = row[x * 3 + 1];
					dst[o++] = row[x * 3 + 2];
				} else if (bpp == 32) {
					// The fourth byte of each pixel is dropped.
					dst[o++] = row[x * 4];
					dst[o++] = row[x * 4 + 1];
					dst[o++] = row[x * 4 + 2];
				} else {
					// The high nibble comes first for 4-bit pixels, and the most significant bit
					// first for 1-bit pixels.
					int i = bpp == 8 ? row[x] & 0xff
							: bpp == 4 ? (row[x >> 1] >> ((x & 1) == 0 ? 4 : 0)) & 0x0f
							: (row[x >> 3] >> (7 - (x & 7))) & 1;
					if (gray) {
						// Without a palette the index is scaled to 0..255: 4-bit 7 gives 7 * 255 /
						// 15 = 119.
						dst[o++] = dib.pRgb == null ? (byte) (i * 255 / ((1 << bpp) - 1)) : dib.pRgb[i].rgbRed;
					} else {
						dst[o++] = dib.pRgb[i].rgbBlue;
						dst[o++] = dib.pRgb[i].rgbGreen;
						dst[o++] = dib.pRgb[i].rgbRed;
					}
				}
			}
		}
		byte[] data;
		try {
			Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("jpeg");
			if (!it.hasNext()) {
				return -27;
			}
			ImageWriter writer = it.next();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
			writer.setOutput(ios);
			writer.write(null, new IIOImage(img, null, null), writer.getDefaultWriteParam());
			writer.dispose();
			ios.close();
			data = bos.toByteArray();
		} catch (Exception e) {
			return -9;
		}
		// resolution in dots per inch into the JFIF APP0 header
		int xdpi = dib.header.biXPelsPerMeter;
		int ydpi = dib.header.biYPelsPerMeter;
		if (xdpi > 0 && ydpi > 0 && xdpi < 65536 && ydpi < 65536 && data.length > 18
				&& (data[3] & 0xff) == 0xe0 && data[6] == 'J') {
			// Overwrites the density of the writer's APP0 header. Units 1 means dots per inch, and
			// each value must fit 16 bits.
			data[13] = 1;
			data[14] = (byte) (xdpi >> 8);
			data[15] = (byte) xdpi;
			data[16] = (byte) (ydpi >> 8);
			data[17] = (byte) ydpi;
		}
		// A short write counts as a failure.
		if (fh.writeFully(data, 0, data.length) != data.length) {
			return -9;
		}
		return 0;
	}

	/** True when every palette entry has equal red, green and blue. */
	private static boolean isGray(Dib dib) {
		if (dib.pRgb == null) {
			return true;
		}
		// Checks at most 2^bpp entries, even if the palette is longer.
		int n = Math.min(1 << dib.header.biBitCount, dib.pRgb.length);
		for (int i = 0; i < n; i++) {
			if (dib.pRgb[i].rgbRed != dib.pRgb[i].rgbGreen || dib.pRgb[i].rgbRed != dib.pRgb[i].rgbBlue) {
				return false;
			}
		}
		return true;
	}
}
