/*
 * Bookmarks list whose title buttons switch between a view mode and an edit mode. In view mode the
 * right button reads Edit and enters edit mode. In edit mode a Cancel button appears on the left,
 * and the right button reads Delete and removes the checked items, then returns to view mode.
 * onResume passes the current mode to the adapter that VideoList builds again.
 */
package org.alvinia.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.alvinia.R;

public class VideoListBookmarks extends VideoList
{
	/**
	 * Whether the title is in edit mode; onResume passes it to each new adapter.
	 */
	private boolean mIsEditMode = false;
	public VideoListBookmarks() 
	{
		super();
		// The list type is set in the constructor, so the base onCreateView already builds the
		// bookmarks title.
		setListType(BOOKMARK);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The base class inflates mRoot and mTitle, which the listeners below rely on.
		super.onCreateView(inflater, container, savedInstanceState);
		mTitle.setRightButtonListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (VideoListBookmarks.this.mIsEditMode)
					deleteItems();
				else
					VideoListBookmarks.this.setEditMode();
			}
		});
		
		mTitle.setLeftButtonListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				VideoListBookmarks.this.setViewMode();	
			}
		});
		
		// set the default state to view mode
		setViewMode();
		
		return mRoot;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// The adapter made again on resume takes the mode that the title shows.
		listAdapter.SetEditMode(mIsEditMode);
	}
	
	private void deleteItems()
	{
		listAdapter.DeleteCheckedItems();
		// After deleting, the list goes back to view mode and the adapter leaves edit mode.
		setViewMode();
	}
	
	private void setViewMode()
	{
		this.mIsEditMode = false;
		mTitle.hideLeftButton();
		mTitle.showRightButton();
		mTitle.setRightButtonText(R.string.edit);
		
		// In landscape the title text and size are restored.
		if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation)
		{
			mTitle.setTitle(getString(R.string.bookmarks));
			mTitle.setTitleSize(14);
		}
		
		if (listAdapter != null)
			listAdapter.SetEditMode(false);
	}
	
	private void setEditMode()
	{
		this.mIsEditMode = true;
		mTitle.showLeftButton();
		mTitle.setLeftButtonText(R.string.cancel);
		mTitle.showRightButton();
		mTitle.setRightButtonText(R.string.delete);
		// Edit mode shrinks the title to 10; setViewMode restores size 14 only in landscape.
		mTitle.setTitleSize(10);
		
		if (listAdapter != null)
			listAdapter.SetEditMode(true);
	}
}
