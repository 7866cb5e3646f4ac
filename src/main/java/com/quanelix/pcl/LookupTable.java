/*
 * Holds up to 16384 CoordTriple entries, all null until filled, plus a count.
 */
package com.quanelix.pcl;

class LookupTable {
   int count;
   CoordTriple[] entries = new CoordTriple[16384];
}
