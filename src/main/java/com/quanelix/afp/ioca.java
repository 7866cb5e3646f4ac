/*
 * Decodes IOCA image data from a record-structured stream into a Snowbnd raster, and counts the
 * pages such a stream holds. decodeIoca finds the wanted image by walking 8-byte record headers,
 * each optionally preceded by a 'Z' byte. It then parses the image-parameter records, sets a Dib
 * header and gathers the compressed data into one array. That array goes to a decoder chosen by
 * the compression byte; bilevel objects and embedded JPEG or TIFF strips go to readBilevelImage
 * and decodeJpegStrips instead. A SnbdFileio status of -1 is the end-of-data signal every scanning
 * loop checks.
 */
package com.quanelix.afp;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.FormatFilter;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.rastermaster.DECOMPSTRUCT;
import com.quanelix.rastermaster.IOCAREC;
import com.quanelix.rastermaster.IOCA_COMP;
import com.quanelix.rastermaster.IOCA_SIZE;
import com.quanelix.rastermaster.IOCA_TAG;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.TABLEELEMENT;
import com.quanelix.rastermaster.TIFFSTRUCT;
import com.quanelix.rastermaster.ccitt;
import com.quanelix.rastermaster.jpeg;
import com.quanelix.rastermaster.lzw;
import com.quanelix.rastermaster.tiff;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Format filter entry points forward to the static decoders below, passing the page-or-offset
 * argument through unchanged, so the encoding rules in decodeIoca apply to every caller.
 */
public final class ioca extends FormatFilter {

	/**
	 * The offset argument uses decodeIoca's encoding: top bit set for a page number in the low 16
	 * bits, otherwise a byte offset; s is not used.
	 */
	@Override
	public int decompressImage(int offset, Snowbnd snowbndObj,
			SnbdFileio fio, String s) {
		return decodeIoca(offset, snowbndObj, fio);
	}

	/**
	 * Page size has no effect for this format; the call reports 0.
	 */
	public int setDocumentPagesize(double width, double height, Snowbnd snowbnd) {
		return 0;
	}

	@Override
	public int getPages(SnbdFileio fio, Snowbnd snowbndObj, String s) {
		// Page counting reads only the stream; snowbndObj and s are not consulted.
		return countPages(fio);
	}

	/**
	 * Boxed variant of decompressImage; the int result, including negative error codes, is
	 * returned unchanged.
	 */
	public static final Integer open_ica(Integer pageOrOffset,
			Snowbnd snowbndObj, SnbdFileio fio) {
		return new Integer(decodeIoca(pageOrOffset.intValue(), snowbndObj, fio));
	}

