package com.bralavo.pro;

import android.content.res.TypedArray;
import android.util.SparseArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;

/**
 * Adds the radius at 2000 on top of MaskAttributes' keys 1000 and 1001, which super registers
 * first.
 */
public class CornerAttributes extends MaskAttributes {
	
	public float getRadius(TypedArray a) {
		// A radius of 0 is used when unset.
		return a.getDimension(getIndex(2000), 0);
	}

	@Override
	void addStringMappings(SparseArray<String> map) {
		super.addStringMappings(map);
		map.put(2000, AttributeKeys.RADIUS);
	}

}
