/*
 * Decodes one TIFF page into a Snowbnd raster, and also counts pages, reads single tags, and
 * copies a page out to TIFF bytes or appends one. open_tiff reads the header and walks the
 * directory chain with tiff_read_ifds, reorder_ifd and parseIfdEntries to fill a TIFFSTRUCT. It
 * then sets a DIB header and palette and picks a decoder by compression; most decoders pass each
 * row to emit_row, which converts samples and calls put_raster. The TIFFSTRUCT carries the byte
 * order, the base offset, a lazily read strip offset table and a temp file for separate color
 * planes. The static name, date and orientation fields keep their values between calls.
 */
package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Plugin;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.afp.DecompAbic;
import com.quanelix.licensemanager.WatermarkManager;
import com.quanelix.licensing.v4.common.Enums;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/**
 * Handles decoding tiff images, and extracting and appending tiff pages.
 *
 *  TIFF tags (fields) are used to specify properties for an image.
 *  Tags are stored in an IFD (Image File Directory); a file can have several.
 */

public final class tiff {

	public static final int TIFF_STRIP_SIZE = 8000;

	/**
	 * Each mark is one byte repeated, so a 16-bit read of the header's first two bytes matches it
	 * whatever order the reader uses. Only MOTOROLA passes through t_wordswap and t_byteswap
	 * unchanged.
	 */
	public static final int INTEL = 0x4949;
	public static final int MOTOROLA = 0x4d4d;
	/**
	 * Entry type codes tested in readIfdValue, reorder_ifd, extract_page and append_page; those
	 * methods also test the bare type value 7 beside these.
	 */
	public static final int TIFF_DATA_BYTE = 1;
	public static final int TIFF_DATA_POINTER = 2;
	public static final int TIFF_DATA_INT = 3;
	public static final int TIFF_DATA_LONG = 4;
	public static final int TIFF_DATA_RATIONAL = 5;
	/**
	 * Compression codes compared with ts.getCompression(); the dispatch in open_tiff also accepts
	 * the bare values 8, 9 and 32780.
	 */
	public static final int TIFF_COMP_NONE = 0x01;
	public static final int TIFF_COMP_GIII = 0x02;
	public static final int TIFF_COMP_GIIIP = 0x03;
	public static final int TIFF_COMP_GIII2D = 0x2d;
	public static final int TIFF_COMP_G4 = 0x04;
	public static final int TIFF_COMP_LZW = 0x05;
	public static final int TIFF_COMP_PACK = 0x8005;
	public static final int TIFF_COMP_JPEG = 0x06;
	public static final int TIFF_COMP_JPEG_GRAY = 0x07;
	public static final int TIFF_COMP_ABIC = 0x7d0a;
	public static final int TIFF_COMP_ABIC_BW = 0x7d08;
	public static final int TIFF_COMP_BTIF = 0x8009;
	public static final int TIFF_COMP_G4_FO = 0x0fa0;
	public static final int TIFF_COMP_JBIG = 0x8765;
	public static final int TIFF_COMP_ALPHA = 200;
	public static final int TIFF_COMP_PNG = 32946;
	public static final int TIFF_COMP_JPEG2000 = 0x80EB;
	public static final int TIFF_COMP_JPEG2001 = 0x8798;

	/**
	 * Filled by parseIfdEntries from the name and date tags and read back by get_image_name and
	 * get_image_date. Being static, they are shared by all callers and are replaced only when a
	 * later directory carries the tag.
	 */
	static byte[] imageName = null;
	static byte[] imageDate = null;
	/**
	 * Raw orientation tag value of the last parsed directory; parseIfdEntries resets it to 0
	 * before each directory.
	 */
	static int lastOrientation = 1;

	/**
	 * Extracts an image TIFF, multiple page TIFF or Motorola TIFF
	 * and places the extracted image (converted to bitmap)
	 * in a Snowbnd object (for writing out to a file)
	 * 
	 * @param page The page number to decompress. (0 based)
	 * @param snowbnd The original Snowbnd object that this image is from.
	 * @param fh SnbdFileio object which is the source image.
	 * @return If positive then the decode was successful, and the value is
	 * 			the orientation of the image (0, 90, 180, 270).
	 * 			Negative values are error codes.
	 */
	public static final int open_tiff(int page, Snowbnd snowbnd, SnbdFileio fh) {

		Dib dib;
		TiffHeader mih = new TiffHeader();
		TIFFSTRUCT ts = new TIFFSTRUCT();

		// The strip offset table is filled on first use by seekStripOffset and dropped again after
		// decoding.
		ts.stripOffsetCache = null;
		ts.jpegTablesOffset = 0;

		// With the high bit set the low 16 bits are the page and the header is at the current position.
		if ((page & 0x80000000) != 0) {
			page &= 0xffff;
			// The stream position returned by seek(0, 1) becomes the base, so the header is read
			// where the caller left the stream; for example 0x80000002 decodes page 2 of a TIFF
			// that starts there.
			ts.baseOffset = fh.seek(0, 1);
		} else {
			// Without the high bit the argument is the header's byte offset, not a page: 4096
			// decodes the first page of a TIFF that starts 4096 bytes in.
			ts.baseOffset = page & 0x7fffffff;
			page = 0;
		}

		// Offsets inside the file are relative to the header, so each seek below adds baseOffset.
		fh.seek(ts.baseOffset, 0);
		mih.byteOrder = fh.readShort();
		mih.magic = fh.readShort();
		mih.firstIfdOffset = fh.readInt();
		mih.firstIfdOffset = t_wordswap(mih.firstIfdOffset, mih.byteOrder);

		if (mih.byteOrder != MOTOROLA && mih.byteOrder != INTEL) {
			return -7;
		}

		fh.seek(mih.firstIfdOffset + ts.baseOffset, 0);

		int j = 0;
		short i = fh.readShort();
		// A failed read of the first directory's entry count, or a count above 550, returns -3.
		if (fh.getStat() < 0) {
			return -3;
		}

		i = t_byteswap(i, mih.byteOrder);

		if (i > 550) {
			return -3;
		}

		ts.byteOrder = mih.byteOrder;

		// One table of 500 entry objects is reused for each directory walked, so the entries of
		// one page are overwritten by the next.
		IFD ifds[] = new IFD[500];
		for (j = 0; j < 500; j++) {
			ifds[j] = new IFD();
			if (ifds[j] == null) {
				return -1;
			}
		}

		int numPages = 0;

		// Each pass reads one directory's 12-byte entries, then the 4-byte offset of the next
		// directory that follows them, and parses the entries into ts; ts therefore ends up
		// holding the last directory visited.
		do {
			tiff_read_ifds(fh, ifds, i);
			j = fh.readInt();

			// If reading the next-directory offset failed, it is rebuilt from four single-byte
			// reads, most significant first, at the position found from the first directory's
			// offset and the current entry count.
			if (fh.getStat() < 0) {
				fh.seek(0, 0);
				fh.seek(mih.firstIfdOffset + 2 + i * 12, 0);
				j = ((((fh.readByte() & 0xff) << 8 | (fh.readByte() & 0xff)) << 8
						| (fh.readByte() & 0xff)) << 8) | (fh.readByte() & 0xff);
			}
			j = t_wordswap(j, mih.byteOrder);
			// Entries are converted to native order before parsing; a directory without a strip
			// offsets entry makes the whole call return -3.
			reorder_ifd(ifds, mih.byteOrder, i);
			if (parseIfdEntries(ifds, ts, mih.byteOrder, i, fh) < 0) {
				return -3;
			}
			fh.seek(j + ts.baseOffset, 0);
			i = fh.readShort();

			i = t_byteswap(i, mih.byteOrder);

			// A next directory whose entry count lies outside 5..300 ends the walk as if the chain
			// had ended.
			if (i < 5 || i > 300) {
				j = 0;
			}
			// The loop stops once the wanted page is parsed: for page 2 it runs three times and
			// leaves numPages at 3.
			numPages++;

		} while ((j != 0) && (numPages <= page));

		// Too few directories returns -11: asking for page 5 of a two-page file stops with
		// numPages at 2.
		if ((page != 0) && (numPages - 1 != page))
		{
			if (ts.stripOffsetCache != null) {
				ts.stripOffsetCache = null;
			}
			return -11;
		}

		// parseIfdEntries sets the tiled flag when the tile width differs from the image width;
		// such pages are decoded entirely by decode_tiled.
		if (ts.getTiled_image() != 0) {
			return decode_tiled(snowbnd, fh, ts, numPages - 1);
		}

		// Multi-strip gray JPEG falls through to the strip decoder below.
		if (ts.getCompression() != TIFF_COMP_JPEG_GRAY || ts.rowsPerStrip >= ts.getImage_length()) {
			// The else branch takes whole-image JPEG: gray JPEG in one strip, JPEG without a DC
			// table tag, or a JPEG interchange offset on anything but G4 or LZW. JPEG 2000 codes
			// go to the filter at the first strip's offset; other compressions fall through to the
			// strip decoders below.
			if (ts.getCompression() != TIFF_COMP_JPEG_GRAY
					&& (ts.getCompression() != TIFF_COMP_JPEG || ts.jpegDcTablesOffset != 0)
					&& (ts.jpegOffset == 0 || ts.getCompression() == TIFF_COMP_G4
							|| ts.getCompression() == TIFF_COMP_LZW)) {

				if ((ts.getCompression() == TIFF_COMP_JPEG2000) || (ts.getCompression() == TIFF_COMP_JPEG2001)) {
					seekStripOffset(fh, 0, ts);
					return snowbnd.decompressWithFilter(".j2k", ts.stripOffsetsEntry.getOffset() + ts.baseOffset, snowbnd, fh);
				}
			} else {

				// The start-of-image check below reads at the interchange offset first, then at
				// the first strip, and otherwise still decodes from the interchange offset.
				fh.seek(ts.jpegOffset + ts.baseOffset, 0);

				// Multi-strip JPEG tells snowbnd how many rows each strip holds; the setting is
				// put back to 0 after decoding.
				if (ts.rowsPerStrip != ts.getImage_length()) {
					snowbnd.setJpeg_rows_per_strip(ts.rowsPerStrip);
				}

				if (ts.jpegTablesOffset != 0) {
					if (ts.getPhotometric_interpretation() == 2 && ts.getCompression() == TIFF_COMP_JPEG_GRAY) {
						// For photometric 2 with gray JPEG compression the tables offset is handed
						// over with its top bit set, together with the stream to read the tables
						// from.
						ts.jpegTablesOffset |= 0x80000000;
					}
					snowbnd.setJpeg_tables_offset(ts.jpegTablesOffset);
					snowbnd.setJpeg_tables_offset_fh(fh);
				}

				int k = 0;

				// -40 is the JPEG start-of-image marker 0xFFD8
				if (fh.readShort() == -40) {
					k = jpeg.open_jpg(ts.jpegOffset + ts.baseOffset, snowbnd, fh);
				} else {
					seekStripOffset(fh, 0, ts);

					if (fh.readShort() == -40) {
						k = jpeg.open_jpg(ts.stripOffsetsEntry.getOffset() + ts.baseOffset, snowbnd, fh);
					} else {
						k = jpeg.open_jpg(ts.jpegOffset + ts.baseOffset, snowbnd, fh);
					}
				}
				if (ts.stripOffsetCache != null) {
					ts.stripOffsetCache = null;
				}
				snowbnd.setJpeg_rows_per_strip(0);
				// A failed JPEG decode does not return here: control continues to the DIB setup
				// and, for JPEG compressions, on to decode_jpeg_strips.
				if (k >= 0)
					return ts.orientation;
			}
		}

		dib = new Dib();
		dib.header = new Dib_Head();
		if (dib.header == null) {
			return -1;
		}
		// fillDibHeader also writes back into ts (default height, resolution, bytesPerRow), so it
		// has to run before any decoder.
		fillDibHeader(ts, dib.header);
		if (dib.header.biBitCount < 24) {
			// The palette has one entry per possible index: a 4-bit DIB gets 16 entries, an 8-bit
			// one 256.
			dib.pRgb = new Rgbquad[(1 << dib.header.biBitCount)];
			for (int i2 = 0; i2 < (1 << dib.header.biBitCount); i2++) {
				dib.pRgb[i2] = new Rgbquad();
			}
		}
		// The file's color map is used only for photometric 3; four 1-bit samples get the dither
		// palette and other indexed images the tiff palette.
		if (ts.colorMapOffset != 0 && ts.getPhotometric_interpretation() == 3) {
			readColorMap(ts.colorMapOffset, dib, fh, ts);
		} else if (ts.samplesPerPixel == 4 && ts.bitsPerSample == 1) {
			SnbdUtil.create_dib_palette(dib, "dither");
		} else if (dib.header.biBitCount < 24) {
			SnbdUtil.create_dib_palette(dib, "tiff");
		}

		// Two-bit samples are widened into 4-bit DIB pixels with the value in the top two bits of
		// each nibble, so the largest value 3 becomes index 12 (binary 1100), which is forced to
		// white here.
		if (ts.bitsPerSample == 2 && dib.header.biBitCount == 4) {
			dib.pRgb[12].rgbBlue = (byte) 0xff;
			dib.pRgb[12].rgbGreen = (byte) 0xff;
			dib.pRgb[12].rgbRed = (byte) 0xff;
		}
		// When set_header fails with -18 the resolution is still recorded in snowbnd before the
		// code is returned.
		int rc = snowbnd.set_header(dib);
		if (rc < 0) {
			if (rc == -18) {
				snowbnd.setXdpi(ts.xResolution);
				snowbnd.setYdpi(ts.yResolution);
			}
			ts.stripOffsetCache = null;
			return rc;
		}

		if (ts.getCompression() == TIFF_COMP_ABIC || ts.getCompression() == TIFF_COMP_ABIC_BW) {

			// The ABIC decoder reads from the first strip; the two calls differ only in two
			// numeric arguments, chosen by whether samples are 1 bit deep.
			seekStripOffset(fh, 0, ts);
			int abic_rc;
			if (ts.bitsPerSample == 1) {
				abic_rc = DecompAbic.open_abic(snowbnd, fh,
						ts.getImage_width(), ts.getImage_length(), 8,
						ts.getStrip_byte_counts(), 1);
			} else {
				abic_rc = DecompAbic.open_abic(snowbnd, fh,
						ts.getImage_width(), ts.getImage_length(), 10,
						ts.getStrip_byte_counts(), 4);
			}

			if (ts.stripOffsetCache != null) {
				ts.stripOffsetCache = null;
			}
			// As on the JPEG path, success returns the orientation angle.
			if (abic_rc >= 0)
				return ts.orientation;
			else return abic_rc;
		}

		// Separate color planes are staged in a temporary file and merged afterwards.
		if (ts.planarConfig == 2) {
			try {
				// The temp file has a fixed relative name; failing to open it returns -6 before
				// any decoding.
				ts.tempFile = new RandomAccessFile("snowjava.tmp", "rw");
			} catch (Exception e) {
				ts.stripOffsetCache = null;
				return -6;
			}
		}

		try {

			// Each decoder returns 0 or a negative code; the plane merge below runs only when rc
			// is not negative.
			if (ts.getCompression() == TIFF_COMP_NONE) {
				rc = decode_uncompressed(ts, fh, snowbnd);
			} else if (ts.getCompression() == TIFF_COMP_PACK) {
				rc = decode_packbits(ts, fh, snowbnd);
			} else if (ts.getCompression() == TIFF_COMP_GIII) {
				rc = decode_ccitt_strips(ts, fh, ts.getCompression(),
						snowbnd);
			} else if (ts.getCompression() == TIFF_COMP_GIIIP) {
				rc = decode_ccitt_strips(ts, fh, ts.getCompression(),
						snowbnd);
			} else if (ts.getCompression() == TIFF_COMP_G4) {
				rc = decode_ccitt_strips(ts, fh, ts.getCompression(),
						snowbnd);
			} else if (ts.getCompression() == TIFF_COMP_GIII2D) {
				rc = decode_ccitt_strips(ts, fh, ts.getCompression(),
						snowbnd);
			} else if (ts.getCompression() == TIFF_COMP_LZW) {
				rc = decode_lzw(ts, fh, snowbnd);
			} else if (ts.getCompression() == TIFF_COMP_JPEG || ts.getCompression() == TIFF_COMP_JPEG_GRAY) {
				rc = decode_jpeg_strips(ts, fh, snowbnd, mih.byteOrder);
			} else if (ts.getCompression() == TIFF_COMP_JBIG || ts.getCompression() == 9
					|| ts.getCompression() == 32780)
			{
				rc = decode_jbig(ts, fh, snowbnd);
			} else if (ts.getCompression() == TIFF_COMP_PNG
					|| ts.getCompression() == 8) {
				rc = decode_deflate_strips(ts, fh, snowbnd, mih.byteOrder);
			}  else if (ts.getCompression() == TIFF_COMP_BTIF) {
				// BTIF data goes to the ioca plugin with the first strip's offset, snowbnd and the
				// stream; the plugin's result is returned as it is, not the orientation.
				int strip_offset = seekStripOffset(fh, 0, ts);

				Vector<Object> parms = new Vector<Object>();
				parms.add(new Integer(strip_offset));
				parms.add(snowbnd);
				parms.add(fh);
				rc = Plugin.callMethod("ioca", "open_ica", parms);
				try {
					if (null != ts.tempFile)
						ts.tempFile.close();
				} catch (IOException e) {
				}
				return rc;
			} else {
				// Any other compression yields -27.
				rc = -27;
			}
		} catch (Exception e) {
			// An exception from a decoder only closes the temp file; rc keeps the value it had
			// before the decoder ran.
			try {
				if (null != ts.tempFile)
					ts.tempFile.close();
			} catch (IOException e1) {
			}
		}
		if (rc < 0) {
			ts.stripOffsetCache = null;
			try {
				if (null != ts.tempFile)
					ts.tempFile.close();
			} catch (IOException e) {
			}
			return rc;
		}

		// emit_row wrote the planes to the temp file one after another, each plane_size bytes, so
		// row y of plane p sits at y*plane_bytes + p*plane_size. Width 100 at 8 bits gives
		// plane_bytes 100; with 50 rows, row 2 of plane 1 is at 200 + 5000 = 5200.
		if (ts.planarConfig == 2) {

			try {
				ts.tempFile.seek(0L);
			} catch (IOException e) {
				try {
					if (null != ts.tempFile)
						ts.tempFile.close();
				} catch (IOException e1) {
				}
				return -9;
			}
			int plane_bytes;
			int dst_bytes;
			int plane_size;
			byte b0[];
			byte b1[];
			byte b2[];
			byte b3[];
			byte bb[];
			// plane_bytes equals the size emit_row writes per planar row, since both use
			// alignRowBytes with bitsPerSample.
			plane_bytes = alignRowBytes(ts.getImage_width(), ts.bitsPerSample);

			dst_bytes = alignRowBytes(ts.getImage_width(), 24);

			plane_size = plane_bytes * ts.getImage_length();
			b0 = new byte[plane_bytes + 10];
			b1 = new byte[plane_bytes + 10];
			b2 = new byte[plane_bytes + 10];
			b3 = new byte[plane_bytes + 10];
			bb = new byte[dst_bytes + 100];
			int y;
			for (y = 0; y < ts.getImage_length(); y++) {
				try {
					ts.tempFile.seek(y * plane_bytes);
					ts.tempFile.read(b0, 0, plane_bytes);
					ts.tempFile.seek(y * plane_bytes + plane_size);
					ts.tempFile.read(b1, 0, plane_bytes);
					ts.tempFile.seek(y * plane_bytes + (plane_size * 2L));
					ts.tempFile.read(b2, 0, plane_bytes);
					if (ts.samplesPerPixel == 4) {
						ts.tempFile.seek(y * plane_bytes + (plane_size * 3));
						ts.tempFile.read(b3, 0, plane_bytes);
					}
					// The planes are passed in reverse, so the third plane fills the first byte of
					// each output pixel and the first plane the last, which gives blue, green, red
					// order for RGB data.
					mergePlanes(ts, bb, b2, b1, b0, b3);
				} catch (Exception e) {
					try {
						if (null != ts.tempFile)
							ts.tempFile.close();
					} catch (IOException e1) {
					}
					return -9;
				}
				// Each merged row is stored with the 24-bit row size; a negative put_raster result
				// ends decoding with that code.
				rc = snowbnd.put_raster(bb, y, dst_bytes);
				if (rc < 0) {
					ts.stripOffsetCache = null;
					try {
						ts.tempFile.close();
					} catch (IOException e) {
					}
					return rc;
				}
			}
		}
		try {
			if (null != ts.tempFile)
				ts.tempFile.close();
		} catch (IOException e) {
		}
		ts.stripOffsetCache = null;
		ts.lookupTable = null;
		if (rc < 0)
			return rc;
		// Success returns the orientation set by parseIfdEntries, for example 90 for orientation
		// tag value 6.
		return ts.orientation;
	}

