/*
 * Extends the cover flow by shrinking each child with its distance from the center. The inherited
 * cover transform is computed first, and a uniform scale is appended to the same matrix. The far
 * scale comes from a styled attribute, defaulting to 0.75. The setter triggers a redraw.
 */
package com.bralavo.ui.widgets.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

import com.bralavo.internal.ui.widgets.gallery.ScaleAttributes;
import com.bralavo.ui.res.gallery.R;

/**
 * <p>
 * 一个按子视图与中心的距离将其缩小的封面流视图布局。
 * </p>
 * 
 * @see GalleryFlowCover
 */
public class GalleryFlowScale extends GalleryFlowCover {

	private float scale;// 缩放尺寸

	private final Matrix scaleMatrix = new Matrix();

    public GalleryFlowScale(Context context) {
	this(context, null);
    }

    public GalleryFlowScale(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    public GalleryFlowScale(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);

	ScaleAttributes attributsSet = new ScaleAttributes();
	TypedArray a = context.obtainStyledAttributes(attrs, attributsSet.attributes,
		defStyle, 0);
	setScale(a.getFloat(attributsSet.indexOf(R.attr.duxglr_scale),
		0.75f));
	a.recycle();
    }

    /**
     * Returns the specified scale of the farthest views. 0.75 is used by default.
     * 
     * @return the scale factor 返回缩放的系数。
     * 
     */
    public float getScale() {
	return scale;
    }

    public void setScale(float scale) {
	// The sign is dropped, so -0.5 is stored as 0.5. A value above 1 enlarges off-center children
	// instead of shrinking them.
	this.scale = Math.abs(scale);
	this.invalidate();
    }

    @Override
    protected boolean transformViewBitmap(View child, Transformation transformation) {
	// The cover transform is written into the transformation's matrix first, and the scale below
	// is appended after it.
	super.transformViewBitmap(child, transformation);
	final float ratio = Math.abs(getNormalizedDistance(child));
	final Matrix m = transformation.getMatrix();
	
	int childWidth = child.getWidth();
	final int childHeight = child.getHeight();
	final float centerX = childWidth * .5f;
	
	int reflectionTop = childHeight;
	if (child instanceof ViewEffectLayout){
	    ViewEffectLayout effectLayout = (ViewEffectLayout) child;
	    effectLayout.setEffectStrength(effectLayout.getEffectMaxStrength() * ratio);
	    reflectionTop = effectLayout.getReflectionTop();
	}
	// if the item is near the center of the gallery,
	// scale stays approximately at 1.0f, as the normalised distance
	// becomes zero.
	final float scaleXAndY = (1 - ratio * (1 - getScale()));

	Matrix matrix = this.scaleMatrix;
	// One matrix is reused for every child, so it is cleared of the previous child's values first.
	matrix.reset();
	matrix.setScale(scaleXAndY, scaleXAndY);
	// The scale pivots on the child's horizontal center and on the reflection top, the child's
	// height unless an effect layout reports otherwise.
	matrix.preTranslate(-centerX, -reflectionTop);
	matrix.postTranslate(centerX, reflectionTop);
	m.postConcat(matrix);
	
	return true;
    }
}
