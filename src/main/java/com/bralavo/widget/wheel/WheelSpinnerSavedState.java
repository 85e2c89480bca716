/*
 * Carries a wheel spinner's position and frame and face colours through view instance-state
 * saving. The Parcel constructor must read the three ints in the same order that writeToParcel
 * writes them.
 */
package com.bralavo.widget.wheel;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class WheelSpinnerSavedState extends View.BaseSavedState {

  /**
   * Defaults apply until the owner assigns values before saving: position -1, colours 0.
   */
  public int position = -1;
  public int frameColor   = 0;
  public int faceColor    = 0;
  
  public WheelSpinnerSavedState(Parcelable superState) {
    super(superState);
  }
  
  private WheelSpinnerSavedState(Parcel in) {
    super(in);
    // The order position, frameColor, faceColor mirrors writeToParcel, and swapping any two would
    // mix up the values.
    position    = in.readInt();
    frameColor  = in.readInt();
    faceColor   = in.readInt();
  }
  
  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeInt(position);
    out.writeInt(frameColor);
    out.writeInt(faceColor);
  }
  
  /**
   * Parcelable requires this static CREATOR to rebuild the state from a Parcel.
   */
  public static final Parcelable.Creator<WheelSpinnerSavedState> CREATOR
      = new Parcelable.Creator<WheelSpinnerSavedState>() {
    public WheelSpinnerSavedState createFromParcel(Parcel in) {
      return new WheelSpinnerSavedState(in);
    }

    public WheelSpinnerSavedState[] newArray(int size) {
      return new WheelSpinnerSavedState[size];
    }
  };
}
