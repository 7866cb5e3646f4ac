/*
 * Holds counted arrays for a document's objects: fonts, colors, styles, images, brushes, pens,
 * tables, paragraphs, sections, chunks, lists and runs, each beside its own count. No constructor
 * is declared, so every array starts null and every count starts at 0.
 */
package com.quanelix.office;

class ObjectTable
{
    DocumentState states[];
    ObjectHandle handles[];
    int          count;
    int          size;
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
    int styleCapacity;
    // character property runs
    Chunk[] runs;
    int runCount;
    // selected entry (-1 none), marks and columns per page of the layout
    int selectedIndex;
    int markCount;
    int columnsPerPage;
}