	/**
	 * Motorola values are returned unchanged; any other order, including an unknown mark, goes
	 * through img_byteswap.
	 */
	public static final int t_wordswap(int t, short byte_order) {
		if (byte_order == MOTOROLA) {
			return t;
		}
		return SnbdUtil.img_byteswap(t);
	}

	/**
	 * Same rule as t_wordswap, for 16-bit values.
	 */
	public static final short t_byteswap(short t, short byte_order) {
		if (byte_order == MOTOROLA) {
			return t;
		}
		return SnbdUtil.img_byteswap(t);
	}

	/**
	 * Swaps the first len elements in place and does nothing for Motorola order.
	 */
	static final void swapShortArray(short[] sbuf, short byteOrder, int len) {
		int i;
		if (byteOrder != MOTOROLA) {
			for (i = 0; i < len; i++) {
				sbuf[i] = SnbdUtil.img_byteswap(sbuf[i]);
			}
		}
	}

	/**
	 * Converts the fields of IFD entries read from an Intel ordered file
	 * to native values.
	 */
	public static void reorder_ifd(IFD[] ifds, short byteOrder,
			short ifdCount) {

		short[] swapBuff = new short[2];

		// Only Intel entries are converted; Motorola entries stay exactly as read. Tag, type and
		// count are swapped first because each type branch needs the native count to tell an
		// inline value from an offset.
		if (byteOrder == INTEL) {
			for (short i = 0; i < ifdCount; i++) {
				ifds[i].setTag(t_byteswap(ifds[i].getTag(), byteOrder));
				ifds[i].setType(t_byteswap(ifds[i].getType(), byteOrder));
				ifds[i].setFieldlength(t_wordswap(ifds[i]
				                                                   .getFieldlength(), byteOrder));
				switch (ifds[i].getType()) {
				case 1:
					// Up to four bytes sit in the value field itself; here each 16-bit half is
					// swapped on its own and keeps its place, instead of the whole-word swap used
					// for an offset.
					if (ifds[i].getFieldlength() > 4) {
						ifds[i].setOffset(t_wordswap(ifds[i]
						                                              .getOffset(), byteOrder));
					} else {
						swapBuff[0] = (short) (ifds[i].getOffset() >> 16
								& 0x0000ffff);
						swapBuff[1] = (short) (ifds[i].getOffset()
								& 0x0000ffff);
						swapShortArray(swapBuff, byteOrder, 2);

						ifds[i].setOffset(swapBuff[0] & 0x0000ffff);
						ifds[i].setOffset((ifds[i].getOffset() << 16)
								& 0xffff0000);
						ifds[i].setOffset(ifds[i].getOffset()
								| (swapBuff[1] & 0x0000ffff));
					}
					break;
				case 2:
					ifds[i].setOffset(t_wordswap(ifds[i].getOffset(),
							byteOrder));
					break;
				case 3:
					// Up to two shorts are inline and are handled half by half, so the first short
					// stays in the high half, where readIfdValue takes it with >> 16.
					if (ifds[i].getFieldlength() > 2) {
						ifds[i].setOffset(t_wordswap(ifds[i]
						                                              .getOffset(), byteOrder));
					} else {
						swapBuff[0] = (short) (ifds[i].getOffset() >> 16
								& 0x0000ffff);
						swapBuff[1] = (short) (ifds[i].getOffset() & 0x0000ffff);
						swapShortArray(swapBuff, byteOrder, 2);

						ifds[i].setOffset(swapBuff[0] & 0x0000ffff);
						ifds[i].setOffset(ifds[i].getOffset() << 16 & 0xffff0000);
						ifds[i].setOffset(ifds[i].getOffset()
								| (swapBuff[1] & 0x0000ffff));
					}
					break;
				case 4:
				case 5:
					ifds[i].setOffset(t_wordswap(ifds[i].getOffset(),
							byteOrder));
					break;
				default:
					ifds[i].setOffset(t_wordswap(ifds[i].getOffset(),
							byteOrder));

				}
			}
		}
	}

	/**
	 * Resets every field of ts to a default, then stores each entry's first value by tag, reading
	 * the file where needed; returns -3 when no strip offsets entry is known, else 0. Entries are
	 * handled in directory order, so a tag that tests another one (284 against the sample count,
	 * 292 against the compression) needs that other tag to appear earlier.
	 */
	private static int parseIfdEntries(IFD[] ifds, TIFFSTRUCT ts,
			short byteOrder, int ifdCount, SnbdFileio fh)
	{
		int denominator = 0;
		int k2;
		int resolutionUnit = 0;

		ts.setImage_length(0);
		ts.setImage_width(0);
		// -2 marks a missing rows-per-strip tag; decode_ccitt_strips tests for it, and the end of
		// this method raises any negative value to the image length.
		ts.rowsPerStrip = -2;
		ts.stripOffset = 0;
		ts.setStrip_byte_counts(0);
		ts.stripCountType = 0;
		ts.samplesPerPixel = 1;
		ts.bitsPerSample = 1;
		ts.setCompression(TIFF_COMP_NONE);
		ts.unusedL = 0;
		ts.colorMapOffset = 0;
		ts.xResolution = 0;
		ts.yResolution = 0;
		ts.setFill_order(1);
		ts.planarConfig = 1;
		ts.predictor = 1;
		ts.minSampleOffset = 0;
		ts.grayResponseUnit = 0;
		ts.jpegOffset = 0;
		ts.ycbcrSubsampling = 0;
		ts.setTiled_image(0);
		ts.orientation = 0;
		ts.unusedA = 0;
		ts.unusedB = 0;
		lastOrientation = 0;
		ts.jpegDcTablesOffset = 0;
		ts.jpegTablesOffset = 0;
		ts.hasExtraSamples = false;

		for (int i = 0; i < ifdCount; i++) {

			// The value is read before the end test; an entry with tag 0 and count 0 stops the
			// scan and later entries are not read.
			k2 = readIfdValue(ifds[i], fh, ts);
			if (ifds[i].getTag() == 0 && ifds[i].getFieldlength() == 0) {
				break;
			}

			switch (ifds[i].getTag()) {

			case 256:
				// Forcing the count to 1 makes readIfdValue take the value from the entry's own
				// field instead of following it as an offset.
				if (ifds[i].getFieldlength() != 1) {
					ifds[i].setFieldlength(1);
					k2 = readIfdValue(ifds[i], fh, ts);
				}
				ts.setImage_width(k2);
				break;
			case 257:
			case 323:
				// Image length and tile length share one field, so in a tiled page this holds the
				// tile height; decode_tiled fetches the full size separately.
				if (ifds[i].getFieldlength() != 1) {
					ifds[i].setFieldlength(1);
					k2 = readIfdValue(ifds[i], fh, ts);
				}
				ts.setImage_length(k2);
				break;
			case 338:
				ts.hasExtraSamples = true;
				break;

			case 262:

				// The table is built whenever the photometric tag is present; emit_row uses it to
				// invert 4-bit photometric 0 rows.
				ts.lookupTable = new byte[256];
				ts.setPhotometric_interpretation(k2);

				// table that inverts each 4-bit nibble
				for (int i1 = 0; i1 != 256; i1++) {
					// For example 0x3A maps to 0x05 | 0xC0 = 0xC5.
					ts.lookupTable[i1] = (byte) ((15 - (i1 & 0x0f))
						| (240 - (i1 & 0xf0)));
				}
				break;
			case 259:
				ts.setCompression(k2);
				break;
			case 266:
				ts.setFill_order(k2);
				break;

			case 258:
				// Only the low 16 bits are kept; with several samples readIfdValue returns the
				// first sample's depth.
				ts.bitsPerSample = k2 & 0xffff;
				break;
			case 273:
			case 324:
				// The entry itself is kept because seekStripOffset decides from its type and count
				// whether the offsets are inline or in a table.
				ts.stripOffsetsEntry = ifds[i];
				ts.stripOffset = k2;
				break;
			case 274:
				ts.orientation = k2;
				lastOrientation = k2;
				// Tag values 1 and 0 become 0, 6 becomes 90, 3 becomes 180 and 8 becomes 270; any
				// other value, such as 2, is stored unchanged, so open_tiff can return it in place
				// of an angle.
				if (lastOrientation == 1 || lastOrientation == 0) {
					ts.orientation = 0;
				} else if (lastOrientation == 6) {
					ts.orientation = 90;
				} else if (lastOrientation == 3) {
					ts.orientation = 180;
				} else if (lastOrientation == 8) {
					ts.orientation = 270;
				} else {
					ts.orientation = lastOrientation;
				}
				break;
			case 277:
				ts.samplesPerPixel = k2;
				break;
			case 306:
				// The date bytes are read from the entry's offset for the entry's full count.
				fh.seek(ifds[i].getOffset() + ts.baseOffset, 0);
				imageDate = new byte[ifds[i].getFieldlength()];
				fh.readFully(imageDate, 0, ifds[i].getFieldlength());
				break;
			case 278:
				ts.rowsPerStrip = k2;
				break;
			case 279:
				// With the count forced to 1 the inline field is taken: for one strip that is the
				// byte count itself, for several strips held out of line it is the file offset of
				// the count table, which decode_jpeg_strips and decode_deflate_strips seek to.
				// stripCountType tells them whether that table holds shorts or longs.
				if (ifds[i].getFieldlength() != 1) {
					ifds[i].setFieldlength(1);
					k2 = readIfdValue(ifds[i], fh, ts);
				}
				ts.setStrip_byte_counts(k2);
				ts.stripCountType = (int) ifds[i].getType();
				break;
			case 282:
				// readIfdValue leaves the stream just after the numerator, so the next read is the
				// denominator: 72000/1000 gives 72. A numerator of 0 or less leaves the resolution
				// at 0.
				if (k2 > 0) {
					ts.xResolution = k2;
				}
				// denominator of the rational follows the numerator
				denominator = fh.readInt();
				denominator = t_wordswap(denominator, byteOrder);
				if (denominator != 0) {
					ts.xResolution /= denominator;
				}
				break;
			case 283:
				if (k2 > 0) {
					ts.yResolution = k2;
				}
				denominator = fh.readInt();
				denominator = t_wordswap(denominator, byteOrder);
				if (denominator != 0) {
					ts.yResolution /= denominator;
				}
				break;
			case 284:
				// Planar configuration is kept only for 3 or 4 samples; otherwise rows are handled
				// as interleaved.
				if (ts.samplesPerPixel == 3 || ts.samplesPerPixel == 4) {
					ts.planarConfig = k2;
				}
				break;
			case 322:
				// A tile width different from the width set so far marks the page tiled and
				// replaces the width with the tile width.
				if (ifds[i].getFieldlength() != 1) {
					ifds[i].setFieldlength(1);
					k2 = readIfdValue(ifds[i], fh, ts);
				}
				if (k2 != ts.getImage_width()) {
					ts.setTiled_image(1);
				}
				ts.setImage_width(k2);
				break;
			case 292:
				// Bit 0 set on compression 3 switches to the 2-D CCITT decoder.
				if ((k2 & 0x1) != 0 && ts.getCompression() == TIFF_COMP_GIIIP) {
					ts.setCompression(TIFF_COMP_GIII2D);
				}
				if (k2 == 4 && ts.getCompression() == TIFF_COMP_GIIIP) {
					ts.predictor = 99;
				}
				break;
			case 291:
				// The entry's raw offset is stored; when it is non-zero, readColorMap reads its
				// table from there and builds a gray palette instead of using the color map.
				ts.minSampleOffset = ifds[i].getOffset();
				break;
			case 290:
				ts.grayResponseUnit = k2;
				break;
			case 296:
				// The unit is applied after all entries, once both resolutions are known.
				resolutionUnit = k2;
				break;
			case 320:
				ts.colorMapOffset = ifds[i].getOffset();
				break;

			case 317:
				ts.predictor = k2;
				break;
			case 347:
				ts.jpegTablesOffset = ifds[i].getOffset();
				break;

			case 513:
				ts.jpegOffset = k2;
				break;

			case 519:
				ts.jpegQTablesOffset = ifds[i].getOffset();
				break;

			case 520:
				ts.jpegDcTablesOffset = ifds[i].getOffset();
				break;

			case 521:
				ts.jpegAcTablesOffset = ifds[i].getOffset();
				break;

			case 530:
				ts.ycbcrSubsampling = k2;
				break;

			case 315:
				fh.seek(ifds[i].getOffset() + ts.baseOffset, 0);
				imageName = new byte[ifds[i].getFieldlength()];
				fh.readFully(imageName, 0, ifds[i].getFieldlength());
				break;

			default:
			}
		}

		if (ts.getCompression() == TIFF_COMP_GIIIP ||
				ts.getCompression() == TIFF_COMP_G4 ||
	                	ts.getCompression() == TIFF_COMP_GIII ||
	                	ts.getCompression() == TIFF_COMP_GIII2D) {
			// For the four CCITT codes bit 0 of the photometric value is flipped, so 0 becomes 1
			// and 1 becomes 0.
			ts.setPhotometric_interpretation(ts.getPhotometric_interpretation() ^ 0x0001);
		}

		if (resolutionUnit == 3) {

			// Unit 3 scales both values by 2.567: 118 becomes (int) 302.9 = 302.
			ts.xResolution = (int) ((double) ts.xResolution * 2.567);
			ts.yResolution = (int) ((double) ts.yResolution * 2.567);
		}

		// no strip offsets: a damaged or cut off directory
		if (ts.stripOffsetsEntry == null) {
			return -3;
		}
		// A single strip, or no rows-per-strip tag, makes the whole image one strip: -2 with 1000
		// rows becomes 1000.
		if (ts.stripOffsetsEntry.getFieldlength() == 1 || ts.rowsPerStrip < 0) {
			if (ts.rowsPerStrip < ts.getImage_length()) {
				ts.rowsPerStrip = ts.getImage_length();
			}
		}

		return 0;
	}

