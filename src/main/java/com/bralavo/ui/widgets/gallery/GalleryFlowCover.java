/*
 * Cover flow layout that takes its defaults from the cover style attribute and then fixes the
 * camera z position at 0.
 */
package com.bralavo.ui.widgets.gallery;

import android.content.Context;
import android.util.AttributeSet;

import com.bralavo.internal.ui.widgets.gallery.CoverFlowView;
import com.bralavo.ui.res.gallery.R;

/**
 * <p>
 * 一个相机位于 z = 0 处的封面流视图布局。
 * </p>
 * 
 * @see GalleryFlowCarousel
 * @see CoverFlowView
 */
public class GalleryFlowCover extends CoverFlowView {

    public GalleryFlowCover(Context context) {
	this(context, null);
    }

    public GalleryFlowCover(Context context, AttributeSet attrs) {
	this(context, attrs, R.attr.duxglr_galleryflowCoverStyle);
    }

    public GalleryFlowCover(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);

	// This runs after the superclass constructor, so it replaces whatever camera z that
	// constructor set.
	setCameraZ(0);
    }

}
