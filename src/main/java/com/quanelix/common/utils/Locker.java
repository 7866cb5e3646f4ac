package com.quanelix.common.utils;

import java.util.Hashtable;

public class Locker {
	
	private Hashtable myLocks;
	
	public Locker() {
		myLocks = new Hashtable();
	}
	public Object getLock(String txt) {
		// Copying the key drops any reference to the caller's instance; Hashtable still matches by
		// equals.
		txt = new String(txt);
		// The check and the put run while holding the table's monitor, so all threads get the
		// same lock object for the same text.
		synchronized(myLocks) {
			if(!myLocks.containsKey(txt)) {
				myLocks.put(txt,new Object());
			}
			return myLocks.get(txt);
		}
	}
	
	public void destroyLock(String txt) {
		myLocks.remove(txt);
	}
	
	
}
