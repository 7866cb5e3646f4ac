/*
 * Links an id and index to a parsed two-byte ByteRecord.
 */
package com.quanelix.office;

class RecordRef {
    int id;
    ByteRecord record;
    int index;
}
