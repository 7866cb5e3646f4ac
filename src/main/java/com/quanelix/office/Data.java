/*
 * A short id, a kind byte and a byte array; no methods.
 */
package com.quanelix.office;

class Data
{
  short id;
  byte kind;
  byte[] bytes;
}
