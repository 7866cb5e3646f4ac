/*
 * Holds a short length, a byte kind and a byte array, and nothing else.
 */
package com.quanelix.office;

class ImageEntry {
   short length;
   byte kind;
   byte[] data;
}
