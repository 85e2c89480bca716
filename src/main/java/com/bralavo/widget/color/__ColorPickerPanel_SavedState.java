package com.bralavo.widget.color;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Holds a ColorPickerPanel's initial color, alpha and hue, saturation and value across a view
 * state save.
 */
public class __ColorPickerPanel_SavedState extends View.BaseSavedState {
	/**
	 * Parcelable unmarshalling looks up this public static CREATOR field.
	 */
	public static final Creator<__ColorPickerPanel_SavedState> CREATOR = new Creator() {
		public __ColorPickerPanel_SavedState createFromParcel(Parcel par1) {
			return createFromParcelCompat(par1);
		}

		public Object[] newArray(int par1) {
			return createArray(par1);
		}

		private __ColorPickerPanel_SavedState createFromParcelCompat(Parcel in)
		{
			return new __ColorPickerPanel_SavedState(in);
		}
		
		private __ColorPickerPanel_SavedState [] createArray (int size)
		{
			return new __ColorPickerPanel_SavedState[size];
		}
	};

	public int alpha;
	public float hue;
	public int initialColor;
	public float sat;
	public float val;

	private __ColorPickerPanel_SavedState(Parcel in) {
		// The read order must match writeToParcel exactly: initialColor, alpha, hue, sat, val.
		super(in);
		this.initialColor = in.readInt();
		this.alpha = in.readInt();
		this.hue = in.readFloat();
		this.sat = in.readFloat();
		this.val = in.readFloat();
	}

	public __ColorPickerPanel_SavedState(Parcelable paramParcelable) {
		super(paramParcelable);
	}

	public void writeToParcel(Parcel par1, int par2) {
		super.writeToParcel(par1, par2);
		par1.writeInt(this.initialColor);
		par1.writeInt(this.alpha);
		par1.writeFloat(this.hue);
		par1.writeFloat(this.sat);
		par1.writeFloat(this.val);
	}
}
