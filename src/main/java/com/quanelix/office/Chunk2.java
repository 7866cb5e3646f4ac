/*
 * Two short ids, a kind byte and a byte payload; no methods.
 */
package com.quanelix.office;

class Chunk2
{
  short idA;
  short idB;
  byte kind;
  byte[] payload;
}
