package com.bralavo.pro;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.SparseArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;

public class TextColorAttributes extends AttributeMapper {

	public ColorStateList getColors(TypedArray a) {
		// Returns null when the attribute is absent; no default list is built here.
		return a.getColorStateList(getIndex(1000));
	}

	@Override
	void addStringMappings(SparseArray<String> map) {
		map.put(1000, AttributeKeys.COLOR);
	}

}
