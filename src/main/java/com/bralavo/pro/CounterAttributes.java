package com.bralavo.pro;

import android.content.res.TypedArray;
import android.util.SparseArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;

public class CounterAttributes extends AttributeMapper {

	public int getCount(TypedArray a) {
		// Defaults are a count of 3 and 4 pixels of padding.
		return a.getInt(getIndex(1000), 3);
	}
	
	@Override
	void addStringMappings(SparseArray<String> map) {
		map.put(1000, AttributeKeys.COUNT);
		map.put(1001, AttributeKeys.PADDING);
		map.put(1002, AttributeKeys.COUNTER_ICON);
	}

	public int getPadding(TypedArray a) {
		return a.getDimensionPixelSize(getIndex(1001), 4);
	}

	public int getIconRes(TypedArray a) {
		// Returns 0 when unset, which is never a valid resource id.
		return a.getResourceId(getIndex(1002), 0);
	}

}
