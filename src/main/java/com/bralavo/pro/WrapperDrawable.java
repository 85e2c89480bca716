/*
 * Base for drawables that delegate to one wrapped drawable. Size, padding, opacity, state, alpha,
 * filter and similar calls pass straight through, and bounds and level are mirrored onto the
 * wrapped drawable. The wrapper registers as the wrapped drawable's callback and relays invalidate
 * and schedule requests to its own callback, so redraws and animation steps reach the host. draw
 * is left to subclasses.
 */
package com.bralavo.pro;

import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public abstract class WrapperDrawable extends Drawable implements Drawable.Callback {
	/**
	 * Never null: both the constructor and setWrappedDrawable reject null.
	 */
	private Drawable wrapped;

	public WrapperDrawable(Drawable wrapped) {
		if (wrapped == null)
			throw new IllegalStateException("wrapped may not be null.");

		this.wrapped = wrapped;
		// The wrapped drawable's invalidate and schedule calls come to this wrapper, whose Callback
		// methods below relay them upward.
		this.wrapped.setCallback(this);
	}

	@Override
	public int getChangingConfigurations() {
		return wrapped.getChangingConfigurations();
	}

	@Override
	public Drawable getCurrent() {
		return wrapped.getCurrent();
	}

	@Override
	public int getIntrinsicHeight() {
		return wrapped.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return wrapped.getIntrinsicWidth();
	}

	@Override
	public int getMinimumHeight() {
		return wrapped.getMinimumHeight();
	}

	@Override
	public int getMinimumWidth() {
		return wrapped.getMinimumWidth();
	}

	@Override
	public int getOpacity() {
		return wrapped.getOpacity();
	}

	@Override
	public boolean getPadding(Rect padding) {
		return wrapped.getPadding(padding);
	}

	@Override
	public int[] getState() {
		// setState below delegates without storing anything here, so getState reports the wrapped
		// drawable's state.
		return wrapped.getState();
	}

	@Override
	public Region getTransparentRegion() {
		return wrapped.getTransparentRegion();
	}
	
	public Drawable getWrappedDrawable() {
		return wrapped;
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		invalidateSelf();
	}

	@Override
	public boolean isStateful() {
		return wrapped.isStateful();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// setBounds also pushes the bounds down; the wrapped drawable ignores the second call when
		// the bounds are unchanged.
		wrapped.setBounds(bounds);
	}

	@Override
	protected boolean onLevelChange(int level) {
		// The wrapped drawable's answer becomes this wrapper's setLevel result, which TintDrawable
		// uses to decide whether to rebuild its cache.
		return wrapped.setLevel(level);
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		scheduleSelf(what, when);
	}

	@Override
	public void setAlpha(int alpha) {
		wrapped.setAlpha(alpha);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		wrapped.setBounds(left, top, right, bottom);
	}

	@Override
	public void setChangingConfigurations(int configs) {
		wrapped.setChangingConfigurations(configs);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		wrapped.setColorFilter(cf);
	}

	@Override
	public void setDither(boolean dither) {
		wrapped.setDither(dither);
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		wrapped.setFilterBitmap(filter);
	}

	@Override
	public boolean setState(int[] stateSet) {
		return wrapped.setState(stateSet);
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		return super.setVisible(visible, restart)
				|| wrapped.setVisible(visible, restart);
	}

	public void setWrappedDrawable(Drawable wrapped) {
		if (wrapped == null)
			throw new IllegalArgumentException("wrapped may not be null.");

		// Detaches the old drawable. The new one takes its state, and this wrapper's callback,
		// bounds and level.
		this.wrapped.setCallback(null);
		// The state is copied before the swap, while this.wrapped still refers to the old
		// drawable.
		wrapped.setState(this.wrapped.getState());
		this.wrapped = wrapped;
		wrapped.setCallback(this);
		// The new drawable has none of this wrapper's bounds or level, so both are reapplied
		// before invalidating.
		wrapped.setBounds(getBounds());
		wrapped.setLevel(getLevel());
		invalidateSelf();
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		unscheduleSelf(what);
	}
}
