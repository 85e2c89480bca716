package com.bralavo.ui.widgets.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

import com.bralavo.pro.ViewGeometry;

/**
 * The platform gallery with the members that the flow views call. The platform keeps its centre
 * helpers private, so they are given here.
 */
@SuppressWarnings("deprecation")
public class DuxGallery extends Gallery {

	public DuxGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The platform gallery never hands its adapter a convert view, so there is no recycler of its
	 * own to switch; the flow views keep theirs.
	 */
	public void setUseRecycler(boolean useRecycler) {
	}

	/**
	 * Horizontal centre of the area inside the padding.
	 */
	protected int getCenterOfGallery() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	protected int getCenterOfView(View view) {
		return ViewGeometry.getCenterX(view);
	}
}
