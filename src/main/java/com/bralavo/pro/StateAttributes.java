package com.bralavo.pro;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;

public class StateAttributes extends AttributeMapper {

	/**
	 * super registers its keys first; this class adds the keys 1000-1002.
	 */
	@Override
	void addStringMappings(SparseArray<String> map) {
		super.addStringMappings(map);
		map.put(1000, AttributeKeys.STATE_ENABLED);
		map.put(1001, AttributeKeys.STATE_COLOR);
		map.put(1002, AttributeKeys.STATE_DRAWABLE);
	}

	/**
	 * Enabled unless the attribute is set to false.
	 */
	public boolean isEnabled(TypedArray a) {
		return a.getBoolean(getIndex(1000), true);
	}

	public int getColor(TypedArray a) {
		// Defaults to a dark grey with alpha 0xb2, which is 178 of 255, so it is partly
		// transparent.
		return a.getColor(getIndex(1001), 0xb2191919);
	}

	public Drawable getDrawable(TypedArray a) {
		return a.getDrawable(getIndex(1002));
	}

}