	/**
	 * Plot IOCA object
	 */
	static final int decodeIoca(int pageSpec, Snowbnd snowbndObj,
			SnbdFileio fio) {
		// Results are 0 on success, -11 when a requested page lies past the last counted page, -3
		// when no image data is gathered, -27 for an unknown compression byte, or any negative
		// status from set_header, put_raster or a delegated decoder.
		short seg_length = 0;
		int hasImageData = 0;
		short lastTextLen = 0;
		int text_count = 0;
		int page_count = 0;
		int page = 0;
		IOCA_SIZE psize = new IOCA_SIZE();
		IOCA_COMP comp = new IOCA_COMP();
		IOCA_TAG temp = new IOCA_TAG();
		IOCAREC iocarec = new IOCAREC();
		byte[] b = new byte[8];
		byte[] buf = new byte[8];
		int rc;
		int tiff_if = 0;
		int filePos = 0;
		// A set top bit means the low 16 bits are a page number and the search starts at offset 0;
		// otherwise the value is a byte offset. For example 0x80000003 gives page 3 from offset 0,
		// while 0x00001200 starts at offset 0x1200 with page 0, so the first image record reached
		// is used.
		if ((pageSpec & 0x80000000) != 0) {
			page = pageSpec & 0xffff;
			filePos = 0;
		} else
			filePos = pageSpec & 0x7fffffff;
		fio.seek(filePos, 0);
		// The first six bytes decide the layout: a leading 'Z' marks records prefixed by that
		// byte, and four '0' characters mark an index. buf keeps these bytes, and bytes 2 to 4 are
		// tested again when the header parse meets an unknown record.
		fio.readFully(buf, 0, 6);
		if (buf[0] == (byte) 'Z')
			tiff_if = 1;
		else
			tiff_if = 0;
		if (buf[0] == (byte) '0' && buf[1] == (byte) '0' && buf[2] == (byte) '0'
				&& buf[3] == (byte) '0') {
			// The index entry is read at a position chosen by page parity: page 3 (odd) reads at
			// 34 + 1 * 42 = 76, page 4 (even) at 23 + 2 * 42 = 107, and the int found there
			// becomes the new start.
			if ((page & 1) == 0)
				filePos = 23 + (page >> 1) * 42;
			else
				filePos = 34 + (page >> 1) * 42;
			fio.seek(filePos, 0);
			filePos = fio.readInt();
			fio.seek(filePos, 0);
			// page is cleared because the index already chose the page, so the scan below stops at
			// the first image record it reaches.
			page = 0;
			iocarec.setOffset(fio.readShort());
			// A start of 0x4949, the byte pair decodeJpegStrips also routes to tiff.open_tiff,
			// sends the indexed entry to the TIFF decoder.
			if (iocarec.getOffset() == (short) 0x4949) {
				return tiff.open_tiff(filePos, snowbndObj, fio);
			}
		} else {
			// Without an index the six probe bytes are given back so the first record is read from
			// its start.
			fio.seek(-6, 1);
		}

		// Only the id byte is tested: a 0x70 here means image parameters start at once with no
		// record headers to walk, as countPages also treats a leading 0x70 0x00 as a single-page
		// stream.
		temp.setId(fio.readByte());
		temp.setSize(fio.readByte());
		fio.seek(filePos, 0);		/*
		 * go back to beginning
		 */

		/*
		 * read each iocarec in the document to find the requested page and
		 * the start of the image
		 */
		if (temp.getId() != (byte) 0x70) {
			page_count = 0;
			// Each pass reads one 8-byte record header: a length that includes those 8 bytes, a
			// 4-byte tag and 2 more bytes; skipping length - 8 afterwards lands on the next
			// header.
			while (true) {
				if (tiff_if == 1) {		/*
										 * records prefixed with 'Z'
										 */
					temp.setId(fio.readByte());
					if (temp.getId() != (byte) 'Z') {
						// A byte other than 'Z' is not a prefix: 0x0d also drops the next two
						// bytes, and any other byte is stepped back over so it is read as part of
						// the length.
						if (temp.getId() == (byte) 0x0d)
							fio.seek(2, 1);
						else
							fio.seek(-1, 1);
					}
				}

				iocarec.setOffset(fio.readShort());
				iocarec.setTag(fio.readInt());
				iocarec.setTag_rest(fio.readShort());
				// These checks use the full tag before its low byte is masked below, so they match
				// only a zero low byte; the first counts pages, the second makes type 1 data
				// decode with photometric 0.
				if (iocarec.getTag() == 0xd3a8af00)
					page_count++;
				if (iocarec.getTag() == 0xd3a8c800)
					hasImageData = 1;
				// The orientation bytes sit 8 bytes into this record's data; the seek of 8 plus
				// three reads moves 11 bytes, undone afterwards so the length-based skip still
				// starts from the data. Bytes 0x2d and 0x5a give 270.
				if (iocarec.getTag() == 0xd3ac6b00) {
					fio.seek(8, 1);
					byte x_dis_orientation = fio.readByte();
					fio.readByte();
					byte y_dis_orientation = fio.readByte();
					if (x_dis_orientation == 0x2d && y_dis_orientation == 0x5a)
						snowbndObj.setDis_orientation(270);
					else if (x_dis_orientation == 0x00 && y_dis_orientation == 0x2d)
						snowbndObj.setDis_orientation(90);
					else
						snowbndObj.setDis_orientation(0);
					fio.seek(-11, 1); /* skip back */
				}
				iocarec.setTag(iocarec.getTag() & 0xffffff00);
				// A masked tag of 0xd3eefb00 ends the scan when no page was asked for, or once
				// page_count passes page, so page counts from 0: page 1 stops at the first such
				// record after the second page tag. Other records are checked for bilevel or
				// embedded data, then skipped.
				if (iocarec.getTag() != 0xd3eefb00 || page != 0) {
					// A length of zero or less cannot advance the position, so the status is set
					// to stop the loop after this record.
					if (iocarec.getOffset() <= 0) {
						fio.setStat(-1);	/* remember EOF */
					}
					if (iocarec.getTag() != 0xd3eefb00 || page_count <= page) {
						if (iocarec.getTag() == 0xd3a87b00) {
							// Bilevel objects are decoded separately; the skip moves past this
							// record and readBilevelImage searches forward from there.
							fio.seek(iocarec.getOffset() - 8, 1); /* skip ioca */
							return (readBilevelImage(snowbndObj, fio, tiff_if));
						}
						// Embedded data is taken only at or after the wanted page. The first two
						// data bytes choose JPEG or TIFF, and seeking back 10 bytes (8 of header
						// plus the 2 just read) leaves the position on this record's length field,
						// which decodeJpegStrips takes as its start.
						if (iocarec.getTag() == 0xd3ee9200
								&& (page_count > page || page == 0)) {
							/*
							 * the first two data bytes tell the embedded
							 * format
							 */
							fio.readFully(buf, 0, 2);
							fio.seek(-10, 1);
							return decodeJpegStrips(buf, fio
									.seek(0, 1), snowbndObj,
									fio, tiff_if);
						}
						// Skip the record body; the loop goes on while the stream has not reported
						// end of data.
						fio.seek(iocarec.getOffset() - 8, 1);

						/* skip ioca */
						if (fio.getStat() >= 0) {
							continue;
						}
					}
				}
				/*
				 * a specific page was asked for but not found
				 */
				if (page != 0 && page_count <= page)
					return -11;
				// Reached on the target 0xd3eefb00 record with the position just past its header,
				// or at end of data when no page number was given.
				break;
			}
		}
		TIFFSTRUCT ts = new TIFFSTRUCT();

		// seek(0, 1) yields the current position. It is 0 only when parsing starts at stream
		// offset 0 with a leading 0x70, and the data gathering below takes its direct path only
		// then.
		int strip_offset = fio.seek(0, 1);

		ts.setFill_order(0);
		/* standard header */
		temp.setId((byte) 0);
		rc = 1;
		int byte_count = 8;
		int bitDepth = 1;
		// Parameter records are an id byte and a size byte, read until id 0x92 or 0x9c or end of
		// data. After an 0xfe record the id held in temp is the one taken from its size byte, so
		// 0xfe 0x92 ends the loop with the position at that segment's data.
		while (temp.getId() != (byte) 0x92
				&& temp.getId() != (byte) 0x9c
				&& fio.getStat() != -1) {
			temp.setId(fio.readByte());
			temp.setSize(fio.readByte());
			byte_count = byte_count + 2;
			// A 'Z' here is a record prefix: one more byte is consumed, and the real id and size
			// follow.
			if (temp.getId() == (byte) 'Z') {
				rc = fio.readByte();
				temp.setId(fio.readByte());
				temp.setSize(fio.readByte());
				byte_count = byte_count + 2;
			}
			// After id and size: a unit base byte, horizontal and vertical resolution, then width
			// and height, all 2-byte values.
			if (temp.getId() == (byte) 0x94) { /* resolution and size */
				psize.setBase(fio.readByte());
				psize.setH_dpi(fio.readShort());
				psize.setV_dpi(fio.readShort());
				psize.setHsize(fio.readShort());
				psize.setVsize(fio.readShort());
				byte_count += temp.getSize();
			} else if (temp.getId() == (byte) 0xb6) { /* size only */
				psize.setHsize(fio.readShort());
				psize.setHsize(fio.readShort());
				psize.setVsize(fio.readShort());
				psize.setVsize(fio.readShort());
				if (temp.getSize() != 8) {
					psize.setBase(fio.readByte());
				}
				// This form carries no resolution, so 3000 is set for both axes; the Dib header
				// divides it by 10, giving 300.
				psize.setH_dpi((short) 3000);
				psize.setV_dpi((short) 3000);
				byte_count += temp.getSize();
			} else if (temp.getId() == (byte) 0x95) { /* image encoding */
				// The two-byte form has no bit-order byte and sets fill order 1; in the longer
				// form fill order is 1 for bit order 0 and 2 for any other value.
				if (temp.getSize() == 2) { /* compression and record id */
					comp.setComp_type(fio.readByte());
					comp.setRecid(fio.readByte());
					ts.setFill_order(1);
					byte_count += 2;
				} else {
					comp.setComp_type(fio.readByte());
					comp.setRecid(fio.readByte());
					comp.setBit_order(fio.readByte());
					if (comp.getBit_order() == 0)
						ts.setFill_order(1);
					else
						ts.setFill_order(2);
					byte_count = byte_count + 3;
				}
			} else if (temp.getId() == (byte) 0x96) { /* bits per pixel */
				// Masked so depths up to 255 stay positive; bitDepth decides palette creation and
				// the row layout of uncompressed data.
				bitDepth = fio.readByte() & 0x000000FF;
				byte_count = byte_count + 1;
			} else if (temp.getId() == (byte) 0x70
					|| temp.getId() == (byte) 0x91
					|| temp.getId() == (byte) 0x98
					|| temp.getId() == (byte) 0x97
					|| temp.getId() == (byte) 0x9b
					|| temp.getId() == (byte) 0x9d
					|| temp.getId() == (byte) 0x9f
					|| temp.getId() == (byte) 0xb5
					|| temp.getId() == (byte) 0xb6
					|| temp.getId() == (byte) 0x8c) {
				// Records with these ids are skipped by their size byte, read unsigned.
				fio.seek(temp.getSize() & 0xff, 1); // skip
													// this
													// record
				byte_count = byte_count + temp.getSize();
			} else if (temp.getId() == (byte) 0x8e) {
				// Nested records are skipped by size up to and including the first with id 0x95;
				// their bytes are passed over, not parsed.
				do {
					temp.setId(fio.readByte());
					temp.setSize(fio.readByte());
					byte_count = byte_count + 2;
					fio.seek(temp.getSize() & 0xff, 1); // skip
														// this
														// record
					byte_count = byte_count + temp.getSize();
				} while (temp.getId() != (byte) 0x95);
			} else if (temp.getId() == (byte) 0xd3 && temp.getSize() == (byte) 0xee) {
				// The second 2-byte value is kept as seg_length, the data length DecompAbic
				// receives. Writing d3 a6 fb into buf lets later unknown records pass the test in
				// the final branch instead of ending the loop.
				fio.readShort();
				seg_length = fio.readShort();
				byte_count = byte_count + 4;
				buf[2] = (byte) 0xd3;
				buf[3] = (byte) 0xa6;
				buf[4] = (byte) 0xfb;
			} else if (temp.getId() == (byte) 0xfe) {
				// The size byte of an 0xfe record is its real id, followed by a 2-byte length.
				// Every body except 0x92 is skipped; 0x92 data is left unread for the gathering
				// step, and lastTextLen keeps its length for the first read.
				temp.setId(temp.getSize());
				seg_length = fio.readShort();
				byte_count = byte_count + 2;
				if (temp.getId() != (byte) 0x92) {
					fio.seek(seg_length & 0xffff, 1);
					byte_count = byte_count + seg_length;
				}
				lastTextLen = seg_length;
			} else {
				// Unknown ids are read as id, size and 2-byte length; the loop ends here unless
				// buf bytes 2 to 4 hold d3 a6 fb, either from the stream's first six bytes or set
				// by the 0xd3 0xee branch.
				seg_length = fio.readShort();
				byte_count = byte_count + 2;
				lastTextLen = seg_length;
				if (buf[2] != (byte) 0xd3 || buf[3] != (byte) 0xa6
						|| buf[4] != (byte) 0xfb)
					break;
			}
		} /* loop back */
		short hsize = psize.getHsize();
		short vsize = psize.getVsize();
		Dib dib = new Dib();
		{ /* fill Dib header structure */
			dib.header = new Dib_Head();
			if (dib.header == null)
				return -1;
			dib.header.biSize = 40;
			dib.header.biWidth = hsize;
			dib.header.biHeight = vsize;
			dib.header.biPlanes = 1;
			dib.header.biBitCount = (short) bitDepth;
			dib.header.biCompression = 0;
			// Resolution values are divided by 10 before use as pixels per meter; a parsed 3000
			// gives 300.
			dib.header.biXPelsPerMeter = (psize.getH_dpi() / 10);
			dib.header.biYPelsPerMeter = (psize.getV_dpi() / 10);
			dib.header.biClrUsed = 0;
			dib.header.biClrImportant = 0;
			// The image size is the padded row length from size_for_long times the height,
			// computed before the bit count may change below.
			dib.header.biSizeImage = SnbdUtil.size_for_long(
					dib.header.biWidth, dib.header.biBitCount)
					* dib.header.biHeight;
			// Uncompressed 32-bit data is written through expandBitPlaneRow, and the header
			// announces 24 bits for it.
			if (comp.getComp_type() == 3 && bitDepth == 32)
				dib.header.biBitCount = 24;
		}

		int status = 0;
		// Depths up to 8 get a palette of 2^depth entries, e.g. 2 for bilevel or 256 for 8-bit,
		// filled by create_dib_palette.
		if (bitDepth <= 8) { /* init dib color table */
			dib.pRgb = new Rgbquad[1 << dib.header.biBitCount];
			for (int t = 0; t < (1 << dib.header.biBitCount); t++)
				dib.pRgb[t] = new Rgbquad();
			SnbdUtil.create_dib_palette(dib, "tiff");

		}
		// JPEG (0x83) skips set_header here; decodeFourJpegPlanes sets its own 24-bit header, and
		// the single-stream case calls jpeg.open_jpg without one from here.
		if (comp.getComp_type() != (byte) 0x83) {
			status = snowbndObj.set_header(dib);
			if (status < 0)
				return status;
		}
		// Types 8 and 0xa go to DecompAbic with the length from the parameter parse, read
		// unsigned; it reads from the current stream position, so the data gathering below does
		// not run for them.
		if (comp.getComp_type() == 8 || comp.getComp_type() == 0xa)
			return (DecompAbic.open_abic(snowbndObj, fio, hsize, vsize, comp
					.getComp_type(), seg_length & 0x0000FFFF,
					bitDepth));
		if (comp.getComp_type() == 8 || comp.getComp_type() == 0xa)
			return -33;
		ts.setImage_width(hsize);
		ts.setImage_length(vsize);
		ts.setPhotometric_interpretation(1);
		ts.setTiled_image(0);
		byte[] dat;
		// Direct path: segments follow the header in the stream. lastTextLen holds the current
		// segment's length, and each following 0xfe 0x92 record adds another segment to dat until
		// some other record appears.
		if (strip_offset == 0) { /* data follows the header directly */
			int allocated = 400000;
			dat = new byte[600000];
			text_count = 0;
			while (true) {
				// When the next segment would pass the allocated mark, the mark rises by 100000
				// and dat is reallocated to it, keeping text_count bytes; 390000 bytes read plus a
				// 20000-byte segment exceeds 400000 and gives a 500000-byte buffer.
				if ((text_count + lastTextLen) > allocated) { /*
																		 * more
																		 * room
																		 * needed?
																		 * allocate
																		 * more
																		 * bytes.
																		 */
					byte[] temp_dat = new byte[text_count];
					System.arraycopy(dat, 0, temp_dat, 0, text_count);
					allocated += 100000;
					dat = new byte[allocated];
					/* copy any previously allocated bytes to the new pointer */
					System.arraycopy(temp_dat, 0, dat, 0, text_count);
				}

				fio.readFully(dat, text_count, lastTextLen & 0xffff);
				text_count = text_count + (lastTextLen & 0xffff);
				temp.setId((byte) 0);
				temp.setId(fio.readByte());
				temp.setSize(fio.readByte());
				// Each following record header is read as id, size and 2-byte length; reading
				// continues only for another 0xfe 0x92 while data remains.
				lastTextLen = fio.readShort();
				if (temp.getId() == (byte) 0xfe
						&& temp.getSize() == (byte) 0x92
						&& fio.getStat() != -1) {
					continue;		/* more data in smaller chunks */
				}
				break;
			}

			// Clear any end-of-data status left by the last header read, so the decoders below
			// start from a normal status.
			fio.setStat(0);
			if (text_count == 0)
				return -3;
		} else {	/* gather the data segments from strip_offset */
			// Two passes over the stream: the first sums record bodies to size raw, the second
			// reads them. A record continues the data when the 6 bytes after its length start with
			// d3 ee fb; its body is length - 8 bytes, and a 'Z' prefix byte is skipped when
			// present.
			fio.seek(strip_offset, 0);
			// Body length of the target record found by the scan, read as unsigned 16 bits; a
			// length of 0x1008 gives 4096 bytes.
			int length = (iocarec.getOffset() - 8) & 0xffff;
			int tlength = 0;
			do {
				fio.seek(length, 1);
				tlength = tlength + (length & 0xffff);
				if (tiff_if == 1) {
					fio.seek(1, 1);	/* skip the 'Z' */
				}
				int nextlen = fio.readShort() & 0x0000FFFF;
				b[0] = 0;
				/* Test for split begin_image_content */
				fio.readFully(b, 0, 6);
				length = (nextlen - 8) & 0xffff;
				if (!(fio.getStat() != -1
						&& b[0] == (byte) 0xd3
						&& b[1] == (byte) 0xee && b[2] == (byte) 0xfb))
					break;
			} while (true);
			// raw keeps 50000 spare bytes past the summed length.
			byte[] raw = new byte[tlength + 50000];
			fio.seek(strip_offset, 0);
			length = ((iocarec.getOffset() - 8) & 0xffff);
			text_count = 0;
			do {
				fio.readFully(raw, text_count, (short) length);
				text_count = text_count + (length & 0xffff);
				b[0] = 0;
				if (tiff_if == 1) /* skip the 'Z' */
					fio.seek(1, 1);
				int nextlen = fio.readShort() & 0x0000FFFF;
				fio.readFully(b, 0, 6);
				length = (nextlen - 8) & 0xffff;
				if (!(fio.getStat() != -1
						&& b[0] == (byte) 0xd3
						&& b[1] == (byte) 0xee && b[2] == (byte) 0xfb))
					break;
			} while (true);
			// If the last header still matched the continuation tag, the loop stopped only on end
			// of data; the status is raised to 1 so that case is not reported as a failure.
			if (b[0] == (byte) 0xd3
					&& b[1] == (byte) 0xee && b[2] == (byte) 0xfb) {
				fio.setStat(1);
			}
			if (fio.getStat() == -1)
				return -3;
			// raw holds parameter records followed by data records; pi walks them to the first
			// 0xfe record with id 0x92 or 0x9c.
			int pi = 0;
			dat = new byte[text_count + 32000];
			int x = 0;
			short d_len;
			/* Find first image data segment */
			while (true) {
				if (raw[pi] == (byte) 0xfe
						&& (raw[pi + 1] == (byte) 0x92 || raw[pi + 1] == (byte) 0x9c))
					break;

				temp.setId(raw[pi++]);
				temp.setSize(raw[pi++]);
				// An 0x8e group is walked record by record up to an 0xfe 0x9c pair; 0xfe 0x92
				// records inside it are skipped by their 2-byte length, other records by their
				// size byte.
				if (temp.getId() == (byte) 0x8e) {
					do {
						temp.setId(raw[pi++]);
						temp.setSize(raw[pi++]);
						if (temp.getId() != (byte) 0xfe) {
							pi += (temp.getSize() & 0xff);
						} else if (temp.getId() == (byte) 0xfe
								&& temp.getSize() == (byte) 0x92) {
							x = (raw[pi++] & 0xff) << 8;

							short d_len1 = (short) (x | (raw[pi++] & 0xff));
							pi += d_len1;
						}
					} while (raw[pi] != (byte) 0xfe
							|| raw[pi + 1] != (byte) 0x9c);
					pi = pi - 2;
					continue;
				}
				// Ordinary records are skipped by their size byte, 0xfe records other than 0x92 by
				// their 2-byte length.
				if (temp.getId() != (byte) 0xfe)
					pi += (temp.getSize() & 0xff);
				else if (temp.getId() == (byte) 0xfe
						&& temp.getSize() != (byte) 0x92) {
					d_len = (short) (((raw[pi++] & 0xff) << 8) | (raw[pi++] & 0xff));
					pi += d_len;
				}
			}

			/* copy the image data segments into a new buffer */
			if (!(raw[pi] != (byte) 0xfe || (raw[pi + 1] != (byte) 0x9c && raw[pi + 1] != (byte) 0x92))) {
				text_count = 0;
				temp.setId(raw[pi]);
				temp.setSize(raw[pi + 1]);
				pi += 2;
				x = (short) ((raw[pi++] & 0xff) << 8);	/* segment length */
				d_len = (short) (x | (raw[pi++] & 0xff));
				do {

					if (temp.getSize() == (byte) 0x9c) {
						/* skip the three leading bytes of this segment */
						System.arraycopy(raw, pi + 3, dat, text_count,
								(d_len & 0xffff) - 3);
						text_count = text_count + ((d_len & 0xffff) - 3);
					} else {
						System.arraycopy(raw, pi, dat, text_count, (d_len & 0xffff));
						text_count = text_count + (d_len & 0xffff);
					}
					pi = pi + (d_len & 0xffff);
					temp.setId(raw[pi]);
					temp.setSize(raw[pi + 1]);	/* tag, length */
					pi += 2;	/* segment length */
					x = (raw[pi++] & 0xff) << 8;
					d_len = (short) (x | (raw[pi++] & 0xff));
				} while (temp.getId() == (byte) 0xfe
						&& (temp.getSize() == (byte) 0x92 || temp
								.getSize() == (byte) 0x9c));
			} else
				System.arraycopy(raw, 0, dat, 0, text_count);

		}
		// No data bytes means nothing to decode.
		if (text_count == 0)
			return -3;
		ts.setStrip_byte_counts(text_count);
		// Type 1 is tried first with the 2-D decoder; if that returns -3 it is decoded again as
		// compression 130 with the G4 routine.
		if (comp.getComp_type() == 1) {
			// Photometric 0 applies when the scan saw the 0xd3a8c800 tag; otherwise the value 1
			// set above stays.
			if (hasImageData == 1)
				ts.setPhotometric_interpretation(0);
			ts.setCompression(1);
			status = ccitt.decode_g4_huff_strip_2d(dat, vsize, 0, ts, fio,
					snowbndObj);
			if (status == -3) {
				ts.setCompression(130);
				status = ccitt.decode_g4_huff_strip(dat, vsize, 0, ts, fio,
						snowbndObj);
			}
		} else if (comp.getComp_type() == 3) { /* RAW/UNCOMPRESSED */
			// Uncompressed rows are stored unpadded at (hsize * bitDepth + 7) / 8 bytes each, e.g.
			// 13 bytes for 100 one-bit pixels, while put_raster receives the padded size_for_long
			// length computed from the Dib bit count.
			int line = 0;
			int y;
			int size_for_long = SnbdUtil.size_for_long(hsize,
					dib.header.biBitCount);
			b = new byte[size_for_long + 10];
			// One-bit and 32-bit data are inverted byte by byte over the whole buffer before any
			// row is written.
			if (bitDepth == 1 || bitDepth == 32) {
				for (y = 0; y < text_count; y++)
					dat[y] = (byte) (dat[y] ^ 0xFF);
			}
			y = 0;
			while (y < vsize) {
				if (bitDepth != 32) {
					System.arraycopy(dat, line, b, 0, size_for_long);
					status = snowbndObj.put_raster(b, y, size_for_long);
				} else { /* 32 bit depth need to expand it */
					// 32-bit rows are built from three bit planes stored one after another in dat,
					// indexed by row number rather than by line.
					expandBitPlaneRow(dat, y, hsize, vsize, b);
					status = snowbndObj.put_raster(b, y, size_for_long);
				}
				if (status < 0)
					return status;
				line = line + ((hsize * bitDepth + 7) / 8);
				y++;
			}
		} else if (comp.getComp_type() == (byte) 0x80) { /* CCITT G3 */
			ts.setCompression(128);
			status = ccitt.decode_g3_huff_strip(dat, vsize, 0, ts, fio,
					snowbndObj);
		} else if (comp.getComp_type() == (byte) 0x81) { /* CCITT 2D */
			ts.setCompression(129);
			status = ccitt.decode_g4_huff_strip_2d(dat, vsize, 0, ts, fio,
					snowbndObj);
		} else if (comp.getComp_type() == (byte) 0x82) {	/*
																							 * CCITT
																							 * G4
																							 */
			ts.setCompression(130);
			status = ccitt.decode_g4_huff_strip(dat, vsize, 0, ts, fio,
					snowbndObj);
		} else if (comp.getComp_type() == (byte) 0x83) {/* JPEG */
			// A single JPEG stream is decoded from dat through an in-memory SnbdFileio; 32-bit
			// data holds four JPEG streams that decodeFourJpegPlanes combines.
			if (bitDepth != 32) {
				SnbdFileio imageFile = new SnbdFileio();
				imageFile.OS_open(new DataInputStream(
						new ByteArrayInputStream(dat)),
						0);
				int result = jpeg.open_jpg(0, snowbndObj, imageFile);
				imageFile.OS_close();
				return result;
			}
			return decodeFourJpegPlanes(dat, snowbndObj);
		} else if (comp.getComp_type() == 13) {/* LZW */
			// The decode result is returned, not a status from the promotion.
			int result = decodeLzwImage(dat, dib, snowbndObj);
			snowbndObj.IMG_promote_24();
			return result;
		} else
			status = -27;
		if (status < 0)
			return status;
		return 0;
	}

