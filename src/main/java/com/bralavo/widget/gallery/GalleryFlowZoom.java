/*
 * Passes each constructor straight through to ReflectionCoverFlow and adds nothing, so it draws
 * exactly as the base cover flow does, with that class's defaults.
 */
package com.bralavo.widget.gallery;

import android.content.Context;
import android.util.AttributeSet;

import com.bralavo.pro.ReflectionCoverFlow;

public class GalleryFlowZoom extends ReflectionCoverFlow {

  public GalleryFlowZoom(final Context context) {
    super(context);
  }

  public GalleryFlowZoom(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public GalleryFlowZoom(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }
}
