/*
 * Extends the view attribute keys with button keys numbered from 2000, so one sorted index serves
 * the readers of both classes. Colors fall back to white, transparency to false and the style
 * resource to the id resolved at class load.
 */
package com.bralavo.pro;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseArray;

public class ButtonAttributes extends ViewAttributes
{
    /**
     * Looked up once at class load and used as the style resource when styleRes is unset.
     */
    private static final int defaultStyleRes = DisplayUtils.getStyleResourceId(ResourceNames.ColorIds.buttonBackground);

    public int getStyleRes(final TypedArray typedArray)
    {
        return typedArray.getResourceId(this.getIndex(2006), defaultStyleRes);
    }

    @Override
    void addStringMappings(SparseArray<String> mappings)
    {
        // Must run first so the inherited keys 1000 to 1008 stay in the map; the 2000-series
        // numbers keep the keys added below from overwriting them.
        super.addStringMappings(mappings);
        mappings.put(2001, ResourceNames.AttributeKeys.borderColor);
        mappings.put(2002, ResourceNames.AttributeKeys.hintColor);
        mappings.put(2003, ResourceNames.AttributeKeys.iconColor);
        mappings.put(2006, ResourceNames.AttributeKeys.styleRes);
        mappings.put(2000, ResourceNames.AttributeKeys.transparent);
    }

    public int getBorderColor(final TypedArray array)
    {
        return array.getColor(this.getIndex(2001), Color.WHITE);
    }

    public int getHintColor(final TypedArray array)
    {
        return array.getColor(this.getIndex(2002), Color.WHITE);
    }

    public int getIconColor(final TypedArray array)
    {
        return array.getColor(this.getIndex(2003), Color.WHITE);
    }

    public boolean isTransparent(final TypedArray array)
    {
        return array.getBoolean(this.getIndex(2000), false);
    }
}
