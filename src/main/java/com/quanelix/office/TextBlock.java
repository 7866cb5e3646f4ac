/*
 * Holds three slide contexts, an origin and a count. Every context slot and the origin are
 * non-null after construction.
 */
package com.quanelix.office;

class TextBlock
{
    PptSlideContext contexts[];
    Coordinates    origin;
    int            count;

    public TextBlock()
    {
        contexts = new PptSlideContext[3];
        for (int i = 0; i < contexts.length; i++)
            contexts[i] = new PptSlideContext();
        origin = new Coordinates();
    }
}
