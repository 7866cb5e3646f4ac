/*
 * Plain record of a shape's line spans, flag bits and id; PptStreamIndex creates one for each of
 * its instances.
 */
package com.quanelix.office;

class PptShapeInfo
{
    LineSpan spans[];
    int      flags;
    int      shapeId;
}
