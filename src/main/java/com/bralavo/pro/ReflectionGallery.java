/*
 * Shows adapter items in a gallery where each item view sits inside a ReflectionLayout, with a
 * per-child transform that subclasses supply through applyReflectionTransform. The caller's
 * adapter is wrapped: the wrapper's getView puts each item into a layout and records it in a
 * recycle bin keyed by view type and position. When the gallery detaches children, the bin moves
 * them from its active set to its scrap set. The bin then tells the gallery, which cancels their
 * pending image loads. Items from a UrlImageAdapter get their images through a UrlImageLoader
 * whose callbacks forward to that adapter and redraw. The bin exists only while the gallery is
 * attached, and touch scrolling can be turned off or fling speed capped.
 */
package com.bralavo.pro;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.bralavo.cache.UrlImageCache;
import com.bralavo.interfaces.GalleryFlowInterfaces;
import com.bralavo.interfaces.WrapperViewInterface;
import com.bralavo.widget.adapters.UrlImageAdapter;
import com.bralavo.widget.layouts.ReflectionLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery view supporting reflections, 3D transformations, and touch
 * enhancements
 * 
 */
public abstract class ReflectionGallery extends Gallery implements
        AbsListView.RecyclerListener, GalleryFlowInterfaces.GalleryFlowViewInterface {

    /**
     * Holds item layouts for reuse in two tiers per view type, each a SparseArray keyed by adapter
     * position: active views are ones handed out by getView, scrap views are ones the gallery has
     * since detached. The array index is the wrapped adapter's view type, so types must lie in 0
     * to viewTypeCount - 1.
     */
    public class RecycleBin {
        private SparseArray<View>[] activeViews;
        public AbsListView.RecyclerListener recyclerListener;

        private SparseArray<View>[] scrapViews;

        /**
         * Each type needs its own pair of arrays, so a count below one is rejected.
         */
        public RecycleBin(final int viewTypeCount) {
            if (viewTypeCount < 1)
                throw new IllegalArgumentException(
                        "Can't have a viewTypeCount < 1");
            setViewTypeCount(viewTypeCount);
        }

        /**
         * Removes every stored view from the gallery through the silent path, since
         * removeDetachedView is otherwise ignored here, and reports each to the listener so its
         * image load is cancelled, then empties the array; a null or empty array set is a no-op.
         */
        private void clearArrays(final SparseArray<View>[] arrays) {
            if (arrays == null || arrays.length == 0)
                return;
            for (final SparseArray<View> array : arrays) {
                final int count = array.size();
                View view = null;
                for (int i = 0; i < count; i++) {
                    view = array.valueAt(i);
                    if (view != null) {
                        removeDetachedSilently(view, true);
                        if (recyclerListener != null)
                            recyclerListener.onMovedToScrapHeap(view);
                    }
                }
                array.clear();
            }
        }

        /**
         * An active view stored for the same position wins and is taken out; otherwise a scrap
         * view for that exact position is taken, so reuse only happens when the same position
         * comes back. Only in this second case are far-off active views moved to scrap.
         */
        public View getScrapView(final int type, final int position) {
            View result = activeViews[type].get(position);
            if (result != null)
                activeViews[type].delete(position);
            else {
                result = scrapViews[type].get(position);
                if (result != null)
                    scrapViews[type].remove(position);
                pruneOffscreen(type, position, getFirstVisiblePosition(),
                        getLastVisiblePosition());
            }
            return result;
        }

        public void clearAll() {
            clearArrays(activeViews);
            clearArrays(scrapViews);
        }

        /**
         * Any stored views are cleared first, then one empty active and one empty scrap array are
         * allocated per type; no position entries carry over.
         */
        public void setViewTypeCount(final int viewTypeCount) {
            if (activeViews != null || scrapViews != null)
                clearAll();
            activeViews = new SparseArray[viewTypeCount];
            scrapViews = new SparseArray[viewTypeCount];
            for (int i = 0; i < viewTypeCount; i++) {
                activeViews[i] = new SparseArray<View>();
                scrapViews[i] = new SparseArray<View>();
            }
        }

        /**
         * Picks a side from where the requested position lies: past the last visible one, active
         * entries more than one before the first visible are recycled; before the first visible
         * one, entries more than one past the last are. With first 5 and last 9, requesting 10
         * recycles key 3 but keeps 4, requesting 4 recycles 11 but keeps 10, and requesting 7
         * recycles nothing.
         */
        public void pruneOffscreen(final int type, final int visiblePosition,
                final int firstVisible, final int lastVisible) {
            final SparseArray<View> active = activeViews[type];
            final int count = active.size();
            int key = 0;
            View view = null;
            boolean remove = false;
            // Backwards, because recycleView takes the entry out of this array.
            for (int i = count - 1; i >= 0; i--) {
                key = active.keyAt(i);
                if (visiblePosition > lastVisible)
                    remove = key < firstVisible - 1;
                else
                    remove = visiblePosition < firstVisible
                            && key > lastVisible + 1;
                if (remove) {
                    view = active.valueAt(i);
                    recycleView(view);
                }
            }
        }

        /**
         * Stores into the active set. A layout only reaches scrap through recycleView.
         */
        public void storeActiveView(final int type, final int position,
                final View view) {
            // A later store for the same type and position replaces the earlier view without
            // recycling it.
            activeViews[type].put(position, view);
        }

        /**
         * Scans the active arrays in type order to learn the view's type and position; the first
         * hit is moved to scrap under the same key, and a view found nowhere stays where it is.
         * The listener is told only when the view has no parent, whether or not it was found.
         */
        public void recycleView(final View view) {
            if (view == null)
                return;
            int position = -1;
            int type = -1;
            {
                int i = 0, index = 0;
                int count = activeViews.length;
                SparseArray<View> array;
                while (i < count) {
                    array = activeViews[i];
                    index = array.indexOfValue(view);
                    if (index >= 0) {
                        type = i;
                        position = array.keyAt(index);
                        break;
                    }
                    else
                        i++;
                }
            }
            if (type >= 0 && position >= 0) {
                // move the view from the active views to the scrap views
                scrapViews[type].put(position, view);
                activeViews[type].remove(position);
            }
            if (recyclerListener != null && view.getParent() == null)
                recyclerListener.onMovedToScrapHeap(view);
        }
    }

    /**
     * An adapter wrapper for the image gallery which creates reflections for
     * the views associated with items in the gallery.
     * 
     */
    class ReflectionAdapterWrapper extends SpinnerAdapterWrapper {

        public ReflectionAdapterWrapper(final SpinnerAdapter adapter) {
            super(adapter);
        }

        /**
         * Resizes the bin to the new adapter's view type count, which also drops every layout kept
         * for the previous adapter; a null adapter leaves the bin as it is.
         */
        @Override
        public void setWrappedAdapter(final SpinnerAdapter adapter) {
            super.setWrappedAdapter(adapter);
            if (adapter == null)
                return;
            final int count = getWrappedAdapter()
                    .getViewTypeCount();
            ensureRecycleBin(count);
        }

        @Override
        protected DataSetObserver createDataSetObserver() {
            // Forwards both events from the wrapped adapter to the gallery; invalidation also
            // empties the recycle bin, whose position keys no longer match the data.
            return new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                    if (recycleBin != null)
                        recycleBin.clearAll();
                }
            };
        }

        /**
         * Decides whether item views and image load callbacks go through the image loader.
         */
        boolean usesImageAdapter() {
            return getWrappedAdapter() instanceof UrlImageAdapter;
        }

        @Override
        public int getItemViewType(final int position) {
            // -1 is the value of Adapter.IGNORE_ITEM_VIEW_TYPE; with the single type from
            // getViewTypeCount, reuse by type is left to this class's bin, which uses the wrapped
            // adapter's own types.
            return -1;
        }

        @Override
        public View getView(final int position, final View convertView,
                final ViewGroup parent) {
            ReflectionLayout layout;
            // The wrapped adapter's type selects the bin array, so it must be below the count
            // given to ensureRecycleBin.
            final int type = getWrappedAdapter()
                    .getItemViewType(position);
            // A convertView or a view from the bin must be a ReflectionLayout for the cast below,
            // which holds since this method only returns those.
            View existingLayout = convertView;
            if (existingLayout == null) {
                if (recycleBin == null)
                    ensureRecycleBin(getWrappedAdapter()
                            .getViewTypeCount());
                // The bin is created lazily here because onDetachedFromWindow discards it.
                existingLayout = recycleBin.getScrapView(type, position);
            }
            if (existingLayout == null) {
                // Reflection settings are copied only when a layout is created; a reused layout
                // keeps the values it was built with.
                layout = new ReflectionLayout(getContext());
                layout.setReflected(reflected);
                layout.setReflectionStrength(reflectionStrength);
                layout.setReflectionHeightFactor(reflectionHeightFactor);
                layout.setFloorGap(floorGap);
            }
            else
                layout = (ReflectionLayout) existingLayout;
            View child = layout.getChildAt(0);
            // The layout's first child goes back to the adapter as its convertView, and whatever
            // comes back takes that child's place; image adapters are served through the loader so
            // loads can be tracked and cancelled per view.
            ViewGeometry.replaceView(layout, child, usesImageAdapter() ? imageLoader
                    .getImageView(
                            (UrlImageAdapter) getWrappedAdapter(), position,
                            child, null) : getWrappedAdapter()
                    .getView(position, child, null));
            // Recording the layout as active lets a later detach move it to scrap, and lets
            // getScrapView hand it back when the same position is asked for again.
            recycleBin.storeActiveView(type, position, layout);
            return layout;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }
    }

    /**
     * Horizontal center of the padded content area, refreshed on each size change, for subclasses'
     * transforms.
     */
    protected int centerX;

    /**
     * Available to subclasses for building 3D child transforms.
     */
    protected Camera camera = new Camera();
    private int effectType;
    private float effectStrength;
    private boolean reflected;
    private float reflectionStrength;
    private float reflectionHeightFactor;
    private int floorGap;
    /**
     * Advanced once per dispatchDraw, before the children are drawn.
     */
    private final Task frameTicker = LibraryManager.getServices();

    private RecycleBin recycleBin;

    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private AdapterView.OnItemSelectedListener itemSelectedListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private ReflectionAdapterWrapper adapterWrapper;
    private final UrlImageLoader imageLoader;
    private boolean scrollingDisabled;
    /**
     * Set only inside removeDetachedSilently; while false, removeDetachedView calls on this
     * gallery are ignored.
     */
    private boolean removingDetached = false;

    /**
     * Scratch list reused by detachViewsFromParent to keep hold of children across the base
     * detach.
     */
    protected final List<View> childViews = new ArrayList<View>();

    /**
     * Zero or less leaves fling speed unclamped.
     */
    private float maxFlingVelocity;

    public ReflectionGallery(final Context context) {
        this(context, null);
    }

    public ReflectionGallery(final Context context,
            final AttributeSet attrs) {
        this(context, attrs, android.R.attr.galleryStyle);
    }

    public ReflectionGallery(final Context context,
            final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Makes the gallery ask getChildStaticTransformation for each child, which is where
        // subclasses apply their effect.
        setStaticTransformationsEnabled(true);
        maxFlingVelocity = 0;
        // The loader exists before the style attributes are read; its callbacks read
        // adapterWrapper when they fire, so events arriving before setAdapter are dropped.
        imageLoader = new UrlImageLoader(createLoadListener());
        readStyleAttributes(context, attrs, defStyle);
    }

    private ImageLoader.ImageListener createLoadListener() {
        // Each callback hands the result to the wrapped UrlImageAdapter only when there is a view
        // and the wrapper serves an image adapter, then invalidates so the new state is drawn;
        // otherwise the event is dropped.
        return new ImageLoader.ImageListener() {

            @Override
            public void error(final int reply, final View view,
                    final String url, final int token, final Exception error) {
                if (view != null && adapterWrapper != null &&
                        adapterWrapper.usesImageAdapter()) {
                    final UrlImageAdapter adapter =
                            (UrlImageAdapter) adapterWrapper
                                    .getWrappedAdapter();
                    if (adapter != null) {
                        adapter.onImageFail(reply, view, url, token, error);
                        invalidate();
                    }
                }
            }

            @Override
            public void loading(final int reply, final View view,
                    final String url, final int token) {
                if (view != null && adapterWrapper != null &&
                        adapterWrapper.usesImageAdapter()) {
                    final UrlImageAdapter adapter =
                            (UrlImageAdapter) adapterWrapper
                                    .getWrappedAdapter();
                    if (adapter != null) {
                        adapter.onWaitingForImage(reply, view, url, token);
                        invalidate();
                    }
                }
            }

            @Override
            public void ready(final int reply, final View view,
                    final String url, final int token, final Bitmap image) {
                if (view != null && adapterWrapper != null &&
                        adapterWrapper.usesImageAdapter()) {
                    final UrlImageAdapter adapter =
                            (UrlImageAdapter) adapterWrapper
                                    .getWrappedAdapter();
                    if (adapter != null) {
                        adapter.onImageReady(reply, view, url, token, image);
                        invalidate();
                    }
                }
            }
        };
    }

    /**
     * Builds the bin or resets the existing one to the new type count, discarding stored layouts,
     * and makes the gallery its listener so scrapped views get their image loads cancelled.
     */
    private void ensureRecycleBin(final int count) {
        if (recycleBin == null)
            recycleBin = new RecycleBin(count);
        else
            recycleBin.setViewTypeCount(count);
        recycleBin.recyclerListener = this;
    }

    /**
     * Raises the flag around the call so the removeDetachedView override lets it through, and
     * lowers it again afterwards.
     */
    private void removeDetachedSilently(final View view, final boolean animate) {
        removingDetached = true;
        removeDetachedView(view, animate);
        removingDetached = false;
    }

    private int getCenterOfGalleryFlow() {
        // Example: width 500 with left padding 20 and right padding 40 gives 440 / 2 + 20 = 240.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
                + getPaddingLeft();
    }

    /**
     * Each value read from the styled attributes goes through its setter, so the two reflection
     * values are clamped to 0..1 here too; the TypedArray is recycled once read.
     */
    public void readStyleAttributes(final Context context, final AttributeSet attrs,
            final int defStyle) {
        final GalleryStyleAttrs styles = InstanceCache
                .getInstance(GalleryStyleAttrs.class);
        TypedArray ta = context.obtainStyledAttributes(attrs, styles.getIndices(), defStyle, 0);
        setEffectType(styles.getBehavior(ta));
        setEffectStrength(styles.getMinRatio(ta));
        setReflected(styles.isClickable(ta));
        setFloorGap(styles.getMinSize(ta));
        setReflectionStrength(styles.getRatio(ta));
        setReflectionHeightFactor(styles.getMaxRatio(ta));
        ta.recycle();
    }

    /**
     * Called for every child with a cleared matrix transformation, which implementations fill in
     * for the given layout.
     */
    protected abstract void applyReflectionTransform(final ReflectionLayout layout,
            final Transformation transform);

    @Override
    protected void detachViewFromParent(final View child) {
        // After the base detach, the child moves from the active to the scrap set if the bin holds
        // it.
        super.detachViewFromParent(child);
        if (recycleBin != null)
            recycleBin.recycleView(child);
    }

    @Override
    public void detachViewsFromParent(final int first, final int count) {
        final int childCount = getChildCount();
        if (childCount == 0 || recycleBin == null)
            super.detachViewsFromParent(first, count);
        else {
            // Children are captured before the base call, which shifts later children down. The
            // end is clamped to the child count: with 5 children, first 3 and count 4, children 3
            // and 4 are recycled.
            final int limit = Math.min(childCount, first + count);
            childViews.clear();
            for (int i = first; i < limit; i++)
                childViews.add(getChildAt(i));
            super.detachViewsFromParent(first, count);
            if (recycleBin != null) {
                for (int i = 0, n = childViews.size(); i < n; i++)
                    recycleBin.recycleView(childViews.get(i));
            }
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        frameTicker.advance();
        super.dispatchDraw(canvas);
    }

    @Override
    public SpinnerAdapter getAdapter() {
        // Callers get their own adapter rather than the wrapper; before any adapter is set, the
        // base value is returned.
        if (adapterWrapper != null)
            return adapterWrapper.getWrappedAdapter();
        else
            return super.getAdapter();
    }

    @Override
    public View getChildAt(final int index) {
        // Out-of-range indexes yield null instead of reaching the base lookup.
        if (index < 0 || index >= getChildCount())
            return null;
        return super.getChildAt(index);
    }

    @Override
    protected int getChildDrawingOrder(final int childCount, final int i) {
        // Draws the selected child last so it sits on top. With 5 children and the selection at
        // index 2, draw steps 2, 3 and 4 draw children 4, 3 and 2; earlier steps use the base
        // order. With no selected child on screen the order is unchanged.
        final int selectedIndex = indexOfChild(getSelectedView());
        if (selectedIndex < 0)
            return i;
        if (i >= selectedIndex)
            return childCount - 1 - (i - selectedIndex);
        else
            return super.getChildDrawingOrder(childCount, i);
    }

    @Override
    protected boolean getChildStaticTransformation(final View child,
            final Transformation transform) {
        // The cast holds because every child comes from the wrapper's getView; returning true
        // makes the gallery apply the transform.
        transform.clear();
        transform.setTransformationType(Transformation.TYPE_MATRIX);
        applyReflectionTransform((ReflectionLayout) child, transform);
        return true;
    }

    /**
     * @return the strength of the effect used on items in the gallery
     */
    public float getEffectStrength() {
        return effectStrength;
    }

    public int getEffectType() {
        return effectType;
    }

    public int getFloorGap() {
        return floorGap;
    }

    @Override
    public UrlImageCache getImageCache() {
        return imageLoader.getImageLoader().getCache();
    }

    public float getReflectionHeightFactor() {
        return reflectionHeightFactor;
    }

    public float getReflectionStrength() {
        return reflectionStrength;
    }

    @Override
    public View getSelectedWrappedView() {
        // Unwraps the selected layout so callers see the adapter's own view.
        final View view = getSelectedView();
        return view instanceof WrapperViewInterface ? ((WrapperViewInterface)
                view).getWrappedView() : view;
    }

    public boolean isReflected() {
        return reflected;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow stops observing the adapter; attached again, the gallery observes it
        // again.
        if (adapterWrapper != null)
            adapterWrapper.registerObserver();
    }

    @Override
    public void onDetachedFromWindow() {
        // The bin is dropped, not only emptied, so getView builds a new one on next use; pending
        // image loads are cancelled as well.
        super.onDetachedFromWindow();
        if (recycleBin != null) {
            recycleBin.clearAll();
            recycleBin = null;
        }
        if (adapterWrapper != null)
            adapterWrapper.unregisterObserver();
        if (imageLoader != null)
            imageLoader.cancelAll();
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        // With scrolling disabled, a touch that misses the selected item is refused before it
        // reaches the base gallery. That includes empty space, where pointToPosition reports no
        // position.
        if (scrollingDisabled && pointToPosition((int) e.getX(), (int) e.getY())
                != getSelectedItemPosition())
            return false;
        return super.onDown(e);
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, float velocityX,
            final float velocityY) {
        // Returning true claims the fling while doing nothing.
        if (scrollingDisabled)
            return true;
        // Only the horizontal speed is limited: with a limit of 2000, -3500 becomes -2000.
        if (maxFlingVelocity > 0.f)
            velocityX = MathUtils.clampFloat(velocityX, -maxFlingVelocity,
                    maxFlingVelocity);
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onMovedToScrapHeap(final View view) {
        if (adapterWrapper == null)
            return;
        // The load is cancelled on the view inside the reflection layout, the one the loader was
        // given in getView, so a reused layout gets no image meant for its old position.
        if (adapterWrapper.usesImageAdapter()) {
            final View imageView = (view instanceof ReflectionLayout)
                    ? ((ReflectionLayout) view).getChildAt(0) : view;
            imageLoader.cancelView(imageView);
        }
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
            final float distanceY) {
        // As in onFling, the scroll is claimed without moving anything.
        if (scrollingDisabled)
            return true;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Recomputed from the new width and padding on each size change.
        centerX = getCenterOfGalleryFlow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void removeDetachedView(final View child, final boolean animate) {
        // Only requests made through removeDetachedSilently go through; all others are ignored.
        if (removingDetached)
            super.removeDetachedView(child, animate);
    }

    /**
     * Sets the strength of the effect used on items in this gallery.
     * 
     * @param strength strength of the effect
     */
    public void setEffectStrength(final float strength) {
        this.effectStrength = strength;
    }

    /**
     * Sets the effect type used for this gallery
     * 
     * @param effectType the effect type
     */
    public void setEffectType(final int effectType) {
        this.effectType = effectType;
    }

    /**
     * Sets the floor gap given to the reflection layouts of the items
     * 
     * @param distance the floor gap
     */
    public void setFloorGap(final int distance) {
        this.floorGap = distance;
    }

    @Override
    public void setImageCache(final UrlImageCache cache) {
        imageLoader.getImageLoader().setCache(cache);
    }

    @Override
    public void setMaxFlingVelocity(final float px) {
        maxFlingVelocity = px;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.itemClickListener = listener;
        // The listener is kept in a field and called through a wrapper that unwraps
        // WrapperViewInterface views, so callers receive the adapter's view; a null listener
        // clears the base one.
        super.setOnItemClickListener(listener != null
                ? new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, View view,
                            final int position, final long id) {
                        if (view instanceof WrapperViewInterface)
                            view = ((WrapperViewInterface) view).getWrappedView();
                        itemClickListener.onItemClick(parent, view, position, id);
                    }

                } : null);
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
        // Same unwrapping as the click listener, with the listener's return value passed through.
        super.setOnItemLongClickListener(listener != null
                ? new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(final AdapterView<?> parent,
                            View view, final int position,
                            final long id) {
                        if (view instanceof WrapperViewInterface)
                            view = ((WrapperViewInterface) view).getWrappedView();
                        return itemLongClickListener.onItemLongClick(parent, view,
                                position, id);
                    }
                } : null);
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
        // Same unwrapping for selection; onNothingSelected has no view and is forwarded as is.
        super.setOnItemSelectedListener(listener != null
                ? new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent, View view,
                            final int position, final long id) {
                        if (view instanceof WrapperViewInterface)
                            view = ((WrapperViewInterface) view).getWrappedView();
                        itemSelectedListener.onItemSelected(parent, view, position, id);
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {
                        itemSelectedListener.onNothingSelected(parent);
                    }
                } : null);
    }

    public void setReflected(final boolean reflection) {
        this.reflected = reflection;
    }

    public void setReflectionHeightFactor(final float factor) {
        // Example: 1.4 is stored as 1 and -0.2 as 0.
        this.reflectionHeightFactor = MathUtils.clampFloat(factor, 0, 1);
    }

    public void setReflectionStrength(final float strength) {
        this.reflectionStrength = MathUtils.clampFloat(strength, 0, 1);
    }

    @Override
    public void setScrollingEnabled(final boolean enable) {
        // Stored inverted so the default false means scrolling is on.
        this.scrollingDisabled = !enable;
    }

    @Override
    public void setAdapter(final SpinnerAdapter adapter) {
        // The wrapper is reused across adapters. Swapping the wrapped adapter resets the recycle
        // bin. A null adapter clears the gallery: the base gallery, which counts the items through
        // getAdapter, lets go of the wrapper before the wrapper lets go of the adapter, then takes
        // the empty wrapper.
        if (adapter == null)
            super.setAdapter(null);
        // One wrapper serves every adapter, and super.setAdapter always receives it, even for a
        // null adapter.
        if (adapterWrapper == null)
            adapterWrapper = new ReflectionAdapterWrapper(adapter);
        else
            adapterWrapper.setWrappedAdapter(adapter);
        super.setAdapter(adapterWrapper);
    }

}
