/*
 * A list popup whose content layout contains an item container for action rows. prepareContent
 * clears that container and rebuilds one icon-and-title row per action, so each preparation
 * reflects the current action list. When dismiss-on-click is on, each listener is wrapped to
 * dismiss the popup.
 */
package com.bralavo.widget.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.QuickActionListBase;
import com.bralavo.pro.ResourceIds;

import java.util.List;

public class QuickActionList extends QuickActionListBase {

	private static final int listLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.quickActionList);
	private static final int itemLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.quickActionListItem);
	private static final int containerId = DisplayUtils.getIdResource(ResourceIds.ViewIds.itemContainer);
	
	private ViewGroup listContainer;

	public QuickActionList(Context context) {
		super(context);
		// Looked up inside the content built from getContentLayoutId.
		listContainer = (ViewGroup)getContent().findViewById(containerId);
		setTitle(null);
	}

	private View createItemView(String title, Drawable icon, View.OnClickListener clickListener)
	{
		// The item layout's root must be a TextView; it is inflated without a parent and has its
		// icon on the left.
		TextView item = (TextView) layoutInflater.inflate(itemLayoutId, null);
		
		item.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		item.setText(title);
		
		if(clickListener != null)
			item.setOnClickListener(clickListener);
		return item;
	}
	
	@Override
	protected int getContentLayoutId() {
		return listLayoutId;
	}

	protected void prepareContent()
	{
		// Clearing first keeps repeated preparations from adding duplicate rows.
		listContainer.removeAllViews();
		List<ActionInterfaces.Item.ActionItem> actions = getActions();
		for(int i = 0; i < actions.size(); i++)
		{
			final String title = actions.get(i).getTitle();
			final Drawable icon = actions.get(i).getIcon();
			View.OnClickListener clickListener = actions.get(i).getListenerAsOnClickListener();
			if(clickListener != null && isDismissOnClick()) {
				final View.OnClickListener original = clickListener;
				// This wrapper calls dismiss(), not the dismissDelayed() used by the other popups.
				clickListener = new View.OnClickListener() {
					public void onClick(View v) {
						// The popup is dismissed before the action's own listener runs.
						dismiss();
						original.onClick(v);
					}
				};
			}
			View menuItem = createItemView(title, icon, clickListener);
			menuItem.setFocusable(true);
			menuItem.setClickable(true);
			listContainer.addView(menuItem);
		}
	}
	
}
