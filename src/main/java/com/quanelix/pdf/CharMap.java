/*
 * A single int array, table[0], holds the map. A caller sets the reset value and capacity, then
 * allocate builds the array filled with the reset value. put grows it on demand, get answers
 * resetValue outside it, and free drops it.
 */
package com.quanelix.pdf;

/*

Code to code map of a font (character code -> glyph index, glyph id -> SID ...).
Unmapped codes read as the reset value.

*/
class CharMap
{
	int[][] table;
	int addressingMode;
	int capacity;
	int resetValue;

	CharMap(int tables)
	{
		table = new int[tables][];
	}

	void reset(int value)
	{
		resetValue = value;
		// Refills an allocated table in place; capacity and length stay unchanged.
		if (table[0] != null)
			java.util.Arrays.fill(table[0], value);
	}

	void setAddressingMode(int mode)
	{
		addressingMode = mode;
	}

	void setCapacity(int size)
	{
		capacity = size;
	}

	void allocate()
	{
		table[0] = new int[capacity];
		java.util.Arrays.fill(table[0], resetValue);
	}

	void put(int code, int value)
	{
		if (code < 0)
			return;
		if (table[0] == null || code >= table[0].length) {
			// Grows to at least capacity: with capacity 256, code 300 gives 301 slots, and the new
			// slots hold resetValue.
			int[] grown = new int[Math.max(code + 1, capacity)];
			java.util.Arrays.fill(grown, resetValue);
			if (table[0] != null)
				System.arraycopy(table[0], 0, grown, 0, table[0].length);
			table[0] = grown;
			capacity = grown.length;
		}
		table[0][code] = value;
	}

	int get(int code)
	{
		if (table[0] == null || code < 0 || code >= table[0].length)
			return resetValue;
		return table[0][code];
	}

	static void free(CharMap map)
	{
		if (map != null)
			map.table[0] = null;
	}
}
