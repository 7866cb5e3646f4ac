/*
 * Holds a byte array with position, limit and mark integer fields.
 */
package com.quanelix.pdf;

class TableBuffer
{
	byte[] bytes;
	int position;
	int limit;
	int mark;
}