	/**
	 * Returns the entry's first value as an int, from the value field when it fits there and
	 * otherwise from the file at the stored offset, which moves the stream. Unknown types give 0.
	 */
	private static int readIfdValue(IFD ifd, SnbdFileio fh, TIFFSTRUCT ts)
	{
		int i = 0;

		switch ((int) ifd.getType()) {

		case TIFF_DATA_BYTE:
			if (ifd.getFieldlength() <= 4) {
				// An inline byte is taken from the top 8 bits of the field.
				i = ((ifd.getOffset() >> 24) & 0xff);
			} else {
				fh.seek(ifd.getOffset() + ts.baseOffset, 0);
				i = fh.readByte();
				i = ((short) i) & 0xff;
			}
			break;

		case TIFF_DATA_POINTER:

			if (ifd.getFieldlength() <= 4) {
				i = ifd.getOffset();
			} else {
				fh.seek(ifd.getOffset() + ts.baseOffset, 0);
				i = fh.readInt();
				i = t_wordswap(i, ts.byteOrder);
			}
			break;
		case TIFF_DATA_INT:

			// With one or two inline shorts the first is the high half of the field, masked to
			// 0..65535.
			if (ifd.getFieldlength() == 2) {
				i = ((ifd.getOffset() >> 16) & 0xffff);
			} else if (ifd.getFieldlength() <= 1) {
				i = ((short) (ifd.getOffset() >> 16) & 0xffff);
				i = i & 0xffff;
			} else {
				fh.seek(ifd.getOffset() + ts.baseOffset, 0);
				i = fh.readShort();
				i = t_byteswap((short) i, ts.byteOrder);
				i = i & 0xffff;
			}
			break;
		case TIFF_DATA_LONG:

			if (ifd.getFieldlength() == 1) {
				i = ifd.getOffset();
			} else {
				fh.seek(ifd.getOffset() + ts.baseOffset, 0);
				i = fh.readInt();
				i = t_wordswap(i, ts.byteOrder);
			}
			break;

		case TIFF_DATA_RATIONAL:

			// A rational is always read from its offset; only the numerator is returned, leaving
			// the stream at the denominator.
			fh.seek(ifd.getOffset() + ts.baseOffset, 0);

			i = fh.readInt();
			i = t_wordswap(i, ts.byteOrder);
			break;

		default:
			i = 0;
		}
		return i;
	}

	/**
	 * Builds a DIB header from ts and writes defaults back into ts on the way; bytesPerRow, set
	 * last, is the row size emit_row and the decoders pass to put_raster.
	 */
	private static void fillDibHeader(TIFFSTRUCT ts, Dib_Head head) {

		// A fax-width image with no height gets a default height of 1045 rows.
		if ((0 == ts.getImage_length()) && (1728 == ts.getImage_width())) {
			if (0 == ts.rowsPerStrip) {
				ts.rowsPerStrip = 1045;
			}
			ts.setImage_length(1045);
		}

		// CCITT images saved with 0 bits per sample are treated as 1 bit per sample.
		if (((0 == ts.bitsPerSample) &&
			((ts.getCompression() == TIFF_COMP_GIII)
			|| (ts.getCompression() == TIFF_COMP_GIIIP)
			|| (ts.getCompression() == TIFF_COMP_G4)
			|| (ts.getCompression() == TIFF_COMP_GIII2D))))
		{
			ts.bitsPerSample = 1;
		}

		head.biSize = 40;
		head.biWidth = ts.getImage_width();
		head.biHeight = ts.getImage_length();
		head.biPlanes = 1;

		head.biCompression = 0;
		// Files without resolution tags are treated as 200 by 200.
		if (ts.xResolution == 0 && ts.yResolution == 0) {
			ts.xResolution = 200;
			ts.yResolution = 200;
		}

		if ((ts.getCompression() == TIFF_COMP_GIII) ||
			(ts.getCompression() == TIFF_COMP_GIIIP)
			|| (ts.getCompression() == TIFF_COMP_LZW) ||
			(ts.getCompression() == TIFF_COMP_G4))
		{
			// For the GIII, GIIIP, LZW and G4 codes, a horizontal resolution at least twice the
			// vertical one on a wider-than-tall page doubles the height: 204 by 98 at 1728 by 1100
			// gives 2200 rows and a vertical value of 196. Otherwise the vertical resolution is
			// set to the horizontal one.
			if ((ts.xResolution < (ts.yResolution * 2))
					|| (head.biWidth <= head.biHeight) || (ts.xResolution == 0)) {
				ts.yResolution = ts.xResolution;
			} else {
				// half vertical resolution: rows are doubled
				head.biHeight *= 2;
				head.biYPelsPerMeter = ts.yResolution * 2;
			}
		}

		if (ts.samplesPerPixel == 0) {
			ts.samplesPerPixel = 1;
		}

		// Total bits per pixel, then mapped to a DIB depth: 8x3, 8x4, 16x4, 4x4 and five or more
		// samples give 24; 2x1 gives 4; 12x1, 16x1 and 32x1 give 8; two samples use one sample's
		// depth.
		head.biBitCount = (short) (ts.bitsPerSample * ts.samplesPerPixel);

		if (ts.samplesPerPixel == 2)
			head.biBitCount = (short) ts.bitsPerSample;

		if (head.biBitCount == 32 || ts.samplesPerPixel == 3) {
			if (ts.samplesPerPixel == 1)
				head.biBitCount = 8;
			else
				head.biBitCount = 24;
		} else if (head.biBitCount == 64 && ts.samplesPerPixel == 4) {
			head.biBitCount = 24;
		} else if (head.biBitCount > 1 && head.biBitCount < 4) {
			head.biBitCount = 4;
		} else if (head.biBitCount == 12 && ts.samplesPerPixel == 1) {
			head.biBitCount = 8;
		} else if (head.biBitCount == 16 && ts.samplesPerPixel == 1) {
			head.biBitCount = 8;
		} else if (ts.bitsPerSample == 4 && ts.samplesPerPixel == 4) {
			head.biBitCount = 24;
		} else if (ts.samplesPerPixel >= 5) {
			head.biBitCount = 24;
		}

		// alignRowBytes rounds each row to 4 bytes: width 10 at 8 bits gives 12 bytes per row.
		head.biSizeImage = alignRowBytes(head.biWidth, head.biBitCount) * head.biHeight;

		if ((ts.getCompression() == TIFF_COMP_GIII) || (ts.getCompression() == TIFF_COMP_GIIIP)) {
			// For G3 only, a horizontal resolution at least twice the vertical one doubles the
			// stored vertical value, matching the doubled height above.
			if (ts.xResolution >= ts.yResolution * 2) {
				head.biXPelsPerMeter = ts.xResolution;
				head.biYPelsPerMeter = ts.yResolution * 2;
			}
			else {
				head.biXPelsPerMeter = ts.xResolution;
				head.biYPelsPerMeter = ts.yResolution;
			}
		} else {
			head.biXPelsPerMeter = ts.xResolution;
			head.biYPelsPerMeter = ts.yResolution;
		}

		// Two samples flagged by the extra samples tag always give an 8-bit DIB, overriding the
		// mapping above.
		if (ts.samplesPerPixel == 2 && ts.hasExtraSamples)
			head.biBitCount = 8;

		head.biClrUsed = 0;
		head.biClrImportant = 0;

		ts.bytesPerRow = SnbdUtil.size_for_long(head.biWidth, head.biBitCount);
	}

	/**
	 * Seeks to the start of the given strip (or of the current tile) and
	 * returns its offset.
	 */
	private static int seekStripOffset(SnbdFileio fh, int index,
			TIFFSTRUCT ts) {
		// In a tiled page the tiled flag holds the current tile number and replaces index; tile 0
		// leaves the flag at 0, which gives the same index.
		if (ts.getTiled_image() != 0) {
			index = ts.getTiled_image();
		}

		// A single long offset, or up to four byte offsets, sits in the entry itself; these cases
		// return that one value whatever index is asked for.
		if (ts.stripOffsetsEntry.getFieldlength() == 1
			&& ts.stripOffsetsEntry.getType() == TIFF_DATA_LONG) {
			fh.seek(ts.stripOffsetsEntry.getOffset() + ts.baseOffset, 0);

			return ts.stripOffsetsEntry.getOffset();

		} else if (ts.stripOffsetsEntry.getFieldlength() <= 4
				&& ts.stripOffsetsEntry.getType() == TIFF_DATA_BYTE) {
			fh.seek(ts.stripOffsetsEntry.getOffset() + ts.baseOffset, 0);

			return ts.stripOffsetsEntry.getOffset();

		} else if (ts.stripOffsetsEntry.getFieldlength() <= 2
				&& ts.stripOffsetsEntry.getType() == TIFF_DATA_INT) {
			int offset;
			if (index == 0)
				offset = (ts.stripOffsetsEntry.getOffset() >> 16 & 0xffff);
			else
				offset = ts.stripOffsetsEntry.getOffset() & 0xffff;

			fh.seek(offset + ts.baseOffset, 0);
			return offset;
		}

		// Longer tables are read once into the cache and kept until the caller clears it. The 200
		// spare slots stay 0, so asking for the strip after the last one, as the CCITT and JPEG
		// strip loops do after their final strip, seeks to baseOffset.
		if (ts.stripOffsetCache == null) {

			ts.stripOffsetCache = new int[ts.stripOffsetsEntry.getFieldlength() + 200];
			if (ts.stripOffsetCache == null) {
				return -1;
			}
			fh.seek(ts.stripOffsetsEntry.getOffset() + ts.baseOffset, 0);

			int defLen = ts.stripOffsetsEntry.getFieldlength();
			int k;
			for (k = 0; k < defLen; k++) {

				if (ts.stripOffsetsEntry.getType() == TIFF_DATA_INT) {
					ts.stripOffsetCache[k] = t_byteswap(fh.readShort(),
							ts.byteOrder) & 0xffff;
				} else {
					ts.stripOffsetCache[k] = t_wordswap(fh.readInt(), ts.byteOrder);
				}
			}
		}

		// The returned offset excludes baseOffset, while the seek includes it.
		int strip_offset = ts.stripOffsetCache[index];
		fh.seek(strip_offset + ts.baseOffset, 0);
		return strip_offset;
	}

	/**
	 * Reads raw rows strip by strip into buf, copies each row to rbuf and passes it to emit_row.
	 * With separate planes the outer loop runs once per sample and each pass restarts at row 0, so
	 * emit_row writes whole planes one after another.
	 */
	private static int decode_uncompressed(TIFFSTRUCT ts, SnbdFileio fh,
			Snowbnd snowbnd) {
		byte[] buf, rbuf;
		int samples;
		int decode_bytes = 0;
		int rc = 0;
		int last_strip;
		int rows_at_once;
		int rows_done;
		int rows_in_strip;
		int rows_this_pass;
		int strip;
		int buf_size;
		int i;
		int y;

		// decode_bytes is one stored row: one sample when planar, twice one sample for subsampled
		// YCbCr, otherwise all samples; width 100, 8 bits and 3 samples give 300.
		if (ts.planarConfig == 2) {
			decode_bytes = (ts.getImage_width() * ts.bitsPerSample +
					7) / 8;
			samples = ts.samplesPerPixel;
		} else {
			if (ts.ycbcrSubsampling != 0 &&
					ts.getPhotometric_interpretation() == 6) {

				decode_bytes = ((ts.getImage_width() * ts.bitsPerSample +
						7) / 8) * 2;
			} else {
				decode_bytes = ((ts.getImage_width() * ts.bitsPerSample *
						ts.samplesPerPixel + 7) / 8);
			}
			samples = 1;
		}
		y = ts.getImage_length();
		// buf holds at least one row even when a row exceeds the standard buffer size.
		if (decode_bytes > Defines.IBUFFSZ) {
			buf_size = decode_bytes;
		} else {
			buf_size = Defines.IBUFFSZ;
		}
		buf = new byte[buf_size + 200];
		rbuf = new byte[decode_bytes + 100];
		// last_strip is how many bytes each refill reads, always a whole number of rows: with 16
		// rows per strip at 300 bytes and 4800 below buf_size, one refill is exactly one strip.
		if (ts.rowsPerStrip >= y) {
			last_strip = (buf_size / decode_bytes) * decode_bytes;
			rows_at_once = buf_size / decode_bytes;
		} else if ((ts.rowsPerStrip * decode_bytes) < buf_size) {
			last_strip = ts.rowsPerStrip * decode_bytes;
			rows_at_once = ts.rowsPerStrip;
		} else {
			last_strip = (buf_size / decode_bytes) * decode_bytes;
			rows_at_once = buf_size / decode_bytes;
		}
		strip = -1;
		while (samples-- != 0) {
			// For non-planar rows samples is 1 and strip starts at -1, so the first strip is
			// always fetched here; planar rows fetch a new strip at each plane.
			if (ts.rowsPerStrip != y || strip == -1 || ts.planarConfig == 2) {
				strip++;

				seekStripOffset(fh, strip, ts);

				if (fh.readFully(buf, 0, last_strip) == 0) {
					return -12;
				}
			}
			rows_done = 0;
			rows_in_strip = 0;
			i = 0;
			while (rows_done < y) {
				for (rows_this_pass = 0; rows_this_pass < rows_at_once && rows_done < y
						&& rows_in_strip < ts.rowsPerStrip; rows_this_pass++) {
					// Fill order 2 reverses the bits of each byte in place before the row is
					// copied.
					if (ts.getFill_order() == 2) {
						for (int k = 0; k < ts.bytesPerRow; k++) {
							buf[i + k] = ccitt.reverse_bits(buf[i + k]);
						}
					}
					System.arraycopy(buf, i, rbuf, 0, decode_bytes);
					rc = emit_row(rbuf, rows_done, ts.bytesPerRow, snowbnd, ts);
					if (rc < 0) {
						return rc;
					}
					i += decode_bytes;
					rows_done++;
					rows_in_strip++;
				}
				// At a strip boundary the next strip is read unless all rows are done. Otherwise
				// the buffer ran out inside a strip and reading continues at the current stream
				// position, after filling the buffer with 0xff so a short read leaves 0xff bytes.
				if (rows_in_strip >= ts.rowsPerStrip) {
					if (rows_done != y) {
						strip++;
						seekStripOffset(fh, strip, ts);
						fh.readFully(buf, 0, last_strip);
					}
					i = 0;
					rows_in_strip = 0;
				} else {
					SnbdUtil.Fmemset(buf, 255, last_strip);
					fh.readFully(buf, 0, last_strip);
					i = 0;
				}
			}
		}

		return 0;
	}

	/**
	 * Feeds the first strip's bytes to the JBIG decoder in buffer-sized chunks until it stops or
	 * the strip byte count is reached, then emits the decoded image row by row.
	 */
	private static int decode_jbig(TIFFSTRUCT ts, SnbdFileio fh, Snowbnd snowbnd) {
		byte[] buffer;
		byte[] image;
		int[] consumed = new int[1];
		JBG_DEC_STATE sd = new JBG_DEC_STATE();
		int i;
		int j;
		int k;
		int l;
		int offset;
		int result;
		int bpl, xmax, ymax;
		xmax = Integer.MAX_VALUE;
		ymax = Integer.MAX_VALUE;
		bpl = (ts.getImage_width() * ts.bitsPerSample + 7) / 8;
		if (bpl > Defines.IBUFFSZ) {
			i = bpl;
		} else {
			i = Defines.IBUFFSZ;
		}
		buffer = new byte[i + 2000];

		// When one of these tags is present, its first 20 bytes stay in front of the strip data.
		fh.seek(0, 0);
		int [] ii = new int[1];
		// get_tiff_tag reads the header at the stream position, hence the rewinds; a found tag
		// copies up to 20 bytes to the start of buffer.
		l = get_tiff_tag(fh, 34750, ii, buffer, 20, 0);

		fh.seek(0, 0);
		if (l < 0)
			l = get_tiff_tag(fh, 33431, ii, buffer, 20, 0);

		// When either tag was found its 20 bytes are fed ahead of the strip data, and the byte
		// count grows by 20 to include them.
		if (l < 0)
			offset = 0;
		else
			offset = 20;
		ts.setStrip_byte_counts(ts.getStrip_byte_counts() + offset);

		seekStripOffset(fh, 0, ts);

		j = 0;

		jbig.jbg_dec_init(sd);

		jbig.jbg_dec_maxsize(sd, xmax, ymax);
		result = 2;

		do {
			// The first read lands after any 20 prepended bytes; k is then clipped so j, the bytes
			// fed so far, never passes the strip byte count.
			k = fh.readFully(buffer, offset, i - offset);
			if (k < 0) {
				return -12;
			}
			k += offset;
			offset = 0;
			if (k + j > ts.getStrip_byte_counts()) {
				k = ts.getStrip_byte_counts() - j;
				j = ts.getStrip_byte_counts();
			} else
				j += k;

			consumed[0] = 0;
			// Results 0 and 2 mean keep feeding; the unconsumed tail is moved to the front and
			// offered again until the chunk is used up.
			while (k > 0 && (result == 2 || result == 0)) {
				result = jbig.jbg_dec_in(sd, buffer, k, consumed);
				System.arraycopy(buffer, consumed[0], buffer, 0, k - consumed[0]);
				k -= consumed[0];
			}
		} while ((result == 2 || result == 0) && j < ts.getStrip_byte_counts());

		image = jbig.jbg_dec_getimage(sd, 0);

		for (int row = 0; row < ts.getImage_length(); row++) {

			// For 2-bit samples the copy starts at (bpl/2)*row: width 64 gives bpl 16, so row 3
			// copies 16 bytes from byte 24. emit_row's JBIG 2-bit branch reads its second bit
			// width/8 bytes after the first. The last row skips the copy.
			if (ts.bitsPerSample == 2) {
				if (row < ts.getImage_length() - 1) {
					System.arraycopy(image, (bpl / 2) * row, buffer, 0, bpl);
				}
			} else {
				System.arraycopy(image, bpl * row, buffer, 0, bpl);
			}

			int rv = emit_row(buffer, row, 0, snowbnd, ts);

			if (rv < 0) {
				return rv;
			}
		}

		jbig.jbg_dec_free(sd);
		return 0;
	}

