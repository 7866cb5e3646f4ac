/*
 * Holds a two-byte array allocated in the constructor.
 */
package com.quanelix.office;

class Spacing
{
    byte bytes[];

    public Spacing()
    {
        bytes = new byte[2];
    }
}
