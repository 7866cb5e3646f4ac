package com.quanelix.office.officex.helper;

import java.util.AbstractList;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * A sparse map from int indexes to values, stored as ranges of indexes that share one value
 * (a cols element covers min..max). Indexes outside every range give the default value.
 */
public class VirtualMap<T>
{
	private static class Span<T>
	{
		final int min, max;
		final T val;

		Span(int min, int max, T val)
		{
			this.min = min;
			this.max = max;
			this.val = val;
		}
	}

	private final TreeMap<Integer, Span<T>> spans = new TreeMap<Integer, Span<T>>();
	private T defaultVal;

	/** Stores val for every index from min to max (both included). */
	public void addAsRange(T val, int min, int max)
	{
		// Spans are keyed by min, so adding another span with the same min replaces the old one.
		// Overlapping spans with different mins are kept side by side.
		spans.put(min, new Span<T>(min, max, val));
	}

	public void setDefaultVal(T val)
	{
		defaultVal = val;
	}

	public T get(int index)
	{
		// This takes the span with the greatest min at or below index. With spans 2..5 and 8..8,
		// get(6) finds 2..5, sees max 5 < 6 and returns the default.
		java.util.Map.Entry<Integer, Span<T>> e = spans.floorEntry(index);
		if (e != null && e.getValue().max >= index)
			return e.getValue().val;
		return defaultVal;
	}

	/** One past the highest index that a stored range covers. */
	public int size()
	{
		int size = 0;
		// A single span 3..7 gives 8; no spans give 0.
		for (Span<T> s : spans.values())
			size = Math.max(size, s.max + 1);
		return size;
	}

	/** Runs the action once for each stored value. */
	public void forEach(Consumer<T> action)
	{
		// This runs once per span, not per index, and never passes the default value.
		for (Span<T> s : spans.values())
			action.accept(s.val);
	}

	/** The values of count indexes from start, as a list. */
	public SubVirtualMap getAll(int start, int count)
	{
		return new SubVirtualMap(start, count);
	}

	public class SubVirtualMap extends AbstractList<T>
	{
		private final int start, count;

		SubVirtualMap(int start, int count)
		{
			this.start = start;
			// A negative count gives an empty list.
			this.count = Math.max(0, count);
		}

		@Override
		public T get(int i)
		{
			if (i < 0 || i >= count) throw new IndexOutOfBoundsException(i + " of " + count);
			return VirtualMap.this.get(start + i);
		}

		@Override
		public int size()
		{
			return count;
		}
	}
}