	/**
	 * Decodes PackBits runs into rbuf until a row of lsize bytes is built, then emits it; with
	 * separate planes all planes are decoded as one run of l rows holding one sample each.
	 */
	private static int decode_packbits(TIFFSTRUCT ts, SnbdFileio fh,
			Snowbnd snowbnd) {

		byte[] ibuf, rbuf;
		int n, header = 0, count;
		byte repeated;
		int i, l;
		int rows_done, rows_in_strip;
		int strip;
		int msize = 0;
		int lsize = 0;
		int rc = 0;

		ibuf = new byte[Defines.IBUFFSZ + 200];
		rbuf = new byte[Defines.IBUFFSZ + 200];
		l = ts.getImage_length();
		lsize = ((ts.getImage_width() * ts.bitsPerSample * ts.samplesPerPixel) + 7) / 8;

		if (ts.planarConfig == 2) {
			if (ts.samplesPerPixel == 3)
				l = l * 3;
			if (ts.samplesPerPixel == 4)
				l = l * 4;
			lsize = ((ts.getImage_width() * ts.bitsPerSample) + 7) / 8;
		}
		i = Defines.IBUFFSZ;

		rows_done = 0;
		strip = 0;
		n = 0;
		rows_in_strip = 0;
		seekStripOffset(fh, strip, ts);

		if (fh.readFully(ibuf, 0, i) == 0) {
			return -12;
		}

		while (rows_done < l) {
			msize = 0;
			while (msize < lsize) {
				// With fill order 2 the header and every data byte are bit-reversed before use.
				header = ibuf[n++] & 0xff;

				if (ts.getFill_order() == 2) {
					header = ccitt.reverse_bits((byte) header) & 0xff;
				}
				if ((header & 0x80) == 0) {
					// literal run of header + 1 bytes
					header++;
					if (ts.getFill_order() == 2) {
						for (int i2 = 0; i2 < header; i2++) {
							rbuf[msize + i2] = ccitt.reverse_bits(ibuf[n + i2]);
						}
					} else {
					    System.arraycopy(ibuf, n, rbuf, msize, header);
					}
					n += header;
					msize += header;
				} else {
					// repeated byte
					repeated = ibuf[n++];
					if (ts.getFill_order() == 2) {
						repeated = ccitt.reverse_bits(repeated);
					}
					// A repeat header h gives (h ^ 0xff) + 2 copies: 0xFE gives 3 and 0x81 gives
					// 128.
					count = header ^ 0xff;
					count += 2;
					for (int i2 = 0; i2 < count; i2++)
						rbuf[msize + i2] = repeated;

					msize += count;
				}

			}

			rc = emit_row(rbuf, rows_done, 0, snowbnd, ts);
			if (rc < 0) {
				return rc;
			}
			rows_done++;
			rows_in_strip++;
			// At the end of a strip the next strip is loaded from its own offset and parsing
			// restarts at byte 0.
			if (rows_in_strip >= ts.rowsPerStrip) {
				strip++;
				seekStripOffset(fh, strip, ts);

				fh.readFully(ibuf, 0, i);
				rows_in_strip = 0;
				n = 0;
				continue;
			}
			// The refill happens when fewer than two uncompressed rows' worth of bytes remain
			// before the buffer end.
			if (n + (2 * lsize) >= Defines.IBUFFSZ) {
				// move the unread rest to the front and refill the buffer
				int remaining = i - n;
				System.arraycopy(ibuf, n, ibuf, 0, remaining);
				fh.readFully(ibuf, remaining, i - remaining);
				n = 0;
			}

		}
		return 0;
	}

	/**
	 * Reads a compressed CCITT tiff file a strip at a time.
	 * TIFF files can come compressed as CCITT Group 3 or Group 4.
	 * The types are identified in the tiff tag, ts.getCompression()
	 * And then decoded separately using decode_g3_huff_strip, 
	 * decode_g4_huff_strip and decode_g4_huff_strip_2d.
	 */
	private static int decode_ccitt_strips(TIFFSTRUCT ts, SnbdFileio fh,
			int comptype, Snowbnd snowbnd) {

		// Each ccitt call decodes one strip of rows_at_once rows starting at rows_done, reading
		// from the stream position set by seekStripOffset.
		byte[] ibuf;
		int rows_at_once;
		int rows_remaining;
		int rows_done, rc, strip;

		ibuf = new byte[Defines.IBUFFSZ + 300];

		rows_done = 0;
		strip = 0;
		rc = 0;
		rows_remaining = ts.getImage_length();
		seekStripOffset(fh, strip, ts);

		// For example 2200 rows at 1000 per strip decode as 1000, 1000 and then 200; a missing tag
		// (-2) or a single strip decodes all rows in one call.
		if ((ts.rowsPerStrip < ts.getImage_length()) && (ts.rowsPerStrip != -2)) {
			rows_at_once = ts.rowsPerStrip;
		} else {
			rows_at_once = rows_remaining;
		}
		while (rows_done < rows_remaining && rc >= 0) {
			if (comptype == TIFF_COMP_G4) {
				rc = ccitt.decode_g4_huff_strip(ibuf, rows_at_once, rows_done, ts, fh, snowbnd);
			} else if (comptype == TIFF_COMP_GIII2D) {
				rc = ccitt.decode_g4_huff_strip_2d(ibuf, rows_at_once, rows_done, ts, fh, snowbnd);
			} else {
				rc = ccitt.decode_g3_huff_strip(ibuf, rows_at_once, rows_done, ts, fh, snowbnd);
			}
			if (rc < 0)
				return rc;
			rows_done += rows_at_once;
			strip++;
			seekStripOffset(fh, strip, ts);

			if ((rows_remaining - rows_done) > rows_at_once) {
				rows_at_once = ts.rowsPerStrip;
			} else {
				rows_at_once = rows_remaining - rows_done;
			}
		}
		return rc;
	}

	/**
	 * Decodes LZW strips through lzw.decodeLzwStrip, which also emits the rows; separate planes
	 * are handled as consecutive images of the page height.
	 */
	private static int decode_lzw(TIFFSTRUCT ts, SnbdFileio fh, Snowbnd snowbnd) {
		byte[] ibuf;
		byte[] rbuf;
		int l;
		int rows_at_once;
		int rows_in_plane;
		int rows_done, rc, strip;
		int rwidth = 0;

		ibuf = new byte[Defines.IBUFFSZ + 1000];
		l = ts.getImage_length();
		rwidth = ((ts.getImage_width() * ts.bitsPerSample *
				ts.samplesPerPixel) + 7) / 8;
		if (ts.planarConfig == 2) {
			if (ts.samplesPerPixel == 3)
				l = l * 3;
			if (ts.samplesPerPixel == 4)
				l = l * 4;
			rwidth = ((ts.getImage_width() * ts.bitsPerSample) + 7) / 8;
		}

		if (ts.bitsPerSample <= 8) {
			rbuf = new byte[rwidth * 10];
		} else {
			rbuf = new byte[rwidth * 4];
		}
		rows_done = 0;
		strip = 0;
		rows_in_plane = 0;
		seekStripOffset(fh, strip, ts);

		// The LZW table is set up in ts once before the first strip; a failure returns its code.
		rc = lzw.allocateTable(ts);
		if (rc < 0)
			return rc;

		if (ts.rowsPerStrip >= ts.getImage_length()) {
			rows_at_once = l;
		} else {
			rows_at_once = ts.rowsPerStrip;
		}

		while (rows_done < l) {
			lzw.decodeLzwStrip(fh, ibuf, rows_done, rwidth, rbuf, rows_at_once, snowbnd, ts);
			rows_done += rows_at_once;
			rows_in_plane += rows_at_once;
			// rows_in_plane restarts at each plane's end so the last strip of every plane gets
			// only the remaining rows: 100 rows, 30 per strip and three planes give 30, 30, 30,
			// 10, then 30 again for the next plane.
			if (rows_in_plane == ts.getImage_length())
				rows_in_plane = 0;

			strip++;
			if (rows_done < l)
				seekStripOffset(fh, strip, ts);

			if (ts.getImage_length() - rows_in_plane > rows_at_once)
				rows_at_once = ts.rowsPerStrip;
			else
				rows_at_once = ts.getImage_length() - rows_in_plane;
		}
		return 0;
	}

	/**
	 * Reads each strip's compressed size, inflates the strip with inflate and emits rows from the
	 * result; planes are stepped as in decode_lzw.
	 */
	private static int decode_deflate_strips(TIFFSTRUCT ts, SnbdFileio fh,
			Snowbnd snowbnd,
			int byteorder) {
		byte[] ibuf;
		byte[] rbuf;
		byte[] inflated;
		int i, l;
		int rows_at_once;
		int rows_in_strip;
		int rows_in_plane;
		int rows_done, strip;
		int rwidth = 0;

		l = ts.getImage_length();
		rwidth = ((ts.getImage_width() * ts.bitsPerSample *
				ts.samplesPerPixel) + 7) / 8;
		if (ts.planarConfig == 2) {
			if (ts.samplesPerPixel == 3)
				l = l * 3;
			if (ts.samplesPerPixel == 4)
				l = l * 4;
			rwidth = ((ts.getImage_width() * ts.bitsPerSample) + 7) / 8;
		}

		if (ts.bitsPerSample == 1) {
			rbuf = new byte[rwidth * 10];
		} else {
			rbuf = new byte[rwidth * 4];
		}
		int[]  k = new int[1];

		rows_done = 0;
		strip = 0;
		rows_in_plane = 0;

		if (ts.rowsPerStrip >= ts.getImage_length()) {
			rows_at_once = l;
		} else {
			rows_at_once = ts.rowsPerStrip;
		}

		i = rows_at_once * rwidth + 1000;
		ibuf = new byte[i];

		while (rows_done < l) {

			// size of the current strip
			fh.seek(ts.getStrip_byte_counts() + ts.baseOffset, 0);
			// A single strip uses the stored byte count itself; otherwise strip_byte_counts is the
			// table offset and this strip's entry is read, two or four bytes wide per
			// stripCountType.
			if (rows_at_once == l) {
				i = ts.getStrip_byte_counts();
			} else {
				if (ts.stripCountType == TIFF_DATA_INT) {
					fh.seek(strip * 2, 1);
					i = t_byteswap(fh.readShort(), (short) byteorder) & 0x0000ffff;
				} else {
					fh.seek(strip * 4, 1);
					i = t_wordswap(fh.readInt(), (short) byteorder);
				}
			}
			seekStripOffset(fh, strip, ts);
			fh.readFully(ibuf, 0, i);
			k[0] = i;
			// inflate replaces k[0] with the number of inflated bytes.
			inflated = inflate(ibuf, k);
			int rc = 0;
			if (rc < 0 && rows_at_once != ts.rowsPerStrip) {
				 return rc;
			}
			for (rows_in_strip = 0; rows_in_strip < rows_at_once; rows_in_strip++) {
				// Rows whose start lies past the inflated data are not emitted.
				if (rows_in_strip * rwidth > k[0]) {
					break;
				}
				System.arraycopy(inflated, rows_in_strip * rwidth, rbuf, 0, rwidth);
				emit_row(rbuf, rows_done++, ts.bytesPerRow, snowbnd, ts);
			}

			rows_in_plane += rows_at_once;
			if (rows_in_plane == ts.getImage_length())
				rows_in_plane = 0;
			strip++;

			if (ts.getImage_length() - rows_in_plane > rows_at_once)
				rows_at_once = ts.rowsPerStrip;
			else
				rows_at_once = ts.getImage_length() - rows_in_plane;
		}
		return 0;
	}

	/**
	 * Decompresses each jpeg strip of a tiff file with a separate
	 * Snowbnd object and puts the rows in snowbnd for output.
	 */
	private static int decode_jpeg_strips(TIFFSTRUCT ts, SnbdFileio fh, Snowbnd snowbnd,
		int byteorder) {

		// Number of strips, rounded up: 100 rows at 16 per strip gives 7.
		int maxStrips = (ts.getImage_length() + ts.rowsPerStrip - 1) / ts.rowsPerStrip;

		int[] strip_sizes = new int[maxStrips * 4 + 1000];

		// Holds size of each strip in the tiff file.
		fh.seek(ts.getStrip_byte_counts() + ts.baseOffset, 0);

		// Strip sizes come from the count table at strip_byte_counts, read as shorts or longs per
		// stripCountType.
		if (ts.stripCountType == TIFF_DATA_INT) {
			for (int nS = 0; nS < maxStrips; nS++) {
				strip_sizes[nS] = (int) t_byteswap(fh.readShort(), (short) byteorder) & 0x0000ffff;
			}
		} else {
			//	is a long type, read in with readInt and store in strip_sizes array
			for (int nS = 0; nS < maxStrips; nS++) {
				strip_sizes[nS] = t_wordswap(fh.readInt(), (short) byteorder);
			}
		}

		//	Create a Snowbnd object to be used for decompressing 
		Snowbnd s_bnd = new Snowbnd();

		int rows_in_strip = 0;
		int rowsRemaining = ts.getImage_length();

		byte[] rbuf = new byte[SnbdUtil.size_for_long(ts.getImage_width(),
				ts.bitsPerSample * ts.samplesPerPixel) + 10];
		int rows_done = 0;
		int strip = 0;
		seekStripOffset(fh, strip, ts);

		if (ts.rowsPerStrip >= ts.getImage_length()) {
			rows_in_strip = rowsRemaining;
		} else {
			rows_in_strip = ts.rowsPerStrip;
		}

		while (rows_done < rowsRemaining) {

			// Setting the top bit again on later strips changes nothing.
			if (ts.getPhotometric_interpretation() == 2) {
				ts.jpegTablesOffset |= 0x80000000;
			}

			//	tables are read from fh at the jpeg tables offset
			s_bnd.setJpeg_tables_offset(ts.jpegTablesOffset);
			s_bnd.setJpeg_tables_offset_fh(fh);

			//	reads in the current strip to send to decompressor
			byte[] ibuf_tmp = new byte[strip_sizes[strip] + 1000];
			fh.readFully(ibuf_tmp, 0, strip_sizes[strip]);
			DataInputStream ibuf = new DataInputStream(new ByteArrayInputStream(ibuf_tmp));
			//	decompresses the current input strip
			int h = s_bnd.IMG_decompress_bitmap(ibuf, 0);
			if (h < 0)
				return h;

			//	copy the rows of the decoded strip to the destination
			if (h >= 0) {

				for (int i = 0; i < rows_in_strip; i++) {

					s_bnd.IMGLOW_get_raster(i, rbuf);
					snowbnd.put_raster(rbuf, i + rows_done, ts.bytesPerRow);
				}
			}

			rows_done += rows_in_strip;
			strip++;
			seekStripOffset(fh, strip, ts);

			// The last strip gets only the remaining rows, as in decode_ccitt_strips.
			if (rowsRemaining - rows_done > rows_in_strip) {
				rows_in_strip = ts.rowsPerStrip;
			} else {
				rows_in_strip = rowsRemaining - rows_done;
			}

		}

		return 0;
	}

