package com.bralavo.pro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.bralavo.widget.action.ActionDrawer;

/**
 * A container of two layers: the drawer, laid out maxOffset wide at one edge, and the content over
 * it, which moves aside by offsetPixels (0 closed, maxOffset open) to show the drawer. Subclasses
 * give the edge: layout, movement, touch areas and the shades, shadow and arrow drawn over it.
 */
public abstract class DrawerBase extends ViewGroup {
	public static final ActionDrawer.DrawerMode DEFAULT_DRAWER_MODE = ActionDrawer.DrawerMode.CONTENT_OVERLAY;
	public static final ActionDrawer.DrawerPosition DEFAULT_DRAWER_POSITION = ActionDrawer.DrawerPosition.RIGHT;
	public static final int DEFAULT_SHADOW_WIDTH = DisplayUtils.dpToPx(6);
	public static final int DEFAULT_BEZEL_SWIPE_WIDTH = DisplayUtils.dpToPx(24);

	private static final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private final Task drawerTracker = Session.currentTask();
	private final ActionDrawer.Callback drawerCallback;
	private final Scroller scroller;
	private final int touchSlop;

	final LayerAwareFrameLayout drawerView;
	final LayerAwareFrameLayout contentView;
	final Interpolator interpolator = new QuinticEaseOutInterpolator();
	final Rect anchorRect = new Rect();
	final Rect arrowRect = new Rect();
	final Rect edgeBounds = new Rect();
	final Drawable edgeShadow = new ColorDrawable(Color.BLACK);
	final int maxVelocity;

	ActionDrawer.OnDrawingListener callback;
	boolean trackContent;
	int maxOffset;
	int offsetPixels;
	Bitmap arrowBitmap;
	View anchorView;
	boolean shadowEnabled;
	int shadowWidth;
	Drawable shadowDrawable;
	float touchX;
	float lastMotionX;
	boolean edgeSwipe;
	int edgeSlop;
	boolean opened;
	boolean isDragging;
	VelocityTracker velocityTracker;

	private ActionDrawer.OnDrawerStateChangeListener stateListener;
	private ActionDrawer.DrawerMode drawerMode = DEFAULT_DRAWER_MODE;
	private int drawerState = ActionDrawer.STATE_DRAWER_CLOSED;
	private float drawerWidth = 0.8f;
	private boolean drawerEnabled = true;
	private boolean drawerFadeEnabled = true;
	private boolean disableContent;
	private boolean disableChildViewsOnly;

	private final Runnable settleRunnable = new Runnable() {
		public void run() {
			if (scroller.computeScrollOffset()) {
				setOffsetPixels(scroller.getCurrX());
				ViewHelper.postViewOnAnimation(DrawerBase.this, this);
			} else {
				setOffsetPixels(scroller.getFinalX());
				settled(scroller.getFinalX() > 0);
			}
		}
	};

	public DrawerBase(Context context, ActionDrawer.Callback callback) {
		super(context);
		drawerCallback = callback;
		scroller = new Scroller(context, interpolator);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		maxVelocity = configuration.getScaledMaximumFlingVelocity();
		drawerView = new LayerAwareFrameLayout(context);
		contentView = new LayerAwareFrameLayout(context);
		// The drawer lies under the content.
		addView(drawerView);
		addView(contentView);
	}

	abstract void onDrag(float deltaX);

	abstract void offsetContent(int offset);

	abstract void drawArrow(Canvas canvas, int offset);

	abstract void layoutContent(boolean changed, int left, int top, int right, int bottom);

	abstract boolean isOnContentArea(MotionEvent ev);

	abstract Rect getEdgeBounds(int edgeSize);

	abstract void drawShadow(Canvas canvas, int offset);

	abstract boolean canIntercept(MotionEvent ev);

	abstract void drawContentShade(Canvas canvas, int offset);

	abstract boolean canInterceptEdge(MotionEvent ev);

	abstract void drawEdgeShade(Canvas canvas, int edgeSize);

	abstract void onTouchEnd(MotionEvent ev);

	void setOffsetPixels(int offset) {
		offsetPixels = offset;
		offsetContent(offset);
	}

