package com.quanelix.pcl;

class Region {
   int startX;
   int startY;
   int endX;
   int endY;
   byte modeA;
   byte modeB;
   byte[] data;
}
