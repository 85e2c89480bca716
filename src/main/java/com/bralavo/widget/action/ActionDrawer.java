/*
 * Puts the activity's existing views inside a drawer container and gives callers one object to
 * control that drawer. Builder collects the settings, creates a LeftDrawer for LEFT or a
 * SlidingDrawerView otherwise, and configures it; the private constructor then rearranges the view
 * tree at once, according to the container's drawer mode. After that, nearly every public method
 * forwards to the container, so the container holds the drawer's state, listeners and settings.
 * SavedState holds a single visibility flag, written after the base view state.
 */
package com.bralavo.widget.action;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.DrawerBase;
import com.bralavo.pro.LeftDrawer;
import com.bralavo.pro.ResourceIds;
import com.bralavo.pro.SlidingDrawerView;

import java.util.ArrayList;
import java.util.List;

public class ActionDrawer {
	
	public enum DrawerPosition{LEFT, RIGHT}
	public enum DrawerMode{CONTENT_OVERLAY, WINDOW_OVERLAY}
	
	/**
	 * Closed is 0 and each other state is a distinct power of two, so the values never overlap.
	 */
	public static final int STATE_DRAWER_CLOSING 	= 1;
	public static final int STATE_DRAWER_CLOSED 	= 0;
	public static final int STATE_DRAWER_OPENING 	= 4;
	public static final int STATE_DRAWER_OPEN 		= 8;
	public static final int STATE_DRAWER_DRAGGING 	= 2; 

	
	private final Activity activity;
	/**
	 * Set once, by the constructor, to the container that Builder created; every delegating method
	 * reads it.
	 */
	private DrawerBase container;
	
	public static interface OnDrawerStateChangeListener
	{
		void onDrawerStateChange(int oldState, int newState);
	}
	
	public static interface Callback
	{
		boolean onPrepareDrawerView(View drawerViewHolder);
		View onCreateDrawerView();
	}
	
    public static interface OnDrawingListener
    {
    	boolean onContentDrawing(Canvas canvas, float position);
    	boolean onDrawerDrawing(Canvas canvas, float position);
    	boolean onArrowDrawing(Canvas canvas, float position, Rect clipBounds, Paint clipPaint);
    }
	
	/**
	 * Reachable only through Builder.build(); the view tree is already rearranged when build()
	 * returns, so only the children that exist at that moment are moved.
	 */
	private ActionDrawer(Activity activity, DrawerBase container)
	{
		this.activity = activity;
	    this.container = container;
		applyDrawerMode();
	}
	
	private void applyDrawerMode()
	{
		// A null mode makes the enum switch throw NullPointerException; the two handled modes pick
		// which part of the window ends up inside the content container.
		switch(container.getDrawerMode())
		{
		case WINDOW_OVERLAY:
			wrapDecorView();
			break;
		case CONTENT_OVERLAY:
			moveContentIntoContainer();
			break;
		}
	}
	
