/*
 * A pair whose key and value references are set once at construction, then only read.
 */
package com.lantarex.android.util.tuple;

public class MonitorEntry<K, V>
{
	private final K key;
	private final V value;

	public MonitorEntry(K key, V value)
	{
		this.key = key;
		this.value = value;
	}

	public K getKey() { return key; }
	public V getValue() { return value; }
}
