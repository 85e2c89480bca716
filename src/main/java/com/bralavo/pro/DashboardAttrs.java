package com.bralavo.pro;

import android.content.res.TypedArray;
import android.util.SparseArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;
import com.bralavo.pro.ResourceNames.LayoutIds;

/**
 * Extends AttrReader, so mode, tint and scale (keys 1000-1002) stay readable; its own keys start
 * at 2000.
 */
public class DashboardAttrs extends AttrReader {

	/**
	 * Resolved once when the class loads.
	 */
	private final static int DEFAULT_RESOURCE = DisplayUtils.getLayoutResourceId(LayoutIds.DASHBOARD_ITEM);

	@Override
	void addStringMappings(SparseArray<String> map) {
		super.addStringMappings(map);
		map.put(2000, AttributeKeys.COLUMNS);
		map.put(2001, AttributeKeys.ROWS);
		map.put(2002, AttributeKeys.ITEM_LAYOUT);
	}

	public int getColumns(TypedArray a) {
		// Defaults to 2 columns by 3 rows, which gives 6 cells.
		return a.getInt(getIndex(2000), 2);
	}

	public int getRows(TypedArray a) {
		return a.getInt(getIndex(2001), 3);
	}

	public int getResourceId(TypedArray a) {
		return a.getResourceId(getIndex(2002), DEFAULT_RESOURCE);
	}

}
