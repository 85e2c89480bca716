/*
 * A horizontal LinearLayout that accepts only wheel spinner children and paints a casing drawable
 * over them. The casing comes from styled attributes at construction or later from
 * setCasingDrawable. When the casing is a nine-patch, its padding becomes the layout padding,
 * which insets the wheels inside the frame. Bounds are set lazily: onSizeChanged and
 * setCasingDrawable raise needsBoundsUpdate, and dispatchDraw applies it just before drawing the
 * casing after the children. Attaching and detaching wire the drawable's callback, and
 * verifyDrawable accepts it, so the casing's own invalidations redraw this view.
 */
package com.bralavo.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralavo.interfaces.WheelInterfaces;
import com.bralavo.pro.BackgroundAttributes;
import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.PackedStringCodec;
import com.bralavo.pro.ResourceIds;

public class WheelContainer extends LinearLayout implements WheelInterfaces.Views.WheelContainerInterface {
    /**
     * Default style resource for obtainStyledAttributes, used when neither the XML attributes nor
     * defStyle supply a background.
     */
    private static final int defStyleRes = DisplayUtils.getStyleResourceId(ResourceIds.ColorIds.wheelContainer);
    private static final String addViewErrorMessage = PackedStringCodec.decode(
            new long[]{2172325360344763065L, 5807989849050025484L, -568680726346567673L, 1948073797930939744L,
                    -5987879343299393451L});
    /**
     * Drawn after the children in dispatchDraw, so it overlays them as a frame rather than sitting
     * behind them.
     */
    private Drawable casingDrawable;
    /**
     * The casing read in the constructor gets no bounds until onSizeChanged sets this flag.
     */
    private boolean needsBoundsUpdate = false;

    public WheelContainer(Context ctx) {
        this(ctx, null);
    }

    public WheelContainer(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    /**
     * defStyle reaches only obtainStyledAttributes; the superclass constructor receives just ctx
     * and attrs.
     */
    public WheelContainer(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs);
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        BackgroundAttributes backgroundAttributes = InstanceCache.getInstance(BackgroundAttributes.class);
        TypedArray a = ctx.obtainStyledAttributes(attrs, backgroundAttributes.getIndices(), defStyle, defStyleRes);

        casingDrawable = backgroundAttributes.getBackground(a);
        // Only nine-patch casings change the padding. For example, a nine-patch padding of
        // 12,8,12,8 insets the children by 12 px on the left and right and 8 px on the top and
        // bottom.
        if ((casingDrawable != null) && (casingDrawable instanceof NinePatchDrawable)) {
            Rect rect = new Rect();
            ((NinePatchDrawable) casingDrawable).getPadding(rect);
            setPadding(rect.left, rect.top, rect.right, rect.bottom);
        }

        // The drawable has already been pulled out, so the TypedArray can be recycled here.
        a.recycle();
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's other addView overloads, XML inflation among them, all end in this one, so
        // every path rejects non-spinner children.
        if (!(view instanceof WheelInterfaces.Views.WheelSpinnerInterface)) {
            throw new IllegalStateException(addViewErrorMessage);
        }

        super.addView(view, index, params);
    }

    public void addWheel(WheelInterfaces.Views.WheelSpinnerInterface wheel, int index, ViewGroup.LayoutParams params) {
        // A null wheel returns quietly instead of reaching addView and its exception.
        if (wheel == null) return;

        addView(wheel.asView(), index, params);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are painted first so the casing lands on top of them.
        super.dispatchDraw(canvas);

        if (casingDrawable != null) {
            if (needsBoundsUpdate) {
                // The bounds span the full view, padding included, so the nine-patch frame
                // surrounds the padded area the wheels sit in.
                casingDrawable.setBounds(0, 0, getWidth(), getHeight());
                needsBoundsUpdate = false;
            }
            casingDrawable.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The callback lets the drawable request redraws. It is cleared on detach so the drawable
        // stops pointing at this view.
        if (casingDrawable != null) casingDrawable.setCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (casingDrawable != null) casingDrawable.setCallback(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsBoundsUpdate = true;
    }

    @Override
    public void setCasingDrawable(int drawableId) {
        setCasingDrawable(getContext().getResources().getDrawable(drawableId));
    }

    @Override
    public void setCasingDrawable(Drawable drawable) {
        casingDrawable = drawable;
        // The new drawable is sized on its first draw, as after a size change.
        needsBoundsUpdate = true;
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this match, invalidateDrawable calls from the casing would be ignored even
        // though the callback is set.
        return (who == casingDrawable) || super.verifyDrawable(who);
    }
}
