/*
 * Decodes a raster file laid out as a fixed header (signature, version, reserved bytes, channel
 * count, height, width, depth, mode, color-block length), a color block, a resource block, a
 * skipped length-prefixed section and channel-planar pixel data, and pushes it into a Snowbnd as
 * DIB rows. open_ap parses the header, builds the Dib header and palette, calls findTagEntry for
 * resolution, hands the header to set_header, then lets readUncompressed or readPackBits decode
 * pixels according to the compression code. Modes 3, 4 and 9 decode their planes into imageBuffer
 * first and open_ap interleaves them into BGR rows; other modes send rows straight to put_raster.
 * open_ap returns 0 on success or a negative code, passing through negative results from
 * set_header and put_raster.
 */
package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class TiffLoader {
    /**
     * Returns 0 once all rows have been handed to snb, or the first negative code; a header must
     * start at startpos, because findTagEntry later seeks back there and parses it again.
     */
    public static final int open_ap(int startpos, final Snowbnd snb, final SnbdFileio file) {
        byte[] colortable = new byte[768];
        int colorMap_present = 0;

        // a negative start position selects a single channel to extract
        if ((startpos & 0x80000000) != 0) {
            // Negating turns, say, -2 into the channel offset 2, and the header is then read from
            // the start of the file.
            colorMap_present = startpos * -1;
            startpos = 0;
        }

        final LayerList tiffInfo = new LayerList();
        tiffInfo.signature = new byte[4];
        tiffInfo.reserved = new byte[6];
        final ColorTriple resTriple = new ColorTriple();

        int output_bitDepth = 0;
        int components = 1;
        int totalWidth = 0;
        int tempPixels = 0;
        int initialWidth = 0;
        int writeIndex = 0;
        int strips = 0;

        int status = 0;

        final Dib dib = new Dib();

        short stripByteCount = 0;
        byte[] lineBuf = null;

        file.seek(startpos, 0);
        file.readFully(tiffInfo.signature, 0, 4);

        tiffInfo.version = file.readShort();
        file.readFully(tiffInfo.reserved, 0, 6);

        tiffInfo.channels = file.readShort();
        tiffInfo.height = file.readInt();
        tiffInfo.width = file.readInt();
        tiffInfo.depth = file.readShort();
        tiffInfo.mode = file.readShort();
        tiffInfo.modeDataLength = file.readInt();

        // Zero or negative dimensions or channel count are rejected before any buffer is sized
        // from them.
        if (tiffInfo.width <= 0 || tiffInfo.height <= 0 || tiffInfo.channels <= 0) {
            return -3;
        }

        dib.header = new Dib_Head();
        if (null == dib.header) {
            return -1;
        }

        dib.header.biCompression = 0;

        // The mode picks the DIB bit count: 0 gives 1 bit, 1 and 2 give 8 bits, 3, 4 and 9 give 24
        // bits with three planes (four when the file has at least four channels), and any other
        // mode takes the header depth.
        if (tiffInfo.mode == 0) {
            output_bitDepth = 1;
            dib.header.biBitCount = (short) output_bitDepth;
        } else if (tiffInfo.mode == 1 || tiffInfo.mode == 2) {
            output_bitDepth = 8;
            components = 1;

            dib.header.biBitCount = (short) output_bitDepth;
        } else if (tiffInfo.mode == 3 || tiffInfo.mode == 9 || tiffInfo.mode == 4) {
            dib.header.biBitCount = 3 * 8;
            components = 3;

            if (tiffInfo.channels >= 4) {
                components = 4;
            }
        } else {
            output_bitDepth = tiffInfo.depth;
            dib.header.biBitCount = (short) output_bitDepth;
        }

        dib.header.biWidth = tiffInfo.width;
        dib.header.biHeight = tiffInfo.height;
        dib.header.biSize = 40;
        dib.header.biPlanes = 1;

        // The image size is the per-row size from SnbdUtil.size_for_long times the height; 72 is
        // only a default, replaced below when the resource block holds tag 1005.
        dib.header.biSizeImage = dib.header.biHeight
                * SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
        dib.header.biXPelsPerMeter = 72;
        dib.header.biYPelsPerMeter = 72;

        dib.header.biClrUsed = 0;
        dib.header.biClrImportant = 0;

        // The mode 2 color block is a fixed 768 bytes holding three 256-byte planes of red, green
        // and blue; a short read is treated as bad data.
        if (tiffInfo.mode == 2) {

            if (file.readFully(colortable, 0, 768) != 768) {
                return -3;
            }

            if (dib.header.biBitCount != 24) {
                dib.pRgb = new Rgbquad[768];

                for (int i = 0; i < 768; ++i) {
                    dib.pRgb[i] = new Rgbquad();
                }
            }

            // Entry b takes bytes b, b+256 and b+512, e.g. entry 5 reads offsets 5, 261 and 517.
            int a = 0;
            for (int b = 0; b < 256; ++b, ++a) {
                dib.pRgb[b].rgbRed = colortable[a];
                dib.pRgb[b].rgbGreen = colortable[a + 256];
                dib.pRgb[b].rgbBlue = colortable[a + 512];
                dib.pRgb[b].rgbReserved = 0;
            }
        } else if (tiffInfo.modeDataLength != 0) {
            file.seek(tiffInfo.modeDataLength, 1);

            if (tiffInfo.mode == 8) {
                SnbdUtil.create_dib_palette(dib, "tiff");
            }
        } else if (dib.header.biBitCount < 24) {
            // Without a color block, a bit count below 24 gets 1 << depth palette entries, e.g. 2
            // for depth 1 and 256 for depth 8, with depth 16 capped at 256.
            int color_count = 0;

            if (tiffInfo.depth != 16) {
                color_count = 1 << tiffInfo.depth;
            } else {
                color_count = 256;
            }

            if (tiffInfo.mode != 2) {
                dib.pRgb = new Rgbquad[color_count];

                for (int i = 0; i < color_count; ++i) {
                    dib.pRgb[i] = new Rgbquad();
                }
            }
            SnbdUtil.create_dib_palette(dib, "tiff");
        }

        // This int is the resource block length; zero means no block, and reading simply continues
        // after it.
        int num = file.readInt();

        if (num != 0) {
            // endPos is taken before rewinding because findTagEntry reparses the header from
            // startpos and stops partway through the block; seeking to endPos afterwards lands
            // just past the resource block whether or not the tag was found.
            final int endPos = num + file.seek(0 /* offset */, 1 /* from current */);
            file.seek(startpos, 0);

            if (findTagEntry(file, 1005, resTriple, 16) >= 0) {
                // Shifting right by 16 keeps the upper 16 bits, e.g. 0x00480000 becomes 72; the
                // result goes unconverted into the per-meter fields.
                resTriple.xResolution >>= 16;
                resTriple.yResolution >>= 16;

                dib.header.biXPelsPerMeter = resTriple.xResolution;
                dib.header.biYPelsPerMeter = resTriple.yResolution;
            }

            file.seek(endPos, 0);
        }

        // In channel mode the destination gets an 8-bit header and palette, and the bit count is
        // restored afterwards so the row sizes computed below still follow the source layout.
        if (colorMap_present != 0) {
            final short saveBitCount = dib.header.biBitCount;
            dib.header.biBitCount = 8;

            SnbdUtil.create_dib_palette(dib, "tiff");
            status = snb.set_header(dib);

            dib.header.biBitCount = saveBitCount;
        } else {
            status = snb.set_header(dib);
        }

        if (status < 0) {
            return status;
        }

        // writeIndex here only sizes imageBuffer: one DIB row for low bit counts, or three or four
        // single-byte plane rows for color.
        if (dib.header.biBitCount < 24) {
            writeIndex = (SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount));
        } else {
            strips = SnbdUtil.size_for_long(dib.header.biWidth, 8);

            if (tiffInfo.channels == 3) {
                writeIndex = strips * dib.header.biBitCount / 8;
            } else {
                writeIndex = strips * 4;
            }
        }

        byte[] imageBuffer = null;

        if (tiffInfo.mode == 3 || tiffInfo.mode == 4 || tiffInfo.mode == 9) {
            // The buffer holds the planes back to back, each height rows of size_for_long(width,
            // 8) bytes, plus 1000 spare bytes; the long product keeps a large width times height
            // from wrapping before the Integer.MAX_VALUE check.
            final long imageBufferSize = (long) writeIndex * dib.header.biHeight + 1000;

            if (writeIndex <= 0 || imageBufferSize > Integer.MAX_VALUE) {
                return -1;
            }

            imageBuffer = new byte[(int) imageBufferSize];

            if (imageBuffer == null) {
                return -1;
            }
        }

        // The next int is the length of a section that is skipped whole; the short after it is the
        // compression code, 0 for raw rows and 1 for run-length rows.
        num = file.readInt();

        file.seek(num, 1);

        stripByteCount = file.readShort();
        // A code other than 0 or 1 runs neither reader, so status still holds the set_header
        // result.
        if (stripByteCount == 0) {
            // components is passed as the plane count and colorMap_present as the channel offset;
            // readPackBits gets the raw channel count instead and caps it itself.
            status = readUncompressed(dib, snb, file, imageBuffer, components, colorMap_present, tiffInfo.depth);
        } else if (stripByteCount == 1) {
            status = readPackBits(dib, snb, file, imageBuffer, tiffInfo.channels, colorMap_present, tiffInfo.depth);
        }

        // Outside the color modes the readers have already written their rows to snb, so only
        // their status is left to report.
        if (tiffInfo.mode != 3 && tiffInfo.mode != 4 && tiffInfo.mode != 9) {
            imageBuffer = null;
            if (status < 0) {
                return status;
            }
            return 0;
        }

        // totalWidth is the row stride inside one plane and tempPixels the size of one plane, so
        // sample x of row i in plane p sits at x + i*totalWidth + p*tempPixels.
        totalWidth = SnbdUtil.size_for_long(dib.header.biWidth, 8);
        tempPixels = totalWidth * dib.header.biHeight;

        initialWidth = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);

        // lineBuf holds one interleaved 24-bit output row, with 100 bytes of slack beyond the DIB
        // row size.
        lineBuf = new byte[initialWidth + 100];

        if (lineBuf == null) {
            imageBuffer = null;
            return -1;
        }

        for (int i = 0; i < dib.header.biHeight; ++i) {

            // Mode 4 inverts four planes and subtracts the fourth from the first three, clamping
            // at 0; e.g. planes 200, 155, 155, 155 give l 55, m 100, n 100, k 100 and BGR bytes
            // 55, 55, 100, while a first plane of 0 drives red to -100, clamped to 0.
            if (tiffInfo.mode == 4) {
                for (int x = 0, loop = 0; loop < dib.header.biWidth; ++loop) {

                    int l = 255 - (imageBuffer[loop + i * totalWidth] & 0xff);
                    int m = 255 - (imageBuffer[loop + (i * totalWidth + tempPixels)] & 0xff);
                    int n = 255 - (imageBuffer[loop + (i * totalWidth + tempPixels * 2)] & 0xff);
                    int k = 255 - (imageBuffer[loop + (i * totalWidth + tempPixels * 3)] & 0xff);

                    int blue = 255 - n - k;
                    int green = 255 - m - k;
                    int red = 255 - l - k;

                    if (red < 0) {
                        red = 0;
                    }
                    if (green < 0) {
                        green = 0;
                    }
                    if (blue < 0) {
                        blue = 0;
                    }

                    lineBuf[x++] = (byte) blue;
                    lineBuf[x++] = (byte) green;
                    lineBuf[x++] = (byte) red;
                }
            } else if (dib.header.biBitCount == 32) {
                for (int x = 0, loop = 0; loop < dib.header.biWidth; ++loop) {
                    lineBuf[x++] = imageBuffer[loop + (i * totalWidth + tempPixels * 2)]; // BLUE
                    lineBuf[x++] = imageBuffer[loop + (i * totalWidth + tempPixels)]; // GREEN
                    lineBuf[x++] = imageBuffer[loop + (i * totalWidth)]; // RED
                    lineBuf[x++] = imageBuffer[loop + i * totalWidth + tempPixels * 3]; // 32-bit PAD
                }
            } else {
                // Planes 0, 1 and 2 go to bytes 2, 1 and 0 of each pixel, the BGR order of a
                // 24-bit DIB row.
                for (int x = 0, loop = 0; loop < dib.header.biWidth; ++loop) {
                    lineBuf[x++] = imageBuffer[loop + (i * totalWidth + tempPixels * 2)]; // BLUE
                    lineBuf[x++] = imageBuffer[loop + (i * totalWidth + tempPixels)]; // GREEN
                    lineBuf[x++] = imageBuffer[loop + (i * totalWidth)]; // RED
                }
            }

            // Mode 9 rows pass through convertYcc in place, three bytes per pixel, before output.
            if (tiffInfo.mode == 9) {
                convertYcc(lineBuf, dib.header.biWidth, 3);
            }

            if (colorMap_present == 0) {
                status = snb.put_raster(lineBuf, i, (initialWidth));
            } else {
                // Keeps one byte per pixel at offset colorMap_present within each BGR triple, e.g.
                // offset 2 takes bytes 2, 5, 8 (the red of each pixel) as an 8-bit row; the write
                // index c never passes the read index, so compacting in place does not overwrite
                // unread bytes.
                for (int c = 0, loop = colorMap_present; c < dib.header.biWidth; ++c, loop += 3) {
                    lineBuf[c] = lineBuf[loop];
                }

                status = snb.put_raster(lineBuf, i, SnbdUtil.size_for_long(dib.header.biWidth, 8));
            }

            // A negative put_raster result ends the load at that row and is returned.
            if (status < 0) {
                imageBuffer = null;
                lineBuf = null;
                colortable = null;
                return status;
            }

        }

        imageBuffer = null;

        if (status < 0) {
            return status;
        } else {
            return 0;
        }
    }

    /**
     * Reads raw rows in batches of whole rows from a 30000-byte buffer; outputBitDepth acts as the
     * plane count, scale as a byte offset within a row and bitmapIndex as the sample depth. With
     * more than one plane all rows go to imageBuffer, otherwise each row goes to snb; returns 1 on
     * success or a negative code.
     */
    static final int readUncompressed(final Dib dib, final Snowbnd snb, final SnbdFileio srcFile, final byte[] imageBuffer,
            final int outputBitDepth, final int scale, final int bitmapIndex) {
        int initialWidth = 0;
        int writeIndex = 0;

        int byteLimit = 0;
        int modWidthBytes = 0;

        final int lineBufferSize = 30000;
        final byte[] file_line = new byte[lineBufferSize + 100];

        int i = 0;

        int p = 0;

        int x = 0;
        int y = 0;

        int l = 0;
        int n = 0;
        int k = 0;

        int status = 1;

        // initialWidth is one source row in bytes, rounded up, with depth 16 counting two bytes
        // per pixel; e.g. width 10 at 1 bit gives 2 bytes and at depth 16 gives 20, while
        // writeIndex is the output row size.
        if (dib.header.biBitCount < 24) {

            if (bitmapIndex != 16) {
                initialWidth = (dib.header.biWidth * (dib.header.biBitCount) + (7)) / 8;
            } else {
                initialWidth = (dib.header.biWidth * ((16)) + (7)) / 8;
            }

            writeIndex = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
        } else {
            initialWidth = (dib.header.biWidth * (bitmapIndex) + (7)) / 8;
            writeIndex = SnbdUtil.size_for_long(dib.header.biWidth, 8);
        }

        final byte[] tif_line = new byte[writeIndex + 100];

        // A row that is empty or longer than the 30000-byte buffer cannot be batched and is
        // rejected before the division below.
        if (initialWidth <= 0 || initialWidth > lineBufferSize) {
            return -3;
        }

        // Each read fills as many whole rows as fit; e.g. 7000-byte rows give 4 rows per batch and
        // a 28000-byte read.
        byteLimit = (lineBufferSize / initialWidth) * initialWidth;
        modWidthBytes = lineBufferSize / initialWidth;

        if (file_line == null) {
            return -1;
        }

        i = 0;

        // i counts rows across all planes, height times the plane count, so the planes are read
        // one after another.
        while (i < dib.header.biHeight * (outputBitDepth)) {
            srcFile.readFully(file_line, 0, byteLimit);

            l = 0;

            for (k = 0; k != modWidthBytes && i < dib.header.biHeight
                    * (outputBitDepth); ++i, ++k) {

                if (outputBitDepth > 1) {
                    // For depth 16 only the first byte of each two-byte sample is kept, packed to
                    // the front of the row.
                    if (bitmapIndex == 16) {
                        for (n = 0; n < initialWidth / 2; ++n) {
                            file_line[l + n] = file_line[l + n * 2];
                        }
                    }

                    // Planes are stored back to back in imageBuffer with writeIndex bytes per row,
                    // the layout that open_ap's interleaving loop indexes.
                    if (l + writeIndex > file_line.length || p + writeIndex > imageBuffer.length) {
                        return -3;
                    }

                    System.arraycopy(file_line, l, imageBuffer, p, writeIndex);
                    p += writeIndex;

                } else {
                    // Single-plane 1-bit rows have every bit flipped before output.
                    if (dib.header.biBitCount == 1) {
                        for (int b = 0; b < initialWidth; b++) {
                            file_line[l + b] = (byte) (file_line[l + b] ^ 0xff);
                        }
                    }

                    if (bitmapIndex == 16) {
                        for (int th = 0; th < dib.header.biWidth * 2; th += 2) {
                            file_line[(th >> 1) + l] = file_line[th + l];
                        }
                    }

                    if (scale == 0) {
                        System.arraycopy(file_line, l, tif_line, 0, writeIndex);
                        status = snb.put_raster(tif_line, i, writeIndex);
                    } else {
                        // Moves the byte at scale + x*outputBitDepth to x; with one plane this
                        // shifts the row left by scale bytes, e.g. scale 2 puts byte 2 at position
                        // 0.
                        for (x = 0, y = scale; x < dib.header.biWidth; ++x, y += outputBitDepth) {
                            file_line[l + x] = file_line[l + y];
                        }

                        System.arraycopy(file_line, l, tif_line, 0, SnbdUtil.size_for_long(dib.header.biWidth, 8));

                        status = snb.put_raster(tif_line, i,
                                SnbdUtil.size_for_long(dib.header.biWidth, 8));
                    }

                    if (status < 0) {
                        return status;
                    }
                }

                // l steps by the source row length rather than writeIndex, since the buffer holds
                // unpadded source rows.
                l += initialWidth;
            }
        }

        // Success is reported as 1, not 0; open_ap only tests for negative values.
        return 1;
    }

    /**
     * Decodes run-length coded rows from a sliding 30000-byte window; outputBitDepth arrives as
     * the channel count and becomes a plane count, and baseAddr is a byte offset within a row.
     * With three or more planes rows go to imageBuffer, otherwise to snb; returns 0 on success or
     * a negative code.
     */
    static final int readPackBits(final Dib dib, final Snowbnd snb, final SnbdFileio srcFile, final byte[] imageBuffer,
            int outputBitDepth, final int baseAddr, final int bitsPerByte) {
        int writeIndex = 0;
        int bytesToRead = 0;

        int j = 0;

        int z = 0;

        int bitsWritten = 0;

        int y_addr = 0;
        int readBufferSize = 0;
        byte[] file_line = null;
        byte[] uncompbuf = null;

        int i = 0;

        int key = 0;
        int simples = 0;

        int bytesRead = 0;

        int readPos = 0;

        // i is the decoded byte count a row needs before decoding moves on; writeIndex is the row
        // size that is copied or output.
        if (dib.header.biBitCount < 24) {
            writeIndex = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
            i = (dib.header.biWidth * (dib.header.biBitCount) + (7)) / 8;
        } else {
            writeIndex = SnbdUtil.size_for_long(dib.header.biWidth, 8);
            i = (dib.header.biWidth * (8) + (7)) / 8;
        }

        file_line = new byte[writeIndex + 100];

        if (file_line == null) {
            return -1;
        }

        file_line = null;
        readBufferSize = 30000;
        file_line = new byte[writeIndex + 1000];

        if (file_line == null) {
            return -1;
        }

        uncompbuf = new byte[readBufferSize + 200];

        if (uncompbuf == null) {
            return -1;
        }

        // Skips 2*channels*height bytes that the decoder never reads, so rows are decoded one
        // after another from the data that follows.
        srcFile.seek(outputBitDepth * 2 * dib.header.biHeight, 1);

        // The plane count is capped at 4 and 8-bit output decodes one plane's rows only; e.g. 5
        // channels become 4 planes.
        if (outputBitDepth >= 5) {
            outputBitDepth = 4;
        }

        if (dib.header.biBitCount == 8) {
            outputBitDepth = 1;
        }

        int status = srcFile.readFully(uncompbuf, 0, readBufferSize);

        if (0 == status) {
            return -3;
        }

        j = 0;

        for (int y = 0; y < dib.header.biHeight * outputBitDepth; ++y) {
            simples = 0;
            z = 0;

            // A row ends once at least i bytes are decoded; a run may overshoot i, and the extra
            // bytes stay past the row in file_line.
            while (simples < i) {
                if (j >= uncompbuf.length) {
                    return -3;
                }

                key = uncompbuf[j++] & 0xff;

                // Keys 0 to 127 copy the next key+1 bytes literally, so 0 copies 1 byte and 127
                // copies 128.
                if (key < 128) {

                    bytesToRead = key + 1;

                    if (j + bytesToRead > uncompbuf.length || z + bytesToRead > file_line.length) {
                        return -3;
                    }

                    System.arraycopy(uncompbuf, j, file_line, z, bytesToRead);

                    j += bytesToRead;
                    simples += bytesToRead;
                    z += bytesToRead;
                } else if (key > 128) {

                    if (j >= uncompbuf.length) {
                        return -3;
                    }

                    final int fillValue = uncompbuf[j++] & 0xff;

                    bitsWritten = key ^ 0xff;
                    bitsWritten += 2;

                    if (z + bitsWritten > file_line.length) {
                        return -3;
                    }

                    for (int key2 = 0; key2 < bitsWritten; ++key2) {
                        file_line[key2 + z] = (byte) fillValue;
                    }

                    simples += bitsWritten;
                    z += bitsWritten;
                }
            }

            // With three or more planes each decoded row is appended to imageBuffer at y_addr,
            // building the planes back to back for open_ap.
            if (outputBitDepth >= 3) {
                if (imageBuffer == null || y_addr + writeIndex > imageBuffer.length) {
                    return -3;
                }

                System.arraycopy(file_line, readPos, imageBuffer, y_addr, writeIndex);
                y_addr += writeIndex;
            } else {
                if (dib.header.biBitCount == 1) {
                    for (int d = 0; d < writeIndex; d++) {
                        file_line[d] = (byte) (file_line[d] ^ 0xff);
                    }
                }

                if (baseAddr == 0) {
                    status = snb.put_raster(file_line, y, writeIndex);
                } else {
                    // Gathers the byte at baseAddr + ga*outputBitDepth into ga; with positive
                    // offsets the read index stays ahead of the write index, so each byte is read
                    // before it is overwritten.
                    for (int ga = 0, sa = baseAddr; ga < dib.header.biWidth; ++ga, sa += outputBitDepth) {
                        file_line[ga] = file_line[sa];
                    }

                    status = snb.put_raster(file_line, y, SnbdUtil.size_for_long(dib.header.biWidth, 8));
                }
            }

            if (status < 0) {
                uncompbuf = null;
                file_line = null;
                file_line = null;
                return status;
            }

            // When fewer than 2*writeIndex coded bytes remain in the 30000-byte window, the unread
            // tail moves to the front and the rest is refilled; e.g. j 29500 with writeIndex 300
            // moves 500 bytes and reads 29500 more.
            if ((j + writeIndex * 2) > readBufferSize) {
                bytesRead = readBufferSize - j;

                // j past 30000 means a run read into the 200 spare bytes beyond the filled window,
                // which is treated as bad data.
                if (bytesRead < 0) {
                    return -3;
                }

                System.arraycopy(uncompbuf, j, uncompbuf, 0, bytesRead);

                status = srcFile.readFully(uncompbuf, bytesRead, readBufferSize - bytesRead);

                j = 0;
            }

            if (outputBitDepth == 2 && y >= dib.header.biHeight) {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Rewrites each pixel of a BGR row in place: byte 2 goes first unchanged, bytes 1 and 0 follow
     * shifted by -128, and the triple returned by tiff.convertLabToRgb is stored back in that slot
     * order; always returns 0.
     */
    static final int convertYcc(final byte[] line, final int Width, final int hSampleFactor) {
        byte[] triplets = new byte[3];

        for (int numPx = 0; numPx < Width * hSampleFactor; numPx += hSampleFactor) {
            int tmp = line[numPx + 2];

            triplets[0] = (byte) tmp;
            // Subtracting 128 in byte arithmetic turns an unsigned byte u into the signed value
            // u-128, e.g. 200 becomes 72 and 50 becomes -78.
            triplets[1] = (byte) (line[numPx + 1] - (128));
            triplets[2] = (byte) (line[numPx + 0] - (128));

            /* convert from LAB to RGB */
            tiff.convertLabToRgb(triplets, 0);

            line[numPx + 0] = triplets[0];
            line[numPx + 1] = triplets[1];
            line[numPx + 2] = triplets[2];
        }
        triplets = null;
        return 0;
    }

    /**
     * Parses the header again from the current position, skips the color block and scans resource
     * entries for tagId, filling resTriple and returning 1 on a match, -1 when the block ends
     * without one, or -3 on a short header read; the caller must seek to the header start first,
     * and the file is left inside the block.
     */
    static final int findTagEntry(final SnbdFileio srcFile, final int tagId,
            final ColorTriple resTriple, final int tagAddrFactor) {
        final byte[] jbuf = new byte[4];

        final LayerList tiffInfo = new LayerList();
        tiffInfo.signature = new byte[4];
        tiffInfo.reserved = new byte[6];

        final SaveState tagEntry = new SaveState();

        tagEntry.signature = new byte[4];
        tagEntry.name = new byte[2];

        int status = 0;

        srcFile.readFully(tiffInfo.signature, 0, 4);
        tiffInfo.version = srcFile.readShort();

        status = srcFile.readFully(tiffInfo.reserved, 0, 6);

        tiffInfo.channels = srcFile.readShort();
        tiffInfo.height = srcFile.readInt();
        tiffInfo.width = srcFile.readInt();
        tiffInfo.depth = srcFile.readShort();
        tiffInfo.mode = srcFile.readShort();
        tiffInfo.modeDataLength = srcFile.readInt();

        if (0 == status) {
            return -3;
        }

        // Mode 2 has a fixed 768-byte color block, matching what open_ap reads; other modes skip
        // the stated length.
        if (tiffInfo.mode == 2) {
            srcFile.seek(768, 1);
        } else if (tiffInfo.modeDataLength != 0) {
            srcFile.seek(tiffInfo.modeDataLength, 1);
        }

        // j counts bytes consumed from the resource block of length len; being a do-while, the
        // loop reads one entry even when len is 0, and open_ap calls this only for a nonzero
        // length.
        int len = srcFile.readInt();
        int j = 0;

        do {
            srcFile.readFully(tagEntry.signature, 0, 4);

            tagEntry.resourceId = srcFile.readShort();

            // Each entry starts with 7 bytes: a 4-byte signature, a 2-byte id and a name length
            // byte.
            srcFile.readFully(jbuf, 0, 1);
            j += 7;

            // The name plus its length byte take an even count: OR-ing 1 makes the length odd,
            // e.g. 4 becomes 5 for 6 bytes in all, and an empty name is followed by one pad byte.
            if (jbuf[0] != 0) {
                jbuf[0] |= 1;

                srcFile.seek(jbuf[0] & 0xff, 1);
                j += jbuf[0] & 0xff;
            } else {
                srcFile.readFully(jbuf, 0, 1);
                j++;
            }

            tagEntry.dataSize = srcFile.readInt();
            j += 4;

            // Data sizes are padded to even, e.g. 15 becomes 16, both for the skip and for the
            // count in j.
            tagEntry.dataSize += tagEntry.dataSize & 1;
            j += tagEntry.dataSize;

            // The id is compared as a short, so tagId is truncated to 16 bits; a match reads 16
            // bytes into two int and four short fields and returns before the end of the block.
            if (tagEntry.resourceId == (short) tagId) {
                resTriple.xResolution = srcFile.readInt();
                resTriple.xResolutionUnit = srcFile.readShort();
                resTriple.widthUnit = srcFile.readShort();
                resTriple.yResolution = srcFile.readInt();
                resTriple.yResolutionUnit = srcFile.readShort();
                resTriple.heightUnit = srcFile.readShort();

                return 1;
            } else {
                srcFile.seek(tagEntry.dataSize, 1);
            }
        } while (j < len);

        return -1;
    }

}
