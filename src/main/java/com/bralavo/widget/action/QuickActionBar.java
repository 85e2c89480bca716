/*
 * A horizontal popup bar of action items; each item shows an icon and a title, and a part that is
 * missing is hidden. The constructor loads the track animation with a custom interpolator and
 * finds the item container; createLayout inserts the items from position 1 onward. Each time the
 * popup is positioned horizontally, the track animation restarts while animateTrack is true.
 */
package com.bralavo.widget.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.ResourceIds;
import com.bralavo.pro.StubInflatingPopupAlt;

import java.util.List;

public class QuickActionBar extends StubInflatingPopupAlt {

	private static final int barLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.quickActionBar);
	private static final int itemLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.quickActionBarItem);
	private static final int containerId = DisplayUtils.getIdResource(ResourceIds.ViewIds.itemContainer);
	
	private boolean animateTrack = true;
	
	/**
	 * Loaded once per bar and reused on every positioning.
	 */
	private final Animation trackAnimation;
	
	ViewGroup itemContainer;
	
	public QuickActionBar(Context context) {
		super(context);
		trackAnimation = AnimationUtils.loadAnimation(context, DisplayUtils.getAnimationResourceId(ResourceIds.AnimationIds.quickActionBarTrack));
		trackAnimation.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				// Computes 1.2 - (1.55x - 1.1)^2. At x = 0 this gives 1.2 - 1.21 = -0.01; it peaks
				// at 1.2 near x = 0.71 and ends at 1.2 - 0.2025 = 0.9975 at x = 1, so the motion
				// overshoots and then settles.
				float shiftedValue = 1.55f * input - 1.1f;
				return 1.2f - shiftedValue * shiftedValue;
			}
		});
		itemContainer = (ViewGroup)getPopupView().findViewById(containerId);
		setTitle(null);
	}

	@Override
	protected void positionHorizontal(View anchor, int rootWidth, int rootHeight,
			boolean onTop) {
		super.positionHorizontal(anchor, rootWidth, rootHeight, onTop);
		// Restarts the animation each time the bar is placed; setAnimateTrack(false) stops later
		// restarts.
		if(animateTrack)
			itemContainer.startAnimation(trackAnimation);
	}
	
	private View createItemView(String title, Drawable icon, View.OnClickListener clickListener)
	{
		LinearLayout item = (LinearLayout) layoutInflater.inflate(itemLayoutId, null);
		
		// imageId and titleId are inherited ids; the item layout must contain both views.
		ImageView imageView = (ImageView)item.findViewById(imageId);
		TextView textView = (TextView)item.findViewById(titleId);
		// A null icon or an empty title sets that view to GONE, so it takes no space in the item.
		if(icon != null)
			imageView.setImageDrawable(icon);
		else
			imageView.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(title))
			textView.setText(title);
		else
			textView.setVisibility(View.GONE);
		if(clickListener != null)
			item.setOnClickListener(clickListener);
		return item;
	}
	
	protected void createLayout()
	{
		List<ActionInterfaces.Item.ActionItem> actions = getActions();
		// index starts at 1, so with three actions the items go to positions 1, 2 and 3, after the
		// container's first child; the container must already hold at least one child, or the
		// first insert is out of range.
		for(int i = 0, index = 1; i < actions.size(); i++, index++)
		{
			final String title = actions.get(i).getTitle();
			final Drawable icon = actions.get(i).getIcon();
			View.OnClickListener clickListener = actions.get(i).getListenerAsOnClickListener();
			if(clickListener != null && isDismissOnClick()) {
				final View.OnClickListener original = clickListener;
				clickListener = new View.OnClickListener() {
					public void onClick(View v) {
						// Here the action's listener runs before the delayed dismiss starts.
						original.onClick(v);
						dismissDelayed();
					}
				};
			}
			View menuItem = createItemView(title, icon, clickListener);
			menuItem.setFocusable(true);
			menuItem.setClickable(true);
			itemContainer.addView(menuItem, index);
		}
	}
	
	@Override
	protected int getLayoutResource() {
		return barLayoutId;
	}

	/**
	 * Affects only later horizontal positioning; an animation already running is left alone.
	 */
	public void setAnimateTrack(boolean enabled)
	{
		animateTrack = enabled;
	}

}
