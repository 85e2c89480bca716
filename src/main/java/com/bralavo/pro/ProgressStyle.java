package com.bralavo.pro;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;

/**
 * Holds the string keys 1000-1004 plus the framework attribute android:progressDrawable at 1100.
 */
public class ProgressStyle extends AttributeMapper {

	public int getBaseColor(TypedArray a) {
		// Base, pressed and disabled colors all default to transparent.
		return a.getColor(getIndex(1000), Color.TRANSPARENT);
	}

	@Override
	void addStringMappings(SparseArray<String> map) {
		map.put(1000, AttributeKeys.BASE_COLOR);
		map.put(1001, AttributeKeys.PRESSED_COLOR);
		map.put(1002, AttributeKeys.DISABLED_COLOR);
		map.put(1003, AttributeKeys.ANIMATED);
		map.put(1004, AttributeKeys.FLAT);
	}

	@Override
	void addIntMappings(SparseIntArray map) {
		map.put(1100, android.R.attr.progressDrawable);
	}

	public int getPressedColor(TypedArray a) {
		return a.getColor(getIndex(1001), Color.TRANSPARENT);
	}

	public int getDisabledColor(TypedArray a) {
		return a.getColor(getIndex(1002), Color.TRANSPARENT);
	}

	public boolean isAnimated(TypedArray a) {
		// Animated and flat both default to true.
		return a.getBoolean(getIndex(1003), true);
	}

	public boolean isFlat(TypedArray a) {
		return a.getBoolean(getIndex(1004), true);
	}

	/**
	 * Returns null when no progressDrawable is set.
	 */
	public Drawable getDrawable(TypedArray a) {
		return a.getDrawable(getIndex(1100));
	}

}