	/**
	 * Moves the drawer to finalX (0 or maxOffset), at once or scrolling at about the velocity.
	 */
	void settle(int finalX, int velocity, boolean animate) {
		scroller.abortAnimation();
		removeCallbacks(settleRunnable);
		final int dx = finalX - offsetPixels;
		if (!animate || dx == 0) {
			setOffsetPixels(finalX);
			settled(finalX > 0);
			return;
		}
		setDrawerState(finalX > 0 ? ActionDrawer.STATE_DRAWER_OPENING : ActionDrawer.STATE_DRAWER_CLOSING);
		final int duration = velocity != 0 ? Math.min(600, 1000 * Math.abs(dx) / Math.abs(velocity))
				: 600 * Math.abs(dx) / Math.max(1, maxOffset);
		scroller.startScroll(offsetPixels, 0, dx, 0, duration);
		ViewHelper.postViewOnAnimation(this, settleRunnable);
	}

	private void settled(boolean open) {
		opened = open;
		setDrawerState(open ? ActionDrawer.STATE_DRAWER_OPEN : ActionDrawer.STATE_DRAWER_CLOSED);
	}

	/**
	 * Before the first layout there is no offset to move: the state is kept, and onMeasure places
	 * the drawer.
	 */
	private void moveDrawer(boolean open, boolean animate) {
		if (open && !prepareDrawer())
			return;
		if (maxOffset == 0)
			settled(open);
		else
			settle(open ? maxOffset : 0, 0, animate);
	}

	/**
	 * Creates the drawer view on first use; the callback may refuse the opening.
	 */
	private boolean prepareDrawer() {
		if (drawerCallback == null)
			return true;
		if (drawerView.getChildCount() == 0) {
			final View view = drawerCallback.onCreateDrawerView();
			if (view != null)
				drawerView.addView(view);
		}
		return drawerCallback.onPrepareDrawerView(drawerView);
	}

	private void setDrawerState(int state) {
		final int oldState = drawerState;
		if (state == oldState)
			return;
		drawerState = state;
		applyContentEnabled();
		if (stateListener != null)
			stateListener.onDrawerStateChange(oldState, state);
	}

	private void applyContentEnabled() {
		if (!disableContent)
			return;
		final boolean enabled = drawerState == ActionDrawer.STATE_DRAWER_CLOSED;
		if (!disableChildViewsOnly)
			contentView.setEnabled(enabled);
		for (int i = 0; i < contentView.getChildCount(); i++)
			contentView.getChildAt(i).setEnabled(enabled);
	}

	void close() {
		closeDrawer(true);
	}

	public void openDrawer(boolean animate) {
		moveDrawer(true, animate);
	}

	public void closeDrawer(boolean animate) {
		moveDrawer(false, animate);
	}

	public void toggleDrawer(boolean animate) {
		moveDrawer(!(opened || drawerState == ActionDrawer.STATE_DRAWER_OPENING), animate);
	}

	public int getDrawerState() {
		return drawerState;
	}