	/**
	 * Detaches every child of the android.R.id.content frame in order, clears the content
	 * container and re-adds the children there, then puts the whole container in the old frame as
	 * its only, full-size child. With children A, B and C, the list becomes A, B, C and they are
	 * re-added in that same order.
	 */
	private void moveContentIntoContainer()
	{
	    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		List<View> removedContentViews = null;
        final int content_childs = content.getChildCount();
        if(content_childs > 0)
        {
        	removedContentViews = new ArrayList<View>(1);
        	for(int i = 0; i < content_childs; i++)
        	{
        		// Index 0 is read each time because each removal shifts the remaining children
        		// down; reading index i would skip every second child.
        		View child = content.getChildAt(0);
        		content.removeView(child);
        		removedContentViews.add(child);
        	}
        }
	    container.getContentContainer().removeAllViews();
	    if(removedContentViews != null)
	    {
	    	for(View contentView : removedContentViews)
	    		container.getContentContainer().addView(contentView);
	    }
        // The id is moved to the content container, so later findViewById(android.R.id.content)
        // calls resolve to it. The old frame gets NO_ID so the two frames never share the id.
        content.setId(View.NO_ID);
	    container.getContentContainer().setId(android.R.id.content); 
	    content.removeAllViews();
	    // The container fills the old frame in both directions, so the drawer covers the same area
	    // the content used to.
	    content.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
    /**
     * Takes the decor view's first child (the window's root layout), empties the decor view, and
     * installs the container as its child. The old root is then re-attached inside the content
     * container, so the drawer also covers views outside the content frame.
     */
    private void wrapDecorView() {

        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorContent = (ViewGroup) decorView.getChildAt(0);
        
        decorView.removeAllViews();
        decorView.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The re-attached root keeps the layout params it had under the decor view; decor children
        // other than the first are not re-added.
        container.getContentContainer().addView(decorContent, decorContent.getLayoutParams());
    }
	
	public void closeDrawer()
	{
		// The no-argument form always animates; the same holds for openDrawer and toggleDrawer.
		closeDrawer(true);
	}
	public void closeDrawer(boolean animate)
	{
		container.closeDrawer(animate);
	}
	public ViewGroup getContainer() {
		return container;
	}
	public boolean getDrawerEnabled() {
		return container.getDrawerEnabled();
	}
	public boolean getDrawerFadeEnabled() {
		return container.getDrawerFadeEnabled();
	}
	public DrawerMode getDrawerMode() {
		return container.getDrawerMode();
	}
	public DrawerPosition getDrawerPosition() {
		// Derived from the container's class rather than stored: LeftDrawer gives LEFT, and any
		// other container, such as SlidingDrawerView, gives RIGHT.
		return container instanceof LeftDrawer ? DrawerPosition.LEFT : DrawerPosition.RIGHT;
	}
	public int getDrawerState() {
		return container.getDrawerState();
	}
	public OnDrawerStateChangeListener getOnDrawerStateChangeListener() {
		return container.getOnDrawerStateChangeListener();
	}
	public OnDrawingListener getOnDrawingListener() {
		return container.getOnDrawingListener();
	}
	public boolean getParallaxEnabled() {
		return container.getParallaxEnabled();
	}
	public boolean isDrawerVisible() {
		return container.isDrawerVisible();
	}
	/**
	 * @see com.bralavo.pro.DrawerBase#onRestoreInstanceState(android.os.Parcelable)
	 */
	public void onRestoreInstanceState(Parcelable state) {
		this.container.onRestoreInstanceState(state);
	}
	/**
	 * @see com.bralavo.pro.DrawerBase#onSaveInstanceState()
	 */
	public Parcelable onSaveInstanceState() {
		return container.onSaveInstanceState();
	}
	public void openDrawer()
	{
		openDrawer(true);
	}
	public void openDrawer(boolean animate)
	{
		container.openDrawer(animate);
	}
	public void setArrowAnchor(View arrowAnchor) {
		container.setArrowAnchor(arrowAnchor);
	}
	public void setContentBackground(int resId) {
		// Backgrounds are set on the inner content container, not on the outer drawer container.
		container.getContentContainer().setBackgroundResource(resId);
	}
	public void setContentBackground(Drawable drawable) {
		container.getContentContainer().setBackgroundDrawable(drawable);
	}
	public void setDisableContentWhenDrawerVisible(
			boolean disableContentWhenDrawerVisible, boolean callOnChildViewsOnly) {
		container.setDisableContentWhenDrawerVisible(
				disableContentWhenDrawerVisible, callOnChildViewsOnly);
	}
	public void setDrawerBackground(int resId) {
		// Drawer backgrounds likewise go on the container's drawer container.
		container.getDrawerContainer().setBackgroundResource(resId);
	}
	public void setDrawerBackground(Drawable drawable) {
		container.getDrawerContainer().setBackgroundDrawable(drawable);
	}
	public void setDrawerEnabled(boolean enabled) {
		container.setDrawerEnabled(enabled);
	}
	public void setDrawerFadeEnabled(boolean drawerFadeEnabled) {
		container.setDrawerFadeEnabled(drawerFadeEnabled);
	}
	public void setOnDrawerStateChangeListener(
			OnDrawerStateChangeListener onDrawerStateChangeListener) {
		container.setOnDrawerStateChangeListener(onDrawerStateChangeListener);
	}
	public void setOnDrawingListener(OnDrawingListener onDrawingListener) {
		container.setOnDrawingListener(onDrawingListener);
	}
	public void setParallaxEnabled(boolean parallaxEnabled) {
		container.setParallaxEnabled(parallaxEnabled);
	}
	public void toggleDrawer()
	{
		toggleDrawer(true);
	}
	public void toggleDrawer(boolean animate)
	{
		container.toggleDrawer(animate);
	}

	/**
	 * Mutable settings holder; each setter returns the builder for chaining, and nothing touches
	 * the view tree until build().
	 */
	public static class Builder
	{
		/**
		 * Resolved once, when the class loads, and given to every container built.
		 */
		private static final int drawerViewId = DisplayUtils.getIdResource(ResourceIds.ViewIds.actionDrawer); 
		
		private final Activity activity;
		
		private Bitmap arrowBitmap;
		private boolean bezelSwipeEnabled;
		private int bezelSwipeWidth;
		private final Callback callback;
		private DrawerMode drawerMode = DrawerBase.DEFAULT_DRAWER_MODE;
		private DrawerPosition drawerPosition = DrawerBase.DEFAULT_DRAWER_POSITION;
		private float drawerWidth;
		private Drawable dropShadowDrawable;
		private boolean shadowEnabled;
		private int shadowWidth;
		
		public Builder(Activity activity, Callback callback)
		{
			// Defaults: shadow and bezel swipe are on, widths come from DrawerBase, and the drawer
			// width value 0.8f is passed on unchanged.
			this.shadowEnabled = true;
			this.shadowWidth = DrawerBase.DEFAULT_SHADOW_WIDTH;
			this.drawerWidth = 0.8f;
			this.bezelSwipeEnabled = true;
			this.bezelSwipeWidth = DrawerBase.DEFAULT_BEZEL_SWIPE_WIDTH;
			this.activity = activity;
			this.callback = callback;
		}
		
		/**
		 * Each call creates a new container and a new ActionDrawer, so calling it twice rearranges
		 * the activity's views a second time.
		 */
		public ActionDrawer build()
		{
			DrawerBase drawerContainer;
			// Only LEFT selects LeftDrawer; RIGHT or null gives a SlidingDrawerView.
			if(drawerPosition == DrawerPosition.LEFT)
				drawerContainer = new LeftDrawer(activity, callback);
			else
				drawerContainer = new SlidingDrawerView(activity, callback);
			drawerContainer.setId(drawerViewId);

			// The mode is set before the ActionDrawer constructor reads it in applyDrawerMode.
			drawerContainer.setDrawerMode(drawerMode);
			
			drawerContainer.setArrowBitmap(arrowBitmap);
			
			drawerContainer.setDropShadowDrawable(dropShadowDrawable);
			drawerContainer.setDropShadowEnabled(shadowEnabled);
			drawerContainer.setDropShadowWidth(shadowWidth);
			
			drawerContainer.setDrawerWidth(drawerWidth);
			
			drawerContainer.setBezelSwipeEnabled(bezelSwipeEnabled);
			drawerContainer.setBezelSwipeWidth(bezelSwipeWidth);
			
			return new ActionDrawer(activity, drawerContainer);
		}
		
		public Builder setArrowBitmap(Bitmap arrowBitmap) {
			this.arrowBitmap = arrowBitmap;
			return this;
		}

		public Builder setBezelSwipeEnabled(boolean bezelSwipeEnabled) {
			this.bezelSwipeEnabled = bezelSwipeEnabled;
			return this;
		}

		public Builder setBezelSwipeWidth(int bezelSwipeWidth) {
			this.bezelSwipeWidth = bezelSwipeWidth;
			return this;
		}

		public Builder setDrawerMode(DrawerMode drawerMode) {
			this.drawerMode = drawerMode;
			return this;
		}

		public Builder setDrawerPosition(DrawerPosition drawerPosition) {
			this.drawerPosition = drawerPosition;
			return this;
		}

		public Builder setDrawerWidth(float drawerWidth) {
			this.drawerWidth = drawerWidth;
			return this;
		}

		public Builder setShadowDrawable(int resId) {
			// The resource is resolved immediately through the activity's resources, and the
			// result is stored like a directly supplied drawable.
			return setShadowDrawable(activity.getResources().getDrawable(resId));
		}

		public Builder setShadowDrawable(Drawable dropShadowDrawable) {
			this.dropShadowDrawable = dropShadowDrawable;
			return this;
		}

		public Builder setShadowEnabled(boolean shadowEnabled) {
			this.shadowEnabled = shadowEnabled;
			return this;
		}

		public Builder setShadowWidth(int shadowWidth) {
			this.shadowWidth = shadowWidth;
			return this;
		}
		
	}
	
	/**
	 * The Class SavedState.
	 */
	public static class SavedState extends View.BaseSavedState {

		/** The Constant CREATOR. */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		/** The drawer visible. */
		public boolean drawerVisible;

		/**
		 * Instantiates a new saved state.
		 * 
		 * @param superState
		 *            the super state
		 */
		public SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Instantiates a new saved state.
		 * 
		 * @param in
		 *            the in
		 */
		public SavedState(Parcel in) {
			super(in);
			// Reads the single byte written after the base state; 1 gives true and any other value
			// gives false, so the read order must match writeToParcel.
			drawerVisible = in.readByte() == 1;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// Written after the base state so that the Parcel constructor reads the fields back in
			// the same order.
			dest.writeByte((byte) (drawerVisible ? 1 : 0));
		}
	}
}
