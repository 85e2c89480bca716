/*
 * Describes a wheel selector as contracts. An adapter supplies the items, and the spinner view
 * shows them between optional left and right static views. Listeners hear of selections and of a
 * scroll's start, progress and finish, while containers only take a casing drawable.
 */
package com.bralavo.interfaces;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Adapter;
import android.widget.BaseAdapter;

public class WheelInterfaces {
	private WheelInterfaces(){}

	public static class Adapters{
		private Adapters(){}

		/**
		 * An adapter for a wheel; a cyclical one wraps around past its last item.
		 */
		public static interface WheelAdapterInterface extends Adapter {
			public boolean isCyclical();
		}

		/**
		 * A BaseAdapter for a wheel, not cyclical unless overridden.
		 */
		public static abstract class BaseWheelAdapter extends BaseAdapter implements WheelAdapterInterface {
			@Override
			public boolean isCyclical() {
				// Subclasses that want wrap-around override this to return true; getCount,
				// getItem, getItemId and getView stay abstract as in BaseAdapter.
				return false;
			}
		}
	}

	public static class Listeners{
		private Listeners(){}

		public static interface OnWheelItemSelectedListener {
			public void onItemSelected(Views.WheelViewInterface parent, View view, int position, long id);
		}

		public static interface OnWheelScrollListener {
			public void onScrollStarted(Views.WheelViewInterface wheel);

			public void onScrolling(Views.WheelViewInterface wheel, float distance);

			public void onScrollFinished(Views.WheelViewInterface wheel);
		}
	}

	public static class Views{
		private Views(){}

		/**
		 * Declares nothing; it types the wheel passed to the listeners, and WheelSpinnerInterface
		 * builds on it.
		 */
		public static interface WheelViewInterface {
		}

		public static interface WheelSpinnerInterface extends WheelViewInterface {
			public void setAdapter(Adapters.WheelAdapterInterface adapter);
			public Adapters.WheelAdapterInterface getAdapter();

			public View asView();

			public int getFaceColor();
			public int getFrameColor();
			/**
			 * Sets the frame and face colours in one call, frame first; the single setters change
			 * only one of them.
			 */
			public void setColors(int frameColor, int faceColor);
			public void setFaceColor(int color);
			public void setFrameColor(int color);

			public View getLeftStaticView();
			public void setLeftStaticView(View view);
			public View getRightStaticView();
			public void setRightStaticView(View view);

			public Listeners.OnWheelItemSelectedListener getOnWheelItemSelectedListener();
			public void setOnWheelItemSelectedListener(Listeners.OnWheelItemSelectedListener listener);
			public Listeners.OnWheelScrollListener getOnWheelScrollListener();
			public void setOnWheelScrollListener(Listeners.OnWheelScrollListener listener);

			public View getSelectedView();
			public int getSelection();
			public void setSelection(int position);
			public void setSelection(int position, boolean animate);
			/**
			 * The three forms choose no animation flag, an animate flag, or an explicit animation
			 * duration.
			 */
			public void setSelection(int position, int animationDuration);

			public void setCallbackDuringFling(boolean callbackDuringFling);
			public void setInterpolator(Interpolator interpolator);
			public void setVisibleItems(int visibleItems);
		}

		public static interface WheelContainerInterface {
			/**
			 * The casing can be given either as a drawable resource id or as a Drawable.
			 */
			public void setCasingDrawable(int drawableId);
			public void setCasingDrawable(Drawable drawable);
		}
	}
}
