/*
 * Holds one app-wide Volley request queue and an image loader whose bitmaps are cached in memory.
 * init must run before either getter, which return null until then. Calling init again replaces
 * both objects and drops the old cache.
 */
package com.lorletec.jfk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley请求队列与图片加载器（内存缓存）
 */
public class VolleyQueue {

	private static RequestQueue requestQueue;
	private static ImageLoader imageLoader;

	private VolleyQueue() {
	}

	public static void init(Context context) {
		requestQueue = Volley.newRequestQueue(context);
		// The cache budget is one eighth of the heap limit, counted in bytes because sizeOf
		// returns each bitmap's byte count. With a 256 MB limit, up to 32 MB of bitmaps are kept,
		// and the least recently used are evicted first.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}
}
