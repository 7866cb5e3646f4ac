/*
 * A single mutable int held in an object; BoundsPair keeps two of them as min and max.
 */
package com.quanelix.office;

class IntBox
{
    int value;
}
