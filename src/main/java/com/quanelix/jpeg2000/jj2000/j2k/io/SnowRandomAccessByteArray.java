package com.quanelix.jpeg2000.jj2000.j2k.io;

import java.io.ByteArrayInputStream;

import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * A JPEG 2000 file held in memory, readable at any position by the JJ2000 codec.
 */
public class SnowRandomAccessByteArray extends MemoryCacheImageInputStream
{
    private final byte[] data;

    public SnowRandomAccessByteArray(byte[] data)
    {
        // Caching in memory lets the codec seek backwards through the data.
        super(new ByteArrayInputStream(data));
        // The array is kept so HeaderDecoder can read it without moving the stream.
        this.data = data;
    }

    public byte[] getData()
    {
        return data;
    }
}
