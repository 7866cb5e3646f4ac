package com.quanelix.pdf;

/* A quad used as 4 bytes */
class PdfByteQuad
{
    /**
     * Each byte is signed (-128 to 127) and starts at zero.
     */
    byte          byte0, byte1, byte2, byte3;
}
