/*
 * A RatingBar that hands layer colors, pattern overlays, indeterminate drawables and animation
 * control to a ProgressBarHelper, addressing layers by their platform ids. Drawable setters go to
 * the platform while the helper is absent or reports that it is updating, and to the helper
 * otherwise. Animations restart on attach and on becoming visible, and stop on detach or when
 * hidden.
 */
package com.bralavo.widget.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.bralavo.pro.ProgressBarHelper;
import com.bralavo.pro.ShimmerDrawable;

public class EnhancedRatingBar extends RatingBar {

	/**
	 * Still null while the RatingBar constructor runs, because it is assigned only after super
	 * returns.
	 */
	final ProgressBarHelper progressDelegate;

	public EnhancedRatingBar(Context context) {
		this(context, null);
	}

	public EnhancedRatingBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.ratingBarStyle);
	}

	public EnhancedRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		progressDelegate= new ProgressBarHelper(this, attrs, defStyle, createDrawableFactory());
	}

	/**
	 * True during super construction, when the field is still null, and while the helper reports
	 * that it is updating; in both cases the drawable setters call the platform versions.
	 */
	private boolean usesPlatformDrawable() {
		return progressDelegate == null || progressDelegate.isUpdating();
	}

	ProgressBarHelper.DrawableWrapperFactory createDrawableFactory() {
		return new ProgressBarHelper.DrawableWrapperFactory() {

			@Override
			public Drawable wrapDrawable(Drawable drawable) {
				// Wraps the drawable directly, without the DrawableWrapper that
				// CircularProgressBar adds.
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
		// Delegates with an offset of 0.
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
	public void setVisibility(int v) {
		// Acts only on a real change, so repeating the current value neither restarts nor stops
		// animations.
		if(getVisibility() != v) {
			super.setVisibility(v);
			switch(v) {
				case VISIBLE:
					progressDelegate.restartAnimations();
					break;
				// Any value other than VISIBLE, so both INVISIBLE and GONE, stops animations.
				default:
					progressDelegate.stopAnimations();
					break;
			}
		}
	}
}
