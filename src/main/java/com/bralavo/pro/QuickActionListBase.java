package com.bralavo.pro;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * A callout popup that holds a list of actions. Its content is the subclass's layout, with an
 * optional title view (BasePopup.titleId); subclasses build the rows from getActions() in
 * prepareContent(), before each show.
 */
public abstract class QuickActionListBase extends CalloutPopup {

	private final List<ActionInterfaces.Item.ActionItem> actions = new ArrayList<ActionInterfaces.Item.ActionItem>();

	public QuickActionListBase(Context context) {
		super(context);
	}

	/**
	 * @return The layout resource of the content view.
	 */
	protected abstract int getContentLayoutId();

	@Override
	protected ViewGroup createContent() {
		return (ViewGroup) layoutInflater.inflate(getContentLayoutId(), null);
	}

	public void addAction(ActionInterfaces.Item.ActionItem action) {
		actions.add(action);
	}

	public List<ActionInterfaces.Item.ActionItem> getActions() {
		return actions;
	}

	/**
	 * A click on an action dismisses the list.
	 */
	public boolean isDismissOnClick() {
		return true;
	}

	/**
	 * A null or empty title hides the title view.
	 */
	public void setTitle(String title) {
		final TextView titleView = (TextView) getContent().findViewById(BasePopup.titleId);
		if (titleView == null)
			return;
		titleView.setText(title);
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}
}
