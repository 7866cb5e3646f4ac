/*
 * Field holder for one read: a SnbdFileio handle, strip list, offset table and header, without
 * methods.
 */
package com.quanelix.rastermaster;

import Snow.SnbdFileio;

class ReadContext {
    int pageCount;
    int pageIndex;
    SnbdFileio file;
    int offset;
    int length;
    StripList stripList;
    byte[] buffer;
    OffsetSize[] entries;
    ImageHeader header;
    int flags;
}
