package com.quanelix.rastermaster;

import java.io.IOException;

/**
 * The 'cmap' table as described in the True Type spec.
 */
class CmapTable
{

    /**
     * The format decides which fields are filled: glyphIndexArray for formats 0 and 6, the segment
     * arrays for format 4.
     */
    private int format;
    private int platformId;
    private int encodingId;
    private long relativeOffset;

    //Format 0 stuff:
    private int[] glyphIndexArray;

    //format 4 stuff:
    private int segCount;
    private int searchRange;
    private int entrySelector;
    private int rangeShift;

    private int[] endCodes;
    private int[] startCodes;
    private int[] idDeltas;
    private int[] idRangeOffsets;
    private int[] glyphIdArray;

    long subtableOffset;

    /**
     * This will read the required data from the stream.
     *
     * @param ttf The font that is being read.
     * @param data The stream to read the data from.
     *
     * @throws IOException If an error occurs reading the data.
     */
    void readHeader(TrueTypeFont ttf, TTFDataStream data) throws IOException
    {
        platformId = data.readUnsignedShort();
        encodingId = data.readUnsignedShort();
        relativeOffset = data.readUnsignedInt();
    }

    /**
     * This will read the subtable for this cmap from the stream.
     *
     * @param ttf The font that is being read.
     * @param data The stream to read the data from.
     *
     * @throws IOException If an error occurs reading the data.
     */
    void readSubtable(TrueTypeFont ttf, TTFDataStream data) throws IOException
    {
        // relativeOffset is measured from the start of the cmap table.
        data.seek(ttf.getCmap().getOffset() + relativeOffset);
        format = data.readUnsignedShort();
        int length = data.readUnsignedShort();
        data.readUnsignedShort();
        int numGlyphs = ttf.getMaximumProfile().getNumGlyphs();
        if (format == 0)
        {
            byte[] glyphMapping = data.readBytes(256);
            glyphIndexArray = new int[256];
            for (int i = 0; i < glyphMapping.length; i++)
            {
                // Converts a signed byte to 0..255.
                glyphIndexArray[i] = (glyphMapping[i] + 256) % 256;
            }
        }
        else if (format == 2)
        {
            int[] subHeaderKeys = new int[256];
            for (int i = 0; i < 256; i++)
            {
                subHeaderKeys[i] = data.readUnsignedShort();
            }
            data.readUnsignedShort();
            data.readUnsignedShort();
            data.readSignedShort();
            data.readUnsignedShort();

            // Format 2 reads its header, then always fails.
            throw new IOException("Not yet implemented:" + format);

        }
        else if (format == 4)
        {
            long startOffset = data.getCurrentPosition();

            //this gives the segCount
            segCount = data.readUnsignedShort() / 2;
            searchRange = data.readUnsignedShort();
            entrySelector = data.readUnsignedShort();
            rangeShift = data.readUnsignedShort();
            endCodes = data.readUnsignedShortArray(segCount);
            data.readUnsignedShort(); //reservedPad
            startCodes = data.readUnsignedShortArray(segCount);
            idDeltas = data.readUnsignedShortArray(segCount);
            idRangeOffsets = data.readUnsignedShortArray(segCount);
            subtableOffset = data.getCurrentPosition();
            // The length counts the 6 header bytes read before startOffset; the remainder is the
            // glyph ID array. The value is clamped to the range 0..Integer.MAX_VALUE.
            long glyphIdCount = (length - (subtableOffset - startOffset + 6)) / 2;
            glyphIdArray = data.readUnsignedShortArray((int) Math.max(0, Math.min(glyphIdCount, Integer.MAX_VALUE)));
            // Leaves the position just after the segment arrays.
            data.seek(subtableOffset);
        }
        else if (format == 6)
        {
            int firstCode = data.readUnsignedShort();
            int entryCount = data.readUnsignedShort();
            // This builds a glyph-to-code inverse; glyph indices outside numGlyphs are dropped.
            glyphIndexArray = new int[numGlyphs];
            int[] glyphIndexArray2 = data.readUnsignedShortArray(entryCount);
            for (int i = 0; i < entryCount; i++)
            {
                int glyphIndex = glyphIndexArray2[i];
                if (glyphIndex >= 0 && glyphIndex < glyphIndexArray.length)
                {
                    glyphIndexArray[glyphIndex] = firstCode + i;
                }
            }

        }
        else if (format == 12 || format == 14)
        {
            // no format 4 segments: mapCharCode finds no glyph in this subtable
        }
        else
        {
            throw new IOException("Unknown cmap format:" + format);
        }
    }

    // Maps a character code to a glyph index; only format 4 is handled.
    int mapCharCode(int charCode)
    {
        // Other formats always return 0, the missing glyph.
        if (format == 4)
        {
            for (int i = 0; i < segCount; i++)
            {
                int start = startCodes[i];
                int end = endCodes[i];
                int delta = idDeltas[i];
                int rangeOffset = idRangeOffsets[i];
                if (start != 0xFFFF && end != 0xFFFF)
                {
                    if (charCode >= start && charCode <= end)
                    {
                        if (rangeOffset == 0)
                        {
                            return (charCode + delta) % 65536;
                        }
                        else
                        {
                            // offset into glyph array 
                            long offset = rangeOffset / 2 + (charCode - start) + (i - segCount);
                            if (glyphIdArray == null || offset < 0 || offset >= glyphIdArray.length)
                            {
                                continue;
                            }
                            int glyphIndex = glyphIdArray[(int)offset];
							// A zero entry means no glyph; the search keeps looking in later
							// segments.
							if ( glyphIndex != 0 )
							{
								return ( glyphIndex + delta ) % 65536;
							}
                        }
                    }
                }
            }
        }
        return 0;
    }

    int getPlatformId()
    {
        return platformId;
    }
}
