package com.bralavo.pro;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;

public class MaskAttributes extends AttributeMapper {

	/**
	 * super registers its keys first; this class adds 1000 and 1001, which CornerAttributes builds
	 * on.
	 */
	@Override
	void addStringMappings(SparseArray<String> map) {
		super.addStringMappings(map);
		map.put(1000, AttributeKeys.MASK_BACKGROUND);
		map.put(1001, AttributeKeys.LEVEL);
	}

	public Drawable getBackground(TypedArray a) {
		// Returns null when no mask background is set.
		return a.getDrawable(getIndex(1000));
	}

	public int getLevel(TypedArray a) {
		return a.getInt(getIndex(1001), 0);
	}

}
