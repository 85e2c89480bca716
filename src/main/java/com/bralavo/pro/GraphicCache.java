package com.bralavo.pro;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.WeakHashMap;

/**
 * Finds the library's resources by name in the application's package, and keeps one offscreen
 * snapshot bitmap per view that draws through one (a CacheListener).
 */
public final class GraphicCache implements ServiceHandle {

	/**
	 * A view that draws through a snapshot of this cache.
	 */
	public interface CacheListener {
	}

	/**
	 * A bitmap and the canvas that draws into it; the canvas clip is the whole bitmap.
	 */
	public static final class CacheSnapshot {
		public final Bitmap bitmap;
		public final Canvas canvas;

		CacheSnapshot(Bitmap bitmap) {
			this.bitmap = bitmap;
			this.canvas = new Canvas(bitmap);
		}
	}

	private final WeakHashMap<CacheListener, CacheSnapshot> snapshots = new WeakHashMap<CacheListener, CacheSnapshot>();

	GraphicCache() {
	}

	/**
	 * A cleared snapshot of the size of bounds for this listener; the listener's last one is
	 * reused when it has that size.
	 */
	public CacheSnapshot getSnapshot(CacheListener listener, Rect bounds) {
		final int width = Math.max(1, bounds.width());
		final int height = Math.max(1, bounds.height());
		CacheSnapshot snapshot = snapshots.get(listener);
		if (snapshot == null || snapshot.bitmap.getWidth() != width || snapshot.bitmap.getHeight() != height) {
			if (snapshot != null) {
				snapshot.bitmap.recycle();
			}
			snapshot = new CacheSnapshot(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
			snapshots.put(listener, snapshot);
		} else {
			snapshot.bitmap.eraseColor(Color.TRANSPARENT);
		}
		return snapshot;
	}

	public void removeListener(CacheListener listener) {
		final CacheSnapshot snapshot = snapshots.remove(listener);
		if (snapshot != null) {
			snapshot.bitmap.recycle();
		}
	}

	private int getResourceId(String name, String type) {
		final Application app = LibraryManager.getApplication();
		return app.getResources().getIdentifier(name, type, LibraryManager.getPackageName2());
	}

	public int getAttrResourceId(String name) {
		return getResourceId(name, "attr");
	}

	public int getDimenResourceId(String name) {
		return getResourceId(name, "dimen");
	}

	public int getColorResourceId(String name) {
		return getResourceId(name, "color");
	}

	public int getRawResourceId(String name) {
		return getResourceId(name, "raw");
	}

	public int getStyleResourceId(String name) {
		return getResourceId(name, "style");
	}

	public int getDrawableResourceId(String name) {
		return getResourceId(name, "drawable");
	}

	public int getLayoutResourceId(String name) {
		return getResourceId(name, "layout");
	}

	public int getIdResource(String name) {
		return getResourceId(name, "id");
	}

	public int getStringResourceId(String name) {
		return getResourceId(name, "string");
	}

	public int getAnimResourceId(String name) {
		return getResourceId(name, "anim");
	}
}
