/*
 * Holds ImageAdapter, which shows an array of drawable resource ids as ImageViews.
 */
package com.bralavo.internal.ui.widgets.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class GalleryAdapters {

	private GalleryAdapters() {
	}

	/**
	 * One image a drawable id; the flow views show it in the layout editor.
	 */
	public static class ImageAdapter extends BaseAdapter {
		private final Context context;
		private final int[] images;

		public ImageAdapter(Context context, int[] images) {
			this.context = context;
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			// The item is the boxed drawable resource id, not a Drawable.
			return images[position];
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position in the array.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only when it is an ImageView; anything else gives way to a
			// new one, and the image resource is set again either way.
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView
					: new ImageView(context);
			view.setImageResource(images[position]);
			return view;
		}
	}
}
