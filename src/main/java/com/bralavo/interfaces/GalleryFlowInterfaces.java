/*
 * Defines the gallery view contract, a wall cell-click callback, and adapters that make a finite
 * SpinnerAdapter look endless. AdapterLooper reports Integer.MAX_VALUE items and folds every
 * position back onto the wrapped adapter with a modulo, so item, id, view type and view lookups
 * all resolve to a real inner row. Changes on the inner adapter are relayed to the looper's own
 * observers. Image download callbacks are passed on only when the inner adapter handles URL images
 * itself. WallAdapterLooper changes only the starting position, for a grid with a fixed column
 * count.
 */
package com.bralavo.interfaces;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import com.bralavo.cache.UrlImageCache;
import com.bralavo.widget.adapters.UrlImageAdapter;

public class GalleryFlowInterfaces {
	private GalleryFlowInterfaces(){}
	
	public static interface GalleryFlowViewInterface {
		
		public void setScrollingEnabled(boolean enabled);
		
		public void setMaxFlingVelocity(float max) ;
		
		public View getSelectedWrappedView() ;

		public void setImageCache(UrlImageCache cache) ;
		public UrlImageCache getImageCache() ;
	}
	
	public static class Wall{
		private Wall(){}
		
		public static interface OnCellClickListener {
			public void onCellClick(AdapterView<?> parent, View view, int position, long id) ;
		}

	}
	
	public static class Adapters{
		private Adapters(){}
		
		public static class AdapterLooper extends BaseAdapter implements
				UrlImageAdapter {

			private SpinnerAdapter innerAdapter;

			public AdapterLooper(SpinnerAdapter adapter) {
				innerAdapter = adapter;
				// Relays change and invalidation events, so views bound to the looper refresh when
				// the inner data changes.
				innerAdapter.registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged() {
						notifyDataSetChanged();
					}

					@Override
					public void onInvalidated() {
						notifyDataSetInvalidated();
					}
				});
			}

			@Override
			public void downloadUrlImages(int position,
					View view, Request r) {
				// Translates the looped position before forwarding; an inner adapter without URL
				// image support gets no call.
				if (innerAdapter instanceof UrlImageAdapter)
					((UrlImageAdapter) innerAdapter).downloadUrlImages(
							getInnerPosition(position), view, r);
			}

			/**
			 * Picks the middle of the huge range, rounded down to a multiple of the inner count so
			 * it maps to inner row 0. With 5 inner items, 1073741823 minus remainder 3 gives
			 * 1073741820.
			 */
			public int getCenterPosition() {
				int position = (getCount() / 2);
				int remainder = position % getInnerCount();
				position = position - remainder;
				return position;
			}

			@Override
			public int getCount() {
				return Integer.MAX_VALUE;
			}

			public SpinnerAdapter getInnerAdapter() {
				return innerAdapter;
			}

			public int getInnerCount() {
				return innerAdapter.getCount();
			}

			public int getInnerPosition(int position) {
				// Needs a non-empty inner adapter, since a count of zero makes the modulo throw
				// ArithmeticException. Position 12 with 5 items maps to inner row 2.
				return position % getInnerCount();
			}

			@Override
			public Object getItem(int position) {
				return innerAdapter.getItem(getInnerPosition(position));
			}

			@Override
			public long getItemId(int position) {
				return innerAdapter.getItemId(getInnerPosition(position));
			}

			@Override
			public int getItemViewType(int position) {
				return innerAdapter.getItemViewType(getInnerPosition(position));
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return innerAdapter.getView(getInnerPosition(position),
						convertView, parent);
			}

			@Override
			public int getViewTypeCount() {
				return innerAdapter.getViewTypeCount();
			}

			@Override
			public boolean isEmpty() {
				// Reports the inner adapter's emptiness, because getCount never drops to zero.
				return innerAdapter.isEmpty();
			}

			@Override
			public void onImageFail(int position, View view,
					String url, int screenWidth, Exception e) {
				if (innerAdapter instanceof UrlImageAdapter)
					((UrlImageAdapter) innerAdapter).onImageFail(
							getInnerPosition(position), view, url,
							screenWidth, e);
			}

			@Override
			public void onImageReady(int position, View view,
					String url, final int screenWidth, Bitmap b) {
				if (innerAdapter instanceof UrlImageAdapter)
					((UrlImageAdapter) innerAdapter).onImageReady(
							getInnerPosition(position), view, url,
							screenWidth, b);
			}

			@Override
			public void onWaitingForImage(int position, View view,
					String url, final int screenWidth) {
				if (innerAdapter instanceof UrlImageAdapter)
					((UrlImageAdapter) innerAdapter).onWaitingForImage(
							getInnerPosition(position), view, url,
							screenWidth);
			}
		}
		
		public static class WallAdapterLooper extends AdapterLooper {
			private int columns;

			public WallAdapterLooper(SpinnerAdapter adapter, int columns) {
				super(adapter);
				this.columns = columns;
			}

			@Override
			public int getCenterPosition() {
				// Halves the row count rather than the item count, then aligns to the inner count;
				// columns must be non-zero. With 4 columns and 5 items, 2147483647/4/2 is
				// 268435455, already a multiple of 5, so it is returned as is.
				return (getCount() / columns / 2)
						- (getCount() / columns / 2) % getInnerCount();
			}
		}

	}
}
