/*
 * Reads a color state list plus resource ids for the normal, pressed, disabled and focused colors,
 * under keys 1000 to 1005. The four fallback resource ids are resolved through DisplayUtils once,
 * when the class loads, and every instance shares them. Each id getter returns the attribute's
 * resource id when it is set and the matching fallback otherwise.
 */
package com.bralavo.pro;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.SparseArray;

public class ColorAttributes extends AttributeMapper
{
    private static final int defaultNormalColor = DisplayUtils.getColorResourceId(ResourceNames.CalloutIds.defaultNormal);
    private static final int defaultPressedColor = DisplayUtils.getColorResourceId(ResourceNames.CalloutIds.defaultPressed);
    private static final int defaultDisabledColor = DisplayUtils.getColorResourceId(ResourceNames.CalloutIds.defaultDisabled);
    private static final int defaultFocusedColor = DisplayUtils.getColorResourceId(ResourceNames.CalloutIds.defaultFocused);

    public ColorStateList getColors(final TypedArray array)
    {
        // Yields null when the color attribute is unset, as TypedArray.getColorStateList does for
        // missing values.
        return array.getColorStateList(this.getIndex(1000));
    }

    @Override
    void addStringMappings(SparseArray<String> mappings)
    {
        mappings.put(1000, ResourceNames.AttributeKeys.color);
        mappings.put(1001, ResourceNames.AttributeKeys.style);
        mappings.put(1002, ResourceNames.AttributeKeys.normalColor);
        mappings.put(1003, ResourceNames.AttributeKeys.pressedColor);
        mappings.put(1004, ResourceNames.AttributeKeys.disabledColor);
        mappings.put(1005, ResourceNames.AttributeKeys.focusedColor);
    }

    public int getStyle(final TypedArray array)
    {
        return array.getInt(this.getIndex(1001), 0);
    }

    public int getNormalColorRes(final TypedArray array)
    {
        // Returns a resource id, not a color, so callers must still resolve it; for example, an
        // unset normalColor yields defaultNormalColor.
        return array.getResourceId(this.getIndex(1002), defaultNormalColor);
    }

    public int getPressedColorRes(final TypedArray array)
    {
        return array.getResourceId(this.getIndex(1003), defaultPressedColor);
    }

    public int getDisabledColorRes(final TypedArray array)
    {
        return array.getResourceId(this.getIndex(1004), defaultDisabledColor);
    }

    public int getFocusedColorRes(final TypedArray array)
    {
        return array.getResourceId(this.getIndex(1005), defaultFocusedColor);
    }
}
