/*
 * Node of a singly linked list through next, carrying a StripData array and counters.
 */
package com.quanelix.rastermaster;

class StripList {
    int count;
    int stripIndex;
    int stripSize;
    StripData[] strips;
    StripList next;
}
