/*
 * Node of a singly linked chain of byte blocks, each with its own start, length, position and row
 * and column counts.
 */
package com.quanelix.office;

class DataBlock {
    int start = 0;
    int length = 0;
    boolean compressed = false;
    int pos = 0;
    int rowCount = 0;
    int colCount = 0;
    byte[] bytes = null;
    DataBlock next = null;
}
