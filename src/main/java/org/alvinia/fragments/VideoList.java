/*
 * Lists either the recently viewed videos or the bookmarks, depending on listType, which must be
 * set before the view is created. The view is inflated once and registers the fragment with
 * NetVerifier, which calls connectionEventTriggerd on network changes; onDestroy removes the
 * registration. The adapter is built again from DataDistributor on every resume, and again on
 * reconnect while the list is empty. Tapping an item plays it through Director when online, or
 * toggles its check mark when the adapter is in edit mode.
 */
package org.alvinia.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.Vector;

import org.alvinia.R;
import org.alvinia.adapters.VideoListAdapter;
import org.alvinia.common.entitys.VideoItem;
import org.alvinia.common.singeltons.Director;
import org.alvinia.common.singeltons.data.DataDistributor;
import org.alvinia.common.singeltons.net_verifier.NetVerifier;
import org.alvinia.interfaces.INetListner;
import org.alvinia.views.RegionTitleView;

public class VideoList extends Fragment implements AdapterView.OnItemClickListener, INetListner
{
	/**
	 * Values for listType; any other value makes loadAdapter give the adapter a null list with
	 * bookmark mode off.
	 */
	public static final int RECENT = 1;
	public static final int BOOKMARK = 2;
	private int listType;
	
	/**
	 * Call this before onCreateView, since both the title and the data source are chosen from it.
	 */
	public void setListType(int type)
	{
		this.listType = type; 
	}
	
	protected View mRoot;
	protected RegionTitleView mTitle;
	protected VideoListAdapter listAdapter;
	
	@Override
	public void onResume() 
	{
		super.onResume();
		loadAdapter();
	}
	
	@Override
	public void onDestroy()
	{
		// Registered once per instance, with the first view.
		NetVerifier.getInstance().removeListner(this);
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if (container == null) {
			return null;
		}
		// The existing view is returned, so registration and the title setup happen once per
		// instance.
		if (mRoot != null) {
			return mRoot;
		}
		
		NetVerifier.getInstance().registerListner(this);
		
		mRoot = inflater.inflate(R.layout.fragment_video_list, container, false);
		mTitle = (RegionTitleView) mRoot.findViewById(R.id.cv_video_list_title);
		
		switch (listType) 
		{
			case RECENT:
				mTitle.setTitle(getString(R.string.recently_viewed));
				// In portrait the recents title is hidden and the bookmarks title is left blank.
				if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation)
					mTitle.setVisibility(View.GONE);
				break;
			case BOOKMARK:
				
				mTitle.setTitle(getString(R.string.bookmarks));
				if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation)
					mTitle.setTitle("");
				break;
		}
		
		return mRoot;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) 
	{
		VideoItem vItem = (VideoItem) listAdapter.getItem(position);
		// In edit mode a tap toggles the check mark on both the row's checkbox and the VideoItem
		// instead of playing it.
		if (listAdapter.IsEditMode())
		{
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.list_item_checkbox);
			boolean isChecked = !checkBox.isChecked();
			checkBox.setChecked(isChecked);
			vItem.setChecked(isChecked);
		}
		else
		{
			// Taps while offline do nothing.
			if (NetVerifier.getInstance().connectedToNet())
				Director.playVideo(getActivity(), vItem);
		}
		
	}

	@Override
	public void connectionEventTriggerd(boolean isConnected) 
	{
		// Reloads only on a connection event when no adapter exists or it has no items.
		if (isConnected && (listAdapter == null || listAdapter.isEmpty()))
			loadAdapter();
	}
	
	/**
	 * Builds a new adapter each time, so the list shows the current contents from DataDistributor;
	 * it needs mRoot, which onCreateView creates.
	 */
	private void loadAdapter()
	{
		Vector<VideoItem> vList = null;
		boolean isBookMark = false;
		if (listType == RECENT){
			vList = DataDistributor.getInstance().getRecents();
		} else if (listType == BOOKMARK){
			vList = DataDistributor.getInstance().getBookMarks();
			isBookMark = true;
		}

		ListView videoListView = (ListView)mRoot.findViewById(R.id.videoList_list);
		listAdapter = new VideoListAdapter(getActivity(), vList, isBookMark);
        videoListView.setAdapter(listAdapter);
        videoListView.setOnItemClickListener(this);
	}
}
