/*
 * Links an index and kind to a parsed HeaderRecord.
 */
package com.quanelix.office;

class HeaderRef {
    int index;
    int kind;
    HeaderRecord header;
}