	/**
	 * Expand one row of three bit planes into 24 bit BGR pixels.
	 */
	static final int expandBitPlaneRow(byte[] indata, int row, int maxw,
			int maxh, byte[] outdata) {
		// indata holds three planes of maxh rows by maxw bytes, one after another, so row r of
		// each plane starts at r * maxw plus 0, maxh * maxw or twice that. Each of the maxw * 8
		// bits in a row sets one bit of a 3-byte group: the first plane in byte 2, the second in
		// byte 1, the third in byte 0. Eight bits fill a group before d_index advances 3; if only
		// the first bit of the first plane is set, outdata[2] becomes 0x80.
		SnbdUtil.Fmemset(outdata, 0, maxw * 3);
		int s_index = row * maxw;
		int d_index = 0;
		int planeoff = (maxh * maxw);	/*
													 * move pointer to next
													 * plane of data
													 */
		int bipmask = 0x80;
		int insmask = 0x80;
		for (int x = 0; x < (maxw * 8); x++) // for each pixel on this row
		{
			// first plane goes to R
			if ((insmask & (indata[s_index])) != 0)
				outdata[d_index + 2] = (byte) (outdata[d_index + 2] ^ bipmask);
			// second plane goes to G
			if ((insmask & (indata[s_index + planeoff])) != 0)
				outdata[d_index + 1] = (byte) (outdata[d_index + 1] ^ bipmask);
			// third plane goes to B
			if ((insmask & (indata[s_index + (planeoff * 2)])) != 0)
				outdata[d_index + 0] = (byte) (outdata[d_index + 0] ^ bipmask);
			bipmask >>= 1;
			insmask >>= 1;
			if (insmask == 0) {
				insmask = 0x80;
				s_index++;
			}
			if (bipmask == 0) {
				bipmask = 0x80;
				d_index += 3;
			}
		}
		return 0;
	}

