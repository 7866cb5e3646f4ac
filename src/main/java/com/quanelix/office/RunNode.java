/*
 * One node of a singly linked run list. Each node holds start, length, font index, flags, text and
 * label, and all of them start at zero or null, with next null ending the list.
 */
package com.quanelix.office;

class RunNode
{
    int  start;
    int  length;
    int  fontIndex;
    int  flags;
    char text[];
    char label[];
    RunNode next;       // Next node in the list

    RunNode()
    {
        start = 0;
        length = 0;
        fontIndex = 0;
        flags = 0;
        text = null;
        label = null;
        next = null;
    }
}
