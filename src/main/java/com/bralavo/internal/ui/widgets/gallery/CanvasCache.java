/*
 * Reuses offscreen bitmaps between draws. getInstance returns one shared cache per name, and
 * obtainCanvas reuses the key's holder cleared when the size matches, or replaces it otherwise.
 * release recycles and drops a key's bitmap.
 */
package com.bralavo.internal.ui.widgets.gallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.util.HashMap;

/**
 * Offscreen bitmaps with their canvases, one a key within a named cache, kept while the size
 * stays the same.
 */
public final class CanvasCache {

	public interface CacheKey {
	}

	public static final class CanvasHolder {
		public Bitmap bitmap;
		public Canvas canvas;
	}

	/**
	 * Caches stay here once created, one per name; nothing shown removes a cache, only its
	 * holders.
	 */
	private static final HashMap<String, CanvasCache> caches = new HashMap<String, CanvasCache>();
	private final HashMap<CacheKey, CanvasHolder> holders = new HashMap<CacheKey, CanvasHolder>();

	public static synchronized CanvasCache getInstance(String name) {
		CanvasCache cache = caches.get(name);
		if (cache == null) {
			cache = new CanvasCache();
			caches.put(name, cache);
		}
		return cache;
	}

	public synchronized CanvasHolder obtainCanvas(CacheKey key, Rect rect, DisplayMetrics metrics) {
		// A zero or negative size becomes 1, since createBitmap needs positive sizes; a 0 x 40
		// rect gives a 1 x 40 bitmap.
		final int width = Math.max(1, rect.width());
		final int height = Math.max(1, rect.height());
		CanvasHolder holder = holders.get(key);
		if (holder != null && holder.bitmap.getWidth() == width && holder.bitmap.getHeight() == height) {
			// Erasing to transparent clears the previous drawing before the holder is reused.
			holder.bitmap.eraseColor(Color.TRANSPARENT);
			return holder;
		}
		if (holder != null) {
			// The old bitmap has the wrong size, so it is recycled before its replacement is made.
			holder.bitmap.recycle();
		}
		holder = new CanvasHolder();
		holder.bitmap = Bitmap.createBitmap(metrics, width, height, Bitmap.Config.ARGB_8888);
		holder.canvas = new Canvas(holder.bitmap);
		holders.put(key, holder);
		return holder;
	}

	public static synchronized void release(String name, CacheKey key) {
		final CanvasCache cache = caches.get(name);
		final CanvasHolder holder = cache == null ? null : cache.holders.remove(key);
		if (holder != null) {
			holder.bitmap.recycle();
		}
	}
}
