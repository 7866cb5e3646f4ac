/*
 * Two long values, first and second, with no behavior.
 */
package com.quanelix.office;

class LongPair
{
    long first;
    long second;
}
