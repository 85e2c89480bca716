package com.bralavo.pro;

import android.content.res.TypedArray;
import android.util.SparseArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;

public class CoverFlowStyleable extends AttributeMapper {

	public int getStyle(TypedArray a) {
		return a.getInt(getIndex(1000), 0);
	}

	@Override
	void addStringMappings(SparseArray<String> map) {
		// Insertion order does not matter, because SparseArray keeps its keys sorted.
		map.put(1002, AttributeKeys.DIRECTION);
		map.put(1001, AttributeKeys.ALPHA);
		map.put(1000, AttributeKeys.FLOW_STYLE);
		map.put(1003, AttributeKeys.LAYER);
	}

	public int getLayer(TypedArray a) {
		return a.getInt(getIndex(1003), 0);
	}

	public float getAlpha(TypedArray a) {
		// Alpha defaults to 1.0, fully opaque; style, layer and direction default to 0.
		return a.getFloat(getIndex(1001), 1.0f);
	}

	public int getDirection(TypedArray a) {
		return a.getInt(getIndex(1002), 0);
	}

}
