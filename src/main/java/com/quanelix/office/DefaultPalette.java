/*
 * Fills a table of 56 fixed java.awt.Color entries at construction; each index holds one opaque
 * color built from a packed int.
 */
package com.quanelix.office;

import java.awt.Color;

class DefaultPalette
{
  /**
   * Exactly 56 slots, all set by the constructor, so no entry is null afterwards; an index outside
   * 0..55 throws ArrayIndexOutOfBoundsException.
   */
  Color[] colors = new Color[56];

  DefaultPalette()
  {
    // Color(int) takes bits 16-23 as red, 8-15 as green and 0-7 as blue, with alpha fixed at 255;
    // for example 0x123456 gives red 0x12, green 0x34, blue 0x56.
    this.colors[0] = new Color(0);
    this.colors[1] = new Color(16777215);
    this.colors[2] = new Color(16711680);
    this.colors[3] = new Color(65280);
    this.colors[4] = new Color(255);
    this.colors[5] = new Color(16776960);
    this.colors[6] = new Color(16711935);
    this.colors[7] = new Color(65535);
    this.colors[8] = new Color(8388608);
    this.colors[9] = new Color(32768);
    this.colors[10] = new Color(128);
    this.colors[11] = new Color(8421376);
    this.colors[12] = new Color(8388736);
    this.colors[13] = new Color(32896);
    this.colors[14] = new Color(12632256);
    this.colors[15] = new Color(8421504);
    this.colors[16] = new Color(10066431);
    this.colors[17] = new Color(10040166);
    this.colors[18] = new Color(16777164);
    this.colors[19] = new Color(13434879);
    this.colors[20] = new Color(6684774);
    this.colors[21] = new Color(16744576);
    this.colors[22] = new Color(26316);
    this.colors[23] = new Color(13421823);
    // Indices 24 to 31 repeat earlier values: 24 as 10, 25 as 6, 26 as 5, 27 as 7, 28 as 12, 29 as
    // 8, 30 as 13 and 31 as 4, so either index gives an equal color.
    this.colors[24] = new Color(128);
    this.colors[25] = new Color(16711935);
    this.colors[26] = new Color(16776960);
    this.colors[27] = new Color(65535);
    this.colors[28] = new Color(8388736);
    this.colors[29] = new Color(8388608);
    this.colors[30] = new Color(32896);
    this.colors[31] = new Color(255);
    this.colors[32] = new Color(52479);
    // Index 33 repeats index 19, and later index 53 repeats index 17.
    this.colors[33] = new Color(13434879);
    this.colors[34] = new Color(13434828);
    this.colors[35] = new Color(16777113);
    this.colors[36] = new Color(10079487);
    this.colors[37] = new Color(16751052);
    this.colors[38] = new Color(13408767);
    this.colors[39] = new Color(16764057);
    this.colors[40] = new Color(3368703);
    this.colors[41] = new Color(3394764);
    this.colors[42] = new Color(10079232);
    this.colors[43] = new Color(16763904);
    this.colors[44] = new Color(16750848);
    this.colors[45] = new Color(16737792);
    this.colors[46] = new Color(6710937);
    this.colors[47] = new Color(9868950);
    this.colors[48] = new Color(13158);
    this.colors[49] = new Color(3381606);
    this.colors[50] = new Color(13056);
    this.colors[51] = new Color(3355392);
    this.colors[52] = new Color(10040064);
    this.colors[53] = new Color(10040166);
    this.colors[54] = new Color(3355545);
    this.colors[55] = new Color(3355443);
  }
}
