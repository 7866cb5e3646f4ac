/*
 * Plain pair of mutable ints, value and length, set by its constructor.
 */
package com.quanelix.rastermaster;

class IntPair
  {
    int value;
    int length;
    
    public IntPair(int value, int length)
    {
    	this.value = value;
    	this.length = length;
    }
  }
