package com.bralavo.widget.tabs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.EventTracker;
import com.bralavo.pro.LibraryManager;
import com.bralavo.pro.ResourceIds;

/**
 * Horizontally scrolling tab bar: a TabStripView inside a HorizontalScrollView, with left and
 * right arrow images laid over it. leftMostVisible is the index of the first tab whose left edge
 * is at or past the visible left edge.
 */
public class ScrollableTabWidget extends RelativeLayout implements OnClickListener {

	public static interface OnTabSelectionChangedListener {

		void onTabSelectionChanged(final int tabIndex, final boolean clicked);

	}

	interface TabFocusChangedListener {

		void onTabFocusChanged(final int tabIndex);

	}

	/**
	 * Row of tabs. When a divider drawable is set, a divider view is inserted before every tab
	 * except the first, so tab n sits at child index 2n.
	 */
	public static class TabStripView extends LinearLayout implements OnFocusChangeListener {

		class TabClickListener implements OnClickListener {

			private final int tabIndex;

			private TabClickListener(final int tabIndex) {

				this.tabIndex = tabIndex;

			}

			public void onClick(final View view) {

				notifyTabSelected(tabIndex, true);

			}

		}

		private boolean boundsDirty;

		private int currentTab = 0;

		private Drawable dividerDrawable;

		private TabFocusChangedListener focusChangedListener;

		private Drawable leftStripDrawable;

		private OnTabSelectionChangedListener selectionListener;

		private boolean stripEnabled = true;

		private final Rect selectedTabRect = new Rect();

		private Drawable rightStripDrawable;

		public TabStripView(final Context context) {
			this(context, null);
		}

		public TabStripView(final Context context, final AttributeSet attrs) {
			this(context, attrs, android.R.attr.tabWidgetStyle);
		}

		public TabStripView(final Context context, final AttributeSet attrs, final int defStyle) {

			super(context, attrs);

			final Resources res = context.getResources();

			stripEnabled = true;
			dividerDrawable = null;

			leftStripDrawable = res.getDrawable(stripDrawableId);
			rightStripDrawable = res.getDrawable(stripDrawableId);

			setupFocus();

		}

		private void notifyTabSelected(int tabIndex, boolean clicked) {

			TabFocusChangedListener fcl = focusChangedListener;
			if (fcl != null) fcl.onTabFocusChanged(tabIndex);

			OnTabSelectionChangedListener l = selectionListener;
			if (l != null) l.onTabSelectionChanged(tabIndex, clicked);

		}

		private void setupFocus() {

			setFocusable(true);
			setOnFocusChangeListener(this);

		}

		@Override
		public void addView(final View child) {

			if (child.getLayoutParams() == null) {
				// A tab without layout params gets width 0 and weight 1, so all such tabs share
				// the strip width equally.
				final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
				lp.setMargins(0, 0, 0, 0);
				child.setLayoutParams(lp);
			}

			child.setFocusable(true);
			child.setClickable(true);

			// check if we need to add a divider
			if (dividerDrawable != null && getTabCount() > 0) {
				final ImageView divider = new ImageView(getContext());
				final LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(dividerDrawable.getIntrinsicWidth(),
						LayoutParams.MATCH_PARENT);
				dividerLp.setMargins(0, 0, 0, 0);
				divider.setLayoutParams(dividerLp);
				divider.setBackgroundDrawable(dividerDrawable);
				super.addView(divider);
			}

			// finally add the tab
			super.addView(child);
			// The index is read after the child is added, so getTabCount() already includes this
			// tab. With dividers and 3 children (tab, divider, tab), (3 + 1) / 2 - 1 gives 1.
			child.setOnClickListener(new TabClickListener(getTabCount() - 1));
			child.setOnFocusChangeListener(this);

		}

		// This method layers the current tab drawables over the rest
		@Override
		public void childDrawableStateChanged(final View child) {

			if (getTabCount() > 0 && child == getChildTabViewAt(currentTab)) {
				// Need to redraw since we combine drawables to draw the selected tab.
				invalidate();
			}
			super.childDrawableStateChanged(child);

		}

