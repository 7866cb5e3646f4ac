/*
 * Head of a doubly linked ImageNode list, empty with size zero at the start.
 */
package com.quanelix.office;

class BufferList {
    int size = 0;
    ImageNode head = null;
    ImageNode tail = null;
}
