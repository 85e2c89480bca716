package com.bralavo.pro;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * One half of a 3D flip: turns the view about the vertical axis through the pivot from one angle
 * to another, while zooming out to the scale (SCALE_DOWN) or back in from it (SCALE_UP).
 */
public class FlipAnimation extends Animation {

	public enum ScaleType {
		SCALE_DOWN, SCALE_UP
	}

	private final Camera camera = new Camera();
	private final float fromDegrees;
	private final float toDegrees;
	private final ScaleType scaleType;
	private float pivotX;
	private float pivotY;
	private float scale;

	public FlipAnimation(float fromDegrees, float toDegrees, int pivotX, int pivotY, float scale, ScaleType scaleType) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.scale = scale;
		this.scaleType = scaleType;
	}

	public void setPivot(float pivotX, float pivotY) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		final float zoom = scaleType == ScaleType.SCALE_DOWN
				? 1f + (scale - 1f) * interpolatedTime
				: scale + (1f - scale) * interpolatedTime;
		final Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preScale(zoom, zoom);
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}
}
