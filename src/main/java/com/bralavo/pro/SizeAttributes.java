/*
 * Reads orientation, width and max lines under keys 1000 to 1002; orientation and max lines both
 * default to 1.
 */
package com.bralavo.pro;

import android.content.res.TypedArray;
import android.util.SparseArray;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class SizeAttributes extends AttributeMapper
{
    public int getOrientation(TypedArray typedArray)
    {
        return typedArray.getInt(this.getIndex(1000), 1);
    }

    @Override
    void addStringMappings(final SparseArray<String> mappings)
    {
        mappings.put(1000, ResourceNames.AttributeKeys.orientation);
        mappings.put(1001, ResourceNames.AttributeKeys.width);
        mappings.put(1002, ResourceNames.AttributeKeys.maxLines);
    }

    public int getMaxLines(TypedArray typedArray)
    {
        return typedArray.getInt(this.getIndex(1002), 1);
    }

    public int getWidth(TypedArray typedArray)
    {
        // An unset width reads as WRAP_CONTENT directly.
        final int width = typedArray.getLayoutDimension(this.getIndex(1001), WRAP_CONTENT);

        // WRAP_CONTENT also covers MATCH_PARENT
        return (width < 0) ? WRAP_CONTENT : width;
    }
}