		@Override
		public void dispatchDraw(final Canvas canvas) {

			super.dispatchDraw(canvas);

			final int tabCount = getTabCount();
			if (tabCount == 0) return;

			if (!stripEnabled) return;

			final View selectedChild = getChildTabViewAt(currentTab);
			final Drawable l = leftStripDrawable;
			final Drawable r = rightStripDrawable;

			l.setState(selectedChild.getDrawableState());
			r.setState(selectedChild.getDrawableState());

			if (boundsDirty) {

				final Rect childRect = selectedTabRect;
				childRect.left = selectedChild.getLeft();
				childRect.right = selectedChild.getRight();
				final int myHeight = getHeight();

				final int lWidth = l.getIntrinsicWidth();
				final int lHeight = l.getIntrinsicHeight();
				final int lTop = myHeight - lHeight;
				// The left strip is bottom-aligned and runs from the strip's left edge up to the
				// selected tab. For a tab at left 120 and a drawable 10 wide it spans 0..120. For
				// a tab at 0 it spans -10..0.
				l.setBounds(Math.min(0, childRect.left - lWidth), lTop, childRect.left, myHeight);

				final int rWidth = r.getIntrinsicWidth();
				final int rHeight = r.getIntrinsicHeight();
				final int rTop = myHeight - rHeight;
				// The right strip mirrors this, from the tab's right edge to the strip's right
				// edge, and is at least one drawable width wide.
				r.setBounds(childRect.right, rTop, Math.max(getWidth(), childRect.right + rWidth), myHeight);

				boundsDirty = false;
			}

			l.draw(canvas);
			r.draw(canvas);

		}

		/**
		 * Focuses the tab indicated by the index.
		 * 
		 * @param index
		 *            Index of the tab to focus.
		 */
		public void focusCurrentTab(int index) {

			final int oldTab = currentTab;

			// set the current tab
			setCurrentTab(index);

			// change focus to the new tab.
			if (oldTab != index) {
				getChildTabViewAt(index).requestFocus();
			}

		}

		@Override
		protected int getChildDrawingOrder(final int childCount, final int i) {

			if (i == childCount - 1) {
				return currentTab;
			} else if (i >= currentTab) {
				return i + 1;
			}

			return i;

		}

		public View getChildTabViewAt(int index) {

			// If we have dividers, then selected tab will be positioned at 2*n
			if (dividerDrawable != null) {
				index *= 2;
			}

			return getChildAt(index);

		}

		/**
		 * When there are divider drawables between child views, this will return the index of the currently selected child tab.
		 */
		public int getCurrentTab() {

			return currentTab;

		}

		/**
		 * When there are divider drawables between child views, this will return the count of the tabs and not the bare count of
		 * child views. So, a TabWidget with 3 tabs and 2 dividers will return a tabcount of 3 instead 5 which would be returned by
		 * {@link #getChildCount()}.
		 */
		public int getTabCount() {

			final int count = getChildCount();
			// If the tab widget has dividers, every tab is placed at 2*index
			// so we
			// need to divide the total child count by 2 to get the actual tab
			// count.
			return dividerDrawable != null ? (count + 1) / 2 : count;

		}

		OnTabSelectionChangedListener getTabSelectionListener() {

			return selectionListener;

		}

		/**
		 * Indicates whether the strips for the tab widget are drawn or not
		 * 
		 * @return true if the strips are visibile, false otherwise
		 * 
		 * @see #setStripEnabled(boolean)
		 * @see #setLeftStripDrawable(int)
		 * @see #setRightStripDrawable(int)
		 * @see #setLeftStripDrawable(android.graphics.drawable.Drawable)
		 * @see #setRightStripDrawable(android.graphics.drawable.Drawable)
		 */
		public boolean isStripEnabled() {

			return stripEnabled;

		}

		/**
		 * When the strip itself gains focus, focus is passed on to the current tab. When a tab
		 * gains focus it becomes current and listeners are told with clicked = false.
		 */
		public void onFocusChange(final View v, final boolean hasFocus) {

			if (v == this && hasFocus && getTabCount() > 0) {
				getChildTabViewAt(currentTab).requestFocus();
				return;
			}

			if (hasFocus) {
				final int tabCount = getTabCount();
				for (int i = 0; i < tabCount; i++) {
					if (getChildTabViewAt(i) == v) {
						setCurrentTab(i);

						// Notify the listeners of a selection that was not caused by a click
						notifyTabSelected(i, false);
						break;
					}
				}
			}
		}

		@Override
		protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {

			boundsDirty = true;
			super.onSizeChanged(w, h, oldw, oldh);

		}

