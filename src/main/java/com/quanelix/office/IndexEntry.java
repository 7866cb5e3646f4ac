/*
 * Start and length paired with one FileHeader2.
 */
package com.quanelix.office;

class IndexEntry
{
  int start;
  int length;
  FileHeader2 header;
}
