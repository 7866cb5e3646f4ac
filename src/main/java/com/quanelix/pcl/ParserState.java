/*
 * Holds mutable parse state: stream and Snowbnd handles, a path flag, defaults of 300 dpi and
 * 24-bit depth, and a fixed 256-slot cache whose slots are all filled at construction.
 */
package com.quanelix.pcl;

import Snow.SNBD_EXTSTREAM;
import Snow.Snowbnd;

class ParserState {
   SNBD_EXTSTREAM stream = null;
   Snowbnd snowbnd = null;
   boolean inPath = false;
   int dpi = 300;
   int bitDepth = 24;
   CacheEntry[] cache = new CacheEntry[256];
   int cacheIndex = 0;
   int activeSlot = -1;
   CacheEntry startEntry;
   CacheEntry currentEntry;
   int lastUsedId;
   int activeId;

   ParserState() {
      this.lastUsedId = -1;
      this.activeId = -1;
      // init cache
      for (int i = 0; i < 256; ++i) {
         this.cache[i] = new CacheEntry();
         this.cache[i].macroId = -1;
         this.cache[i].id = 0;
      }
      // Both entry cursors start at slot 0, so neither is null once construction finishes.
      this.startEntry = this.cache[0];
      this.currentEntry = this.cache[0];
   }
}
