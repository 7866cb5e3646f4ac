/*
 * Pairs two IntBox holders, min and max, both allocated when the pair is built.
 */
package com.quanelix.office;

class BoundsPair
{
    IntBox min;
    IntBox max;

    public BoundsPair()
    {
        min = new IntBox();
        max = new IntBox();
    }
}
