/*
 * Holds a lead byte, a flags byte and a short length field.
 */
package com.quanelix.rastermaster;

class FileHeader
{
  byte lead;
  byte flags;
  short length;
}
