package com.quanelix.rastermaster;

import java.io.IOException;

/**
 * This class represents a subtable in the 'cmap' table.
 */
class CmapSubtable {
    
    private int platformId;
    private int segCount;
    private int searchRange;
    private int entrySelector;
    private int rangeShift;
    private int[] endCodes;
    private int[] startCodes;
    private int[] idDeltas;
    private int[] idRangeOffsets;
    private int format;
    
    /**
     * Stream position of the glyph id array.
     */
    long glyphIdArrayOffset;
    private int[] glyphIdArray;
    private long subtableOffset;
    private int encodingId;
    
    /**
     * This is a map of character codes to glyph indexes. There can be multiple
     * subtables though, so this may only be a subset of the entire range
     * of available glyphs.
     */
    private int[] glyphIdMap;
    
    /**
     * Read the cmap subtable header.
     * 
     * @param ttf
     * @param data
     * @throws IOException
     */
    void readHeader(TrueTypeFont ttf, TTFDataStream data) throws IOException {
        platformId = data.readUnsignedShort();
        encodingId = data.readUnsignedShort();
        subtableOffset = data.readUnsignedInt();
    }
    
    /**
     * Read all of the data for the cmap subtable.
     * 
     * @param ttf
     * @param data
     * @throws IOException
     */
    void readSubtable(TrueTypeFont ttf, TTFDataStream data) throws IOException {
        data.seek(ttf.getCmap().getOffset() + subtableOffset);
        
        format = data.readUnsignedShort();
        int formatLength = data.readUnsignedShort();
        data.readUnsignedShort();
        final int glyphCount = ttf.getMaximumProfile().getNumGlyphs();
        if (format == 0)
        {
            byte[] cmaps = data.readBytes( 256 );
            glyphIdMap = new int[256];
            for( int i = 0; i < cmaps.length; i++ )
            {
                glyphIdMap[i] = ((cmaps[i] + 256) % 256);
            }
        }
        else if (format == 2)
        {
            int[] subHeaderKeys = new int[256];
            for( int i=0; i<256; i++ )
            {
                subHeaderKeys[i] = data.readUnsignedShort();
            }
            // first sub-header, not used yet
            data.readUnsignedShort();
            data.readUnsignedShort();
            data.readSignedShort();
            data.readUnsignedShort();
            throw new IOException("Not yet implemented:" + format);
        }
        else if (format == 4)
        {
            long startOfSubtable = data.getCurrentPosition();
            int segCountX2 = data.readUnsignedShort();
            segCount = segCountX2 / 2;
            searchRange = data.readUnsignedShort();
            entrySelector = data.readUnsignedShort();
            rangeShift = data.readUnsignedShort();
            endCodes = data.readUnsignedShortArray(segCount);
            // reserved pad
            data.readUnsignedShort();
            startCodes = data.readUnsignedShortArray(segCount);
            idDeltas = data.readUnsignedShortArray(segCount);
            idRangeOffsets = data.readUnsignedShortArray(segCount);
            glyphIdArrayOffset = data.getCurrentPosition();
            // read the rest of the table
            int remainingCmapLength = (int) Math.max(0L, (formatLength - (glyphIdArrayOffset - startOfSubtable + 6L)) / 2);
            glyphIdArray = data.readUnsignedShortArray( remainingCmapLength );
            data.seek(glyphIdArrayOffset);
        }
        else if( format == 6 )
        {
            int firstCode = data.readUnsignedShort();
            int entryCount = data.readUnsignedShort();
            glyphIdMap = new int[glyphCount];
            int[] glyphs = data.readUnsignedShortArray(entryCount);
            for( int i=0; i<entryCount; i++ )
            {
                if (glyphs[i] >= 0 && glyphs[i] < glyphIdMap.length)
                {
                    glyphIdMap[glyphs[i]] = firstCode +i;
                }
            }
        }
        else if (format == 12 || format == 14)
        {
            // no format 4 segments: getGlyphIndex finds no glyph in this subtable
        }
        else
        {
            throw new IOException("Unknown cmap format:" + format);
        }
    }
    
    /**
     * This will get the glyph index for the given character code. 
     * @param characterCode The character code to lookup the index for.
     * @return The index into the glyph list for the character code, or 0 if none is found.
     */
    int getGlyphIndex( int characterCode ) {
        if( format == 4 )
        {
            for (int segment = 0; segment < segCount; segment++) {
                int start = startCodes[segment];
                int end = endCodes[segment];
                int delta = idDeltas[segment];
                int rangeOffset = idRangeOffsets[segment];
                
                if (start != 0xFFFF && end != 0xFFFF)
                {
                    if (characterCode >= start && characterCode <= end)
                    {
                        if (rangeOffset == 0)
                        {
                            return (characterCode + delta) % 65536;
                        }
                        int index = rangeOffset / 2
                                + (characterCode - start)
                                + (segment - segCount);
                        if (index < 0 || index >= glyphIdArray.length)
                        {
                            return 0;
                        }
                        int glyphIndex = glyphIdArray[index];
                        if (glyphIndex != 0)
                        {
                            return (glyphIndex + delta) % 65536;
                        }
                    }
                }
            }
        }
        return 0;
    }
    
    /**
     * Returns the platformId.
     */
    int getPlatformId() {
        return this.platformId;
    }
}
