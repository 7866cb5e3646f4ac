/*
 * Field-only holder; its glyphs array holds TextRun2 entries and starts null.
 */
package com.quanelix.office;

class FontEntry2 {
   byte type;
   short size;
   char[] name;
   int charset;
   TextRun2[] glyphs;
}
