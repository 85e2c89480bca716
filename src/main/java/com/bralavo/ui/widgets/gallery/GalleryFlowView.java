package com.bralavo.ui.widgets.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Camera;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.SpinnerAdapter;

import com.bralavo.internal.ui.widgets.gallery.FlowViewMapping;
import com.bralavo.internal.ui.widgets.gallery.GalleryAdapters;
import com.bralavo.pro.MathUtils;
import com.bralavo.pro.SpinnerAdapterWrapper;
import com.bralavo.ui.res.gallery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery View whose children are transformed depending on their position.
 * See {@link GalleryFlowCover} and {@link GalleryFlowZoom} for concrete
 * versions of this view.<br>
 * <br>
 * The base of the material contained in this View is:<br>
 * <ul>
 * <li><tt><b>ViewEffect</b></tt> applied to the children that are
 * {@link ViewEffectLayout}s
 * <li><tt><b>maxFlingVelocity</b></tt> used to limit the fling velocity
 * <li><tt><b>distanceOfMaxEffect</b></tt> used to define where the max effect
 * should be applied for a view in the flow
 * <li><tt><b>scrollingEnabled</b></tt> used to ignore scroll and fling events
 * </ul>
 * 
 */
public abstract class GalleryFlowView extends DuxGallery {
	/**
	 * Decorate another {@link SpinnerAdapter} to recycle its views and apply
	 * the custom view effect.
	 */
	final class FlowAdapter extends SpinnerAdapterWrapper {
		public FlowAdapter(SpinnerAdapter adapter) {
			super(adapter);
		}

		/**
		 * Reports one ignored view type, so any recycling outside this wrapper keeps no views; the
		 * wrapped adapter's real types are handled only by the RecycleBin.
		 */
		@Override
		public final int getViewTypeCount() {
			return 1;
		}

		@Override
		public final int getItemViewType(int position) {
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public final void setWrappedAdapter(SpinnerAdapter adapter) {
			super.setWrappedAdapter(adapter);
			if (adapter == null) {
				return;
			}
			// The bin is sized by the wrapped adapter's type count. Reusing an existing bin first
			// detaches and drops every scrap view it holds.
			final int typeCount = getWrappedAdapter()
					.getViewTypeCount();

			if (recycler == null) {
				recycler = new RecycleBin(typeCount);
			} else {
				recycler.initScrapViews(typeCount);
			}
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			// The wrapped adapter's type indexes the bin arrays, so it must lie in
			// 0..getViewTypeCount()-1.
			final int itemType = getWrappedAdapter()
					.getItemViewType(position);
			if (convertView == null) {
				// The recycler is dropped when the view leaves the window, so it is rebuilt here
				// on first use.
				if (recycler == null) {
					recycler = new RecycleBin(
							getWrappedAdapter().getViewTypeCount());
				}
				final RecycleBin bin = recycler;
				// Prefer the view previously handed out for this position
				View scrap = bin.scrapViews[itemType].get(position);
				if (scrap != null) {
					bin.scrapViews[itemType].delete(position);
				} else if (bin.typeScrapViews[itemType].size() > 0) {
					scrap = bin.typeScrapViews[itemType].get(0);
					bin.typeScrapViews[itemType].remove(0);
				}
				convertView = scrap;
			}

			final View v = getWrappedAdapter().getView(position,
					convertView, GalleryFlowView.this);

			if (v instanceof ViewEffectLayout) {
				((ViewEffectLayout) v).setViewEffect(customViewEffect);
			}

			// Every view handed out is recorded by position, replacing the previous one.
			// addScrapView can pool it on detach only if it is recorded here.
			recycler.scrapViews[itemType].put(position, v);

			return v;
		}

		@Override
		protected final DataSetObserver createDataSetObserver() {
			return new DataSetObserver() {
				@Override
				public final void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public final void onInvalidated() {
					// Pooled views may not fit the new data, so they are detached for good.
					notifyDataSetInvalidated();
					if (recycler != null) {
						recycler.clearScrapViews();
					}
				}
			};
		}
	}

	/**
	 * Create a pool of Views, useful in case of Adapter change/reset signal
	 * from the decorated {@link SpinnerAdapter}
	 */
	final class RecycleBin {
		/**
		 * Listener notified when a view is moved to the scrap heap.
		 */
		AbsListView.RecyclerListener recyclerListener;
		/**
		 * Views handed out by the adapter, keyed by position, one array per
		 * view type.
		 */
		SparseArray<View>[] scrapViews;
		/**
		 * Detached views that can be used by the adapter as a convert view,
		 * one list per view type.
		 */
		ArrayList<View>[] typeScrapViews;

