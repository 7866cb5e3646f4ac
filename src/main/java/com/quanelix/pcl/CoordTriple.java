/*
 * Groups an x and y coordinate with a length.
 */
package com.quanelix.pcl;

class CoordTriple {
   int x;
   int y;
   int length;
}
