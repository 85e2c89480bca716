package com.bralavo.pro;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bralavo.pro.ResourceNames.AttributeKeys;
import com.bralavo.pro.ResourceNames.ColorIds;
import com.bralavo.pro.ResourceNames.StringIds;

public class TitleAttributes extends ViewAttributes {
	
	/**
	 * All defaults are resolved once when the class loads.
	 */
	private final static int DEFAULT_STYLE = DisplayUtils.getIdResource(ColorIds.TEXT_STYLE);
	private final static int DEFAULT_ICON = DisplayUtils.getIdResource(ColorIds.ICON);
	private final static String DEFAULT_TITLE = DisplayUtils.getStringById(DisplayUtils.getStringResourceId(StringIds.DEFAULT_TITLE));

	@Override
	void addStringMappings(SparseArray<String> map) {
		super.addStringMappings(map);
		map.put(2000, AttributeKeys.TEXT_STYLE);
		map.put(2001, AttributeKeys.TEXT_COLOR);
		map.put(2002, AttributeKeys.HINT_COLOR);
		map.put(2003, AttributeKeys.LINK_COLOR);
		map.put(2004, AttributeKeys.BOLD);
		map.put(2005, AttributeKeys.TITLE);
		map.put(2006, AttributeKeys.ICON);
	}
	
	public int getTextStyle(TypedArray a) {
		return a.getResourceId(getIndex(2000), DEFAULT_STYLE);
	}

	public int getTextColor(TypedArray a) {
		// Text, hint and link colors all default to opaque white.
		return a.getColor(getIndex(2001), Color.WHITE);
	}

	public int getHintColor(TypedArray a) {
		return a.getColor(getIndex(2002), Color.WHITE);
	}

	public int getLinkColor(TypedArray a) {
		return a.getColor(getIndex(2003), Color.WHITE);
	}

	public boolean isBold(TypedArray a) {
		// Bold unless the attribute is set to false.
		return a.getBoolean(getIndex(2004), true);
	}
	
	public String getTitle(TypedArray a) {
		String value = a.getString(getIndex(2005));
		// An empty string counts as missing, so an explicit empty title still shows the default.
		if (TextUtils.isEmpty(value)) {
			return DEFAULT_TITLE;
		}
		return value;
	}

	public int getIconRes(TypedArray a) {
		return a.getResourceId(getIndex(2006), DEFAULT_ICON);
	}

}
