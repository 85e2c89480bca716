package com.bralavo.widget.tabs;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Carries a SegmentedButton's checked flag through view state save and restore.
 */
public class __SegmentedButton_SavedState extends View.BaseSavedState {
    
    boolean checked;
        
    /**
     * Parcelable requires this static CREATOR to rebuild the state from a Parcel.
     */
    public static final Creator<__SegmentedButton_SavedState> CREATOR = new Creator<__SegmentedButton_SavedState>()
    {
        @Override public __SegmentedButton_SavedState createFromParcel(Parcel source)
        {
            return new __SegmentedButton_SavedState(source);
        }

        @Override public __SegmentedButton_SavedState[] newArray(int size)
        {
            return new __SegmentedButton_SavedState[size];
        }
    };

    __SegmentedButton_SavedState(Parcelable superState)
    {
        super(superState);
    }

    /**
     * Constructor called from {@link #CREATOR}
     */
    private __SegmentedButton_SavedState(Parcel in)
    {
        super(in);
        // Read in the same order as writeToParcel writes: the superclass state first, then the
        // boxed boolean.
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
