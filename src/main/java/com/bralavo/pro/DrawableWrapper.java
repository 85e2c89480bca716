package com.bralavo.pro;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Draws the wrapped drawable as it is, hiding its type from the wrapper around it.
 */
public class DrawableWrapper extends WrapperDrawable {

	public DrawableWrapper(Drawable wrapped) {
		super(wrapped);
	}

	@Override
	public void draw(Canvas canvas) {
		getWrappedDrawable().draw(canvas);
	}
}
