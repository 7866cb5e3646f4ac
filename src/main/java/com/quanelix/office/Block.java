package com.quanelix.office;

/**
 * Simple data block holder.
 */
class Block
{

    int type;
    int offset;
    int length;
    short flags;
    byte[] data;

}
