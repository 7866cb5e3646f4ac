/*
 * Holds a lazily created Vector plus an item count that j2c_common maintains.
 */
package com.quanelix.j2common.j2c;

import java.util.Vector;

public class VoidVector {
  Vector items = null;
  int size = 0;
}
