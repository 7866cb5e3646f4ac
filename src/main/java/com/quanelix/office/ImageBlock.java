/*
 * Holds an int id, two short dimensions and a pixel byte array.
 */
package com.quanelix.office;

class ImageBlock
{
  int id;
  short widthPx;
  short heightPx;
  byte[] pixels;
}
