/*
 * Reads one bitmap image that starts at a given byte offset in an SnbdFileio stream and passes it
 * to a Snowbnd target. open_bmp parses an optional 14-byte file header and then a 40-byte info
 * header or a 12-byte core header. It rewrites the header as a 40-byte DIB header with one plane
 * and a converted bit depth, reads the palette and registers the header with set_header. It then
 * seeks to the pixel data and hands off to exactly one row reader, chosen by the original
 * compression value. Each row reader decodes rows and sends them to put_raster. The readers share
 * two values with open_bmp: a pad code, which carries the pixel conversion and a top-down flag,
 * and the file-header group value.
 */
package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class bmp {
    /**
     * Returns 0 on success, or the negative result of set_header or of the chosen row reader. Any
     * nonnegative reader result counts as success. The stream position is set explicitly by seeks
     * before the header, the palette and the pixel data.
     */
    public static final int open_bmp(int offset, Snowbnd snowbnd, SnbdFileio fileio) {
        fileio.seek(offset, 0);
        // Reads 14 bytes as short, int, short, short, int into a DicomElement. group receives the
        // 2-byte signature, and offset receives the value that later serves as the pixel-data
        // offset relative to the start offset.
        DicomElement fileHeader = new DicomElement();
        fileHeader.group = fileio.readShort();
        fileHeader.length = fileio.readInt();
        fileHeader.element = fileio.readShort();
        fileHeader.vr = fileio.readShort();
        fileHeader.offset = fileio.readInt();
        fileHeader.group = SnbdUtil.img_byteswap(fileHeader.group);
        fileHeader.length = SnbdUtil.img_byteswap(fileHeader.length);
        fileHeader.element = SnbdUtil.img_byteswap(fileHeader.element);
        fileHeader.vr = SnbdUtil.img_byteswap(fileHeader.vr);
        fileHeader.offset = SnbdUtil.img_byteswap(fileHeader.offset);
        Dib dib = new Dib();
        dib.header = new Dib_Head();
        // Without the "BM" signature the data starts directly with the info header
        if(fileHeader.group != 19778) {
            fileio.seek(offset, 0);
        }

        // Reads 40 bytes unconditionally. Every field is still unconverted at this point, and only
        // biSize is passed through img_byteswap before it is tested.
        dib.header.biSize = fileio.readInt();
        dib.header.biWidth = fileio.readInt();
        dib.header.biHeight = fileio.readInt();
        dib.header.biPlanes = fileio.readShort();
        dib.header.biBitCount = fileio.readShort();
        dib.header.biCompression = fileio.readInt();
        dib.header.biSizeImage = fileio.readInt();
        dib.header.biXPelsPerMeter = fileio.readInt();
        dib.header.biYPelsPerMeter = fileio.readInt();
        dib.header.biClrUsed = fileio.readInt();
        dib.header.biClrImportant = fileio.readInt();
        dib.header.biSize = SnbdUtil.img_byteswap(dib.header.biSize);
        int headerSize;
        // With a file header, the palette starts 40 + 14 = 54 bytes past offset. Without one, it
        // starts 40 bytes past offset.
        if(dib.header.biSize == 40) {
            headerSize = 40;
            dib.header.biWidth = SnbdUtil.img_byteswap(dib.header.biWidth);
            dib.header.biHeight = SnbdUtil.img_byteswap(dib.header.biHeight);
            dib.header.biPlanes = SnbdUtil.img_byteswap(dib.header.biPlanes);
            dib.header.biBitCount = SnbdUtil.img_byteswap(dib.header.biBitCount);
            dib.header.biCompression = SnbdUtil.img_byteswap(dib.header.biCompression);
            dib.header.biSizeImage = SnbdUtil.img_byteswap(dib.header.biSizeImage);
            dib.header.biXPelsPerMeter = SnbdUtil.img_byteswap(dib.header.biXPelsPerMeter);
            dib.header.biYPelsPerMeter = SnbdUtil.img_byteswap(dib.header.biYPelsPerMeter);
            dib.header.biClrUsed = SnbdUtil.img_byteswap(dib.header.biClrUsed);
            dib.header.biClrImportant = SnbdUtil.img_byteswap(dib.header.biClrImportant);
            if(fileHeader.group == 19778) {
                headerSize += 14;
            }
        }
        else {
            // Not a 40-byte info header: try the 12-byte core header
            headerSize = 26;
            // Steps back over the 40 bytes just read, so that readCoreHeader starts at the same
            // header start.
            fileio.seek(-40, 1);
            // readCoreHeader returns 1 when it recognizes a 12-byte header; the header is then
            // already filled in and headerSize stays 26. It returns 0 for any other size. In that
            // case the raw fields from the 40-byte read are swapped here, and headerSize becomes
            // biSize, plus 14 when a file header is present.
            if(bmp.readCoreHeader(dib, fileio) == 0) {
                headerSize = dib.header.biSize;
                if(fileHeader.group == 19778) {
                    headerSize += 14;
                }

                dib.header.biWidth = SnbdUtil.img_byteswap(dib.header.biWidth);
                dib.header.biHeight = SnbdUtil.img_byteswap(dib.header.biHeight);
                dib.header.biPlanes = SnbdUtil.img_byteswap(dib.header.biPlanes);
                dib.header.biBitCount = SnbdUtil.img_byteswap(dib.header.biBitCount);
                dib.header.biCompression = SnbdUtil.img_byteswap(dib.header.biCompression);
                dib.header.biSizeImage = SnbdUtil.img_byteswap(dib.header.biSizeImage);
                dib.header.biXPelsPerMeter = SnbdUtil.img_byteswap(dib.header.biXPelsPerMeter);
                dib.header.biYPelsPerMeter = SnbdUtil.img_byteswap(dib.header.biYPelsPerMeter);
                dib.header.biClrUsed = SnbdUtil.img_byteswap(dib.header.biClrUsed);
                dib.header.biClrImportant = SnbdUtil.img_byteswap(dib.header.biClrImportant);
            }
        }

        // pad tells the row readers what conversion to apply. 16 means 2-byte pixels expanded to
        // 24-bit, and only applies with a file header. 32 means 4-byte pixels reduced to 24-bit. 0
        // means rows are copied as stored.
        int pad = 0;
        if(dib.header.biBitCount == 16) {
            if(fileHeader.group == 19778) {
                pad = 16;
                dib.header.biBitCount = 24;
            }
        }
        else if(dib.header.biBitCount == 12) {
            dib.header.biBitCount = 16;
        }
        else if(dib.header.biBitCount == 32) {
            pad = 32;
            dib.header.biBitCount = 24;
        }

        // A negative height marks a top-down image
        if(dib.header.biHeight < 0) {
            // Encodes the top-down flag into pad. A plain image becomes 99, and a converted one
            // gains 100, so 32 becomes 132. The row readers treat values above 99 as top-down with
            // pad reduced by 100, and treat 99 as its own case.
            pad = pad == 0 ? 99 : pad + 100;
            dib.header.biHeight = -dib.header.biHeight;
        }

        // Normalizes the header that is handed to set_header. The row readers compute row lengths
        // from the changed biBitCount.
        dib.header.biSize = 40;
        dib.header.biPlanes = 1;
        // The original color count is kept for the seek to pixel data when no file header gives an
        // offset.
        int clrUsed = dib.header.biClrUsed;
        dib.header.biClrUsed = 0;
        dib.header.biClrImportant = 0;
        // Uses the normalized width, bit depth and height. For example, a 32-bit source is already
        // 24-bit here.
        dib.header.biSizeImage = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount) * dib.header.biHeight;
        // Convert pixels per meter to pixels per inch
        if(dib.header.biXPelsPerMeter != 0 && dib.header.biYPelsPerMeter != 0) {
            if(fileHeader.group == 19778) {
                // For example, 2835 pixels per meter gives 2835 * 0.0254 + 0.5 = 72.509, which
                // truncates to 72. Without a file header, values of 2000 or less are kept
                // unchanged.
                dib.header.biXPelsPerMeter = ((int)(((((double)dib.header.biXPelsPerMeter)) * 0.0254 + 0.5)));
                dib.header.biYPelsPerMeter = ((int)(((((double)dib.header.biYPelsPerMeter)) * 0.0254 + 0.5)));
            }
            else if(dib.header.biXPelsPerMeter > 2000) {
                dib.header.biXPelsPerMeter = ((int)(((((double)dib.header.biXPelsPerMeter)) * 0.0254 + 0.5)));
                dib.header.biYPelsPerMeter = ((int)(((((double)dib.header.biYPelsPerMeter)) * 0.0254 + 0.5)));
            }
        }

        // The original compression value is kept because it selects the row reader and decides
        // whether set_header is called, even though the header field is cleared.
        int compression = dib.header.biCompression;
        if(compression != 200) {
            dib.header.biCompression = 0;
        }

        if((dib.header.biBitCount == 32) && (fileHeader.group == 19778)) {
            dib.header.biCompression = 200;
        }

        dib.header.biClrUsed = 0;
        // The explicit seek discards any bytes consumed by readCoreHeader, so the palette read
        // always starts right after the header.
        fileio.seek(offset + headerSize, 0);
        if(dib.header.biBitCount <= 8) {
            // Always allocates and reads 1 << biBitCount entries, such as 2 for 1-bit or 256 for
            // 8-bit, whatever the header's color count says. With a 26-byte header, an 8-bit
            // palette therefore consumes 768 bytes.
            dib.pRgb = new Rgbquad[1 << dib.header.biBitCount];
            int index;
            for(index = 0; index < (1 << dib.header.biBitCount); ++index) {
                dib.pRgb[index] = new Rgbquad();
            }

            // Core headers store 3-byte palette entries, info headers 4-byte ones
            if(headerSize == 26) {
                int entry;
                for(entry = 0; entry != 1 << dib.header.biBitCount; ++entry) {
                    dib.pRgb[entry].rgbBlue = fileio.readByte();
                    dib.pRgb[entry].rgbGreen = fileio.readByte();
                    dib.pRgb[entry].rgbRed = fileio.readByte();
                }
            }
            else {
                int entry;
                for(entry = 0; entry != 1 << dib.header.biBitCount; ++entry) {
                    dib.pRgb[entry].rgbBlue = fileio.readByte();
                    dib.pRgb[entry].rgbGreen = fileio.readByte();
                    dib.pRgb[entry].rgbRed = fileio.readByte();
                    dib.pRgb[entry].rgbReserved = fileio.readByte();
                }
            }
        }
        else if(dib.header.biBitCount == 16) {
            // 16-bit images get a generated 256-entry palette instead of one read from the stream.
            dib.pRgb = new Rgbquad[256];
            int index;
            for(index = 0; index < 256; ++index) {
                dib.pRgb[index] = new Rgbquad();
            }

            SnbdUtil.create_dib_palette(dib, "tiff");
        }

        if(dib.header.biBitCount == 1) {
        }

        // set_header runs before any put_raster call. For this one compression value it is skipped
        // entirely.
        if(compression != 1195724874) {
            int headerResult = snowbnd.set_header(dib);
            if(headerResult < 0) {
                dib = null;
                return headerResult;
            }
        }

        // With a file header, the pixel data sits at its stored offset from the start. Otherwise,
        // a nonzero color count places it after the 40-byte header and 4 bytes per color. If
        // neither applies, reading continues right after the palette.
        if(fileHeader.group == 19778) {
            fileio.seek(fileHeader.offset + offset, 0);
        }
        else if(clrUsed != 0) {
            fileio.seek(offset + (dib.header.biSize + clrUsed * 4), 0);
        }

        if(dib.header.biCompression == 200) {
            // Forcing the signature value makes readPixelRows take the plain byte-copy branch for
            // 4-byte pixels instead of the subtraction branch.
            fileHeader.group = 19778;
        }

        // Uses the original compression value. 2 with 4-bit goes to readRle4, 1 with 8-bit to
        // readRle8, 99 to readInt32Rows, 3 to readPackedRows, and anything else to readPixelRows.
        // For example, compression 2 with an 8-bit image falls through to readPixelRows.
        int result = compression != 2 || dib.header.biBitCount != 4 ? (compression != 1 || dib.header.biBitCount != 8 ? (compression != 99 ? (compression != 3 ? bmp.readPixelRows(dib, fileio, snowbnd, pad, fileHeader.group) : bmp.readPackedRows(dib, fileio, snowbnd, pad)) : bmp.readInt32Rows(dib, fileio, snowbnd)) : bmp.readRle8(dib, fileio, snowbnd)) : bmp.readRle4(dib, fileio, snowbnd);
        dib = null;
        if(result < 0) {
            return result;
        }

        return 0;
    }

    /**
     * Reads 12 bytes as one int and four shorts, each passed through img_byteswap. It fills the
     * whole 40-byte header only when the leading int is 12.
     */
    private static int readCoreHeader(Dib dib, SnbdFileio fileio) {
        Record core = new Record();
        core.key = SnbdUtil.img_byteswap(fileio.readInt());
        core.left = SnbdUtil.img_byteswap(fileio.readShort());
        core.top = SnbdUtil.img_byteswap(fileio.readShort());
        core.right = SnbdUtil.img_byteswap(fileio.readShort());
        core.bottom = SnbdUtil.img_byteswap(fileio.readShort());
        // Returns 0 and leaves dib.header untouched, although 12 bytes have been consumed. The
        // caller re-seeks before reading on.
        if(core.key != 12) {
            return 0;
        }

        // The four shorts are taken as width, height, a value that is not used, and bit depth.
        short width = core.left;
        short height = core.top;
        short bitCount = core.bottom;
        int imageSize = SnbdUtil.size_for_long(width, bitCount) * height;
        dib.header.biSize = 40;
        dib.header.biWidth = width;
        dib.header.biHeight = height;
        dib.header.biPlanes = 1;
        dib.header.biBitCount = bitCount;
        dib.header.biCompression = 0;
        dib.header.biSizeImage = imageSize;
        dib.header.biXPelsPerMeter = 0;
        dib.header.biYPelsPerMeter = 0;
        dib.header.biClrUsed = 0;
        dib.header.biClrImportant = 0;
        return 1;
    }

    /**
     * Reads uncompressed rows in chunks and writes them bottom row first. It returns 1 when all
     * rows are done, or the first negative put_raster result.
     */
    private static int readPixelRows(Dib dib, SnbdFileio fileio, Snowbnd snowbnd, int pad, int group) {
        int outLineBytes = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
        // Only values above 99 carry the top-down flag. A pad of exactly 99 is handled by its own
        // branch further down.
        boolean topDown = pad > 99;
        if(topDown) {
            pad -= 100;
        }

        int lineBytes;
        // Source rows are padded to a multiple of 4 bytes
        if(pad == 16) {
            // Rounds the source row up to the next multiple of 4 bytes. For example, width 3 gives
            // 6 bytes, rounded to 8.
            for(lineBytes = dib.header.biWidth * 2; (lineBytes & 3) != 0; ++lineBytes) {
            }
        }
        else if(pad == 32) {
            for(lineBytes = dib.header.biWidth * 4; (lineBytes & 3) != 0; ++lineBytes) {
            }
        }
        else {
            lineBytes = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
        }

        // Large enough for a 24-bit output row of 3 bytes per pixel, or a raw copy of lineBytes,
        // plus slack.
        byte[] line = new byte[dib.header.biWidth * 4 + 150];
        int chunkSize;
        int rowsPerChunk;
        // A chunk holds as many whole rows as fit in IBUFFSZ. For example, with lineBytes 300 it
        // holds IBUFFSZ / 300 rows. A row longer than IBUFFSZ is read alone.
        if(lineBytes > Defines.IBUFFSZ) {
            chunkSize = lineBytes;
            rowsPerChunk = 1;
        }
        else {
            chunkSize = Defines.IBUFFSZ / lineBytes * lineBytes;
            rowsPerChunk = Defines.IBUFFSZ / lineBytes;
        }

        byte[] chunk = new byte[chunkSize + 2000];
        // Rows are stored last row first, so the first row read goes to index biHeight - 1.
        // Without the top-down flag it is written there.
        int row = dib.header.biHeight - 1;
        while(row >= 0) {
            // When rowsPerChunk or fewer rows remain, the chunk shrinks to exactly row + 1 rows,
            // so the read never runs past the image.
            if(row - rowsPerChunk >= 0) {
                fileio.readFully(chunk, 0, chunkSize);
            }
            else {
                rowsPerChunk = row + 1;
                fileio.readFully(chunk, 0, rowsPerChunk * lineBytes);
            }

            int position = 0;
            for(int rowInChunk = 0; rowInChunk != rowsPerChunk && row >= 0; --row, ++rowInChunk) {
                int putResult;
                // Inverts every byte of the row in place before copying it out.
                if(pad == 1) {
                    for(int index = 0; index < lineBytes; ++index) {
                        chunk[position + index] ^= 0xff;
                    }

                    System.arraycopy(chunk, position, line, 0, lineBytes);
                    putResult = snowbnd.put_raster(line, row, lineBytes);
                }
                else if(pad == 16) {
                    // 5-5-5 pixels expanded to 24-bit
                    int out = 0;
                    for(int x = 0; x < dib.header.biWidth * 2; x += 2) {
                        // Builds a little-endian 16-bit value. For example, 0x7FFF gives 0xF8 in
                        // all three output bytes, taken from bits 0-4, 5-9 and 10-14.
                        short pixel = (short)((short)((short)(chunk[x + position + 1] & 0xff) << 8) | (short)(chunk[x + position] & 0xff));
                        line[out] = ((byte)(pixel << 3 & 0xf8));
                        line[out + 1] = ((byte)(pixel >> 2 & 0xf8));
                        line[out + 2] = ((byte)(pixel >> 7 & 0xf8));
                        out += 3;
                    }

                    // The output row uses the 24-bit length outLineBytes, not the source length.
                    // The top-down flag mirrors the row index.
                    putResult = snowbnd.put_raster(line, topDown ? dib.header.biHeight - row - 1 : row, outLineBytes);
                }
                else if(pad == 32) {
                    int out = 0;
                    for(int x = 0; x < dib.header.biWidth * 4; x += 4) {
                        short b0 = (short)(chunk[x + position + 0] & 0xff);
                        short b1 = (short)(chunk[x + position + 1] & 0xff);
                        short b2 = (short)(chunk[x + position + 2] & 0xff);
                        short b3 = (short)(chunk[x + position + 3] & 0xff);
                        int red;
                        int green;
                        int blue;
                        if(group != 19778) {
                            // Four-component data converted by subtracting the fourth channel
                            red = 255 - (b0 + b3);
                            // For example, b0 = 200 and b3 = 100 give 255 - 300 = -45, which
                            // clamps to 0. Each channel is clamped the same way.
                            if(red < 0) {
                                red = 0;
                            }

                            green = 255 - (b1 + b3);
                            if(green < 0) {
                                green = 0;
                            }

                            blue = 255 - (b2 + b3);
                            if(blue < 0) {
                                blue = 0;
                            }
                        }
                        else {
                            // Copies the first three bytes in order and drops the fourth.
                            blue = b0;
                            green = b1;
                            red = b2;
                        }

                        line[out] = ((byte)blue);
                        line[out + 1] = ((byte)green);
                        line[out + 2] = ((byte)red);
                        out += 3;
                    }

                    putResult = snowbnd.put_raster(line, topDown ? dib.header.biHeight - row - 1 : row, outLineBytes);
                }
                else if(pad == 99) {
                    System.arraycopy(chunk, position, line, 0, lineBytes);
                    // Mirrors the row index, so the first row read lands at index 0.
                    putResult = snowbnd.put_raster(line, dib.header.biHeight - row - 1, lineBytes);
                }
                else {
                    System.arraycopy(chunk, position, line, 0, lineBytes);
                    putResult = snowbnd.put_raster(line, row, lineBytes);
                }

                if(putResult < 0) {
                    line = null;
                    chunk = null;
                    return putResult;
                }

                // Steps to the next row inside the chunk. The chunk is refilled only after
                // rowsPerChunk rows.
                position += lineBytes;
            }
        }

        line = null;
        chunk = null;
        return 1;
    }

    /**
     * Follows the same chunked bottom-up loop as readPixelRows, for compression 3. Here 2-byte
     * pixels are taken as 5-6-5 and 4-byte pixels are copied without any subtraction. It returns 1
     * or the first negative put_raster result.
     */
    private static int readPackedRows(Dib dib, SnbdFileio fileio, Snowbnd snowbnd, int pad) {
        int outLineBytes = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
        boolean topDown = pad > 99;
        if(topDown) {
            pad -= 100;
        }

        int lineBytes;
        if(pad == 16) {
            for(lineBytes = dib.header.biWidth * 2; (lineBytes & 3) != 0; ++lineBytes) {
            }
        }
        else if(pad == 32) {
            // Uses size_for_long at 32 bits instead of the rounding loop used for the 2-byte case.
            lineBytes = SnbdUtil.size_for_long(dib.header.biWidth, 32);
        }
        else {
            lineBytes = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
        }

        byte[] line = new byte[dib.header.biWidth * 4 + 150];
        int chunkSize;
        int rowsPerChunk;
        if(lineBytes > Defines.IBUFFSZ) {
            chunkSize = lineBytes;
            rowsPerChunk = 1;
        }
        else {
            chunkSize = Defines.IBUFFSZ / lineBytes * lineBytes;
            rowsPerChunk = Defines.IBUFFSZ / lineBytes;
        }

        byte[] chunk = new byte[chunkSize + 2000];
        int row = dib.header.biHeight - 1;
        while(row >= 0) {
            if(row - rowsPerChunk >= 0) {
                fileio.readFully(chunk, 0, chunkSize);
            }
            else {
                rowsPerChunk = row + 1;
                fileio.readFully(chunk, 0, rowsPerChunk * lineBytes);
            }

            int position = 0;
            for(int rowInChunk = 0; rowInChunk != rowsPerChunk && row >= 0; --row, ++rowInChunk) {
                int putResult;
                if(pad == 1) {
                    for(int index = 0; index < lineBytes; ++index) {
                        chunk[position + index] ^= 0xff;
                    }

                    System.arraycopy(chunk, position, line, 0, lineBytes);
                    putResult = snowbnd.put_raster(line, row, lineBytes);
                }
                else if(pad == 16) {
                    // 5-6-5 pixels expanded to 24-bit
                    int out = 0;
                    for(int x = 0; x < dib.header.biWidth * 2; x += 2) {
                        // For example, 0xFFFF gives 0xF8, 0xFC and 0xF8, from bits 0-4, 5-10 and
                        // 11-15. Green keeps 6 bits.
                        int pixel = (chunk[x + position + 1] & 0xff) << 8 | chunk[x + position] & 0xff;
                        line[out] = ((byte)(pixel << 3 & 0xf8));
                        line[out + 1] = ((byte)(pixel >> 3 & 0xfc));
                        line[out + 2] = ((byte)(pixel >> 8 & 0xf8));
                        out += 3;
                    }

                    putResult = snowbnd.put_raster(line, topDown ? dib.header.biHeight - row - 1 : row, outLineBytes);
                }
                else if(pad == 32) {
                    int out = 0;
                    for(int x = 0; x < dib.header.biWidth * 4; x += 4) {
                        short b0 = (short)(chunk[x + position + 0] & 0xff);
                        short b1 = (short)(chunk[x + position + 1] & 0xff);
                        short b2 = (short)(chunk[x + position + 2] & 0xff);
                        short b3 = (short)(chunk[x + position + 3] & 0xff);
                        // b3 is read but not written, so each 4-byte pixel becomes 3 output bytes
                        // in stored order.
                        line[out] = ((byte)b0);
                        line[out + 1] = ((byte)b1);
                        line[out + 2] = ((byte)b2);
                        out += 3;
                    }

                    putResult = snowbnd.put_raster(line, topDown ? dib.header.biHeight - row - 1 : row, outLineBytes);
                }
                else if(pad == 99) {
                    System.arraycopy(chunk, position, line, 0, lineBytes);
                    putResult = snowbnd.put_raster(line, dib.header.biHeight - row - 1, lineBytes);
                }
                else {
                    System.arraycopy(chunk, position, line, 0, lineBytes);
                    putResult = snowbnd.put_raster(line, row, lineBytes);
                }

                if(putResult < 0) {
                    line = null;
                    chunk = null;
                    return putResult;
                }

                position += lineBytes;
            }
        }

        line = null;
        chunk = null;
        return 1;
    }

    /**
     * Decodes 8-bit run-length data from a sliding buffer. It writes each finished row bottom
     * first. It returns 1 at the end, 0 when a refill reads nothing, or the first negative
     * put_raster result.
     */
    private static final int readRle8(Dib dib, SnbdFileio fileio, Snowbnd snowbnd) {
        int lineBytes = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
        int bufferSize;
        if(lineBytes < Defines.IBUFFSZ) {
            bufferSize = Defines.IBUFFSZ;
        }
        else {
            // The buffer holds at least three rows, so at least one row length can always be read
            // after a refill.
            bufferSize = lineBytes * 3;
        }

        byte[] buffer = new byte[bufferSize];
        byte[] line = new byte[lineBytes + 3000];
        int row = dib.header.biHeight - 1;
        for(int x = 0; x < dib.header.biWidth; ++x) {
            line[x] = 0;
        }

        int column = 0;
        // Starting at bufferSize forces a full refill before the first byte is examined, with
        // nothing left to move.
        int position = bufferSize;
        while(row >= 0) {
            // Move the unread rest to the front and refill the buffer
            if(position >= bufferSize - lineBytes) {
                int remaining = bufferSize - position;
                System.arraycopy(buffer, position, buffer, 0, bufferSize - position);
                // A refill that reads nothing ends decoding with 0, which the caller treats as
                // success.
                if(fileio.readFully(buffer, remaining, bufferSize - remaining) == 0) {
                    return 0;
                }

                position = 0;
            }

            // Encoded run: count followed by value
            if(buffer[position] != 0) {
                int count = buffer[position++] & 0xff;
                int value = buffer[position++] & 0xff;
                for(int index = 0; index != count; ++index) {
                    // Bytes beyond lineBytes + 1000 are counted but not stored, which keeps writes
                    // inside the line buffer of lineBytes + 3000.
                    if(column < lineBytes + 1000) {
                        line[column] = ((byte)value);
                    }

                    ++column;
                }

                continue;
            }

            if(buffer[position] == 0) {
                ++position;
                int code = buffer[position++] & 0xff;
                if(code >= 3) {
                    // Absolute run of literal bytes
                    int count = code;
                    for(int index = 0; index != count; ++index) {
                        if(column < lineBytes + 1000) {
                            line[column] = buffer[position++];
                        }

                        ++column;
                    }

                    // Skips one byte when position is odd, keeping the next code on a 2-byte
                    // boundary within the buffer.
                    if((position & 1) != 0) {
                        ++position;
                    }

                    continue;
                }

                // End of line
                if(code == 0) {
                    // Writes the finished row, then resets the column for the next row up.
                    int putResult = snowbnd.put_raster(line, row, lineBytes);
                    if(putResult < 0) {
                        buffer = null;
                        line = null;
                        return putResult;
                    }

                    column = 0;
                    --row;
                    continue;
                }

                // End of bitmap
                if(code == 1) {
                    // The current row is written without checking the result, and setting row to
                    // -1 ends the loop.
                    column = dib.header.biWidth;
                    snowbnd.put_raster(line, row, lineBytes);
                    row = -1;
                    continue;
                }

                // Delta: horizontal and vertical offset
                if(code == 2) {
                    // Adds the horizontal offset to the column. It then writes the current line
                    // once for each row of vertical offset, moving up one row each time, without
                    // resetting the column.
                    column += buffer[position++] & 0xff;
                    if(buffer[position] != 0) {
                        int rows = buffer[position] & 0xff;
                        while(rows-- != 0) {
                            int putResult = snowbnd.put_raster(line, row, lineBytes);
                            if(putResult < 0) {
                                buffer = null;
                                line = null;
                                return putResult;
                            }

                            --row;
                        }
                    }

                    ++position;
                }
            }
        }

        buffer = null;
        line = null;
        return 1;
    }

    /**
     * Decodes 4-bit run-length data into packed nibbles using the same buffer scheme and codes as
     * readRle8. It returns 0 at the end, or the first negative put_raster result.
     */
    private static final int readRle4(Dib dib, SnbdFileio fileio, Snowbnd snowbnd) {
        int lineBytes = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
        int bufferSize = Defines.IBUFFSZ;
        byte[] buffer = new byte[Defines.IBUFFSZ];
        // The line is four times the row length, giving room beyond what the column indexes cover.
        byte[] line = new byte[lineBytes * 4];
        int row = dib.header.biHeight - 1;
        for(int x = 0; x < (dib.header.biWidth >> 1); ++x) {
            line[x] = 0;
        }

        int column = 0;
        // Starting at bufferSize forces the first refill. Unlike readRle8, the refill result is
        // not checked.
        int position = bufferSize;
        while(row >= 0) {
            // Move the unread rest to the front and refill the buffer
            if(position >= bufferSize - lineBytes) {
                int remaining = bufferSize - position;
                System.arraycopy(buffer, position, buffer, 0, bufferSize - position);
                fileio.readFully(buffer, remaining, bufferSize - remaining);
                position = 0;
            }

            // Encoded run: count followed by two alternating nibbles
            if((buffer[position] & 0xff) != 0) {
                // A pixel at an even column sets the byte's high nibble, and one at an odd column
                // ORs in the low nibble. Run entries alternate between value's high and low
                // nibble. For example, count 3 and value 0x12 from column 0 give byte 0 = 0x12 and
                // byte 1 = 0x10.
                int count = buffer[position++] & 0xff;
                int value = buffer[position++] & 0xff;
                for(int index = 0; index != count; ++index) {
                    if((column & 1) != 0 && (index & 1) != 0) {
                        line[column >> 1] |= (byte)(value & 0xf);
                    }
                    else if((column & 1) != 0 && (index & 1) == 0) {
                        line[column >> 1] |= (byte)(value >> 4);
                    }
                    else if((column & 1) == 0 && (index & 1) != 0) {
                        line[column >> 1] = ((byte)(value << 4));
                    }
                    else if((column & 1) == 0 && (index & 1) == 0) {
                        line[column >> 1] = ((byte)(value & 0xf0));
                    }

                    ++column;
                }

                continue;
            }

            if((buffer[position] & 0xff) == 0) {
                ++position;
                int code = buffer[position++] & 0xff;
                if(code >= 3) {
                    // Absolute run of literal nibbles
                    int count = code;
                    for(int index = 0; index != count; ++index) {
                        if((index & 1) == 0) {
                            // Literal nibbles are packed two per byte, so a new byte is fetched at
                            // every even index.
                            code = buffer[position++] & 0xff;
                        }

                        if((column & 1) != 0 && (index & 1) != 0) {
                            line[column >> 1] |= (byte)(code & 0xf);
                        }
                        else if((column & 1) != 0 && (index & 1) == 0) {
                            line[column >> 1] |= (byte)(code >> 4);
                        }
                        else if((column & 1) == 0 && (index & 1) != 0) {
                            line[column >> 1] = ((byte)(code << 4));
                        }
                        else if((column & 1) == 0 && (index & 1) == 0) {
                            line[column >> 1] = ((byte)(code & 0xf0));
                        }

                        ++column;
                    }

                    if((position & 1) != 0) {
                        ++position;
                    }

                    continue;
                }

                // End of line
                if(code == 0) {
                    int putResult = snowbnd.put_raster(line, row, lineBytes);
                    if(putResult < 0) {
                        buffer = null;
                        line = null;
                        return putResult;
                    }

                    --row;
                    column = 0;
                    continue;
                }

                // End of bitmap
                if(code == 1) {
                    column = dib.header.biWidth;
                    snowbnd.put_raster(line, row, lineBytes);
                    row = -1;
                    continue;
                }

                // Delta: horizontal and vertical offset
                if(code == 2) {
                    column += buffer[position++] & 0xff;
                    if(buffer[position] != 0) {
                        // Unlike readRle8, the current line is written only once, and row then
                        // drops by the full vertical offset.
                        int putResult = snowbnd.put_raster(line, row, lineBytes);
                        if(putResult < 0) {
                            buffer = null;
                            line = null;
                            return putResult;
                        }

                        row -= buffer[position] & 0xff;
                    }

                    ++position;
                }
            }
        }

        buffer = null;
        line = null;
        return 0;
    }

    /**
     * Reads rows as int values, row 0 first, for compression 99. It returns 0 when all rows are
     * done, a non-2 stream status, or the first negative put_raster result.
     */
    private static int readInt32Rows(Dib dib, SnbdFileio fileio, Snowbnd snowbnd) {
        int[] buffer = new int[dib.header.biWidth * 5 + 200];
        // Rows go out top first, unlike the other readers, which start at biHeight - 1.
        for(int row = 0; row < dib.header.biHeight; ++row) {
            buffer[0] = fileio.readInt();
            // Stops at the first read after which the stream status is not 2, and returns that
            // status.
            if(fileio.getStat() != 2) {
                buffer = null;
                return fileio.getStat();
            }

            // The low 16 bits of the first value give the row length
            int count = buffer[0] & 0xffff;
            // The bound is (count - 2) >> 1. For example, count 10 gives 4, so indices 1 to 3 are
            // read, three more ints after the first.
            for(int index = 1; index < count - 2 >> 1; ++index) {
                int value = fileio.readInt();
                // Ints beyond the buffer are still read, which keeps the stream on the next row,
                // but they are not stored.
                if(index < buffer.length) {
                    buffer[index] = value;
                }
            }

            // The int-array form of put_raster receives count, the low 16 bits of the first value,
            // as its length.
            int putResult = snowbnd.put_raster(buffer, row, count);
            if(putResult < 0) {
                buffer = null;
                return putResult;
            }
        }

        buffer = null;
        return 0;
    }
}
