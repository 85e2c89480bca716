package com.bralavo.widget.wheel;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Keeps the picker time across a save and restore of view state.
 */
public class __DateTimePicker_SavedState extends View.BaseSavedState {

  public long currentTimeInMillis = (long)0;
  
  public __DateTimePicker_SavedState(Parcelable superState) {
    super(superState);
  }
  
  private __DateTimePicker_SavedState(Parcel in) {
    super(in);
    // Must read in the same order writeToParcel writes. The value stays 0 unless it was set before
    // saving.
    currentTimeInMillis = in.readLong();
  }
  
  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeLong(currentTimeInMillis);
  }
  
  public static final Parcelable.Creator<__DateTimePicker_SavedState> CREATOR
      = new Parcelable.Creator<__DateTimePicker_SavedState>() {
    public __DateTimePicker_SavedState createFromParcel(Parcel in) {
      return new __DateTimePicker_SavedState(in);
    }

    public __DateTimePicker_SavedState[] newArray(int size) {
      return new __DateTimePicker_SavedState[size];
    }
  };
}
