/*
 * Reads animation timing, stroke and fill colors, a stroke width, an image and padding for an
 * indicator under keys 1001 to 1008. Timing values are plain integers, with defaults of 2000 for
 * duration, 500 for delay and 1 for the repeat count.
 */
package com.bralavo.pro;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

public class IndicatorAttributes extends AttributeMapper
{
    private static final Drawable placeholder = null;

    public int getDuration(TypedArray typedArray)
    {
        return typedArray.getInt(this.getIndex(1001), 2000);
    }

    @Override
    void addStringMappings(final SparseArray<String> mappings)
    {
        mappings.put(1001, ResourceNames.AttributeKeys.duration);
        mappings.put(1002, ResourceNames.AttributeKeys.delay);
        mappings.put(1003, ResourceNames.AttributeKeys.repeatCount);
        mappings.put(1004, ResourceNames.AttributeKeys.strokeColor);
        mappings.put(1005, ResourceNames.AttributeKeys.fillColor);
        mappings.put(1006, ResourceNames.AttributeKeys.strokeWidth);
        mappings.put(1007, ResourceNames.AttributeKeys.image);
        mappings.put(1008, ResourceNames.AttributeKeys.padding);
    }

    public int getDelay(TypedArray typedArray)
    {
        return typedArray.getInt(this.getIndex(1002), 500);
    }

    public int getStrokeColor(TypedArray typedArray)
    {
        return typedArray.getColor(this.getIndex(1004), Color.GRAY);
    }

    public int getFillColor(TypedArray typedArray)
    {
        return typedArray.getColor(this.getIndex(1005), Color.WHITE);
    }

    public int getRepeatCount(TypedArray typedArray)
    {
        return typedArray.getInt(this.getIndex(1003), 1);
    }

    public int getStrokeWidth(TypedArray typedArray)
    {
        // Dimension strings such as 2dp are converted to whole pixels; an unset width gives 0.
        return typedArray.getDimensionPixelSize(this.getIndex(1006), 0);
    }

    public Drawable getImage(TypedArray typedArray)
    {
        // Null when the image attribute is unset.
        return typedArray.getDrawable(this.getIndex(1007));
    }

    public int getPadding(TypedArray typedArray)
    {
        // The fallback 5 is already in pixels, so it is not scaled by screen density the way a
        // padding set in dp would be.
        return typedArray.getDimensionPixelSize(this.getIndex(1008), 5);
    }
}
