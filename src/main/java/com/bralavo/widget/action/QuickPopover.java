/*
 * A callout popup that hosts one caller-supplied view, centred in a FrameLayout that serves as the
 * popup's content. setContentView swaps that single child, and getContentView returns it;
 * prepareContent does no work, since the content is set directly.
 */
package com.bralavo.widget.action;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bralavo.pro.CalloutPopup;

public class QuickPopover extends CalloutPopup
{

	/**
	 * One static instance with wrap-content size and centre gravity, passed to every content view
	 * that is added.
	 */
	private static final FrameLayout.LayoutParams defaultLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

	public QuickPopover(Context context)
	{
		// A null view leaves the frame empty until setContentView is called.
		this(context, null);
	}

	public QuickPopover(Context context, View contentView)
	{
		super(context);
		setContentView(contentView);
	}

	@Override
	protected ViewGroup createContent()
	{
		return new FrameLayout(layoutInflater.getContext());
	}

	@Override
	protected void prepareContent()
	{
	}

	public View getContentView()
	{
		// Returns the single child, or null when no content view is set.
		return getContent().getChildAt(0);
	}

	public void setContentView(View contentView)
	{
		ViewGroup content = getContent();
		// Clears any previous view, so the frame holds at most one child.
		if(content.getChildCount() > 0)
		{
			content.removeAllViews();
		}
		if(contentView != null)
		{
			ViewParent contentViewParent = contentView.getParent();
			// Detaches the view from its current parent, since a view that has a parent cannot be
			// added to the frame.
			if(contentViewParent != null && contentViewParent instanceof ViewGroup)
			{
				((ViewGroup) contentViewParent).removeView(contentView);
			}
			content.addView(contentView, -1, defaultLayoutParams);
		}
	}

}
