/*
 * Plain holder of six package-visible page fields, with no methods or checks.
 */
package com.quanelix.rastermaster;

class PageInfo {
    int offset;
    String label;
    String name;
    int count;
    double ratio;
    double scale;

}
