/*
 * Maps only the framework orientation attribute, under key 1100, which is enough to pass the
 * constructor's non-empty check; an unset orientation reads as 0.
 */
package com.bralavo.pro;

import android.content.res.TypedArray;
import android.util.SparseIntArray;

public class DirectionAttributes extends AttributeMapper
{
    public int getDirection(TypedArray typedArray)
    {
        return typedArray.getInt(this.getIndex(1100), 0);
    }

    @Override
    void addIntMappings(SparseIntArray intMappings)
    {
        intMappings.put(1100, android.R.attr.orientation);
    }
}
