package com.bralavo.internal.ui.widgets.gallery;

import com.bralavo.ui.res.gallery.R;

/**
 * The attribute that GalleryFlowZoom reads.
 */
public class LinearZoomMapping extends FlowViewMapping {

	public LinearZoomMapping() {
		super(R.attr.duxglr_cameraZ);
	}
}
