/*
 * Reads a single layout width under key 1000 and falls back to MATCH_PARENT, so an unset width
 * fills the parent.
 */
package com.bralavo.pro;

import android.content.res.TypedArray;
import android.util.SparseArray;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class LayoutAttributes extends AttributeMapper
{
    public int getWidth(TypedArray typedArray)
    {
        return typedArray.getLayoutDimension(this.getIndex(1000), MATCH_PARENT);
    }

    @Override
    void addStringMappings(final SparseArray<String> mappings)
    {
        mappings.put(1000, ResourceNames.AttributeKeys.layoutWidth);
    }
}