	/**
	 * Read bi-level IOCA
	 */
	static final int readBilevelImage(Snowbnd snowbndObj,
			SnbdFileio fio, int tiff_if) {
		// Reads a bilevel object from the current position: finds the parameter record, sets a
		// 1-bit Dib header, and copies each data record into a full-page buffer, in sequence or at
		// a tile position. It then inverts the bits and writes the rows. Returns -3 when the
		// parameter record or usable data sizes are missing, a negative set_header status, or 0.
		ParagraphInfo _para_info = new ParagraphInfo();
		int count = 0;
		int x = 0;
		int spaces = 0;
		int normal = 0;
		int i = 0;
		int j = 0;
		int y;
		IOCAREC iocarec = new IOCAREC();
		byte[] images = null;
		// Find the record tagged 0xd3a67b00; its body is not skipped, so the position stays at the
		// start of its data.
		do { /* first find the begin image */
			if (tiff_if == 1) { /* records prefixed with 'Z' */
				iocarec.setTag((int) fio.readByte());
				if (iocarec.getTag() != (int) 'Z') {
					if (iocarec.getTag() == 0x0d)
						fio.seek(2, 1);
					else
						fio.seek(-1, 1);
				}
			}
			iocarec.setOffset(fio.readShort());
			iocarec.setTag(fio.readInt());
			iocarec.setTag_rest(fio.readShort());
			// This record carries two 3-byte values before its other data; after reading them its
			// length is cut by 6 so the skip below still ends at the next record.
			if (iocarec.getTag() == 0xd3a77b00) {
				x =
				(((fio.readByte() & 0xff) << 8 | (fio.readByte() & 0xff)) << 8 | (fio
						.readByte() & 0xff));
				x =
				(((fio.readByte() & 0xff) << 8 | (fio.readByte() & 0xff)) << 8 | (fio
						.readByte() & 0xff));
				iocarec.setOffset(iocarec.getOffset() - 6);	/* iocarec for
																		 * offset
																		 * adjust
																		 */
			}
			if (iocarec.getOffset() >= 8
					&& iocarec.getTag() != 0xd3a67b00)
				fio.seek(iocarec.getOffset() - 8, 1);
		} while (fio.getStat() >= 0 && iocarec.getTag() != 0xd3a67b00);
		if (fio.getStat() == -1)
			return -3;
		// The parameters lie 12 bytes into the record data: flags, unit base, resolutions, width
		// and height, then after 6 bytes the origins, then after 2 more a trailer value.
		fio.seek(12, 1); /* jump to the image parameters */
		_para_info.flags = fio.readByte();
		_para_info.unitBase = fio.readByte();
		_para_info.hResolution = fio.readShort();
		_para_info.vResolution = fio.readShort();
		_para_info.width = fio.readShort();
		_para_info.height = fio.readShort();
		fio.seek(6, 1); /* skip */
		_para_info.xOrigin = fio.readShort();
		_para_info.yOrigin = fio.readShort();
		fio.seek(2, 1); /* skip one short */
		_para_info.trailer = fio.readShort();
		// Resolutions are divided by 10 before going into the header, e.g. 2400 becomes 240.
		_para_info.hResolution /= 10;	/* adjust resolution */
		_para_info.vResolution /= 10;
		/* Set up a Dib Header structure */
		Dib dib = new Dib();
		dib.header = new Dib_Head();
		dib.header.biSize = 40;	/* The size in bytes needed for the Bitmapinfo
								 * structure */
		dib.header.biWidth = _para_info.width;
		dib.header.biHeight = _para_info.height;
		dib.header.biPlanes = 1;	/* one plane */
		dib.header.biBitCount = 1;	/* one bit per pixel, so black and
								 * white */
		dib.header.biCompression = 0;
		dib.header.biXPelsPerMeter = _para_info.hResolution;
		dib.header.biYPelsPerMeter = _para_info.vResolution;
		dib.header.biClrUsed = 0;
		dib.header.biClrImportant = 0;
		dib.header.biSizeImage = SnbdUtil.size_for_long(dib.header.biWidth,
				dib.header.biBitCount)
				* dib.header.biHeight;

		/* RGB memory */
		dib.pRgb = new Rgbquad[1 << dib.header.biBitCount];
		for (int t = 0; t < (1 << dib.header.biBitCount); t++)
			dib.pRgb[t] = new Rgbquad();

		SnbdUtil.create_dib_palette(dib, "tiff");

		/* Setup the Dib structure and write it through the snbd */
		int status = snowbndObj.set_header(dib);
		if (status < 0)
			return status;
		short img_len = _para_info.width;
		int record = 0;
		boolean exit = false;
		short embed_width = 0;
		int embed_length = 0;
		i = 0;
		j = 0;
		embed_width = _para_info.width; /* default sizes if no tile position is found */
		embed_length = _para_info.height;
		img_len = _para_info.width;
		// Both buffers hold a full page of byte-padded rows plus 1000 spare bytes: a 1700 by 2200
		// image gives 213 * 2200 + 1000 = 469600 bytes.
		images = new byte[((_para_info.width + 7) / 8) * _para_info.height + 1000];
		byte[] buf = new byte[((_para_info.width + 7) / 8) * _para_info.height + 1000];
		j = 0;
		do {
			if (exit)
				break;
			if (tiff_if == 1) { /* records prefixed with 'Z' */
				iocarec.setTag((int) fio.readByte());
				if (iocarec.getTag() != (int) 'Z') {
					if (iocarec.getTag() == 0x0d)
						fio.seek(2, 1);
					else
						fio.seek(-1, 1);
				}
			}
			iocarec.setOffset(fio.readShort());
			iocarec.setTag(fio.readInt());
			iocarec.setTag_rest(fio.readShort());
			// Tile position record: x origin, y origin, then width and length, each keeping the
			// parameter value when it reads 0xffff; the 12 bytes read are subtracted from the
			// length for the skip below.
			if (iocarec.getTag() == 0xd3ac7b00) {
				count = fio.readShort() & 0xffff;	/* tile x origin */
				spaces = fio.readShort() & 0xffff;	/* tile y origin */
				x = fio.readShort();
				if ((x & 0xffff) != 0xffff)
					embed_width = (short) x;	/* width */
				x = fio.readShort();
				if ((x & 0xffff) != 0xffff)
					embed_length = x;	/* length */
				fio.readShort();	/* not used */
				fio.readShort();	/* not used */
				iocarec.setOffset(iocarec.getOffset() - 12);	/* iocarec for
																			 * offset
																			 * adjust */
			}
			// Data record: its body of length - 8 bytes is read whole into images, which grows if
			// needed.
			if (iocarec.getTag() == 0xd3ee7b00) {
				int segLen = iocarec.getOffset() - 8;
				if (segLen < 0 || embed_width <= 0 || embed_length < 0)
					return -3;
				if (segLen > images.length)
					images = new byte[segLen];
				// When the segment is too short for embed_length rows of padded bytes, rows are
				// bit-packed. A width divisible by 8 just caps the row count; otherwise normal is
				// set for repacking. Width 10 and a 20-byte segment allow 10 rows of 2 bytes, so a
				// length of 16 sets normal: 16 rows of 10 bits fill the 20 bytes.
				if (embed_length > (iocarec.getOffset() - 8)
						/ ((embed_width + 7) / 8)) {
					if (((embed_width % 8) == 0))
						embed_length = (iocarec.getOffset() - 8)
								/ ((embed_width + 7) / 8);
					else
						normal = 1;	/* cause of pad bits in each line */
				} else
					normal = 0;
				fio.readFully(images, 0, segLen);
				// A tile narrower than the page is placed row by row at its origin: tile row x
				// goes to page row spaces + x, starting at byte (count + 7) / 8, and a row that
				// would leave either buffer stops the copy.
				if (embed_width != img_len) {
					int tileRowBytes = embed_width / 8;
					for (x = 0; x < embed_length; x++) {
						record = (spaces + x) * ((img_len + 7) / 8)
								+ (count + 7) / 8;
						if (record < 0
								|| record + tileRowBytes > buf.length
								|| (x + 1) * tileRowBytes > images.length)
							break;
						for (y = 0; y < tileRowBytes; y++)
							buf[record + y] =
							images[y + x * tileRowBytes];
					}
				} else if (j < buf.length)
					System.arraycopy(images, 0, buf, j,
							Math.min(segLen, buf.length - j));
				// j marks where the next full-width segment is appended, so consecutive data
				// records form one continuous page.
				j = j + segLen;
			} else {
				if (iocarec.getOffset() >= 8)
					fio.seek(iocarec.getOffset() - 8, 1);
			}
			// The loop ends after the record tagged 0xd3a97b00 or at end of data.
			if (iocarec.getTag() == 0xd3a97b00
					|| fio.getStat() < 0)
				exit = true;
		} while (true);
		/* Invert the bilevel raster data */
		for (x = 0; x < _para_info.height * ((_para_info.width + 7) / 8); x++) {
			// Data bits are inverted over the full padded page before any row is written.
			buf[x] = (byte) (buf[x] ^ 0xFF);
		}
		y = 0;

		// d_index is the padded length of one output row.
		int d_index = SnbdUtil.size_for_long(_para_info.width, 1);
		byte[] data = new byte[d_index + 10];
		// Bits are read from buf in order and written into images, reused as a one-row buffer;
		// every embed_width bits the row is written as row j and cleared, so row boundaries need
		// not fall on byte edges.
		if (normal == 1) {
			i = 0;
			j = 0;
			int bit = 0x80; /* Convert sets of bits to full bytes */
			int mask = 0x80;
			count = 0;
			while (y < _para_info.height * ((_para_info.width + 7) / 8)) {
				if ((buf[y] & mask) != 0 && i < images.length) {
					images[i] = (byte) (images[i] | bit);
				}
				bit >>= 1;
				mask >>= 1;
				if (bit == 0) {
					bit = 0x80;
					i++;
				}
				if (mask == 0) {
					mask = 0x80;
					y++;
				}
				count++;
				if (count >= embed_width) {
					i = 0;
					bit = 0x80;
					snowbndObj.put_raster(images, j++, d_index);
					for (x = 0; x < d_index; x++)
						images[x] = 0;
					count = 0;
				}
			}
		} else
			// normal
			for (y = 0; y < _para_info.height; y++) {
				// Byte-aligned rows are copied from buf at a stride of (width + 7) / 8 bytes.
				System.arraycopy(buf, y * ((_para_info.width + 7) / 8), data, 0,
						d_index);
				snowbndObj.put_raster(data, y, d_index);
			}
		return 0;
	}

