/*
 * Rectangle edges as 64-bit left, top, right and bottom; PptRecordData holds one as its bounds.
 */
package com.quanelix.office;

class LongRect
{
    long left;
    long top;
    long right;
    long bottom;
}
