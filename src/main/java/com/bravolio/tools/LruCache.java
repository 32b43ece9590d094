package com.bravolio.tools;

/**
 * The memory cache the adapters subclass: the platform's LruCache, sized by sizeOf.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

	public LruCache(int maxSize) {
		super(maxSize);
	}
}
