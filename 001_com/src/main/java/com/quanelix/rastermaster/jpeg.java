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
		while (soi + 1 < data.length && ((data[soi] & 0xff) != 0xff || (data[soi + 1] & 0xff) != 0xd8)) {
			soi++;
		}
		if (data.length - soi < 4) {
			return -3;
		}
		if (soi > 0) {
			data = java.util.Arrays.copyOfRange(data, soi, data.length);
		}
		int tables = (int) snowbnd.getJpeg_tables_offset();
		boolean rgb = (tables & 0x80000000) != 0;
		tables &= 0x7fffffff;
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
		try {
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
		int bpp = bands == 1 ? 8 : 24;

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
			if (bands == 1) {
				for (int x = 0; x < w; x++) {
					row[x] = (byte) px[x];
				}
			} else {
				for (int x = 0, s = 0; x < w; x++, s += bands) {
					int r = px[s], g = px[s + 1], b = px[s + 2];
					// JFIF and Adobe transform 1 (and 2 for four components) hold YCbCr
					boolean ycc = bands == 3 ? !rgb && adobe != 0 : adobe == 2;
					if (ycc) {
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

	private static int clamp(double v) {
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
		while ((k = fh.readFully(buf, 0, CHUNK)) > 0) {
			out.write(buf, 0, k);
			if (k < CHUNK || tablesOnly && endOfTables(out.toByteArray()) > 0) {
				break;
			}
		}
		fh.setStat(0);
		byte[] data = out.toByteArray();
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
		return 0;
	}

	/** The transform flag of an Adobe APP14 segment before the first frame, -1 if none. */
	private static int adobeTransform(byte[] d) {
		int p = 2;
		while (p + 4 <= d.length && (d[p] & 0xff) == 0xff) {
			int m = d[p + 1] & 0xff;
			int l = ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
			if (m == 0xee && l >= 12 && p + 15 < d.length && d[p + 4] == 'A' && d[p + 5] == 'd') {
				return d[p + 15] & 0xff;
			}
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
