/*
 * Tints a wrapped drawable by rendering it into an offscreen bitmap cache and drawing that cache
 * with a MULTIPLY colour filter. The filter colour is picked from a ColorStateList for the current
 * state. A transparent tint means no filter, and draw then paints the wrapped drawable directly.
 * The cache is built lazily in draw, rebuilt on level changes and on state changes the wrapped
 * drawable reacts to, and dropped when the bounds change. drawWrapped and drawOverlay are the
 * steps subclasses override to shape what goes into the cache.
 */
package com.bralavo.pro;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

public class TintDrawable extends WrapperDrawable {
	private final Canvas cacheCanvas = new Canvas();
	private final Rect bounds = new Rect(); // for cache updates.
	private final Paint tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private ColorStateList tintList;
	/**
	 * Soft so the system can reclaim the cache under memory pressure; draw rebuilds it when get
	 * returns null.
	 */
	private SoftReference<Bitmap> cachedBitmap;

	public TintDrawable(Drawable wrapped) {
		this(wrapped, Color.TRANSPARENT);
	}

	public TintDrawable(Drawable wrapped, int tint) {
		this(wrapped, ColorStateList.valueOf(tint));
	}

	public TintDrawable(Drawable wrapped, ColorStateList tintList) {
		super(wrapped);

		setTintList(tintList);
	}

	public void setTintColor(int tintColor) {
		setTintList(ColorStateList.valueOf(tintColor));
	}

	public void setTintList(ColorStateList tintList) {
		if (tintList == null)
			tintList = ColorStateList.valueOf(Color.TRANSPARENT);
		this.tintList = tintList;

		int tintColor = tintList.getColorForState(getState(),
				tintList.getDefaultColor());
		applyTint(tintColor);
		invalidateSelf();
	}

	void drawOverlay(Canvas canvas) {
	}

	boolean isEmptyBounds(Rect bounds) {
		return bounds.width() <= 0 || bounds.height() <= 0;
	}

	boolean hasNoTint() {
		return tintPaint.getColorFilter() == null;
	}

	private void applyTint(int tintColor) {
		if (tintColor != Color.TRANSPARENT) {
			// MULTIPLY scales each cached pixel's channels by the tint: white becomes the tint
			// colour, black stays black and transparent pixels stay transparent.
			tintPaint.setColorFilter(new PorterDuffColorFilter(tintColor,
					PorterDuff.Mode.MULTIPLY));
		} else {
			tintPaint.setColorFilter(null);
		}
	}

	public int getTintColor() {
		if (tintList != null)
			return tintList.getColorForState(getState(),
					tintList.getDefaultColor());
		else
			return Color.TRANSPARENT;
	}

	private void setCachedBitmap(Bitmap bitmap) {
		Bitmap oldBitmap = getCachedBitmap();
		if (oldBitmap != null) {
			oldBitmap.recycle();
			cachedBitmap = null;
		}

		if (bitmap != null)
			cachedBitmap = new SoftReference<Bitmap>(bitmap);
	}

	private Bitmap getCachedBitmap() {
		return cachedBitmap != null ? cachedBitmap.get() : null;
	}

	void drawWrapped(Canvas canvas) {
		getWrappedDrawable().draw(canvas);
	}

	void clearCache() {
		setCachedBitmap(null);
	}

	protected void updateCache() {
		synchronized (bounds) {
			Rect rect = bounds;
			copyBounds(rect);
			// Empty bounds leave any existing cache as it is; draw bypasses the cache in that
			// case.
			if (isEmptyBounds(rect))
				return;

			Bitmap bitmap = getCachedBitmap();

			if (bitmap == null || bitmap.isRecycled()
					|| bitmap.getWidth() != rect.width()
					|| bitmap.getHeight() != rect.height()) {
				if (bitmap != null && !bitmap.isRecycled())
					bitmap.recycle();
				bitmap = Bitmap.createBitmap(rect.width(), rect.height(),
						Bitmap.Config.ARGB_8888);
				setCachedBitmap(bitmap);
			}

			// Cleared each time so the previous frame does not show through the new drawing.
			bitmap.eraseColor(Color.TRANSPARENT);
			Canvas canvas = cacheCanvas;
			canvas.setBitmap(bitmap);
			canvas.save();

			// The bitmap starts at (0,0) while the drawable draws at its bounds, so the canvas is
			// shifted back: bounds at (10,20) land on pixel (0,0).
			canvas.translate(-rect.left, -rect.top);
			drawWrapped(canvas);
			// The overlay comes after the wrapped content so that a subclass can composite over it
			// or mask it.
			drawOverlay(canvas);

			canvas.restore();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Drawable drawable = getWrappedDrawable();
		if (drawable == null)
			return;
		Rect rect = bounds;
		copyBounds(rect);

		if (hasNoTint() || isEmptyBounds(rect)) {
			drawable.draw(canvas);
			return;
		}

		Bitmap bitmap = getCachedBitmap();
		if (bitmap == null || bitmap.isRecycled()) {
			updateCache();
			bitmap = getCachedBitmap();
		}

		// The cache matches the bounds in size, because setBounds clears it and updateCache sizes
		// it from them.
		canvas.drawBitmap(bitmap, null, rect, tintPaint);
	}

	@Override
	public boolean isStateful() {
		return super.isStateful() | tintList.isStateful();
	}

	@Override
	protected boolean onLevelChange(int level) {
		// Only a level the wrapped drawable reacted to triggers a cache rebuild.
		boolean result = super.onLevelChange(level);
		if (result) {
			updateCache();
			invalidateSelf();
		}
		return result;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);

		clearCache();
	}

	@Override
	public boolean setState(int[] stateSet) {
		boolean result = super.setState(stateSet);

		int currentColor = tintPaint.getColor();
		int newColor = tintList.getColorForState(stateSet,
				tintList.getDefaultColor());
		boolean colorChanged = currentColor != newColor;

		// A state the wrapped drawable reacted to rebuilds the cache before the tint is reapplied.
		if (result)
			updateCache();
		result |= colorChanged;

		if (colorChanged)
			applyTint(newColor);
		if (result)
			invalidateSelf();

		return result;
	}
}
