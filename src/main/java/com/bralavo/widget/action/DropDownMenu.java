/*
 * Shows the popup's actions as a vertical list of text rows, each with an icon on the left. The
 * item container is looked up once in the constructor; createLayout adds one row per action in
 * list order. When dismiss-on-click is enabled, each listener is wrapped so the popup starts a
 * delayed dismiss first.
 */
package com.bralavo.widget.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.ResourceIds;
import com.bralavo.pro.StubInflatingPopup;

import java.util.List;

public class DropDownMenu extends StubInflatingPopup {

	private static final int menuLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.dropDownMenu);
	private static final int itemLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.dropDownMenuItem);
	private static final int containerId = DisplayUtils.getIdResource(ResourceIds.ViewIds.itemContainer);
	
	ViewGroup itemContainer;
	
	public DropDownMenu(Context context) {
		super(context);
		// Looked up in the popup view from the layout named by getLayoutResource.
		itemContainer = (ViewGroup)getPopupView().findViewById(containerId);
		setTitle(null);
	}

	private View createMenuItem(String title, Drawable icon, View.OnClickListener clickListener)
	{
		// The item layout's root must be a TextView; it is inflated without a parent.
		TextView item = (TextView) layoutInflater.inflate(itemLayoutId, null);
		
		// The icon goes on the left; a null icon leaves no drawable.
		item.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		item.setText(title);
		
		if(clickListener != null)
			item.setOnClickListener(clickListener);
		return item;
	}
	
	protected void createLayout()
	{
		List<ActionInterfaces.Item.ActionItem> actions = getActions();
		for(int i = 0; i < actions.size(); i++)
		{
			final String title = actions.get(i).getTitle();
			final Drawable icon = actions.get(i).getIcon();
			View.OnClickListener clickListener = actions.get(i).getListenerAsOnClickListener();
			// Actions without a listener get no wrapper; their rows are still made focusable and
			// clickable.
			if(clickListener != null && isDismissOnClick()) {
				final View.OnClickListener original = clickListener;
				clickListener = new View.OnClickListener() {
					public void onClick(View v) {
						dismissDelayed();
						original.onClick(v);
					}
				};
			}
			View menuItem = createMenuItem(title, icon, clickListener);
			menuItem.setFocusable(true);
			menuItem.setClickable(true);
			// Rows are appended in action order.
			itemContainer.addView(menuItem);
		}
	}

	@Override
	protected int getLayoutResource() {
		return menuLayoutId;
	}
	
}
