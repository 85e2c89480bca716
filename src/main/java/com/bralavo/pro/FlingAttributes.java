/*
 * Adds fling velocity and duration under keys 2000 and 2001 on top of the touch keys, which the
 * super call keeps in the same index. Unset values read as 10 and 700.
 */
package com.bralavo.pro;

import android.content.res.TypedArray;
import android.util.SparseArray;

public class FlingAttributes extends TouchAttributes
{
    @Override
    void addStringMappings(final SparseArray<String> mappings)
    {
        super.addStringMappings(mappings);
        mappings.put(2000, ResourceNames.AttributeKeys.flingVelocity);
        mappings.put(2001, ResourceNames.AttributeKeys.flingDuration);
    }

    public float getFlingVelocity(TypedArray typedArray)
    {
        return typedArray.getFloat(this.getIndex(2000), 10f);
    }

    public int getFlingDuration(TypedArray typedArray)
    {
        return typedArray.getInt(this.getIndex(2001), 700);
    }
}
