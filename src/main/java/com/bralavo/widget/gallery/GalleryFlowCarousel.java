/*
 * Lays gallery children out on the arc of a circle: after each layout a radius and depth are
 * derived from the view width and an edge angle, and each child's transform turns its distance
 * from the gallery center into an arc angle. That angle both rotates the child about the vertical
 * axis and pushes it along z. The view point only flips the sign of the push and the rotation. The
 * effect strength grows with how deep the child is pushed.
 */
package com.bralavo.widget.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Transformation;

import com.bralavo.pro.AnimationAttributes;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.MathUtils;
import com.bralavo.pro.ReflectionGallery;
import com.bralavo.pro.ViewGeometry;
import com.bralavo.widget.layouts.ReflectionLayout;

/**
 * Gallery that arranges images in a carousel type transform
 */
public class GalleryFlowCarousel extends ReflectionGallery {

  /**
   * Values for setViewPoint; applyReflectionTransform treats any value other than
   * VIEW_POINT_OUTSIDE like VIEW_POINT_INSIDE.
   */
  static public final int VIEW_POINT_INSIDE = 0;
  static public final int VIEW_POINT_OUTSIDE = 1;

  private int edgeAngle;
  private float radius;
  private float depth;
  private int viewPoint;

  public GalleryFlowCarousel(final Context context) {
    this(context, null);
  }

  public GalleryFlowCarousel(final Context context, final AttributeSet attrs) {
    this(context, attrs, android.R.attr.galleryStyle);
  }

  public GalleryFlowCarousel(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  // Computes the carousel radius and depth from the current width and edge angle.
  private void updateRadiusAndDepth() {
    // The width is the chord spanning twice the edge angle: for width 600 and 30 degrees, radius =
    // 600 / (2 * 0.5) = 600 and depth = 600 * (1 - cos 30°) ≈ 80.4, the z push of an item at the
    // edge.
    final double a = Math.toRadians(edgeAngle);
    radius = (float) Math.abs(getWidth() / (2.0 * Math.sin(a)));
    depth = (float) (radius * (1.0 - Math.cos(a)));
  }

  @Override
  public void readStyleAttributes(final Context context, final AttributeSet attrs,
      final int defStyle) {
    super.readStyleAttributes(context, attrs, defStyle);
    final AnimationAttributes attributes = InstanceCache.getInstance(AnimationAttributes.class);
    final TypedArray a = context.obtainStyledAttributes(attrs, attributes.getIndices(), defStyle, 0);
    // The edge angle is read through getDuration and the view point through getRepeatCount of the
    // shared AnimationAttributes; setEdgeAngle clamps the first, and the second is stored as read.
    setEdgeAngle(attributes.getDuration(a));
    setViewPoint(attributes.getRepeatCount(a));
    a.recycle();
  }

  protected void applyReflectionTransform(final ReflectionLayout target,
      final Transformation transformation) {
    final int child_center = ViewGeometry.getCenterX(target);
    final int gallery_center = centerX;
    final Matrix transformMatrix = transformation.getMatrix();
    final int height = target.getHeight();
    final int width = target.getWidth();
    final float radius = this.radius;
    final int offset = child_center - gallery_center;
    final float sign = viewPoint == VIEW_POINT_OUTSIDE ? 1.0f : -1.0f;
    float angle;
    final float flip;
    final float flip_offset;
    {
      // With radius 600 and a center offset of 300, a = 0.5 rad, flip = 600 * (1 - cos 0.5) ≈ 73.4
      // in outside mode, flip_offset = 73.4 / 4 * sin 0.5 ≈ 8.8, and the rotation is about 28.6
      // degrees.
      final double a = offset / radius;
      flip = radius * sign * (1.0f - (float) Math.cos(a));
      flip_offset = flip / 4.0f * (float) Math.sin(a);
      angle = sign * (float) Math.toDegrees(a);
    }
    final float center_x = width * 0.5f;
    final float center_y = height * 0.5f;
    final Camera camera = this.camera;
    // The camera is shared by all children, so save and restore keep one child's moves from
    // carrying over to the next; the push, rotation and sideways shift are applied in this order
    // before the matrix is read out.
    camera.save();
    camera.translate(0.0f, 0.0f, flip);
    camera.rotateY(angle);
    camera.translate(-flip_offset, 0.0f, 0.0f);
    camera.getMatrix(transformMatrix);
    camera.restore();
    // Shifting by half the child's size before and back after makes the rotation pivot on the
    // child's middle rather than its top-left corner.
    transformMatrix.preTranslate(-center_x, -center_y);
    transformMatrix.postTranslate(center_x, center_y);
    // Depth relative to an edge item: in the example 73.4 / 80.4 ≈ 0.91, so a non-zero effect type
    // gets about 91 percent of the gallery's effect strength, clamped to 0..1.
    final float range = flip / depth;
    final int effect_type = getEffectType();
    target.setEffectType(effect_type);
    if (effect_type != 0) {
      target.setEffectStrength(getEffectStrength()
          * MathUtils.clampFloat(Math.abs(range), 0, 1));
    }
  }

  public int getEdgeAngle() {
    return edgeAngle;
  }

  public int getViewPoint() {
    return viewPoint;
  }

  @Override protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
    super.onLayout(changed, l, t, r, b);
    // Radius and depth depend on the width, so they are recomputed after every layout.
    updateRadiusAndDepth();
  }

  /**
   * Sets the edge angle in degrees. The absolute value is used and clamped to
   * the range 1 to 60, as 0 would put the items on a circle of infinite radius.
   */
  public void setEdgeAngle(final int edgeAngle) {
    this.edgeAngle = MathUtils.clampInt(Math.abs(edgeAngle), 1, 60);
  }

  /**
   * @see #VIEW_POINT_INSIDE
   * @see #VIEW_POINT_OUTSIDE
   */
  public void setViewPoint(final int viewPoint) {
    this.viewPoint = viewPoint;
  }
}
