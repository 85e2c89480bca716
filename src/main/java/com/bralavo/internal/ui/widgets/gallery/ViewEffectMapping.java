/*
 * Lists the reflection settings (on or off, gap, strength, height) and the view effect's type and
 * maximum strength, sorted for indexOf.
 */
package com.bralavo.internal.ui.widgets.gallery;

import com.bralavo.ui.res.gallery.R;

/**
 * The attributes that ViewEffectLayout reads.
 */
public class ViewEffectMapping extends FlowViewMapping {

	public ViewEffectMapping() {
		super(R.attr.duxglr_withReflection, R.attr.duxglr_withReflection_gap,
				R.attr.duxglr_withReflection_strength, R.attr.duxglr_withReflection_height,
				R.attr.duxglr_viewEffect_type, R.attr.duxglr_viewEffect_maxstrength);
	}
}
