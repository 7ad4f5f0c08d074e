/*
 * Process-wide LRU cache of bitmaps keyed by path, with its size measured in bytes.
 */
package com.dorraria.im.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 聊天图片缩略图的内存缓存
 */
public class ImageCache {
	private static ImageCache imageCache;
	private LruCache<String, Bitmap> cache;

	private ImageCache() {
		// Capacity is an eighth of the VM's maximum heap in bytes, so 256 MB gives 32 MB. sizeOf
		// counts each bitmap's pixel bytes, so eviction follows memory use.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * Synchronized lazy creation yields a single instance.
	 */
	public static synchronized ImageCache getInstance() {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public Bitmap put(String key, Bitmap bitmap) {
		return cache.put(key, bitmap);
	}
}
