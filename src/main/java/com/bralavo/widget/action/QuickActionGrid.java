/*
 * Shows the popup's actions in a GridView, each cell a TextView with its icon above the title.
 * createLayout installs an adapter over the action list, and each cell carries its own click
 * listener, wrapped with a delayed dismiss when dismiss-on-click is on. The grid's item-click
 * listener forwards each click to the cell's performClick.
 */
package com.bralavo.widget.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.ResourceIds;
import com.bralavo.pro.StubInflatingPopupAlt;

import java.util.List;

public class QuickActionGrid extends StubInflatingPopupAlt {

	private static final int gridLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.quickActionGrid);
	private static final int itemLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.quickActionGridItem);
	
	private GridView gridView;
	
	public QuickActionGrid(Context context) {
		super(context);
		// bodyId is inherited; the grid layout must use it for its GridView.
		gridView = (GridView)getPopupView().findViewById(bodyId);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Forwards the grid's item click to the cell, so the listener that getView set on
				// it runs.
				view.performClick();
			}
		});
	}

	protected void createLayout()
	{
		final List<ActionInterfaces.Item.ActionItem> items = getActions();
		// The adapter keeps the list obtained here; getItem returns null, and the item id is the
		// position.
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// Recycled cells are reused and have their icon and title overwritten; the item
				// layout's root must be a TextView.
				TextView item = convertView == null ? 
						(TextView)layoutInflater.inflate(itemLayoutId, gridView, false) : 
						(TextView)convertView;

				ActionInterfaces.Item.ActionItem actionItem = items.get(position);
				
				Drawable drawable = actionItem.getIcon();
				String title = actionItem.getTitle();
				final View.OnClickListener clickListener = actionItem.getListenerAsOnClickListener();
				if(clickListener != null) {
					item.setOnClickListener(isDismissOnClick() ? 
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismissDelayed();
									clickListener.onClick(v);
								}
							} :
								clickListener);
					
				}
				// The icon is placed on top, above the text.
				item.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null); // top icon
				item.setText(title);
				// Must come after setOnClickListener, which makes the view clickable; a
				// non-clickable cell leaves the touch to the GridView, and its item-click listener
				// then calls performClick.
				item.setClickable(false);
				return item;
			}
		});
	}
	
	@Override
	protected int getLayoutResource() {
		return gridLayoutId;
	}

}
