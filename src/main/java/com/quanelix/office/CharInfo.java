/*
 * Holds one short field and two byte fields; there are no methods.
 */
package com.quanelix.office;

class CharInfo {
   short weight;
   byte italic;
   byte underline;
}
