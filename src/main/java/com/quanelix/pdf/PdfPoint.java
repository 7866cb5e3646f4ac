/*
 * A plain x and y pair of doubles, both 0.0 until assigned.
 */
package com.quanelix.pdf;

class PdfPoint
{
    double x, y;
}
