/*
 * A TintedProgressBar variant that, when constructed, builds its progress drawable from style
 * attributes read through a shared ProgressStyle, and supplies a factory that wraps drawables in a
 * ShimmerDrawable.
 */
package com.bralavo.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bralavo.pro.DrawableWrapper;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.ProgressBarHelper;
import com.bralavo.pro.ProgressStyle;
import com.bralavo.pro.ShimmerDrawable;
import com.bralavo.pro.TintedProgressBar;

public class CircularProgressBar extends TintedProgressBar {

	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		// Falls back to the platform's large progress bar style attribute when no explicit style
		// is given.
		this(context, attrs, android.R.attr.progressBarStyleLarge);
	}

	public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ProgressStyle ps= InstanceCache.getInstance(ProgressStyle.class);
		TypedArray a= context.obtainStyledAttributes(attrs, ps.getIndices());
		setProgressDrawable(ps.getDrawable(a));
		// Recycled only after getDrawable has read from it, since a recycled TypedArray can no
		// longer be read.
		a.recycle();
	}

	protected ProgressBarHelper.DrawableWrapperFactory createDrawableFactory() {
		return new ProgressBarHelper.DrawableWrapperFactory() {

			@Override
			public Drawable wrapDrawable(Drawable drawable) {
				// Wraps twice, with the DrawableWrapper inside the ShimmerDrawable; the rating and
				// seek bars pass the drawable straight to ShimmerDrawable.
				return new ShimmerDrawable(new DrawableWrapper(drawable));
			}
		};
	}
}
