/*
 * A Region of bounds plus an active flag that starts true.
 */
package com.quanelix.office;

class Marker
{
  boolean active;
  Region bounds;

  Marker()
  {
    this.bounds = new Region();

    this.active = true;
  }
}
