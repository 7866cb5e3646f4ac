package com.quanelix.pcl;

class CacheEntry {
   int id;
   int refCount;
   int lastUsed;
   int glyphWidth;
   int glyphHeight;
   int offset;
   int size;
   byte[] glyphData = new byte[pcl.inputBufferSize + pcl.bufferPadding];
   int usage;
   byte[] maskData = new byte[pcl.inputBufferSize + pcl.bufferPadding];
}
