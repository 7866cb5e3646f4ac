/*
 * An RGB triple held as ints. The no-argument form gives black, and the copy constructor takes all
 * three values from another entry, which must not be null.
 */
package com.quanelix.office;

class PaletteEntry
{
  int red;
  int green;
  int blue;

  PaletteEntry()
  {
    this.red = 0;

    this.green = 0;

    this.blue = 0;
  }

  PaletteEntry(PaletteEntry a_entry)
  {
    this.red = a_entry.red;

    this.green = a_entry.green;

    this.blue = a_entry.blue;
  }
}