		/**
		 * Sets the current tab.
		 * 
		 * @param index
		 *            The index of the tab that should be selected as current.
		 */
		public void setCurrentTab(int index) {

			// An index out of range is ignored without notice. The old tab is deselected before
			// the new one is selected, so at most one tab is selected.
			if (index < 0 || index >= getTabCount()) return;

			final View old = getChildTabViewAt(currentTab);
			old.setSelected(false);

			currentTab = index;
			final View newTab = getChildTabViewAt(currentTab);
			newTab.setSelected(true);

			// The selected tab changed, so the strip bounds must be recomputed on the next draw.
			boundsDirty = true;

		}

		/**
		 * Sets the drawable to use as a divider between the tabs.
		 * 
		 * @param resId
		 *            A Resource identifier of a drawable.
		 */
		public void setDividerDrawable(int resId) {
			dividerDrawable = getContext().getResources().getDrawable(resId);
			requestLayout();
			invalidate();

		}

		/**
		 * Sets the drawable to use as a divider between the tabs.
		 * 
		 * @param divider
		 *            The drawable to use as a divider, or null if the divider should be removed.
		 */
		@Override
		public void setDividerDrawable(final Drawable divider) {

			dividerDrawable = divider;
			requestLayout();
			invalidate();

		}

		@Override
		public void setEnabled(boolean enabled) {

			super.setEnabled(enabled);

			final int tabCount = getTabCount();
			for (int i = 0; i < tabCount; i++) {
				getChildTabViewAt(i).setEnabled(enabled);
			}
		}

		/**
		 * Sets the drawable to be displayed to the left of the currently selected tab when the value of {@link #setStripEnabled(
		 * boolean)} is <code>true</code>.
		 * 
		 * @param resId
		 *            A Resource identifier of a drawable to be displayed to the left of the currently selected tab.
		 */
		public void setLeftStripDrawable(final int resId) {

			leftStripDrawable = getContext().getResources().getDrawable(resId);
			requestLayout();
			invalidate();

		}

		/**
		 * Sets the drawable to be displayed to the left of the currently selected tab when the value of {@link #setStripEnabled(
		 * boolean)} is <code>true</code>.
		 * 
		 * @param drawable
		 *            The drawable to be displayed to the left of the currently selected tab.
		 */
		public void setLeftStripDrawable(final Drawable drawable) {

			leftStripDrawable = drawable;
			requestLayout();
			invalidate();

		}

		/**
		 * Sets the drawable to be displayed to the right of the currently selected tab when the value of {@link #setStripEnabled(
		 * boolean)} is <code>true</code>.
		 * 
		 * @param resId
		 *            A Resource identifier of a drawable to be displayed to the right of the currently selected tab.
		 */
		public void setRightStripDrawable(final int resId) {

			rightStripDrawable = getContext().getResources().getDrawable(resId);
			requestLayout();
			invalidate();

		}

		/**
		 * Sets the drawable to be displayed to the right of the currently selected tab when the value of {@link #setStripEnabled(
		 * boolean)} is <code>true</code>.
		 * 
		 * @param drawable
		 *            The drawable to be displayed to the right of the currently selected tab.
		 */
		public void setRightStripDrawable(final Drawable drawable) {

			rightStripDrawable = drawable;
			requestLayout();
			invalidate();

		}

		/**
		 * Indicates whether this view will draw left and right strips around the current tab.
		 * 
		 * @param stripEnabled
		 *            true to enable the tab strips, false otherwise.
		 */
		public void setStripEnabled(final boolean stripEnabled) {

			this.stripEnabled = stripEnabled;
			invalidate();

		}

		void setTabFocusChangedListener(final TabFocusChangedListener l) {

			focusChangedListener = l;

		}

		void setTabSelectionListener(final OnTabSelectionChangedListener l) {

			selectionListener = l;

		}

	}