	/**
	 * JPEG object for four planes.
	 */
	static final int decodeFourJpegPlanes(byte[] rec_data, Snowbnd snowbndObj) {
		// Skip the file to the first SOI
		int work = -1;
		// rec_data holds four JPEG streams in a row, used as cyan, magenta, yellow and black
		// planes. Each is found by scanning for the 0xffd8 marker and then the next 0xffd9; the
		// slice runs from the first marker up to but not including the second. Each search resumes
		// where the last one ended, and each plane is decoded in its own Snowbnd.
		short j = 0;
		int start_of_first, end_of_first;	/* get info for first jpeg image */
		int start_of_second, end_of_second;	/* same for second jpeg image */
		int start_of_third, end_of_third;
		int start_of_fourth, end_of_fourth;
		do {
			work++;
			j = (short) ((short) ((short) (rec_data[work] & 0xff) << 8) | (short) (rec_data[work + 1] & 0xff));
		} while (j != (short) 0xffd8);
		start_of_first = work;
		do {
			work++;
			j = (short) ((short) ((short) (rec_data[work] & 0xff) << 8) | (short) (rec_data[work + 1] & 0xff));
		} while (j != (short) 0xffd9);
		end_of_first = work;
		byte[] temp_dat = new byte[end_of_first - start_of_first];
		System.arraycopy(rec_data, start_of_first, temp_dat, 0, end_of_first
				- start_of_first);
		Snowbnd cyanPlane = new Snowbnd();
		cyanPlane.IMG_decompress_bitmap(new DataInputStream(
				new ByteArrayInputStream(temp_dat)), 0);
		/* get second plane */
		do {
			work++;
			j = (short) ((short) ((short) (rec_data[work] & 0xff) << 8) | (short) (rec_data[work + 1] & 0xff));
		} while (j != (short) 0xffd8);
		start_of_second = work;
		do {
			work++;
			j = (short) ((short) ((short) (rec_data[work] & 0xff) << 8) | (short) (rec_data[work + 1] & 0xff));
		} while (j != (short) 0xffd9);
		end_of_second = work;
		temp_dat = new byte[end_of_second - start_of_second];
		System.arraycopy(rec_data, start_of_second, temp_dat, 0,
				end_of_second - start_of_second);
		Snowbnd magentaPlane = new Snowbnd();
		magentaPlane.IMG_decompress_bitmap(new DataInputStream(
				new ByteArrayInputStream(temp_dat)), 0);
		/* get third plane */
		do {
			work++;
			j = (short) ((short) ((short) (rec_data[work] & 0xff) << 8) | (short) (rec_data[work + 1] & 0xff));
		} while (j != (short) 0xffd8);
		start_of_third = work;
		do {
			work++;
			j = (short) ((short) ((short) (rec_data[work] & 0xff) << 8) | (short) (rec_data[work + 1] & 0xff));
		} while (j != (short) 0xffd9);
		end_of_third = work;
		temp_dat = new byte[end_of_third - start_of_third];
		System.arraycopy(rec_data, start_of_third, temp_dat, 0, end_of_third
				- start_of_third);
		Snowbnd yellowPlane = new Snowbnd();
		yellowPlane.IMG_decompress_bitmap(new DataInputStream(
				new ByteArrayInputStream(temp_dat)), 0);
		/* get k plane */
		do {
			work++;
			j = (short) ((short) ((short) (rec_data[work] & 0xff) << 8) | (short) (rec_data[work + 1] & 0xff));
		} while (j != (short) 0xffd8);
		start_of_fourth = work;
		do {
			work++;
			j = (short) ((short) ((short) (rec_data[work] & 0xff) << 8) | (short) (rec_data[work + 1] & 0xff));
		} while (j != (short) 0xffd9);
		end_of_fourth = work;
		temp_dat = new byte[end_of_fourth - start_of_fourth];
		System.arraycopy(rec_data, start_of_fourth, temp_dat, 0, end_of_fourth
				- start_of_fourth);
		Snowbnd blackPlane = new Snowbnd();
		blackPlane.IMG_decompress_bitmap(new DataInputStream(
				new ByteArrayInputStream(temp_dat)), 0);
		/* Combine the 4 planes and write them out */
		Dib dib = new Dib();
		// The 24-bit header takes its size from the cyan plane and carries no resolution.
		dib.header = new Dib_Head();
		dib.header.biSize = 40;	/* The size in bytes needed for the Bitmapinfo
								 * structure */
		dib.header.biWidth = cyanPlane.getWidth();
		dib.header.biHeight = cyanPlane.getHeight();
		dib.header.biPlanes = 1;	/* one plane */
		dib.header.biBitCount = 24;
		dib.header.biCompression = 0;
		dib.header.biXPelsPerMeter = (0);
		dib.header.biYPelsPerMeter = (0);
		dib.header.biClrUsed = 0;
		dib.header.biClrImportant = 0;
		dib.header.biSizeImage = SnbdUtil.size_for_long(dib.header.biWidth,
				dib.header.biBitCount)
				* dib.header.biHeight;
		int status = snowbndObj.set_header(dib);
		// Plane bytes are read at the padded stride of an 8-bit row, since each plane supplies one
		// byte per pixel.
		int row0_bytes = SnbdUtil.size_for_long(dib.header.biWidth,
				8);
		int row3_bytes = SnbdUtil.size_for_long(dib.header.biWidth,
				24);
		int byte_count = 0;
		byte[] data3 = new byte[row3_bytes];
		int R = 0;
		int G = 0;
		int B = 0;
		int K = 0;
		for (int y = 0; y < dib.header.biHeight; y++) {
			byte_count = row0_bytes * y;
			for (int x = 0; x < dib.header.biWidth; x++) {
				// Each channel is 255 minus its ink value minus black, clamped to 0..255: cyan 0
				// with black 40 gives red 215, while cyan 250 with black 40 gives -35, clamped to
				// 0.
				R = 255 - (cyanPlane.dis_dib.dib_ptr[byte_count + x] & 0xff);
				G = 255 - (magentaPlane.dis_dib.dib_ptr[byte_count + x] & 0xff);
				B = 255 - (yellowPlane.dis_dib.dib_ptr[byte_count + x] & 0xff);
				K = blackPlane.dis_dib.dib_ptr[byte_count + x] & 0xff;
				R = R - K;
				G = G - K;
				B = B - K;

				if (B < 0)
					B = 0;
				if (B > 255)
					B = 255;
				if (G < 0)
					G = 0;
				if (G > 255)
					G = 255;
				if (R < 0)
					R = 0;
				if (R > 255)
					R = 255;
				// Output pixels are stored blue, green, red.
				data3[x * 3] = (byte) B;
				data3[x * 3 + 1] = (byte) G;
				data3[x * 3 + 2] = (byte) R;
			}
			// Rows are written bottom-up: source row 0 becomes row biHeight - 1.
			status = snowbndObj.put_raster(data3, dib.header.biHeight - y - 1, row3_bytes);
		}
		// The four plane objects are released once their pixels are copied.
		cyanPlane.finalize();
		magentaPlane.finalize();
		yellowPlane.finalize();
		blackPlane.finalize();
		return status;
	}

