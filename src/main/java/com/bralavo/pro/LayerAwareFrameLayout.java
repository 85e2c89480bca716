/*
 * Prebuilds a hardware layer once after each size change on Honeycomb or later. onSizeChanged
 * posts a runnable that sets pendingLayerUpdate and invalidates; the next dispatchDraw sees the
 * flag, posts the layer build and clears the flag. setHardwareLayersEnabled only gates the
 * size-change step, so a flag that is already set still triggers one build.
 */
package com.bralavo.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

public class LayerAwareFrameLayout extends FrameLayout
{
    private boolean pendingLayerUpdate;
    private boolean hardwareLayersEnabled = true;

    public LayerAwareFrameLayout(Context context)
    {
        super(context);
    }

    /**
     * After a size change was seen, builds a hardware layer for this
     * view once and then resets the layer type to none.
     *
     * @param canvas The canvas to draw on
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        if (pendingLayerUpdate && ViewHelper.isHoneycombOrLater())
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Skipped when the view already uses a hardware layer, so a layer type set
                    // elsewhere is neither rebuilt nor reset to none.
                    if (ViewHelper.getLayerType(LayerAwareFrameLayout.this) != View.LAYER_TYPE_HARDWARE)
                    {
                        ViewHelper.setViewLayerType(LayerAwareFrameLayout.this, View.LAYER_TYPE_HARDWARE, null);
                        ViewHelper.buildViewLayer(LayerAwareFrameLayout.this);
                        ViewHelper.setViewLayerType(LayerAwareFrameLayout.this, View.LAYER_TYPE_NONE, null);
                    }
                }
            });

            pendingLayerUpdate = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if (ViewHelper.isHoneycombOrLater() && hardwareLayersEnabled)
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Set in a posted runnable, so the flag and the redraw it requests follow the
                    // size change on a later turn of the message loop.
                    pendingLayerUpdate = true;
                    invalidate();
                }
            });
        }
    }

    void setHardwareLayersEnabled(boolean enabled)
    {
        this.hardwareLayersEnabled = enabled;
    }
}
