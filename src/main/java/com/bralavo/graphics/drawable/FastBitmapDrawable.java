package com.bralavo.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * <p/>
 * A FastBitmapDrawable contains a single Bitmap object, passed to the
 * constructor or assigned via {@link #setBitmap(android.graphics.Bitmap)}.
 * Since a FastBitmapDrawable does not do any pre/post processing, the Bitmap
 * object <b>must</b> be a fully loaded Bitmap that could be directly drawn
 * onto a Canvas.
 * </p>
 * <p>
 * When drawing to the Canvas, this class makes no assurances about color
 * filters (i.e., any color filters will be ignored when
 * {@link #draw(android.graphics.Canvas)} or
 * {@link #setColorFilter(android.graphics.ColorFilter)} is called) and simply
 * draws at 0,0 on the Canvas. Clients must manage the positioning and
 * transparency of the Bitmap prior to drawing this Drawable.
 * </p>
 * 
 */
public class FastBitmapDrawable extends Drawable {
	private Bitmap bitmap;
	private int width;
	private int height;

	/**
	 * Width and height are read once here; a null bitmap gives a 0x0 intrinsic and minimum size.
	 */
	public FastBitmapDrawable(Bitmap b) {
		bitmap = b;
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		} else
			width = height = 0;
	}

	@Override
	public void draw(Canvas canvas) {
		// Always draws at the canvas origin and ignores getBounds() and any paint, so the caller
		// positions it through canvas transforms.
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getMinimumHeight() {
		return height;
	}

	@Override
	public int getMinimumWidth() {
		return width;
	}

	@Override
	public int getOpacity() {
		// Always reports TRANSLUCENT, since nothing here inspects the bitmap's alpha.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		// not supported, alpha must be set directly on the Bitmap
	}

	/**
	 * Re-reads the size like the constructor; nothing is invalidated here, so callers must trigger
	 * a redraw themselves.
	 */
	public void setBitmap(Bitmap b) {
		bitmap = b;
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		} else
			width = height = 0;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// not supported
	}

}
