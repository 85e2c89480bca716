/*
 * Spinner adapter wrapper that forwards drop-down view creation unchanged to the wrapped
 * SpinnerAdapter, with the same position, recycled view and parent.
 */
package com.bralavo.pro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

public class SpinnerAdapterWrapper extends AdapterWrapper<SpinnerAdapter> {
    public SpinnerAdapterWrapper(SpinnerAdapter source) {
        super(source);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getWrappedAdapter().getDropDownView(position, convertView, parent);
    }
}
