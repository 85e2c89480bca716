/*
 * Draws a bitmap drawable over a blurred, tinted copy of its own alpha, forming a shadow. The
 * constructor scales the blur radius by screen density and takes the shadow colour from a
 * ColorStateList for the current state. draw extracts the bitmap's alpha through the blur paint,
 * scales that mask to the bounds, and paints it in the shadow colour. It then draws the wrapped
 * bitmap on top. setState picks a new colour from the list when the state changes.
 */
package com.bralavo.pro;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class ShadowDrawable extends WrapperDrawable {
	/**
	 * Holds the screen density, used to scale the caller's radius: a radius of 4 at density 2
	 * gives a blur of 8.
	 */
	private static final float radius = DisplayUtils.getDensity();
	private final Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);
	private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);
	private ColorStateList tintList;
	private final BlurMaskFilter blurFilter;
	private final float scaledRadius;

	public ShadowDrawable(BitmapDrawable wrapped, ColorStateList tintList,
			float radius) {
		super(wrapped);

		scaledRadius = ShadowDrawable.radius * radius;
		// A zero or negative radius gives no mask filter, so extractAlpha returns the plain alpha
		// with no blur.
		blurFilter = radius > 0.0f ? new BlurMaskFilter(scaledRadius,
				BlurMaskFilter.Blur.NORMAL) : null;

		if (blurFilter != null)
			blurPaint.setMaskFilter(blurFilter);

		applyColors(tintList);
	}

	private void applyColors(ColorStateList tintList) {
		this.tintList = tintList;
		shadowPaint.setColor(tintList.getColorForState(getState(),
				tintList.getDefaultColor()));
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		BitmapDrawable drawable = (BitmapDrawable) getWrappedDrawable();
		if (drawable == null)
			return;

		if (shadowPaint.getColor() == Color.TRANSPARENT
				|| drawable.getIntrinsicWidth() <= 0) {
			drawable.draw(canvas);
			return;
		}

		// Each instance blurs with its own paint, so its radius stays its own.
		synchronized (blurPaint) {
			int[] offset = new int[2];
			// extractAlpha writes into offset where the returned mask sits relative to the
			// bitmap's top-left; with a blur the offset is negative by the spread.
			Bitmap bitmap = drawable.getBitmap().extractAlpha(blurPaint,
					offset);

			canvas.save();
			canvas.clipRect(getBounds());
			// Drawn where the bitmap is drawn: moved to the bounds and scaled as the bounds scale it.
			Rect bounds = getBounds();
			float scaleX = (float) bounds.width() / drawable.getBitmap().getWidth();
			float scaleY = (float) bounds.height() / drawable.getBitmap().getHeight();
			// Example: a 100x50 bitmap in 200x100 bounds at (10,20) gives a scale of 2, and an
			// offset of -4 puts the mask's left edge at 10 + (-4 * 2) = 2.
			canvas.drawBitmap(bitmap, null, new RectF(bounds.left + offset[0] * scaleX,
					bounds.top + offset[1] * scaleY, bounds.left + (offset[0] + bitmap.getWidth()) * scaleX,
					bounds.top + (offset[1] + bitmap.getHeight()) * scaleY), shadowPaint);
			drawable.draw(canvas);
			canvas.restore();
			// The mask is created on every draw, so it is recycled as soon as it has been drawn.
			bitmap.recycle();
		}
	}

	@Override
	public boolean isStateful() {
		return super.isStateful() | tintList.isStateful();
	}

	@Override
	public boolean setState(int[] stateSet) {
		boolean result = super.setState(stateSet);

		int currentColor = shadowPaint.getColor();
		int newColor = tintList.getColorForState(stateSet,
				tintList.getDefaultColor());
		boolean isStateful = currentColor != newColor;
		result |= isStateful;

		if (result) {
			shadowPaint.setColor(newColor);
			invalidateSelf();
		}

		return result;
	}
}
