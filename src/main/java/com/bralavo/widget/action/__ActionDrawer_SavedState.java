package com.bralavo.widget.action;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The Class __ActionDrawer_SavedState.
 */
public class __ActionDrawer_SavedState extends View.BaseSavedState {

    /** The Constant CREATOR. */
    public static final Parcelable.Creator<__ActionDrawer_SavedState> CREATOR = new Parcelable.Creator<__ActionDrawer_SavedState>() {
        @Override
        public __ActionDrawer_SavedState createFromParcel(Parcel in) {
            return new __ActionDrawer_SavedState(in);
        }

        @Override
        public __ActionDrawer_SavedState[] newArray(int size) {
            return new __ActionDrawer_SavedState[size];
        }
    };

    /** The drawer visible. */
    public boolean drawerVisible;

    /**
     * Instantiates a new __ action drawer_ saved state.
     * 
     * @param superState
     *            the super state
     */
    public __ActionDrawer_SavedState(Parcelable superState) {
        super(superState);
    }

    /**
     * Instantiates a new __ action drawer_ saved state.
     * 
     * @param in
     *            the in
     */
    public __ActionDrawer_SavedState(Parcel in) {
        super(in);
        // The order must match writeToParcel: the superclass state first, then one byte where 1
        // means the drawer is visible.
        drawerVisible = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This is written after the superclass state so the Parcel constructor reads the fields
        // back in the same order.
        dest.writeByte((byte) (drawerVisible ? 1 : 0));
    }
}
