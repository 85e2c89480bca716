/*
 * Each frame builds one matrix from the interpolated time. initialize records the view's centre as
 * the pivot, so it must run before applyTransformation. Rotation about that pivot comes first,
 * then translation in the parent's unrotated axes.
 */
package com.bralavo.pro;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view by (fromX, fromY) to (toX, toY) pixels while it turns from fromDegrees to
 * toDegrees around its own centre.
 */
public class RotateTranslateAnimation extends Animation {
	private final float fromX, toX, fromY, toY, fromDegrees, toDegrees;
	private float pivotX, pivotY;

	public RotateTranslateAnimation(float fromX, float toX, float fromY, float toY,
			float fromDegrees, float toDegrees) {
		this.fromX = fromX;
		this.toX = toX;
		this.fromY = fromY;
		this.toY = toY;
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		pivotX = width / 2f;
		pivotY = height / 2f;
	}

	@Override
	protected void applyTransformation(float time, Transformation t) {
		final float degrees = fromDegrees + (toDegrees - fromDegrees) * time;
		// setRotate replaces the matrix, so it must come before postTranslate. Example: at time
		// 0.5, turning from 0 to 90 gives 45 degrees.
		t.getMatrix().setRotate(degrees, pivotX, pivotY);
		t.getMatrix().postTranslate(fromX + (toX - fromX) * time, fromY + (toY - fromY) * time);
	}
}
