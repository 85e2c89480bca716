/*
 * Builds on ReflectionCoverFlow without changing its transform; the added step is in the full
 * constructor, which the others reach with a null attribute set and style 0.
 */
package com.bralavo.widget.gallery;

import android.content.Context;
import android.util.AttributeSet;

import com.bralavo.pro.ReflectionCoverFlow;

/**
 * Cover flow gallery with the camera distance set to zero.
 */
public class GalleryFlowCover extends ReflectionCoverFlow {

  public GalleryFlowCover(final Context context) {
    this(context, null);
  }

  public GalleryFlowCover(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GalleryFlowCover(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    // Set after super so it replaces whatever camera z the base constructor left.
    setCameraZ(0);
  }
}
