/*
 * Decodes a DICOM stream into a DIB raster held by im. open_dcm detects a headerless element
 * stream or parses the meta group, sets the static byte order and VR mode from the UID it holds,
 * then scans data elements, collecting rows, columns and bit layout from group 40 until it reaches
 * the pixel element. It builds a header through im.set_header and hands the rows to writePixels,
 * which reads raw or run-length coded bytes, normalises sample order and bit layout, and stores
 * each row with put_raster. readElementHeader, toNativeShort and toNativeInt all read the static
 * byteOrder and explicitVr fields, so these must be set before any element is parsed; open_dcm
 * resets them on every call. Encapsulated compressed pixel data goes to jpeg.open_jpg instead.
 */
package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class dicom {
    /**
     * UID strings filled in the static block; open_dcm matches meta.keywords against the
     * transfer-syntax ones to choose byte order, VR mode and compression.
     */
    static String xaImageUid;
    static String multiframeImageUid;
    static String ultrasoundImageUid;
    static String mediaDirectoryUid;
    static String implicitLittleEndianUid;
    static String explicitLittleEndianUid;
    static String jpegLosslessUid;
    static String dicomRootUid;
    static String explicitBigEndianUid;
    static String rleUid;
    static String jpegBaselineUid;
    /**
     * 1 when element headers carry a two-letter VR, 0 for implicit VR; static state read by
     * readElementHeader, so open_dcm sets it before parsing.
     */
    static int explicitVr;
    /**
     * 19789 makes toNativeShort and toNativeInt return values unchanged; any other value,
     * including the default 18761, byte-swaps them.
     */
    static int byteOrder;
    
    /**
     * Decodes the stream starting at offset fd into im. Returns 0 on success, -3 for malformed or
     * unsupported pixel data, or a negative code passed up from readMetaInfo, set_header,
     * writePixels or jpeg.open_jpg.
     */
    public static final int open_dcm( int fd, Snowbnd im, SnbdFileio file) {
        boolean bEncapsulated = false;
        int bitcount = 0;
        int wBitsAllocated = 0;
        int wBitsStored = 0;
        int wHighBit = 0;
        int wPixelRepresentation = 0;
        int wSamplesPerPixel = 0;
        int wRows = 0;
        int wCols = 0;
        boolean bCompressed = false;
        // Defaults: implicit VR with byte swapping; they stay in force when no meta UID matches
        // below.
        dicom.explicitVr = 0;
        dicom.byteOrder = 18761;
        String szUid = null;
        Object offset = null;
        file.seek(fd, 0);
        int group[] = new int[1];
        int group2[] = new int[1];
        int element[] = new int[1];
        int length[] = new int[1];
        final byte szTemp[] = new byte[100];
        final DicomMetaInfo meta = new DicomMetaInfo();
        // Probe from offset 0: read the first header, skip its value, read the second; matching
        // nonzero groups mean the file starts straight with data elements and has no meta group.
        file.seek(0, 0);
        readElementHeader(file, group, element, length);
        file.seek(length[0], 1);
        readElementHeader(file, group2, element, length);
        // E.g. two consecutive group 8 elements pass this test, while a zeroed preamble reads as
        // group 0 and sends parsing through readMetaInfo.
        if (group[0] == group2[0] && group[0] != 0) {
            file.seek(0, 0);
            bCompressed = false;
        }
        else {
            // Rewind to fd; readMetaInfo leaves the file just after the meta group and stores its
            // UID in meta.keywords.
            file.seek(fd, 0);
            final int ret = readMetaInfo(file, meta);
            if (ret < 0) {
                return ret;
            }
            // Each matched UID fixes byte order and VR mode for every later header; the baseline
            // JPEG branch keeps the byte order set above.
            if (meta.keywords.equals(dicom.implicitLittleEndianUid)) {
                dicom.byteOrder = 18761;
                dicom.explicitVr = 0;
                bCompressed = meta.keywords.equals(dicom.jpegLosslessUid);
            }
            else if (meta.keywords.equals(dicom.explicitLittleEndianUid)) {
                dicom.byteOrder = 18761;
                dicom.explicitVr = 1;
                if (meta.keywords.equals(dicom.jpegLosslessUid)) {
                    bCompressed = true;
                }
                else if (meta.creationDate != null && meta.creationDate.equals("GEPAC")) {
                    bEncapsulated = true;
                }
                else {
                    bCompressed = false;
                }
            }
            else if (meta.keywords.equals(dicom.explicitBigEndianUid)) {
                dicom.byteOrder = 19789;
                dicom.explicitVr = 0;
                bCompressed = meta.keywords.equals(dicom.jpegLosslessUid);
            }
            else if (meta.keywords.equals(dicom.rleUid)) {
                dicom.byteOrder = 18761;
                dicom.explicitVr = 1;
                bCompressed = true;
                bEncapsulated = false;
            }
            else if (meta.keywords.equals(dicom.jpegBaselineUid)) {
                dicom.explicitVr = 1;
                bCompressed = true;
                bEncapsulated = true;
            }
        }
        final Dib w_im = new Dib();
        w_im.header = new Dib_Head();
        // Scan elements until group 32736 element 16; the loop condition tests the last header
        // read, and a failed header read returns -3.
        do {
            final int ret = readElementHeader(file, group, element, length);
            if (ret < 0) {
                return -3;
            }
            // This value is read into a throwaway buffer rather than skipped by seeking.
            if (group[0] == 24 && element[0] == 4195) {
                file.readFully(new byte[length[0]], 0, length[0]);
            }
            else if (group[0] == 40) {
                // Group 40 values used here are one 16-bit word converted through byteOrder;
                // unhandled elements are skipped by their length.
                switch (element[0]) {
                    case 4: {
                        // The text must leave room for a terminator in szTemp, so lengths 0 to 99
                        // are accepted.
                        if (length[0] < 0 || length[0] >= szTemp.length) {
                            return -3;
                        }
                        file.readFully(szTemp, 0, length[0]);
                        // A trailing pad space becomes 0 so the prefix comparisons later still
                        // match; e.g. "RGB " keeps "RGB" in its first three bytes.
                        if (length[0] > 0 && szTemp[length[0] - 1] == 32) {
                            szTemp[length[0] - 1] = 0;
                            break;
                        }
                        szTemp[length[0]] = 0;
                        break;
                    }
                    case 6: {
                        int bpp = (toNativeShort(file.readShort(), dicom.byteOrder) & 0xFFFF);
                        break;
                    }
                    case 16: {
                        wRows = (toNativeShort(file.readShort(), dicom.byteOrder) & 0xFFFF);
                        break;
                    }
                    case 17: {
                        wCols = (toNativeShort(file.readShort(), dicom.byteOrder) & 0xFFFF);
                        break;
                    }
                    case 256: {
                        wBitsAllocated = (toNativeShort(file.readShort(), dicom.byteOrder) & 0xFFFF);
                        break;
                    }
                    case 257: {
                        wBitsStored = (toNativeShort(file.readShort(), dicom.byteOrder) & 0xFFFF);
                        break;
                    }
                    case 258: {
                        wHighBit = (toNativeShort(file.readShort(), dicom.byteOrder) & 0xFFFF);
                        break;
                    }
                    case 259: {
                        wPixelRepresentation = (toNativeShort(file.readShort(), dicom.byteOrder) & 0xFFFF);
                        break;
                    }
                    default: {
                        file.seek(length[0], 1);
                        break;
                    }
                }
            }
            else if (group[0] == 32736 && element[0] == 16) {
                // Uncompressed pixels need a defined length and compressed ones the undefined
                // length -1; any other pairing is rejected.
                if (!bCompressed && length[0] == -1) {
                    return -3;
                }
                if (bCompressed && length[0] != -1) {
                    return -3;
                }
                if (bCompressed && length[0] == -1) {
                    if (bEncapsulated) {
                        // The value of a zero-distance relative seek is passed to the JPEG decoder
                        // as its start.
                        return jpeg.open_jpg(file.seek(0, 1), im, file);
                    }
                }
                else if (bEncapsulated) {
                    // skip this pixel data element and keep looking for the next one
                    file.seek(length[0], 1);
                    bEncapsulated = false;
                    // Clearing the tag keeps the loop condition from ending the scan on this
                    // skipped element.
                    group[0] = 0;
                    element[0] = 0;
                    bCompressed = false;
                }
            }
            else if (length[0] > 0) {
                file.seek(length[0], 1);
            }
        } while (group[0] != 32736 || element[0] != 16);
        // Bit depth from stored bits: 8 stays 8, 24 stays 24, 9 through 16 become 16; any other
        // value leaves 0 unless szTemp starts with RGB.
        if (wBitsStored == 12) {
            bitcount = 16;
        }
        else if (wBitsStored == 16) {
            bitcount = 16;
        }
        else if (wBitsStored == 15) {
            bitcount = 16;
        }
        else if (wBitsStored == 10) {
            bitcount = 16;
        }
        else if (wBitsStored == 8) {
            bitcount = 8;
        }
        else if (wBitsStored == 24) {
            bitcount = 24;
        }
        else if (wBitsStored > 8 && wBitsStored < 16) {
            bitcount = 16;
        }
        // szTemp still holds the text read from group 40 element 4; its leading bytes decide
        // colour and palette.
        if (new String(szTemp, 0, 0, 3).equals("RGB")) {
            bitcount = 24;
        }
        w_im.header.biSize = 40;
        w_im.header.biPlanes = 1;
        w_im.header.biClrUsed = 0;
        w_im.header.biClrImportant = 0;
        w_im.header.biWidth = wCols;
        w_im.header.biHeight = wRows;
        w_im.header.biXPelsPerMeter = 0;
        w_im.header.biYPelsPerMeter = 0;
        w_im.header.biBitCount = (short)bitcount;
        // Image size is the row size from size_for_long times the row count.
        w_im.header.biSizeImage = SnbdUtil.size_for_long(w_im.header.biWidth, w_im.header.biBitCount) * w_im.header.biHeight;
        w_im.header.biCompression = 0;
        w_im.header.biClrUsed = 0;
        // Images below 24 bits get a 256-entry palette, filled below for the monochrome texts or
        // 12 stored bits; otherwise the entries stay as constructed.
        if (w_im.header.biBitCount < 24) {
            w_im.pRgb = new Rgbquad[256];
            for (int i = 0; i < w_im.pRgb.length; ++i) {
                w_im.pRgb[i] = new Rgbquad();
            }
        }
        String szPIntrpr = new String(szTemp, 0, 0, 11);
        if (szPIntrpr.equals("MONOCHROME2")) {
            SnbdUtil.create_dib_palette(w_im, "tiff");
        }
        else if (szPIntrpr.equals("MONOCHROME1")) {
            SnbdUtil.create_dib_palette(w_im, "tiff");
        }
        else if (wBitsStored == 12) {
            SnbdUtil.create_dib_palette(w_im, "tiff");
        }
        int ret = im.set_header(w_im);
        if (ret < 0) {
            return ret;
        }
        // For run-length data the first header must be group 65534 element 57344; its value is
        // skipped, the next header and two 4-byte words are read, and the second word in native
        // order minus the 8 bytes just read is skipped. E.g. a second word of 64 leaves the file
        // 64 bytes past the start of those words, where writePixels starts decoding.
        if (bCompressed) {
            readElementHeader(file, group, element, length);
            if (group[0] != 65534 || element[0] != 57344) {
                return -3;
            }
            file.seek(length[0], 1);
            readElementHeader(file, group, element, length);
            length[0] = file.readInt();
            length[0] = file.readInt();
            length[0] = toNativeInt(length[0], dicom.byteOrder);
            file.seek(length[0] - 8, 1);
        }
        ret = writePixels(w_im, file, im, wBitsAllocated, wBitsStored, wHighBit, wPixelRepresentation, bCompressed);
        if (ret < 0) {
            return ret;
        }
        return 0;
    }
    
    /**
     * Reads biHeight rows in order and writes each with im.put_raster at its row index, using
     * thBytes from size_for_long as stride. Returns 0, -3 for malformed run-length data, or the
     * first negative code from a read or put_raster.
     */
    private static int writePixels(final Dib image, final SnbdFileio file, final Snowbnd im, final int wBitsAllocated, final int wBitsStored, final int wHighBit, final int wPixelRepresentation, final boolean bCompressed) {
        byte[] pRawBuf = null;
        byte[] target = null;
        int bSize;
        // bSize is the bytes one source row takes: width 100 at 16 bits gives 200; with 12 bits
        // allocated, 100*12/8 = 150 packed bytes, unpacked into target at 2 bytes per pixel.
        if (wBitsAllocated != 12) {
            bSize = image.header.biWidth * (image.header.biBitCount / 8);
        }
        else {
            bSize = image.header.biWidth * 12 / 8;
            target = new byte[image.header.biWidth * 2];
        }
        final int thBytes = SnbdUtil.size_for_long(image.header.biWidth, image.header.biBitCount);
        // Odd row sizes are padded to even, e.g. width 5 at 12 bits gives 7, read as 8.
        if ((bSize & 0x1) != 0x0) {
            ++bSize;
        }
        int nValue = Defines.IBUFFSZ;
        byte[] pTempBuffer;
        if (bCompressed) {
            // The 2000 spare bytes give room for a run that ends past bSize; bounds checks below
            // use the full array lengths.
            pRawBuf = new byte[Defines.IBUFFSZ + 2000];
            pTempBuffer = new byte[bSize + 2000];
            nValue = Defines.IBUFFSZ;
            // The first IBUFFSZ bytes are loaded before any row is decoded.
            file.readFully(pRawBuf, 0, nValue);
        }
        else {
            pTempBuffer = new byte[bSize + 2000];
        }
        int rawPos = 0;
        int i = 0;
        while (i < image.header.biHeight) {
            if (bCompressed) {
                // refill the raw buffer, keeping the unread bytes at its start
                if (rawPos + bSize * 2 >= Defines.IBUFFSZ) {
                    // Refill happens once fewer than two rows' worth of bSize lie ahead of rawPos;
                    // the unread tail moves down and the rest is read from the file, so pRawBuf
                    // again holds nValue bytes.
                    int remaining = nValue - rawPos;
                    if (remaining < 0) {
                        return -3;
                    }
                    System.arraycopy(pRawBuf, rawPos, pRawBuf, 0, remaining);
                    file.readFully(pRawBuf, remaining, nValue - remaining);
                    rawPos = 0;
                }
                // run-length decode one row: literal runs below 0x80, repeated bytes otherwise
                int outPos = 0;
                while (outPos < bSize) {
                    // A control byte and the byte after it must both lie in pRawBuf.
                    if (rawPos + 1 >= pRawBuf.length) {
                        return -3;
                    }
                    int control = pRawBuf[rawPos++] & 0xFF;
                    if ((control & 0x80) == 0) {
                        // A control n below 0x80 copies n+1 literal bytes, e.g. 0x02 copies 3.
                        control++;
                        if (rawPos + control > pRawBuf.length || outPos + control > pTempBuffer.length) {
                            return -3;
                        }
                        System.arraycopy(pRawBuf, rawPos, pTempBuffer, outPos, control);
                        rawPos += control;
                        outPos += control;
                        continue;
                    }
                    final byte value = pRawBuf[rawPos++];
                    // Other controls repeat the next byte (control ^ 0xFF) + 2 times: 0xFE gives 3
                    // copies, 0x80 gives 129.
                    int count = control ^ 0xFF;
                    count += 2;
                    if (outPos + count > pTempBuffer.length) {
                        return -3;
                    }
                    for (int j = 0; j < count; j++) {
                        pTempBuffer[outPos + j] = value;
                    }
                    outPos += count;
                }
            }
            else {
                // Uncompressed rows are zeroed, then read bSize bytes straight from the file.
                SnbdUtil.Fmemset(pTempBuffer, 0, bSize);
                int ret = file.readFully(pTempBuffer, 0, bSize);
                if (ret < 0) {
                    return ret;
                }
            }
            if (wBitsAllocated == 16) {
                // Unless byteOrder is 19789, each byte pair is swapped so the high byte comes
                // first, the order the shifts below assume.
                if (dicom.byteOrder != 19789) {
                    int i2 = 0;
                    while (i2 < image.header.biWidth * 2) {
                        final byte temp = pTempBuffer[i2];
                        pTempBuffer[i2] = pTempBuffer[i2 + 1];
                        pTempBuffer[i2 + 1] = temp;
                        i2 += 2;
                    }
                }
                // Left-align samples whose high bit is the top stored bit, keeping the top 12
                // bits: 12 stored bits turn 0x0ABC into 0xABC0, and 10 bits turn 0x03FF into
                // 0xFFC0.
                if (wBitsStored < 16 && wHighBit == wBitsStored - 1) {
                    int pix = 0;
                    int j = 0;
                    while (j < image.header.biWidth) {
                        pix = (((pTempBuffer[j * 2] & 0xFF) << 8 | (pTempBuffer[j * 2 + 1] & 0xFF)) << 16 - wBitsStored & 0xFFF0);
                        pTempBuffer[j * 2] = (byte)(pix >> 8 & 0xFF);
                        pTempBuffer[j * 2 + 1] = (byte)(pix & 0xFF);
                        ++j;
                    }
                }
                // Signed samples are offset by 32768 and cut to 16 bits, moving -32768..32767 onto
                // 0..65535: bytes FF FF (-1) become 7F FF.
                if (wPixelRepresentation == 1) {
                    int pix = 0;
                    int j = 0;
                    while (j < image.header.biWidth) {
                        pix = ((pTempBuffer[j * 2] & 0xFF) << 8 | (pTempBuffer[j * 2 + 1] & 0xFF));
                        pix += 32768;
                        pTempBuffer[j * 2] = (byte)(pix >> 8 & 0xFF);
                        pTempBuffer[j * 2 + 1] = (byte)(pix & 0xFF);
                        ++j;
                    }
                }
            }
            else if (wBitsAllocated == 12) {
                // The pair swap runs on the packed bytes before unpacking.
                if (dicom.byteOrder != 19789) {
                    int i2 = 0;
                    while (i2 < image.header.biWidth * 2) {
                        final byte temp = pTempBuffer[i2];
                        pTempBuffer[i2] = pTempBuffer[i2 + 1];
                        pTempBuffer[i2 + 1] = temp;
                        i2 += 2;
                    }
                }
                // unpack two 12-bit samples from every three bytes into 16-bit samples
                int pix = 0;
                int second = 0;
                int k = 0;
                int l = 0;
                while (l < image.header.biWidth) {
                    // From bytes AB CD EF the first sample is 0xABC0 (AB plus the high nibble of
                    // CD) and the second 0xDEF0 (low nibble of CD plus EF), both left-aligned in
                    // 16 bits.
                    pix = ((short)(pTempBuffer[second++] & 0xFF) << 8 | (pTempBuffer[second] & 0xFF)) & 0xFFF0;
                    target[k++] = (byte)(pix >> 8 & 0xFF);
                    target[k++] = (byte)(pix & 0xFF);
                    pix = (((short)(pTempBuffer[second++] & 0xF) << 8 | (pTempBuffer[second++] & 0xFF)) << 4) & 0xFFF0;
                    target[k++] = (byte)(pix >> 8 & 0xFF);
                    target[k++] = (byte)(pix & 0xFF);
                    l += 2;
                }
            }
            // Swap the first and third byte of each three-byte pixel, turning R,G,B into the B,G,R
            // order DIB rows use.
            if (image.header.biBitCount == 24) {
                for (int i2 = 0; i2 < image.header.biWidth * 3; i2 += 3) {
                    final byte temp2 = pTempBuffer[i2];
                    pTempBuffer[i2] = pTempBuffer[i2 + 2];
                    pTempBuffer[i2 + 2] = temp2;
                }
            }
            int ret;
            // 12-bit rows are written from the unpacked target, all others from pTempBuffer.
            if (wBitsAllocated == 12) {
                ret = im.put_raster(target, i, thBytes);
            }
            else {
                ret = im.put_raster(pTempBuffer, i, thBytes);
            }
            if (ret < 0) {
                return ret;
            }
            ++i;
        }
        return 0;
    }
    
    /**
     * Reads group 2 elements into meta until the group's byte count is used up or another group
     * appears; returns 0. If the first four bytes are the magic itself, parsing continues right
     * after them.
     */
    private static int readMetaInfo(final SnbdFileio file, final DicomMetaInfo meta) {
        // 9999 keeps the loop running until element 0 supplies the real group length.
        int groupLength = 9999;
        final int[] group = new int[1];
        final int[] element = new int[1];
        final int[] length = new int[1];
        final byte szDicm[] = new byte[4];
        file.readFully(szDicm, 0, 4);
        // no "DICM" magic here: skip the 128-byte preamble and the magic
        if (szDicm[0] != 68 || szDicm[1] != 73 || szDicm[2] != 67 || szDicm[3] != 77) {
            file.seek(132, 0);
        }
        group[0] = 2;
        while (groupLength > 0 && group[0] == 2) {
            final int ret2 = readElementHeader(file, group, element, length);
            // Each element's header size plus value length comes off the count; for element 0 the
            // count is then replaced by its value, so it covers only the elements after it.
            groupLength -= ret2 + length[0];
            switch (element[0]) {
                case 0: {
                    groupLength = toNativeInt(file.readInt(), dicom.byteOrder);
                    continue;
                }
                case 1: {
                    // Most text values here drop their last byte; subject keeps every byte.
                    final byte temp[] = new byte[length[0] + 1];
                    file.readFully(temp, 0, length[0]);
                    meta.title = new String(temp, 0, 0, length[0] - 1);
                    continue;
                }
                case 2: {
                    final byte temp[] = new byte[length[0] + 1];
                    file.readFully(temp, 0, length[0]);
                    meta.author = new String(temp, 0, 0, length[0] - 1);
                    continue;
                }
                case 3: {
                    final byte temp[] = new byte[length[0] + 1];
                    file.readFully(temp, 0, length[0]);
                    meta.subject = new String(temp, 0, 0, length[0]);
                    continue;
                }
                case 16: {
                    final byte temp[] = new byte[length[0] + 1];
                    file.readFully(temp, 0, length[0]);
                    // Only a trailing 0 is dropped: a 19-character UID padded to 20 bytes becomes
                    // 19 and can equal explicitLittleEndianUid exactly.
                    if (temp[length[0] - 1] == 0) {
                        --length[0];
                    }
                    meta.keywords = new String(temp, 0, 0, length[0]);
                    continue;
                }
                case 18: {
                    final byte temp[] = new byte[length[0] + 1];
                    file.readFully(temp, 0, length[0]);
                    meta.creator = new String(temp, 0, 0, length[0] - 1);
                    continue;
                }
                case 19: {
                    final byte temp[] = new byte[length[0] + 1];
                    file.readFully(temp, 0, length[0]);
                    meta.producer = new String(temp, 0, 0, length[0] - 1);
                    continue;
                }
                case 22: {
                    final byte temp[] = new byte[length[0] + 1];
                    file.readFully(temp, 0, length[0]);
                    meta.creationDate = new String(temp, 0, 0, length[0] - 1);
                    continue;
                }
                case 256: {
                    final byte temp[] = new byte[length[0] + 1];
                    file.readFully(temp, 0, length[0]);
                    meta.modificationDate = new String(temp, 0, 0, length[0] - 1);
                    continue;
                }
                case 258: {
                    // Skipped by its length, like every element not listed.
                    file.seek(length[0], 1);
                    continue;
                }
                default: {
                    file.seek(length[0], 1);
                    continue;
                }
            }
        }
        return 0;
    }
    
    /**
     * Reads one tag and its length into the arrays and returns the header size: 8, or 12 for
     * explicit VRs with a 4-byte length. Returns -12 when a read leaves the file status at -1.
     */
    private static int readElementHeader(final SnbdFileio file, final int[] group, final int[] element, final int[] length) {
        final byte VR[] = new byte[3];
        VR[2] = 0;
        short ret = file.readShort();
        if (file.getStat() == -1) {
            return -12;
        }
        group[0] = 65535 & toNativeShort(ret, dicom.byteOrder);
        ret = file.readShort();
        if (file.getStat() == -1) {
            return -12;
        }
        element[0] = 65535 & toNativeShort(ret, dicom.byteOrder);
        int totalRead = 0;
        totalRead += 8;
        // Headers carry no VR in implicit mode outside group 2, nor ever in group 65534; the
        // length is then a 4-byte word in byteOrder.
        if ((dicom.explicitVr == 0 && group[0] != 2) || group[0] == 65534) {
            length[0] = file.readInt();
            length[0] = toNativeInt(length[0], dicom.byteOrder);
        }
        else {
            file.readFully(VR, 0, 2);
            if (file.getStat() == -1) {
                return -12;
            }
            final String VRString = new String(VR, 0, 0, 2);
            if (VRString.equals("OB") || VRString.equals("OW") || VRString.equals("SQ") || VRString.equals("UN")
                    || VRString.equals("UT") || VRString.equals("UC") || VRString.equals("UR") || VRString.equals("OF")
                    || VRString.equals("OD") || VRString.equals("OL") || VRString.equals("OV") || VRString.equals("SV")
                    || VRString.equals("UV")) {
                // These VRs have two reserved bytes, read and discarded, before a 4-byte length.
                toNativeShort(file.readShort(), dicom.byteOrder);
                length[0] = file.readInt();
                length[0] = toNativeInt(length[0], dicom.byteOrder);
                totalRead += 4;
            }
            else if (VR[0] == 0 || VR[1] == 0) {
                length[0] = (file.readShort() & 0xFFFF);
                length[0] <<= 16;
                length[0] |= (VR[1] & 0xFF);
                length[0] <<= 8;
                length[0] |= (VR[0] & 0xFF);
            }
            else {
                // Other VRs take a 2-byte length.
                length[0] = (toNativeShort(file.readShort(), dicom.byteOrder) & 0xFFFF);
            }
        }
        return totalRead;
    }
    
    /**
     * Returns the value unchanged when the order is 19789, otherwise byte-swapped by img_byteswap.
     */
    private static short toNativeShort(final short shValue, final int int1) {
        if (int1 == 19789) {
            return shValue;
        }
        return SnbdUtil.img_byteswap(shValue);
    }
    
    /**
     * Same rule as toNativeShort for 4-byte values.
     */
    private static int toNativeInt(final int shValue, final int int1) {
        if (int1 == 19789) {
            return shValue;
        }
        return SnbdUtil.img_byteswap(shValue);
    }
    
    static {
        dicom.xaImageUid = "1.2.840.10008.5.1.4.1.1.12.1";
        dicom.multiframeImageUid = "1.2.840.10008.5.1.4.1.1.6";
        dicom.ultrasoundImageUid = "1.2.840.10008.5.1.4.1.1.3";
        dicom.mediaDirectoryUid = "1.2.840.10008.1.3.10";
        dicom.implicitLittleEndianUid = "1.2.840.10008.1.2";
        dicom.explicitLittleEndianUid = "1.2.840.10008.1.2.1";
        dicom.jpegLosslessUid = "1.2.840.10008.1.2.4.70";
        dicom.dicomRootUid = "1.2.840.10008.1.3";
        dicom.explicitBigEndianUid = "1.2.840.10008.1.2.2";
        dicom.rleUid = "1.2.840.10008.1.2.5";
        dicom.jpegBaselineUid = "1.2.840.10008.1.2.4.50";
        // Same defaults open_dcm sets again at the start of every call.
        dicom.explicitVr = 0;
        dicom.byteOrder = 18761;
    }
}
