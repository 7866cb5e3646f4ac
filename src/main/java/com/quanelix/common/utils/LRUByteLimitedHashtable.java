package com.quanelix.common.utils;

 /**
  * The LRUByteLimitedHashtable is a hashtable that limits the objects based on the size of the objects, 
  * per the number of bytes in the objects in memory.
  */
public class LRUByteLimitedHashtable extends CapacityLimitedHashtable {

		/**
     * Creates an LRUByteLimitedHashtable based on a byte size.
     */
	public LRUByteLimitedHashtable(long byteLimit) {
		// The capacity is a total number of bytes, measured by getObjectSize.
		super(byteLimit);
	}
	
	/**
	 * Returns the number of bytes in the stored byte array.
	 * 
	 * @param obj the object to use to get the size
	 * @return the size to indicate the size of the object
	 */
	public long getObjectSize(Object obj) {
		// Every value stored must be a byte[], or the cast throws ClassCastException.
		byte[] byteArray = (byte[]) obj;
		return byteArray.length;
	}

	/**
	 * Manual exercise: eleven threads race to put arrays of 10 to 80 bytes into an 80-byte table,
	 * so older entries must be evicted.
	 */
	public static void main(String[] args) {
		
		byte[] byte1 = new byte[10];
		byte[] byte2 = new byte[20];
		byte[] byte3 = new byte[30];
		byte[] byte4 = new byte[40];
		byte[] byte5 = new byte[50];
		byte[] byte6 = new byte[60];
		byte[] byte7 = new byte[70];
		byte[] byte8 = new byte[80];


		
		// initialize the LRUByteLimitedHashtable with capacity of 80 bytes
		LRUByteLimitedHashtable lru = new LRUByteLimitedHashtable(80);

		// arrange the byte arrays to be consecutively added
		LRUByteLimitedHashtable.LoadThread lt1 = lru.new LoadThread(lru, "Test1",byte1);
		LRUByteLimitedHashtable.LoadThread lt2 = lru.new LoadThread(lru, "Test2",byte2);
		LRUByteLimitedHashtable.LoadThread lt3 = lru.new LoadThread(lru, "Test3",byte3);
		LRUByteLimitedHashtable.LoadThread lt4 = lru.new LoadThread(lru, "Test4",byte4);
		LRUByteLimitedHashtable.LoadThread lt5 = lru.new LoadThread(lru, "Test5",byte5);
		LRUByteLimitedHashtable.LoadThread lt6 = lru.new LoadThread(lru, "Test6",byte6);
		LRUByteLimitedHashtable.LoadThread lt7 = lru.new LoadThread(lru, "Test7",byte7);
		LRUByteLimitedHashtable.LoadThread lt8 = lru.new LoadThread(lru, "Test8",byte8);
		// These reuse earlier arrays under new keys; the size counts each key on its own.
		LRUByteLimitedHashtable.LoadThread lt9 = lru.new LoadThread(lru, "Test9",byte7);
		LRUByteLimitedHashtable.LoadThread lt10 = lru.new LoadThread(lru, "Test10",byte8);
		LRUByteLimitedHashtable.LoadThread lt11 = lru.new LoadThread(lru, "Test11",byte8);
		
		// initiate the threads
		lt1.start();
		lt2.start();
		lt3.start();
		lt4.start();
		lt5.start();
		lt6.start();
		lt7.start();
		lt8.start();
		lt9.start();		
		lt10.start();		
		lt11.start();

	}
	
	 /**
	  * Each thread does a get and then a put for its key; the start order does not fix the order
	  * they run in.
	  */
	 class LoadThread extends Thread {

		public LRUByteLimitedHashtable lru;
		byte[] mData;
		Object mKey;

		public LoadThread(LRUByteLimitedHashtable lru, Object key, byte[] data) {				
			this.lru = lru;
			mData = data;
			mKey = key;
		}
				
		public void run() {
			byte[] value = (byte[]) lru.get(mKey);
			lru.put(mKey,mData);
			Logger.getInstance().log("Data returned on get " + mKey);
		}		
	}	
}
