package com.bralavo.pro;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Tints an animated drawable: start, stop and isRunning go on to it, and each of its frames
 * redraws the tinted copy.
 */
class AnimatableWrapper extends TintDrawable implements Animatable {

	AnimatableWrapper(Drawable wrapped) {
		super(wrapped);
		wrapped.setCallback(this);
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		clearCache();
		super.invalidateDrawable(who);
	}

	@Override
	public void start() {
		((Animatable) getWrappedDrawable()).start();
	}

	@Override
	public void stop() {
		((Animatable) getWrappedDrawable()).stop();
	}

	@Override
	public boolean isRunning() {
		return ((Animatable) getWrappedDrawable()).isRunning();
	}
}
