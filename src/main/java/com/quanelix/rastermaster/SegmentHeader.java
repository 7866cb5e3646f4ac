package com.quanelix.rastermaster;

/**
 * A JBIG2 segment header.
 */
class SegmentHeader
{
  int segmentNumber;
  int flags;
  int type;
  int deferred;
  int pageSizeFlag;
  int refCount;
  int[] referred;
  int pageAssociation;
  int dataLength;
}
