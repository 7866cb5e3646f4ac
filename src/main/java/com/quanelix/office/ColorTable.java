/*
 * A count plus an array of colors; OfficeRenderer sizes the array at 128 and starts count at 0.
 */
package com.quanelix.office;

class ColorTable
{
    int            count;
    ColorSettings colors[];
}
