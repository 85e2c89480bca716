package com.bralavo.pro;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;

public class HighlightStyle extends ProgressStyle {

	@Override
	void addStringMappings(SparseArray<String> map) {
		// Registers only the highlight key. It does not call super, so ProgressStyle's keys are
		// not added by this override.
		map.put(2000, AttributeKeys.HIGHLIGHT_COLOR);
	}

	public int getHighlightColor(TypedArray a) {
		return a.getColor(getIndex(2000), Color.TRANSPARENT);
	}

}
