/*
 * A slot's kind, rectangle (left, top, width, height), flags and id, with no behavior.
 */
package com.quanelix.office;

class PptSlot
{
    short kind;
    int   left;
    int   top;
    int   width;
    int   height;
    int   flags;
    int   id;
}
