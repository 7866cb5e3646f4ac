/*
 * Record data: packed words, handles, DIB headers and a bounds rectangle; only bounds is allocated
 * at construction.
 */
package com.quanelix.office;

class PptRecordData
{
    PackedWord    words[];
    ObjectHandle  handles[];
    int           count;
    int           flags;
    int           index;
    LongRect      bounds;
    DibHeader     headers[];

    public PptRecordData()
    {
        bounds = new LongRect();
    }
}
