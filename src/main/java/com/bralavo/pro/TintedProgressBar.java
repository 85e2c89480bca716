package com.bralavo.pro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Progress bar whose drawables, colors and patterns are styled through a
 * helper.
 */
public abstract class TintedProgressBar extends ProgressBar {

    protected final ProgressBarHelper styler;

    public TintedProgressBar(final Context context) {
        this(context, null);
    }

    public TintedProgressBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public TintedProgressBar(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        styler = new ProgressBarHelper(this, attrs, defStyle,
                createDrawableFactory());
    }

    /**
     * ProgressBar's constructor sets its drawables before styler is assigned, so styler can still
     * be null here. While the helper is updating, it sets the platform drawable itself, and these
     * calls must not route back into it.
     */
    private boolean usesPlatformDrawable() {
        return styler == null || styler.isUpdating();
    }

    /**
     * Called from the constructor, so an override must not rely on subclass fields. Every drawable
     * the helper wraps becomes a ShimmerDrawable.
     */
    protected ProgressBarHelper.DrawableWrapperFactory createDrawableFactory() {
        return new ProgressBarHelper.DrawableWrapperFactory() {
            @Override
            public Drawable wrapDrawable(final Drawable drawable) {
                return new ShimmerDrawable(drawable);
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Animations run only while the bar is attached.
        styler.restartAnimations();
    }

    /**
     * Stops the helper's animations.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        styler.stopAnimations();
    }
    
    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        styler.helper.stopAnimations();
    }

    @Override
    public void setIndeterminateDrawable(final Drawable dr) {
        if (usesPlatformDrawable())
            super.setIndeterminateDrawable(dr);
        else
            styler.setIndeterminateDrawable(dr);
    }

    /**
     * Sets the color of the indeterminate progress drawable.
     * 
     * @param color An ARGB color.
     */
    public void setIndeterminateProgressColor(final int color) {
        styler.setIndeterminateColor(color);
    }

    /**
     * Sets the color of the progress layer.
     * 
     * @param color An ARGB color.
     */
    public void setProgressColor(final int color) {
        styler.setLayerColor(android.R.id.progress, color);
    }

    /**
     * Sets the colors of the progress layer.
     * 
     * @param colors A list of ARGB colors.
     */
    public void setProgressColor(final ColorStateList colors) {
        styler.setLayerTint(android.R.id.progress, colors);
    }

    @Override
    public void setProgressDrawable(final Drawable d) {
        if (usesPlatformDrawable())
            super.setProgressDrawable(d);
        else
            styler.setProgressDrawable(d);
    }

    /**
     * Sets the pattern offset of the progress layer.
     * 
     * @param xOffset The horizontal offset.
     */
    public void setProgressPatternOffset(final int xOffset) {
        styler.setLayerPatternOffset(android.R.id.progress, xOffset);
    }

    /**
     * Sets a pattern overlay on the progress layer.
     * 
     * @param pattern An image to draw over the progress bar.
     * @param infinite Whether the pattern is repeated.
     */
    public void setProgressPatternOverlay(final Bitmap pattern,
            final boolean infinite) {
        // Uses overlay mode 0.
        setProgressPatternOverlay(pattern, infinite, 0);
    }
    
    /**
     * Sets a pattern overlay on the progress layer.
     * 
     * @param pattern An image to draw over the progress bar.
     * @param infinite Whether the pattern is repeated.
     * @param overlayMode Flags for the overlay.
     */
    public void setProgressPatternOverlay(final Bitmap pattern,
            final boolean infinite, final int overlayMode) {
        styler.setLayerBitmap(android.R.id.progress, pattern, infinite,
                overlayMode);
    }

    /**
     * Sets the color of the secondary progress layer.
     * 
     * @param color An ARGB color.
     */
    public void setSecondaryProgressColor(final int color) {
        styler.setLayerColor(android.R.id.secondaryProgress, color);
    }

    /**
     * Sets the colors of the secondary progress layer.
     * 
     * @param colors A list of ARGB colors.
     */
    public void setSecondaryProgressColor(final ColorStateList colors) {
        styler.setLayerTint(android.R.id.secondaryProgress, colors);
    }

    /**
     * Sets the pattern offset of the secondary progress layer.
     * 
     * @param xOffset The horizontal offset.
     */
    public void setSecondaryProgressPatternOffset(final int xOffset) {
        styler.setLayerPatternOffset(android.R.id.secondaryProgress, xOffset);
    }

    /**
     * Sets a pattern overlay on the secondary progress layer.
     * 
     * @param pattern An image to draw over the progress bar.
     * @param infinite Whether the pattern is repeated.
     */
    public void setSecondaryProgressPatternOverlay(final Bitmap pattern,
            final boolean infinite) {
        setSecondaryProgressPatternOverlay(pattern, infinite, 0);
    }
    
    /**
     * Sets a pattern overlay on the secondary progress layer.
     * 
     * @param pattern An image to draw over the progress bar.
     * @param infinite Whether the pattern is repeated.
     * @param overlayMode Flags for the overlay.
     */
    public void setSecondaryProgressPatternOverlay(final Bitmap pattern,
            final boolean infinite, final int overlayMode) {
        styler.setLayerBitmap(android.R.id.secondaryProgress, pattern, infinite,
                overlayMode);
    }
    
    @Override
    public void setVisibility(final int visibility) {
        // An unchanged visibility returns early, so animations are not restarted or stopped again.
        if (getVisibility() == visibility)
            return;
        super.setVisibility(visibility);
        // Only VISIBLE restarts animations. INVISIBLE and GONE both stop them.
        if (visibility == View.VISIBLE)
            styler.restartAnimations();
        else
            styler.stopAnimations();
    }
}
