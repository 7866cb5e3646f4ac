/*
 * readTable leaves tableData unchanged when tableSize is zero or less; otherwise tableData ends up
 * holding the array the stream returns.
 */
package com.quanelix.rastermaster;

import java.io.IOException;

class TableLoader
{
	private Placeholder tableCache;
	private byte[] tableData;

	TableLoader()
	{
		tableCache = new Placeholder();
	}

	void readTable(TrueTypeFont font, TTFDataStream file, int tableSize)
			throws IOException
	{
		int expectedChecksum = 0;

		if (tableSize > 0)
		{
			tableData = new byte[tableSize];
			tableData = file.c(tableSize);
		}
	}
}
