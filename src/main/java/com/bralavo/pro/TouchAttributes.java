/*
 * Reads touch settings, namely clickability, a minimum size, a behavior and three ratios, under
 * keys 1000 to 1005. SparseArray keeps keys sorted, so putting 1005 before 1003 and 1004 has no
 * effect on the index. Ratios default to 0.5, 0.25 and 0.25, and clickable defaults to true.
 */
package com.bralavo.pro;

import android.content.res.TypedArray;
import android.util.SparseArray;

public class TouchAttributes extends AttributeMapper
{
    @Override
    void addStringMappings(final SparseArray<String> mappings)
    {
        mappings.put(1000, ResourceNames.AttributeKeys.clickable);
        mappings.put(1001, ResourceNames.AttributeKeys.minSize);
        mappings.put(1002, ResourceNames.AttributeKeys.ratio);
        mappings.put(1005, ResourceNames.AttributeKeys.maxRatio);
        mappings.put(1003, ResourceNames.AttributeKeys.behavior);
        mappings.put(1004, ResourceNames.AttributeKeys.minRatio);
    }

    public boolean isClickable(TypedArray a)
    {
        return a.getBoolean(this.getIndex(1000), true);
    }

    public int getMinSize(TypedArray a)
    {
        // The fallback of 2 is in pixels, not dp.
        return a.getDimensionPixelSize(this.getIndex(1001), 2);
    }

    public float getRatio(TypedArray a)
    {
        return a.getFloat(this.getIndex(1002), 0.5F);
    }

    public float getMaxRatio(TypedArray a)
    {
        return a.getFloat(this.getIndex(1005), 0.25F);
    }

    public float getMinRatio(TypedArray a)
    {
        return a.getFloat(this.getIndex(1004), 0.25F);
    }

    public int getBehavior(TypedArray a)
    {
        return a.getInt(this.getIndex(1003), 0);
    }
}