	/**
	 * For JPEG Based strips
	 */
	static final int decodeJpegStrips(byte[] type, int strip_offset,
			Snowbnd snowbndObj, SnbdFileio fio, int tiff_if) {
		// The position is on the first record's 2-byte length, past any 'Z' prefix, and type holds
		// its first two data bytes. A first pass adds up record lengths to size dat, then a second
		// reads each body of length - 8 bytes into it; both follow records while the 6 bytes after
		// the length start with d3 ee 92.
		int data_length = 0;
		int strip_length = 0;
		byte[] b = new byte[8];
		strip_length = fio.readShort() & 0x0000FFFF;
		data_length = data_length + (strip_length);
		fio.readFully(b, 0, 6);
		do {
			int length = strip_length - 8;
			data_length = data_length + (length & 0xffff);
			// Skip the body and, when records carry a 'Z' prefix, that byte too, since tiff_if is
			// 1 then.
			fio.seek((length & 0xffff) + tiff_if, 1); /*
																				 * Take
																				 * in
																				 * account
																				 * offset
																				 */
			strip_length = fio.readShort() & 0x0000FFFF;
			b[0] = 0;
			fio.readFully(b, 0, 6);
		} while (fio.getStat() != -1
				&& b[0] == (byte) 0xd3
				&& b[1] == (byte) 0xee
				&& b[2] == (byte) 0x92);
		byte[] dat = new byte[data_length + 5000];
		fio.seek(strip_offset, 0);
		strip_length = fio.readShort() & 0x0000FFFF;
		b[0] = 0;
		fio.readFully(b, 0, 6);
		data_length = 0;
		do {
			int length = strip_length - 8;
			fio.readFully(dat, data_length, (short) length);
			data_length = data_length + (length & 0xffff);
			if (tiff_if != 0) /* records prefixed with 'Z' */
				fio.seek(1, 1);

			b[0] = 0;
			strip_length = fio.readShort() & 0x0000FFFF;
			fio.readFully(b, 0, 6);
		} while (fio.getStat() != -1
				&& b[0] == (byte) 0xd3
				&& b[1] == (byte) 0xee
				&& b[2] == (byte) 0x92);
		SnbdFileio imageFile = new SnbdFileio();
		imageFile.OS_open(new DataInputStream(new ByteArrayInputStream(dat)),
				0);
		int result = 0;
		// Dispatch on the first two data bytes; any other pair leaves result at 0 and decodes
		// nothing.
		if (type[0] == (byte) 0xFF && type[1] == (byte) 0xD8)	/* JPEG */
			result = jpeg.open_jpg(0, snowbndObj, imageFile);
		else if (type[0] == 0x49 && type[1] == 0x49)	/* TIFF */
			result = tiff.open_tiff(0, snowbndObj, imageFile);
		else if (type[0] == 0x4d && type[1] == 0x4d)	/* TIFF */
			result = tiff.open_tiff(0, snowbndObj, imageFile);
		imageFile.OS_close();
		return result;
	}

