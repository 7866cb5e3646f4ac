/*
 * Text info with a header, offsets, object table, index and one text block; the header, table and
 * block are created up front.
 */
package com.quanelix.office;

class PptTextInfo
{
    Header      header;
    int         count;
    int         offsets[];
    ObjectTable table;
    int         index;
    TextBlock   block;

    public PptTextInfo()
    {
        header = new Header();
        table = new ObjectTable();
        block = new TextBlock();
    }
}
