package com.bralavo.widget.adapters;

import android.view.View;
import android.widget.Adapter;

import com.bralavo.interfaces.OnRefreshListener;

/**
 * The Interface LoadOnDemandAdapter.
 */
public interface LoadOnDemandAdapter extends Adapter, OnRefreshListener {

    /**
     * Gets the loading view.
     * 
     * @param orientation
     *            the orientation
     * @param convertView
     *            the convert view
     * @param isLoading
     *            the is loading
     * @return the loading view
     */
    public View getLoadingView(int orientation, View convertView, boolean isLoading);

    /**
     * Checks for more.
     * 
     * @param orientation
     *            the orientation
     * @return true, if successful
     */
    public boolean hasMore(int orientation);

    /**
     * Checks if is auto load.
     * 
     * @param orientation
     *            the orientation
     * @return true, if is auto load
     */
    public boolean shouldAutoload(int orientation);
}
