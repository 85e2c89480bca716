package com.bralavo.pro;

import android.util.SparseArray;

/**
 * Adds no keys of its own and reads the same mappings as TouchAttributes.
 */
public class GalleryStyleAttrs extends TouchAttributes {

	@Override
	void addStringMappings(SparseArray<String> map) {
		super.addStringMappings(map);
	}

}
