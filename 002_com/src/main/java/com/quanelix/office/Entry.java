package com.quanelix.office;

/**
 * Box bounds with an index, a visibility flag and its metrics.
 */
class Entry {
    int left;
    int top;
    int right;
    int bottom;
    int index;
    boolean visible;
    int count;
    Metrics data;
}
