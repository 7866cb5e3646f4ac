package com.quanelix.rastermaster;

/**
 * Registers of the JBIG2 MQ arithmetic decoder over the bytes of one segment, and of the JBIG
 * (T.82) QM decoder in jbig, which also keeps its context states here.
 */
class ArithDecoder
{
  int interval;
  long code;
  byte[] data;
  int position;
  int bitCount;
  /* JBIG (T.82) decoder */
  long range;
  int pos;
  int dataEnd;
  byte[] dataStart;
  int markerState;
  int needFill;
  /**
   * Context states of the T.82 decoder, one byte for each of 4096 context values.
   */
  byte[] contexts = new byte[4096];
  int ctxBase;
}
