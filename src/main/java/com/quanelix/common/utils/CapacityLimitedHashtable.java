package com.quanelix.common.utils;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A table whose entries together may not exceed a capacity; each subclass says how much of the
 * capacity one value takes. A put that goes past the capacity evicts the least recently used
 * entries first.
 */
public abstract class CapacityLimitedHashtable {

	private final long capacity;
	private long used;
	/**
	 * The true argument selects access order, so iteration starts at the least recently used
	 * entry.
	 */
	private final LinkedHashMap myEntries = new LinkedHashMap(16, 0.75f, true);

	public CapacityLimitedHashtable(long capacity) {
		this.capacity = capacity;
	}

	/**
	 * Returns how much of the capacity the object takes.
	 */
	public abstract long getObjectSize(Object obj);

	/**
	 * A hit makes the entry the most recently used one.
	 */
	public synchronized Object get(Object key) {
		return myEntries.get(key);
	}

	public synchronized Object put(Object key, Object value) {
		// The old value is removed before the put so that its size leaves the total and the key
		// moves to the most recent end.
		Object old = myEntries.remove(key);
		if (old != null) {
			used -= getObjectSize(old);
		}
		myEntries.put(key, value);
		used += getObjectSize(value);
		// The newest entry is last in access order, so it is the last to go.
		Iterator vIter = myEntries.values().iterator();
		// A single value larger than the whole capacity evicts every entry, itself included, and
		// leaves the table empty.
		while (used > capacity && vIter.hasNext()) {
			used -= getObjectSize(vIter.next());
			vIter.remove();
		}
		return old;
	}
}
