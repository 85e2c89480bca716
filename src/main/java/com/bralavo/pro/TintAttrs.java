package com.bralavo.pro;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;

public class TintAttrs extends AttributeMapper {

	@Override
	void addStringMappings(SparseArray<String> map) {
		map.put(1000, AttributeKeys.COLOR);
	}

	public int getColor(TypedArray a) {
		// Defaults to Color.TRANSPARENT (0), the same value an explicit transparent color gives,
		// so the two cannot be told apart.
		return a.getColor(getIndex(1000), Color.TRANSPARENT);
	}

}
