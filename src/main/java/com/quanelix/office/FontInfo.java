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
  /**
   * FONT record fields kept as read: escapement, underline type, family, the reserved byte and
   * the name length; digitWidth is the widest digit 0-9 in pixels, the unit of column widths.
   */
  short escapement;
  byte underline;
  byte family;
  byte reserved;
  int nameLength;
  short digitWidth;
}
