/*
 * A SeekBar with the same ProgressBarHelper delegation as EnhancedRatingBar, plus a tintable
 * thumb. The constructor creates the helper, then reads a highlight color through a shared
 * HighlightStyle and applies it to the thumb. setThumb wraps every thumb in a TintDrawable and
 * keeps it, so later thumb colors tint that stored wrapper, which is the drawable the platform
 * draws.
 */
package com.bralavo.widget.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.ProgressBarHelper;
import com.bralavo.pro.ShimmerDrawable;
import com.bralavo.pro.HighlightStyle;
import com.bralavo.pro.TintDrawable;

public class EnhancedSeekBar extends SeekBar {
	/**
	 * The TintDrawable last passed to the platform thumb; null when no thumb was set or a null
	 * thumb was passed.
	 */
	private TintDrawable thumbDrawable;

	final ProgressBarHelper progressDelegate;

	public EnhancedSeekBar(Context context) {
		this(context, null);
	}

	public EnhancedSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public EnhancedSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Assigned after super returns; until then usesPlatformDrawable routes drawable setters to the
		// platform.
		progressDelegate= new ProgressBarHelper(this, attrs, defStyle, createDrawableFactory());

		HighlightStyle ts= InstanceCache.getInstance(HighlightStyle.class);
		TypedArray a= context.obtainStyledAttributes(attrs, ts.getIndices(), defStyle, 0);
		// If the SeekBar constructor installed a thumb through the overridden setThumb, the
		// wrapper is already stored: the field has no initializer, so nothing resets it after
		// super returns. With no thumb, the color is dropped.
		setThumbColor(ts.getHighlightColor(a));
		a.recycle();
	}

	private boolean usesPlatformDrawable() {
		// Same rule as EnhancedRatingBar: the platform setter is used while the helper is null or
		// updating.
		return progressDelegate == null || progressDelegate.isUpdating();
	}

	ProgressBarHelper.DrawableWrapperFactory createDrawableFactory() {
		return new ProgressBarHelper.DrawableWrapperFactory() {

			@Override
			public Drawable wrapDrawable(Drawable drawable) {
				// Wraps directly in a ShimmerDrawable, without a DrawableWrapper.
				return new ShimmerDrawable(drawable);
			}
		};
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		progressDelegate.restartAnimations();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		progressDelegate.stopAnimations();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Reset before super.onLayout so the platform layout pass starts from fresh helper layout
		// state.
		progressDelegate.helper.resetLayout();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void setIndeterminateDrawable(Drawable d) {
		if (usesPlatformDrawable()) {
			super.setIndeterminateDrawable(d);
		} else {
			progressDelegate.setIndeterminateDrawable(d);
		}
	}

	public void setIndeterminateProgressColor(int color) {
		progressDelegate.setIndeterminateColor(color);
	}

	public void setProgressColor(int color) {
		progressDelegate.setLayerColor(android.R.id.progress, color);
	}

	public void setProgressColor(ColorStateList color) {
		progressDelegate.setLayerTint(android.R.id.progress, color);
	}

	@Override
	public void setProgressDrawable(Drawable d) {
		if (usesPlatformDrawable()) {
			super.setProgressDrawable(d);
		} else {
			progressDelegate.setProgressDrawable(d);
		}
	}

	public void setProgressPatternOffset(int value) {
		progressDelegate.setLayerPatternOffset(android.R.id.progress, value);
	}

	public void setProgressPatternOverlay(Bitmap overlay, boolean tile) {
		setProgressPatternOverlay(overlay, tile, 0);
	}

	public void setProgressPatternOverlay(Bitmap overlay, boolean tile, int offset) {
		progressDelegate.setLayerBitmap(android.R.id.progress, overlay, tile, offset);
	}

	public void setSecondaryProgressColor(int color) {
		progressDelegate.setLayerColor(android.R.id.secondaryProgress, color);
	}

	public void setSecondaryProgressColor(ColorStateList color) {
		progressDelegate.setLayerTint(android.R.id.secondaryProgress, color);
	}

	public void setSecondaryProgressPatternOffset(int value) {
		progressDelegate.setLayerPatternOffset(android.R.id.secondaryProgress, value);
	}

	public void setSecondaryProgressPatternOverlay(Bitmap overlay, boolean tile) {
		setSecondaryProgressPatternOverlay(overlay, tile, 0);
	}

	public void setSecondaryProgressPatternOverlay(Bitmap overlay, boolean tile, int offset) {
		progressDelegate.setLayerBitmap(android.R.id.secondaryProgress, overlay, tile, offset);
	}

	@Override
	public void setThumb(Drawable thumb) {
		TintDrawable thumbDrawable= null;
		if (thumb != null) {
			// An existing TintDrawable is reused as is; any other drawable, for example a plain
			// bitmap thumb, becomes a new TintDrawable around it.
			thumbDrawable= thumb instanceof TintDrawable ? (TintDrawable)thumb : new TintDrawable(thumb);
		}
		// Stored before super.setThumb so setThumbColor tints the same object the platform draws;
		// a null thumb clears the field.
		this.thumbDrawable= thumbDrawable;
		super.setThumb(thumbDrawable);
	}

	public void setThumbColor(int color) {
		// Turns the single color into a ColorStateList, so it applies in every state.
		setThumbColor(ColorStateList.valueOf(color));
	}

	public void setThumbColor(ColorStateList color) {
		// With no thumb there is nothing to tint, and the color is not kept for a later thumb.
		if (thumbDrawable != null) {
			thumbDrawable.setTintList(color);
		}
	}

	@Override
	public void setVisibility(int v) {
		// Acts only on a real change; any value other than VISIBLE, whether INVISIBLE or GONE,
		// stops animations.
		if(getVisibility() != v) {
			super.setVisibility(v);
			switch(v) {
				case VISIBLE:
					progressDelegate.restartAnimations();
					break;
				default:
					progressDelegate.stopAnimations();
					break;
			}
		}
	}
}
