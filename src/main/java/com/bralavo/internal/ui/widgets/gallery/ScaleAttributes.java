package com.bralavo.internal.ui.widgets.gallery;

import com.bralavo.ui.res.gallery.R;

/**
 * The attribute that GalleryFlowScale reads.
 */
public class ScaleAttributes extends FlowViewMapping {

	public ScaleAttributes() {
		super(R.attr.duxglr_scale);
	}
}
