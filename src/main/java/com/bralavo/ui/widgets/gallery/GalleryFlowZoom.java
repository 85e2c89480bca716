package com.bralavo.ui.widgets.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bralavo.internal.ui.widgets.gallery.LinearZoomMapping;
import com.bralavo.ui.res.gallery.R;

/**
 * Zoom variant of the cover flow. Beyond its style attribute, it only reads the camera distance.
 */
public class GalleryFlowZoom extends GalleryFlowCover {
	/**
	 * Constructor used in Code
	 * 
	 * @param context
	 *            The context used to get the theme and attributes
	 */
	public GalleryFlowZoom(Context context) {
		this(context, null);
	}

	/**
	 * Constructor used in XML
	 * 
	 * @param context
	 *            The context used to get the theme and attributes
	 * @param attrs
	 *            The attributes
	 */
	public GalleryFlowZoom(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.duxglr_galleryflowZoomStyle);
	}

	/**
	 * Super constructor
	 * 
	 * @param context
	 *            The context used to get the theme and attributes
	 * @param attrs
	 *            The attributes
	 * @param defStyle
	 *            The default style
	 */
	public GalleryFlowZoom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Read the camera distance attribute
		final LinearZoomMapping mapping = new LinearZoomMapping();
		final TypedArray a = context.obtainStyledAttributes(attrs,
				mapping.attributes, defStyle, 0);
		// Read after the cover constructor, so this value wins. It falls back to 400 when the
		// attribute is absent.
		setCameraZ(a.getInt(mapping.indexOf(R.attr.duxglr_cameraZ), 400));
		a.recycle();
	}
}
