package com.quanelix.pdf;

/**
 * One chunk of stream data, linked through next into a list.
 */
class PdfStreamContents
{
    int offset;
    int length;
    byte[] data;
    byte[] decodedData;
    int dataLength;
    PdfStreamContents next;
    int flags;
    int generation;
    // the stream object's number and its dictionary bytes (for rewriting it)
    int objNum;
    byte[] header;
    int headerSize;
}
