package com.quanelix.office.officex.helper;

import java.util.HashMap;
import java.util.Map;

/** A HashMap with 2 indexes */
public class Map2D<K1, K2, V> {
	private Map<K1, Map<K2, V>> table;
	
	public Map2D()
	{
		table = new HashMap<K1, Map<K2,V>>();
	}
	
	public void put(K1 key1, K2 key2, V value)
	{
		if(!table.containsKey(key1))
		{
			//Create a map at K1
			table.put(key1, new HashMap<K2,V>());
		}
		table.get(key1).put(key2,value);
	}
	
	/**
	 * Returns null both when either key is missing and when the stored value is null.
	 */
	public V get(K1 key1, K2 key2)
	{
		if(table.containsKey(key1))
		{
			if(table.get(key1).containsKey(key2))
				return table.get(key1).get(key2);
		}
		return null;
	}
	
	public boolean containsKey(K1 key1, K2 key2)
	{
		if(table.containsKey(key1))
		{
			return table.get(key1).containsKey(key2);
		}
		return false;
	}
	
	@Override
	public String toString()
	{
		// The second count reads the inner map stored under the outer key 0, or is 0 when there is none.
		Map<K2, V> inner = table.get(0);
		return "Size: "+table.keySet().size()+" by "+(inner == null ? 0 : inner.keySet().size());
	}
}
