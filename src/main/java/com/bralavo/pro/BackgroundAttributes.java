/*
 * Maps the single key 1000 to the background attribute and reads it as a drawable, which
 * TypedArray returns as null when the attribute is unset.
 */
package com.bralavo.pro;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

public class BackgroundAttributes extends AttributeMapper
{
    public Drawable getBackground(TypedArray typedArray)
    {
        return typedArray.getDrawable(this.getIndex(1000));
    }

    @Override
    void addStringMappings(final SparseArray<String> mappings)
    {
        mappings.put(1000, ResourceNames.AttributeKeys.background);
    }
}
