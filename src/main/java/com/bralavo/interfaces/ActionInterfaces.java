package com.bralavo.interfaces;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow.OnDismissListener;

import com.bralavo.pro.DisplayUtils;

import java.util.List;

/**
 * Only holds nested types; the private constructor prevents instances.
 */
public class ActionInterfaces {
	private ActionInterfaces(){}
	
	public static class Layout {
		private Layout(){}

		public static interface ActionLayoutInterface {

			ActionLayoutInterface addAction(Item.ActionItem item);

			void endLayout();

			List<Item.ActionItem> getActions();
		}
	
		public static interface AppBarLayoutInterface extends
				ActionLayoutInterface {

			AppBarLayoutInterface addAction(Item.ActionItem item,
					boolean divideLeft);

			AppBarLayoutInterface setProgressAction(Item.ActionItem item);

			AppBarLayoutInterface setProgressAction(Item.ActionItem item,
					boolean divideLeft);

			AppBarLayoutInterface setTitleAction(Item.ActionItem actionItem);
		}

	}

	public static class Window {
		private Window(){}

		public static interface PopupWindowInterface {
			void dismiss();

			boolean isShowing();

			void show(View anchor);

			void show(View anchor, int gravity, int offsetFromBottom);
		}

		public static interface ActionWindowInterface extends
				PopupWindowInterface {

			void setAnimationStyle(int resId);

			void setBackgroundDrawable(Drawable bg);

			void setDismissOnClick(boolean enable);

			void setDismissOnClick(boolean enable, int delayMillis);

			void setOnDismissListener(OnDismissListener listener);

			void setTitle(String s);
		}

	}

	public static class Item {
		private Item(){}

		public static class ActionItem {

			private Drawable icon;
			private String title;

			private OnClickListener clickListener;
			private OnActionListener onActionListener;

			public ActionItem() {
			}

			public ActionItem(Drawable icon) {
				this(null, icon);
			}

			public ActionItem(String title) {
				this(title, null);
			}

			/**
			 * Title and icon may each be null; the other constructors pass null for the one they
			 * omit.
			 */
			public ActionItem(String title, Drawable icon) {
				this.icon = icon;
				this.title = title;
			}

			public Drawable getIcon() {
				return icon;
			}

			/**
			 * Returns the associated {@link OnClickListener} so that the custom
			 * layout may assign their view clicked even to the provided action
			 * 
			 * @return An implementation of the {@link OnClickListener}
			 *         interface that forwards clicks to the
			 *         {@link OnActionListener}, or <code>null</code> if no
			 *         listener is set.
			 */
			public OnClickListener getListenerAsOnClickListener() {
				// Returns the same wrapper until setOnActionListener is called again, and null
				// when no listener is set.
				return clickListener;
			}

			public OnActionListener getOnActionListener() {
				return onActionListener;
			}

			public String getTitle() {
				return title;
			}

			public ActionItem setIcon(int iconResId) {
				// The resource is resolved once, at call time, and the result is stored.
				this.icon = DisplayUtils.getDrawableById(iconResId);
				return this;
			}

			public ActionItem setIcon(Drawable iconDrawable) {
				this.icon = iconDrawable;
				return this;
			}

			/**
			 * Sets the listener notified when this item is clicked.
			 * 
			 * @param listener
			 *            The {@link OnActionListener} assigned to this
			 *            {@link ActionItem item}. If <code>null</code>, then no
			 *            listener is assigned to the item.
			 */
			public ActionItem setOnActionListener(
					final OnActionListener listener) {
				this.onActionListener = listener;
				// A null listener clears both fields. Otherwise a new wrapper is created on every
				// call.
				this.clickListener = listener == null ? null
						: new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Reads the field at click time. A wrapper already given to a view
								// then forwards to whichever listener is set later, and does
								// nothing after it is cleared.
								final OnActionListener l = ActionItem.this.onActionListener;
								if (l != null)
									l.onAction(v, ActionItem.this);
							}

						};

				return this;
			}

			public ActionItem setTitle(int titleResId) {
				this.title = DisplayUtils.getStringById(titleResId);
				return this;
			}

			public ActionItem setTitle(String title) {
				this.title = title;
				return this;
			}

			/**
			 * Click listener that also receives the {@link ActionItem} that
			 * was clicked.
			 * 
			 */
			public interface OnActionListener {

				public abstract void onAction(View view, ActionItem actionItem);
			}

		}
	}
}
