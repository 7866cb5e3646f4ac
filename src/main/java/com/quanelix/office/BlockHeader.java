package com.quanelix.office;

class BlockHeader
{
  short low;
  short high;
  int checksum;

  // Upper 12 bits of the low word.
  public short getCount()
  {
    // The shift keeps the sign, but the 0xFFF mask removes it, so the result is 0..4095; e.g. low
    // 0xFFF3 gives 0xFFF = 4095.
    return (short)(this.low >> 4 & 0xFFF);
  }
}
