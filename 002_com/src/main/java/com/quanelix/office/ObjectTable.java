package com.quanelix.office;

/**
 * Both arrays start null, with no constructor to allocate them.
 */
class ObjectTable
{
    DocumentState states[];
    ObjectHandle handles[];
    int          count;
    int          size;
}
