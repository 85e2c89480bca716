/*
 * Wraps a ProgressBar's progress and indeterminate drawables so their layers can be tinted,
 * shimmered, reset and restarted, then puts the wrapped versions back into the bar. The
 * constructor wraps whatever drawables the bar already holds before applying colors from style
 * attributes, because every color and layer setter acts on wrapped layers that findLayerDrawable
 * locates inside the bar's current progress drawable. All drawable swaps go through the two silent
 * setters, which raise updatingDrawable around the ProgressBar call. The static tempBounds
 * rectangle is shared by every instance.
 */
package com.bralavo.pro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarHelper {

    public interface DrawableWrapperFactory {
        Drawable wrapDrawable(Drawable d);
    }
    public final Task helper = LibraryManager.getServices();

    /**
     * Scratch rectangle shared by all helpers; setProgressDrawable locks on it while carrying
     * bounds across a swap.
     */
    private final static Rect tempBounds = new Rect();

    private final ProgressBar progressBar;
    private final DrawableWrapperFactory drawableWrapper;
    private boolean updatingDrawable;

    public ProgressBarHelper(ProgressBar progressBar, AttributeSet attrs, int defStyle, DrawableWrapperFactory wrapper) {
        this.progressBar = progressBar;
        drawableWrapper = wrapper;

        // Wrapping must come before readStyleAttributes, since setLayerColor and
        // setIndeterminateColor only change drawables that are TintDrawable instances, which the
        // unwrapped originals may not be.
        setIndeterminateDrawable(progressBar.getIndeterminateDrawable());
        setProgressDrawable(progressBar.getProgressDrawable());
        readStyleAttributes(progressBar.getContext(), attrs, defStyle);
    }

    private void readStyleAttributes(Context context, AttributeSet attrs, int defStyle) {
        ProgressStyle progressStyle = InstanceCache.getInstance(ProgressStyle.class);
        // The attribute indices come from a shared ProgressStyle instance; the TypedArray is
        // recycled at the end, so nothing may read it after that.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, progressStyle.getIndices(), defStyle, 0);

        int baseColor = progressStyle.getBaseColor(typedArray);
        int secondaryColor = progressStyle.getPressedColor(typedArray);
        int indeterminateColor = progressStyle.getDisabledColor(typedArray);
        setLayerColor(android.R.id.progress, baseColor);                 // path
        setLayerColor(android.R.id.secondaryProgress, secondaryColor);   // backdrop
        setIndeterminateColor(indeterminateColor);
        typedArray.recycle();
    }

    /**
     * For a LayerDrawable each layer keeps its position, but only the progress and
     * secondaryProgress layers go through the wrapper factory, and only if they are not already
     * TintDrawable, so rewrapping a wrapped drawable leaves those layers alone. Any other drawable
     * becomes a TintDrawable directly, bypassing the factory.
     */
    private Drawable wrapProgressDrawable(Drawable d) {
        d.setCallback(null);
        if (d instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) d;
            int count = layerDrawable.getNumberOfLayers();
            Drawable[] layers = new Drawable[count];
            for (int i = 0; i < layers.length; i++) {
                int id = layerDrawable.getId(i);
                Drawable wrapped = layerDrawable.getDrawable(i);
                switch (id) {
                    case android.R.id.progress: // fall through
                    case android.R.id.secondaryProgress:
                        if (!(wrapped instanceof TintDrawable)) {
                            wrapped = drawableWrapper.wrapDrawable(wrapped);
                        }
                }
                layers[i] = wrapped;
            }
            LayerDrawable wrapper = new LayerDrawable(layers);
            // Ids are copied by index onto the new LayerDrawable so findDrawableByLayerId still
            // finds the progress layers; without them every layer setter would find nothing.
            for (int i = 0; i < layers.length; i++) {
                wrapper.setId(i, layerDrawable.getId(i));
            }
            return wrapper;
        } else {
            return new TintDrawable(d);
        }
    }

    /**
     * Animatable drawables are checked before the plain tint case, so they get an
     * AnimatableWrapper instead of a TintDrawable; null is returned unchanged.
     */
    private Drawable wrapIndeterminateDrawable(Drawable d) {
        if (d instanceof TintDrawable) {
            return d;
        } else if (d instanceof Animatable) {
            return new AnimatableWrapper(d);
        } else if (d != null) {
            return new TintDrawable(d);
        } else {
            return d;
        }
    }

    private void restartLayerAnimations() {
        Drawable progress = findLayerDrawable(android.R.id.progress);
        if (progress instanceof ShimmerDrawable) {
            ShimmerDrawable shimmer = (ShimmerDrawable) progress;
            shimmer.startAnimation();
        }
        progress = findLayerDrawable(android.R.id.secondaryProgress);
        if (progress instanceof ShimmerDrawable) {
            ShimmerDrawable shimmer = (ShimmerDrawable) progress;
            shimmer.startAnimation();
        }
    }

    private void stopIndeterminateAnimation(Drawable d) {
        if (d instanceof Resettable) {
            ((Resettable)d).reset();
        }
    }

    // The flag lets callers tell our own drawable swaps from external ones.
    private void setIndeterminateDrawableSilently(Drawable drawable) {
        updatingDrawable = true;
        progressBar.setIndeterminateDrawable(drawable);
        updatingDrawable = false;
    }

    private void setProgressDrawableSilently(Drawable d) {
        updatingDrawable = true;
        progressBar.setProgressDrawable(d);
        updatingDrawable = false;
    }

    /**
     * Like the other layer setters, this silently does nothing when the layer is missing or is not
     * of the needed wrapper type.
     */
    public void setLayerClipEnabled(int layerId, boolean clipEnabled) {
        Drawable d = findLayerDrawable(layerId);
        if (d instanceof ShimmerDrawable) {
            ShimmerDrawable shimmer = (ShimmerDrawable) d;
            shimmer.setClipEnabled(clipEnabled);
        }
    }

    /**
     * Has no effect unless the bar's indeterminate drawable is a TintDrawable.
     */
    public void setIndeterminateColor(int color) {
        Drawable indeterminate = progressBar.getIndeterminateDrawable();
        if (indeterminate instanceof TintDrawable) {
            TintDrawable tinted = (TintDrawable) indeterminate;
            tinted.setTintColor(color);
        }
    }

    /**
     * Resets the indeterminate drawable and both progress layers, each only if it implements
     * Resettable; a missing layer comes back as null and is skipped.
     */
    public void stopAnimations() {
        Drawable indeterminate = progressBar.getIndeterminateDrawable();
        stopIndeterminateAnimation(indeterminate);
        indeterminate = findLayerDrawable(android.R.id.progress);
        stopIndeterminateAnimation(indeterminate);
        indeterminate = findLayerDrawable(android.R.id.secondaryProgress);
        stopIndeterminateAnimation(indeterminate);
    }

    public void setLayerTint(int layerId, ColorStateList stateList) {
        Drawable l = findLayerDrawable(layerId);
        if (l instanceof TintDrawable) {
            TintDrawable tint = (TintDrawable) l;
            tint.setTintList(stateList);
        }
    }

    public void setLayerPatternOffset(int layerId, int offset) {
        Drawable l = findLayerDrawable(layerId);
        if (l instanceof ShimmerDrawable) {
            ShimmerDrawable shimmer = (ShimmerDrawable) l;
            shimmer.setShimmerOffset(offset);
        }
    }

    public void setLayerBitmap(int layerId, Bitmap bitmap, boolean animate, int offset) {
        Drawable l = findLayerDrawable(layerId);
        if (l instanceof ShimmerDrawable) {
            ShimmerDrawable shimmer = (ShimmerDrawable) l;
            shimmer.setShimmerBitmap(bitmap, offset);
            shimmer.setAnimating(animate);
        }
    }

    /**
     * A null drawable is installed as is, skipping wrapping and the bounds and level carry-over.
     */
    public void setProgressDrawable(Drawable drawable) {
        if (drawable == null) {
            setProgressDrawableSilently(drawable);
            return;
        }
        // Locked because tempBounds is static and shared by every helper.
        synchronized (tempBounds) {
            Drawable old = progressBar.getProgressDrawable();
            Rect oldBounds = tempBounds;
            // Cleared first so that with no old drawable the rectangle stays empty and the bounds
            // step below is skipped.
            oldBounds.setEmpty();
            if (old != null) {
                old.copyBounds(oldBounds);
            }
            // Levels are read now, while findLayerDrawable still sees the old drawable; a progress
            // layer at level 5000 of 10000 is set back to 5000 on the new layer after the swap, so
            // the visible fill does not jump.
            Drawable pathDrawable = findLayerDrawable(android.R.id.progress);
            int pathLevel = pathDrawable != null ? pathDrawable.getLevel() : 0;
            Drawable backdropDrawable = findLayerDrawable(android.R.id.secondaryProgress);
            int backdropLevel = backdropDrawable != null ? backdropDrawable.getLevel() : 0;
            setProgressDrawableSilently(wrapProgressDrawable(drawable));
            drawable = progressBar.getProgressDrawable();
            if (drawable != null && !oldBounds.isEmpty()) {
                drawable.setBounds(oldBounds);
            }
            pathDrawable = findLayerDrawable(android.R.id.progress);
            if (pathDrawable != null) {
                pathDrawable.setLevel(pathLevel);
            }
            backdropDrawable = findLayerDrawable(android.R.id.secondaryProgress);
            if (backdropDrawable != null) {
                backdropDrawable.setLevel(backdropLevel);
            }
        }
    }

    /**
     * Returns null when the progress drawable is not a LayerDrawable or has no layer with that id.
     */
    Drawable findLayerDrawable(int layerId) {
        Drawable drawable = progressBar.getProgressDrawable();
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            return layerDrawable.findDrawableByLayerId(layerId);
        }
        return null;
    }

    public void restartAnimations() {
        restartLayerAnimations();
    }

    /**
     * The color goes to setLayerTint as a single-color ColorStateList and is then also set as the
     * plain tint color on the same layer.
     */
    public void setLayerColor(int layerId, int color) {
        ColorStateList stateList = ColorStateList.valueOf(color);
        setLayerTint(layerId, stateList);

        Drawable progress = findLayerDrawable(layerId);
        if (progress instanceof TintDrawable) {
            TintDrawable tinted = (TintDrawable) progress;
            tinted.setTintColor(color);
        }
    }

    public boolean isLayerClipEnabled(int layerId) {
        Drawable progress = findLayerDrawable(layerId);
        if (progress instanceof ShimmerDrawable) {
            ShimmerDrawable shimmer = (ShimmerDrawable) progress;
            return shimmer.isClipEnabled();
        }
        return false;
    }

    public void setIndeterminateDrawable(Drawable drawable) {
        if (drawable == null) {
            setIndeterminateDrawableSilently(drawable);
            return;
        }
        // The outgoing drawable's bounds are copied onto the new one before wrapping so it draws
        // in the same area; passing the drawable already installed skips the copy.
        Drawable oldDrawable = progressBar.getIndeterminateDrawable();
        if (oldDrawable != null && oldDrawable != drawable) {
            Rect r = tempBounds;
            oldDrawable.copyBounds(r);
            drawable.setBounds(r);
        }
        setIndeterminateDrawableSilently(wrapIndeterminateDrawable(drawable));
    }

    /**
     * True while a silent setter is inside its ProgressBar call.
     */
    public boolean isUpdating() {
        return updatingDrawable;
    }
}
