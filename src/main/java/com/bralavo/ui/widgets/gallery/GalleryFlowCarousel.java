/*
 * Lays gallery children out on a circle. onLayout derives the radius from the view width and the
 * edge angle. transformViewBitmap then turns each child's pixel offset from the gallery center
 * into an arc angle, and uses the shared camera to push the child in depth and turn it about Y.
 * The setters can change the edge angle later, but the radius only follows at the next layout.
 */
package com.bralavo.ui.widgets.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

import com.bralavo.internal.ui.widgets.gallery.CarouselAttributes;
import com.bralavo.pro.MathUtils;
import com.bralavo.ui.res.gallery.R;

/**
 * <p>
 * 实现一个游览集成的旋转木马效果的视图布局，其针对所有的子视图都采用一个半径旋转
 * 来实现无缝的准确的旋转效果。
 * </p>
 */
public class GalleryFlowCarousel extends GalleryFlowView{
    /**
     * 视点处于旋转半径内部，即处于旋转中心。
     */
    public static final int VIEW_POINT_INSIDE = 0;
    /**
     * 视点处于旋转半径外部，即处于旋转半径之外。
     */
    public static final int VIEW_POINT_OUTSIDE = 1;

    // 围绕旋转轴的角度值，默认值是 60。
    private int edgeAngle;
    private int viewPoint;

    // 所有子视图旋转的圆的半径
    private float radius, depth;

    public GalleryFlowCarousel(Context context) {
	this(context, null);
    }

    public GalleryFlowCarousel(Context context, AttributeSet attrs) {
	this(context, attrs, R.attr.duxglr_galleryflowCarouselStyle);
    }

    public GalleryFlowCarousel(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);

	CarouselAttributes attributsSet = new CarouselAttributes();
	// Values are read at the index CarouselAttributes reports for each attribute. Absent values
	// fall back to 60 degrees and VIEW_POINT_INSIDE, and the angle still passes through the
	// setter's clamp.
	TypedArray a = context.obtainStyledAttributes(attrs, attributsSet.attributes,
		defStyle, 0);
	setEdgeAngle(a.getInt(attributsSet.indexOf(R.attr.duxglr_edgeAngle),
		60));
	setViewPoint(a.getInt(attributsSet.indexOf(R.attr.duxglr_viewPoint),
		VIEW_POINT_INSIDE));
	a.recycle();
    }

    /**
     * Returns the angle, in degrees, by which the gallery's edges are rotated
     * about the center axis.
     * 
     * @return the edge angle, between 1 and 60
     */
    public int getEdgeAngle() {
	return edgeAngle;
    }

    public int getViewPoint() {
	return viewPoint;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	super.onLayout(changed, l, t, r, b);
	// 半径使视图宽度成为两倍边缘角所对的弦长。
	double angle = Math.toRadians(edgeAngle);
	// Example: width 600 at 30 degrees gives radius 600 / (2 * 0.5) = 600. The edge angle is at
	// least 1, as 0 would make the sine zero and the radius infinite.
	radius = (float) Math.abs((getWidth()) / (2 * Math.sin(angle)));
	depth = (float) (radius * (1.0f - Math.cos(angle)));
    }

    public void setEdgeAngle(int edgeAngle) {
	// The sign is dropped before limiting, so -30 is stored as 30; the getter promises a value
	// from 1 to 60.
	this.edgeAngle = MathUtils.clampInt(Math.abs(edgeAngle), 1, 60);
    }

    public void setViewPoint(int viewPoint) {
	this.viewPoint = viewPoint;
    }

    @Override
    protected boolean transformViewBitmap(View child, Transformation transformation) {
	final Matrix m = transformation.getMatrix();
	final int childCenter = this.getCenterOfView(child);
	final int galleryCenter = centerOfGallery;
	final int childHeight = child.getHeight();
	final int childWidth = child.getWidth();
	final float myRadius = radius;
	final int offsetChild = childCenter - galleryCenter;
	// Any view point other than VIEW_POINT_OUTSIDE, including unknown values, takes sign -1, which
	// negates depth, shift and rotation alike.
	final int viewPointSign = (viewPoint != VIEW_POINT_OUTSIDE) ? -1 : 1;
	// Arc length over radius gives the angle in radians. Example: radius 600 and offset 300 give
	// 0.5 rad, z = 600 * (1 - 0.878) ≈ 73, x ≈ 73 / 4 * 0.479 ≈ 8.8 and theta ≈ 28.6 degrees, all
	// negated for the inside view point.
	final float offsetAngle = (float) offsetChild / myRadius;
	final float z = viewPointSign * myRadius * (1 - (float) Math.cos(offsetAngle));
	final float x = z / 4 * (float) Math.sin(offsetAngle);
	final float theta = viewPointSign
		* (float) Math.toDegrees(offsetAngle);
	final float centerX = childWidth * 0.5f;
	final float centerY = childHeight * 0.5f;

	Camera camera = getCamera();
	// save and restore keep these moves off the camera that other children also use; only the
	// matrix written into m is kept.
	camera.save();
	camera.translate(0, 0, z);
	camera.rotateY(theta);
	camera.translate(-x, 0, 0);
	camera.getMatrix(m);
	camera.restore();

	// Moving the child's center to the origin before the camera matrix and back afterwards makes
	// the rotation pivot on that center rather than on the top-left corner.
	m.preTranslate(-centerX, -centerY);
	m.postTranslate(centerX, centerY);

	if(child instanceof ViewEffectLayout) {
	    final ViewEffectLayout effectLayout = (ViewEffectLayout) child;
	    // The absolute value makes children on either side of the center get the same share of the
	    // maximum effect.
	    final float effectStrength = Math.abs(this.getNormalizedDistance(child));
	    effectLayout.setEffectStrength(effectLayout.getEffectMaxStrength()
		    * effectStrength);
	}
	return true;
    }
}
