package com.quanelix.office;

import java.awt.Point;

/**
 * Document-wide defaults (\deftab, \deflang, \paperw/\paperh, \marg*).
 */
class RtfDefaults
{
    int     defaultTab;
    int     defaultLang;
    Point   paperSize = new Point();
    Margins margins = new Margins();
}
