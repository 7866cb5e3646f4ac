/*
 * Stores a cache entry's ids, position, resolution, unit, top margin, size and command type, plus
 * two buffers sized pcl.inputBufferSize plus pcl.bufferPadding.
 */
package com.quanelix.pcl;

class CacheEntry {
   int id;
   int macroId;
   int savedPosition;
   int savedRasterResolution;
   int savedUnitOfMeasure;
   int savedTopMargin;
   int size;
   byte[] savedBuffer = new byte[pcl.inputBufferSize + pcl.bufferPadding];
   int commandType;
   byte[] macroData = new byte[pcl.inputBufferSize + pcl.bufferPadding];
}
