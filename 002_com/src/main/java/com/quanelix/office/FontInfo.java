package com.quanelix.office;

import java.awt.Font;

/**
 * font starts null; nameBytes has no fixed length.
 */
class FontInfo
{
  short styleA;
  short styleB;
  short sizeA;
  short sizeB;
  short weight;
  byte flagA;
  byte flagB;
  byte flagC;
  byte flagD;
  byte flagE;
  byte flagF;
  int charset;
  byte[] nameBytes;
  Font font;
  short angle;
}
