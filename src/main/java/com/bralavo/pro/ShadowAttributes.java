package com.bralavo.pro;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;

/**
 * Fill color and stroke width are read from the BORDER_COLOR and BORDER_WIDTH keys, 1001 and 1002.
 */
public class ShadowAttributes extends AttributeMapper {
	
	public int getShadowColor(TypedArray a) {
		// Defaults are opaque black for the shadow, opaque white for the fill and a 1-pixel
		// stroke.
		return a.getColor(getIndex(1000), Color.BLACK);
	}

	@Override
	void addStringMappings(SparseArray<String> map) {
		map.put(1000, AttributeKeys.COLOR);
		map.put(1001, AttributeKeys.BORDER_COLOR);
		map.put(1002, AttributeKeys.BORDER_WIDTH);
	}
	
	public int getFillColor(TypedArray a) {
		return a.getColor(getIndex(1001), Color.WHITE);
	}

	public int getStrokeWidth(TypedArray a) {
		return a.getDimensionPixelSize(getIndex(1002), 1);
	}

}
