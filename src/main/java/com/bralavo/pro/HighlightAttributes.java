/*
 * Reads a tint color and an alpha under keys 1000 and 1001; the tint falls back to a fixed ARGB
 * integer and the alpha to 0.25.
 */
package com.bralavo.pro;

import android.content.res.TypedArray;
import android.util.SparseArray;

public class HighlightAttributes extends AttributeMapper
{    
    public int getTintColor(TypedArray typedArray)
    {
        return typedArray.getColor(this.getIndex(1000), -4275257);
    }

    @Override
    void addStringMappings(final SparseArray<String> mappings)
    {
        mappings.put(1000, ResourceNames.AttributeKeys.color);
        mappings.put(1001, ResourceNames.AttributeKeys.alpha);
    }

    public float getAlpha(TypedArray typedArray)
    {
        return typedArray.getFloat(this.getIndex(1001), 0.25F);
    }
}
