package com.bralavo.widget.dashboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class __Workspace_SavedState extends View.BaseSavedState
{
	public static final Parcelable.Creator<__Workspace_SavedState> CREATOR = new Parcelable.Creator<__Workspace_SavedState>()
	{
		@Override
		public __Workspace_SavedState createFromParcel(final Parcel source)
		{
			return new __Workspace_SavedState(source);
		}

		@Override
		public __Workspace_SavedState[] newArray(final int size)
		{
			return new __Workspace_SavedState[size];
		}
	};

	/**
	 * Stays -1 when built from a superclass state and not set afterwards.
	 */
	public int currentScreen = -1;

	private __Workspace_SavedState(final Parcel source)
	{
		super(source);
		currentScreen = source.readInt();
	}

	public __Workspace_SavedState(final Parcelable superState)
	{
		super(superState);
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// Superclass state first, then the int; the parcel constructor must read them in this same
		// order.
		super.writeToParcel(dest, flags);
		dest.writeInt(currentScreen);
	}
}
