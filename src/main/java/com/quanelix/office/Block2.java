/*
 * Plain holder for a Header4, an offset, three length-tagged byte arrays and further raw bytes.
 */
package com.quanelix.office;

class Block2 {
    Header4 header;
    int offset;
    byte[] first;
    int firstLength;
    byte[] second;
    int secondLength;
    byte[] third;
    int thirdLength;
    byte[] fourth;
    short code;
    byte[] tail;
}