	/**
	 * Resource ids are resolved once, when the class loads.
	 */
	private static final int leftArrowLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.tabLeftArrow);
	private static final int rightArrowLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.tabRightArrow);

	private static final int scrollViewLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.tabScrollView);

	private static final int tabStripViewId = DisplayUtils.getIdResource(ResourceIds.ViewIds.tabStrip);

	private static final int stripDrawableId = DisplayUtils.getDrawableResourceId(ResourceIds.CalloutIds.tabStrip);

	private final ImageView leftArrow;

	private int leftMostVisible = 0;

	private final EventTracker refresher = LibraryManager.getServices();

	private ImageView rightArrow;

	private HorizontalScrollView scrollView;

	private TabStripView tabStrip;

	private LayoutInflater inflater;

	public ScrollableTabWidget(final Context context) {
		this(context, null);
	}

	public ScrollableTabWidget(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollableTabWidget(final Context context, final AttributeSet attrs, final int defStyle) {

		super(context, attrs);

		inflater =
				(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Views are inflated without attaching and added below. The scroll view is added first so
		// the arrows are drawn over it.
		leftArrow = (ImageView) inflater.inflate(leftArrowLayoutId, this, false);
		leftArrow.setOnClickListener(this);

		rightArrow = (ImageView) inflater.inflate(rightArrowLayoutId, this, false);
		rightArrow.setOnClickListener(this);

		scrollView = (HorizontalScrollView) inflater.inflate(scrollViewLayoutId, this, false);
		scrollView.setFillViewport(true);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setHorizontalFadingEdgeEnabled(false);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setVerticalFadingEdgeEnabled(false);

		tabStrip = (TabStripView) scrollView.findViewById(tabStripViewId);
		tabStrip.setTabFocusChangedListener(new TabFocusChangedListener() {

			@Override
			public void onTabFocusChanged(final int tabIndex) {

				ensureTabVisible(tabIndex);

			}

		});

		// The arrows start hidden. updateArrowVisibility decides on every draw whether to show
		// them.
		leftArrow.setVisibility(INVISIBLE);
		rightArrow.setVisibility(INVISIBLE);

		addView(scrollView);
		addView(leftArrow);
		addView(rightArrow);

	}

	/**
	 * Left edge of the usable area, in strip coordinates, excluding the part under a visible left
	 * arrow. For example, scrollX 200 with a 40-wide arrow gives 240.
	 */
	private int getViewableLeftEdge() {

		int viewableLeftEdge = scrollView.getScrollX();
		if (leftArrow.getVisibility() == VISIBLE) viewableLeftEdge += leftArrow.getWidth();

		return viewableLeftEdge;

	}

	/**
	 * Right edge of the usable area, in strip coordinates, excluding the part under a visible
	 * right arrow.
	 */
	private int getViewableRightEdge() {

		int viewableRightEdge = scrollView.getScrollX() + scrollView.getWidth();
		if (rightArrow.getVisibility() == VISIBLE) viewableRightEdge -= rightArrow.getWidth();

		return viewableRightEdge;

	}

	/**
	 * Scrolls at most one tab per call: back if the tab lies before the first visible one or is
	 * tab 0, forward if it lies past the last fully visible one or is the last tab.
	 */
	void ensureTabVisible(final int tabIndex) {

		updateLeftMostVisible();

		if (tabIndex < leftMostVisible || tabIndex == 0) {

			tabScroll(false);

		} else {

			final int viewableRightEdge = getViewableRightEdge();

			// Walks right from leftMostVisible until the next tab's right edge reaches the
			// viewable right edge. rightMostVisible is the last tab before that point, and is at
			// least leftMostVisible.
			int i = leftMostVisible;
			final int tabCount = getTabCount();
			int rightMostVisible;
			do {
				rightMostVisible = i++;
				if (i >= tabCount) break;

				final View t = getChildTabViewAt(i);
				final int tr = t.getLeft() + t.getWidth();
				if (tr >= viewableRightEdge) break;

			} while (true);

			if (tabIndex > rightMostVisible || tabIndex == tabCount - 1) tabScroll(true);
		}

	}

	/**
	 * Add a new tab view
	 * 
	 * @param layoutId
	 *            The layout id of the new tab to add.
	 */
	public void addTab(final int layoutId) {

		addTab(inflater.inflate(layoutId, tabStrip, false));

	}

	/**
	 * Add a new tab view
	 * 
	 * @param view
	 *            The view of the new tab to add.
	 */
	public void addTab(final View view) {

		tabStrip.addView(view);

	}

	@Override
	public void dispatchDraw(final Canvas canvas) {

		// Arrow visibility is updated before the children draw, so the arrows match the current
		// scroll position.
		updateArrowVisibility();
		refresher.refresh();
		super.dispatchDraw(canvas);

	}

	/**
	 * Focuses the tab indicated by the index.
	 * 
	 * @param index
	 *            Index of the tab to focus.
	 */
	public void focusCurrentTab(final int index) {

		tabStrip.focusCurrentTab(index);

	}

	public View getChildTabViewAt(final int index) {

		return tabStrip.getChildTabViewAt(index);

	}

	/**
	 * When there are divider drawables between child views, this will return the index of the currently selected child tab.
	 */
	public int getCurrentTab() {

		return tabStrip.getCurrentTab();

	}

	/**
	 * Gets the number of tabs in the tab widget.
	 * 
	 * @return The tab count.
	 */
	public int getTabCount() {

		return tabStrip.getTabCount();

	}

	/**
	 * Gets the ViewGroup associated with holding the tabs.
	 * 
	 * @return The tab ViewGroup.
	 */
	public ViewGroup getTabParent() {

		return tabStrip;

	}

	/**
	 * The right arrow scrolls only if a tab follows the first visible one. The left arrow scrolls
	 * only if the first visible tab is not tab 0.
	 */
	public void onClick(final View view) {

		updateLeftMostVisible();
		if (view == rightArrow) {

			if (leftMostVisible + 1 < getTabCount()) tabScroll(true);

		} else if (view == leftArrow) {

			if (leftMostVisible > 0) tabScroll(false);

		}

	}

	/**
	 * Remove all tabs from the tab strip.
	 */
	public void removeAllTabs() {

		tabStrip.removeAllViews();
		tabStrip.currentTab = 0;

	}

	/**
	 * Sets the current tab.
	 * 
	 * @param index
	 *            The index of the tab that should be selected as current.
	 */
	public void setCurrentTab(final int index) {

		tabStrip.setCurrentTab(index);

	}

	public void setTabSelectionListener(final OnTabSelectionChangedListener listener) {

		tabStrip.setTabSelectionListener(listener);

	}

	/**
	 * Moves leftMostVisible by one and scrolls that tab to the left edge, or just right of the
	 * left arrow when it is not the first tab. For a tab at 300, scrollX 200 and a 40-wide arrow,
	 * it scrolls by 100 - 40 = 60.
	 */
	protected void tabScroll(final boolean forward) {

		if (forward)
			leftMostVisible++;
		else
			leftMostVisible--;

		final View leftTab = getChildTabViewAt(leftMostVisible);
		// getChildAt returns null for an index out of range, so scrolling past either end stops
		// here.
		if (leftTab == null) return;

		final int edgeOffset = leftTab.getLeft() - scrollView.getScrollX();
		final int scrollDistance = leftMostVisible > 0 ? edgeOffset - leftArrow.getWidth() : edgeOffset;

		scrollView.smoothScrollBy(scrollDistance, 0);

	}

	protected void updateArrowVisibility() {

		final int scrollViewScrollAmount = scrollView.getScrollX();
		final int stripViewLeftBounds = tabStrip.getLeft();
		final int scrollViewVisibleEndX = scrollViewScrollAmount + scrollView.getWidth();
		final int stripViewRightBounds = tabStrip.getRight();

		final int rightArrowVisibility = rightArrow.getVisibility();
		// The right arrow shows while the strip extends past the visible end. setVisibility is
		// only called on a change, since this runs on every draw.
		if (scrollViewVisibleEndX == stripViewRightBounds && rightArrowVisibility == VISIBLE) {

			rightArrow.setVisibility(INVISIBLE);

		} else if (scrollViewVisibleEndX < stripViewRightBounds && rightArrowVisibility != VISIBLE) {

			rightArrow.setVisibility(VISIBLE);

		}

		final int leftArrowVisibility = leftArrow.getVisibility();
		// The left arrow shows while the view is scrolled past the strip's left edge.
		if (scrollViewScrollAmount == stripViewLeftBounds && leftArrowVisibility == VISIBLE) {

			leftArrow.setVisibility(INVISIBLE);

		} else if (scrollViewScrollAmount > stripViewLeftBounds && leftArrowVisibility != VISIBLE) {

			leftArrow.setVisibility(VISIBLE);

		}

	}

	/**
	 * If no tab starts at or after the viewable left edge, leftMostVisible keeps its previous
	 * value.
	 */
	protected void updateLeftMostVisible() {

		final int viewableLeftEdge = getViewableLeftEdge();

		for (int i = 0; i < getTabCount(); i++) {
			if (getChildTabViewAt(i).getLeft() >= viewableLeftEdge) {
				leftMostVisible = i;
				break;
			}
		}

	}

}
