/*
 * Style header with an int length, short count and byte flags and level.
 */
package com.quanelix.office;

class StyleHeader
{
    int   length;
    short count;
    byte  flags;
    byte  level;
}
