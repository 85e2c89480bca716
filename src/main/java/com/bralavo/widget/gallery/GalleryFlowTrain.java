/*
 * Extends the zoom gallery with constructors that pass straight through, plus a sign method that
 * returns 1 whatever range it gets, negative, zero or positive.
 */
package com.bralavo.widget.gallery;

import android.content.Context;
import android.util.AttributeSet;

public class GalleryFlowTrain extends GalleryFlowZoom {

  public GalleryFlowTrain(final Context context) {
    super(context);
  }

  public GalleryFlowTrain(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public GalleryFlowTrain(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  protected int sign(final float range) {
    return 1;
  }
}
