/*
 * Shows VideoItem rows with the decorated page name on the left. The right side shows either a
 * playback position formatted as time or the video type's label, chosen once in the constructor.
 * In edit mode each row shows a checkbox tied to its item through the view tag, and the checked
 * state is kept on the VideoItem itself. DeleteCheckedItems then removes the checked items from
 * the list and from DataDistributor's bookmarks. SetEditMode redraws the list at once.
 */
package org.alvinia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Vector;

import org.alvinia.R;
import org.alvinia.common.entitys.VideoItem;
import org.alvinia.common.singeltons.data.DataDistributor;
import org.alvinia.common.utils.DateTimeUtils;

public class VideoListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
	private Vector<VideoItem> mItems;
	private boolean mIsEditMode;
	private Context mContext;
	private boolean mIsDisplayPosition;

	public VideoListAdapter(Context context, Vector<VideoItem> items, boolean isDisplayPosition) {
		super();
		// A null list gives an empty Vector, so getCount returns 0 rather than throwing.
		if (items != null) {
			mItems = items;
		} else {
			mItems = new Vector<VideoItem>();
		}
		mContext = context;
		mIsDisplayPosition = isDisplayPosition;
		mIsEditMode = false;
	}

	public void SetEditMode(boolean state) {
		mIsEditMode = state;
		notifyDataSetChanged();
	}

	public boolean IsEditMode() {
		return mIsEditMode;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused, so every view below is set again for the current position.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_video, null);
		}
		VideoItem item = mItems.get(position);
		((TextView) convertView.findViewById(R.id.list_item_left)).setText(item.getDafDecoratedName());
		TextView rightString = ((TextView) convertView.findViewById(R.id.list_item_right));
		if (mIsDisplayPosition) {
			rightString.setText(DateTimeUtils.stringForTime(item.getPosition()));
		} else {
			rightString.setText(mContext.getString(item.getType().getStringResource()));
		}
		CheckBox cb = ((CheckBox) convertView.findViewById(R.id.list_item_checkbox));
		if (mIsEditMode) {
			cb.setVisibility(View.VISIBLE);
			// Tagged first: on a recycled row, setChecked tells the listener, which must set this
			// item, not the one the row showed before.
			cb.setTag(item);
			cb.setChecked(item.IsChecked());
			cb.setOnCheckedChangeListener(this);
		} else {
			cb.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isEmpty() {
		return mItems.isEmpty();
	}

	public void DeleteCheckedItems() {
		// Walks backwards so remove(i) never shifts an index not yet visited. With items 1 and 2
		// checked, 2 is removed, then 1.
		for (int i = mItems.size()-1; i > -1; i--) {
			VideoItem item = mItems.get(i);
			if (item.IsChecked()) {
				DataDistributor.getInstance().removeBookMark(item);
				mItems.remove(i);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * The item comes from the tag set in getView, so this always updates the item the row shows
	 * now.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		((VideoItem) buttonView.getTag()).setChecked(isChecked);
	}
}
