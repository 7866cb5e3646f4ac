package com.quanelix.common.utils;

 /**
  * The LRUHashtable is a hashtable that limits the number of objects it holds;
  * every object counts as a size of 1.
  */
public class LRUHashtable extends CapacityLimitedHashtable {

	// Default maximum number of entries
	private static final int DEFAULT_MAX_ENTRIES = 5;

	/**
	 * Every object counts as one entry.
	 * 
	 * @param obj the object to use to get the size
	 * @return long 1 to indicate the size of the object
	 */
	public long getObjectSize(Object obj) {
		// A count of 1 per entry makes the capacity a maximum number of entries.
		return 1;
	}
	
    /**
     * Creates an LRUHashtable based on the number of objects
     */
    public LRUHashtable(long capacity) {
        super(capacity);
    }

  
}
