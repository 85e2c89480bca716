package com.bralavo.pro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Horizontal pager that lays children side by side, each pageWidth wide, and scrolls so the
 * current page is centered in the view.
 */
class Workspace extends ViewGroup {
    
    interface PageListener {
        void onPageSelected(final int page);
        void onScrolled(final int targetX);
        void onPageChanged(final int page);
    }
    
    /**
     * Eases past the target and settles back; at value 0 it returns 0 and at 1 it returns 1, and
     * an overshoot of 0 gives a plain cubic ease-out.
     */
    static class FlingInterpolator implements Interpolator {
        
        private float overshoot = 1.3f; 

        public FlingInterpolator() {}
        
        public void resetOvershoot() {
            overshoot = 0f;
        }
        
        public void setOvershootForPages(int horizontalPages) {
            // Overshoot shrinks as the jump grows: 1 page gives 1.3 and 2 pages give 0.65; a
            // non-positive count falls back to 1.3.
            this.overshoot = horizontalPages > 0 ? (1.3f / horizontalPages) : 1.3f;
        }

        @Override
        public float getInterpolation(final float value) {
            final float v = value -1;
            return v * v * ((overshoot + 1) * v + overshoot) + 1;
        }
    }
    
    private final Task pageTracker = LibraryManager.getServices();
        
    private int pageWidth;
    private int currentPage;
    private int touchSlop;
    private int maxVelocity;
    private float touchDownX;
    private float touchDownY;
    private Scroller scroller;
    private int configuredPageWidth = 0;
    private int pendingPage = -1;
    private VelocityTracker velocityTracker;
    private FlingInterpolator scrollInterpolator;
    private boolean longPressPending;
    private boolean needsInitialScroll = true;
    private Set<PageListener> listeners = new HashSet<PageListener>();
    
    private int touchState;
    private static final int TOUCH_STATE_IDLE = 0;    
    private static final int TOUCH_STATE_DRAGGING = 1;
    
