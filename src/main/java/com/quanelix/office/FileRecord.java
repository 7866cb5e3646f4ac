/*
 * Describes one file entry. offset and index start at -1 rather than 0, loaded and modified start
 * false, and name, label and data start null.
 */
package com.quanelix.office;

final class FileRecord
{
    String  fileName;
    String  label;
    int     index;
    long    offset;
    boolean loaded;
    boolean modified;
    byte    data[];

    FileRecord()
    {
        fileName = null;
        label = null;
        data = null;
        loaded = false;
        modified = false;
        offset = -1L;
        index = -1;
    }
}
