/*
 * Replacement of the AndBase library class com.ab.cache.image.AbImageBaseCache,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.cache.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of decoded bitmaps by key (a URL or file path), least recently
 * used first out, sized to an eighth of the heap.
 */
public class AbImageBaseCache {

	private static AbImageBaseCache instance;

	private final LruCache<String, Bitmap> cache;

	private AbImageBaseCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	public static synchronized AbImageBaseCache getInstance() {
		if (instance == null) {
			instance = new AbImageBaseCache();
		}
		return instance;
	}

	public Bitmap getBitmap(String key) {
		if (key == null) {
			return null;
		}
		return cache.get(key);
	}

	public void putBitmap(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}
}