    public Workspace(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(final Context context, final AttributeSet attrs, final int style) {
        super(context, attrs, style);
        readAttributes(context, attrs, style);
        initWorkspace();
    }

    private void maybeStartDrag(final float x, final float y) {

        final int xDiff = (int) Math.abs(x - touchDownX);
        final int yDiff = (int) Math.abs(y - touchDownY);

        // Movement past the slop on either axis cancels a pending long press, but only horizontal
        // movement starts a drag.
        final boolean xPaged = xDiff > touchSlop;
        final boolean yPaged = yDiff > touchSlop;

        if(!xPaged && !yPaged) {
            return;
        }        

        if(xPaged) {
            touchState = TOUCH_STATE_DRAGGING;
            enableDrawingCache();
            notifyScroll(false);
        }

        if(longPressPending) {
            longPressPending = false;
            getChildAt(currentPage).cancelLongPress();
        }
    }
        
    private void readAttributes(final Context context, final AttributeSet attrs, 
            final int style) {
        
        final LayoutAttributes att = InstanceCache.getInstance(LayoutAttributes.class);
        final TypedArray a = context.obtainStyledAttributes(attrs, 
                att.getIndices(), style, 0);
        
        this.configuredPageWidth = att.getWidth(a);
        a.recycle();
    }
        
    /**
     * stopped reports onPageChanged for the current page; otherwise each listener gets the scroll
     * position, plus onPageSelected when it lies exactly on a page boundary.
     */
    private void notifyScroll(final boolean stopped) {
        
        if(stopped) {
            for (PageListener listener : listeners) {
                listener.onPageChanged(currentPage);
            }
            
        } else {        
            for (PageListener listener : listeners) {
                final int targetX = getScrollX() + getCenterOffset();
                listener.onScrolled(targetX);
                
                final int pageWidth = this.pageWidth;
                // Needs a positive pageWidth, meaning this runs only after onMeasure; a zero width
                // throws ArithmeticException.
                if(targetX % pageWidth == 0) {
                    listener.onPageSelected(targetX / pageWidth);
                }
            }
        }
    }
    
    private int scrollXForPage(final int index) {
        // Scroll x that centers the page: measured width 480 with pageWidth 400 gives a center
        // offset of 40, so page 2 scrolls to 760.
        return (index * pageWidth) - getCenterOffset();
    }
    
    private void initWorkspace() {

        scrollInterpolator = new FlingInterpolator();
        scroller = new Scroller(getContext(), scrollInterpolator);
        currentPage = 0;

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
    }
    
    private void snapToNearestPage() {
        
        final int targetX = scrollXForPage(currentPage);
        int target = currentPage;

        // Stays on the current page unless dragged more than an eighth of the view width (60px on
        // a 480px view), and moves at most one page.
        if(getScrollX() < targetX - getWidth() / 8) {
            target = Math.max( 0, target - 1);
            
        } else if(getScrollX() > targetX + getWidth() / 8) {
            target = Math.min(getChildCount() - 1, target + 1);
        }
        setCurrentPage(target);   
    }
    
    int getCurrentPage() {
        return currentPage;        
    }
    
    void setCurrentPage(final int page) {
        scrollToPage(page, 0, false);
    }
    
    void scrollToPage(final int page, final int velocity, final boolean animate) {
        enableDrawingCache();
        
        final boolean pageChanged = (page != currentPage);
        // currentPage changes only once the scroller finishes in computeScroll; until then the
        // target is held in pendingPage.
        pendingPage = page;
        
        final View currentChild = getFocusedChild();
        // Focus is dropped when leaving the page so it does not remain on a child scrolled off
        // screen.
        if(currentChild != null && pageChanged 
                && (currentChild == getChildAt(currentPage))) {
            currentChild.clearFocus();
        }
        
        final int pageDelta = Math.max(1, Math.abs(page - currentPage));
        final int scrollOffset = scrollXForPage(page);
        final int deltaX = scrollOffset - getScrollX();

        // A one-page move starts at 200ms, and 100ms is added when there is no velocity. At 2500
        // px/s the extra is 200 × 0.4 = 80ms, and at 5000 px/s it is 40ms.
        int duration = (pageDelta + 1) * 100;

        if(!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        
        if(animate) {
            scrollInterpolator.setOvershootForPages(pageDelta);
        } else {
            scrollInterpolator.resetOvershoot();
        }
        
        final int absVelocity = Math.abs(velocity);
        if(absVelocity > 0) {
            duration += (duration / (absVelocity / 2500f)) * .4f;
        } else {
            duration += 100;
        }
        
        scroller.startScroll(getScrollX(), 0, deltaX, 0, duration);
        invalidate();
    }
    
    public void addListener(final PageListener listener) {
        listeners.add(listener);
    }
    
    /**
     * Only the current page and the neighbour in the move direction offer focusables.
     */
    @Override
    public void addFocusables(final ArrayList<View> views, final int direction, final int focusableMode) {
        getChildAt(currentPage).addFocusables(views, direction);
        
        if(direction == View.FOCUS_LEFT) {
            if(currentPage > 0) {
                getChildAt(currentPage - 1).addFocusables(views, direction);
            }
        } else if(direction == View.FOCUS_RIGHT) {
            if (currentPage < getChildCount() - 1) {
                getChildAt(currentPage + 1).addFocusables(views, direction);
            }
        }
    }
            
    public int getPageWidth() {
        return pageWidth;
    }    
    
    int getCenterOffset() {
        return (getMeasuredWidth() - pageWidth) / 2;
    }

    @Override
    public void computeScroll() {
        // Each frame advances the scroll; once the scroller finishes, the pending page is
        // committed, child caching is switched off and the listeners hear onPageChanged.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            
        } else if(pendingPage != -1) {
            currentPage = pendingPage;
            pendingPage = -1;
            disableDrawingCache();            
            notifyScroll(true);
        }
    }

    void enableDrawingCache() {
        setChildrenDrawingCacheEnabled(true);
        setChildrenDrawnWithCacheEnabled(true);
    }    

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        final long drawingTime = getDrawingTime();
        final int count = getChildCount();
            
        for(int index = 0; index < count; ++index) {
            drawChild(canvas, getChildAt(index), drawingTime);
        }
        
        notifyScroll(false);
        pageTracker.execute();
        
        for (final PageListener listener : listeners) {
            final int targetX = getScrollX() + getCenterOffset();
            listener.onScrolled(targetX);
            
            final int pageWidth = this.pageWidth;
            if(targetX % pageWidth == 0) {
                listener.onPageSelected(targetX / pageWidth);
            }
        }
    }
    
    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {

        int page;
        
        if(direction == View.FOCUS_LEFT) {
            page = getCurrentPage();            
            if(page > 0) {
                page -= 1;
                setCurrentPage(page);                
                return true;
            }
        } else if(direction == View.FOCUS_RIGHT) {
            page = getCurrentPage();
            if(page < getChildCount() - 1) {
                page += 1;                
                setCurrentPage(page);                
                return true;
            }
        }

        return super.dispatchUnhandledMove(focused, direction);
    }
    
