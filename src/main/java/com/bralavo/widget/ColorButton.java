/*
 * A Button whose background is wrapped in a TintDrawable driven by a ColorStateList. The
 * constructor reads color attributes through a cached TextColorAttributes and passes them to the
 * setTintColor overloads, which all end in the ColorStateList overload. That overload stores the
 * list and either updates an existing TintDrawable or wraps the current background. The stored
 * list goes into SavedState on save and is reapplied on restore, so the tint survives view
 * recreation.
 */
package com.bralavo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.bralavo.pro.EventTracker;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.LibraryManager;
import com.bralavo.pro.TextColorAttributes;
import com.bralavo.pro.TintDrawable;

public class ColorButton extends Button {
	private static final Rect paddingRect = new Rect();
	
	private final EventTracker themeSession = LibraryManager.getServices();
	
	/**
	 * Holds the last list given to setTintColor, even when there was no background to tint, so it
	 * can still be saved and reported.
	 */
	private ColorStateList tintColors;
	
	public ColorButton(final Context context) {
		this(context, null);
	}

	public ColorButton(final Context context, final AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public ColorButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		applyAttributes(context, attrs, defStyle);
	}

	private void applyAttributes(Context context,
			final AttributeSet attrs, final int defStyle) {
		final TextColorAttributes tintAttrs = 
				InstanceCache.getInstance(TextColorAttributes.class);
		
		final TypedArray a = context.obtainStyledAttributes(attrs, tintAttrs.getIndices());
		final ColorStateList color = tintAttrs.getColors(a);
		
		// A stateful or null list is passed on unchanged. A single-color list is reduced to its
		// default color, so the int overload builds the pressed/focused list around it.
		if (color == null || color.isStateful()) {
			setTintColor(color);
		} else setTintColor(color.getDefaultColor());
		
		a.recycle();
	}
	
	public int getCurrentTintColor() {
		Drawable d = getBackground();
		
		// Uses the color the wrapper reports. Without a wrapper it falls back to the stored list's
		// default color, and to 0 when no list is stored.
		if(d instanceof TintDrawable) {
			return ((TintDrawable)d).getTintColor();
		}
		
		return (tintColors != null) ? tintColors.getDefaultColor() : 0;
	}
	
	public ColorStateList getTintColors() {
		return tintColors;
	}
	
	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		// The cast requires a state built by onSaveInstanceState. The super state is restored
		// before the tint is reapplied.
		final SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		themeSession.track();
		setTintColor(ss.tint);
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		final SavedState ss = 
				new SavedState(super.onSaveInstanceState());
		
		ss.tint = tintColors;
		
		return ss;
	}
	
	public void setTintColor(int color) {
		setTintColor(color, false);
	}

	public void setTintColor(int color, boolean simple) {
		ColorStateList colors;
		
		if(simple) {
			colors = ColorStateList.valueOf(color);
		}else {
			// State specs are matched in order and the first match wins: pressed gives 0, focused
			// in a focused window gives 0, and the empty spec matches everything else. So
			// setTintColor(c) shows c on an idle button and 0 while it is pressed.
			final int[][] states = {
					new int[] {android.R.attr.state_pressed}, //Pressed
					new int[] {android.R.attr.state_window_focused, 
							   android.R.attr.state_focused}, //Focused
					new int[] { } //Default
			};		
			
			final int[] tint = {0, 0, color};
			
			colors = new ColorStateList(states, tint);
		}
		
		setTintColor(colors);
	}
	
	public void setTintColor(final ColorStateList color) {
		tintColors = color;
		final Drawable d = getBackground();
		
		if(d == null) return;
		
		if(d instanceof TintDrawable) {
			((TintDrawable)d).setTintList(color);
			
			ColorButton.this.invalidate();
		} else {
			final Rect p = paddingRect;
			// A new background can replace the view's padding with the drawable's own, so the
			// current padding is captured first and reapplied after the swap.
			p.set(getPaddingLeft(), 
				  getPaddingTop(), 
				  getPaddingRight(), 
				  getPaddingBottom());
			
			setBackgroundDrawable(new TintDrawable(d, color));
			
			setPadding(p.left, p.top, p.right, p.bottom);  		
	  	}
	}

	public static class SavedState extends View.BaseSavedState {

		ColorStateList tint = null;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		/** Constructor called from {@link #CREATOR} */
		private SavedState(Parcel in) {
			super(in);
			// The tint is read after the super state, in the same order writeToParcel wrote it; a
			// null tint round-trips as null.
			tint =
					(ColorStateList)in.readParcelable(ColorStateList.class.getClassLoader());
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeParcelable(tint, flags);
		}

		/** Required Parcelable creator. */
		public static final Parcelable.Creator<SavedState> CREATOR =
				new Parcelable.Creator<SavedState>() {

					@Override
					public SavedState createFromParcel(Parcel in) {
						return new SavedState(in);
					}
					@Override
					public SavedState[] newArray(int size) {
						return new SavedState[size];
					}
				};
	}
}
