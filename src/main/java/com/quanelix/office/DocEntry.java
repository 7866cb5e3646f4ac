package com.quanelix.office;

/**
 * Data record referencing a SegmentRecord.
 */
class DocEntry
{

    int rowIndex;
    int colIndex;
    byte type;
    SegmentRecord style;
    short count;
    byte[] data;
    /**
     * Fixed at nine slots when the object is created.
     */
    int[] table = new int[9];

}
