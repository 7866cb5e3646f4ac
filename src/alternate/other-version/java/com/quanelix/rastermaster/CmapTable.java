package com.quanelix.rastermaster;

import java.io.IOException;

/**
 * A table in a true type font.
 * 
 */
class CmapTable extends TTFTable {
    
    private int version;
    private int numSubtables;
    private CmapSubtable[] subtables;
    private byte[] tableData;
    
    /**
     * @see TTFTable#initData(TrueTypeFont, TTFDataStream)
     * {@inheritDoc}
     * 
     * @param ttf {@inheritDoc}
     * @param data {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void initData(TrueTypeFont ttf, TTFDataStream data)
            throws IOException 
    {
        version = data.readUnsignedShort();
        this.numSubtables = data.readUnsignedShort();
        // numSubtables comes from an unsigned short, so the array holds 0 to 65535 entries; zero
        // leaves both loops empty.
        subtables = new CmapSubtable[numSubtables];
        for (int index = 0; index < numSubtables; index++)
        {
            CmapSubtable subtable = new CmapSubtable();
            subtable.readHeader( ttf, data );
            subtables[index] = subtable;
        }
        // Every header is read before any subtable body, so all header reads happen while the
        // stream is still in the header list.
        for( int index=0;index<numSubtables;index++ )
        {
            subtables[index].readSubtable( ttf, data );
        }
        //read the rest of the table
        int size = (int)getLength();
        
        tableData = new byte[size];
        // Seeking back to the table start makes tableData hold the whole table, from its version
        // field on, wherever the subtable reads left the stream.
        data.seek(getOffset());
        data.read( tableData, 0, size );
    }
    
    /**
     * Returns an array of the subtables.
     */
    CmapSubtable[] getSubtables() {
        return this.subtables;
    }
}
