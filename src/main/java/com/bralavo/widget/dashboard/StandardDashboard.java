/*
 * Builds a dashboard of action cells. beginLayout returns an ActionLayoutBuilder bound to this
 * view, and onEndLayout takes the finished layout and inflates each action in list order, giving
 * it an icon, a title and an optional click listener before adding it as a child. A one-shot bit
 * in pendingAddFlags lets only these internal adds through addView, so any child added from
 * outside throws IllegalStateException.
 */
package com.bralavo.widget.dashboard;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.pro.ActionLayoutBuilder;
import com.bralavo.pro.DashboardBase;
import com.bralavo.pro.LayoutEndListener;
import com.bralavo.pro.PackedStringCodec;
import com.bralavo.pro.ShadowDrawable;
import com.bralavo.pro.TintDrawable;

import java.util.List;

public class StandardDashboard extends DashboardBase implements LayoutEndListener
{
	private static final String addViewErrorMessage = PackedStringCodec.decode(new long[] { -5717249191743339693L, -5605490126055122255L, 3414349127114686373L, -8802070193931667661L, -3247789338046779642L, -2879771603185128069L, -3793326599559322901L, -6159968398110564093L, -3446997025376015712L, 8807350957283855379L, 5469964356235818684L, -3188145398684336857L, 4307818710539604847L, 1965230236355414276L });

	/**
	 * Bit value 2 is a one-use permit: addActionItem sets it just before addView, and the
	 * overridden addView clears it after the add, so each permit admits exactly one child.
	 */
	private int pendingAddFlags;

	public StandardDashboard(final Context context)
	{
		super(context);
	}

	public StandardDashboard(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Inflates one cell for an action and adds it as a child; the layout resource and icon view id
	 * come from itemLayout and itemTextViewId.
	 */
	private void addActionItem(final ActionInterfaces.Item.ActionItem action)
	{
		// attachToRoot is false because inflating straight into this view would call addView
		// before the permit bit is set, and that add would throw.
		final View view = LayoutInflater.from(getContext()).inflate(itemLayout, this, false);
		final TextView icon = (TextView)view.findViewById(itemTextViewId);
		Drawable drawable = action.getIcon();
		// iconMode 1 wraps only bitmap icons in a ShadowDrawable, mode 2 wraps any icon that is
		// not already a TintDrawable, and any other value leaves the icon as it is.
		switch (iconMode)
		{
			case 1:
				if (drawable instanceof BitmapDrawable)
					drawable = new ShadowDrawable((BitmapDrawable)drawable, tintColors, iconScale);
				break;
			case 2:
				if (!(drawable instanceof TintDrawable))
					drawable = new TintDrawable(drawable, tintColors);
				break;
		}

		// The icon is placed above the text at its intrinsic size.
		icon.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

		icon.setText(action.getTitle());

		final View.OnClickListener listener = action.getListenerAsOnClickListener();
		if (listener != null)
			view.setOnClickListener(listener);

		pendingAddFlags |= 2;
		addView(view);
	}

	@Override
	public void addView(final View child, final int index, final ViewGroup.LayoutParams params)
	{
		// Children may only be added through the action layout
		if ((pendingAddFlags & 2) == 2)
		{
			super.addView(child, index, params);
			pendingAddFlags &= ~2;
		}
		else
			throw new IllegalStateException(addViewErrorMessage);
	}

	public ActionInterfaces.Layout.ActionLayoutInterface beginLayout()
	{
		return new ActionLayoutBuilder(this);
	}

	protected boolean getMultiPageMode()
	{
		return false;
	}

	@Override
	public void onEndLayout(final ActionInterfaces.Layout.ActionLayoutInterface config)
	{
		final List<ActionInterfaces.Item.ActionItem> actions = config.getActions();
		final int size = actions.size();
		for (int i = 0; i < size; i++)
			addActionItem(actions.get(i));
	}
}
