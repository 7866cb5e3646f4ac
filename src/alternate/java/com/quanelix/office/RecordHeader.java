/*
 * Four numeric fields and no methods; each value starts at zero.
 */
package com.quanelix.office;

class RecordHeader {
   short kind;
   short level;
   short rowSpan;
   int offset;
}
