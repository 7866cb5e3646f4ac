/*
 * Serializable record of edges, scales, flags, level, index, kind, a Serializable payload and
 * stroke settings.
 */
package com.quanelix.pdf;

import java.io.Serializable;

class PdfFormField implements Serializable
{
    double left;
    double right;
    double top;
    double bottom;
    double scaleX;
    double scaleY;
    int flags;
    int level;

    int index;
    int kind;
    Serializable payload;

    float lineWidth;
    float miterLimit;
}