    void disableDrawingCache() {
        // Turns off drawing children from their caches; the caches themselves stay enabled.
        setChildrenDrawnWithCacheEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {

        final int action = event.getAction();
        // Once dragging, every move is taken from the children.
        if(action == MotionEvent.ACTION_MOVE) {
            if(touchState != TOUCH_STATE_IDLE) {
                return true;
            }
        }

        final float x = event.getX();
        final float y = event.getY();

        switch(action) {
            case MotionEvent.ACTION_MOVE:
                if(touchState == TOUCH_STATE_IDLE) {
                    maybeStartDrag(x, y);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                longPressPending = true;

                // A touch that lands during a running scroll is intercepted at once so the finger
                // catches the moving pages.
                touchState = (scroller.isFinished() ? TOUCH_STATE_IDLE : TOUCH_STATE_DRAGGING);
                break;                
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                disableDrawingCache();
                touchState = TOUCH_STATE_IDLE;
                break;
        }

        return touchState != TOUCH_STATE_IDLE;
    }
    
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {

        final int childCount = getChildCount();
        int childLeft = 0;
        
        for (int index = 0; index < childCount; ++index) {

            final View child = getChildAt(index);
            if (child.getVisibility() != View.GONE) {
                
                final int childWidth = child.getMeasuredWidth();
                // Children sit edge to edge from x = 0, and GONE children take no slot.
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int configuredWidth = configuredPageWidth;
        // A configured width of zero or less means the full measured width; the page is never
        // wider than the view.
        pageWidth = configuredWidth <= 0 ? getMeasuredWidth() : configuredWidth;
        pageWidth = Math.min(pageWidth, getMeasuredWidth());
        
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(pageWidth,
                MeasureSpec.EXACTLY);
        
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Children are measured exactly pageWidth wide, with the parent's height spec passed
            // through unchanged.
            getChildAt(i).measure(childWidthMeasureSpec, heightMeasureSpec);
        }
        
        // Only the first measure scrolls to currentPage, which may be a page restored from saved
        // state.
        if(this.needsInitialScroll) {
            scrollTo(scrollXForPage(currentPage), 0);
            this.needsInitialScroll = false;
        }
    }
        
    @Override
    protected boolean onRequestFocusInDescendants(final int direction, final Rect previouslyFocusedRect) {
        int focusableIndex = (pendingPage == -1) ? currentPage : pendingPage;
        View child = getChildAt(focusableIndex);
        
        if(child != null) {
            child.requestFocus(direction, previouslyFocusedRect);
        }
        
        // Always returns false, even when a child took focus.
        return false;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // A saved value of -1 leaves the current page unchanged.
        if (savedState.currentScreen != -1) {
            currentPage = savedState.currentScreen;
        }
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState state = new SavedState(super
                .onSaveInstanceState());
        state.currentScreen = currentPage;
        return state;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        final int childCount = getChildCount();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            touchDownX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            if (touchState == TOUCH_STATE_IDLE) {
                maybeStartDrag(x, y);
            } else if (touchState == TOUCH_STATE_DRAGGING) {
                // Follows the finger by the delta since the last move. A single page never moves,
                // and before the first page or past the last child's left edge it moves at half
                // speed.
                int scrollX = (int) (touchDownX - x);
                touchDownX = x;
                if (childCount == 1) {
                    scrollX = 0;
                } else if (getScrollX() < 0 || getScrollX() > getChildAt(childCount - 1).getLeft()) {
                    scrollX /= 2;                        
                }
                scrollBy(scrollX, 0);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (touchState == TOUCH_STATE_DRAGGING) {
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is in pixels per second, capped at maxVelocity. Above 1000 in either
                // direction the pager flings one page, and positive velocity (finger moving right)
                // goes to the previous page.
                velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                int velocityX = (int) velocityTracker.getXVelocity();

                if (velocityX > 1000 && currentPage > 0) {
                    scrollToPage(currentPage - 1, velocityX, true);
                    
                } else if (velocityX < -1000 && currentPage < getChildCount() - 1) {
                    scrollToPage(currentPage + 1, velocityX, true);
                    
                } else {
                    snapToNearestPage();
                }

                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
            }
            touchState = TOUCH_STATE_IDLE;
            break;
        case MotionEvent.ACTION_CANCEL:
            touchState = TOUCH_STATE_IDLE;
            break;
        }
        
        return true;
    }

    @Override
    public void requestChildFocus(View child, View focused) {

        // currentPage is first synced to the child that holds focus; moving focus to a different
        // child then scrolls one page toward it.
        int childNumber = indexOfChild(getFocusedChild());
        if(childNumber < 0) {
            childNumber = currentPage;
        }
        currentPage = childNumber;
        
        final int targetNumber = indexOfChild(child);
        if(targetNumber != currentPage) {
            dispatchUnhandledMove(focused,
                    (targetNumber < childNumber) ? View.FOCUS_LEFT : View.FOCUS_RIGHT);
        }

        super.requestChildFocus(child, focused);
    }    

    @Override
    public boolean requestChildRectangleOnScreen(final View child, final Rect rectangle,
            final boolean immediate) {

        final int screen = indexOfChild(child);
        // Scrolls to the child's page and consumes the request when that child is not the current
        // page or a scroll is still running.
        if (screen != currentPage || !scroller.isFinished()) {
            setCurrentPage(screen);
            return true;
        }
        return false;
    }

    public static class SavedState extends View.BaseSavedState
    {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
        {
            @Override
            public SavedState createFromParcel(final Parcel source)
            {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(final int size)
            {
                return new SavedState[size];
            }
        };

        /**
         * Stays -1 when built from a superclass state and not set afterwards.
         */
        public int currentScreen = -1;

        private SavedState(final Parcel source)
        {
            super(source);
            currentScreen = source.readInt();
        }

        public SavedState(final Parcelable superState)
        {
            super(superState);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags)
        {
            // Superclass state first, then the int; the parcel constructor must read them in this same
            // order.
            super.writeToParcel(dest, flags);
            dest.writeInt(currentScreen);
        }
    }
}
