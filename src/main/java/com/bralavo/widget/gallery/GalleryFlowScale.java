/*
 * Adds a size falloff on top of the cover flow transform. The parent transform is built first,
 * then a uniform scale is post-concatenated so it acts on the already transformed child. The scale
 * falls linearly from 1 at the gallery center to the configured edge scale at an offset ratio of
 * 1, and stays there beyond. That edge scale is read at construction through the opacity accessor
 * of OpacityAttributes.
 */
package com.bralavo.widget.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Transformation;

import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.MathUtils;
import com.bralavo.pro.OpacityAttributes;
import com.bralavo.pro.ViewGeometry;
import com.bralavo.widget.layouts.ReflectionLayout;

/**
 * Scales views down as they move away from the center of the gallery.
 */
public class GalleryFlowScale extends GalleryFlowCover {

  /**
   * Reused for every child and reset before each use, so no earlier child's scale carries over.
   */
  final private Matrix matrix = new Matrix();
  private float scale;

  public GalleryFlowScale(final Context context) {
    this(context, null);
  }

  public GalleryFlowScale(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GalleryFlowScale(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    final OpacityAttributes attributes = InstanceCache.getInstance(OpacityAttributes.class);
    final TypedArray a = context.obtainStyledAttributes(attrs, attributes.getIndices(), defStyle, 0);
    setScale(attributes.getOpacity(a));
    a.recycle();
  }

  @Override
  public void applyReflectionTransform(final ReflectionLayout target, final Transformation transformationToApply) {
    super.applyReflectionTransform(target, transformationToApply);
    final int target_center_x = ViewGeometry.getCenterX(target);
    // Clamped to -1..1 below, so farther children keep the edge scale; with range 0.5 and an edge
    // scale of 0.6, scale = 1 - 0.5 * 0.4 = 0.8.
    final float range = getCenterOffsetRatio(target_center_x);
    final Matrix transformMatrix = transformationToApply.getMatrix();
    final float center_x = target.getWidth() * 0.5f;
    // Scaling is pinned at the reflection top rather than the vertical middle, so the line where
    // image meets reflection stays at the same height.
    final float center_y = target.getReflectionTop();
    final float scale = 1.0f - Math.abs(MathUtils.clampFloat(range, -1.0f, 1.0f)) * (1.0f - getScale());
    final Matrix matrix = this.matrix;
    matrix.reset();
    matrix.setScale(scale, scale);
    matrix.preTranslate(-center_x, -center_y);
    matrix.postTranslate(center_x, center_y);
    transformMatrix.postConcat(matrix);
  }

  public float getScale() {
    return scale;
  }

  /**
   * Sets the scale applied to views at the edge of the gallery. The absolute
   * value is used.
   */
  public void setScale(final float scale) {
    this.scale = Math.abs(scale);
    // Redraws so the new edge scale shows at once.
    invalidate();
  }
}
