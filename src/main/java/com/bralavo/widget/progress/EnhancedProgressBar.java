/*
 * A TintedProgressBar that exposes clipping for its progress and secondary-progress layers,
 * addressed by the platform layer ids. The constructor seeds both clip flags from style attributes
 * read through a shared ProgressStyle. After that, the getters and setters go straight to the
 * inherited styler.
 */
package com.bralavo.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.ProgressStyle;
import com.bralavo.pro.TintedProgressBar;

public class EnhancedProgressBar extends TintedProgressBar {

	public EnhancedProgressBar(Context context) {
		this(context, null);
	}

	public EnhancedProgressBar(Context context, AttributeSet attrs) {
		// Uses the platform's default progress bar style attribute when no style is given.
		this(context, attrs, android.R.attr.progressBarStyle);
	}

	public EnhancedProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readClipAttributes(context, attrs, defStyle);
	}

	private void readClipAttributes(Context context, AttributeSet attrs, int defStyle) {
		ProgressStyle ps= InstanceCache.getInstance(ProgressStyle.class);
		// Passes defStyle, unlike CircularProgressBar, so values from the default style also feed
		// the two clip flags.
		TypedArray a= context.obtainStyledAttributes(attrs, ps.getIndices(), defStyle, 0);
		setClipProgress(ps.isAnimated(a));
		setClipSecondaryProgress(ps.isFlat(a));
		a.recycle();
	}


	/**
	 * Reads back the flag stored for the layer with id android.R.id.progress; the secondary getter
	 * does the same for android.R.id.secondaryProgress.
	 */
	public boolean isProgressClipped() {
		return styler.isLayerClipEnabled(android.R.id.progress);
	}

	public boolean isSecondaryProgressClipped() {
		return styler.isLayerClipEnabled(android.R.id.secondaryProgress);
	}

	public void setClipProgress(boolean value) {
		styler.setLayerClipEnabled(android.R.id.progress, value);
	}

	public void setClipSecondaryProgress(boolean value) {
		styler.setLayerClipEnabled(android.R.id.secondaryProgress, value);
	}
}