	/**
	 * Boxed form of countPages.
	 */
	public static final Integer get_ioca_pages(SnbdFileio fio) {
		return new Integer(countPages(fio));
	}

	/**
	 * Count pages
	 */
	static final int countPages(SnbdFileio fio) {
		// Walks record headers from the start, counting records tagged 0xd3a8af00, and returns at
		// least 1.
		int page_count = 0;
		byte[] img_info = new byte[9];
		IOCAREC iocarec = new IOCAREC();
		int bytes = 0;
		boolean tiff_if = false;

		fio.seek(0, 0);
		iocarec.offset = fio.readShort();
		// A stream starting 0x70 0x00 has no page records and counts as one page.
		if (iocarec.offset == (short) 0x7000) { /* only single page */
			return 1;
		}

		fio.seek(0, 0);
		iocarec.offset = (short) ((short) iocarec.offset & (short) 0xff00);
		// A high byte of 0x5a, the character 'Z', means each record carries a one-byte prefix.
		if (iocarec.offset == 0x5a00) /* records prefixed with 'Z' */
			tiff_if = true;
		else
			tiff_if = false;

		page_count = 0;
		do {
			if (tiff_if == true) {
				// With prefixes, a 9-byte read takes prefix and header; if the first byte is not
				// 'Z', the read is undone and redone as a plain 8-byte header.
				bytes = fio.readFully(img_info, 0, 9);
				iocarec.offset = (short) (((img_info[1] & 0xff) << 8) + (img_info[2] & 0xff));
				iocarec.tag = (((img_info[3] & 0xff) << 24)
						+ ((img_info[4] & 0xff) << 16)
						+ ((img_info[5] & 0xff) << 8) + (img_info[6] & 0xff));
				iocarec.tag_rest = (short) ((img_info[7] & 0xff) << 8 + (img_info[8] & 0xff));
				if (img_info[0] != (byte) 'Z') {
					fio.seek(-9, 1);
					img_info[0] = 0;
					img_info[1] = 0;
					bytes = fio.readFully(img_info, 0, 8);
					iocarec.offset = (short) (((img_info[0] & 0xff) << 8) + (img_info[1] & 0xff));
					iocarec.tag = (((img_info[2] & 0xff) << 24)
							+ ((img_info[3] & 0xff) << 16)
							+ ((img_info[4] & 0xff) << 8) + (img_info[5] & 0xff));
					iocarec.tag_rest = (short) ((img_info[6] & 0xff) << 8 + (img_info[7] & 0xff));
				}
			} else {
				img_info[0] = 0;
				img_info[1] = 0;
				bytes = fio.readFully(img_info, 0, 8);
				iocarec.offset = (short) (((img_info[0] & 0xff) << 8) + (img_info[1] & 0xff));
				iocarec.tag = (((img_info[2] & 0xff) << 24)
						+ ((img_info[3] & 0xff) << 16)
						+ ((img_info[4] & 0xff) << 8) + (img_info[5] & 0xff));
				iocarec.tag_rest = (short) ((img_info[6] & 0xff) << 8 + (img_info[7] & 0xff));
			}
			// A tag whose top byte is not 0xd3 means the position is off a record boundary. Bytes
			// are read singly up to the next 0xd3 (or 'Z' when prefixed), the position steps back
			// so that byte is read again, and offset 1 skips the length-based seek while the loop
			// continues.
			if ((iocarec.tag & 0xff000000) != 0xd3000000) { /* bad header */
				/* scan forward to the next record start */
				img_info[0] = 0;
				if (tiff_if == true) {
					while (img_info[0] != (byte) 'Z' && img_info[0] != (byte) 0xD3
							&& bytes != 0)
						bytes = fio.readFully(img_info, 0, 1);
				} else {
					while (img_info[0] != (byte) 0xD3 && bytes != 0)
						bytes = fio.readFully(img_info, 0, 1);
				}
				fio.seek(-1, 1);
				iocarec.offset = 1;
			}
			/* find out how many pages we have */
			if (iocarec.tag == 0xd3a8af00)
				page_count++;
			// A zero length cannot advance, so counting stops there.
			if (iocarec.offset == 0)
				break;
			if (iocarec.offset >= 8)
				fio.seek((iocarec.offset & 0xffff) - 8, 1); /* skip ioca */
		} while (fio.getStat() >= 0 && bytes != 0);
		if (page_count == 0)
			page_count = 1;
		return page_count;
	}

	@Override
	public byte[] extractText(Snowbnd snowbndObj,
			SnbdFileio fio, int pageNum, int[] length, int[] error, int options) {
		// Text extraction is not offered for this format: -7 is reported through error and null is
		// returned.
		error[0] = -7;
		return null;
	}

