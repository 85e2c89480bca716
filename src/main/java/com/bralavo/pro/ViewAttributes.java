/*
 * Reads common view appearance attributes under keys 1000 to 1008, namely colors, a background
 * drawable, clipping, layout and theme resources, elevation and ripple settings, plus the
 * framework gravity under 1100. Subclasses such as ButtonAttributes call this addStringMappings
 * first and number their own keys from 2000, so both sets share one index. Resource getters return
 * 0 when unset.
 */
package com.bralavo.pro;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;

public class ViewAttributes extends AttributeMapper
{
    @Override
    void addStringMappings(SparseArray<String> mappings)
    {
        mappings.put(1000, ResourceNames.AttributeKeys.backgroundColor);
        mappings.put(1001, ResourceNames.AttributeKeys.foregroundColor);
        mappings.put(1002, ResourceNames.AttributeKeys.backgroundDrawable);
        mappings.put(1003, ResourceNames.AttributeKeys.clipped);
        mappings.put(1004, ResourceNames.AttributeKeys.layout);
        mappings.put(1005, ResourceNames.AttributeKeys.theme);
        mappings.put(1006, ResourceNames.AttributeKeys.elevation);
        mappings.put(1007, ResourceNames.AttributeKeys.rippleColor);
        mappings.put(1008, ResourceNames.AttributeKeys.rippleEnabled);
    }

    @Override
    void addIntMappings(final SparseIntArray intMappings)
    {
        // Framework attributes already have resource ids, so gravity goes in as an int mapping
        // instead of as a name to resolve.
        intMappings.put(1100, android.R.attr.gravity);
    }

    public int getBackgroundColor(TypedArray typedArray)
    {
        return typedArray.getColor(this.getIndex(1000), Color.WHITE);
    }

    public int getForegroundColor(TypedArray typedArray)
    {
        // The foreground color falls back to a fixed ARGB integer, unlike the white background
        // default.
        return typedArray.getColor(this.getIndex(1001), -2236963);
    }

    public Drawable getBackgroundDrawable(TypedArray typedArray)
    {
        return typedArray.getDrawable(this.getIndex(1002));
    }

    public boolean isClipped(final TypedArray array)
    {
        return array.getBoolean(this.getIndex(1003), true);
    }

    public int getGravity(final TypedArray array)
    {
        return array.getInt(this.getIndex(1100), Gravity.LEFT);
    }

    public int getLayoutRes(final TypedArray array)
    {
        return array.getResourceId(this.getIndex(1004), 0);
    }

    public int getThemeRes(final TypedArray array)
    {
        return array.getResourceId(this.getIndex(1005), 0);
    }

    public int getElevation(final TypedArray array)
    {
        // Elevation is read as a plain integer with a fallback of 5, not as a dimension.
        return array.getInt(this.getIndex(1006), 5);
    }

    public int getRippleColor(TypedArray typedArray)
    {
        return typedArray.getColor(this.getIndex(1007), Color.TRANSPARENT);
    }

    public boolean isRippleEnabled(TypedArray typedArray)
    {
        return typedArray.getBoolean(this.getIndex(1008), true);
    }
}
