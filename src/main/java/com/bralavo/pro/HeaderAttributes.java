/*
 * Adds an icon, a height and an alignment under keys 2000 to 2002 after the keys the superclass
 * puts in; the icon is null when unset and alignment 0.
 */
package com.bralavo.pro;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

public class HeaderAttributes extends AttrReader
{
    @Override
    void addStringMappings(final SparseArray<String> mappings)
    {
        super.addStringMappings(mappings);
        mappings.put(2000, ResourceNames.AttributeKeys.icon);
        mappings.put(2001, ResourceNames.AttributeKeys.height);
        mappings.put(2002, ResourceNames.AttributeKeys.alignment);
    }

    public Drawable getIcon(final TypedArray array)
    {
        return array.getDrawable(this.getIndex(2000));
    }

    public int getHeight(final TypedArray array)
    {
        // getLayoutDimension also yields the negative MATCH_PARENT and WRAP_CONTENT constants, and
        // an unset height reads as 1.
        return array.getLayoutDimension(this.getIndex(2001), 1);
    }

    public int getAlignment(final TypedArray array)
    {
        return array.getInt(this.getIndex(2002), 0);
    }
}
