/*
 * Reads a repeat mode and a damping value under string keys, plus the framework duration and
 * interpolator attributes under int keys 1100 and 1101, all sharing one sorted index.
 */
package com.bralavo.pro;

import android.content.res.TypedArray;
import android.util.SparseArray;
import android.util.SparseIntArray;

public class TransitionAttributes extends AttributeMapper
{
    public int getRepeatMode(TypedArray typedArray)
    {
        return typedArray.getInt(this.getIndex(1000),
                0);
    }

    @Override
    void addStringMappings(final SparseArray<String> mappings)
    {
        mappings.put(1000, ResourceNames.AttributeKeys.repeatMode);
        mappings.put(1001, ResourceNames.AttributeKeys.damping);
    }

    @Override
    void addIntMappings(SparseIntArray intMappings)
    {
        intMappings.put(1100, android.R.attr.duration);
        intMappings.put(1101, android.R.attr.interpolator);
    }

    public float getDamping(TypedArray typedArray)
    {
        return typedArray.getFloat(this.getIndex(1001),
                0.7F);
    }

    public long getDuration(final TypedArray array)
    {
        // The int is widened to long; an unset duration yields 500.
        return array.getInt(this.getIndex(1100),
                500);
    }

    public int getInterpolatorRes(final TypedArray array)
    {
        // Returns 0 when no interpolator resource is set, so 0 means none was given.
        return array.getResourceId(this.getIndex(1101), 0);
    }
}
