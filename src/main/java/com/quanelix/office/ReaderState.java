/*
 * Mutable state for one document read. It holds 8192-slot int arrays for positions, sizes, offsets
 * and lengths, an 8192 by 9 table, the open file and header handles, parse flags and counters, and
 * typed arrays of fonts, records, snapshots, sections, blocks and ranges, each with its count.
 */
package com.quanelix.office;

import Snow.SnbdFileio;

import com.quanelix.rastermaster.OFFICE_HEADER;

class ReaderState {
    /**
     * These arrays are allocated at full size with every new ReaderState, so any index from 0 to
     * 8191 is in range from the start.
     */
    int[] xs = new int[8192];
    int[] ys = new int[8192];
    int[] widths = new int[8192];
    int[] heights = new int[8192];
    int[] offsets = new int[8192];
    int[] lengths = new int[8192];
    int[] sizes = new int[8192];
    int[][] table = new int[8192][9];
    int[] buffer = null;
    SnbdFileio file = null;
    FileHeader reader = null;
    OFFICE_HEADER header = null;
    ObjectTable document = null;
    short shortValue = 0;
    int position = 0;
    boolean eof = false;
    boolean error = false;
    byte byteA = 0;
    byte byteB;
    int counter = 0;
    TextStyle[] fonts;
    int fontCount;
    int colorCount;
    int mark = 0;
    int lineCount;
    int pageCount;
    int objectCount;
    int[] pair = new int[2];
    int total;
    int extent;
    int span;
    DocRecord[] entries;
    int entryCount;
    Snapshot[] groups;
    int groupCount;
    Section[] sections;
    int sectionCount;
    Record2[] blocks;
    int blockCount;
    Range2[] rangesA;
    int rangeCountA = 0;
    Range2[] rangesB = new Range2[16];
    int rangeCountB;
    Range2[] rangesC;
    // facing pages, row mode and the data of the linked text being read
    boolean mirrored;
    int rowMode;
    byte[] linkedData;

    /**
     * Only rangesB and rangesC are pre-filled, with 16 empty Range2 each. rangesA, entries,
     * groups, sections and blocks stay null here. fonts gets 96 empty slots and fontCount is 0.
     */
    ReaderState() {
        for (int i = 0; i < 16; i++) {
            this.rangesB[i] = new Range2();
        }
        this.rangeCountB = 0;
        this.rangesC = new Range2[16];
        for (int i = 0; i < 16; i++) {
            this.rangesC[i] = new Range2();
        }
        this.fontCount = 0;
        this.fonts = new TextStyle[96];
    }
}
