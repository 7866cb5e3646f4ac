/*
 * Bare holder of a byte array with offset, length and position; no behaviour.
 */
package com.quanelix.pdf;

class ByteSlice {
	byte data[];
	int offset;
	int length;
	int position;
}
