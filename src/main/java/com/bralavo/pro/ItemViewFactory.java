package com.bralavo.pro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralavo.interfaces.ActionInterfaces;

/**
 * Factory used to create the view of an action item
 * within the given parent.
 */
public interface ItemViewFactory<T extends ActionInterfaces.Item.ActionItem>
{
    /**
     * T limits which action item type the factory accepts.
     */
    public View createView(final Context context, final T target, final ViewGroup parent);
}
