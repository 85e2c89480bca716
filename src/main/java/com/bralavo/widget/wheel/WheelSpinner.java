/*
 * A vertical wheel picker that stacks adapter item views in one column around its vertical center
 * and reports the item covering that center as the selection. Touch moves go from onTouchEvent
 * through dragBy to scrollByOffset, which shifts the children, recycles those that leave the view,
 * fills the exposed side and updates the selection. Flings, snaps and animated selections run
 * through ScrollRunnable, which reposts itself each frame and feeds the Scroller's change into
 * scrollByOffset until it stops, then centers the nearest item. firstItemIndex, lastItemIndex and
 * itemsOffset describe the current column, and layoutSuppressed and inLayout keep requestLayout
 * from starting a pass that would rebuild it mid-scroll. The background is a layered drawable
 * cached as one bitmap with top and bottom shadows, and optional left and right static views sit
 * centered beside the items.
 */
package com.bralavo.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Scroller;
import android.widget.TextView;

import com.bralavo.graphics.drawable.FastBitmapDrawable;
import com.bralavo.interfaces.WheelInterfaces.Adapters.WheelAdapterInterface;
import com.bralavo.interfaces.WheelInterfaces.Listeners.OnWheelItemSelectedListener;
import com.bralavo.interfaces.WheelInterfaces.Listeners.OnWheelScrollListener;
import com.bralavo.interfaces.WheelInterfaces.Views.WheelSpinnerInterface;
import com.bralavo.pro.ColorUtils;
import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.EventTracker;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.LibraryManager;
import com.bralavo.pro.ResourceIds;
import com.bralavo.pro.TintDrawable;
import com.bralavo.pro.ViewAttributes;

import java.util.LinkedList;

/**
 * Registers itself with its own GestureDetector, but only onDown and onFling do real work; drag
 * movement is read directly from the events in onTouchEvent.
 */
public class WheelSpinner extends ViewGroup implements OnGestureListener, WheelSpinnerInterface {

    /**
     * Gap in pixels kept between each side of the view and the static views or item band;
     * onMeasure adds it twice to the width and layoutItem and layoutStaticViews inset by it.
     */
    private static final int horizontalPadding = DisplayUtils.dpToPx(5);
    /**
     * Fallback style handed to obtainStyledAttributes when neither the XML nor defStyle supplies a
     * value.
     */
    private static final int defaultStyleRes = DisplayUtils.getStyleResourceId(ResourceIds.Styles.WHEEL_SPINNER);

    /**
     * Obtained from LibraryManager when the view is built; dispatchDraw calls its track method on
     * each draw.
     */
    private final EventTracker colors = LibraryManager.getServices();
    /**
     * The static views are never added as children: this class measures, lays out and draws them
     * itself, so they are not recycled and get no touch events.
     */
    private View leftStaticView = null;
    private View rightStaticView = null;

    /**
     * Also installed as the view background; it holds the face and frame colors that are saved and
     * restored with the view state.
     */
    private EdgeShadowDrawable backgroundDrawable;
    /**
     * Drawn as a band around the wheel center, below the items unless drawSelectorOnTop is set.
     */
    private Drawable selectorDrawable;
    private boolean drawSelectorOnTop;
    /**
     * When false, applyShadow leaves every paint untouched, so neither items nor static views get
     * a text shadow.
     */
    private boolean shadowEnabled;

    private OnWheelItemSelectedListener itemSelectedListener;
    private OnWheelScrollListener scrollListener;

    private WheelAdapterInterface adapter;

    /**
     * Scratch rects reused by layoutItem so that placing an item allocates nothing.
     */
    private final Rect itemRect = new Rect();
    private final Rect gravityRect = new Rect();

    private GestureDetector gestureDetector;

    /**
     * Height of one item slot, set by onMeasure; while it is 0, selectItem jumps instead of
     * animating and relayoutFromSelection does nothing.
     */
    private int itemHeight;
    private int gravity;
    private int animationDuration = 400;
    /**
     * Y of the top edge of the first child; the fill and scroll code move it with the column.
     */
    private int itemsOffset;
    /**
     * Number of item slots the measured height is sized for.
     */
    private int visibleItems;

    /**
     * Adapter position under the wheel center, or -1 when no child covers the center.
     */
    private int selectedPosition = 0;
    /**
     * Adapter positions of the first and last child. A fresh fill sets lastItemIndex one below
     * firstItemIndex so fillBelow's pre-increment lands on the first position to show.
     */
    private int firstItemIndex;
    private int lastItemIndex;
    /**
     * Position last reported to the item-selected listener; -1 makes the next updateSelection
     * report even if the position is unchanged.
     */
    private int lastNotifiedPosition = -1;

    /**
     * Y of the last touch event used, so each move drags by the difference from it.
     */
    private float lastTouchY;

    /**
     * True only while onLayout runs: layoutItem then uses the measured width, fillAbove starts
     * from itemsOffset, and requestLayout is ignored.
     */
    private boolean inLayout;
    private boolean isDragging;
    /**
     * Set by onDown and cleared by the first dragBy, so only the first drag of a touch can post
     * scrollEndRunnable.
     */
    private boolean touchDown;
    /**
     * While true, updateSelection still updates selectedPosition but holds back the listener call.
     */
    private boolean isScrolling;

    private boolean layoutSuppressed;
    /**
     * Set by finishFling(true) before the final snap and cleared in finishScroll; while set,
     * scrollByOffset skips its edge test so the snap is not cut short.
     */
    private boolean settling;

    private ScrollRunnable flinger = new ScrollRunnable();

    /**
     * Views detached by recycling, handed back to the adapter as convert views in first-in,
     * first-out order.
     */
    private final LinkedList<View> recycledViews = new LinkedList<View>();

    /**
     * When false, selection callbacks are held while the wheel moves: dragBy and onFling set
     * isScrolling, and the end of the movement reports the result.
     */
    private boolean callbackDuringFling = true;

    /**
     * Posted 150 ms after the first drag of a touch when callbacks are held; it ends the held
     * state and reports the selection then under the center.
     */
    private Runnable scrollEndRunnable = new Runnable() {
        @Override
        public void run() {
            isScrolling = false;
            updateSelectionIfIdle();
        }
    };
    /**
     * Set by scrollByOffset when the column's first center is below the view or its last center is
     * above it; ScrollRunnable.run clears it each frame and stops when it is set.
     */
    private boolean edgeReached;
    /**
     * Set through setNotifyOnChange; when false, adapter changes leave the current layout as it
     * is.
     */
    private boolean observerEnabled = true;
    /**
     * Tracks registration so attach, detach and setAdapter never register the observer twice or
     * unregister it when it is absent.
     */
    private boolean observerRegistered;
    /**
     * Any data change or invalidation requests layout, and onLayout then rebuilds every child
     * around selectedPosition.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (observerEnabled) requestLayout();
        }

        @Override
        public void onInvalidated() {
            if (observerEnabled) requestLayout();
        }
    };

    public WheelSpinner(final Context context) {
        this(context, null);
    }

    public WheelSpinner(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelSpinner(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setStaticTransformationsEnabled(true);

        // The detector sends onDown and onFling back to this view; long press is turned off so
        // holding a finger still produces no extra gesture.
        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setIsLongpressEnabled(false);
        // Runs last because it builds the background, selector and static views the rest of the
        // view relies on.
        readAttributes(context, attrs, defStyle);
    }

    /**
     * Integer half of the height; for a height of 301 the center is 150.
     */
    private int getCenterOfWheel() {
        return getHeight() / 2;
    }

