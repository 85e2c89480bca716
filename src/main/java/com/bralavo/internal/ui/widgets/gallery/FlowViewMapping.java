package com.bralavo.internal.ui.widgets.gallery;

import java.util.Arrays;

import com.bralavo.ui.res.gallery.R;

/**
 * The attributes that a flow view reads, sorted as obtainStyledAttributes wants them, and the
 * index of each in the TypedArray.
 */
public class FlowViewMapping {

	public final int[] attributes;

	public FlowViewMapping() {
		this(R.attr.duxglr_distanceMaxEffect);
	}

	FlowViewMapping(int... attributes) {
		Arrays.sort(attributes);
		this.attributes = attributes;
	}

	public int indexOf(int attrId) {
		return Arrays.binarySearch(attributes, attrId);
	}
}
