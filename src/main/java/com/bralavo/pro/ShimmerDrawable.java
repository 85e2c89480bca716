/*
 * Extends TintDrawable with a moving shimmer and a level-based clip. The wrapped drawable is drawn
 * at full level into an overlay bitmap, and a repeating shader bitmap is painted over it with
 * SRC_ATOP at a horizontal offset. drawOverlay then lays that overlay onto the tint cache. As a
 * Runnable, while animating and while a shader is set, it advances the offset by a third of the
 * shader width every duration milliseconds. For a ClipDrawable, a level change either goes to the
 * drawable or, with clipping disabled, narrows the width that drawWrapped draws.
 */
package com.bralavo.pro;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.lang.ref.SoftReference;

public class ShimmerDrawable extends TintDrawable implements Resettable,
		Runnable {
	/**
	 * Scratch bounds shared by every instance; updateCache locks on it when the clip or shader
	 * path runs.
	 */
	private static final Rect tmpRect = new Rect();
	private static final Canvas tmpCanvas = new Canvas();
	private static final PorterDuffXfermode dstInMode = new PorterDuffXfermode(
			PorterDuff.Mode.DST_IN);
	private static final PorterDuffXfermode srcAtopMode = new PorterDuffXfermode(
			PorterDuff.Mode.SRC_ATOP);

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Milliseconds between animation steps.
	 */
	private int duration = 120;
	private int shimmerWidth;
	private int offset;
	/**
	 * A third of the shader width: a 90-pixel shader gives 30, so the pattern comes back to its
	 * start after three steps.
	 */
	private int step;
	private boolean animating;
	private boolean clipEnabled;
	private SoftReference<Bitmap> overlayBitmap;

	public ShimmerDrawable(Drawable wrapped) {
		this(wrapped, true);
	}

	public ShimmerDrawable(Drawable wrapped, boolean enableClip) {
		super(wrapped);

		// Clipping can only be on for a ClipDrawable; for any other drawable the flag stays false
		// whatever is passed.
		clipEnabled = wrapped instanceof ClipDrawable && enableClip;
		shimmerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
	}

	/**
	 * The old overlay is recycled rather than just dropped. Because the reference is soft, get can
	 * also return null after the system reclaims the bitmap.
	 */
	private void setOverlayBitmap(Bitmap bitmap) {
		Bitmap oldBitmap = getOverlayBitmap();
		if (oldBitmap != null) {
			oldBitmap.recycle();
			overlayBitmap = null;
		}

		if (bitmap != null)
			overlayBitmap = new SoftReference<Bitmap>(bitmap);
	}

	private void drawShimmer(Rect rect) {
		if (isEmptyBounds(rect))
			return;

		Bitmap bitmap = getOverlayBitmap();
		// The overlay is rebuilt only when it is missing, recycled or sized differently from the
		// bounds, so an offset change shows only after refresh clears it.
		if (bitmap == null || bitmap.isRecycled()
				|| bitmap.getWidth() != rect.width()
				|| bitmap.getHeight() != rect.height()) {
			bitmap = Bitmap.createBitmap(rect.width(), rect.height(),
					Bitmap.Config.ARGB_8888);
			setOverlayBitmap(bitmap);

			Drawable drawable = getWrappedDrawable();

			bitmap.eraseColor(Color.TRANSPARENT);
			Canvas canvas = tmpCanvas;
			canvas.setBitmap(bitmap);
			canvas.save();

			canvas.translate(-rect.left, -rect.top);
			int currentLevel = drawable.getLevel();
			// Level 10000 is the full level, so a ClipDrawable shows all of its content in the
			// overlay; the caller's level is restored afterwards.
			drawable.setLevel(10000);
			drawable.setBounds(rect);
			drawable.draw(canvas);
			drawable.setLevel(currentLevel);

			if (hasShader()) {
				// Shifting the canvas moves the tiled pattern by offset pixels. The fill covers
				// the whole bitmap, and SRC_ATOP keeps it only over the drawable's pixels.
				canvas.translate(-offset, 0);
				canvas.drawPaint(shimmerPaint);
				canvas.translate(offset, 0);
			}

			canvas.restore();
		}
	}

	private boolean isClipDrawable() {
		return getWrappedDrawable() instanceof ClipDrawable;
	}

	private void refresh() {
		clearOverlayBitmap();
		updateCache();
		invalidateSelf();
	}

	private Bitmap getOverlayBitmap() {
		return overlayBitmap != null ? overlayBitmap.get() : null;
	}

	private void clearOverlayBitmap() {
		setOverlayBitmap(null);
	}

	private boolean hasShader() {
		return shimmerPaint.getShader() != null;
	}

	private boolean isRunning() {
		return hasShader() && animating;
	}

	private void scheduleNext() {
		unscheduleSelf(this);
		scheduleSelf(this, SystemClock.uptimeMillis() + duration);
	}

	@Override
	public void reset() {
		stopAnimation();
		clearOverlayBitmap();
		clearCache();
	}

	public void setShimmerBitmap(Bitmap shimmerBitmap, int offset) {
		this.offset = offset;
		if (shimmerBitmap == null) {
			shimmerPaint.setShader(null);
			shimmerWidth = 0;
		} else {
			shimmerPaint.setShader(new BitmapShader(shimmerBitmap,
					Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			shimmerWidth = shimmerBitmap.getWidth();
		}

		// Integer division: a width below 3, or 0 with no shader, gives a step of 0.
		step = shimmerWidth / 3;

		refresh();
	}

	@Override
	protected void drawOverlay(Canvas canvas) {
		super.drawOverlay(canvas);

		Bitmap bitmap = getOverlayBitmap();
		if (bitmap == null)
			return;

		Rect bounds = tmpRect;
		copyBounds(bounds);
		if (isEmptyBounds(bounds))
			return;

		// With a shader, the overlay goes on top of the cached drawing. Without one it acts as a
		// DST_IN mask, keeping the drawing only where the full-level drawable is opaque.
		maskPaint.setXfermode(hasShader() ? srcAtopMode : dstInMode);
		canvas.drawBitmap(bitmap, null, bounds, maskPaint);
	}

	public void setClipEnabled(boolean enableClip) {
		if (!isClipDrawable())
			return;

		if (clipEnabled != enableClip) {
			clipEnabled = enableClip;
			// Replaying the current level lets onLevelChange and drawWrapped apply the new mode.
			onLevelChange(getLevel());
		}
	}

	@Override
	boolean hasNoTint() {
		return false;
	}

	public void setShimmerOffset(int offset) {
		this.offset = offset;

		refresh();
	}

	@Override
	void drawWrapped(Canvas canvas) {
		if (!isClipDrawable()) {
			super.drawWrapped(canvas);
			return;
		}

		Rect bounds = tmpRect;
		copyBounds(bounds);

		// With clipping disabled, the ClipDrawable stays at full level and the width is cut here
		// instead: 200 pixels wide at level 2500 draws 50.
		if (!isClipEnabled())
			bounds.right = bounds.left + (int) ((float) bounds.width() * getLevel() / 10000f);

		if (!isEmptyBounds(bounds)) {
			getWrappedDrawable().setBounds(bounds);
			super.drawWrapped(canvas);
		}
	}

	public void setAnimating(boolean run) {
		animating = run;

		if (run)
			startAnimation();
		else
			stopAnimation();
	}

	@Override
	protected void updateCache() {
		if (isClipDrawable() || hasShader()) {
			synchronized (tmpRect) {
				Rect bounds = tmpRect;
				copyBounds(bounds);

				// Reduces to !isClipEnabled() || hasShader(): the overlay is redrawn unless
				// clipping is on and no shader is set.
				boolean updateCache = !(isClipEnabled()
						&& (!isClipEnabled() || !hasShader()));
				if (updateCache)
					drawShimmer(bounds);
				super.updateCache();
			}
		} else
			super.updateCache();
	}

	public boolean isClipEnabled() {
		return isClipDrawable() && clipEnabled;
	}

	public void startAnimation() {
		// Nothing is scheduled without a shader, and setShimmerBitmap does not start the animation
		// by itself.
		if (isRunning())
			scheduleNext();
	}

	public void stopAnimation() {
		unscheduleSelf(this);
	}

	@Override
	protected boolean onLevelChange(int level) {
		if (isClipEnabled() || !isClipDrawable())
			return super.onLevelChange(level);
		else {
			// Clip disabled: the ClipDrawable is held at full level, and the level takes effect
			// only through drawWrapped's cut, so the cache is rebuilt here.
			getWrappedDrawable().setLevel(10000);
			updateCache();
			invalidateSelf();
			return true;
		}
	}

	@Override
	public void run() {
		if (!isRunning())
			return;
		// Wraps within the shader width: width 90, step 30 and offset 60 give 0. setShimmerOffset
		// rebuilds the overlay and invalidates.
		setShimmerOffset((offset + step) % shimmerWidth);
		scheduleNext();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// New bounds leave the overlay the wrong size; super has already cleared the tint cache.
		clearOverlayBitmap();
	}
}
