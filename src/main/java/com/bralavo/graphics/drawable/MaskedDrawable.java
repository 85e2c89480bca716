package com.bralavo.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.bralavo.pro.EventTracker;
import com.bralavo.pro.LibraryManager;
import com.bralavo.pro.WrapperDrawable;

/**
 * <p>
 * A MaskedDrawable wraps a target {@link Drawable} object and draws the target
 * Drawable only where the supplied mask drawable overlaps. This Drawable is
 * useful in situations that require the clipping of bitmaps, painted drawables,
 * or anything a traditional canvas path can't clip on its own.
 * </p>
 * <p>
 * The mask drawable can be a {@link android.graphics.BitmapDrawable},
 * {@link android.graphics.drawable.NinePatchDrawable}, or any other Drawable
 * object. The mask is stretched to the bounds of this drawable.
 * </p>
 *
 */
public class MaskedDrawable extends WrapperDrawable {
	/**
	 * A static paint shared by every instance. On restore, SRC_IN keeps the layer's pixels only
	 * where the mask below it has alpha.
	 */
	private static final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	private final EventTracker frameHelper = LibraryManager.getServices();
	private final RectF maskBounds = new RectF();
	private Drawable maskDrawable;

	/**
	 * Creates a drawable without a mask, so the target drawable is drawn
	 * directly to the canvas.
	 *
	 * @param drawable
	 *            The target drawable to be rendered
	 */
	public MaskedDrawable(Drawable drawable) {
		this(drawable, null);
	}

	/**
	 * If we provide a null mask image, then this drawable will draw the target
	 * drawable directly to the canvas.
	 *
	 * @param drawable
	 *            The target drawable to be rendered
	 * @param mask
	 *            The mask to apply. if <code>null</code>, the bitmap is drawn
	 *            directly to the canvas
	 */
	public MaskedDrawable(Drawable drawable, Drawable mask) {
		// The target must not be null, because setCallback is called on it next.
		super(drawable);
		// now that the target drawable is connected, let
		// them know this is the new callback
		drawable.setCallback(this);

		maskDrawable = mask;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// With no mask or empty bounds, nothing is masked and no offscreen layer is allocated.
		if (maskDrawable != null && !bounds.isEmpty()) {
			frameHelper.track();

			// the mask uses the total bounds of this drawable, so it is
			// matched up with the final result
			maskBounds.set(bounds);

			// The mask is stretched to the full bounds, whatever its own intrinsic size.
			maskDrawable.setBounds(bounds);

			// clip the mask matte
			int saveCount = canvas.saveLayer(maskBounds, null,
					Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
							| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
							| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			maskDrawable.draw(canvas);
			// This second layer is composited onto the mask layer with maskPaint when it is
			// restored, so the target survives only where the mask is drawn.
			canvas.saveLayer(maskBounds, maskPaint, Canvas.MATRIX_SAVE_FLAG
					| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
					| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
					| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

			// clip our target drawable
			getWrappedDrawable().draw(canvas);

			// Pops both layers in order: first the target is merged SRC_IN onto the mask, then
			// that result onto the canvas.
			canvas.restoreToCount(saveCount);
		} else
			getWrappedDrawable().draw(canvas);
	}

	/**
	 * @return The mask applied to the wrapped drawable. If <code>null</code>,
	 *         then the wrapped drawable is drawn directly to the Canvas
	 */
	public Drawable getMaskDrawable() {
		return maskDrawable;
	}

	/**
	 * Sets the new mask to apply. If <code>null</code>, then the
	 * {@link #getWrappedDrawable() wrapped drawable} is drawn directly to the
	 * Canvas
	 *
	 * @param mask
	 *            The new mask
	 */
	public void setMaskDrawable(Drawable mask) {
		maskDrawable = mask;
		// Forces a redraw so the new mask, or its removal, shows on the next frame.
		invalidateSelf();
	}
}