	/**
	 * Decompresses LZW IOCA component.
	 */
	static final int decodeLzwImage(byte[] data, Dib dib, Snowbnd snowbndObj) {
		// The whole LZW stream is decoded into image2 in one call, then rows are written. For
		// 32-bit data it holds four planes of width * height bytes, decoded as 4 * height rows of
		// row_bytes_out / 4 bytes, and each pixel gathers one byte per plane. For width 2 and
		// height 1, pixel 1 takes image2[1], [3], [5] and [7].
		int z;
		int status;
		int y;
		int offset;
		int row_bytes_out = (dib.header.biWidth * dib.header.biBitCount + 7) / 8;
		int image_size = row_bytes_out * dib.header.biHeight;
		byte[] image2 = new byte[image_size + 10];
		int chunk_size = (dib.header.biWidth * dib.header.biHeight);
		int two_chunks = (dib.header.biWidth * dib.header.biHeight) * 2;
		int three_chunks = (dib.header.biWidth * dib.header.biHeight) * 3;
		byte[] image = new byte[row_bytes_out + 1000 + chunk_size * 4];
		offset = 0;
		int planes = (dib.header.biBitCount == 32) ? 4 : 1;
		// image2 holds image_size + 10 bytes, room for all decoded rows.
		status = decodeLzwStrip(null, data, offset, 0, row_bytes_out / planes,
				image2, 0, (dib.header.biHeight * planes), 0);

		int images_off = 0;
		for (y = 0; y < dib.header.biHeight; y++) {
			if (dib.header.biBitCount != 32) {
				System.arraycopy(image2, images_off, image, 0, row_bytes_out);
				status = snowbndObj.put_raster(image, y, row_bytes_out);
			} else {	/* interleave the four planes */
				int s_index = 0;
				// Four output bytes per pixel, taken from the same offset in each plane.
				for (z = 0; s_index < row_bytes_out; z++) {
					image[s_index] =
					image2[(y * dib.header.biWidth) + z];
					image[s_index + 1] =
					image2[(y * dib.header.biWidth) + z + chunk_size];
					image[s_index + 2] =
					image2[(y * dib.header.biWidth) + z + two_chunks];
					image[s_index + 3] =
					image2[(y * dib.header.biWidth) + z + three_chunks];
					s_index += 4;
				}
				snowbndObj.put_raster(image, y, row_bytes_out);
			}
			images_off = images_off + row_bytes_out;
		}
		return status;
	}

	/**
	 * The basic LZW decode routine
	 *
	 * @param rec_data The data sent to decompress
	 * @param bit_offset Where to begin reading in rec_data
	 * @param row_bytes Used to calculate maximum number of bytes to read
	 * @param max_size The number of rows to decode
	 * @return The position reached in rec_data, or 0 if the data does not
	 *         start with a clear code
	 */
	static final int decodeLzwStrip(SnbdFileio fio,
			byte[] rec_data, int bit_offset, int image_start, int row_bytes,
			byte[] image, int start_offset, int max_size, int fillorder) {
		// Dictionary entries form linked lists: ch is an entry's last byte, prev the code of its
		// prefix (-1 for the 256 roots) and count its length. Codes start at 9 bits and grow to
		// 12; 0x100 resets the table, 0x101 ends a strip, and new entries start at 258.
		TABLEELEMENT[] dict = new TABLEELEMENT[4097];
		for (int i = 0; i < 4097; i++)
			dict[i] = new TABLEELEMENT();
		DECOMPSTRUCT jh = new DECOMPSTRUCT();
		int current_row = image_start;
		int image_offset = start_offset;
		jh.setBitsin(0);
		jh.setBp(bit_offset);
		jh.setCodesize(9);
		// The bit budget handed to lzw.getcode through jh covers max_size rows of row_bytes bytes,
		// e.g. 100 rows of 13 bytes give 10400 bits.
		jh.setBitsleft(max_size * row_bytes * 8);
		jh.setCsmask((1 << jh.getCodesize()) - 1);
		jh.setFillorder(fillorder);
		byte lastch = 0;
		int free_ent = 0;
		int oldcode = 0;
		int code = 0;
		// The data must open with a clear code; otherwise 0 is returned with nothing written.
		if (lzw.getcode(fio, rec_data, jh) != 0x100) { /* try it */
			return 0;
		}
		for (int i = 0; i < 256; i++) {
			dict[i].setCh((byte) i);
			dict[i].setCount(1);
			dict[i].setPrev(-1);
		}

		jh.setCodesize(9);
		jh.setCsmask((1 << jh.getCodesize()) - 1);
		free_ent = 258;
		int nextbits = 1 << jh.getCodesize();
		code = lzw.getcode(fio, rec_data, jh);
		// The first code after a clear is a single byte and is written as is.
		image[image_offset++] = (byte) code;
		oldcode = code;
		while (current_row < max_size) {
			code = lzw.getcode(fio, rec_data, jh);

			// End code: the reader returns to 9-bit codes and moves to the next byte boundary, and
			// a single zero byte there is skipped, so another strip can follow in the same buffer.
			if (code == 0x101) { // eof code
				jh.setCodesize(9);
				jh.setCsmask((1 << jh.getCodesize()) - 1);
				if (jh.getBitsin() != 0)
					jh.setBp(jh.getBp() + 1);
				jh.setBitsin(0);
				if (rec_data[jh.getBp()] == 0)
					jh.setBp(jh.getBp() + 1);
				continue;
			}
			if (code == 0x100) { // clear code
				for (int i = 0; i < 256; i++) {
					dict[i].setCh((byte) i);
					dict[i].setCount(1);
					dict[i].setPrev(-1);
				}
				jh.setCodesize((short) 9);
				jh.setCsmask((1 << jh.getCodesize()) - 1);
				free_ent = 258;
				nextbits = 1 << jh.getCodesize();
				code = lzw.getcode(fio, rec_data, jh);
				image[image_offset++] = (byte) code;
				oldcode = code;
				continue;
			}
			// With the table full, codes are read without being decoded until a clear code resets
			// it.
			if (free_ent >= 4096)
				continue;
			// The new entry is one byte longer than the previous code's string.
			dict[free_ent].setCount(dict[oldcode].getCount() + 1);
			// A known code's string is written backwards: the output position jumps ahead by its
			// length and the prev chain fills bytes from the end, so lastch ends as the string's
			// first byte, which completes the new entry.
			if (code < free_ent) {
				int dcode = code;
				image_offset = image_offset + dict[dcode].getCount();
				int fcount = image_offset - 1;
				while (dcode >= 0) {
					image[fcount] = dict[dcode].getCh();
					dcode = dict[dcode].getPrev();
					lastch = image[fcount];
					fcount--;
				}
				dict[free_ent].setCh(lastch);
				dict[free_ent].setPrev(oldcode);
			} else if (code == free_ent) {
				int dcode = oldcode;
				image_offset = image_offset + dict[free_ent].getCount();
				int fcount = image_offset - 2;

				while (dcode >= 0) {
					image[fcount] = dict[dcode].getCh();
					lastch = image[fcount];
					dcode = dict[dcode].getPrev();
					fcount--;
				}

				dict[free_ent].setCh(lastch);
				dict[free_ent].setPrev(oldcode);
				image[image_offset - 1] = lastch;
			} else {
				// A code beyond the next free entry cannot be decoded; decoding stops and the
				// current byte position is returned.
				return jh.getBp(); // invalid code
			}
			oldcode = code;
			free_ent++;
			// Progress is counted in whole rows of row_bytes, and decoding stops once max_size
			// rows are filled.
			current_row = image_offset / row_bytes;
			if ((current_row >= max_size))
				break;
			// Code width grows one entry early: with 9-bit codes nextbits is 512, so when free_ent
			// reaches 511 the width becomes 10 and nextbits 1024; at 12 bits the width stays
			// fixed.
			if (free_ent == (nextbits - 1)) {
				if (jh.getCodesize() != 12) {
					jh.setCodesize(jh.getCodesize() + 1);
				}
				jh.setCsmask((1 << jh.getCodesize()) - 1);
				nextbits <<= 1;
			}
		}
		// The returned position is one past the current byte.
		return jh.getBp() + 1;
	}
}
