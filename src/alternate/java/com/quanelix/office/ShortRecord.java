/*
 * Five short fields and no methods; each one starts at zero.
 */
package com.quanelix.office;

class ShortRecord {
   short x1;
   short y1;
   short x2;
   short y2;
   short flags;
}
