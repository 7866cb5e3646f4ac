/*
 * An id with an 8-byte payload array that starts zeroed.
 */
package com.quanelix.office;

class Record
{
  int id;

  byte[] payload = new byte[8];

  public Record() {
  }
}
