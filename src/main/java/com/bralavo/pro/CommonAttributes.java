/*
 * Reads widget-wide settings: enabled and collapsed flags, three colors, a mode, a layout mode and
 * a spacing size, under keys 1000 to 1007. Colors default to transparent, so an unset color reads
 * as 0 rather than a visible value. getDimensionPixelSize converts spacing to pixels and falls
 * back to the pixel size computed at class load.
 */
package com.bralavo.pro;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseArray;

public class CommonAttributes extends AttributeMapper
{
    // by default, it's 16dp -- see DisplayUtils.dpToPx()
    private static final int defaultPadding = DisplayUtils.dpToPx(16);

    @Override
    void addStringMappings(SparseArray<String> mappings)
    {
        mappings.put(1000, ResourceNames.AttributeKeys.enabled);
        mappings.put(1001, ResourceNames.AttributeKeys.collapsed);
        mappings.put(1002, ResourceNames.AttributeKeys.primaryColor);
        mappings.put(1003, ResourceNames.AttributeKeys.mode);
        mappings.put(1004, ResourceNames.AttributeKeys.secondaryColor);
        mappings.put(1005, ResourceNames.AttributeKeys.accentColor);
        mappings.put(1006, ResourceNames.AttributeKeys.spacing);
        mappings.put(1007, ResourceNames.AttributeKeys.layoutMode);
    }

    public boolean isEnabled(TypedArray typedArray)
    {
        // Enabled defaults to true, unlike collapsed, so a view stays active unless the attribute
        // turns it off.
        return typedArray.getBoolean(this.getIndex(1000), true);
    }

    public boolean isCollapsed(TypedArray typedArray)
    {
        return typedArray.getBoolean(this.getIndex(1001), false);
    }

    public int getPrimaryColor(TypedArray typedArray)
    {
        return typedArray.getColor(this.getIndex(1002), Color.TRANSPARENT);
    }

    public int getMode(TypedArray typedArray)
    {
        return typedArray.getInt(this.getIndex(1003), 0);
    }

    public int getSecondaryColor(TypedArray typedArray)
    {
        return typedArray.getColor(this.getIndex(1004), Color.TRANSPARENT);
    }

    public int getAccentColor(TypedArray typedArray)
    {
        return typedArray.getColor(this.getIndex(1005), Color.TRANSPARENT);
    }

    public int getSpacing(final TypedArray typedArray)
    {
        return typedArray.getDimensionPixelSize(this.getIndex(1006), defaultPadding);
    }

    public int getLayoutMode(final TypedArray typedArray)
    {
        // An unset layout mode reads as 2, while getMode falls back to 0.
        return typedArray.getInt(this.getIndex(1007), 2);
    }
}
