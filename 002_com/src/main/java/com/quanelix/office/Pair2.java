package com.quanelix.office;

/**
 * Simple integer pair.
 */
class Pair2
{

    int left;
    int top;

}
