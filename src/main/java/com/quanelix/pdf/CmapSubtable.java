/*
 * Maps character codes to glyph numbers through a fixed number of segments, each covering an
 * inclusive code range with its own glyph array. A cursor field, currentSegment, chooses which
 * segment the unindexed setters and getters act on, while the methods ending in At take an
 * explicit index. A segment is built by setting the cursor, then its start and end codes, then
 * allocating, and only then filling glyphs one by one or as an identity run. lookupGlyph and
 * findSegment scan the segments in order and stop at the first range containing the code.
 */
package com.quanelix.pdf;

import java.io.Serializable;

class CmapSubtable implements Serializable
{
	int segmentCount;
	int[] endCodes;
	int[] startCodes;

	int currentSegment;
	int[] idDelta;
	int[][] glyphIds;

	static CmapSubtable copyOf(CmapSubtable rhs)
	{
		return (null);
	}

	/**
	 * Only the outer array is created, so every segment's glyph array stays null until
	 * allocateCurrentSegment runs for it.
	 */
	static int[][] newSegmentTable(int length)
	{
		return (new int[length][]);
	}
	// *********************************************************************

	public CmapSubtable(int segments)
	{
		segmentCount = segments;

		// All four per-segment arrays share the same length, so any index below segmentCount is
		// valid for each of them.
		endCodes = new int[segmentCount];
		startCodes = new int[segmentCount];
		glyphIds = newSegmentTable(segmentCount);
		idDelta = new int[segmentCount];
	}
	// *********************************************************************

	void setSegment(int theSegment)
	{
		currentSegment = theSegment;
	}
	// *********************************************************************

	int getSegmentCount()
	{
		return (segmentCount);
	}
	// *********************************************************************

	void setStartCode(int startCode)
	{
		startCodes[currentSegment] = startCode;
	}
	// *********************************************************************

	int getStartCode()
	{
		return (getStartCodeAt(currentSegment));
	}
	// *********************************************************************

	int fillCurrentSegment()
	{
		return (fillIdentity(currentSegment));
	}
	// *********************************************************************

	int getStartCodeAt(int index)
	{
		return (startCodes[index]);
	}
	// *********************************************************************

	void setEndCode(int endCode)
	{
		endCodes[currentSegment] = endCode;
	}
	// *********************************************************************

	int getEndCodeAt(int index)
	{
		return (endCodes[index]);
	}
	// *********************************************************************

	int getEndCode()
	{
		return (getEndCodeAt(currentSegment));
	}
	// *********************************************************************

	int getRangeLength()
	{
		// Both ends are inclusive, so start 10 and end 12 give a length of 3.
		return (getEndCode() - getStartCode() + 1);
	}
	// *********************************************************************

	void allocateCurrentSegment()
	{
		// The start and end codes must be set first, because the array length comes from them.
		glyphIds[currentSegment] = new int[getRangeLength()];
	}
	// *********************************************************************

	void setGlyphForCode(int theCode, int theGlyph)
	{
		setGlyphAt(currentSegment, theCode, theGlyph);
	}
	// *********************************************************************

	int copyCurrentSegment(int[] glyphIndices)
	{
		return (copySegment(currentSegment, glyphIndices));
	}
	// *********************************************************************

	void setGlyphAt(int theSegment, int theCode, int theGlyph)
	{
		int index;
		int maxIndex;

		// A code above the end is dropped. A code below the start gives a negative index, which
		// the bounds test further down also drops.
		if (theCode > endCodes[theSegment])
			return;

		// For example, start 32 and code 40 store the glyph at slot 8.
		index = theCode - startCodes[theSegment];
		maxIndex = glyphIds[theSegment].length;

		if (index >= 0 && index < maxIndex)
			glyphIds[theSegment][index] = theGlyph;
	}
	// *********************************************************************

	int fillIdentity(int theSegment)
	{
		int theId;

		int[] g = glyphIds[theSegment];
		for (int i = 0; i < g.length; ++i)
		{
			// The identity fill stores each code as its own glyph, so start 65 gives 65, 66 and so
			// on.
			theId = startCodes[theSegment] + i;
			g[i] = theId;
		}
		return (0);
	}
	// *********************************************************************

	int copySegment(int theSegment, int[] glyphIndices)
	{
		int i;
		int[] segment;

		segment = glyphIds[theSegment];
		// glyphIndices must hold at least this segment's length, or the copy throws
		// ArrayIndexOutOfBoundsException.
		for (i = 0; i < segment.length; ++i)
			glyphIndices[i] = segment[i];
		return (0);
	}
	// *********************************************************************

	void setIdDelta(int delta)
	{
		idDelta[currentSegment] = delta;
	}
	// *********************************************************************

	int lookupGlyph(int code)
	{
		int segment;
		int[] segG;
		int start;
		int end;

		// Only segment 0 is checked for allocation. If it is still null, every code maps to glyph
		// 0.
		if (segmentCount > 0 && glyphIds[0] == null)
			return (0);

		// A table with no segments maps each code to itself.
		if (segmentCount == 0)
			return (code);
		else
		{
			segment = 0;
			while (segment < segmentCount)
			{
				start = startCodes[segment];
				end = endCodes[segment];
				if (code < start || code > end)
				{
					segment++;
					continue;
				} // if
				segG = glyphIds[segment];

				// The index is the code's offset from the segment start, for example start 32 and
				// code 40 read slot 8. A code that falls in no range reaches the -1 below.
				return (segG[code - start]);
			} // while
		} // else

		return (-1);
	}
	// *********************************************************************

	int findSegment(int code)
	{
		int segment;
		int start;
		int end;

		// An unbuilt or empty table reports no segment, the same -1 as a code outside every range.
		if (segmentCount > 0 && glyphIds[0] == null)
			return (-1);

		if (segmentCount == 0)
			return (-1);
		else
		{
			segment = 0;
			while (segment < segmentCount)
			{
				start = startCodes[segment];
				end = endCodes[segment];
				if (code < start || code > end)
				{
					segment++;
					continue;
				} // if
				// When ranges overlap, the lowest-numbered segment containing the code wins.
				return (segment);
			} // while
		} // else

		return (-1);
	}
	// *********************************************************************
}
