/*
 * Serializable byte array with start and end offsets.
 */
package com.quanelix.pdf;

import java.io.Serializable;

class PdfStreamChunk implements Serializable
{
    byte[] chunkData;
    int startOffset;
    int endOffset;

}
