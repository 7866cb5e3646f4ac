/*
 * Holds exactly six BorderEdge objects. Both constructors fill every slot, so no edge is ever
 * null; copying needs a source whose six edges are non-null.
 */
package com.quanelix.office;

class BorderSet
{
    BorderEdge edges[];

    BorderSet()
    {
        edges = new BorderEdge[6];
        for (int i = 0; i < 6; i++)
            edges[i] = new BorderEdge();
    }

    BorderSet(BorderSet copy)
    {
        edges = new BorderEdge[6];
        for (int i = 0; i < 6; i++)
            edges[i] = new BorderEdge(copy.edges[i]);
    }
}
