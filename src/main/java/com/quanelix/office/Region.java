/*
 * Integer rectangle of x, y, width and height. The copy constructor takes all four values from
 * another Region.
 */
package com.quanelix.office;

class Region
{
  int x;
  int y;
  int width;
  int height;

  Region() {
    this.x = 0;
    this.y = 0;
    this.width = 0;
    this.height = 0;
  }

  Region(Region a_region) {
    this.x = a_region.x;
    this.y = a_region.y;
    this.width = a_region.width;
    this.height = a_region.height;
  }
}
