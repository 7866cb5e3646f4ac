package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class gif_save {

    /**
     * Writes a complete single-image GIF: screen descriptor, color table, optional graphic control
     * extension, image descriptor, then the LZW raster and trailer. Returns 0 on success, -21 for
     * 24-bit input, -9 when any checked write falls short.
     */
    public static int save_gif_file(SnbdFileio fileio, Dib pDIB, Snowbnd pbnd) {
        if (pDIB.header.biBitCount == 24)
            return (-21); /* Can't save 24-bit in gif */

        GifScreenDescriptor asd = new GifScreenDescriptor();
        // Only the first six bytes are written; the array is larger than the "GIF87a"/"GIF89a"
        // signature needs.
        asd.signature = new byte[8];
        asd.signature[0] = 'G';
        asd.signature[1] = 'I';
        asd.signature[2] = 'F';
        asd.signature[3] = '8';

        /* 0x1000 in biClrUsed selects GIF89a output. */
        if ((pDIB.header.biClrUsed & 0x1000) != 0)
            asd.signature[4] = '9';
        else
            asd.signature[4] = '7';

        asd.signature[5] = 'a';

        // Width and height are truncated to 16 bits, so images wider or taller than 65535 pixels
        // wrap.
        asd.width = (short) pDIB.header.biWidth;

        asd.height = (short) pDIB.header.biHeight;

        // The low three bits give the global table size as 2^(n+1); 1-bit images get 0x87, a
        // 256-entry table, to match the 768 bytes written below. For 8-bit input 0x80|7 also gives
        // 256 entries.
        if (pDIB.header.biBitCount == 1)
            asd.flags = (byte) 0x87;
        else
            asd.flags = (byte) (0x80 | (pDIB.header.biBitCount - 1));

        asd.backgroundColor = (byte) 0;
        asd.aspectRatio = (byte) 0;

        // The header fields are little-endian, so the values are byte-swapped before writeShort.
        asd.width = SnbdUtil.img_byteswap(asd.width);
        asd.height = SnbdUtil.img_byteswap(asd.height);

        int bytes = 0;
        bytes += fileio.writeFully(asd.signature, 0, 6);
        bytes += fileio.writeShort(asd.width);
        bytes += fileio.writeShort(asd.height);
        bytes += fileio.writeByte(asd.flags);
        bytes += fileio.writeByte(asd.backgroundColor);
        bytes += fileio.writeByte(asd.aspectRatio);

        // Signature 6 + width 2 + height 2 + three single bytes = 13.
        if (bytes != 13)
            return (-9); /* Error writing to file. */

        byte[] color_array = new byte[768];
        int num_colors;

        // A 1-bit image writes a full 256-entry table with only black at index 0 and white at
        // index 1; the rest stays zero.
        if (pDIB.header.biBitCount == 1) {
            num_colors = 256;
            color_array[0] = 0;
            color_array[1] = 0;
            color_array[2] = 0;
            color_array[3] = (byte) 255;
            color_array[4] = (byte) 255;
            color_array[5] = (byte) 255;
        } else {
            // For 4-bit input this is 16 entries, 48 bytes, and pRgb must hold at least that many.
            num_colors = 1 << pDIB.header.biBitCount;

            int pos = 0;
            for (int i = 0; i != num_colors; i++) {
                color_array[pos++] = pDIB.pRgb[i].rgbRed;
                color_array[pos++] = pDIB.pRgb[i].rgbGreen;
                color_array[pos++] = pDIB.pRgb[i].rgbBlue;
            }
        }

        if (fileio.writeFully(color_array, 0, (3 * num_colors)) != 3 * num_colors)
            return (-9); /* Error writing to file. */

        /*
         * If the 89a option is set, add a graphic control extension block
         * with the color index taken from the low byte of biClrUsed.
         */
        if ((pDIB.header.biClrUsed & 0x1000) != 0) {
            GifGraphicControl gce = new GifGraphicControl();

            gce.flags = 0;
            gce.transparentIndex = 0;
            // These extension writes are not checked; a short write here is only caught by later
            // checks, if at all.
            fileio.writeByte((byte) 0x21);
            fileio.writeByte((byte) 0xF9);
            gce.blockSize = 4;
            // Flag bit 0 marks the transparent index as valid.
            gce.flags = 1;
            gce.delayTime = 0;
            gce.transparentIndex = (byte) (pDIB.header.biClrUsed & 0x00FF);

            fileio.writeByte(gce.blockSize);
            fileio.writeByte(gce.flags);
            fileio.writeShort(gce.delayTime);
            fileio.writeByte(gce.transparentIndex);
            fileio.writeByte((byte) 0);
        }

        // 44 is the image separator ','.
        if (fileio.writeByte((byte) 44) != 1) /* Write the image separator. */
            return (-9); /* Error writing to file. */

        GifImageDescriptor aid = new GifImageDescriptor();
        aid.left = 0;
        aid.top = 0;
        aid.width = (short) pDIB.header.biWidth;
        aid.height = (short) pDIB.header.biHeight;

        // The low byte is the LZW minimum code size and the high byte, after the byte swap,
        // becomes the packed field written after height. For 4-bit input the code size is 3, one
        // less than GIF expects for 16 colors; compressRaster adds 1 to it.
        if (pDIB.header.biBitCount == 1)
            aid.packedFields = 0x0807;
        else
            aid.packedFields = (short) (pDIB.header.biBitCount - 1 | pDIB.header.biBitCount << 8);

        // lzw_code_size is biBitCount - 1, or 7 for 1-bit images.
        int lzw_code_size = aid.packedFields & 0x00FF;

        bytes = 0;
        bytes += fileio.writeShort(SnbdUtil.img_byteswap(aid.left));
        bytes += fileio.writeShort(SnbdUtil.img_byteswap(aid.top));
        bytes += fileio.writeShort(SnbdUtil.img_byteswap(aid.width));
        bytes += fileio.writeShort(SnbdUtil.img_byteswap(aid.height));
        bytes += fileio.writeShort(SnbdUtil.img_byteswap(aid.packedFields));

        // Five 2-byte shorts = 10 bytes.
        if (bytes != 10)
            return (-9); /* Error writing to file. */

        int retval = compressRaster(pbnd, pDIB, fileio, pDIB.header.biWidth, pDIB.header.biHeight, lzw_code_size);
        if (retval < 0)
            return (-9); /* Error writing to file. */
        else
            return (0);
    }

    /*
     * Routine that is responsible for writing the compressed data. This is the
     * main routine that interfaces with the IO routines.
     */
    static int compressRaster(Snowbnd pbnd, Dib pDIB, SnbdFileio fileio, int xsize,
                              int ysize, int lzw_code_size) {
        // A 4096-entry trie: each node has its first child, next sibling and the last byte of the
        // string it stands for; -1 means none.
        LzwNode[] node_array = new LzwNode[4096]; /* child, sibling, suffix */
        for (int i = 0; i < 4096; i++) {
            node_array[i] = new LzwNode();
            node_array[i].child = -1;
            node_array[i].sibling = -1;
            node_array[i].suffix = -1;
        }
        DECOMPSTRUCT ds = new DECOMPSTRUCT();

        /*
         * The _outdata.bits_in variable is used when printing an output string
         * and writing the data to file in order to keep it at 253 bytes. The
         * _outdata contains the information necessary for writing out the GIF
         * raster data bit string.
         */
        byte[] byte_reverse = new byte[256]; /* to reverse out bit order. */
        /* change bit order */
        for (int i = 0; i != 256; i++)
            byte_reverse[i] = reverseBitOrder(i);
        // Holds one sub-block; flush_out drains it at 253 bytes, and a 12-bit code can add up to
        // two more bytes past that.
        byte[] _outdata = new byte[300]; /* default size of output chars. */

        int max_code;
        int min_size;
        short code = 0;
        int extra_slot;
        short slot;
        short prefix;
        short suffix;

        int num_in_bytes; /* Num. of raw bytes in bitstream. */
        int xcount;
        int ycount;
        int numbytes; /* Number of bytes written. */

        xcount = 0;
        ycount = 0;

        // For 4-bit input, 3 becomes 4; for 8-bit or 1-bit input, 7 becomes 8. The clear code is
        // then 1 << min_size, e.g. 256.
        min_size = (lzw_code_size & 7) + 1; /* in case its too large */
        max_code = 1 << min_size; /* clear code */
        slot = (short) (max_code + 2);
        extra_slot = max_code + 1; /* end-of-information code */
        num_in_bytes = 0;
        ds.setBitsin(0);
        ds.setCodesize((short) (min_size + 1));

        // When slot reaches this value plus 1, the code width grows by one bit.
        int bit_in_mask = 1 << ds.getCodesize(); /* Code adder */

        // Holds one scanline unpacked to one byte per pixel for 1-bit and 4-bit input.
        byte[] tempData = new byte[pDIB.header.biWidth + (4 * SnbdUtil.size_for_long(pDIB.header.biWidth,
                pDIB.header.biBitCount))];
        byte[] _outbuff = new byte[4 * SnbdUtil.size_for_long(pDIB.header.biWidth, pDIB.header.biBitCount)];
        byte[] scanPtr; /* ptr to next scanline data to output */

        /* Initialize the _outdata array. */
        SnbdUtil.Fmemset(_outdata, 0, 300);

        // Here xcount is the row number and ycount the column; the names are swapped relative to
        // their use.
        if (pDIB.header.biBitCount == 1 || pDIB.header.biBitCount == 4) {
            scanPtr = tempData;
            num_in_bytes = pbnd.get_save_raster(_outbuff, xcount, SnbdUtil.size_for_long(pDIB.header.biWidth, pDIB.header.biBitCount));

            if (num_in_bytes < 0)
                return (num_in_bytes);

            // The high nibble is the even pixel and the low nibble the odd pixel.
            if (pDIB.header.biBitCount == 4) {
                int i = 0;
                while (i != pDIB.header.biWidth) {
                    if ((i & 0x00000001) == 0x00000001)
                        tempData[i] = (byte) ((_outbuff[(i + xcount) >> 1]) & 0x0F);
                    else
                        tempData[i] = (byte) (((_outbuff[(i + xcount) >> 1]) >> 4) & 0x0F);
                    i++;
                }
            } else {
                // Bits are read from the most significant bit down, one pixel per bit.
                int i = 0x80;
                int j = 0;
                int k = 0;

                while (k != pDIB.header.biWidth) {
                    if ((_outbuff[j] & i) != 0)
                        tempData[k] = (byte) 1;
                    else
                        tempData[k] = (byte) 0;

                    i = (i >> 1); /* Do next iteration. */

                    if (i == 0) {
                        i = 0x80;
                        j++; /* Bump temp string index. */
                    }
                    k++;
                }
            }
        } else {
            // 8-bit rows are used as read, one byte per pixel.
            scanPtr = _outbuff;
            num_in_bytes = pbnd.get_save_raster(_outbuff, xcount, SnbdUtil.size_for_long(pDIB.header.biWidth, pDIB.header.biBitCount));

            if (num_in_bytes < 0)
                return (num_in_bytes);
        }

        // The stream opens with a clear code.
        if (flush_out(_outdata, (short) max_code, ds, fileio, byte_reverse) < 0)
            return (-9);

        /* Init prefix to first raster byte. */
        prefix = (short) (scanPtr[ycount++] & 0xff);

        while (xcount < ysize) {


            suffix = (short) (scanPtr[ycount++] & 0xff);

            // At the end of a row the next row is loaded into the same buffers, so scanPtr keeps
            // pointing at fresh data.
            if (ycount == pDIB.header.biWidth) {
                xcount++;

                if (xcount < ysize) {
                    // The 4-bit unpack here drops the xcount offset used for the first row; that
                    // offset was 0 there, so both index the same.
                    num_in_bytes = pbnd.get_save_raster(_outbuff, xcount, SnbdUtil.size_for_long(pDIB.header.biWidth, pDIB.header.biBitCount));

                    if (num_in_bytes < 0)
                        return (num_in_bytes);

                    if (pDIB.header.biBitCount == 4) {
                        int i = 0;
                        while (i != pDIB.header.biWidth) {
                            if ((i & 0x00000001) == 0x00000001)
                                tempData[i] = (byte) (_outbuff[i >> 1] & 0x0F);
                            else
                                tempData[i] = (byte) ((_outbuff[i >> 1] >> 4) & 0x0F);
                            i++;
                        }
                    } else if (pDIB.header.biBitCount == 1) {
                        int i = 0x80;
                        int j = 0;
                        int k = 0;

                        while (k != pDIB.header.biWidth) {
                            if ((_outbuff[j] & i) != 0)
                                tempData[k] = (byte) 1;
                            else
                                tempData[k] = (byte) 0;

                            i = (i >> 1); /* Do next iteration. */

                            if (i == 0) {
                                i = 0x80;
                                j++; /* Bump temp string index. */
                            }
                            k++;
                        }
                    }
                } else {
                    xcount++;
                }

                ycount = 0;
            }

            // A negative result is the negated last sibling, or -1 when the prefix has no
            // children; add_to_match relies on that encoding.
            code = find_match(prefix, suffix, node_array);

            /* if match, prefix = new longer string and loop again */
            if (code >= 0) {
                prefix = (short) code;
            } else { /* No match, output prefix and will start over */
                if (flush_out(_outdata, prefix, ds, fileio, byte_reverse) < 0)
                    return (-9);

                /* and enter new prefix in table */
                slot = add_to_match(code, prefix, suffix, slot, node_array);

                if (slot == bit_in_mask + 1) {
                    // Past 12 bits a clear code is sent and the table is reset.
                    if (ds.getCodesize() != 12)
                        ds.setCodesize((short) (ds.getCodesize() + 1));
                    else { /* this could be a table clear */
                        if (flush_out(_outdata, (short) max_code, ds, fileio, byte_reverse) < 0)
                            return (-9);

                        ds.setCodesize((short) (min_size + 1));
                        slot = (short) (max_code + 2);

                        // Only the links are cleared; the slots are reused from max_code + 2.
                        for (int i = 0; i < 4096; i++) {
                            node_array[i].child = -1;
                            node_array[i].sibling = -1;
                            node_array[i].suffix = -1;
                        }
                    }
                    bit_in_mask = 1 << ds.getCodesize();

                    // At 12 bits the limit is held at 4080, so the clear happens before 4096 slots
                    // are used up.
                    if (bit_in_mask == 4096)
                        bit_in_mask = 4080;
                }
                prefix = suffix; /* reset prefix, same char, but reset */
            }
        }

        /* Output the pending prefix. */
        if (flush_out(_outdata, prefix, ds, fileio, byte_reverse) < 0)
            return (-9);

        /* Flush out the last code. */
        if (flush_out(_outdata, extra_slot, ds, fileio, byte_reverse) < 0)
            return (-9);

        // * Go ahead and write the final GIF code bits out.
        num_in_bytes = ds.getBitsin() >> 3;
        // A partial last byte still holds code bits and must be written.
        if ((ds.getBitsin() & 0x7) != 0)
            num_in_bytes++; /* Make sure we get every bit. */

        // Codes are packed MSB-first in the buffer, so every byte is bit-reversed before it is
        // written.
        for (int i = 0; i != num_in_bytes; i++)
            _outdata[i] = byte_reverse[_outdata[i] & 0x00ff];

        /* Write the number of bytes to follow. */
        numbytes = fileio.writeByte((byte) num_in_bytes);
        if (numbytes != 1) {
            return (-9);
        }

        /* Write the blocks of LZW GIF data. */
        numbytes = fileio.writeFully(_outdata, 0, num_in_bytes);

        if (numbytes != num_in_bytes)
            return (-9);

        /* Write the final 0 byte. */
        numbytes = fileio.writeByte((byte) 0);

        // The zero-length sub-block ends the image data; 59 (';') is the GIF trailer.
        if (numbytes != 1)
            return (-9);

        numbytes = fileio.writeByte((byte) 59);
        if (numbytes != 1)
            return (-9);

        return (0);
    }

    /*
     * Routine that checks the output byte array, and if it holds 253 or more
     * complete bytes, writes them to the file as one data sub-block.
     */
    static int flush_out(byte[] outs, int code, DECOMPSTRUCT ds, SnbdFileio fileio, byte[] byte_reverse)

    {
        short tcode = (short) code;

        int rc;
        int outcnt;
        int temp_val;
        short rev_code;
        int i;

        // Flushes 253 or more full bytes as one sub-block, then carries the partial last byte to
        // the front.
        if ((ds.getBitsin() >> 3) >= 253) {
            /* Put a block size in the output stream. */
            outcnt = ds.getBitsin() >> 3;

            /* Write the reversed order of the bits. */
            for (i = 0; i != outcnt; i++)
                outs[i] = byte_reverse[outs[i] & 0x00ff];

            rc = fileio.writeByte((byte) outcnt);
            if (rc != 1)
                return (-9);

            rc = fileio.writeFully(outs, 0, outcnt);
            if (rc != outcnt)
                return (-9);

            /* Clear the output buffer (already wrote it out). */
            SnbdUtil.Fmemset(outs, 0, outcnt);

            // Only bits modulo 8 remain, so the offset becomes the bit position inside outs[0].
            outs[0] = (byte) (outs[outcnt] & 0xff00 >> (ds.getBitsin() & 7));
            ds.setBitsin(ds.getBitsin() & 7);
        }

        /* Output the code. */
        /* Start by putting code in correct location */
        temp_val = ds.getBitsin() >> 3;  /* the location in table */

        // The code is reversed to its width and then packed into the high bits. For example, a
        // 9-bit code reversed and shifted by 7 places its first bit at bit 15.
        rev_code = reverseCodeBits(tcode, ds.getCodesize(), byte_reverse);

        /* Handle first seven bits, or rest of code */
        outs[temp_val] |= (byte) ((rev_code << (16 - ds.getCodesize())) >> ((ds.getBitsin() & 7) + 8));
        temp_val++;

        i = 8 - (ds.getBitsin() & 7);
        outs[temp_val] = (byte) ((rev_code << (16 - ds.getCodesize() + i)) >> 8);
        i += 8;

        // Only wide codes that start late in a byte span three bytes.
        if (i < ds.getCodesize()) {
            /* Handles 8-12 bit codes. */
            temp_val++;
            outs[temp_val] = (byte) ((rev_code << (16 - ds.getCodesize() + i)) >> 8);
        }

        ds.setBitsin((short) (ds.getBitsin() + ds.getCodesize()));

        return (0);
    }

    /* Reverses the order of the low num_bits bits of code. */
    static short reverseCodeBits(short code, int num_bits, byte[] byte_reverse) {
        short retcode = code;

        // Widths outside 4..12 are returned unchanged.
        if (num_bits == 4)
            retcode = (short) ((retcode << 3 & 8) | (retcode << 1 & 4) | (retcode >> 3 & 1) | (retcode >> 1 & 2));
        else if (num_bits == 5)
            retcode = (short) ((retcode << 4 & 0x10) | (retcode << 2 & 8) | (retcode >> 4 & 1) | (retcode >> 2 & 2) | (retcode & 4));
        else if (num_bits == 6)
            retcode = (short) ((retcode << 5 & 0x20) | (retcode << 3 & 0x10) | (retcode << 1 & 8) | (retcode >> 5 & 1) | (retcode >> 3 & 2) | (retcode >> 1 & 4));
        else if (num_bits == 7)
            retcode = (short) ((retcode << 6 & 0x40) | (retcode << 4 & 0x20) | (retcode << 2 & 0x10) | (retcode >> 6 & 1) | (retcode >> 4 & 2) | (retcode >> 2 & 4) | (retcode & 8));
        else if (num_bits == 8)
            retcode = (short) (byte_reverse[retcode & 0xFF] & 0xFF);
        else if (num_bits == 9)
            retcode = (short) ((retcode << 8 & 0x100) | (retcode << 6 & 0x80) | (retcode << 4 & 0x40) | (retcode << 2 & 0x20) | (retcode >> 8 & 1) | (retcode >> 6 & 2) | (retcode >> 4 & 4) | (retcode >> 2 & 8) | (retcode & 0x10));
        else if (num_bits == 10)
            retcode = (short) ((retcode << 9 & 0x200) | (retcode << 7 & 0x100) | (retcode << 5 & 0x80) | (retcode << 3 & 0x40) | (retcode << 1 & 0x20) | (retcode >> 9 & 1) | (retcode >> 7 & 2) | (retcode >> 5 & 4) | (retcode >> 3 & 8) | (retcode >> 1 & 0x10));
        else if (num_bits == 11)
            retcode = (short) ((retcode << 10 & 0x400) | (retcode << 8 & 0x200) | (retcode << 6 & 0x100) | (retcode << 4 & 0x80) | (retcode << 2 & 0x40) | (retcode >> 10 & 1) | (retcode >> 8 & 2) | (retcode >> 6 & 4) | (retcode >> 4 & 8) | (retcode >> 2 & 0x10) | (retcode & 0x20));
        else if (num_bits == 12)
            retcode = (short) ((retcode << 11 & 0x800) | (retcode << 9 & 0x400) | (retcode << 7 & 0x200) | (retcode << 5 & 0x100) | (retcode << 3 & 0x80) | (retcode << 1 & 0x40) | (retcode >> 11 & 1) | (retcode >> 9 & 2) | (retcode >> 7 & 4) | (retcode >> 5 & 8) | (retcode >> 3 & 0x10) | (retcode >> 1 & 0x20));

        return (retcode);
    }

    /**
     * Links the new slot either as the first child of prefix (code == -1) or as the sibling of the
     * node -code, and returns the next free slot.
     */
    static short add_to_match(short code, short prefix, short suffix, short slot, LzwNode[] node_array) {
        if (code == -1)
            node_array[prefix].child = slot;
        else
            node_array[-code].sibling = slot;

        // Slots at 4096 or above are counted but not stored.
        if (slot < 4096)
            node_array[slot].suffix = (byte) suffix;

        return (++slot);
    }

    static short find_match(short prefix, short suffix, LzwNode[] node_array) {
        short tmp_ent;
        short tmp_last = -1;

        /* No match was found and prefix is empty */
        if ((tmp_ent = node_array[prefix].child) < 0)
            return (-1);

        do {
            // Suffixes are compared as bytes, so only values 0..255 can be told apart.
            if (node_array[tmp_ent].suffix == (byte) suffix)
                return (tmp_ent);

            tmp_last = tmp_ent;
        } while ((tmp_ent = node_array[tmp_ent].sibling) >= 0);

        // The negated last node lets the caller append a sibling; node 0 gives 0, which is taken
        // as a match.
        return (short) -tmp_last;
    }
    
    /* Reverses the bit order of a byte. */
    static byte reverseBitOrder(int value)
    {
        return (byte) (
                 (value << 7) & 0x80 |
                 (value << 5) & 0x40 |
                 (value << 3) & 0x20 |
                 (value << 1) & 0x10 |
                 (value >> 7) & 0x01 |
                 (value >> 5) & 0x02 |
                 (value >> 3) & 0x04 |
                 (value >> 1) & 0x08
            );
    }
}
