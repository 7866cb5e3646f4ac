/*
 * Record type, version, length and offset, with no behavior.
 */
package com.quanelix.office;

class RecordHeader
{
    short type;
    int   version;
    int   length;
    int   offset;
}
