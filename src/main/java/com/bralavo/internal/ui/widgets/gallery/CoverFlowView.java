package com.bralavo.internal.ui.widgets.gallery;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

import com.bralavo.ui.widgets.gallery.GalleryFlowView;
import com.bralavo.ui.widgets.gallery.ViewEffectLayout;

/**
 * A flow view that moves each child back in depth by its distance from the centre: cameraZ at the
 * full effect, none for the centred child (the depth of com.bralavo.pro.ReflectionCoverFlow).
 */
public class CoverFlowView extends GalleryFlowView {

	private int cameraZ;

	public CoverFlowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void setCameraZ(int cameraZ) {
		this.cameraZ = cameraZ;
	}

	@Override
	protected boolean transformViewBitmap(View child, Transformation t) {
		final float distance = Math.abs(getNormalizedDistance(child));
		float pivotY = child.getHeight() * 0.5f;
		if (child instanceof ViewEffectLayout) {
			final ViewEffectLayout layout = (ViewEffectLayout) child;
			layout.setEffectStrength(layout.getEffectMaxStrength() * distance);
			pivotY = layout.getReflectionTop() * 0.5f;
		}
		final float pivotX = child.getWidth() * 0.5f;
		final Matrix matrix = t.getMatrix();
		final Camera camera = getCamera();
		camera.save();
		camera.translate(0, 0, cameraZ * distance);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
		return true;
	}
}