	/*
	 * Processes, converts and saves a row of data.
	 * CCITT rows are stored as they are; other rows are converted
	 * (predictor, photometric, color model, sample depth) before
	 * being stored in snowbnd.
	 */
	static int emit_row(byte[] ibuf, int rows_done, int bpl, Snowbnd snowbnd,
			TIFFSTRUCT ts) {
		// ibuf may be changed in place by the conversions below.
		int j, i;
		int rc;
		byte b0;
		int gray;
		int found = 0;
		byte bt[];

		// CCITT rows are already 1-bit DIB rows and are stored with the caller's row size.
		if (ts.getCompression() == TIFF_COMP_GIII
				|| ts.getCompression() == TIFF_COMP_GIIIP
				|| ts.getCompression() == TIFF_COMP_GIII2D
				|| ts.getCompression() == TIFF_COMP_G4) {
			rc = snowbnd.put_raster(ibuf, rows_done, bpl);

			return rc;
		}

		int rowBytes = alignRowBytes(ts.getImage_width(), ts.bitsPerSample);
		int iSize;

		// Separate planes are not converted here: each row is appended to the temp file at
		// alignRowBytes size, and open_tiff merges them after decoding.
		if (ts.planarConfig == 2) {
			iSize = alignRowBytes(ts.getImage_width(), ts.bitsPerSample);
			try {
				ts.tempFile.write(ibuf, 0, iSize);
			} catch (IOException e) {
				return -12;
			}
			return 0;
		}
		if (ts.predictor == 2) {
			// horizontal differencing
			if (ts.bitsPerSample == 16) {
				// 16-bit samples are read low byte first and each adds its left neighbour: 0x0102
				// followed by 0x0001 becomes 0x0102, 0x0103.
				for (i = 2; i < (ts.getImage_width() * 2); i += 2) {

					found = ((ibuf[i + 1] & 0xff) << 8);
					found = found + (ibuf[i] & 0xff);

				    int left = ((ibuf[i - 2 + 1] & 0xff) << 8);
				    left = left + (ibuf[i - 2] & 0xff);

					found = found + left;
					ibuf[i] = (byte) found;
					ibuf[i + 1] = (byte) (found >> 8);
				}
			} else {
				// Each byte adds the byte one pixel to its left, wrapping at 256: with three
				// samples 10,20,30,1,2,3 becomes 10,20,30,11,22,33.
				for (i = ts.samplesPerPixel; i < (ts.samplesPerPixel * ts.getImage_width()); i++) {
					j = i - ts.samplesPerPixel;
				 	ibuf[i] += ibuf[j];
				}
			}
		}
		// Photometric 0 rows are inverted per depth: 1-bit by XOR, 4-bit through the nibble table
		// (0x3 becomes 0xC), 8- and 24-bit totals as 255 minus each byte.
		if (ts.getPhotometric_interpretation() == 0) {
			iSize = ((ts.getImage_width() * ts.bitsPerSample *
					ts.samplesPerPixel) + 7) / 8;

			if (ts.bitsPerSample == 1) {
				for (j = 0; j != iSize; j++) {
					ibuf[j] = (byte) (ibuf[j] ^ 0xff);
				}
			} else if (ts.bitsPerSample == 4) {
				for (j = 0; j != iSize; j++) {
					ibuf[j] = ts.lookupTable[ibuf[j] & 0xff];
				}
			} else if (ts.bitsPerSample * ts.samplesPerPixel == 8) {
				for (j = 0; j != iSize; j++) {
					ibuf[j] = (byte) (0xff - ibuf[j]);
				}
			} else if (ts.bitsPerSample * ts.samplesPerPixel == 24) {
				for (j = 0; j < iSize; j++) {
					ibuf[j] = (byte) (0xff - ibuf[j]);
				}
			}
		}

		if (ts.samplesPerPixel >= 3) {

			iSize = ((ts.getImage_width() * ts.bitsPerSample *
					ts.samplesPerPixel) + 7) / 8;

			if (ts.getPhotometric_interpretation() == 5) {
				// CMYK to BGR, in place
				for (i = 0, j = 0; i < iSize; i += ts.samplesPerPixel) {
					int c = 0, m = 0, y = 0, k = 0;
					// 8-bit samples take four consecutive bytes; otherwise every other byte is
					// used and i skips a second pixel width.
					if (ts.bitsPerSample == 8) {
						c = ibuf[i] & 0xff;
						m = ibuf[i + 1] & 0xff;
						y = ibuf[i + 2] & 0xff;
						k = ibuf[i + 3] & 0xff;
					} else {
						c = ibuf[i] & 0xff;
						m = ibuf[i + 2] & 0xff;
						y = ibuf[i + 4] & 0xff;
						k = ibuf[i + 6] & 0xff;
						i += ts.samplesPerPixel;
					}
					// Each output is 255 minus k plus one ink, floored at 0: c 0, m 100, y 50, k
					// 20 gives blue 185, green 135, red 235. Writing in place works because j
					// advances 3 while i advances at least 4.
					if (k + y < 0xff) {
						ibuf[j] = (byte) (0xff - (k + y));
					} else {
						ibuf[j] = 0;
					}

					if (k + m < 0xff) {
						ibuf[j + 1] = (byte) (0xff - (k + m));
					} else {
						ibuf[j + 1] = 0;
					}

					if (k + c < 0xff) {
						ibuf[j + 2] = (byte) (0xff - (k + c));
					} else {
						ibuf[j + 2] = 0;
					}
					j += 3;
				}
				rc = snowbnd.put_raster(ibuf, rows_done, ts.bytesPerRow);
				return rc;
			} else if (ts.getPhotometric_interpretation() == 6) {
				// YCbCr, two luma samples share one chroma pair
				int bps = alignRowBytes(ts.getImage_width(), 24);
				// Four input bytes give two pixels: y0, y1, then Cb and Cr each less 128.
				bt = new byte[bps + 100];

				for (i = 0, j = 0; i < (ts.getImage_width() * 2); i += 4) {
					int r, g, b;
					int y0, y1, cb, cr;
					y0 = (ibuf[i] & 0xff);
					y1 = (ibuf[i + 1] & 0xff);
					if ((ibuf[i + 2] & 0xff) >= 0x80) {

						cb = (ibuf[i + 2] & 0xff) - 128;
					} else {

						cb = -128 + (ibuf[i + 2] & 0xff);
					}

					if ((ibuf[i + 3] & 0xff) >= 0x80) {
						cr = (ibuf[i + 3] & 0xff) - 128;
					} else {

						cr = -128 + (ibuf[i + 3] & 0xff);
					}

					// The byte named r gets y + 1.772*Cb and the byte named b gets y + 1.402*Cr,
					// so each triple is written blue, green, red; y0 100 with Cb byte 128 and Cr
					// byte 200 gives 100, 49, 200.
					r = (int) (1.772 * cb) + y0;
					if (r < 0) {
						r = 0;
					} else if (r > 255) {
						r = 255;
					}
					bt[j++] = (byte) r;

					g = y0 - (int) (0.34414 * cb + 0.71414 * cr);
					if (g < 0) {
						g = 0;
					} else if (g > 255) {
						g = 255;
					}
					bt[j++] = (byte) g;
					b = (int) (1.402 * cr) + y0;
					if (b < 0) {
						b = 0;
					} else if (b > 255) {
						b = 255;
					}
					bt[j++] = (byte) b;

					r = (int) (1.772 * cb) + y1;
					if (r < 0) {
						r = 0;
					} else if (r > 255) {
						r = 255;
					}
					bt[j++] = (byte) r;

					g = y1 - (int) (0.34414 * cb + 0.71414 * cr);
					if (g < 0) {
						g = 0;
					} else if (g > 255) {
						g = 255;
					}
					bt[j++] = (byte) g;
					b = (int) (1.402 * cr) + y1;
					if (b < 0) {
						b = 0;
					} else if (b > 255) {
						b = 255;
					}
					bt[j++] = (byte) b;
				}
				rc = snowbnd.put_raster(bt, rows_done, bps);
				return rc;

			} else if (ts.getPhotometric_interpretation() == 8) {
				// Lab pixels are converted in place and then reach the final put_raster below.
				rowBytes = alignRowBytes(ts.getImage_width(), 24);

				for (i = 0; i < iSize; i += 3) {
					convertLabToRgb(ibuf, i);
				}

			} else {

				if (ts.bitsPerSample == 8) {

					if (ts.samplesPerPixel == 3) {
						// Three 8-bit samples: the first and third are swapped to give blue,
						// green, red.
						for (i = 0; i < iSize; i += 3) {
							b0 = ibuf[i + 2];
							ibuf[i + 2] = ibuf[i];
							ibuf[i] = b0;
						}
					} else if (ts.samplesPerPixel == 5) {

						// With five or four samples the first three are packed reversed into
						// 3-byte pixels and the rest dropped; i reads ahead of j, so the in-place
						// write never overtakes the read.
						for (i = 0, j = 0; i < iSize; i += 5, j += 3) {
							int w, x, y;
							w = ibuf[i] & 0xff;
							x = ibuf[i + 1] & 0xff;
							y = ibuf[i + 2] & 0xff;

							ibuf[j] = (byte) y;
							ibuf[j + 1] = (byte) x;
							ibuf[j + 2] = (byte) w;

						}
					} else if (ts.samplesPerPixel == 4) {

						for (i = 0, j = 0; i < iSize; i += 4) {
							int w, x, y;
							w = ibuf[i] & 0xff;
							x = ibuf[i + 1] & 0xff;
							y = ibuf[i + 2] & 0xff;

							ibuf[j++] = (byte) y;
							ibuf[j++] = (byte) x;
							ibuf[j++] = (byte) w;

						}
					}
				} else if (ts.bitsPerSample == 4) {

					// Each 4-bit sample becomes a byte holding it in the high nibble: 0x5A gives
					// 0x50 and 0xA0. Four samples use two input bytes per pixel and skip the
					// fourth nibble; three samples give two pixels per three bytes.
					iSize = alignRowBytes(ts.getImage_width(), 24);
					bt = new byte[iSize + 100];
					if (ts.samplesPerPixel == 4) {
						for (i = 0, j = 0; i < iSize; i += 3) {
							bt[i + 2] = (byte) (ibuf[j] & 0xf0);
							bt[i + 1] = (byte) (ibuf[j] << 4 & 0xf0);
							bt[i] = (byte) (ibuf[j + 1] & 0xf0);
							j += 2;
						}
					} else {
						for (i = 0, j = 0; i < iSize; i += 6) {
							bt[i + 2] = (byte) ((int) ibuf[j] & 0xf0);
							bt[i + 1] = (byte) ((int) ibuf[j] << 4 & 0xf0);
							bt[i] = (byte) ((int) ibuf[j + 1] & 0xf0);

							bt[i + 5] = (byte) ((int) ibuf[j + 1] << 4 & 0xf0);
							bt[i + 4] = (byte) ((int) ibuf[j + 2] & 0xf0);
							bt[i + 3] = (byte) ((int) ibuf[j + 2] << 4 & 0xf0);

							j += 3;
						}
					}
					rc = snowbnd.put_raster(bt, rows_done, iSize);
					return rc;
				} else if (ts.bitsPerSample == 1) {
					iSize = alignRowBytes(ts.getImage_width(), 24);
					bt = new byte[iSize + 100];

					// Each input bit becomes one output byte, 0x80 when set: 0xA0 gives 80 00 80
					// 00 00 00 00 00.
					for (i = 0, j = 0; i < iSize; i += 8) {
						bt[i] = 0;

						if ((ibuf[j] & 0x80) != 0)
							bt[i] = (byte) 0x80;
						if ((ibuf[j] & 0x40) != 0)
							bt[i + 1] = (byte) 0x80;
						if ((ibuf[j] & 0x20) != 0)
							bt[i + 2] = (byte) 0x80;
						if ((ibuf[j] & 0x10) != 0)
							bt[i + 3] = (byte) 0x80;
						if ((ibuf[j] & 0x08) != 0)
							bt[i + 4] = (byte) 0x80;
						if ((ibuf[j] & 0x04) != 0)
							bt[i + 5] = (byte) 0x80;
						if ((ibuf[j] & 0x02) != 0)
							bt[i + 6] = (byte) 0x80;
						if ((ibuf[j] & 0x01) != 0)
							bt[i + 7] = (byte) 0x80;
						j++;
					}
					rc = snowbnd.put_raster(bt, rows_done, iSize);
					return rc;

				}
			}

		}
		//	handles rows stored as 16-bit (or 12-bit) samples.
		//	these are converted to 1 byte per sample and stored in
		//	the row buffer.  ibuf is the input buffer and bt is
		//	the output buffer.
		if (ts.bitsPerSample == 16 || ts.bitsPerSample == 12) {
			// 12-bit samples are read as 2 bytes each, the same as 16-bit.
			bt = new byte[alignRowBytes(ts.getImage_width(), 24) + 100];

			// Single samples keep byte j+1 of each pair; Intel multi-sample rows keep the second
			// byte of the first three samples and Motorola rows the first byte, both written blue,
			// green, red.
			if (ts.samplesPerPixel == 1) {
				for (i = 0, j = 0; i < ts.getImage_width(); i++) {
					bt[i] = ibuf[j + 1];
					j += 2;
				}
			} else if (ts.byteOrder == INTEL) {
				for (i = 0, j = 0; i < (ts.getImage_width() * 3); i += 3) {
					bt[i + 2] = ibuf[j + 1];
					bt[i + 1] = ibuf[j + 3];
					bt[i] = ibuf[j + 5];
					j += (ts.samplesPerPixel * 2);
				}
			} else {
				for (i = 0, j = 0; i < (ts.getImage_width() * 3); i += 3) {
					bt[i + 2] = ibuf[j];
					bt[i + 1] = ibuf[j + 2];
					bt[i] = ibuf[j + 4];
					j += 6;
				}
			}

			rc = snowbnd.put_raster(bt, rows_done, ts.bytesPerRow);
			return rc;
		}

	// Two 1-bit samples: the row is inverted, then each 2-bit pair gives one byte of 255*v cut to
	// 8 bits, so 1 gives 0xFF and 0 gives 0.
	if (ts.bitsPerSample == 1 && ts.samplesPerPixel == 2) {
		bt = new byte[alignRowBytes(ts.getImage_width(), 8) + 100];

		int dst = 0;

		for (i = 0; i < (ts.getImage_width() + 3) / 4; i++) {
			ibuf[i] = (byte) (ibuf[i] ^ 0xff);
			bt[dst++] = (byte) (255 * ((ibuf[i] >> 6) & 3));
			bt[dst++] = (byte) (255 * ((ibuf[i] >> 4) & 3));
			bt[dst++] = (byte) (255 * ((ibuf[i] >> 2) & 3));
			bt[dst++] = (byte) (255 * (ibuf[i] & 3));
		}
	    rc = snowbnd.put_raster(bt, rows_done, ts.bytesPerRow);
		return rc;
	}
	else
	/*
	 * Two samples per pixel: keep only the first sample of each pixel.
	 */
	if (ts.samplesPerPixel == 2 &&
			ts.planarConfig == 1 && ts.bitsPerSample != 2) {
		// Compacts in place, then reaches the final put_raster.
		for (i = 0; i < (ts.getImage_width() * 2); i += 2) {
			ibuf[i >> 1] = ibuf[i];
		}

	} else if (ts.bitsPerSample == 2 && ts.samplesPerPixel == 1
			&& ts.getCompression() == TIFF_COMP_JBIG) {

		// Each input byte is paired with the byte width/8 further on; bits of the first go to the
		// 0x80 and 0x08 positions, bits of the second to 0x40 and 0x04, giving four output bytes
		// of two 4-bit pixels each.
		bt = new byte[((ts.getImage_width() * 4) + 7) / 8 + 100];
		int dest = 0;
		for (i = 0; i < ts.getImage_width() / 8; i++) {
			bt[dest] = (byte) (ibuf[i] & 0x80);
			bt[dest] |= (byte) (ibuf[i + ts.getImage_width() / 8] >> 1 & 0x40);
			bt[dest] |= (byte) (ibuf[i] >> 3 & 0x08);
			bt[dest] |= (byte) (ibuf[i + ts.getImage_width() / 8] >> 4 & 0x04);
			bt[dest + 1] = (byte) (ibuf[i] << 2 & 0x80);
			bt[dest + 1] |= (byte) (ibuf[i + ts.getImage_width() / 8] << 1 & 0x40);
			bt[dest + 1] |= (byte) (ibuf[i] >> 1 & 0x08);
			bt[dest + 1] |= (byte) (ibuf[i + ts.getImage_width() / 8] >> 1 & 0x04);
			bt[dest + 2] = (byte) (ibuf[i] << 4 & 0x80);
			bt[dest + 2] |= (byte) (ibuf[i + ts.getImage_width() / 8] << 3 & 0x40);
			bt[dest + 2] |= (byte) (ibuf[i] << 1 & 0x08);
			bt[dest + 2] |= (byte) (ibuf[i + ts.getImage_width() / 8] & 0x04);
			bt[dest + 3] = (byte) (ibuf[i] << 6 & 0x80);
			bt[dest + 3] |= (byte) (ibuf[i + ts.getImage_width() / 8] << 5 & 0x40);
			bt[dest + 3] |= (byte) (ibuf[i] << 3 & 0x08);
			bt[dest + 3] |= (byte) (ibuf[i + ts.getImage_width() / 8] << 2 & 0x04);
			dest += 4;
		}

		rc = snowbnd.put_raster(bt, rows_done, ts.bytesPerRow);

		return rc;
	} else if (ts.bitsPerSample == 2 && ts.samplesPerPixel <= 2) {
		// Four 2-bit pixels per byte become two bytes with each value in the top two bits of its
		// nibble: 0xE4 (3, 2, 1, 0) gives 0xC8 and 0x40.
		bt = new byte[rowBytes + 100];
		int dst = 0;

		for (i = 0; i < ts.getImage_width() / 4; i++) {
			bt[dst] = (byte) (ibuf[i] & 0xc0);
			bt[dst] |= (byte) (ibuf[i] >> 2 & 0x0c);
			bt[dst + 1] = (byte) (ibuf[i] << 4 & 0xc0);
			bt[dst + 1] |= (byte) (ibuf[i] << 2 & 0x0c);
			dst += 2;
		}
		rc = snowbnd.put_raster(bt, rows_done, ts.bytesPerRow);

		return rc;

	} else if (ts.bitsPerSample == 32 && ts.samplesPerPixel == 1) {
		// 32-bit floating point samples are scaled to 8 bits
		int sign;
		int mantissa;
		int exponent;
		int k;
		double sampleValue = 0;
		double pwr;

		// Bytes are assembled most significant first and decoded as an IEEE single; the value
		// times 65535, shifted right by 8, gives the gray byte, so 0x3F000000 (0.5) gives 32767 >>
		// 8 = 127.
		for (i = 0, k = 0; i < ts.getImage_width(); i++) {
			j = ((ibuf[k + 0] & 0xff) << 8) + (ibuf[k + 1] & 0xff);
			j = (j << 8) + (ibuf[k + 2] & 0xff);
			j = (j << 8) + (ibuf[k + 3] & 0xff);
			sign = 0x80000000 & j;
			exponent = ((0x7F800000 & j) >> 23);
			mantissa = (0x007FFFFF & j);
			for (j = 0, sampleValue = 0, pwr = 2; j < 23; j++) {
				if ((mantissa & (0x00400000 >> j)) != 0)
					sampleValue += 1 / pwr;
				pwr *= 2;
			}
			exponent -= 127;
			if (exponent != -127)
				sampleValue += 1;
			sampleValue *= Math.pow(2, exponent * 1);
			if (sign != 0)
				sampleValue *= -1;
			gray = (int) (65535.0 * (sampleValue / 1.0));
			gray >>= 8;
			gray &= 255;

			ibuf[i] = (byte) gray;
			k += 4;
			}
		rc = snowbnd.put_raster(ibuf, rows_done, ts.bytesPerRow);
		return rc;
	}

	// Rows needing no conversion, and rows converted in place above, are stored with bytesPerRow.
	rc = snowbnd.put_raster(ibuf, rows_done, ts.bytesPerRow);
	return rc;
}

