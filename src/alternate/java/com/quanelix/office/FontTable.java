/*
 * Field-only holder whose entries array references FontEntry2 records; no methods.
 */
package com.quanelix.office;

class FontTable {
   int nameLength;
   int flags;
   FontEntry2[] entries;
}
