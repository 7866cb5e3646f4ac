/*
 * Holds a Record together with type, size and offset ints. The constructor creates the Record.
 */
package com.quanelix.office;

class Header
{
  Record info;
  int type;
  int size;
  int offset;

  public Header() {
    this.info = new Record();
  }
}
