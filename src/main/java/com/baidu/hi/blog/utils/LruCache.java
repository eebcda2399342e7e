package com.baidu.hi.blog.utils;

/**
 * 内存缓存: the support library's LruCache; subclasses size their entries with sizeOf.
 */
public class LruCache<K, V> extends android.support.v4.util.LruCache<K, V> {

	public LruCache(int maxSize) {
		super(maxSize);
	}
}
