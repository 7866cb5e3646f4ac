/*
 * Pairs a byte array, 1024 entries at creation, with an int size; copy clones both.
 */
package com.quanelix.office;

class Buffer
{
  int size;
  byte[] data = new byte['Ѐ'];

  public Buffer copy()
  {
    Buffer result = new Buffer();
    result.size = this.size;

    result.data = this.data.clone();

    return result;
  }
}
