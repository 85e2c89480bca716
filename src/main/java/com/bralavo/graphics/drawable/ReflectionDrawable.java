package com.bralavo.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.bralavo.pro.EventTracker;
import com.bralavo.pro.LibraryManager;
import com.bralavo.pro.MathUtils;
import com.bralavo.pro.WrapperDrawable;

import java.lang.ref.SoftReference;

/**
 * <p>
 * A ReflectionDrawable wraps a target drawable and renders the drawable in the
 * image canvas along with a vertical flipped image beneath the original.
 * Different levels of reflection strength and transparency can be set, as well
 * as how high the reflected image is from the original copy. Use
 * {@link #setReflectionFactor(float)} to set how much of the image gets drawn
 * (thus, the height of the reflected area), and use the
 * {@link #setReflectionStrength(float)} to indicate how much the reflection
 * should fade out (from 0, completely transparent, to 1, remains opaque).
 * </p>
 * <p>
 * To set how high up the image gets reflected from the original, use
 * {@link #setFloorGap(int)}. This provides adjustable "blank space" between the
 * original and its reflection. Negative values create an intersection between
 * the original and reflection.
 * </p>
 * 
 */
public class ReflectionDrawable extends WrapperDrawable implements
		Drawable.Callback {
	/**
	 * A static paint shared by all instances. Filtering smooths the cached bitmap when it is
	 * scaled into the bounds.
	 */
	private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);
	private final EventTracker renderLock = LibraryManager.getServices();
	private final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);
	private final Canvas cacheCanvas = new Canvas();
	private final Rect boundsRect = new Rect();
	private final Rect reflectionBounds = new Rect();

	private LinearGradient fadeGradient;

	// cache our reflection image
	private SoftReference<Bitmap> cachedBitmap;
	private float reflectionFactor;
	private float reflectionStrength;

	/**
	 * How large the gap is between the wrapped drawable, and its reflection. In
	 * essence, this is the reflection's "floor". Stored as twice the value
	 * passed in by the user.
	 */
	private int floorGap;

	/**
	 * Flag to determine if we want to render the reflection.
	 */
	private boolean reflected;

	/**
	 * 
	 * @param drawable
	 *            The drawable to wrap and render a reflected copy for
	 */
	public ReflectionDrawable(Drawable drawable) {
		// Defaults: reflection on, factor 0.25, strength 0.5, and a gap of 2 (stored as 4).
		this(drawable, true, 0.25f, 0.5f, 2);
	}

	public ReflectionDrawable(Drawable drawable, boolean reflected,
			float reflectionFactor, float reflectionStrength, int floorGap) {
		super(drawable);
		getWrappedDrawable().setCallback(this);

		// Both values are clamped to [0, 1]; a value of 0 for either turns the reflection off.
		this.reflectionFactor = MathUtils.clampFloat(reflectionFactor, 0, 1);
		this.reflectionStrength = MathUtils
				.clampFloat(reflectionStrength, 0, 1);

		// The gap is stored doubled, and every layout and draw calculation uses the doubled value.
		this.floorGap = floorGap * 2;

		this.reflected = reflected;

		// DST_IN keeps the reflection only where the fading gradient is
		// opaque
		gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	/**
	 * Whenever the wrapper bounds change, we invoke this to set the wrapped
	 * drawable's bounds so that the drawable, the floor gap and its reflection
	 * fit into the given bounds
	 * 
	 * @param left
	 *            The left bound for the drawable
	 * @param top
	 *            The top bound for the drawable
	 * @param right
	 *            The right bound for the drawable
	 * @param bottom
	 *            The bottom bound for the drawable
	 */
	private void setWrappedBounds(int left, int top, int right, int bottom) {
		if (!isReflectionActive()) {
			getWrappedDrawable().setBounds(left, top, right, bottom);
			return;
		}

		// this calculation makes sure that if we provide a reflection gap
		// and scaling factor, then the resulting reflection that gets rendered
		// will fit into the provided bounds
		float bh = bottom - top;
		// Example: height 130, stored gap 4, factor 0.25 gives (130 - 4) / 1.25 = 100.8, so 100.
		// Then 100 + 25 + 4 = 129 fits in 130.
		int scaledHeight = (int) ((bh - floorGap) / (1f + reflectionFactor));

		// Only the height shrinks; left and top match this drawable's, which drawReflection relies
		// on when reading the cache at (0, fromY).
		getWrappedDrawable().setBounds(left, top, right, scaledHeight + top);
	}

	/**
	 * Sets a new {@link #cachedBitmap} reference, first recycling the current
	 * bitmap
	 * 
	 * @param newCachedBitmap
	 *            The new bitmap to cache. If <code>null</code>, then null the
	 *            bitmap, too.
	 */
	private void setCachedBitmap(Bitmap newCachedBitmap) {
		Bitmap bitmap = getCachedBitmap();
		if (bitmap != null) {
			// The old bitmap is recycled before it is replaced, so no other holder may draw it
			// afterwards.
			bitmap.recycle();

			// don't keep any references to the bitmap
			cachedBitmap = null;
		}

		if (newCachedBitmap != null)
			cachedBitmap = new SoftReference<Bitmap>(newCachedBitmap);
	}

	/**
	 * Renders the wrapped drawable, and if active, the reflection
	 * 
	 * @param canvas
	 *            The canvas to render to
	 */
	private void drawReflection(Canvas canvas) {
		// render the original image first, thus it appears "on top" of its
		// reflection
		final Drawable wrappedDrawable = getWrappedDrawable();
		wrappedDrawable.draw(canvas);

		if (!isReflectionActive())
			return;

		Rect destBounds = reflectionBounds;
		// Reuses a field Rect, so no Rect is allocated per render.
		wrappedDrawable.copyBounds(destBounds);

		// the reflected height is the source height times the reflection
		// factor
		int height = destBounds.height();
		int width = destBounds.width();
		// Example: height 100, factor 0.25 gives reflectionHeight = 25 and fromY = 75.
		int reflectionHeight = (int) (height * reflectionFactor);

		// the reflected part must start below the top of the image
		int fromY = (height - reflectionHeight);
		// A factor of 1, or a zero height, makes fromY zero, so only the original is drawn. So does
		// a reflection or a width under 2 pixels, which the halving below would bring to 0.
		if (fromY <= 0 || reflectionHeight < 2 || width < 2)
			return;

		// the bottom part of the rendered image is the source
		Bitmap unreflected = Bitmap.createBitmap(getCachedBitmap(), 0, fromY,
				width, reflectionHeight);

		// smoothen the image by scaling it down and back up
		Bitmap smoothed = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(
				unreflected, unreflected.getWidth() / 2,
				unreflected.getHeight() / 2, true), unreflected.getWidth(),
				unreflected.getHeight(), true);

		// flip about the X axis and move below the original plus the floor gap
		Matrix matrix = new Matrix();
		// A point at row y ends up at reflectionHeight - y + floorGap + height below the original's
		// top, and under its left edge. With height 100, reflectionHeight 25 and gap 4, the source
		// rows land in 104..129, with the row nearest the original on top.
		matrix.setScale(1f, -1f);
		matrix.preTranslate(0, -reflectionHeight);
		matrix.postTranslate(destBounds.left, destBounds.top + floorGap + height);

		canvas.drawBitmap(smoothed, matrix, null);

		// Create a LinearGradient to layer over the reflection bitmap that will
		// smoothly fade from the reflection strength alpha to transparent
		if (fadeGradient == null) {
			// Example: strength 0.5 gives alpha 127.
			int alphaValue = (int) (255 * reflectionStrength);
			int startColor = Color.argb(alphaValue, 255, 255, 255);
			int stopColor = Color.argb(0, 0, 0, 0);
			fadeGradient = new LinearGradient(0, 0, 0, reflectionHeight, startColor,
					stopColor, Shader.TileMode.CLAMP);
			gradientPaint.setShader(fadeGradient);
		}

		// draw the gradient mask over the provided reflection to finish
		// out the fade
		canvas.save();
		canvas.translate(destBounds.left, destBounds.top + (height + floorGap));
		// DST_IN scales the reflection's alpha from the strength at its top edge to 0 at its bottom.
		canvas.drawRect(0, 0, width, reflectionHeight, gradientPaint);
		canvas.restore();
	}

	/**
	 * Renders the wrapped drawable and its reflection into the cached bitmap
	 */
	private void renderReflectionCache() {
		// Serializes cache rebuilds, which share boundsRect and cacheCanvas.
		synchronized (boundsRect) {
			final Rect bounds = boundsRect;
			copyBounds(bounds);

			// Zero height or width means no bitmap is allocated and no cache is built.
			if (bounds.isEmpty())
				return;

			Bitmap bitmap = getCachedBitmap();
			if (bitmap == null || bitmap.isRecycled()
					|| bitmap.getWidth() != bounds.width()
					|| bitmap.getHeight() != bounds.height()) {
				// Reallocates only when the bitmap is missing, recycled or the wrong size;
				// otherwise eraseColor clears the previous frame's pixels first.
				bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
						Bitmap.Config.ARGB_8888);
				setCachedBitmap(bitmap);
			}

			bitmap.eraseColor(Color.TRANSPARENT);
			Canvas canvas = cacheCanvas;
			canvas.setBitmap(bitmap);
			canvas.save();
			// move the image to [0, 0] for our local drawing cache
			canvas.translate(-bounds.left, -bounds.top);
			drawReflection(canvas);
			canvas.restore();
		}
	}

	/**
	 * Bundle the logical checks needed to determine if we need to render the
	 * "total" reflection image into one condition
	 * 
	 * @return <code>true</code> if we need to render the reflection ,
	 *         <code>false</code> if we can just render the wrapped drawable
	 *         directly to the Canvas
	 */
	private boolean isReflectionActive() {
		// If any of the three is off, the wrapped drawable is drawn directly with its full bounds
		// and no cache.
		return reflected && reflectionFactor > 0
				&& reflectionStrength > 0;
	}

	/**
	 * Null safe way to get access to the cached image bitmap
	 * 
	 * @return The converted bitmap, or <code>null</code> if not found
	 */
	private Bitmap getCachedBitmap() {
		SoftReference<Bitmap> image = this.cachedBitmap;
		return image != null ? image.get() : null;
	}

	/**
	 * Called to clear the cached bitmap, if any
	 */
	void invalidateReflection() {
		// drop our local bitmap cache and the gradient
		setCachedBitmap(null);
		// Dropping the gradient makes the next render rebuild it with the current height and strength.
		fadeGradient = null;
	}

	/**
	 * Releases the cached reflection bitmap.
	 */
	public void cleanup() {
		invalidateReflection();
	}

	@Override
	public void draw(final Canvas canvas) {
		if (getWrappedDrawable() == null) {
			return;
		}

		if (!isReflectionActive()) {
			getWrappedDrawable().draw(canvas);
			return;
		}

		// we can perform a check on our bounds to determine if we need to draw
		// the view or not
		Rect bounds = boundsRect;
		copyBounds(bounds);
		// With no height or width there is nothing to cache, so the wrapped drawable is drawn as is.
		if (bounds.isEmpty()) {
			getWrappedDrawable().draw(canvas);
			return;
		}

		Bitmap bitmap = getCachedBitmap();
		if (bitmap == null || bitmap.isRecycled()) {
			// make sure we create the image in a synchronized manner so
			// that the width/height don't get messed up
			renderReflectionCache();

			// save the bitmap that just got generated
			bitmap = getCachedBitmap();
		}

		// The cache can still be null, for example when the height was zero or the soft reference
		// was already cleared.
		if (bitmap != null && !bitmap.isRecycled())
			// draw the reflection image out of the cache
			canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);

		renderLock.track();
	}

	/**
	 * Fetches the current reflection floor gap
	 * 
	 * @return Returns the current reflection gap
	 */
	public int getFloorGap() {
		// the gap is stored doubled, so divide by two to return the
		// user's value
		return floorGap / 2;
	}

	@Override
	public int getIntrinsicHeight() {
		int height = getWrappedDrawable().getIntrinsicHeight();
		if (isReflectionActive() && height > 0) {
			// return reflection total height,
			int reflectionHeight = (int) (reflectionFactor * height);
			// Example: intrinsic height 100, factor 0.25, stored gap 4 gives 25 + 100 + 4 = 129,
			// the same total setWrappedBounds expects.
			return reflectionHeight + height + floorGap;
		}

		return height;
	}

	@Override
	public int getMinimumHeight() {
		int height = getWrappedDrawable().getMinimumHeight();
		if (isReflectionActive() && height > 0) {
			// return reflection total height,
			int reflectionHeight = (int) (reflectionFactor * height);
			return reflectionHeight + height + floorGap;
		}

		return height;
	}

	/**
	 * @return Returns the current reflection factor
	 */
	public float getReflectionFactor() {
		return reflectionFactor;
	}

	/**
	 * @return Returns the current reflection strength
	 */
	public float getReflectionStrength() {
		return reflectionStrength;
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		// Any change in the wrapped drawable makes the cached reflection stale; it is rebuilt on
		// the next draw.
		invalidateReflection();
		invalidateSelf();
	}

	/**
	 * @return <code>true</code> if we can render our reflection,
	 *         <code>false</code> if the reflection should not be rendered
	 */
	public boolean isReflected() {
		return reflected;
	}

	@Override
	protected boolean onLevelChange(int level) {
		boolean changed = getWrappedDrawable().setLevel(level);
		if (changed) {
			// Unlike the other setters, a level change re-renders the cache right away instead of
			// waiting for draw().
			renderReflectionCache();
			invalidateSelf();
		}

		return changed;
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		// The cache is dropped whenever the wrapped drawable schedules a frame, so animated
		// content is re-rendered.
		invalidateReflection();
		scheduleSelf(what, when);
	}

	@Override
	public void setAlpha(int alpha) {
		getWrappedDrawable().setAlpha(alpha);
		// The reflection is built from the wrapped drawable's pixels, so an alpha change requires
		// a new cache.
		invalidateReflection();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// super must run first so copyBounds() sees the new size. The wrapped drawable then gets
		// the reduced height, and the cache of the old size is dropped.
		super.setBounds(left, top, right, bottom);
		setWrappedBounds(left, top, right, bottom);
		invalidateReflection();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		getWrappedDrawable().setColorFilter(cf);
		invalidateReflection();
	}

	/**
	 * Sets the new distance the reflection should appear from its original
	 * drawable
	 * 
	 * @param floorGap
	 *            The new distance, in pixels
	 */
	public void setFloorGap(int floorGap) {
		// stored doubled; #getFloorGap() returns the value passed in here
		this.floorGap = floorGap * 2;

		// the wrapped drawable's share of the bounds follows the new value
		setBounds(getBounds());
		invalidateReflection();
		invalidateSelf();
	}

	/**
	 * Enables or disables this object from drawing the reflected image
	 * 
	 * @param value
	 *            <code>true</code> if the reflection should be shown,
	 *            <code>false</code> if the reflection should be hidden
	 */
	public void setReflected(boolean value) {
		this.reflected = value;
		// the wrapped drawable's share of the bounds follows the new value
		setBounds(getBounds());
		invalidateReflection();
		invalidateSelf();
	}

	/**
	 * Sets how much of the image should be rendered in reverse. For a value of
	 * 0.75, if you are provided a drawable with an intrinsic height of
	 * <i>n</i>px, then you get a renderer reverse image whose height is
	 * <i>0.75n</i>px. Valid values are anywhere between 0 and 1 (inclusive). If
	 * the value isn't valid, then its clamped to this range.
	 * 
	 * @param value
	 *            The new value to use for resizing the amount of the reflection
	 *            rendered
	 */
	public void setReflectionFactor(float value) {
		this.reflectionFactor = MathUtils.clampFloat(value, 0, 1);
		// the wrapped drawable's share of the bounds follows the new value
		setBounds(getBounds());
		invalidateReflection();
		invalidateSelf();
	}

	/**
	 * Sets the starting opacity of the reflection, which fades out towards its
	 * end. The value is clamped between 0 and 1.
	 * 
	 * @param value
	 *            The starting alpha value for the reflection. 0 is fully
	 *            transparent, 1 is fully opaque
	 */
	public void setReflectionStrength(float value) {
		// adjust the strength + invalidate; a strength of 0 turns the reflection off, so the
		// wrapped drawable's share of the bounds follows it
		this.reflectionStrength = MathUtils.clampFloat(value, 0, 1);
		setBounds(getBounds());
		invalidateReflection();
		invalidateSelf();
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		// Mirrors scheduleDrawable: any scheduling change drops the cache.
		invalidateReflection();
		unscheduleSelf(what);
	}

}
