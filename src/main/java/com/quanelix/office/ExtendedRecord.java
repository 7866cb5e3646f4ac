/*
 * Plain record: id, size, kind, font entry, count, nine ints and payload.
 */
package com.quanelix.office;

class ExtendedRecord {
    int id;
    int size;
    byte kind;
    FontEntry font;
    short count;
    int[] values = new int[9];
    byte[] payload;
}