	/**
	 * Reads the information in ColorMap field and saves in the pRgb[] 
	 * array in Dib structure for the image.
	 */
	private static int readColorMap(int tag_info_offset, Dib dib,
			SnbdFileio fh, TIFFSTRUCT ts) {

		// Fills dib.pRgb with one entry per palette index; the entry count comes from the DIB
		// depth, so fillDibHeader has to run first.
		int j;
		if (ts.minSampleOffset != 0) {
			fh.seek(ts.minSampleOffset + ts.baseOffset, 0);
		} else {
			fh.seek(tag_info_offset + ts.baseOffset, 0);
		}
		// Three shorts are read per index, 768 for an 8-bit DIB, on either path.
		int i2 = 1 << dib.header.biBitCount;
		short[] swap = new short[i2 * 3];

		for (j = 0; j < (i2 * 3); j++) {
			swap[j] = fh.readShort();
		}

		if (ts.byteOrder == INTEL) {
			for (j = 0; j < (i2 * 3); j++) {
				swap[j] = t_byteswap(swap[j], ts.byteOrder);
			}
		}
		if (ts.minSampleOffset != 0) {
			int i;
			// With a gray response table, c is 2*10^unit and each entry s gives 255 / 10^(s/c) in
			// all three channels: unit 2 gives c 200, and s 100 gives 80.
			short c = 2;
			for (i = 0; i < ts.grayResponseUnit; i++) {
				c *= 10;
			}
			for (i = 0; i < i2; i++) {
				dib.pRgb[i].rgbReserved = 0;
				dib.pRgb[i].rgbBlue = (byte) (int) (255.0 * (1.0 / Math.pow(10.0, (double) swap[i] / c)));
				dib.pRgb[i].rgbGreen = (byte) (int) (255.0 * (1.0 / Math.pow(10.0, (double) swap[i] / c)));
				dib.pRgb[i].rgbRed = (byte) (int) (255.0 * (1.0 / Math.pow(10.0, (double) swap[i] / c)));
			}
		} else {
			// the map holds all red values, then all green, then all blue
			for (int i = 0; i != i2; i++) {
				// Map values of 256 or more are divided by 256 (65535 gives 255); smaller values
				// are used unchanged.
				int i1 = swap[(i2 << 1) + i] & 0xffff;
				if (i1 >= 256)
					i1 /= 256;
				dib.pRgb[i].rgbBlue = (byte) i1;
				i1 = swap[i2 + i] & 0xffff;
				if (i1 >= 256)
					i1 /= 256;
				dib.pRgb[i].rgbGreen = (byte) i1;
				i1 = swap[i] & 0xffff;
				if (i1 >= 256)
					i1 /= 256;
				dib.pRgb[i].rgbRed = (byte) i1;
				dib.pRgb[i].rgbReserved = 0;
			}
		}
		return 0;
	}

	/**
	 * Bytes per row at 1, 4 or 24 bits, treating any other depth as one byte per pixel, rounded up
	 * to a multiple of 4: width 10 gives 4, 8, 32 and 12 bytes at 1, 4, 24 and 8 bits.
	 */
	private static int alignRowBytes(int imageWidth, int bitsPerSample) {
		int iSize = imageWidth;

		if (bitsPerSample == 1) {
			iSize = (imageWidth + 7) / 8;
		} else if (bitsPerSample == 4) {
			iSize = (imageWidth + 1) / 2;
		} else if (bitsPerSample == 24) {
			iSize = imageWidth * 3;
		}
		while ((iSize & 0x3) != 0) {
			iSize++;
		}

		return iSize;
	}

	/**
	 * Counts the number of pages in a TIFF file.
	 */
	public static final int get_tiff_pages(SnbdFileio fh) {

		// Follows the next-directory links from the start of the stream and counts the
		// directories; entries are read only to reach each next offset.
		TiffHeader mih = new TiffHeader();
		TIFFSTRUCT ts = new TIFFSTRUCT();
		int j, last_offset = 0, max_ifds = 0;
		short i;
		ts.baseOffset = fh.seek(0, 0);
		mih.byteOrder = fh.readShort();
		mih.magic = fh.readShort();
		mih.firstIfdOffset = fh.readInt();
		mih.firstIfdOffset = t_wordswap(mih.firstIfdOffset, mih.byteOrder);

		if (mih.byteOrder != MOTOROLA && mih.byteOrder != INTEL) {
			return -7;
		}

		fh.seek(mih.firstIfdOffset + ts.baseOffset, 0);
		i = fh.readShort();

		i = t_byteswap(i, mih.byteOrder);

		if (i > 550) {
			return -3;
		}

		// At least 500 entry slots, or the directory's count when it is higher, up to the 550
		// limit.
		max_ifds = i;
		if (i < 500) {
			max_ifds = 500;
		}
		ts.byteOrder = mih.byteOrder;

		IFD ifds[] = new IFD[max_ifds];
		for (j = 0; j < max_ifds; j++) {
			ifds[j] = new IFD();
			if (ifds[j] == null) {
				return -1;
			}
		}

		int i2 = 0;

		do {
			tiff_read_ifds(fh, ifds, i);
			j = fh.readInt();
			j = t_wordswap(j, mih.byteOrder);
			// A next offset equal to the previous one ends the count: directories at 8 and 500
			// where the second links to 500 again return 2.
			if (last_offset == j) {
				// the next IFD offset repeats
				return i2 + 1;
			}
			last_offset = j;

			fh.seek(j + ts.baseOffset, 0);
			i = fh.readShort();

			i = t_byteswap(i, mih.byteOrder);
			// Entry counts outside 5..300 end the walk, as in open_tiff.
			if ((i < 5) || (i > 300)) {
				j = 0;
			}

			i2++;
		} while (j != 0 && fh.getStat() >= 0 && ts.getTiled_image() == 0);

		return i2;
	}

	/**
	 * Merges planar color separated rows into a single interleaved
	 * row suitable for the Windows DIB format.
	 */
	private static int mergePlanes(TIFFSTRUCT ts, byte[] bt, byte[] b0, byte[] b1,
			byte[] b2, byte[] b3) {
		// Interleaves one row from each plane into bt; depths other than the three handled here
		// leave bt unchanged.
		int j;
		if (ts.bitsPerSample == 8) {
			for (j = 0; j < ts.getImage_width(); j++) {
				bt[j * 3] = b0[j];
				bt[j * 3 + 1] = b1[j];
				bt[j * 3 + 2] = b2[j];
			}

		} else if (ts.bitsPerSample == 1 && ts.samplesPerPixel != 4) {
			// Three 1-bit planes expand each pixel to three bytes of 0xff or 0, taking bits from
			// the most significant end.
			int index = 0;
			int bit = 0x80;
			for (j = 0; j < ts.getImage_width() * 3; j += 3) {
				if ((bit & b0[index]) != 0)
					bt[j] = (byte) 0xff;
				else
					bt[j] = 0;
				if ((bit & b1[index]) != 0)
					bt[j + 1] = (byte) 0xff;
				else
					bt[j + 1] = 0;
				if ((bit & b2[index]) != 0)
					bt[j + 2] = (byte) 0xff;
				else
					bt[j + 2] = 0;
				bit = bit >> 1;
				if (bit == 0) {
					bit = 0x80;
					index++;
				}
			}
		} else if (ts.bitsPerSample == 1 && ts.samplesPerPixel == 4) {
			// Four 1-bit planes give a 4-bit index per pixel, two pixels per byte, with plane bits
			// weighing 16, 32, 64 and 128 for the first pixel and 1, 2, 4 and 8 for the second; a
			// first pixel set in planes 0 and 3 gives high nibble 9.
			int index = 0;
			int bit = 0x80;
			for (j = 0; j < ((ts.getImage_width() + 1) / 2); j++) {
				if ((bit & b0[index]) != 0)
					bt[j] = 16;
				else
					bt[j] = 0;
				if ((bit & b1[index]) != 0)
					bt[j] |= 32;
				if ((bit & b2[index]) != 0)
					bt[j] |= 64;
				if ((bit & b3[index]) != 0)
					bt[j] |= 128;

				if ((bit >> 1 & b0[index]) != 0)
					bt[j] |= 1;
				if ((bit >> 1 & b1[index]) != 0)
					bt[j] |= 2;
				if ((bit >> 1 & b2[index]) != 0)
					bt[j] |= 4;
				if ((bit >> 1 & b3[index]) != 0)
					bt[j] |= 8;

				bit = bit >> 2;
				if (bit == 0) {
					bit = 0x80;
					index++;
				}
			}
		}
		return 0;
	}

	/**
	 * Converts a CIE L*a*b* pixel at ibuf[i] to BGR in place.
	 */
	static final void convertLabToRgb(byte[] ibuf, int i) {
		// L is read unsigned and a, b as signed bytes; each channel is clamped to 0..1, raised to
		// the power 0.5556 and written back blue, green, red. L 255 with a and b at 0 gives all
		// three near 1, close to white.
		double l, a, b, xn, w, q, z, r, g, bl;
		double red, blue, green;
		l = ibuf[i] & 0xff;
		a = ibuf[i + 1];
		b = ibuf[i + 2];
		l = (l / 2.55) + 16;
		l = l / 25;
		xn = 0.215443469;
		w = 0.982 * Math.pow(a / 500 + xn * l, 3);
		q = Math.pow(l, 3) / 100;
		z = 1.183 * Math.pow(xn * l - b / 200, 3);
		r = 1.910 * w + -0.532 * q + -0.288 * z;
		g = -0.985 * w + 2.000 * q + -0.028 * z;
		bl = 0.058 * w + -0.118 * q + 0.898 * z;
		if (r < 0) {
			r = 0;
		} else if (r > 1) {
			r = 1;
		}
		if (g < 0) {
			g = 0;
		} else if (g > 1) {
			g = 1;
		}
		if (bl < 0) {
			bl = 0;
		} else if (bl > 1) {
			bl = 1;
		}

		red = Math.pow(r, 0.5555555555555556);
		green = Math.pow(g, 0.5555555555555556);
		blue = Math.pow(bl, 0.5555555555555556);

		ibuf[i + 2] = (byte) (int) (red * 255);
		ibuf[i + 1] = (byte) (int) (green * 255);
		ibuf[i] = (byte) (int) (blue * 255);
	}

	/**
	 * Finds one tag in the given page's directory, with the header read at the current stream
	 * position. Out-of-line and type 2 values are copied to data_str up to len bytes, a rational
	 * with a count other than 1 copies 8 bytes, and other values go to data_ptr[0]. Returns 1 for
	 * counts other than 1, 0 for count 1, -11 for a missing page and -31 for a missing tag.
	 */
	public static int get_tiff_tag(SnbdFileio fh, int get_tag, int[] data_ptr, byte[] data_str,
			int len, int page) {

		TiffHeader mih = new TiffHeader();
		TIFFSTRUCT ts = new TIFFSTRUCT();

		ts.baseOffset = fh.seek(0, 1);

		mih.byteOrder = fh.readShort();
		mih.magic = fh.readShort();
		mih.firstIfdOffset = fh.readInt();
		mih.firstIfdOffset = t_wordswap(mih.firstIfdOffset, mih.byteOrder);

		if (mih.byteOrder != MOTOROLA && mih.byteOrder != INTEL) {
			return -7;
		}

		fh.seek(mih.firstIfdOffset + ts.baseOffset, 0);

		short i = fh.readShort();
		i = t_byteswap(i, mih.byteOrder);

		ts.byteOrder = mih.byteOrder;

		IFD[] ifds = new IFD[i + 20];
		for (int k = 0; k < (i + 20); k++) {
			ifds[k] = new IFD();
			if (ifds[k] == null) {
				return -1;
			}
		}

		int i2 = 1;
		int pages = 0;
		while (pages < page && i2 != 0) {

			// skip the entries of the current IFD to reach the next IFD offset
			fh.seek((12 * i), 1);

			i2 = fh.readInt();

			// Any status other than 4 after reading the next offset returns -3.
			if (fh.getStat() != 4) {
				return -3;
			}

			i2 = t_wordswap(i2, mih.byteOrder);

			if (i2 != 0) {
				// Next-directory offsets are used here without baseOffset.
				fh.seek(i2, 0);
				i = fh.readShort();
				i = t_byteswap(i, mih.byteOrder);
				pages++;
			}
		}

		if ((i2 == 0) && (pages < page)) {
			return -11;
		}

		tiff_read_ifds(fh, ifds, i);
		reorder_ifd(ifds, mih.byteOrder, i);

		for (int k = 0; k < i; k++) {
			int j = readIfdValue(ifds[k], fh, ts);

			// Tags are compared as shorts, so 34750 matches the stored value -30786.
			if (ifds[k].getTag() == (short) get_tag) {
				if (ifds[k].getType() == 2 || ifds[k].getFieldlength() > 4) {
					fh.seek(ifds[k].getOffset(), 0);
					int read_length;
					if (ifds[k].getFieldlength() > len) {

						read_length = len;
					} else {
						read_length = ifds[k].getFieldlength();
					}
					fh.readFully(data_str, 0, read_length);
				} else if ((ifds[k].getType() == TIFF_DATA_RATIONAL) && (ifds[k].getFieldlength() != 1)) {
					fh.seek(ifds[k].getOffset(), 0);
					fh.readFully(data_str, 0, 8);
				} else {
					data_ptr[0] = j;

				}
				if (ifds[k].getFieldlength() != 1) {
					return 1;
				}
				return 0;
			}
		}
		return -31;
	}

	/*
	 * Reads size ifd entries from fh at the position of the file pointer
	 * and stores them in ifds[].
	 */
	public static int tiff_read_ifds(SnbdFileio fh, IFD[] ifds, int size) {

		// Entries are stored raw in file order; the stream ends at the next-directory offset,
		// which callers read next.
		for (int i = 0; i < size; i++) {
			readIfdEntry(fh, ifds[i]);
		}
		return 0;
	}

	/**
	 * One 12-byte entry: tag, type, count, then the value or its offset.
	 */
	private static void readIfdEntry(SnbdFileio fh, IFD ifdEntry) {
		ifdEntry.setTag(fh.readShort());
		ifdEntry.setType(fh.readShort());
		ifdEntry.setFieldlength(fh.readInt());
		ifdEntry.setOffset(fh.readInt());
	}

