/*
 * Field holder with no methods; width and height are signed shorts, so values above 32767 do not
 * fit.
 */
package com.quanelix.rastermaster;

class FrameInfo {
    short width;
    short height;
    byte precision;
    byte componentCount;
    byte hSampling;
    byte vSampling;
    byte quantId;
    byte hSamplingAlt;
    byte vSamplingAlt;
    byte quantIdAlt;
    byte markerFlag;
    byte restartFlag;
    byte spectralStart;
    byte spectralEnd;
    byte successiveBits;
}
