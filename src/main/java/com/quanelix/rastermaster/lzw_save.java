/*
 * Writes a Dib as a little-endian TIFF with LZW compression. save_tiff_file_lzw either reuses a
 * TIFF header already at the start of out or writes a new one, then has tif_save.writeIfd write
 * the directory. compressStrip pulls each row from ctrl and encodes the whole image as one strip,
 * and the strip's byte count is then patched back into the directory. The encoder keeps its string
 * table in a SampleFlags array handled by findEntry, addEntry and resetCodeTable, and packs
 * variable-width codes into a byte buffer through writeCode.
 */
package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class lzw_save {
    /**
     * Returns 0 on success. It returns -3 when an existing header cannot be read, -9 when a new
     * header cannot be written, or the first negative result from writeIfd or compressStrip.
     */
    public static int save_tiff_file_lzw(SnbdFileio out, Dib image, Snowbnd ctrl) {
        TIFFSTRUCT tiffstruct = null;
        IntRect oneRect = tif_save.createHeaderRect();
        int scanlineWidth = image.header.biWidth;
        int scanlineCount = image.header.biHeight;
        int bufferWidth = SnbdUtil.size_for_long(image.header.biWidth, image.header.biBitCount);
        ScanRange aRange = new ScanRange();
        aRange.startRow = 0;
        int test = 0;
        int write_pos = 0;
        int hitEOF = 0;
        // The first eight bytes are read into a ScanRange used only as scratch for the header
        // fields: byte-order mark, magic number and first directory offset.
        aRange.startRow = out.readShort();
        aRange.endRow = out.readShort();
        aRange.total = out.readInt();
        // A positive getStat sets hitEOF to 8, and the new-header branch then seeks back that far
        // before writing over the bytes just read.
        if ((hitEOF = out.getStat()) <= 0) {
            hitEOF = 0;
        } else {
            hitEOF = 8;
        }
        aRange.total = SnbdUtil.img_byteswap(aRange.total);

        // the file already starts with a TIFF header
        if (aRange.startRow == 0x4949) {
            // total holds the byte-swapped directory offset; the existing header is read from
            // there, and its result is passed on to writeIfd.
            out.seek(aRange.total, 0);
            test = tif_save.readExistingHeader(out, aRange.total, aRange.startRow);
            if (test < 0) {
                return -3;
            }

        } else {
            if (hitEOF > 0) {
                out.seek(-hitEOF, 1);
            }
            test = 0;
            // The new header holds the little-endian mark 0x4949, magic 42 and the first directory
            // at offset 8. endRow and total are swapped to little-endian order, while the mark
            // reads the same in either order.
            aRange.startRow = 0x4949;
            aRange.endRow = 0x002A;
            aRange.total = 8;
            aRange.endRow = SnbdUtil.img_byteswap(aRange.endRow);
            aRange.total = SnbdUtil.img_byteswap(aRange.total);
            out.writeShort(aRange.startRow);
            out.writeShort(aRange.endRow);
            write_pos = out.writeInt(aRange.total);
            if (write_pos != 4) {
                return -9;
            }
        }

        int record_width = (image.header.biWidth * image.header.biBitCount + 7) / 8;

        int filelength = 0;
        int write_ret = 0;
        int result = 0;
        // 5 is the TIFF compression code for LZW. As used below, writeIfd fills oneRect: top is
        // the strip's start offset, and left is the file position of the strip byte count to
        // patch.
        write_ret = tif_save.writeIfd(out, image, 5, test, oneRect);
        if (write_ret < 0) {
            return write_ret;
        }

        SampleFlags[] cts = createCodeTable();
        result = compressStrip(image, out, 0, image.header.biWidth, image.header.biHeight, 0, ctrl, cts);
        freeCodeTable(cts);
        if (result < 0) {
            return result;
        }
        // The strip byte count is known only after compression; for example, data from offset 200
        // to file length 5200 patches in 5000, swapped. The stream is then left at the end of the
        // file.
        filelength = out.filelength();
        result = filelength - oneRect.top;
        out.seek(oneRect.left, 0);
        out.writeInt(SnbdUtil.img_byteswap(result));
        out.seek(filelength, 0);
        oneRect = null;
        return 0;
    }

    /**
     * Encodes imageHeight rows from row startRow, taking bytesPerLine bytes from offset startAt of
     * each padded row, as one LZW stream that opens with CLEAR_CODE and closes with EOD_CODE. It
     * returns 0, -9 on a write failure, or a negative get_save_raster result.
     */
    static int compressStrip(
            Dib image, SnbdFileio out, int startAt, int numberOfLines, int imageHeight, int startRow, Snowbnd ctrl, SampleFlags[] cts) {
        ShortPair cbits = new ShortPair();
        resetCodeTable(cts);
        // len is the padded row length from size_for_long. bytesPerLine is the unpadded byte count
        // for the listed depths (for example, 1-bit width 100 gives 13) and stays 0 for any other
        // depth.
        int len = SnbdUtil.size_for_long(image.header.biWidth, image.header.biBitCount);
        int endline = numberOfLines;
		int bytesPerLine = 0;
        if (image.header.biBitCount == 1) {
            bytesPerLine = (image.header.biWidth + 7) / 8;
        } else if (image.header.biBitCount == 4) {
            bytesPerLine = (image.header.biWidth + 1) / 2;
        } else if (image.header.biBitCount == 8) {
            bytesPerLine = image.header.biWidth;
        } else if (image.header.biBitCount == 16) {
            bytesPerLine = image.header.biWidth * 2;
        } else if (image.header.biBitCount == 24) {
            bytesPerLine = image.header.biWidth * 3;
        } else if (image.header.biBitCount == 32) {
            bytesPerLine = image.header.biWidth * 4;
        }
        // next is the next free code, since 256 and 257 are reserved; cbits.high is the bit
        // position in wbuf and cbits.low the current code width.
        int height = imageHeight;
        int next = 258;
        cbits.high = (short) (0);
        cbits.low=(short)9;
        int currentMax = 1 << cbits.low;
        int cast = 0;
        byte[] old = new byte[len * 6];
        byte[] buf = new byte[len * 6];
        byte[] wbuf = new byte[2100];
        SnbdUtil.Fmemset(wbuf, (byte) 0, 2000);
         
    	short gotten = 0;
        int so = startRow;
        int pos = 0;
        /* Read in the first record */
        int firstRead = ctrl.get_save_raster(buf, so, len);
        if (firstRead < 0) {
            return firstRead;
        }

        // 24-bit rows swap the first and third byte of each pixel (DIB BGR into RGB), 16-bit rows
        // swap each byte pair, and 32-bit rows with biCompression 200 swap bytes 0 and 2.
        if (image.header.biBitCount == 24) {
            for (int ix = 0; ix < len; ix += 3) {
                gotten = buf[ix + 2];
                buf[ix + 2] = buf[ix];
                buf[ix] = (byte) (gotten);
            }

        } else if (image.header.biBitCount == 16) {
            for (int ix = 0; ix < len; ix += 2) {
                gotten = buf[ix + 1];
                buf[ix + 1] = buf[ix];
                buf[ix] = (byte) (gotten);
            }
        }
        if (image.header.biCompression == 200 && image.header.biBitCount == 32) {
            for (int ix = 0; ix < len; ix += 4) {
                gotten = buf[ix + 2];
                buf[ix + 2] = buf[ix];
                buf[ix] = (byte) (gotten);
            }
        }
        System.arraycopy(buf, startAt, old, 0, bytesPerLine);
		if (writeCode(wbuf, (short) lzw.CLEAR_CODE, cbits, out) < 0) {
            return -9;
        }
        // search is the code of the longest string matched so far, starting as the first byte.
        short search = (short)((short) (old[pos++])&0xFF);
        while (so < (height + startRow)) {
            // The next byte is taken before the row check, so the last byte of a row is consumed
            // before the following row is loaded into old and pos restarts at 0.
            cast = old[pos++];
            cast = (short) (cast & 0xFF);
            if (pos >= bytesPerLine) {
                so += 1;
                if (so < (height + startRow)) {
                    int errCode; 
                    if ((errCode = ctrl.get_save_raster(buf, so, len)) < 0) {
                        return errCode;
                    }

                    if (image.header.biBitCount == 24) {
                        for (int ix = 0; ix < len; ix += 3) {
                            gotten = buf[ix + 2];
                            buf[ix + 2] = buf[ix];
                            buf[ix] = (byte) (gotten);
                        }

                    } else if (image.header.biBitCount == 16) {
                        for (int ix = 0; ix < len; ix += 2) {
                            gotten = buf[ix + 1];
                            buf[ix + 1] = buf[ix];
                            buf[ix] = (byte) (gotten);
                        }
                    }

                    if (image.header.biCompression == 200 && image.header.biBitCount == 32) {
                        for (int ix = 0; ix < len; ix += 4) {
                            gotten = buf[ix + 2];
                            buf[ix + 2] = buf[ix];
                            buf[ix] = (byte) (gotten);
                        }
                    }
                }
                
                System.arraycopy(buf, startAt, old, 0, bytesPerLine);
                pos = 0;
            }

            // If search plus this byte is already in the table, the match is extended. Otherwise
            // search is emitted, the new string is added and matching restarts from this byte; on
            // a miss, gotten holds -1 or the negated last child, which addEntry uses to link the
            // new code.
            gotten = findEntry(search, (short)cast, cts);
            if (gotten >= 0) {
                search = gotten;
            } else {
                if (writeCode(wbuf, search, cbits, out) < 0) {
                    return -9;
                }

                next = addEntry(gotten, search, (short) (cast),(short) next, cts);
                // After a clear, the 254th emitted code makes next 512, so from the 255th code on
                // widths are 10 bits, the same point at which lzw.decodeLzwStrip widens. At 12
                // bits, a full table instead gets a 12-bit CLEAR_CODE and restarts at 9 bits.
                if (next >= currentMax) {
                    if (cbits.low != 12) {
                        cbits.low++;
                    } else {
                        if (writeCode(wbuf, (short) lzw.CLEAR_CODE, cbits, out) < 0) {
                            return -9;

                        }

                        cbits.low = 9;
                        next = 258;
						resetCodeTable(cts);
                    }

                    currentMax = 1 << cbits.low;
                    // The 12-bit limit is lowered to 4080, so the table is cleared before all 4096
                    // codes are used.
                    if (currentMax == 4096) {
                        currentMax = 4080;
                    }
                }

                search = (short)cast;

            }
        }

        // The last match is flushed. If counting its entry reaches the limit, EOD_CODE goes out
        // one bit wider, matching where the decoder widens after reading that code.
        gotten = (short) writeCode(wbuf, search, cbits, out);
        if (gotten < 0) {
            return -9;

        } else if (++next == currentMax && cbits.low != 12) {
            cbits.low++;
        }

        writeCode(wbuf, (short) lzw.EOD_CODE, cbits, out);

        if (gotten < 0) {
            return -9;

        }

        // Remaining bits are flushed as whole bytes, rounded up; for example, cbits.high 21 writes
        // 3 bytes.
        pos = 0;
        pos = cbits.high >> 3;
        if ((cbits.high & 7) != 0) {
            pos = pos + 1;
        }

        if ((out.writeFully(wbuf, 0, pos)) != pos) {
            return -9;

        }
        return (0);

    }

    /* Appends a code of cbits.low bits at bit position cbits.high, flushing full bytes once 1000 are buffered. */
    static int writeCode(byte[] wbuf, short code, ShortPair cbits,

            SnbdFileio out) {
        int pos = 0;
        // Once 1000 full bytes are buffered they are written out. A partial byte moves to wbuf[0]
        // keeping only its top cbits.high bits (offset 3 masks with 0xE0), and bytes 1 to 1000 are
        // zeroed, because new bits are ORed into the current byte.
        if ((cbits.high >> 3) >= 1000) {
            pos = cbits.high >> 3;
            if ((out.writeFully(wbuf, 0, pos)) != pos) {
                return -9;

            }

            cbits.high &= 7;
            if (cbits.high != 0) {
                wbuf[0] = wbuf[pos];
                wbuf[0] = (byte) (wbuf[0] & (0xff00 >> cbits.high));
            } else {
                wbuf[0] = (byte) (0);
            }

            for(pos=1;pos<1001;pos++)
            {
				wbuf[pos]=(byte)0;

			}

        }
        pos = cbits.high >> 3;
        int numberOfBits = cbits.high & 7;
        // The code is aligned to the top of 16 bits, then shifted so its first bit lands at the
        // free offset of the current byte. For example, width 9, offset 3 and code 256 give 0x10,
        // the fourth bit from the top.
        int cl = code << (16 - cbits.low) >>(8 + numberOfBits);                
        wbuf[pos++] |= cl;
        // The following byte is assigned rather than ORed. A third byte is written only when the
        // code still has bits left; for example, width 12 starting at offset 7 spans 1 + 8 + 3
        // bits.
        int shift = 8 - (cbits.high & 7);
        wbuf[pos] = (byte) (code << (16 - cbits.low + shift) >> 8);
		shift += 8;
        if (shift < cbits.low) {
			pos += 1;
            wbuf[pos] = (byte) (code << (16 - cbits.low + shift) >> 8);
        }

        cbits.high += cbits.low;
        return 0;
    }

   /**
    * Allocates 4197 slots but fills only the first 4097, codes 0 to 4096, which is the range
    * resetCodeTable clears.
    */
   static SampleFlags[] createCodeTable()
   {
	SampleFlags[] cts = new SampleFlags[4197];
	for (int ix = 0; ix < 4097; ix++) {
            cts[ix] = new SampleFlags();
        }
	return cts;
    }

    static void freeCodeTable(SampleFlags[] cts)
    {
		 cts = null;
	 }
 /**
  * Adds code nextpos for the string prev + chin and returns nextpos + 1. The table is a child and
  * sibling tree: sampleX is a code's first child, sampleY its next sibling and mode its appended
  * byte. A nextentry of -1 from findEntry makes the code prev's first child; otherwise it is
  * linked after the sibling -nextentry.
  */
 static short addEntry(short nextentry, short prev, short chin, short nextpos, SampleFlags[] cts)
   {
	if (nextentry == -1) {
            cts[(prev)].sampleX = (nextpos);
        } else {
            cts[(-nextentry)].sampleY = (nextpos);

        }
        if (nextpos < 4096) {
            cts[(nextpos)].mode = (byte) (chin);

        }
        nextpos++;
        return (nextpos);
  }

   /**
    * Searches prev's children for byte chin and returns the matching code. On a miss it returns -1
    * if prev has no children, and otherwise the negated last child; new codes start at 258, so a
    * negated child never equals -1.
    */
   static short findEntry(short prev, short chin, SampleFlags[] cts)
   {
		short search = cts[(prev)].sampleX;
        if (search < 0) {
            return (- 1);

        }

        short lastval;
        do {
            if (cts[(search)].mode == (byte)chin) {
                return (search);
            }

            lastval = search;

            search = cts[(search)].sampleY;
            if (search < 0) {
                return (short) (-lastval);

            }

       /* NOTREACHED */        } while (search >= 0);
        return search;
    }

	 /**
	  * Marks every code as having no child, no sibling and no byte; this runs at the start of each
	  * strip and after each 12-bit clear.
	  */
	 static void resetCodeTable(SampleFlags[] cts) {
       for (int ix = 0; ix < 4097; ix = ix + 1) {
            (cts)[ix].sampleX = -1;
            (cts)[ix].sampleY = -1;
            (cts)[ix].mode = -1;
        }
    }
}
