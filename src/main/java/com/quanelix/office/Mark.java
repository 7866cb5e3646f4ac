/*
 * A short id with two flag bytes; plain data without methods.
 */
package com.quanelix.office;

class Mark
{
  short id;
  byte flagA;
  byte flagB;
}
