package com.bralavo.pro;

import android.content.res.TypedArray;
import android.util.SparseArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;

public class OpacityAttributes extends AttributeMapper {

	public float getOpacity(TypedArray a) {
		// Defaults to 0.75 when the attribute is unset.
		return a.getFloat(getIndex(1000), 0.75f);
	}
	
	@Override
	void addStringMappings(SparseArray<String> map) {
		map.put(1000, AttributeKeys.OPACITY);
	}

}
