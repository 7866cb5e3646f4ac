/*
 * Saves a one-bit image as JBIG: saveJbig gathers every raster row into one packed buffer, inverts
 * the bits when the palette needs it, then passes the buffer and output to the jbig encoder.
 */
package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.SnbdFileio;
import Snow.Snowbnd;

final class jbg_save {
    protected static int saveJbig(SnbdFileio out, Dib image, Snowbnd ctrl)  {
        EncodeState ie = new EncodeState();
        int len = SnbdUtil.size_for_long(image.header.biWidth, 1);
        // Packed row width, e.g. width 10 gives (10+7)/8 = 2 bytes; only these bytes of each
        // fetched row are kept.
        int rowBytes = (image.header.biWidth + 7) / 8;
        int fill = 0;
        byte[] packedRows = new byte[rowBytes * image.header.biHeight];
        byte[] buffer = new byte[len];
        
        for (int i = 0; i < image.header.biHeight; ++i) {
            fill = ctrl.get_save_raster(buffer, i, len);
            System.arraycopy(buffer, 0, packedRows, i * rowBytes, rowBytes);
            // A negative fill aborts with that code, and nothing is encoded.
            if (fill < 0) {
                return fill;
            }
        }
        // JBIG codes black as 1; the DIB palette has black at 0 unless its entry 0 is the lighter
        int flip = tif_save.whiteBit(image) == 1 ? 0xff : 0;
        // XOR with 0xff inverts all eight pixels of each byte; XOR with 0 leaves them unchanged.
        for (int i = 0; i < packedRows.length; i++) {
            packedRows[i] ^= flip;
        }
        jbig.setupEncode(ie, image.header.biWidth, image.header.biHeight, 1, packedRows, out);
        jbig.prepareEncode(ie);
        jbig.freeEncodeState(ie);
        return 0;
    }

    /* Writes the first length bytes of data to out. */
    protected static void writeData(byte[] data, int length, SnbdFileio out) {
        out.writeFully(data, 0, length);
    }}
