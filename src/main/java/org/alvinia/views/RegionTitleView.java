/*
 * A title bar that inflates a layout with a title and two text buttons, taking the title from the
 * rtTitle XML attribute when it is given. Public setters change the title and its size, the button
 * labels, click listeners and visibility; each one assumes the layout holds the matching ids.
 */
package org.alvinia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.alvinia.R;

public class RegionTitleView extends LinearLayout {

	private ViewGroup mRoot;
	private TextView  mLeftButton;
	private TextView  mRightButton;
	private TextView  mTitle;

	@SuppressLint("NewApi")
	public RegionTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public RegionTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RegionTitleView(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * The code-only constructor passes null attrs, so styled attributes are read only for
	 * XML-inflated views.
	 */
	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRoot = (ViewGroup) inflate.inflate(R.layout.view_region_smart_title, this, true);
		mTitle = (TextView) mRoot.findViewById(R.id.region_smarttitle_title);
		mLeftButton = (TextView) mRoot.findViewById(R.id.region_smarttitle_left_button);
		mRightButton = (TextView) mRoot.findViewById(R.id.region_smarttitle_right_button);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RegionTitle);
			// When the title attribute is absent, the title text from the layout is kept.
			String title = a.getString(R.styleable.RegionTitle_rtTitle);
			
			if(title != null)
			{
				mTitle.setText(title);
			}

			// The TypedArray must be recycled after reading.
			a.recycle();
		}
	}

	/**
	 * Only this setter checks for a missing view; the button and size setters call their views
	 * directly.
	 */
	public void setTitle(String title) {
		if (mTitle != null){
			mTitle.setText(title);
		}
	}

	public void setLeftButtonListener(OnClickListener listner) {

		mLeftButton.setOnClickListener(listner);
	}

	public void setRightButtonListener(OnClickListener listner) {

		mRightButton.setOnClickListener(listner);
	}

	public void hideLeftButton() {

		mLeftButton.setVisibility(View.GONE);
	}

	public void showLeftButton() {

		mLeftButton.setVisibility(View.VISIBLE);
	}

	public void hideRightButton() {

		mRightButton.setVisibility(View.GONE);
	}

	public void showRightButton() {

		mRightButton.setVisibility(View.VISIBLE);
	}

	public void setLeftButtonText(int textResourceId) {

		mLeftButton.setText(textResourceId);
	}

	public void setRightButtonText(int textResourceId) {

		mRightButton.setText(textResourceId);
	}

	/**
	 * TextView.setTextSize(float) treats the value as scaled pixels (sp), so the size follows the
	 * user's font scale.
	 */
	public void setTitleSize(int size) {
		mTitle.setTextSize(size);
	}
}
