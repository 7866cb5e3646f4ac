/*
 * Holds six Flags objects, each created with its defaults by the constructor.
 */
package com.quanelix.office;

class EntryGroup
{
  Flags[] entries;

  public EntryGroup()
  {
    this.entries = new Flags[6];
    for (int i = 0; i < 6; i++)
      this.entries[i] = new Flags();
  }
}
