/*
 * Passes ListAdapter's enabled-state queries through to the adapter held by AdapterWrapper.
 * getWrappedAdapter returns that same adapter to code that works with WrapperListAdapter.
 */
package com.bralavo.pro;

import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Simple adapter wrapper to support ListAdapter usage.
 * 
 * @see {@link AdapterWrapper}
 */
public class ListAdapterWrapper extends AdapterWrapper<ListAdapter> implements
        WrapperListAdapter {
    public ListAdapterWrapper(ListAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return super.getAdapter();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }
}