    /**
     * Linear scan over the children using half-open [top, bottom) ranges, so a y on a shared edge
     * belongs to the lower child. With 40-pixel items at tops 0, 40 and 80, y = 80 gives index 2;
     * a y outside every child gives -1.
     */
    private int getChildIndexAt(final int y) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final int top = getItemTop(child);
            final int bottom = getItemBottom(child);
            if ((y >= top) && (y < bottom)) return i;
        }
        return -1;
    }

    private static int getViewCenter(final View child) {
        return child.getTop() + child.getHeight() / 2;
    }

    /**
     * Returns 0, so an item's full height is its measured height and its top and bottom are the
     * view's own edges.
     */
    private int getItemGap(final View v) {
        return 0;
    }

    private int getItemBottom(final View child) {
        return child.getBottom() + getItemGap(child);
    }

    private int getItemFullHeight(final View v) {
        return v.getMeasuredHeight() + getItemGap(v) * 2;
    }

    private int getItemHeight() {
        return itemHeight + 0;
    }

    private int getItemTop(final View child) {
        return child.getTop() - getItemGap(child);
    }

    /**
     * A cancelled touch ends like a lifted finger: the nearest item is snapped to the center
     * unless a fling is running.
     */
    private void onGestureEnd() {
        snapWhenIdle();
    }

    /**
     * Gives the selected item a translucent white shadow 2 pixels below its text and clears the
     * shadow on the others.
     */
    private void setItemShadow(final View child, final boolean hasShadow) {
        applyShadow(child, hasShadow, 2.0f, 0x40ffffff);
    }

    private void updateSelectionIfIdle() {
        if (!isScrolling) {
            updateSelection();
        }
    }

    /**
     * Acts only on TextViews and only when shadowEnabled; it sets the shadow layer on the view's
     * own text paint, and a radius of 0 removes it.
     */
    private void applyShadow(final View child, final boolean hasShadow, final float offset, final int color) {
        if ((child != null) && shadowEnabled && child instanceof TextView) {
            if (hasShadow) {
                ((TextView) child).getPaint().setShadowLayer(1f, 0, offset, color);
            } else {
                ((TextView) child).getPaint().setShadowLayer(0, 0, 0f, 0);
            }
        }
    }

    /**
     * Oldest recycled view, or null when the pool is empty; null makes the adapter create a new
     * view and addItemView measure it.
     */
    private View getCachedView() {
        if (recycledViews.size() == 0) return null;
        return recycledViews.removeFirst();
    }

    /**
     * Rebuilds the column after onLayout has recycled every child. The selected item is placed so
     * its slot is centered: with a height of 200 and itemHeight 40, itemsOffset is 80 and the item
     * covers 80 to 120. fillBelow then adds items down to the bottom and fillAbove adds them up to
     * the top.
     */
    private void layoutChildren(final int width, final int height) {
        if (adapter == null) return;
        // A call made while another fill is running returns at once instead of nesting.
        final boolean toplevel = !layoutSuppressed;

        // Skip when a layout pass is already running
        if (!toplevel) return;

        layoutSuppressed = true;

        try {
            // Without children, start filling from the current selection
            if (getChildCount() == 0) {
                itemsOffset = getCenterOfWheel() - getItemHeight() / 2;
                // A list that shrank below the selection starts from its last item.
                if (selectedPosition >= adapter.getCount()) selectedPosition = adapter.getCount() - 1;
                if (selectedPosition < 0) selectedPosition = 0;
                lastItemIndex = firstItemIndex = selectedPosition;
                --lastItemIndex;
                // Cleared so the listener hears about the selection again after the rebuild.
                lastNotifiedPosition = -1;
            }

            fillBelow();
            // A non-cyclical wheel at position 0 has nothing above its first item, so the upward
            // fill is skipped.
            if ((selectedPosition != 0) || adapter.isCyclical()) {
                fillAbove();
            }

            updateSelection();
            layoutStaticViews();
        } finally {
            // Runs even if the adapter throws, so the flag never stays set and blocks later layout
            // requests.
            if (toplevel) {
                layoutSuppressed = false;
            }
        }
    }

    private void drawSelector(final Canvas canvas) {
        if (selectorDrawable == null) return;
        final int hCenter = getCenterOfWheel();
        // Band is 1.4 times the item height, halved before scaling: itemHeight 40 gives a half of
        // 28 and a band 56 pixels tall; itemHeight 41 also gives 28 because the halving truncates
        // first.
        final int selectorHalf = (int) (1.4 * (getItemHeight() / 2));

        selectorDrawable.setBounds(0, hCenter - selectorHalf, getWidth(), hCenter + selectorHalf);
        selectorDrawable.draw(canvas);
    }

    /**
     * The static views are not children, so each is drawn by moving the canvas to its laid-out
     * position; they are drawn after the items and end up on top.
     */
    private void drawStaticViews(final Canvas canvas) {
        if (leftStaticView != null) {
            if (leftStaticView instanceof TextView) applyShadow(leftStaticView, true, 1.0f, 0x40ffffff);
            canvas.save();
            canvas.translate(leftStaticView.getLeft(), leftStaticView.getTop());
            leftStaticView.draw(canvas);
            canvas.restore();
        }

        if (rightStaticView != null) {
            if (rightStaticView instanceof TextView) applyShadow(rightStaticView, true, 1.0f, 0x40ffffff);
            canvas.save();
            canvas.translate(rightStaticView.getLeft(), rightStaticView.getTop());
            rightStaticView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Places a child in a band that starts after the padding and the left static view and ends
     * before the right static view and the padding, then aligns it by gravity. With a width of
     * 300, a 50-pixel left static view, no right one and 10 pixels of padding, the band runs from
     * 60 to 290. y is the top of the slot.
     */
    private void layoutItem(final View child, int y) {
        final Rect r = itemRect;
        final Rect outRect = gravityRect;
        // During onLayout the measured width is used; at other times the current width.
        final int mw = inLayout ? getMeasuredWidth() : getWidth();

        // Leave room for the static views on both sides
        final int leftOffset = (leftStaticView != null) ? leftStaticView.getMeasuredWidth() : 0;
        final int rightOffset = (rightStaticView != null) ? rightStaticView.getMeasuredWidth() : 0;

        final int cw = child.getMeasuredWidth();
        final int ch = child.getMeasuredHeight();

        int left = horizontalPadding + leftOffset;
        int right = mw - horizontalPadding - rightOffset;

        r.set(left, y += getItemGap(child), right, y + ch);
        // Gravity.apply sizes the child's cw by ch box inside the band and writes the result into
        // outRect.
        Gravity.apply(gravity, cw, ch, r, outRect);
        child.layout(outRect.left, outRect.top, outRect.right, outRect.bottom);
    }

    /**
     * Centers each static view on the wheel center, the left one at the padding from the left edge
     * and the right one at the padding from the right edge. For a height of 200 and a 30-pixel
     * static view, its top is 85.
     */
    private void layoutStaticViews() {
        if (leftStaticView != null) {
            final int childWidth = leftStaticView.getMeasuredWidth();
            final int childHeight = leftStaticView.getMeasuredHeight();
            final int left = horizontalPadding;
            final int top = getCenterOfWheel() - childHeight / 2;
            leftStaticView.layout(left, top, left + childWidth, top + childHeight);
        }

        if (rightStaticView != null) {
            final int childWidth = rightStaticView.getMeasuredWidth();
            final int childHeight = rightStaticView.getMeasuredHeight();
            final int right = getWidth() - horizontalPadding;
            final int top = getCenterOfWheel() - childHeight / 2;
            rightStaticView.layout(right - childWidth, top, right, top + childHeight);
        }
    }

    /**
     * Appends items below the last child until the next slot's top reaches the view height. With
     * no children it starts at itemsOffset; otherwise it starts at the last child's bottom and
     * refreshes itemsOffset from the first child.
     */
    private void fillBelow() {
        final int childCount = getChildCount();
        int nextBottom;

        if (childCount == 0) {
            nextBottom = itemsOffset;
        } else {
            nextBottom = getItemBottom(getChildAt(childCount - 1));
            itemsOffset = getItemTop(getChildAt(0));
        }

        final WheelAdapterInterface adapter = this.adapter;
        final boolean isCircular = adapter.isCyclical();
        final int count = adapter.getCount();

        while (nextBottom < getHeight()) {
            ++lastItemIndex;

            // When lastItemIndex was below -1, the pre-increment still leaves it negative; it is
            // raised to position 0.
            if (lastItemIndex < 0) {
                lastItemIndex = 0;
            }

            if (isCircular && (count > 0)) {
                // For a cyclical adapter the index wraps to 0 past the end. An empty one has
                // nothing to wrap to (modulo by 0 throws ArithmeticException) and stops below.
                lastItemIndex %= count;
            } else if (lastItemIndex >= count) {
                // A non-cyclical or empty adapter stops filling at its last item and leaves
                // lastItemIndex on that item.
                lastItemIndex = count - 1;
                break;
            }

            // A reused view is passed as the convert view and flagged, so addItemView may skip
            // measuring it.
            final View cached = getCachedView();
            final boolean notifyAttached = cached != null;
            final View child = this.adapter.getView(lastItemIndex, cached, this);
            // Where value 0 appends the child after the existing ones.
            addItemView(child, 0, notifyAttached);
            layoutItem(child, nextBottom);
            nextBottom += getItemFullHeight(child);
        }
    }

    /**
     * Prepends items above the first child until the next slot's top falls to 0 or below, then
     * stores that top in itemsOffset. In layout it starts from itemsOffset, elsewhere from the
     * first child's actual top.
     */
    private void fillAbove() {
        int childCount = getChildCount();

        if (childCount <= 0) return;

        final WheelAdapterInterface adapter = this.adapter;
        final int count = adapter.getCount();
        final boolean isCircular = adapter.isCyclical();

        int nextTop = inLayout ? itemsOffset : getItemTop(getChildAt(0));

        while (nextTop > 0) {
            --firstItemIndex;

            // With 10 items on a cyclical adapter, -1 becomes 9. A non-cyclical adapter resets the
            // index to 0, the position of the current first child, and stops filling.
            if (firstItemIndex < 0) {
                if (isCircular) {
                    while (firstItemIndex < 0) {
                        firstItemIndex = firstItemIndex + count;
                    }
                } else {
                    firstItemIndex = 0;
                    break;
                }
            }

            final View cached = getCachedView();
            final boolean notifyAttached = cached != null;
            final View child = adapter.getView(firstItemIndex, cached, this);
            // Where value 1 inserts at index 0. The slot top is moved up by the item's height
            // before layout, so the child sits directly above the previous first child.
            addItemView(child, 1, notifyAttached);
            nextTop -= getItemFullHeight(child);
            layoutItem(child, nextTop);
        }

        itemsOffset = nextTop;
    }

    /**
     * Maps the child under the center to an adapter position by adding firstItemIndex and wrapping
     * by the count: firstItemIndex 8, child index 3 and 10 items give position 1. No child at the
     * center gives -1. The listener is called only when not scrolling, when the position changed
     * and when it is not -1.
     */
    private void updateSelection() {
        final int selectedIndex = getChildIndexAt(getCenterOfWheel());
        selectedPosition = (selectedIndex < 0) ? selectedIndex : (firstItemIndex + selectedIndex) % adapter.getCount();

        if (!isScrolling && (selectedPosition != lastNotifiedPosition)) {
            lastNotifiedPosition = selectedPosition;

            if ((itemSelectedListener != null) && (selectedPosition >= 0)) {
                itemSelectedListener.onItemSelected(this, getChildAt(selectedIndex), selectedPosition, adapter.getItemId(selectedPosition));
            }
        }
    }

    /**
     * Reads styled attributes with defStyle and the default style: the face and frame colors build
     * the background, the selector is tinted, the gravity is stored, and positive resource ids
     * inflate the left and right static views.
     */
    private void readAttributes(final Context context, final AttributeSet attrs, final int defStyle) {
        final ViewAttributes va = InstanceCache.getInstance(ViewAttributes.class);
        final TypedArray a = context.obtainStyledAttributes(attrs, va.getIndices(), defStyle, defaultStyleRes);

        final int faceColor = va.getForegroundColor(a);
        final int frameColor = va.getBackgroundColor(a);

        backgroundDrawable = new EdgeShadowDrawable(faceColor, frameColor);
        setBackgroundDrawable(backgroundDrawable);

        selectorDrawable = va.getBackgroundDrawable(a);
        setSelectorDrawableTint(va.getRippleColor(a));

        drawSelectorOnTop = va.isClipped(a);
        gravity = va.getGravity(a);

        // Initialize left static view if any
        int viewResourceId = va.getLayoutRes(a);
        if (viewResourceId > 0) {
            // Inflated without a parent, so the view has no layout params and measureLeftStatic
            // gives it WRAP_CONTENT.
            leftStaticView = LayoutInflater.from(context).inflate(viewResourceId, null);
        }

        // Initialize right static view if any
        viewResourceId = va.getThemeRes(a);

        if (viewResourceId > 0) {
            rightStaticView = LayoutInflater.from(context).inflate(viewResourceId, null);
        }

        // The value read here sets how many item slots the measured height holds.
        setVisibleItems(va.getElevation(a));

        shadowEnabled = va.isRippleEnabled(a);
        // The TypedArray goes back to the pool after the last read; values must not be read from
        // it afterwards.
        a.recycle();
    }

    /**
     * Moves the drawable callback from the old selector to the new one, so invalidation from the
     * new drawable reaches this view, whose verifyDrawable accepts it.
     */
    void setSelectorDrawable(final Drawable drawable) {
        if (drawable == selectorDrawable) return;
        if (selectorDrawable != null)
            selectorDrawable.setCallback(null);
        if (drawable != null)
            drawable.setCallback(this);
        selectorDrawable = drawable;
    }

    /**
     * Takes effect the next time items are placed by layoutItem.
     */
    void setGravity(final int gravity) {
        this.gravity = gravity;
    }

    /**
     * Removes children that scrolled fully out of view and pushes them onto the recycle pool.
     * fromTop removes from the start while a child's bottom is above 0, advancing firstItemIndex;
     * otherwise it removes from the end while a child's top is below the height, lowering
     * lastItemIndex. At least one child always remains.
     */
    private void recycleOutOfBounds(final boolean fromTop) {
        int childCount = getChildCount();
        final WheelAdapterInterface adapter = this.adapter;
        final int count = adapter.getCount();

        if (fromTop) {
            // Nothing is removed from the top while the last child shows the adapter's final
            // position, or from the bottom while the first child shows position 0.
            if ((lastItemIndex != (count - 1)) && (childCount > 1)) {
                while (true) {
                    View child = getChildAt(0);

                    if ((child == null) || (getItemBottom(child) >= 0)) {
                        break;
                    }

                    // removeViewInLayout detaches the child without requesting a layout pass,
                    // which would rebuild the column.
                    removeViewInLayout(child);
                    --childCount;
                    recycledViews.addLast(child);
                    ++firstItemIndex;

                    if (adapter.isCyclical()) {
                        // With 10 items, firstItemIndex 9 steps to 10 and wraps to 0.
                        firstItemIndex %= count;
                    }

                    if (childCount <= 1) break;
                }
            }
        } else {
            if ((firstItemIndex != 0) && (childCount > 1)) {
                while (true) {
                    View child = getChildAt(childCount - 1);

                    if ((child == null) || (getItemTop(child) <= getHeight())) {
                        break;
                    }

                    removeViewInLayout(child);
                    --childCount;
                    recycledViews.addLast(child);
                    --lastItemIndex;

                    if (adapter.isCyclical()) {
                        // With 10 items, lastItemIndex 0 steps to -1 and wraps to 9.
                        while (lastItemIndex < 0) {
                            lastItemIndex = lastItemIndex + count;
                        }
                    }

                    if (childCount <= 1) break;
                }
            }
        }
    }

    /**
     * dY is the previous touch y minus the new one, so it is positive when the finger moves up.
     * The finger moving from 300 to 280 gives dY 20 and scrollByOffset(-20), lifting the items 20
     * pixels. The scroll listener gets dY as passed.
     */
    private void dragBy(final float dY) {
        if (!callbackDuringFling) {
            if (touchDown) {
                isScrolling = true;
                postDelayed(scrollEndRunnable, 150);
            }
        } else {
            isScrolling = false;
        }

        if (scrollListener != null) {
            scrollListener.onScrolling(this, dY);
        }

        scrollByOffset((int) dY * -1);
        touchDown = false;
    }

    /**
     * Moves the whole column by dY pixels; negative moves it up. The edge test uses positions
     * before the move, then the children are shifted, items off the leaving side are recycled, the
     * entering side is filled, and the selection is updated.
     */
    private void scrollByOffset(final int dY) {
        if (getChildCount() == 0) return;

        final boolean scrollingUp = dY < 0;

        if (!settling) {
            final int firstCenter = getViewCenter(getChildAt(0));
            final int lastCenter = getViewCenter(getChildAt(getChildCount() - 1));

            // Stop the fling once the items have moved past the wheel
            if ((firstCenter > getHeight()) || (lastCenter < 0)) {
                edgeReached = true;
            }
        }

        itemsOffset += dY;
        // Suppresses requestLayout from the view additions and removals below, because a real
        // layout pass would recycle every child mid-scroll.
        layoutSuppressed = true;
        offsetChildren(dY);
        recycleOutOfBounds(scrollingUp);

        if (scrollingUp) {
            fillBelow();
        } else {
            fillAbove();
        }

        updateSelection();
        layoutSuppressed = false;
        invalidate();
    }

    /**
     * Shifts each child without relayout, so the adapter views are not measured again.
     */
    private void offsetChildren(final int delta) {
        for (int i = getChildCount() - 1; i >= 0; --i) {
            final View child = getChildAt(i);
            child.offsetTopAndBottom(delta);
        }
    }

    /**
     * Animates the given child's center onto the wheel center. For -1 it uses the first child, or
     * the last one when the first child's top is at or above the center. With the center at 100
     * and a child center at 90, the amount is +10 and the column moves down 10 pixels.
     */
    private void snapToItem(final int itemIndex) {
        final int cCenter = getCenterOfWheel();
        View view;

        if (itemIndex < 0) {
            view = getChildAt(0);
            final View viewBelow = getChildAt(getChildCount() - 1);

            if (getItemTop(view) <= cCenter) {
                view = viewBelow;
            }
        } else {
            view = getChildAt(itemIndex);
        }

        if (view == null) return;

        final int scrollAmount = cCenter - getViewCenter(view);

        if (scrollAmount != 0) {
            flinger.smoothScrollBy(scrollAmount);
        } else {
            // Already centered, so the scroll ends without another animation.
            finishScroll();
        }
    }

    private void snapToNearestItem() {
        final int center = getCenterOfWheel();
        final int index = getChildIndexAt(center);
        snapToItem(index);
    }

    /**
     * Snaps only when no fling or animation runs; on lift the detector has already had the chance
     * to start a fling, so a fling is not overridden.
     */
    private void snapWhenIdle() {
        if (flinger.scroller.isFinished()) {
            snapToNearestItem();
        }
    }

    /**
     * Ends a movement: clears settling, reports a selection held during the movement, tells the
     * scroll listener and redraws.
     */
    private void finishScroll() {
        settling = false;

        if (isScrolling) {
            isScrolling = false;
            updateSelection();
        }

        if (scrollListener != null) {
            scrollListener.onScrollFinished(this);
        }

        invalidate();
    }

    /**
     * Rebuilds the column around selectedPosition at once instead of waiting for a layout pass; it
     * needs a measured itemHeight. Positions are set as in layoutChildren, with the selected
     * item's slot centered.
     */
    private void relayoutFromSelection() {
        if (itemHeight <= 0) return;

        recycleAllViews();
        final WheelAdapterInterface adapter = this.adapter;
        final int count = adapter.getCount();

        if (selectedPosition >= count) {
            selectedPosition = count - 1;
        }

        itemsOffset = getCenterOfWheel() - getItemHeight() / 2;
        firstItemIndex = selectedPosition;
        lastItemIndex = firstItemIndex - 1;
        fillBelow();

        if ((selectedPosition != 0) || adapter.isCyclical()) {
            fillAbove();
        }

        invalidate();
    }

    /**
     * Queues every child on the recycle pool, then detaches all of them without requesting layout.
     */
    private void recycleAllViews() {
        final int childCount = getChildCount();
        int i;

        for (i = 0; i < childCount; ++i) {
            recycledViews.addLast(getChildAt(i));
        }

        removeAllViewsInLayout();
    }

    /**
     * Jumps when the view is unmeasured or the duration is 0; otherwise animates by whole items.
     * Selected 2, position 5 and itemHeight 40 give dY -120, which moves the column up 120 pixels
     * and brings position 5 to the center. An out-of-range position on a non-cyclical adapter is
     * ignored when animating.
     */
    private void selectItem(int position, final int animationDuration) {
        if ((itemHeight == 0) || (animationDuration == 0)) {
            selectedPosition = position;
            relayoutFromSelection();
            return;
        }

        if (!adapter.isCyclical() && ((position < 0) || (position >= adapter.getCount())))
            return;

        final int dY = (selectedPosition - position) * getItemHeight();
        flinger.animateScroll(dY, animationDuration);
    }

    private void selectWithAnimation(int position, final boolean withAnimation) {
        // An animated call uses animationDuration, 400 ms unless changed.
        selectItem(position, withAnimation ? animationDuration : 0);
    }

    /**
     * Adds an item view during a fill. A reused view that needs no layout skips measuring;
     * otherwise its width is measured against the wheel's measured width with no limit and its
     * height against exactly itemHeight, both adjusted by its layout params.
     */
    private void addItemView(final View v, final int where, final boolean notifyAttached) {
        ViewGroup.LayoutParams params = v.getLayoutParams();

        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            v.setLayoutParams(params);
        }

        if (notifyAttached && !v.isLayoutRequested()) {
            // cleanupLayoutState clears the view's pending layout flags, since it is added with
            // its previous size.
            cleanupLayoutState(v);
        } else {
            final int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.UNSPECIFIED);
            final int h = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);

            final int childWidthSpec = getChildMeasureSpec(w, 0, params.width);
            final int lpHeight = params.height;
            final int childHeightSpec = getChildMeasureSpec(h, 0, lpHeight);
            v.measure(childWidthSpec, childHeightSpec);
        }

        // Where value 1 inserts at the front, other values append; the last argument keeps the
        // addition from requesting layout.
        addViewInLayout(v, (where == 1) ? 0 : -1, params, true);
    }

    /**
     * Measures the template item in onMeasure: the width available to it excludes the view
     * padding, both horizontal gaps and the static views' widths; the height excludes only the
     * vertical padding.
     */
    private void measureItem(final View child, final int parentWidthMeasureSpec, final int parentHeightMeasureSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();

        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            child.setLayoutParams(params);
        }

        // Leave room for the static views on both sides
        final int leftOffset = (leftStaticView != null) ? leftStaticView.getMeasuredWidth() : 0;
        final int rightOffset = (rightStaticView != null) ? rightStaticView.getMeasuredWidth() : 0;

        final int wSpecSize = horizontalPadding * 2 + leftOffset + rightOffset + getPaddingRight() + getPaddingLeft();

        final int childWidthSpec = getChildMeasureSpec(parentWidthMeasureSpec, wSpecSize, params.width);
        final int childHeightSpec = getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + 0 + getPaddingBottom(), params.height);
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Measured against the whole parent spec with no padding taken off; without layout params the
     * view gets WRAP_CONTENT.
     */
    private void measureRightStatic(final int parentWidthMeasureSpec, final int parentHeightMeasureSpec) {
        if (rightStaticView == null) return;

        ViewGroup.LayoutParams params = rightStaticView.getLayoutParams();

        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            rightStaticView.setLayoutParams(params);
        }

        final int childWidthSpec = getChildMeasureSpec(parentWidthMeasureSpec, 0, params.width);
        final int childHeightSpec = getChildMeasureSpec(parentHeightMeasureSpec, 0, params.height);
        rightStaticView.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Used by animated setSelection and by every snap through smoothScrollBy.
     */
    void setAnimationDuration(final int animationDuration) {
        this.animationDuration = animationDuration;
    }

    void setNotifyOnChange(final boolean notifyOnChange) {
        observerEnabled = notifyOnChange;
    }

    /**
     * Restores the selector callback and registers the observer again if detaching removed it,
     * requesting layout to pick up changes made while detached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (selectorDrawable != null)
            selectorDrawable.setCallback(this);
        // Registers again what onDetachedFromWindow unregistered, and lays out for any change
        // made in between.
        if ((adapter != null) && !observerRegistered) {
            adapter.registerDataSetObserver(dataSetObserver);
            observerRegistered = true;
            requestLayout();
        }
    }

    /**
     * Drops the selector callback and stops adapter callbacks while the view is off screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (selectorDrawable != null)
            selectorDrawable.setCallback(null);
        if ((adapter != null) && observerRegistered) {
            adapter.unregisterDataSetObserver(dataSetObserver);
            observerRegistered = false;
        }
    }

    /**
     * Draw order: selector behind or in front of the items, the items, the tracker call, then the
     * static views last so they sit on top.
     */
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        final boolean onTop = drawSelectorOnTop;

        if (!onTop)
            drawSelector(canvas);

        super.dispatchDraw(canvas);

        if (onTop)
            drawSelector(canvas);

        colors.track();
        drawStaticViews(canvas);
    }

    /**
     * Each child draw scans for the centered child again, so only the child at the center gets the
     * text shadow.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final int selectedIndex = getChildIndexAt(getCenterOfWheel());
        final int childIndex = indexOfChild(child);

        setItemShadow(child, childIndex == selectedIndex);
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Every layout pass recycles all children and rebuilds the column around selectedPosition with
     * fresh adapter.getView calls fed from the pool.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        inLayout = true;
        recycleAllViews();
        layoutChildren(r - l, b - t);
        inLayout = false;
    }

    /**
     * Measures item 0 as a template. itemHeight is the tallest of that item and the static views;
     * the width adds both gaps and the static widths; the height is itemHeight times visibleItems.
     * An item of 120 by 40 with a 30 by 50 left static view, no right one, 10-pixel gaps and five
     * items gives itemHeight 50, width 170 and height 250, then resolveSize applies the parent's
     * limits.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final WheelAdapterInterface adapter = this.adapter;
        // With no adapter or no items, the default size from super stays and itemHeight is left
        // unchanged.
        if ((adapter == null) || (adapter.getCount() == 0)) return;

        int itemWidth = 0;
        int leftWidth = 0;
        int rightWidth = 0;
        int leftHeight = 0;
        int rightHeight = 0;

        if (leftStaticView != null) {
            measureLeftStatic(widthMeasureSpec, heightMeasureSpec);
            leftWidth = leftStaticView.getMeasuredWidth();
            leftHeight = leftStaticView.getMeasuredHeight();
        }

        if (rightStaticView != null) {
            measureRightStatic(widthMeasureSpec, heightMeasureSpec);
            rightWidth = rightStaticView.getMeasuredWidth();
            rightHeight = rightStaticView.getMeasuredHeight();
        }

        // A fresh view made only for measuring; it is never added as a child.
        final View child = adapter.getView(0, null, this);
        measureItem(child, widthMeasureSpec, heightMeasureSpec);
        itemWidth = Math.max(itemWidth, child.getMeasuredWidth());
        this.itemHeight = Math.max(child.getMeasuredHeight(), Math.max(leftHeight, rightHeight));

        itemWidth += horizontalPadding * 2 + leftWidth + rightWidth;
        final int totalHeight = (this.itemHeight + 0) * visibleItems;
        setMeasuredDimension(resolveSize(itemWidth, widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec));
    }

    private void measureLeftStatic(final int parentWidthMeasureSpec, final int parentHeightMeasureSpec) {
        final View child = leftStaticView;
        if (child == null) return;

        ViewGroup.LayoutParams params = child.getLayoutParams();

        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            child.setLayoutParams(params);
        }

        final int childWidthSpec = getChildMeasureSpec(parentWidthMeasureSpec, 0, params.width);
        final int childHeightSpec = getChildMeasureSpec(parentHeightMeasureSpec, 0, params.height);
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void onLongPress(final MotionEvent event) {
        return;
    }

    /**
     * Jumps straight to the saved position without animation, then restores both background
     * colors.
     */
    @Override
    protected void onRestoreInstanceState(final Parcelable parcelable) {
        final WheelSpinnerSavedState state = (WheelSpinnerSavedState) parcelable;
        super.onRestoreInstanceState(state.getSuperState());

        this.setSelection(state.position);
        setColors(state.frameColor, state.faceColor);
    }

    /**
     * The detector sees each event first, so onDown can stop a running fling and onFling can start
     * one. A view with no children declines the touch.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }

        boolean retValue = gestureDetector.onTouchEvent(event);
        final int touchSlop = DisplayUtils.getTouchSlop();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:

                final ViewParent parent = getParent();
                // Once the finger moves, the parent may not take the gesture, so a scrolling
                // container around the wheel does not steal it.
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);

                // Truncated to whole pixels; lastTouchY is not updated when the result is 0, so
                // sub-pixel moves add up until they reach a pixel.
                int dragDistance = (int) (lastTouchY - event.getY());

                if (!isDragging) {
                    // Until the drag starts, lastTouchY stays at the down point, so the slop is
                    // measured from there. With a slop of 8, a move from 100 to 95 is ignored; one
                    // to 90 starts the drag without moving the wheel, and a move on to 85 drags by
                    // 5.
                    if (Math.abs(dragDistance) <= touchSlop)
                        return retValue;
                    isDragging = true;
                    if (scrollListener != null) {
                        scrollListener.onScrollStarted(this);
                    }
                } else {
                    if (dragDistance == 0) {
                        return retValue;
                    }
                    dragBy(dragDistance);
                }

                lastTouchY = event.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
                onGestureEnd();
                break;

            case MotionEvent.ACTION_UP:
                snapWhenIdle();
                break;
        }

        return retValue;
    }

    /**
     * Saves the selection and both background colors; onRestoreInstanceState reads them back.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final WheelSpinnerSavedState state = new WheelSpinnerSavedState(super.onSaveInstanceState());
        state.position = getSelection();
        state.faceColor = getFaceColor();
        state.frameColor = getFrameColor();
        return state;
    }

    /**
     * Stops any fling or animation without snapping, which ends it through finishScroll. Returning
     * true lets the detector keep tracking the gesture so it can report a fling.
     */
    @Override
    public boolean onDown(final MotionEvent event) {
        flinger.stopScroll(false);
        touchDown = true;
        return true;
    }

    /**
     * The vertical velocity is negated because the Scroller's y runs opposite to the column's
     * motion. A finger flung up has negative velocityY, becomes fling(1000) for a speed of 1000,
     * and the column moves up.
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        if (!callbackDuringFling) {
            removeCallbacks(scrollEndRunnable);
            isScrolling = true;
        }

        flinger.fling((int) -velocityY);
        return true;
    }

    /**
     * Movement is handled in onTouchEvent; the detector's scroll callback only reports the event
     * as consumed.
     */
    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(final MotionEvent event) {
        return;
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent event) {
        return false;
    }

    /**
     * Ignored while this view fills or lays out its own children, so adding and removing items
     * never starts a pass that would rebuild the column.
     */
    @Override
    public void requestLayout() {
        if (!layoutSuppressed && !inLayout) {
            super.requestLayout();
        }
    }

    /**
     * The old adapter is unregistered, and the observer is registered with the new one even when
     * the view is detached. The adapter must not be null, since registering on null throws
     * NullPointerException.
     */
    @Override
    public void setAdapter(final WheelAdapterInterface adapter) {
        // Detached, the old adapter no longer has the observer.
        if ((this.adapter != null) && observerRegistered) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }

        this.adapter = adapter;
        adapter.registerDataSetObserver(dataSetObserver);
        observerRegistered = true;
        requestLayout();
    }

    @Override
    protected boolean verifyDrawable(final Drawable who) {
        // Lets the selector's invalidation requests redraw this view.
        return (who == selectorDrawable) || super.verifyDrawable(who);
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public WheelAdapterInterface getAdapter() {
        return adapter;
    }

    @Override
    public int getFaceColor() {
        return backgroundDrawable.getFaceColor();
    }

    @Override
    public int getFrameColor() {
        return backgroundDrawable.getFrameColor();
    }

    @Override
    public View getLeftStaticView() {
        return leftStaticView;
    }

    @Override
    public OnWheelItemSelectedListener getOnWheelItemSelectedListener() {
        return itemSelectedListener;
    }

    @Override
    public OnWheelScrollListener getOnWheelScrollListener() {
        return scrollListener;
    }

    @Override
    public View getRightStaticView() {
        return rightStaticView;
    }

    /**
     * A missing adapter or a -1 selection gives null.
     */
    public Object getSelectedItem() {
        final WheelAdapterInterface adapter = this.adapter;
        // When no item covers the center, selectedPosition is -1 and there is no item.
        return adapter == null || selectedPosition < 0 ? null : adapter.getItem(selectedPosition);
    }

    /**
     * Found by scanning for the child under the center, not by way of selectedPosition.
     */
    @Override
    public View getSelectedView() {
        final int childIndex = getChildIndexAt(getCenterOfWheel());
        return childIndex >= 0 ? getChildAt(childIndex) : null;
    }

    @Override
    public int getSelection() {
        return selectedPosition;
    }

    @Override
    public void setCallbackDuringFling(final boolean callbackDuringFling) {
        this.callbackDuringFling = callbackDuringFling;
    }

    /**
     * Each setter marks the cached background for redraw only when its color actually changes.
     */
    @Override
    public void setColors(final int frameColor, final int fillColor) {
        backgroundDrawable.setFrameColor(frameColor);
        backgroundDrawable.setFaceColor(fillColor);
        invalidate();
    }

    @Override
    public void setFaceColor(final int value) {
        backgroundDrawable.setFaceColor(value);
        invalidate();
    }

    @Override
    public void setFrameColor(final int value) {
        backgroundDrawable.setFrameColor(value);
        invalidate();
    }

    /**
     * Swaps in a new Scroller, which starts out finished, so a scroll running at that moment ends
     * on its next frame and snaps.
     */
    @Override
    public void setInterpolator(final Interpolator interpolator) {
        flinger.setScrollInterpolator(interpolator);
    }

    /**
     * The new view is measured in the next onMeasure, which only does so when the adapter has
     * items.
     */
    @Override
    public void setLeftStaticView(final View view) {
        leftStaticView = view;
        requestLayout();
    }

    @Override
    public void setOnWheelItemSelectedListener(final OnWheelItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    @Override
    public void setOnWheelScrollListener(final OnWheelScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void setRightStaticView(final View view) {
        this.rightStaticView = view;
        requestLayout();
    }

    @Override
    public void setSelection(final int position) {
        setSelection(position, false);
    }

    @Override
    public void setSelection(final int position, final boolean animate) {
        selectWithAnimation(position, animate);
    }

    @Override
    public void setSelection(final int position, final int animationDuration) {
        selectItem(position, animationDuration);
    }

    /**
     * Wraps the selector in a TintDrawable once, and only for a non-zero color; an already wrapped
     * selector just gets the new tint, 0 included. With no selector nothing happens.
     */
    void setSelectorDrawableTint(final int color) {
        if (selectorDrawable != null) {
            if (!(selectorDrawable instanceof TintDrawable)) {
                if (color != 0)
                    setSelectorDrawable(new TintDrawable(selectorDrawable, color));
            } else
                ((TintDrawable) selectorDrawable).setTintColor(color);
        }

    }

    /**
     * Takes effect at the next measure.
     */
    @Override
    public void setVisibleItems(final int visibleItems) {
        this.visibleItems = visibleItems;
    }

    /**
     * A frame layer and a face layer plus top and bottom shadow gradients; draw renders all of it
     * into one bitmap and then draws that bitmap until the size or a color changes.
     */
    static class EdgeShadowDrawable extends LayerDrawable {

        private static final float cornerRadius = DisplayUtils.dpToPx(5);
        private static final int shadowWidth = DisplayUtils.dpToPx(4);
        /**
         * Set as the frame layer's padding; LayerDrawable by default nests later layers inside
         * earlier layers' padding, so the face is inset by this width on the left and right.
         */
        private static final Rect shadowPadding = new Rect(shadowWidth, 0, shadowWidth, 0);

        private FastBitmapDrawable cachedShadow;
        private GradientDrawable topShadow;
        private GradientDrawable bottomShadow;
        /**
         * Shared by both shadow gradients: index 0 is a darkened face color at alpha 0xdf, index 1
         * the face color fully transparent.
         */
        private final int[] shadowColors = new int[2];
        private final Canvas cacheCanvas = new Canvas();
        private boolean cacheDirty = true;

        /**
         * Layer 0, the frame, starts with frameColor; getFrameColor and setFrameColor read and
         * write it. Layer 1, the face inside it, starts with faceColor and is the layer
         * getFaceColor and setFaceColor use. The shadow colors always come from layer 1's color.
         */
        public EdgeShadowDrawable(final int faceColor, final int frameColor) {
            super(new Drawable[]{
                    new RoundedGradientDrawable(frameColor),
                    new SolidRectDrawable(faceColor)
            });

            updateGradientColors(faceColor);
        }

        /**
         * Recomputes the shadow colors from the face color, rebuilds both gradient drawables, and
         * gives the frame's stroke the dark shadow color.
         */
        private void updateGradientColors(final int baseColor) {
            final int adjustedColor = ColorUtils.darkenColor(baseColor, 0.75f);
            shadowColors[0] = Color.argb(0xdf, Color.red(adjustedColor), Color.green(adjustedColor), Color.blue(adjustedColor));
            shadowColors[1] = Color.argb(0, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
            topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
            bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);

            final RoundedGradientDrawable drawable = (RoundedGradientDrawable) getDrawable(0);
            drawable.setStrokeColor(shadowColors[0]);
        }

        /**
         * Allocates a bitmap the size of the bounds, draws the layers and then the shadows into
         * it, and keeps it as the cached drawable.
         */
        private void renderShadowCache() {
            final Rect bounds = getBounds();
            final Bitmap cacheBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = cacheCanvas;
            canvas.setBitmap(cacheBitmap);
            // super.draw draws the plain layers; calling this class's draw here would re-enter the
            // cache logic.
            super.draw(canvas);
            drawShadows(canvas);
            cachedShadow = new FastBitmapDrawable(cacheBitmap);
            cacheDirty = false;
        }

        public int getFrameColor() {
            final RoundedGradientDrawable drawable = (RoundedGradientDrawable) getDrawable(0);
            return drawable.getBaseColor();
        }

        /**
         * Rebuilds the frame gradient and marks the cache for redraw, but only when the color
         * differs.
         */
        public void setFrameColor(final int frameColor) {
            final RoundedGradientDrawable drawable = (RoundedGradientDrawable) getDrawable(0);

            if (frameColor == drawable.getBaseColor()) return;

            drawable.setBaseColor(frameColor);
            cacheDirty = true;
        }

        /**
         * Each shadow covers 40% of the height and is inset 2 pixels on each side; for a height of
         * 200 the top one covers 0 to 80 and the bottom one 120 to 200, each fading toward the
         * middle.
         */
        void drawShadows(final Canvas canvas) {
            final Rect bounds = getBounds();
            final int height = bounds.height();
            final int width = bounds.width();
            final int shadowHeight = (int) (height * 0.4f);

            final GradientDrawable topShadow = this.topShadow;
            topShadow.setBounds(2, 0, width - 2, shadowHeight);
            topShadow.draw(canvas);
            final GradientDrawable bottomShadow = this.bottomShadow;
            bottomShadow.setBounds(2, height - shadowHeight, width - 2, height);
            bottomShadow.draw(canvas);
        }

        public int getFaceColor() {
            return ((SolidRectDrawable) getDrawable(1)).getFillColor();
        }

        /**
         * Besides the fill, the shadow colors and the frame stroke follow the face color, so all
         * are refreshed before the cache is marked.
         */
        public void setFaceColor(final int faceColor) {
            final SolidRectDrawable drawable = (SolidRectDrawable) getDrawable(1);

            if (faceColor == drawable.getFillColor()) return;

            drawable.setFillColor(faceColor);
            updateGradientColors(faceColor);
            cacheDirty = true;
        }

        @Override
        public void draw(final Canvas canvas) {
            FastBitmapDrawable shadowDrawable = this.cachedShadow;
            final Rect bounds = getBounds();

            // The cache is redrawn when marked dirty, missing, or when its intrinsic size no
            // longer matches the bounds.
            if (cacheDirty || (shadowDrawable == null)
                    || (shadowDrawable.getIntrinsicWidth() != bounds.width())
                    || (shadowDrawable.getIntrinsicHeight() != bounds.height())) {
                renderShadowCache();
                shadowDrawable = this.cachedShadow;
            }

            shadowDrawable.draw(canvas);
        }

        @Override
        protected void onBoundsChange(final Rect bounds) {
            super.onBoundsChange(bounds);
            // New bounds need a bitmap of the new size.
            cacheDirty = true;
        }

        /**
         * The face layer: a plain rectangle whose fill color lives in its paint.
         */
        static class SolidRectDrawable extends ShapeDrawable {

            public SolidRectDrawable(final int color) {
                setShape(new RectShape());
                final Paint paint = getPaint();
                paint.setColor(color);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
            }

            public int getFillColor() {
                return getPaint().getColor();
            }

            public void setFillColor(final int color) {
                getPaint().setColor(color);
            }
        }

        /**
         * The frame layer: a rounded rectangle filled with a vertical gradient, darker at top and
         * bottom and the base color in the middle, then outlined with a 1-pixel stroke.
         */
        static class RoundedGradientDrawable extends ShapeDrawable {

            /**
             * Eight values, an x and y radius for each of the four corners.
             */
            private static final float[] CORNER_RADII = new float[]{
                    cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                    cornerRadius
            };

            private int baseColor;
            private LinearGradient gradient;
            /**
             * Has no shader, so the outline is a single color set by setStrokeColor.
             */
            private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            private final Matrix gradientMatrix;

            public RoundedGradientDrawable(final int color) {
                super(new RoundRectShape(CORNER_RADII, null, null));
                baseColor = color;
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(1.0f);

                gradientMatrix = new Matrix();

                initShader();
            }

            private void initShader() {
                // Use a gradient darker on the edges, brighter in the middle
                createGradient();

                setPadding(shadowPadding);

                // Scale the gradient to the new height on resize
                setShaderFactory(new ShaderFactory() {

                    @Override
                    public Shader resize(final int width, final int height) {
                        Matrix gradientMatrix = RoundedGradientDrawable.this.gradientMatrix;
                        gradientMatrix.reset();
                        gradientMatrix.setScale(1.0f, height);
                        gradient.setLocalMatrix(gradientMatrix);
                        return gradient;
                    }

                });

            }

            private void setStrokeColor(int strokeColor) {
                strokePaint.setColor(strokeColor);
            }

            /**
             * Stops at 0, 0.5 and 1 give dark, base and dark; darkenColor gets the same 0.75 used
             * for the shadow colors.
             */
            private void createGradient() {
                final int[] colors = new int[]{
                        0, 0, 0
                };
                colors[1] = baseColor;
                colors[0] = colors[2] = ColorUtils.darkenColor(baseColor, 0.75f);
                gradient = new LinearGradient(0, 0, 0, 1, colors, new float[]{
                        0, 0.5f, 1.0f
                }, Shader.TileMode.CLAMP);
            }

            public int getBaseColor() {
                return baseColor;
            }

            public void setBaseColor(final int baseColor) {
                this.baseColor = baseColor;
                createGradient();
                // Setting the same shape again makes ShapeDrawable rerun the shader factory, which
                // puts the new gradient into the fill paint.
                setShape(getShape());
            }

            @Override
            protected void onDraw(final Shape shape, final Canvas canvas, final Paint paint) {
                // Fill first, then the outline on top of it.
                shape.draw(canvas, paint);
                shape.draw(canvas, strokePaint);
            }

        }
    }

    /**
     * Drives animated movement: each run reads the Scroller, moves the column by the change since
     * the last frame and posts itself again until done.
     */
    class ScrollRunnable implements Runnable {

        private Scroller scroller;

        /**
         * Scroller y already applied to the column; each frame moves the column by this value
         * minus the new y.
         */
        private int lastScrollPosition;

        public ScrollRunnable() {
            scroller = new Scroller(getContext());
        }

        private void cancelPending() {
            removeCallbacks(this);
        }

        /**
         * Stops the Scroller. When settled, it snaps to the nearest item, which may start one more
         * short animation; when that one finds the item centered it calls finishScroll, which
         * clears settling. When not settled it calls finishScroll at once.
         */
        private void finishFling(final boolean hasSettled) {
            scroller.forceFinished(true);
            settling = hasSettled;

            if (hasSettled) {
                snapToNearestItem();
            } else {
                finishScroll();
            }
        }

        /**
         * The start point keeps the Scroller within 0 to Integer.MAX_VALUE: a negative velocity
         * starts at the top of that range and runs down, a positive one starts at 0 and runs up. A
         * zero velocity starts nothing.
         */
        public void fling(final int velocityY) {
            if (velocityY == 0) return;

            cancelPending();

            lastScrollPosition = (velocityY < 0) ? Integer.MAX_VALUE : 0;
            scroller.fling(0, lastScrollPosition, 0, velocityY, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            post(this);
        }

        /**
         * Scrolls the Scroller from 0 to -dY so the per-frame changes add up to dY pixels of
         * column movement; a dY of 0 does nothing.
         */
        public void animateScroll(final int dY, final int duration) {
            if (dY == 0) return;

            cancelPending();

            lastScrollPosition = 0;
            scroller.startScroll(0, 0, 0, -dY, duration);
            post(this);
        }

        public void setScrollInterpolator(final Interpolator interpolator) {
            scroller = new Scroller(getContext(), interpolator);
        }

        public void stopScroll(final boolean hasSettled) {
            removeCallbacks(this);
            finishFling(hasSettled);
        }

        public void smoothScrollBy(final int scrollAmount) {
            animateScroll(scrollAmount, animationDuration);
        }

        /**
         * An empty adapter ends at once. Otherwise the column moves by the frame's change, and the
         * run repeats while the Scroller has more and no edge was reached; then it settles and
         * snaps.
         */
        @Override
        public void run() {
            if (adapter.getCount() == 0) {
                finishFling(true);
                return;
            }

            edgeReached = false;

            final Scroller scroller = this.scroller;
            final boolean hasMore = scroller.computeScrollOffset();
            final int y = scroller.getCurrY();
            // The difference uses the y applied so far, so a frame that takes longer moves the
            // column further.
            final int delta = lastScrollPosition - y;
            scrollByOffset(delta);

            if (hasMore && !edgeReached) {
                lastScrollPosition = y;
                post(this);
            } else {
                finishFling(true);
            }
        }
    }

}
