package com.quanelix.pcl;

class CacheEntry {
   int id;
   int refCount;
   int lastUsed;
   int savedRasterResolution;
   int savedUnitOfMeasure;
   int savedTopMargin;
   int size;
   byte[] glyphData = new byte[pcl.inputBufferSize + pcl.bufferPadding];
   int commandType;
   byte[] maskData = new byte[pcl.inputBufferSize + pcl.bufferPadding];
}
