/*
 * Implements a checkable button whose checked flag feeds its drawable state, so a selector
 * background or left-side drawable can show a checked look. A click calls toggle, which only ever
 * sets the flag to true, so repeated clicks leave a checked button checked. setChecked updates the
 * state and then notifies two package-level listeners, with a guard against re-entrant
 * notification. The checked flag is saved and restored through a SavedState parcel alongside the
 * view's own state.
 */
package com.bralavo.widget.tabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.Checkable;

import com.bralavo.pro.EventTracker;
import com.bralavo.pro.LibraryManager;

public class SegmentedButton extends Button implements Checkable {

	/**
	 * Interface definition for a callback to be invoked when the checked state changed.
	 */
	public interface OnCheckedChangeListener {

		/**
		 * Called when the checked state has changed.
		 * 
		 * @param view
		 *            The view whose state has changed.
		 * @param checked
		 *            The new checked state.
		 */
		void onCheckedChanged(SegmentedButton view, boolean checked);

	}

	/**
	 * State merged into the drawable state while the button is checked.
	 */
	private static final int[]	CHECKED_STATE_SET	= { android.R.attr.state_checked };

	private Drawable									buttonDrawable;

	private boolean										checked;

	private OnCheckedChangeListener						checkedChangeListener;

	private OnCheckedChangeListener						checkedChangeWidgetListener;

	private boolean										notifying;

	private final EventTracker							refresher			= LibraryManager.getServices();

	public SegmentedButton(final Context context) {

		this(context, null);

	}

	public SegmentedButton(final Context context, final AttributeSet attrs) {

		this(context, attrs, android.R.attr.buttonStyle);

	}

	public SegmentedButton(final Context context, final AttributeSet attrs, final int defStyle) {

		super(context, attrs, defStyle);

	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {

		// Text and checked flag are added only when no other handler populated the event, and the
		// original result is returned unchanged.
		final boolean populated = super.dispatchPopulateAccessibilityEvent(event);
		if (!populated) {
			final String text = (checked) ? "checked" : "not checked";
			event.getText().add(text);
			event.setChecked(checked);
		}

		return populated;

	}

	@Override
	protected void drawableStateChanged() {

		super.drawableStateChanged();

		if (buttonDrawable != null) {

			// Copies the view's current state, including state_checked, into the left drawable so
			// its look follows pressed or checked changes.
			final int[] myDrawableState = getDrawableState();

			buttonDrawable.setState(myDrawableState);

			invalidate();

		}

	}

	public boolean isChecked() {

		return checked;

	}

	@Override
	protected int[] onCreateDrawableState(final int extraSpace) {

		// Requests one extra slot so state_checked can be merged without overflowing the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

		if (isChecked()) {

			mergeDrawableStates(drawableState, CHECKED_STATE_SET);

		}

		return drawableState;

	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {

		super.onLayout(changed, left, top, right, bottom);

		refresher.refresh();

	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {

		final SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		setChecked(savedState.checked);
		requestLayout();

	}

	@Override
	public Parcelable onSaveInstanceState() {

		// Setting freezes-text makes the superclass state carry the button's text as well as its
		// own fields.
		setFreezesText(true);
		final SavedState state = new SavedState(super.onSaveInstanceState());
		state.checked = isChecked();
		return state;

	}

	@Override
	public boolean performClick() {

		toggle();
		return super.performClick();

	}

	void setButtonDrawable(final int resid) {

		setButtonDrawable(getResources().getDrawable(resid));

	}

	void setButtonDrawable(final Drawable d) {

		// Passing the drawable already installed returns early, so its callback is not cleared and
		// reset.
		if (d == buttonDrawable) return;

		if (buttonDrawable != null) {

			buttonDrawable.setCallback(null);
			// The old drawable is detached before replacement so it no longer invalidates or
			// schedules work on this view.
			unscheduleDrawable(buttonDrawable);

		}

		if (d != null) {

			d.setCallback(this);
			d.setState(getDrawableState());
			d.setVisible(getVisibility() == VISIBLE, false);
			buttonDrawable = d;
			buttonDrawable.setState(null);

		} else {

			buttonDrawable = d;

		}

		// Installs the drawable as the left compound drawable at its intrinsic size, or removes it
		// when null.
		setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, null, null, null);
		refreshDrawableState();

	}

	public void setChecked(final boolean checked) {

		if (this.checked != checked) {

			this.checked = checked;
			refreshDrawableState();

			// Avoid infinite recursions if setChecked() is called from a listener
			if (notifying) return;

			notifying = true;

			if (checkedChangeListener != null) {

				checkedChangeListener.onCheckedChanged(this, this.checked);

			}
			if (checkedChangeWidgetListener != null) {

				checkedChangeWidgetListener.onCheckedChanged(this, this.checked);

			}

			notifying = false;
		}

	}

	void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {

		checkedChangeListener = listener;

	}

	void setOnCheckedChangeWidgetListener(final OnCheckedChangeListener listener) {

		checkedChangeWidgetListener = listener;

	}

	public void toggle() {

		// Only an unchecked button changes, so a click never clears the checked state.
		if (!isChecked()) setChecked(!checked);

	}

	@Override
	protected boolean verifyDrawable(final Drawable who) {

		// Accepting buttonDrawable here lets its invalidation and animation callbacks reach this
		// view.
		return super.verifyDrawable(who) || who == buttonDrawable;

	}

	public static class SavedState extends View.BaseSavedState {

		boolean checked;

		public static final Creator<SavedState> CREATOR = new Creator<SavedState>()
		{
			@Override public SavedState createFromParcel(Parcel source)
			{
				return new SavedState(source);
			}

			@Override public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		/**
		 * Constructor called from {@link #CREATOR}
		 */
		private SavedState(Parcel in)
		{
			super(in);
			// Reads the Boolean in the same position writeToParcel wrote it, after the superclass
			// data.
			checked = (Boolean)in.readValue(null);
		}

		@Override public String toString()
		{
			return "SegmentedButton.SavedState{"
					+ Integer.toHexString(System.identityHashCode(this))
					+ " checked=" + checked + "}";
		}

		@Override public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			out.writeValue(Boolean.valueOf(checked));
		}
	}
}
