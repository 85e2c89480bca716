package com.bralavo.widget.appbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.TintAttrs;
import com.bralavo.pro.TintDrawable;
import com.bralavo.pro.ViewHelper;

/**
 * An app bar whose background and separator drawables are always wrapped in a TintDrawable
 * carrying tintColor.
 */
public class EnhancedColorAppBar extends StandardAppBar {

    /** The tint color. */
    private int tintColor;

    /**
     * Instantiates a new enhanced color app bar.
     * 
     * @param context
     *            the context
     */
    public EnhancedColorAppBar(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new enhanced color app bar.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public EnhancedColorAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // During super(), the overridden setSeparatorDrawable already ran with tintColor still 0.
        // The setTintColor call below re-tints those drawables with the attribute color.
        tintColor = 0;

        final TintAttrs tintAttrs = InstanceCache.getInstance(TintAttrs.class);
        final TypedArray a = context.obtainStyledAttributes(attrs, tintAttrs.getIndices());
        setTintColor(tintAttrs.getColor(a));
        a.recycle();
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        if (d == null) {
            super.setBackgroundDrawable(d);
            return;
        }
        // Wrapping every non-null background lets setTintColor cast getBackground() to
        // TintDrawable.
        if (!(d instanceof TintDrawable)) {
            d = new TintDrawable(d, tintColor);
        } else {
            final TintDrawable td = (TintDrawable) d;
            td.setTintColor(tintColor);
        }
        super.setBackgroundDrawable(d);
    }

    @Override
    void setSeparatorDrawable(Drawable d) {
        // Like setBackgroundDrawable, a null drawable (no separator) is passed on as it is.
        if (d != null && !(d instanceof TintDrawable)) {
            d = new TintDrawable(d, tintColor);
        } else if (d != null) {
            final TintDrawable td = (TintDrawable) d;
            td.setTintColor(tintColor);
        }
        super.setSeparatorDrawable(d);
    }

    /**
     * Sets the tint color.
     * 
     * @param color
     *            the new tint color
     */
    public void setTintColor(int color) {
        tintColor = color;

        // With neither a background nor a separator, only the stored color changes; drawables
        // set later pick up tintColor.
        if (getBackground() == null && getSeparatorDrawable() == null)
            return;

        TintDrawable td = (TintDrawable) getBackground();
        if (td != null)
            td.setTintColor(color);

        td = (TintDrawable) getSeparatorDrawable();
        if (td != null)
            td.setTintColor(color);

        invalidate();

        // Each separator child shows the shared separator drawable. With hardware acceleration,
        // invalidating the bar alone does not redraw them, so they are invalidated one by one.
        if (ViewHelper.isHoneycombOrLater() && ViewHelper.isViewHardwareAccelerated(this)) {
            View v;
            for (int i = 0, count = getChildCount(); i < count; i++) {
                v = getChildAt(i);
                if (v instanceof AppBarActions.ActionSeparator)
                    v.invalidate();
            }
        }
    }
}
