package com.quanelix.jpeg2000.jj2000.j2k.codestream.reader;

/**
 * The image size and components given by the SIZ marker segment of a JPEG 2000 codestream, on its
 * own or inside a JP2 file.
 */
public class HeaderDecoder
{
    private int width;
    private int height;
    private int[] bitDepths;

    /**
     * Reads the main header of the codestream found in data.
     *
     * @throws IllegalArgumentException when data holds no SIZ marker segment
     */
    public HeaderDecoder(byte[] data)
    {
        int p = 0;
        // SOC followed at once by SIZ opens every codestream
        while (p + 4 < data.length && !(data[p] == (byte) 0xFF && data[p + 1] == 0x4F && data[p + 2] == (byte) 0xFF && data[p + 3] == 0x51))
            p++;
        // 42 bytes cover SOC, SIZ, Lsiz, Rsiz, eight 4-byte size fields and Csiz. When no marker
        // pair is found, p stops at length - 4, so this check also rejects that case.
        if (p + 42 > data.length)
            throw new IllegalArgumentException("No JPEG 2000 codestream");
        p += 6; // SOC, SIZ, Lsiz
        p += 2; // Rsiz
        int xsiz = readInt(data, p);
        int ysiz = readInt(data, p + 4);
        int xosiz = readInt(data, p + 8);
        int yosiz = readInt(data, p + 12);
        // Skips Xsiz through YOsiz and the four tile size and offset fields, 8 x 4 bytes.
        p += 32;
        int comps = ((data[p] & 0xff) << 8) | (data[p + 1] & 0xff);
        p += 2;
        // Image size is the reference grid minus its offset, e.g. 1024 - 0 = 1024.
        width = xsiz - xosiz;
        height = ysiz - yosiz;
        bitDepths = new int[comps];
        // Ssiz holds depth minus 1 in its low 7 bits (0x07 gives 8); the sign bit is dropped.
        // Components cut off by the end of data keep depth 0.
        for (int c = 0; c < comps && p + 3 * c < data.length; c++)
            bitDepths[c] = (data[p + 3 * c] & 0x7f) + 1;
    }

    private static int readInt(byte[] b, int p)
    {
        // Big-endian, as all codestream fields are.
        return ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
    }

    public final int getImgWidth()
    {
        return width;
    }

    public final int getImgHeight()
    {
        return height;
    }

    public final int getOriginalBitDepth(int c)
    {
        return bitDepths[c];
    }

    public final int getNumComps()
    {
        return bitDepths.length;
    }
}
