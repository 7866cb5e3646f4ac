package com.quanelix.office;

/**
 * One shape as parseRecords reads it from its drawing records: the shape type, its id and flags
 * (0x01 group, 0x40 and 0x80 flipped), and its property records.
 */
class ParseState
{
    int type;
    int value;
    /**
     * Flags combine by bits, so 0x81 marks a group that is also flipped.
     */
    int flags;
    int count;
    PackedWord[] entries;
}
