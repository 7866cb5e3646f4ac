package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.SnbdFileio;
import Snow.Snowbnd;

/**
 * Writes the page as an uncompressed Windows bitmap: file header, 40-byte info header, palette,
 * then the rows bottom-up, each padded to 4 bytes.
 */
public final class bmp_save
{
    /**
     * Returns 0, -21 for a bit depth the format cannot hold, -9 when a write comes up short, or
     * the negative status of get_save_raster.
     */
    public static int save_bmp_file(SnbdFileio fileio, Dib dib, Snowbnd snowbnd)
    {
        int bits = dib.header.biBitCount;
        if (bits != 1 && bits != 4 && bits != 8 && bits != 24 && bits != 32)
        {
            return -21;
        }
        // Only depths up to 8 carry a palette. At 8 bits that is 256 entries of 4 bytes, so the
        // pixels start at 14 + 40 + 1024 = 1078.
        int colors = bits <= 8 ? 1 << bits : 0;
        int rowBytes = SnbdUtil.size_for_long(dib.header.biWidth, bits);
        int offset = 14 + 40 + colors * 4;
        byte[] head = new byte[offset];
        head[0] = 'B';
        head[1] = 'M';
        putInt(head, 2, offset + rowBytes * dib.header.biHeight);
        putInt(head, 10, offset);
        putInt(head, 14, 40);
        putInt(head, 18, dib.header.biWidth);
        putInt(head, 22, dib.header.biHeight);
        head[26] = 1;
        head[28] = (byte) bits;
        putInt(head, 34, rowBytes * dib.header.biHeight);
        // the DIB holds dots per inch, the file pixels per metre
        putInt(head, 38, (int) (dib.header.biXPelsPerMeter / 0.0254 + 0.5));
        putInt(head, 42, (int) (dib.header.biYPelsPerMeter / 0.0254 + 0.5));
        putInt(head, 46, colors);
        // Entries past the end of pRgb stay zero, and so does every fourth (reserved) byte.
        for (int i = 0; i < colors && null != dib.pRgb && i < dib.pRgb.length; i++)
        {
            head[54 + 4 * i] = dib.pRgb[i].rgbBlue;
            head[55 + 4 * i] = dib.pRgb[i].rgbGreen;
            head[56 + 4 * i] = dib.pRgb[i].rgbRed;
        }
        if (fileio.writeFully(head, 0, offset) != offset)
        {
            return -9;
        }
        byte[] row = new byte[rowBytes];
        // The file stores the bottom row first, so rows are fetched from the last one up.
        for (int y = dib.header.biHeight - 1; y >= 0; y--)
        {
            int status = snowbnd.get_save_raster(row, y, rowBytes);
            if (status < 0)
            {
                return status;
            }
            if (fileio.writeFully(row, 0, rowBytes) != rowBytes)
            {
                return -9;
            }
        }
        return 0;
    }

    /**
     * Writes value little-endian, low byte first, as every BMP header field is stored.
     */
    private static void putInt(byte[] b, int pos, int value)
    {
        b[pos] = (byte) value;
        b[pos + 1] = (byte) (value >> 8);
        b[pos + 2] = (byte) (value >> 16);
        b[pos + 3] = (byte) (value >> 24);
    }
}
