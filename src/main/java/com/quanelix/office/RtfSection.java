package com.quanelix.office;

import java.awt.Point;

/**
 * Page and column layout of the current RTF section, in pixels at the render resolution.
 */
class RtfSection
{
    Margins margins = new Margins();
    Point   pageSize = new Point();
    int     columnCount = 1;
    int     columnMode;
    int     columnWidth;
    int     columnSpacing;
    int     curColumn = 1;  // one-based
    int     minBottom;
    int     headerY;
    int     footerY;
}
