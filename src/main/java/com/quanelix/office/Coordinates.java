/*
 * A pair of 16-bit x and y values; TextBlock uses one as its origin.
 */
package com.quanelix.office;

class Coordinates
{
    short x;
    short y;
}
