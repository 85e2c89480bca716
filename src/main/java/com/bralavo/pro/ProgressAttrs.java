package com.bralavo.pro;

import android.content.res.TypedArray;
import android.util.SparseArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;

public class ProgressAttrs extends AttributeMapper {

	/**
	 * Returns -1, not 0, when the attribute is absent, so callers must test for -1.
	 */
	public int getResourceId(TypedArray a) {
		return a.getResourceId(getIndex(1001), -1);
	}

	@Override
	void addStringMappings(	SparseArray<String> map) {
		map.put(1001, AttributeKeys.PROGRESS_RESOURCE);
	}

}
