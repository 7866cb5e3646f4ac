package com.quanelix.pcl;

class LookupTable {
   int size;
   CoordTriple[] entries = new CoordTriple[16384];
}