		/**
		 * At least one view type is required, since the arrays are indexed by view type.
		 */
		RecycleBin(int viewTypeCount) {
			if (viewTypeCount < 1) {
				throw new IllegalArgumentException(
						"Can't have a viewTypeCount < 1");
			}
			initScrapViews(viewTypeCount);
		}

		@SuppressWarnings("unchecked")
		final void initScrapViews(int viewTypeCount) {
			// Reinitializing first removes the old scrap views, so none stay half attached.
			if (scrapViews != null || typeScrapViews != null) {
				clearScrapViews();
			}

			scrapViews = new SparseArray[viewTypeCount];
			typeScrapViews = new ArrayList[viewTypeCount];
			for (int i = 0; i < viewTypeCount; i++) {
				scrapViews[i] = new SparseArray<View>();
				typeScrapViews[i] = new ArrayList<View>();
			}
		}

		final void clearScrapViews() {
			// Clear the scrap view from the sparsearray
			if (scrapViews != null && scrapViews.length != 0) {
				for (SparseArray<View> scrap : scrapViews) {
					int nSize = scrap.size();
					for (int i = 0; i < nSize; i++) {
						final View v = scrap.valueAt(i);
						if (v != null) {
							// removeDetachedView in this view does nothing unless this flag is
							// set.
							allowDetachedRemoval = true;
							removeDetachedView(v, true);
							allowDetachedRemoval = false;
							if (recyclerListener != null)
								recyclerListener.onMovedToScrapHeap(v);
						}
					}
					scrap.clear();
				}
			}

			// Clear the scrap view from the arraylist
			if (typeScrapViews != null && typeScrapViews.length != 0) {
				for (ArrayList<View> scrap : typeScrapViews) {
					int nSize = scrap.size();
					for (int i = 0; i < nSize; i++) {
						final View v = scrap.get(i);
						if (v != null) {
							allowDetachedRemoval = true;
							removeDetachedView(v, true);
							allowDetachedRemoval = false;
							if (recyclerListener != null)
								recyclerListener.onMovedToScrapHeap(v);
						}
					}
					scrap.clear();
				}
			}
		}

		public final void addScrapView(View scrap) {
			if (scrap == null) {
				return;
			}
			// If the parent refuses the removal, the view stays where it is and is not pooled.
			if (scrap.getParent() != null
					&& scrap.getParent() instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) scrap.getParent();
				vg.removeView(scrap);
				if (scrap.getParent() != null)
					return;
			}
			// Only views recorded by getView are pooled. An unknown view keeps itemType -1 and is
			// skipped. Its position entry is dropped, so a new view for that position comes from
			// the type pool.
			int itemType = -1;
			for (int i = 0, n = scrapViews.length; i < n; i++) {
				SparseArray<View> sa = scrapViews[i];
				int index = sa.indexOfValue(scrap);
				if (index >= 0) {
					int key = sa.keyAt(index);
					scrapViews[i].remove(key);
					itemType = i;
					break;
				}
			}

			// The index check keeps a view that is detached twice from being pooled twice.
			if (itemType >= 0 && typeScrapViews[itemType].indexOf(scrap) < 0) {
				typeScrapViews[itemType].add(scrap);
			}

			if (recyclerListener != null && scrap.getParent() == null)
				recyclerListener.onMovedToScrapHeap(scrap);
		}
	}

	private static final String TAG = "GalleryFlowView";

	/**
	 * Layout center of the gallery
	 */
	int centerOfGallery;
	private Camera camera;
	private boolean allowDetachedRemoval = false;
	
	private FlowAdapter flowAdapter;
	private float distanceMaxEffect;
	private ViewEffectLayout.ViewEffect customViewEffect;

	private boolean scrollingDisabled;
	private float maxFlingVelocity;
	private RecycleBin recycler;

