package com.quanelix.office;

/**
 * Each array is paired with a count field; read only the first count entries of an array, since
 * the slots past the count may be unfilled.
 */
class ObjectTable {
    int version;
    PointRecord[] fonts;
    Pair2[] colors;
    int fontCount;
    int colorCount;
    Entry[] styles;
    int styleCount;
    int imageCount;
    IndexEntry[] images;
    int brushCount;
    IndexEntry[] brushes;
    int penCount;
    Index[] pens;
    int penTotal;
    Index[] tables;
    int tableCount;
    Block[] paragraphs;
    int paragraphCount;
    DocEntry[] sections;
    int sectionCount;
    Chunk[] chunks;
    int chunkCount;
    Anchor[] lists;
    int listCount;
    Anchor[] lists2;
    int listTotal;
}
