/*
 * Passes the edge angle and view point attributes to FlowViewMapping, which sorts them for lookup.
 */
package com.bralavo.internal.ui.widgets.gallery;

import com.bralavo.ui.res.gallery.R;

/**
 * The attributes that GalleryFlowCarousel reads.
 */
public class CarouselAttributes extends FlowViewMapping {

	public CarouselAttributes() {
		super(R.attr.duxglr_edgeAngle, R.attr.duxglr_viewPoint);
	}
}
