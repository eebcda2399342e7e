package com.baidu.java;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that keeps the most recently used entries: past maxSize the least recently used one is
 * dropped, and trim() drops down to trimSize. Each dropped value goes to recycleEldestEntry.
 */
public class LruCache2<K, V> {

	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true);
	private final int maxSize;
	private final int trimSize;

	public LruCache2(int maxSize, int trimSize) {
		this.maxSize = maxSize;
		this.trimSize = trimSize;
	}

	/**
	 * Called with each value the cache drops; does nothing unless overridden.
	 */
	public void recycleEldestEntry(Object value) {
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized V put(K key, V value) {
		V previous = map.put(key, value);
		trimTo(maxSize);
		return previous;
	}

	public synchronized V remove(K key) {
		return map.remove(key);
	}

	public synchronized int size() {
		return map.size();
	}

	public synchronized boolean isEmpty() {
		return map.isEmpty();
	}

	public synchronized void evictAll() {
		trimTo(0);
	}

	public synchronized void trim() {
		trimTo(trimSize);
	}

	private void trimTo(int size) {
		Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
		while (map.size() > size && it.hasNext()) {
			V value = it.next().getValue();
			it.remove();
			recycleEldestEntry(value);
		}
	}

	@Override
	public synchronized String toString() {
		return "LruCache2[size=" + map.size() + ",maxSize=" + maxSize + ",trimSize=" + trimSize + "]";
	}
}
