/*
 * Holds a chunk's short id, length, payload bytes and an int crc field.
 */
package com.quanelix.rastermaster;

class ChunkHeader
{
  short id;
  int length;
  byte[] payload;
  int crc;
}