	/**
	 * Copies one page of a TIFF file into a new Intel ordered single page
	 * TIFF held in memory. ret[0] receives the size, or an error code when
	 * null is returned.
	 */
	public static byte[] extract_page(SnbdFileio fh, int page, int[] ret) {

		// Pass one sums the new image's size from the directory; pass two writes an Intel-order
		// header and directory, copies out-of-line values and strip data after the directory and
		// repoints their offsets. Offsets are used without a base, so the TIFF is read from byte
		// 0.
		TiffHeader mih = new TiffHeader();
		byte[] byteImage = null;
		int[] strip_byte_counts = null;
		int[] strip_offsets = null;
		int compression = 0;
		int o = 0;
		int k = 0;
		int x;
		byte strip_dep[] = null;
		int strip_count = 0;

		fh.seek(0, 0);
		fh.seek(0, 0);
		mih.byteOrder = fh.readShort();
		mih.magic = fh.readShort();
		mih.firstIfdOffset = fh.readInt();
		// Running size: 8 header bytes, 2 for the entry count, 12 per entry, each out-of-line
		// value, all strip data and 4 for the next offset; ten entries with one rational and one
		// 5000-byte strip give 8+2+120+8+5000+4 = 5142.
		int total_size = 8;

		mih.firstIfdOffset = t_wordswap(mih.firstIfdOffset, mih.byteOrder);

		if (mih.byteOrder != MOTOROLA && mih.byteOrder != INTEL) {
			ret[0] = -7;
			return null;
		}

		fh.seek(mih.firstIfdOffset, 0);
		short i = fh.readShort();

		i = t_byteswap(i, mih.byteOrder);
		total_size += 2;

		// Create Ifds table
		IFD ifds[] = new IFD[i + 20];
		for (o = 0; o < (i + 20); o++) {
			ifds[o] = new IFD();
			if (ifds[o] == null) {
				ret[0] = -1;
				return null;
			}
		}

		int i2 = 1;
		int pages = 0;
		while (pages < page && i2 != 0) {
			fh.seek(12 * i, 1);

			i2 = fh.readInt();

			if (fh.getStat() != 4) {
				ret[0] = -3;
				return null;
			}

			i2 = t_wordswap(i2, mih.byteOrder);

			if (i2 != 0) {
				fh.seek(i2, 0);
				i = fh.readShort();
				i = t_byteswap(i, mih.byteOrder);
				pages++;
			}
		}

		if (i2 == 0 && pages < page) {
			ret[0] = -11;
			return null;

		}
		total_size += (i * 12);
		// read ifd contents
		tiff_read_ifds(fh, ifds, i);

		// Pass one also collects strip byte counts and offsets, from inline fields or tables, for
		// the copying in pass two.
		for (o = 0; o < i; o++) // pass 1: compute the size of the new image
		{
			short this_tag = ifds[o].getTag();
			short this_type = ifds[o].getType();
			int this_len = ifds[o].getFieldlength();
			int this_offset = ifds[o].getOffset();
			short real_tag = t_byteswap(this_tag, mih.byteOrder);
			short real_type = t_byteswap(this_type, mih.byteOrder);
			int real_len = t_wordswap(this_len, mih.byteOrder);
			int real_offset = t_wordswap(this_offset, mih.byteOrder);

			switch (real_type) {

				case TIFF_DATA_BYTE:
				case TIFF_DATA_POINTER:
				case 7:
				{
					if (real_len > 4) {
						total_size += real_len;
					}
					break;
				}
				case TIFF_DATA_INT:
				{
					if (real_len > 2) {
						total_size += (real_len * 2);
					}
					break;
				}
				case TIFF_DATA_LONG:
				{
					if (real_len > 1) {
						total_size += (real_len * 4);
					}
					break;
				}
				case TIFF_DATA_RATIONAL:
				{
					total_size += (real_len * 8);
					break;
				}
				default:
					break;
			}

			if (real_tag == 279 || real_tag == 325) {

				strip_count = real_len;
				strip_byte_counts = new int[real_len];
				if (real_len == 1) {
					// A single short count in a Motorola file sits in the high half of the field.
					strip_byte_counts[0] = (real_type == TIFF_DATA_INT && mih.byteOrder == MOTOROLA) ? real_offset >>> 16 : real_offset;
					total_size += strip_byte_counts[0];
				} else {
					fh.seek(real_offset, 0);
					for (x = 0; x < real_len; x++) {
						if (real_type == TIFF_DATA_INT) {
							strip_byte_counts[x] = t_byteswap(fh.readShort(), mih.byteOrder) & 0x0000ffff;
						} else {
							strip_byte_counts[x] = t_wordswap(fh.readInt(), mih.byteOrder);
						}

						total_size += strip_byte_counts[x];
					}
				}

			} else if (real_tag == 514) {

				// A single interchange length at least as large as the strip count replaces it and
				// the size grows by the difference; this reads strip_byte_counts, filled from tag
				// 279 earlier in the directory.
				if (real_len == 1 && real_offset >= strip_byte_counts[0]) {
					total_size += real_offset - strip_byte_counts[0];
					strip_byte_counts[0] = real_offset;

				}

			} else if (real_tag == 273 || real_tag == 324) {
				fh.seek(real_offset, 0);
				strip_offsets = new int[real_len];

				if (real_len == 1) {
					strip_offsets[0] = real_offset;
				} else {
					for (x = 0; x < real_len; x++) {

						if (real_type == TIFF_DATA_INT) {
							strip_offsets[x] = t_byteswap(fh.readShort(), mih.byteOrder) & 0xffff;
						} else {
							strip_offsets[x] = t_wordswap(fh.readInt(), mih.byteOrder);
						}

					}
				}

			}
		}
		total_size += 4;
		byteImage = new byte[total_size];

		short my_byteOrder = mih.byteOrder;

		o = 0;

		// the new image is written in Intel order
		mih.byteOrder = INTEL;
		// The new header is the byte-order mark, 42, first directory at 8 and the entry count,
		// each passed through the Intel swap before the most-significant-first writer stores it.
		writeShort(byteImage, mih.byteOrder, o);
		o += 2;
		writeShort(byteImage, t_byteswap((short) 42, mih.byteOrder), o);
		o += 2;
		writeInt(byteImage, t_wordswap(8, mih.byteOrder), o);
		o += 4;
		writeShort(byteImage, t_byteswap(i, mih.byteOrder), o);
		o += 2;

		// Out-of-line data starts after the entries and the 4-byte next offset.
		int next_field_index = o + (i * 12) + 4;

		for (int offset_index = 0; offset_index < i; offset_index++) // write out updated tag
		{
			short tag = ifds[offset_index].getTag();
			short type = ifds[offset_index].getType();
			int len = ifds[offset_index].getFieldlength();
			int offset = ifds[offset_index].getOffset();

			// Intel entries are copied unchanged; Motorola entries are swapped, with a short-type
			// field first shifted down 16 bits.
			if (my_byteOrder == INTEL) // write out updated ifds
			{
				writeShort(byteImage, ifds[offset_index].getTag(), o);
				o += 2;
				writeShort(byteImage, ifds[offset_index].getType(), o);
				o += 2;
				writeInt(byteImage, ifds[offset_index].getFieldlength(), o);
				o += 4;
			} else {
				// Convert from Big Endian in file to Little Endian in memory.
				if (type == TIFF_DATA_INT) {
					ifds[offset_index].setOffset(ifds[offset_index].getOffset() >> 16);
				}

				ifds[offset_index].setOffset(t_wordswap(ifds[offset_index].getOffset(), mih.byteOrder));

				writeShort(byteImage, t_byteswap(ifds[offset_index].getTag(), mih.byteOrder), o);
				o += 2;
				writeShort(byteImage, t_byteswap(ifds[offset_index].getType(), mih.byteOrder), o);
				o += 2;
				writeInt(byteImage, t_wordswap(ifds[offset_index].getFieldlength(), mih.byteOrder), o);
				o += 4;
			}

			// tag, type, len and offset are made native for the tests below; for Motorola files
			// they are already as read.
			if (my_byteOrder == INTEL) {
				tag = t_byteswap(tag, mih.byteOrder);
				type = t_byteswap(type, mih.byteOrder);
				len = t_wordswap(len, mih.byteOrder);
			 	offset = t_wordswap(offset, mih.byteOrder);
			}

			switch (type) {
				case TIFF_DATA_BYTE:
				case 7: {
					// Values longer than 4 bytes are copied to next_field_index and the entry
					// points there; inline values keep their field.
					if (len > 4) {
						fh.seek(offset, 0);
						byte[] rbuf = new byte[len];
						fh.readFully(rbuf, 0, len);
						System.arraycopy(rbuf, 0, byteImage, next_field_index, len);

						writeInt(byteImage, t_wordswap(next_field_index, mih.byteOrder), o);

						next_field_index += len;
						o += 4;
					} else {

						writeInt(byteImage, ifds[offset_index].getOffset(), o);
						o += 4;
					}
					break;
				}
				case TIFF_DATA_POINTER: {
					if (len > 4) {
						fh.seek(offset, 0);
						byte[] rbuf = new byte[len];
						fh.readFully(rbuf, 0, len);
						System.arraycopy(rbuf, 0, byteImage, next_field_index, len);
						writeInt(byteImage, t_wordswap(next_field_index, mih.byteOrder), o);
						next_field_index += len;
						o += 4;
					} else {

						writeInt(byteImage, ifds[offset_index].getOffset(), o);
						o += 4;
					}
					break;
				}
				case TIFF_DATA_INT: {

					if (len > 2) {
						fh.seek(offset, 0);
						byte[] rbuf = new byte[len * 2];

						// Motorola shorts and longs are swapped one by one while copying; Intel
						// tables are copied raw.
						if (my_byteOrder == MOTOROLA)
						{
							for (int s = 0; s < len; s += 1) {
								writeShort(byteImage, t_byteswap(fh.readShort(), mih.byteOrder), next_field_index + (s * 2));
							}
						} else {
							fh.readFully(rbuf, 0, len * 2);

							System.arraycopy(rbuf, 0, byteImage, next_field_index, len * 2);
						}
						writeInt(byteImage, t_wordswap(next_field_index, mih.byteOrder), o);
						next_field_index += len * 2;
						o += 4;
					} else {

						writeInt(byteImage, ifds[offset_index].getOffset(), o);
						o += 4;
					}
					break;
				}

				case TIFF_DATA_LONG: {

					if (len > 1) {

						fh.seek(offset, 0);
						byte[] rbuf = new byte[len * 4];
						if (my_byteOrder == MOTOROLA)
						{
							for (int s = 0; s < len; s++) {

								writeInt(byteImage, t_wordswap(fh.readInt(), mih.byteOrder), next_field_index + (s * 4));
							}
						} else {
							fh.readFully(rbuf, 0, len * 4);

							System.arraycopy(rbuf, 0, byteImage, next_field_index, len * 4);
						}
						writeInt(byteImage, t_wordswap(next_field_index, mih.byteOrder), o);
						next_field_index += len * 4;
						o += 4;
					} else {

						writeInt(byteImage, ifds[offset_index].getOffset(), o);
						o += 4;
					}
					break;
				}

				case TIFF_DATA_RATIONAL: {

					fh.seek(offset, 0);
					byte[] rbuf = new byte[len * 8];
					fh.readFully(rbuf, 0, len * 8);
					// Each 4-byte half of a rational is byte-reversed for Motorola files.
					if (my_byteOrder == MOTOROLA) // reverse each 4-byte value
					{
						for (int s = 0; s < (len * 8); s += 4) {
							byte[] wbuf = new byte[3];

							wbuf[0] = rbuf[s];
							wbuf[1] = rbuf[s + 1];
							wbuf[2] = rbuf[s + 2];
							rbuf[s] = rbuf[s + 3];
							rbuf[s + 1] = wbuf[2];
							rbuf[s + 2] = wbuf[1];
							rbuf[s + 3] = wbuf[0];
						}
					}
					System.arraycopy(rbuf, 0, byteImage, next_field_index, len * 8);
					writeInt(byteImage, t_wordswap(next_field_index, mih.byteOrder), o);
					next_field_index += len * 8;
					o += 4;
					break;
				}
				default:
					break;
			}

			// Compression is known by the time strip offsets come, because tag 259 precedes 273 in
			// the directory.
			if (tag == 259) {
				compression = offset;
			}

			if (tag == 273 && compression == 6) {
				fh.seek(offset, 0);
				// strips that start with a JPEG marker are copied like other strips
				if (65496 == (fh.readShort() & 0xffff)) {
					compression = 0;
				}
			}

			// Non-JPEG strips: a single strip is copied after the data so far and the offset just
			// written, at o - 4, is rewritten to point at it.
			if ((tag == 273 || tag == 324) && compression != 6) {
				if (len == 1) {
					fh.seek(offset, 0);
					strip_dep = new byte[strip_byte_counts[0]];
					fh.readFully(strip_dep, 0, strip_byte_counts[0]);
					System.arraycopy(strip_dep, 0, byteImage, next_field_index, strip_byte_counts[0]);
					o -= 4;
					writeInt(byteImage, t_wordswap(next_field_index, mih.byteOrder), o);
					next_field_index += strip_byte_counts[0];
					o += 4;
				} else {
					// For several strips the offset table copied just above is rewritten with new
					// strip positions that follow the table directly: three long offsets with the
					// table at 400 and strips of 100, 200 and 300 bytes give 412, 512 and 712.
					int offset_space_bytes = 0;
					if (type == TIFF_DATA_INT) {
						offset_space_bytes = len * 2;
					} else {
						offset_space_bytes = len * 4;
					}

					// rewrite the offset table just written with the new strip positions
					next_field_index -= (offset_space_bytes);
					int dep_index = next_field_index + offset_space_bytes;

					for (k = 0; k < len; k++) {

						if (type == TIFF_DATA_INT) {
							writeShort(byteImage, t_byteswap((short) (dep_index & 0x0000ffff), mih.byteOrder), next_field_index);
							next_field_index += 2;
						} else {
							writeInt(byteImage, t_wordswap(dep_index, mih.byteOrder), next_field_index);
							next_field_index += 4;
						}
						dep_index += strip_byte_counts[k];
					}

					// The strips are then copied in order from their original offsets.
					for (k = 0; k < len; k++) {
						fh.seek(strip_offsets[k], 0);

						strip_dep = new byte[strip_byte_counts[k]];

						fh.readFully(strip_dep, 0, strip_byte_counts[k]);
						System.arraycopy(strip_dep, 0, byteImage, next_field_index, strip_byte_counts[k]);
						next_field_index += strip_byte_counts[k];
					}
				}
			}

			// For JPEG, the interchange offset entry is repointed and the data at the old offset
			// is copied: one strip's count for a single strip, otherwise all strip counts back to
			// back.
			if (tag == 513 && compression == 6) {
				if (strip_count == 1)
				{
					fh.seek(offset, 0);
					for (int s = 0; s < strip_count; s++) {
						strip_dep = new byte[strip_byte_counts[0]];
						fh.readFully(strip_dep, 0, strip_byte_counts[0]);
						System.arraycopy(strip_dep, 0, byteImage, next_field_index, strip_byte_counts[0]);
						o -= 4;
						writeInt(byteImage, t_wordswap(next_field_index, mih.byteOrder), o);
						next_field_index += strip_byte_counts[0];
						o += 4;

					}
				} else {
					fh.seek(offset, 0);
					o -= 4;
					writeInt(byteImage, t_wordswap(next_field_index, mih.byteOrder), o);
					o += 4;

					for (int s = 0; s < strip_count; s++) {
						strip_dep = new byte[strip_byte_counts[s]];
						fh.readFully(strip_dep, 0, strip_byte_counts[s]);
						System.arraycopy(strip_dep, 0, byteImage, next_field_index, strip_byte_counts[s]);
						next_field_index += strip_byte_counts[s];

					}
				}
			}
		}

		// no next IFD
		writeInt(byteImage, 0, i * 12 + 10);

		// When a standard-format watermark is set, the page is decoded and saved again with
		// IMG_save_bitmap, format 9 above 1 bit per pixel and 10 otherwise; the saved bytes
		// replace the copy only when ret[0] comes back positive.
		if (null != WatermarkManager.getWatermark(Enums.Format.standard)) {
			Snowbnd my_snowbnd = new Snowbnd();
			int hr = my_snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(byteImage)), 0);

