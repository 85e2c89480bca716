package com.bralavo.pro;

import android.content.res.TypedArray;
import android.util.SparseArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;

public class AnimationAttributes extends AttributeMapper {

	public int getDuration(TypedArray a) {
		// Defaults are a duration of 60 and a repeat count of 0, both plain ints with no unit
		// conversion.
		return a.getInt(getIndex(1000), 60);
	}

	@Override
	void addStringMappings(SparseArray<String> map) {
		map.put(1000, AttributeKeys.DURATION);
		map.put(1001, AttributeKeys.REPEAT_COUNT);
	}

	public int getRepeatCount(TypedArray a) {
		return a.getInt(getIndex(1001), 0);
	}

}
