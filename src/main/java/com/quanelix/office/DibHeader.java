/*
 * Bitmap header fields such as dimensions, pitch, bit depth and compression; the constructor
 * allocates a 16-byte reserved block.
 */
package com.quanelix.office;

class DibHeader
{
    byte  kind;
    byte  flags;
    byte  reserved[];
    short size;
    int   width;
    int   height;
    int   pitch;
    byte  bitDepth;
    byte  compression;
    byte  alpha;
    byte  spare;

    public DibHeader()
    {
        reserved = new byte[16];
    }
}
