package com.bralavo.pro;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;

/**
 * Holds the mode, tint and scale keys 1000-1002. Subclasses call super and use keys from 2000 up
 * to avoid collisions.
 */
abstract class AttrReader extends AttributeMapper {

	public int getMode(TypedArray a) {
		return a.getInt(getIndex(1000), 0);
	}

	@Override
	void addStringMappings(SparseArray<String> map) {
		map.put(1000, AttributeKeys.MODE);
		map.put(1001, AttributeKeys.TINT);
		map.put(1002, AttributeKeys.SCALE);

	}

	/**
	 * @see AttributeKeys#TINT
	 */
	public ColorStateList getTint(TypedArray a) {
		// With no tint set, mode 1 gets a pressed/focused highlight list. Any other mode,
		// including the default 0, gets transparent.
		ColorStateList original = a.getColorStateList(getIndex(1001));
		if (original == null) {
			// use default settings.
			if (getMode(a) != 1) {
				original = ColorStateList.valueOf(Color.TRANSPARENT);
			} else {
				// ColorStateList picks the first state set that matches, so the empty default
				// entry must stay last.
				int[][] states = {
					{/* pressed */             android.R.attr.state_pressed},
					{/* focused */             android.R.attr.state_focused},
	                {/* default */ },
	        	};
				int[] colors = {
					/* pressed */             Color.RED,
	                /* focused */             Color.BLUE,
	                /* default */             Color.TRANSPARENT,
	            };
				original = new ColorStateList(states, colors);
			}
		}
		return original;
	}

	/**
	 * @see AttributeKeys#SCALE
	 */
	public float getScale(TypedArray a) {
		return a.getFloat(getIndex(1002), 3f);
	}

}
