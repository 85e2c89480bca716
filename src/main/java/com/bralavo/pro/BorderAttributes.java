package com.bralavo.pro;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;

import com.bralavo.pro.ResourceNames.AttributeKeys;

public class BorderAttributes extends AttributeMapper {

	@Override
	void addStringMappings(SparseArray<String> map) {
		map.put(1000, AttributeKeys.SHOWN);
		map.put(1001, AttributeKeys.CLICKABLE);
		map.put(1002, AttributeKeys.BORDER_COLOR);
		map.put(1003, AttributeKeys.BORDER_WIDTH);
		map.put(1004, AttributeKeys.GRAVITY);
		map.put(1005, AttributeKeys.SHADOW_COLOR);
	}

	@Override
	void addIntMappings(SparseIntArray map) {
		// Key 1100 maps a framework attribute, android:defaultValue, and stays clear of the string
		// keys 1000-1005.
		map.put(1100, android.R.attr.defaultValue);
	}

	public boolean isShown(TypedArray a) {
		// Shown and clickable both default to true; the border defaults to opaque grey and 1 pixel
		// wide.
		return a.getBoolean(getIndex(1000), true);
	}

	public boolean isClickable(TypedArray a) {
		return a.getBoolean(getIndex(1001), true);
	}

	public int getBorderColor(TypedArray a) {
		return a.getColor(getIndex(1002), 0xff7e7e7e);
	}

	public int getBorderWidth(TypedArray a) {
		return a.getDimensionPixelSize(getIndex(1003), 1);
	}

	public int getGravity(TypedArray a) {
		return a.getInt(getIndex(1004), Gravity.NO_GRAVITY);
	}

	public int getShadowColor(TypedArray a) {
		return a.getColor(getIndex(1005), 0xff1c1c1c);
	}
	
	/**
	 * Values starting with "#" go to ColorUtils.parseColor, and a NumberFormatException falls back
	 * to black. Other non-empty values are left to TypedArray.getColor. A missing or empty value
	 * gives black.
	 */
	public int parseColorOrDefault(TypedArray a) {
		int id = getIndex(1100);
		String str = a.getString(id);
		if (TextUtils.isEmpty(str)) {
			return Color.BLACK;
		}
		if (str.startsWith("#")) {
			try {
				return ColorUtils.parseColor(str);
			} catch (NumberFormatException ex) {
				return Color.BLACK;
			}
		} else {
			return a.getColor(id, Color.BLACK);
		}
	}

}
