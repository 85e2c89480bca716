package com.bralavo.widget;

import android.content.res.ColorStateList;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class __ColorButton_SavedState extends View.BaseSavedState {

    ColorStateList tint = null;

    public __ColorButton_SavedState(Parcelable superState) {
        super(superState);
    }

    /** Constructor called from {@link #CREATOR} */
    private __ColorButton_SavedState(Parcel in) {
        super(in);
        // Read after the superclass state, in the same order writeToParcel writes it; the
        // ColorStateList class loader lets the parcel recreate the object.
        tint =
                (ColorStateList)in.readParcelable(ColorStateList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the superclass state; may be null when no tint was saved.
        out.writeParcelable(tint, flags);
    }

    /** Required Parcelable creator. */
    public static final Parcelable.Creator<__ColorButton_SavedState> CREATOR =
            new Parcelable.Creator<__ColorButton_SavedState>() {

                @Override
                public __ColorButton_SavedState createFromParcel(Parcel in) {
                    return new __ColorButton_SavedState(in);
                }
                @Override
                public __ColorButton_SavedState[] newArray(int size) {
                    return new __ColorButton_SavedState[size];
                }
            };
}
