/*
 * Start and end positions paired with one ShortRecord.
 */
package com.quanelix.office;

class Index {
    int start;
    int end;
    ShortRecord record;
}