	/**
	 * Constructor used in Code
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public GalleryFlowView(Context context) {
		this(context, null);
	}

	/**
	 * Constructor used in XML
	 * 
	 * Constructor used to inflate
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public GalleryFlowView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	/**
	 * Constructor used in XML
	 * 
	 * Constructor used to inflate
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 * @param defStyle
	 *            An attribute in the current theme that contains a reference to
	 *            a style resource that supplies default values for the view.
	 *            Can be 0 to not look for defaults.
	 */
	public GalleryFlowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A missing distance attribute defaults to 1.0, so the full effect is reached at the
		// gallery edge.
		final int maxEffectAttr = R.attr.duxglr_distanceMaxEffect;
		final FlowViewMapping mapping = new FlowViewMapping();

		// Without this, getChildStaticTransformation is never called and no child is transformed.
		setStaticTransformationsEnabled(true);

		maxFlingVelocity = 0;

		final TypedArray a = context.obtainStyledAttributes(attrs,
				mapping.attributes, defStyle, 0);
		setDistanceOfMaxEffect(a.getFloat(mapping.indexOf(maxEffectAttr),
				1.0f));
		a.recycle();

		// Disable the recycler of the base gallery
		setUseRecycler(false);

		// The layout editor shows five demo items with the middle one, index 2, selected.
		if (isInEditMode()) {
			final Context c = getContext();
			setAdapter(new GalleryAdapters.ImageAdapter(c, new int[] {
					R.drawable.gallery_demo_item, R.drawable.gallery_demo_item,
					R.drawable.gallery_demo_item, R.drawable.gallery_demo_item,
					R.drawable.gallery_demo_item }));
			// select the middle item
			setSelection(2);
		}
	}

	/**
	 * Gets the normalized dist (relative to the center)
	 * 
	 * @param child
	 *            The child view
	 * @return The distance from the center in the -1..1 range
	 */
	protected final float getNormalizedDistance(View child) {
		// Example: centerOfGallery 240 and distance 0.5 give a divisor of 120. A child centered at
		// 300 gives 0.5, and one at 400 is clamped to 1.
		return MathUtils.clampFloat((getCenterOfView(child) - centerOfGallery)
				/ (centerOfGallery * getDistanceOfMaxEffect()), -1.0f, 1.0f);
	}

	/**
	 * This method simply add the View to the trash bin (if any) to allow cache
	 * and reuse it in future
	 */
	@Override
	protected void detachViewFromParent(View child) {
		super.detachViewFromParent(child);
		if (recycler != null) {
			// The child has no parent after detaching, so addScrapView skips removeView and pools
			// it directly.
			recycler.addScrapView(child);
		}
	}

	final List<View> tempViews = new ArrayList<View>();

	@Override
	protected void detachViewsFromParent(int start, int count) {
		// The children are collected before detaching, because afterwards their indices no longer
		// refer to them. Example: 5 children, start 3, count 4 gives end 5, so children 3 and 4
		// are kept.
		final int countOfViews = getChildCount();
		if (countOfViews != 0 && recycler != null) {
			final int end = Math.min(countOfViews, start + count);
			int index = start;
			tempViews.clear();
			while (index < end) {
				tempViews.add(getChildAt(index));
				index++;
			}

			super.detachViewsFromParent(start, count);
			if (recycler != null)
				for (int i = 0, size = tempViews.size(); i < size; i++) {
					recycler.addScrapView(tempViews.get(i));
				}
		} else {
			super.detachViewsFromParent(start, count);
		}
	}

	@Override
	public SpinnerAdapter getAdapter() {
		if (flowAdapter != null)
			return flowAdapter.getWrappedAdapter();
		return super.getAdapter();
	}

	protected Camera getCamera() {
		if (camera == null) {
			camera = new Camera();
		}
		return camera;
	}

	@Override
	public View getChildAt(int index) {
		// Out-of-range indices give null instead of throwing. detachViewsFromParent relies on
		// this.
		return index < 0 || index >= getChildCount() ? null : super
				.getChildAt(index);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int childIndex) {

		// Example: 5 children with index 2 selected. Indices 2, 3 and 4 draw in slots 4, 3 and 2,
		// so the selected child is drawn last, on top.
		final int selectedIndex = indexOfChild(getSelectedView());
		if (selectedIndex < 0) {
			return childIndex;
		} else if (childIndex >= selectedIndex) {
			// Move all the items after (and including) the selected one
			// to the end, in reverse order
			return (childCount - 1) - (childIndex - selectedIndex);
		} else {
			// Anything before the selected item is left alone
			return super.getChildDrawingOrder(childCount, childIndex);
		}
	}

	/**
	 * Transform an item depending on its coordinates
	 */
	@Override
	protected boolean getChildStaticTransformation(View child,
			Transformation t) {
		// The Transformation may still hold the previous child's state, so it is reset before the
		// subclass fills in a matrix.
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		return transformViewBitmap(child, t);
	}

	/**
	 * Get the {@link ViewEffectLayout.ViewEffect} that have to be applied to
	 * all the children of the Gallery
	 * 
	 * @return The applied ViewEffect
	 */
	public ViewEffectLayout.ViewEffect getCustomViewEffect() {
		return customViewEffect;
	}

	/**
	 * Get the normalized distance to use when the transformation AMOUNT is 1.0
	 * 
	 * @return The distance, never negative
	 */
	public float getDistanceOfMaxEffect() {
		return distanceMaxEffect;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onDetachedFromWindow stops observing the adapter; attached again, the gallery observes it
		// again.
		if (flowAdapter != null)
			flowAdapter.registerObserver();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The pool is released here. getView builds a new one if the view is attached again.
		if (recycler != null) {
			recycler.clearScrapViews();
			recycler = null;
		}
		if (flowAdapter != null)
			flowAdapter.unregisterObserver();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (scrollingDisabled) {
			final int position = pointToPosition((int) e.getX(),
					(int) e.getY());
			// With scrolling disabled, only a touch on the selected item can start a gesture.
			if (position != getSelectedItemPosition()) {
				return false;
			}
		}
		return super.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (scrollingDisabled) {
			return true;
		}
		// Only horizontal velocity is clamped. A value of 0 or less means no limit.
		if (maxFlingVelocity > 0.0f) {
			velocityX = MathUtils.clampFloat(velocityX, -maxFlingVelocity,
					maxFlingVelocity);
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (scrollingDisabled) {
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The center is updated before the base class handles the resize, so it already sees the
		// new value.
		centerOfGallery = getCenterOfGallery();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * The base applies no transformation. Subclasses fill t and return true to apply it.
	 */
	protected boolean transformViewBitmap(View child, Transformation t) {
		return false;
	}

	/**
	 * Detached views are only removed while the recycler clears its scrap
	 * views.
	 */
	@Override
	protected void removeDetachedView(View child, boolean animate) {
		if (allowDetachedRemoval) {
			super.removeDetachedView(child, animate);
		}
	}

	/**
	 * Wrap the given adapter in the flow adapter of this view
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// The wrapper is created once and reused, so its recycler and observer survive adapter
		// changes. The base gallery always sees the wrapper, and getAdapter unwraps it. A null
		// adapter clears the gallery: the base gallery, which counts the items through getAdapter,
		// lets go of the wrapper before the wrapper lets go of the adapter, then takes the empty
		// wrapper.
		if (adapter == null) {
			super.setAdapter(null);
		}
		if (flowAdapter == null) {
			flowAdapter = new FlowAdapter(adapter);
		} else {
			flowAdapter.setWrappedAdapter(adapter);
		}
		super.setAdapter(flowAdapter);
	}

	/**
	 * Apply a custom view effect to all the children of the container
	 * 
	 * @param customViewEffect
	 *            The effect given to children that are
	 *            {@link ViewEffectLayout}s
	 */
	public void setCustomViewEffect(ViewEffectLayout.ViewEffect customViewEffect) {
		this.customViewEffect = customViewEffect;
	}

	/**
	 * Define the normalized distance at which a child reaches the maximum
	 * effect. Children farther away get the same effect. The absolute value
	 * is used.
	 * 
	 * @param distance
	 *            The distance
	 */
	public void setDistanceOfMaxEffect(float distance) {
		// Example: -0.5 is stored as 0.5.
		distanceMaxEffect = Math.abs(distance);
	}

	/**
	 * Define the maxFlingVelocity, the limit applied to the horizontal
	 * velocity of a fling. A value not greater than 0 disables the limit.
	 * 
	 * @param maxFlingVelocity
	 *            The max Velocity, in pixels per second
	 */
	public void setMaxFlingVelocity(float maxFlingVelocity) {
		this.maxFlingVelocity = maxFlingVelocity;
	}

	/**
	 * Define if scrolling is enabled
	 * 
	 * @param enabled
	 *            If <code>true</code> enable scrolling, otherwise the fling and
	 *            scroll events are ignored.
	 */
	public void setScrollingEnabled(boolean enabled) {
		scrollingDisabled = !enabled;
	}
}
