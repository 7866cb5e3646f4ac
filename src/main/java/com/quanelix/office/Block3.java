/*
 * Holds an int length beside a byte array; no methods or checks.
 */
package com.quanelix.office;

class Block3
{
  int length;
  byte[] bytes;
}
