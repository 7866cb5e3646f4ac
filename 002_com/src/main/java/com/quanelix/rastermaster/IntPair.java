package com.quanelix.rastermaster;

/**
 * Immutable-by-convention pair of two ints, set together once by the constructor.
 */
class IntPair
  {
    int first;
    int second;
    
    public IntPair(int first, int second)
    {
    	this.first = first;
    	this.second = second;
    }
  }
