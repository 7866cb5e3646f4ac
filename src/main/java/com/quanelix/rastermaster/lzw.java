/*
 * Decodes LZW-compressed TIFF strips into rows. decodeLzwStrip pulls variable-width codes from
 * getcode, which keeps its bit position in a DECOMPSTRUCT and refills the caller's input buffer
 * from the stream. Strings are rebuilt from tiffstruct.table, which allocateTable must create
 * before any decode. Decoded bytes collect in outBuffer, and each full row of width bytes is
 * passed to tiff.emit_row.
 */
package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class lzw {
    public static final int MAXBITS = 12;
    public static final int EOD_CODE = 257;
    public static final int CLEAR_CODE = 256;

    /**
     * Decodes one strip of size rows starting at row startline. The first code must be CLEAR_CODE,
     * or the result is -3. It returns 1 once size rows are emitted or EOD_CODE arrives. It returns
     * -3 for a code that is out of range or would overflow outBuffer, including a -12 read
     * failure, and returns any negative emit_row result from the main loop.
     */
    static final int decodeLzwStrip(
            SnbdFileio in, byte[] inBuffer, int startline, int width, byte[] outBuffer, int size, Snowbnd ctrl, TIFFSTRUCT tiffstruct)
            {
        byte lastChar = 0;
        DECOMPSTRUCT d = new DECOMPSTRUCT();
        int index = startline;
        int count = 0;
        int prev = 0;
        d.setBitsin(0);
        d.setCodesize(9);
        d.setBitsleft(0);
        d.setCsmask((1 << d.getCodesize()) - 1);
        d.setFillorder(tiffstruct.getFill_order());
        d.setBp(0);
        int mycode = getcode(in, inBuffer, d);
        if (mycode == 256) {


            // Entries 0 to 255 are the single bytes. Each entry stores its last byte (ch), its
            // string length (count) and its prefix code (prev, where -1 ends the chain); codes 256
            // and 257 are reserved, so new entries start at 258.
            for (int x = 0; x < 256; x++) {
                tiffstruct.table[x].setCh((byte) x);
                tiffstruct.table[x].setCount(1);
                tiffstruct.table[x].setPrev(-1);
            }
            int nextentry = 258;
            d.setCodesize(9);
            d.setCsmask((1 << d.getCodesize()) - 1);
            int maxcode = 1 << d.getCodesize();
            mycode = getcode(in, inBuffer, d);
            // The first code after a clear must be a literal byte, and it adds no table entry.
            if (mycode < 0 || mycode > 255 || count >= outBuffer.length) {
                return -3;
            }
            outBuffer[count++] = (byte) mycode;
            prev = mycode;
            while ((mycode = getcode(in, inBuffer, d)) != 257) {
                if (mycode == 256) {
                    for (int x = 0; x < 256; x++) {
                        tiffstruct.table[x].setCh((byte) x);
                        tiffstruct.table[x].setCount(1);
                        tiffstruct.table[x].setPrev(-1);
                    }
                    nextentry = 258;
                    d.setCodesize(9);
                    d.setCsmask((1 << d.getCodesize()) - 1);
                    maxcode = 1 << d.getCodesize();
                    mycode = getcode(in, inBuffer, d);
                    if (mycode < 0 || mycode > 255 || count >= outBuffer.length) {
                        return -3;
                    }
                    outBuffer[count++] = (byte) mycode;
                    prev = mycode;
                } else {
                    // The new entry is one byte longer than the previous string; its count is set
                    // before the branches because the not-yet-defined case below reads it.
                    tiffstruct.table[nextentry].setCount(tiffstruct.table[prev].getCount() + 1);
                    if (mycode >= 0 && mycode < nextentry
                            && count + tiffstruct.table[mycode].getCount() <= outBuffer.length) {
                        // For a known code, the string is written backwards from its last byte by
                        // following prev links. lastChar therefore ends up as its first byte,
                        // which completes the new entry as previous string plus that byte.
                        int code = (mycode);
                        count += tiffstruct.table[mycode].getCount();
                        for (int x = count - 1; code >= 0; code = tiffstruct.table[code].getPrev(), x--) {
                            outBuffer[x] = tiffstruct.table[code].getCh();
                            lastChar = outBuffer[x];
                        }
                        tiffstruct.table[nextentry].setCh(lastChar);
                        tiffstruct.table[nextentry].setPrev(prev);
                    } else if (mycode == nextentry
                            && count + tiffstruct.table[nextentry].getCount() <= outBuffer.length) {
                        // For a code equal to nextentry (not yet in the table), the string is the
                        // previous string plus that string's first byte. The prefix is written
                        // ending one byte early, and the first byte is copied to the end; for
                        // example, previous string "ab" yields "aba".
                        int code = prev;
                        count += tiffstruct.table[nextentry].getCount();
                        for (int x = count - 2; code >= 0; code = tiffstruct.table[code].getPrev(), x--) {
                            outBuffer[x] = tiffstruct.table[code].getCh();
                            lastChar = outBuffer[x];
                        }
                        tiffstruct.table[nextentry].setCh(lastChar);
                        tiffstruct.table[nextentry].setPrev(prev);
                        outBuffer[count - 1] = lastChar;
                    } else {
                        // On an invalid code or a full buffer, the remaining rows are still
                        // emitted from whatever the buffer holds before -3 is returned.
                        for (; index - startline < size; index++) {
                            tiff.emit_row(outBuffer, index, 0, ctrl, tiffstruct);
                        }
                        return -3;
                    }
                    prev = mycode;
                    // nextentry stops at 4096, the last of the 4097 table slots.
                    if (nextentry < 4096) {
                        nextentry++;
                    }
                    // Width grows one code early: at 9 bits maxcode is 512, and the switch to 10
                    // bits happens when nextentry reaches 511. At MAXBITS only the mask is
                    // refreshed.
                    if (nextentry == (maxcode - 1)) {
                        if (d.getCodesize() != MAXBITS) {
                            d.setCodesize(d.getCodesize()+1);
                        }

                        d.setCsmask((1 << d.getCodesize()) - 1);
                        maxcode <<= 1;
                    }
                }
                // Each complete row of width bytes is emitted and the leftover bytes move to the
                // front. The strip ends with 1 as soon as size rows are out, even if codes remain.
                while (count >= width) {
                    int res = tiff.emit_row(outBuffer, index, 0, ctrl, tiffstruct);
                    if (res < 0) {
                        return res;
                    }
                    if (count >= width) {
                        System.arraycopy(outBuffer, width, outBuffer, 0, (count - width));
                    }

                    count -= width;
                    index++;
                    if (index - startline == size) {
                        return 1;
                    }
                }
            }
            // After EOD_CODE, any rows still outstanding are emitted anyway so the caller gets
            // size rows; their emit_row results are not checked.
            while (index - startline < size) {
                tiff.emit_row(outBuffer, index++, 0, ctrl, tiffstruct);
            }
            return 1;
        }
        /*
		 * the strip does not start with a clear code
		 */
        return -3;
    }

    /**
     * Returns the next code of d's current width, or -12 when a refill reads no bytes. d.bitsleft
     * counts unread bits in inBuffer, d.bp is the byte holding the next bit, and d.bitsin is the
     * bit offset inside it.
     */
    public final static int getcode(
            SnbdFileio in, byte[] inBuffer, DECOMPSTRUCT d) {
        // A refill happens only when fewer bits remain than the code width. Since the width is at
        // most 12, at most 11 unread bits are left; they lie in the last one or two buffer bytes,
        // which are moved to the front before the rest is read.
        if ((d.getBitsleft()) < ((d.getCodesize()) & 0xffff)) {
            if ((d.getBitsleft()) == 0) {
                int numRead = in.readFully(inBuffer, 0, Defines.IBUFFSZ);
                if (numRead == 0) {
                    return -12;
                }
                // Fill order 2 stores bits least significant first, so each newly read byte is
                // bit-reversed; bytes carried to the front were already reversed.
                if (d.getFillorder() == 2) {
                    for (int pos = 0; pos < Defines.IBUFFSZ; ++pos) {
                        inBuffer[pos] = ccitt.reverse_bits(inBuffer[pos]);
                    }
                }

                d.setBitsleft(Defines.IBUFFSZ * 8);
                d.setBitsin(0);
                d.setBp(0);
            } else if ((d.getBitsleft()) > 8) {
                inBuffer[0] = inBuffer[Defines.IBUFFSZ -2];
                inBuffer[1] = inBuffer[Defines.IBUFFSZ -1];
                int numRead = in.readFully(inBuffer, 2, Defines.IBUFFSZ-2);
                if (numRead == 0) {
                    return -12;
                }
                if (d.getFillorder() == 2) {
                     for (int pos = 2; pos < Defines.IBUFFSZ; ++pos) {
                        inBuffer[pos] = ccitt.reverse_bits(inBuffer[pos]);
                    }
                }
                d.setBitsleft(d.getBitsleft() + (Defines.IBUFFSZ -2)*8);
                d.setBp(0);
            } else {
                inBuffer[0] = inBuffer[Defines.IBUFFSZ -1];
                int numRead = in.readFully(inBuffer, 1, Defines.IBUFFSZ-1);
                 if (d.getFillorder() == 2) {
                     for (int pos = 1; pos < Defines.IBUFFSZ; ++pos) {
                        inBuffer[pos] = ccitt.reverse_bits(inBuffer[pos]);
                    }
                }
                if (numRead == 0) {
                    return -12;
                }
                d.setBitsleft((d.getBitsleft() + (Defines.IBUFFSZ -1)*8));
                d.setBp(0);
            }

        }

        // The code is cut from a 32-bit big-endian window of four bytes at bp. Shifting right by
        // 32 - width - bitsin drops the bits after the code, and the mask drops those before it;
        // for example, width 9 with bitsin 3 shifts by 20. The window reads up to bp + 3, so
        // inBuffer needs three bytes beyond IBUFFSZ.
        int code = (((((inBuffer[(d.getBp())] & 0xff) << 8 | (inBuffer[(d.getBp() + 1)] & 0xff)) << 8 | (inBuffer[(d.getBp() + 2)] & 0xff)) << 8 | (inBuffer[(d.getBp() + 3)] & 0xff))
                >> (32 - (d.getCodesize()) - (d.getBitsin()))) & (d.getCsmask());
        // Advances by the code width: for example, bitsin 6 and width 12 make 18 bits, so bp moves
        // 2 bytes and bitsin becomes 2.
        d.setBitsin((short) (d.getBitsin() + ((d.getCodesize()) - 8)));
        d.setBp(d.getBp()+1);
        while ((d.getBitsin()) > 7) {
            d.setBitsin(d.getBitsin() - 8);
            d.setBp(d.getBp()+1);
        }
        d.setBitsleft((d.getBitsleft()) - (d.getCodesize()));
        return code;
    }

    /**
     * Creates the 4097-entry string table, one entry per code 0 to 4096, that decodeLzwStrip
     * indexes, and returns 0.
     */
    static final int allocateTable(TIFFSTRUCT tiffstruct) {
        tiffstruct.table = new TABLEELEMENT[4097];
        if (tiffstruct.table == null) {
            return -1;
        }
        for (int i = 0; i < 4097; i += 1) {
            (tiffstruct.table)[i] = new TABLEELEMENT();
        }
        return 0;
    }
}
