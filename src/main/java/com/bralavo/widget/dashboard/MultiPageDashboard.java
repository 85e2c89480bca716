/*
 * A StandardDashboard in every other respect, whose getMultiPageMode reports true instead of
 * false; subclasses cannot change that answer.
 */
package com.bralavo.widget.dashboard;

import android.content.Context;
import android.util.AttributeSet;

public class MultiPageDashboard extends StandardDashboard
{
	public MultiPageDashboard(final Context context)
	{
		super(context);
	}

	public MultiPageDashboard(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected final boolean getMultiPageMode()
	{
		return true;
	}
}
