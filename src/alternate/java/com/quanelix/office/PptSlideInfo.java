/*
 * Groups a slide's header, id list, shapes and object table.
 */
package com.quanelix.office;

class PptSlideInfo
{
    Header       header;
    int          count;
    int          ids[];
    int          id;
    int          slideCount;
    PptShapeInfo shapes[];
    ObjectTable  table;
    int          flags;

    /**
     * Only the header and the object table are allocated here, so the ids and shapes arrays stay
     * null until assigned.
     */
    public PptSlideInfo()
    {
        header = new Header();
        table = new ObjectTable();
    }
}
