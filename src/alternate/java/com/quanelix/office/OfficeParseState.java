/*
 * Mutable state shared across one parse: integer-keyed property maps, page id and range lists, the
 * source file handle and header, and record arrays each paired with a count field. Callers fill
 * and read the fields directly. The constructor clears the flags and counters and preallocates two
 * sixteen-slot IntPair tables.
 */
package com.quanelix.office;

import Snow.SnbdFileio;

import com.quanelix.rastermaster.OFFICE_HEADER;

import java.util.Vector;

class OfficeParseState {
    /**
     * Each props map keeps one integer value per integer key, so a second put for the same key
     * replaces the first.
     */
    java.util.HashMap<Integer, Integer> charProps = new java.util.HashMap<Integer, Integer>();
    java.util.HashMap<Integer, Integer> paraProps = new java.util.HashMap<Integer, Integer>();
    java.util.HashMap<Integer, Integer> tableProps = new java.util.HashMap<Integer, Integer>();
    java.util.HashMap<Integer, Integer> styleProps = new java.util.HashMap<Integer, Integer>();
    java.util.HashMap<Integer, Integer> sectionProps = new java.util.HashMap<Integer, Integer>();
    java.util.HashMap<Integer, Integer> listProps = new java.util.HashMap<Integer, Integer>();
    java.util.HashMap<Integer, ContextBundle[]> drawingPropsById = new java.util.HashMap<Integer, ContextBundle[]>();
    java.util.Vector<Integer> pageIds = new java.util.Vector<Integer>();
    java.util.Vector<Integer[]> pageRanges = new java.util.Vector<Integer[]>();
    int[] fontCodes = null;
    /** Source SnbdFileio. */
    SnbdFileio fileHandle = null;
    FrameState stream = null;
    /** File header. */
    OFFICE_HEADER officeHeader = null;
    ElementTable fontTable = null;
    short flags = 0;
    int position = 0;
    boolean finished = false;
    boolean ready;
    byte kind;
    byte level;
    int count;
    Vector<FontRun> fontRuns = new Vector<FontRun>();
    int pageCount;
    int sectionCount;
    int tableDepth;
    int listDepth;
    int styleCount;
    int[] lastIds = new int[2];
    int fontCount;
    int charCount;
    int paraCount;
    /**
     * Each array is followed by a count that tracks how many of its slots are in use; only the two
     * IntPair tables are allocated here.
     */
    FileInfoBlock[] fileInfos;
    int fileInfoCount;
    ElementRecord[] elements;
    int elementCount;
    TableInfo[] tables;
    int tableCount;
    FormatRecord[] formats;
    int formatCount;
    IntPair[] charStyles;
    int charStyleCount;
    IntPair[] paraStyleList;
    int paraStyleCount;
    IntPair[] listStyles;
    Vector<Dimensions> fontEntries = new Vector<Dimensions>();
    
    /**
     * Creates new <code>OfficeParseState</code>.
     */
    OfficeParseState() {
        ready = false;
        kind = 0;
        count = 0;
        sectionCount = 0;
        charStyleCount = 0;
        // The sixteen slots get fresh IntPair objects so callers can write into an entry without a
        // null check; charStyles gets no table and stays null until assigned.
        paraStyleList = new IntPair[16];
        for (int i = 0; i < 16; ++i) {
            paraStyleList[i] = new IntPair();
        }
        paraStyleCount = 0;
        listStyles = new IntPair[16];
        for (int i = 0; i < 16; ++i) {
            listStyles[i] = new IntPair();
        }
    }
}