	public boolean isDrawerVisible() {
		return drawerState != ActionDrawer.STATE_DRAWER_CLOSED;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		final int max = (int) (width * drawerWidth);
		if (max != maxOffset) {
			maxOffset = max;
			offsetPixels = opened ? max : Math.min(offsetPixels, max);
		}
		contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		drawerView.measure(MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutContent(changed, l, t, r, b);
		offsetContent(offsetPixels);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawerTracker.execute();
		final int offset = offsetPixels;
		if (offset > 0) {
			if (drawerFadeEnabled) {
				drawContentShade(canvas, offset);
				drawEdgeShade(canvas, offset);
			}
			drawShadow(canvas, offset);
			drawArrow(canvas, offset);
		}
	}

	/**
	 * An OnDrawingListener that returns true has the child drawn within the canvas state it left.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (callback == null || maxOffset == 0)
			return super.drawChild(canvas, child, drawingTime);
		final float position = (float) offsetPixels / maxOffset;
		final int count = canvas.save();
		if (child == contentView ? callback.onContentDrawing(canvas, position)
				: callback.onDrawerDrawing(canvas, position)) {
			final boolean result = super.drawChild(canvas, child, drawingTime);
			canvas.restoreToCount(count);
			return result;
		}
		canvas.restoreToCount(count);
		return super.drawChild(canvas, child, drawingTime);
	}

	/**
	 * Draws the arrow bitmap at arrowRect. If the OnDrawingListener returns true, the arrow is
	 * drawn with its paint inside the listener's saved state; otherwise that state is discarded
	 * and the arrow is drawn plainly.
	 */
	void drawArrowBitmap(Canvas canvas, float fraction) {
		if (callback != null) {
			canvas.save();
			if (callback.onArrowDrawing(canvas, fraction, arrowRect, arrowPaint)) {
				canvas.drawBitmap(arrowBitmap, arrowRect.left, arrowRect.top, arrowPaint);
				canvas.restore();
			} else {
				canvas.restore();
				canvas.drawBitmap(arrowBitmap, arrowRect.left, arrowRect.top, null);
			}
		} else {
			canvas.drawBitmap(arrowBitmap, arrowRect.left, arrowRect.top, null);
		}
	}

	private void startDrag() {
		isDragging = true;
		lastMotionX = touchX;
		setDrawerState(ActionDrawer.STATE_DRAWER_DRAGGING);
	}

	/**
	 * While open, a touch on the content is taken (a tap there closes the drawer); while closed,
	 * one on the bezel strip, so that the swipe moves the drawer.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!drawerEnabled)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchX = lastMotionX = ev.getX();
			isDragging = false;
			if (opened)
				return isOnContentArea(ev);
			return edgeSwipe && getEdgeBounds(edgeSlop).contains((int) ev.getX(), (int) ev.getY());
		case MotionEvent.ACTION_MOVE:
			if (!isDragging && canIntercept(ev) && Math.abs(ev.getX() - touchX) > touchSlop
					&& (opened || prepareDrawer())) {
				startDrag();
				return true;
			}
			return isDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!drawerEnabled)
			return false;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchX = lastMotionX = ev.getX();
			return canInterceptEdge(ev);
		case MotionEvent.ACTION_MOVE:
			if (!isDragging && Math.abs(ev.getX() - touchX) > touchSlop && (opened || prepareDrawer()))
				startDrag();
			if (isDragging) {
				onDrag(ev.getX() - lastMotionX);
				lastMotionX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onTouchEnd(ev);
			isDragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			return true;
		}
		return true;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final ActionDrawer.SavedState state = new ActionDrawer.SavedState(super.onSaveInstanceState());
		state.drawerVisible = isDrawerVisible();
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof ActionDrawer.SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		final ActionDrawer.SavedState savedState = (ActionDrawer.SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		moveDrawer(savedState.drawerVisible, false);
	}

	public ActionDrawer.DrawerMode getDrawerMode() {
		return drawerMode;
	}

	public void setDrawerMode(ActionDrawer.DrawerMode mode) {
		drawerMode = mode;
	}

	public ViewGroup getContentContainer() {
		return contentView;
	}

	public ViewGroup getDrawerContainer() {
		return drawerView;
	}

	public boolean getDrawerEnabled() {
		return drawerEnabled;
	}

	public void setDrawerEnabled(boolean enabled) {
		drawerEnabled = enabled;
	}

	public boolean getDrawerFadeEnabled() {
		return drawerFadeEnabled;
	}

	public void setDrawerFadeEnabled(boolean enabled) {
		drawerFadeEnabled = enabled;
		invalidate();
	}

	public boolean getParallaxEnabled() {
		return trackContent;
	}

	public void setParallaxEnabled(boolean enabled) {
		trackContent = enabled;
		requestLayout();
	}

	public ActionDrawer.OnDrawerStateChangeListener getOnDrawerStateChangeListener() {
		return stateListener;
	}

	public void setOnDrawerStateChangeListener(ActionDrawer.OnDrawerStateChangeListener listener) {
		stateListener = listener;
	}

	public ActionDrawer.OnDrawingListener getOnDrawingListener() {
		return callback;
	}

	public void setOnDrawingListener(ActionDrawer.OnDrawingListener listener) {
		callback = listener;
		invalidate();
	}

	/**
	 * While the drawer shows, the content (or, with callOnChildViewsOnly, only its child views) is
	 * disabled.
	 */
	public void setDisableContentWhenDrawerVisible(boolean disable, boolean callOnChildViewsOnly) {
		disableContent = disable;
		disableChildViewsOnly = callOnChildViewsOnly;
		applyContentEnabled();
	}

	public void setArrowAnchor(View anchor) {
		anchorView = anchor;
		invalidate();
	}

	public void setArrowBitmap(Bitmap bitmap) {
		arrowBitmap = bitmap;
		invalidate();
	}

	public void setDropShadowDrawable(Drawable drawable) {
		shadowDrawable = drawable;
		invalidate();
	}

	public void setDropShadowEnabled(boolean enabled) {
		shadowEnabled = enabled;
		invalidate();
	}

	public void setDropShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	/**
	 * @param width The drawer's width, as a fraction of this view's.
	 */
	public void setDrawerWidth(float width) {
		drawerWidth = width;
		requestLayout();
	}

	public void setBezelSwipeEnabled(boolean enabled) {
		edgeSwipe = enabled;
	}

	public void setBezelSwipeWidth(int width) {
		edgeSlop = width;
	}
}
