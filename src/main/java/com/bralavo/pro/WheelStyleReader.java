package com.bralavo.pro;

import android.content.res.TypedArray;
import android.util.SparseArray;
import android.view.Gravity;

import com.bralavo.pro.ResourceNames.AttributeKeys;
import com.bralavo.pro.ResourceNames.ColorIds;

/**
 * ViewAttributes' keys come from super; this class adds the keys 2000-2005.
 */
public class WheelStyleReader extends ViewAttributes {
	
	/**
	 * These are the fallback resource ids for getIconRes and getTextStyle, looked up
	 * from the ICON and TEXT_STYLE ids once when the class loads.
	 */
	private final static int DEFAULT_ICON = DisplayUtils.getIdResource(ColorIds.ICON);
	private final static int DEFAULT_STYLE = DisplayUtils.getIdResource(ColorIds.TEXT_STYLE);

	public int getWheelGravity(TypedArray a) {
		return a.getInt(getIndex(2000), Gravity.NO_GRAVITY);
	}

	@Override
	void addStringMappings(SparseArray<String> map) {
		super.addStringMappings(map);
		map.put(2000, AttributeKeys.WHEEL_GRAVITY);
		map.put(2001, AttributeKeys.LEFT);
		map.put(2002, AttributeKeys.TOP);
		map.put(2003, AttributeKeys.RIGHT);
		map.put(2004, AttributeKeys.ICON);
		map.put(2005, AttributeKeys.TEXT_STYLE);
	}
	
	public int getLeft(TypedArray a) {
		// -1 means unset for left, top and right, so 0 stays a valid explicit value.
		return a.getInt(getIndex(2001), -1);
	}

	public int getTop(TypedArray a) {
		return a.getInt(getIndex(2002), -1);
	}

	public int getRight(TypedArray a) {
		return a.getInt(getIndex(2003), -1);
	}

	public int getIconRes(TypedArray a) {
		return a.getResourceId(getIndex(2004), DEFAULT_ICON);
	}
	
	public int getTextStyle(TypedArray a) {
		return a.getResourceId(getIndex(2005), DEFAULT_STYLE);
	}

}
