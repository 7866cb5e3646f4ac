/*
 * Holds an int array of indices with first and last integer fields.
 */
package com.quanelix.pdf;

class IndexRange
{
	int[] indices;
	int first;
	int last;
}
