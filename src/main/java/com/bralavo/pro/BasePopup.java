package com.bralavo.pro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup window of actions shown above or below an anchor. Subclasses give the content view
 * (createContentView, run in this constructor) and turn the actions into views in createLayout(),
 * once, at the first show.
 */
public abstract class BasePopup implements ActionInterfaces.Window.ActionWindowInterface {
	protected static final int bodyId = DisplayUtils.getIdResource(ResourceIds.ViewIds.bodyId),
			imageId = DisplayUtils.getIdResource(ResourceIds.ViewIds.imageId),
			titleId = DisplayUtils.getIdResource(ResourceIds.ViewIds.titleId);

	private final Task popupTracker = Session.currentTask();
	protected final LayoutInflater layoutInflater;
	private final PopupWindow popupWindow;
	private final ViewGroup popupView;
	private final List<ActionInterfaces.Item.ActionItem> actions = new ArrayList<ActionInterfaces.Item.ActionItem>();
	private final int[] anchorLocation = new int[2];
	private final Rect displayFrame = new Rect();
	private boolean dismissOnClick = true;
	private int dismissDelay;
	private boolean layoutCreated;
	private int xPos;

	private final Runnable dismissRunnable = new Runnable() {
		public void run() {
			dismiss();
		}
	};

	public BasePopup(Context context) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = createContentView();
		popupWindow = new PopupWindow(context);
		popupWindow.setContentView(popupView);
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	abstract ViewGroup createContentView();

	/**
	 * Adds the views of getActions() to the content view.
	 */
	protected abstract void createLayout();

	public void addAction(ActionInterfaces.Item.ActionItem action) {
		actions.add(action);
	}

	public List<ActionInterfaces.Item.ActionItem> getActions() {
		return actions;
	}

	public View getPopupView() {
		return popupView;
	}

	public boolean isDismissOnClick() {
		return dismissOnClick;
	}

	/**
	 * Dismisses the popup after the delay of setDismissOnClick (none by default).
	 */
	public void dismissDelayed() {
		popupView.postDelayed(dismissRunnable, dismissDelay);
	}

	private void prepareShow() {
		popupTracker.execute();
		if (!layoutCreated) {
			createLayout();
			layoutCreated = true;
		}
	}

	/**
	 * Shows the popup below the anchor, or above it when there is more room there.
	 */
	@Override
	public void show(View anchor) {
		prepareShow();
		anchor.getLocationOnScreen(anchorLocation);
		anchor.getWindowVisibleDisplayFrame(displayFrame);
		popupView.measure(View.MeasureSpec.makeMeasureSpec(displayFrame.width(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(displayFrame.height(), View.MeasureSpec.AT_MOST));
		final int rootWidth = popupView.getMeasuredWidth();
		final int rootHeight = popupView.getMeasuredHeight();
		final int anchorBottom = anchorLocation[1] + anchor.getHeight();
		final boolean onTop = anchorLocation[1] - displayFrame.top > displayFrame.bottom - anchorBottom;
		positionHorizontal(anchor, rootWidth, rootHeight, onTop);
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos,
				onTop ? anchorLocation[1] - rootHeight : anchorBottom);
	}

	/**
	 * Shows the popup at the gravity in the anchor's window, offsetFromBottom pixels off it.
	 */
	@Override
	public void show(View anchor, int gravity, int offsetFromBottom) {
		prepareShow();
		popupWindow.showAtLocation(anchor, gravity, 0, offsetFromBottom);
	}

	/**
	 * Centres the popup on the anchor, within the display frame.
	 */
	protected void positionHorizontal(View anchor, int rootWidth, int rootHeight, boolean onTop) {
		final int x = anchorLocation[0] + (anchor.getWidth() - rootWidth) / 2;
		xPos = Math.max(displayFrame.left, Math.min(x, displayFrame.right - rootWidth));
	}

	@Override
	public void dismiss() {
		popupWindow.dismiss();
	}

	@Override
	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	@Override
	public void setAnimationStyle(int resId) {
		popupWindow.setAnimationStyle(resId);
	}

	@Override
	public void setBackgroundDrawable(Drawable bg) {
		popupWindow.setBackgroundDrawable(bg);
	}

	@Override
	public void setDismissOnClick(boolean enable) {
		dismissOnClick = enable;
	}

	@Override
	public void setDismissOnClick(boolean enable, int delayMillis) {
		dismissOnClick = enable;
		dismissDelay = delayMillis;
	}

	@Override
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	/**
	 * A null or empty title hides the title view.
	 */
	@Override
	public void setTitle(String title) {
		final TextView titleView = (TextView) popupView.findViewById(titleId);
		if (titleView == null)
			return;
		titleView.setText(title);
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}
}