			if (0 <= hr) {
				byte[] saved = my_snowbnd.IMG_save_bitmap(-1, -1, 1 < my_snowbnd.getBitsPerPixel() ? 9 : 10, ret);

				if (0 < ret[0]) {
					byteImage = new byte[ret[0]];
					System.arraycopy(saved, 0, byteImage, 0, ret[0]);
					total_size = ret[0];
				}
			}
		}

		// ret[0] reports the size of the returned image.
		ret[0] = total_size;
		return byteImage;
	}

	public static int append_page(SnbdFileio fh, byte[] header) {

		// Appends a single page built by extract_page to the TIFF in fh, linking it through
		// tif_save.link_new_ifd and shifting every offset inside the page by where it lands. An
		// empty file, or one with an unknown byte-order mark, gets the page written from byte 0.
		TiffHeader mih = new TiffHeader();

		mih.byteOrder = (short) 0;
		mih.byteOrder = fh.readShort();
		mih.magic = fh.readShort();
		mih.firstIfdOffset = fh.readInt();
		if (fh.getStat() < 0) {

			// empty file: write the whole page
			fh.seek(0, 0);
			fh.writeFully(header, 0, header.length);
			return 0;
		}

		mih.firstIfdOffset = t_wordswap(mih.firstIfdOffset, mih.byteOrder);

		// The page's own first-directory offset, read with the target file's byte order.
		int my_header_len = t_wordswap(readInt(header, 4), mih.byteOrder);

		if (!(mih.byteOrder == INTEL || mih.byteOrder == MOTOROLA)) {

			fh.seek(0, 0);
			fh.writeFully(header, 0, header.length);
			return 0;
		}

		fh.seek(mih.firstIfdOffset, 0);

		// link_new_ifd gets the target's first directory and the page's directory offset and
		// returns a position; a negative result returns -3.
		int i = tif_save.link_new_ifd(fh, mih.firstIfdOffset, mih.byteOrder, my_header_len);
		if (i < 0) {
			return -3;
		}

		short j = t_byteswap(readShort(header, my_header_len), mih.byteOrder);

		// The shift i - 8 maps byte p of the page to file position i + p - 8: with i at 10000 an
		// offset of 130 becomes 10122.
		my_header_len += 2;
		// the page data is written after the 8-byte header
		int my_increase_data_offset = i - 8;

		for (i = 0; i < j; i++) {

			short tag = readShort(header, my_header_len);
			my_header_len += 2;

			short tif_type = readShort(header, my_header_len);
			my_header_len += 2;

			int count_data = readInt(header, my_header_len);
			my_header_len += 4;
			int offset_data = readInt(header, my_header_len);
			my_header_len += 4;

			tag = t_byteswap(tag, mih.byteOrder);
			tif_type = t_byteswap(tif_type, mih.byteOrder);
			count_data = t_wordswap(count_data, mih.byteOrder);
			offset_data = t_wordswap(offset_data, mih.byteOrder);

			// Out-of-line values are repointed by type in the entry's value field, the 4 bytes
			// just read.
			switch ((int) tif_type) {

			case TIFF_DATA_BYTE:
			case 7:

				if (count_data > 4) {

					writeInt(header, t_wordswap(my_increase_data_offset + offset_data, mih.byteOrder), my_header_len - 4);
				}
				break;
			case TIFF_DATA_POINTER:
				if (count_data > 4) {

					writeInt(header, t_wordswap(my_increase_data_offset + offset_data, mih.byteOrder), my_header_len - 4);
				}
				break;
			case TIFF_DATA_INT:

				if (count_data > 2) {

					writeInt(header, t_wordswap(my_increase_data_offset + offset_data, mih.byteOrder), my_header_len - 4);
				}
				break;
			case TIFF_DATA_LONG:

				if (count_data > 1) {

					writeInt(header, t_wordswap(my_increase_data_offset + offset_data, mih.byteOrder), my_header_len - 4);
				}
				break;
			case TIFF_DATA_RATIONAL:

				writeInt(header, t_wordswap(my_increase_data_offset + offset_data, mih.byteOrder), my_header_len - 4);
				break;
			default:
				break;
			}

			if (tag == 513) {

				writeInt(header, t_wordswap(my_increase_data_offset + offset_data, mih.byteOrder), my_header_len - 4);
			} else if (tag == 273 || tag == 324) {
				// A single strip offset is repointed directly; a table inside the page has each
				// entry shifted, shorts wrapping at 16 bits.
				if (count_data == 1) {

					writeInt(header, t_wordswap(my_increase_data_offset + offset_data, mih.byteOrder), my_header_len - 4);
				} else {
					for (int s = 0; s < count_data; s++) {
						if (tif_type == TIFF_DATA_INT) {

							short sv = t_byteswap(readShort(header, offset_data), mih.byteOrder);
							sv = (short) (sv + my_increase_data_offset);
							writeShort(header, t_byteswap(sv, mih.byteOrder), offset_data);
							offset_data += 2;
						} else {

							int lv = t_wordswap(readInt(header, offset_data), mih.byteOrder);
							lv += my_increase_data_offset;
							writeInt(header, t_wordswap(lv, mih.byteOrder), offset_data);
							offset_data += 4;
						}
					}
				}
			}

		}

		// A zero next-directory offset marks the appended page as the last.
		header[my_header_len] = (byte) 0x0;
		header[my_header_len + 1] = (byte) 0x0;
		header[my_header_len + 2] = (byte) 0x0;
		header[my_header_len + 3] = (byte) 0x0;

		// Returns what writeFully returns for the page's bytes after its 8-byte header.
		int k = fh.writeFully(header, 8, header.length - 8);

		return k;
	}

	/**
	 * Stores most significant byte first; Intel output comes from swapping values before calling
	 * this.
	 */
	static final void writeShort(byte[] buf, short s, int where) {

		buf[where++] = (byte) ((s >> 8) & 0x0ff);
		buf[where] = (byte) (s & 0x0ff);
	}

	static final void writeInt(byte[] buf, int l, int where) {

		buf[where++] = (byte) ((l >> 24) & 0x0ff);
		buf[where++] = (byte) ((l >> 16) & 0x0ff);
		buf[where++] = (byte) ((l >> 8) & 0x0ff);
		buf[where] = (byte) (l & 0x0ff);
	}

	static final short readShort(byte[] buf, int where) {
		short s = (short) ((short) (buf[where++] & 0xff) << 8);
		s |= (short) (buf[where++] & 0xff);
		return s;
	}

	/**
	 * Reads most significant first: bytes 00 00 01 F4 give 500.
	 */
	static final int readInt(byte[] buf, int where) {
		int i = (((((short) (buf[where++] & 0xff) << 8 | (short) (buf[where++] & 0xff)) << 8 |
				(short) (buf[where++] & 0xff)) << 8) | (short) (buf[where++] & 0xff));
		return i;
	}

	/**
	 * new String uses the platform charset; trim also drops the NUL that ends TIFF text, since NUL
	 * is below a space. Null means no name tag was parsed.
	 */
	public static String get_image_name() {
		String name = null;
		if (imageName != null) {
			name = new String(imageName);
			name = name.trim();
		}
		return name;
	}

	public static String get_image_date() {
		String name = null;
		if (imageDate != null) {
			name = new String(imageDate);
			name = name.trim();
		}
		return name;
	}

	/**
	 * Inflates zlib data. ii[0] holds the input size on entry and the
	 * inflated size on return.
	 */
	static final byte[] inflate(byte[] bb, int[] ii) {

		// Output starts at ten times the input size and grows by half whenever fewer than 500
		// bytes are free: ii[0] = 1000 starts at 10000 and grows to 15000 once 9501 bytes are
		// filled. The array may be longer than ii[0]; an IOException returns null with ii[0] set
		// to 0.
		int k = ii[0] * 10;
		byte[] buf = new byte[k];
		ByteArrayInputStream bais = new ByteArrayInputStream(bb);
		InflaterInputStream iis = new InflaterInputStream(bais);
		int offs = 0;
		int read;

		try {
			while (true) {
				if ((k - offs) < 500) {
					int newK = k + k / 2;
					byte[] newBuf = new byte[newK];
					System.arraycopy(buf, 0, newBuf, 0, k);
					k = newK;
					buf = newBuf;
				}
				read = iis.read(buf, offs, k - offs);
				if (read < 0)
					break;
				offs += read;
			}
		} catch (IOException e) {
			ii[0] = 0;
			return null;
		}
		ii[0] = offs;
		return buf;
	}

	/**
	 * Decodes a tiled tiff file.
	 * Gets the full image size from the tags and decodes the tiles one by one.
	 */
	static final int decode_tiled(Snowbnd snowbnd, SnbdFileio fh, TIFFSTRUCT ts, int page) {

		// ts arrives holding the tile size, since the tile tags replaced width and length during
		// parsing. The full size is fetched with get_tiff_tag and the main header set from it;
		// width and length are then put back to the tile size so the strip decoders decode one
		// tile at a time into my_snowbnd.
		int j;
		byte[] rbuf, obuf;
		int tile_width, tile_length;
		int full_width = 0, full_length = 0;
		int tile;
		int tiles_across, tiles_down;
		int row_bytes;

		rbuf = null;

		int []pp = new int[1];
		// get_tiff_tag reads the header at the current position, so each lookup starts from 0.
		fh.seek(0, 0);
		get_tiff_tag(fh, 256, pp, null, 20, page);
		full_width = pp[0];

		fh.seek(0, 0);
		get_tiff_tag(fh, 257, pp, null, 20, page);
		full_length = pp[0];

		Dib dib = new Dib();
		dib.header = new Dib_Head();
		if (dib.header == null) {
			return -1;
		}
		tile_width = ts.getImage_width();
		tile_length = ts.getImage_length();

		ts.setImage_width(full_width);
		ts.setImage_length(full_length);
		fillDibHeader(ts, dib.header);
		if (dib.header.biBitCount < 24) {
			dib.pRgb = new Rgbquad[(1 << dib.header.biBitCount)];
			for (int i = 0; i < (1 << dib.header.biBitCount); i++) {
				dib.pRgb[i] = new Rgbquad();
			}
		}

		if (ts.colorMapOffset != 0 && ts.getPhotometric_interpretation() == 3) {
			readColorMap(ts.colorMapOffset, dib, fh, ts);
		} else if (ts.samplesPerPixel == 4 && ts.bitsPerSample == 1) {
			SnbdUtil.create_dib_palette(dib, "dither");
		} else if (dib.header.biBitCount < 24) {
			SnbdUtil.create_dib_palette(dib, "tiff");
		}

		int rc = snowbnd.set_header(dib);
		if (rc < 0) {
			ts.stripOffsetCache = null;
			return rc;
		}

		// my_snowbnd holds one decoded tile, with a header of the tile's size and the tiff
		// palette.
		Snowbnd my_snowbnd = new Snowbnd();

		// each tile is decoded into my_snowbnd
		Dib my_dib = new Dib();
		my_dib.header = new Dib_Head();
		if (my_dib.header == null) {
			return -1;
		}

		fillDibHeader(ts, my_dib.header);
		my_dib.header.biWidth = tile_width;
		my_dib.header.biHeight = tile_length;
		ts.setImage_width(tile_width);
		ts.setImage_length(tile_length);
		if (my_dib.header.biBitCount < 24) {
			my_dib.pRgb = new Rgbquad[(1 << my_dib.header.biBitCount)];
			for (int i = 0; i < (1 << my_dib.header.biBitCount); i++) {
				my_dib.pRgb[i] = new Rgbquad();
			}

			SnbdUtil.create_dib_palette(my_dib, "tiff");
		}
		my_snowbnd.set_header(my_dib);

		// Bilevel tiles are assembled in rbuf, since a tile's line covers only part of a packed
		// image row; deeper images are placed with the tile-aware put_raster.
		if (dib.header.biBitCount == 1) {
			// bilevel tiles are assembled in rbuf and stored at the end
			rbuf = new byte[SnbdUtil.size_for_long(dib.header.biWidth, 1) * dib.header.biHeight];
		}

		row_bytes = SnbdUtil.size_for_long(tile_width, dib.header.biBitCount);
		obuf = new byte[row_bytes];

		// Tile counts round up: 1000 by 700 with 256 by 256 tiles gives 4 across and 3 down, 12
		// tiles.
		tiles_across = (full_width + tile_width - 1) / tile_width;
		tiles_down = (full_length + tile_length - 1) / tile_length;
		for (tile = 0; tile < (tiles_across * tiles_down); tile++) {
			// The tile number in the tiled flag makes seekStripOffset return that tile's offset.
			ts.setTiled_image(tile);
			if (ts.getCompression() != TIFF_COMP_JPEG_GRAY
					&& (ts.getCompression() != TIFF_COMP_JPEG || ts.jpegDcTablesOffset != 0)
					&& (ts.jpegOffset == 0 || ts.getCompression() == TIFF_COMP_G4
							|| ts.getCompression() == TIFF_COMP_LZW)) {

				if (ts.getCompression() == TIFF_COMP_NONE) {
					decode_uncompressed(ts, fh, my_snowbnd);
				} else if (ts.getCompression() == TIFF_COMP_PACK) {
					decode_packbits(ts, fh, my_snowbnd);
				} else if (ts.getCompression() == TIFF_COMP_GIII) {
					decode_ccitt_strips(ts, fh, ts.getCompression(), my_snowbnd);
				} else if (ts.getCompression() == TIFF_COMP_GIIIP) {
					decode_ccitt_strips(ts, fh, ts.getCompression(), my_snowbnd);
				} else if (ts.getCompression() == TIFF_COMP_G4) {
					decode_ccitt_strips(ts, fh, ts.getCompression(), my_snowbnd);
				} else if (ts.getCompression() == TIFF_COMP_GIII2D) {
					decode_ccitt_strips(ts, fh, ts.getCompression(), my_snowbnd);
				} else if (ts.getCompression() == TIFF_COMP_LZW) {
					decode_lzw(ts, fh, my_snowbnd);
				} else if (TIFF_COMP_JPEG == ts.getCompression() || TIFF_COMP_JPEG_GRAY == ts.getCompression()) {
					decode_jpeg_strips(ts, fh, my_snowbnd, INTEL);
				} else if (ts.getCompression() == TIFF_COMP_JBIG || ts.getCompression() == 9
						|| ts.getCompression() == 32780) {
					decode_jbig(ts, fh, my_snowbnd);
				}

			} else {

				fh.seek(ts.jpegOffset + ts.baseOffset, 0);
				if (ts.rowsPerStrip != ts.getImage_length()) {
					snowbnd.setJpeg_rows_per_strip(ts.rowsPerStrip);
				}
				if (ts.jpegTablesOffset != 0) {

					my_snowbnd.setJpeg_tables_offset(ts.jpegTablesOffset);
					my_snowbnd.setJpeg_tables_offset_fh(fh);
				}

				if (fh.readShort() == -40) {
					jpeg.open_jpg(ts.jpegOffset + ts.baseOffset, my_snowbnd, fh);
				} else {
					seekStripOffset(fh, tile, ts);

					if (fh.readShort() == -40) {
						jpeg.open_jpg(fh.seek(-2, 1), my_snowbnd, fh);
					} else {
						jpeg.open_jpg(ts.jpegOffset + ts.baseOffset, my_snowbnd, fh);
					}
				}

				snowbnd.setJpeg_rows_per_strip(0);
			}

			// Each tile line is read from my_snowbnd; bilevel lines go to rbuf through place_tile,
			// others straight into snowbnd at the tile's place.
			if (dib.header.biBitCount == 1) {
				for (j = 0; j < tile_length; j++) {
					my_snowbnd.IMGLOW_get_raster(j, obuf);
					place_tile(obuf, rbuf, j, tile, tile_width,
							tile_length, dib);
				}
			} else {
				for (j = 0; j < tile_length; j++) {
					my_snowbnd.IMGLOW_get_raster(j, obuf);
					snowbnd.put_raster(obuf, j, tile, tile_width, tile_length);
				}
			}
		}

		// After all tiles, rbuf is stored row by row with the 1-bit row size.
		if (dib.header.biBitCount == 1) {
			row_bytes = SnbdUtil.size_for_long(dib.header.biWidth, 1);
			byte[] bt = new byte[row_bytes + 10];
			for (j = 0; j < dib.header.biHeight; j++) {

				System.arraycopy(rbuf, j * row_bytes, bt, 0, row_bytes);
				snowbnd.put_raster(bt, j, row_bytes);
			}
		}

		my_snowbnd.finalize();
		return 0;
	}

	/**
	 * Copies one raster line of a bilevel tile into the buffer of the whole
	 * image. The sizes come from dib, which is the dib for the main image,
	 * not the tile.
	 */
	static final void place_tile(byte[] buf, byte[] rbuf, int line, int tile,
			int t_width, int t_length, Dib dib) {

		// Tile t lies in column t % tiles_across and tile row t / tiles_across; tile 6 with 4
		// across goes to column 2, image row t_length + line, at byte 2*fr_bytes. Lines past the
		// image height are dropped.
		int x;
		int y;
		int tiles_across;
		int fr_bytes, to_bytes;
		int offset;

		tiles_across = (dib.header.biWidth + t_width - 1) / t_width;
		fr_bytes = SnbdUtil.size_for_long(t_width, 1);
		to_bytes = SnbdUtil.size_for_long(dib.header.biWidth, 1);
		y = (tile / tiles_across) * t_length;
		if ((line + y) >= dib.header.biHeight) {
			return;
		}
		offset = ((y * to_bytes) + ((tile % tiles_across) * fr_bytes)) +
			line * to_bytes;
		// The loop leaves x as the tile's column.
		for (x = tile; x >= tiles_across; x -= tiles_across)
			;

		// The last column copies only the bytes for the remaining width: an image 1000 wide with
		// 256-pixel tiles leaves 232 pixels.
		if ((x + 1) != tiles_across) {
			System.arraycopy(buf, 0, rbuf, offset, fr_bytes);
		} else {
			// the last tile in a row may be cut off at the image edge
			System.arraycopy(buf, 0, rbuf, offset, SnbdUtil.size_for_long(
					(dib.header.biWidth - (x * t_width)), 1));
		}
	}
}
