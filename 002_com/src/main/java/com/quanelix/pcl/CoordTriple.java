package com.quanelix.pcl;

class CoordTriple {
   int index;
   int count;
   int offset;
}
