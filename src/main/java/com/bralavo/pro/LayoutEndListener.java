package com.bralavo.pro;

import com.bralavo.interfaces.ActionInterfaces;

/**
 * Receives the builder itself, so getActions() returns its live list rather than a copy.
 */
public interface LayoutEndListener
{
    /**
     * Triggered once endLayout() was called
     * on the action layout interface; the listener
     * can use the ActionLayoutInterface's
     * getActions() method to retrieve the list of
     * actions that were added.
     *
     * @param layoutInterface The finished action layout
     */
    public void onEndLayout(final ActionInterfaces.Layout.ActionLayoutInterface layoutInterface);
}
