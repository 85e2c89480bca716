package com.bralavo.pro;

import com.bralavo.interfaces.ActionInterfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the concrete
 * implementation of {@link ActionInterfaces.Layout.ActionLayoutInterface}.
 * It collects the items which were added to the interface through
 * addAction().
 * <p/>
 * Once endLayout() is called, the builder hands itself to the
 * LayoutEndListener, after which the items shall be retrieved
 * from it through getActions().
 */
public final class ActionLayoutBuilder implements ActionInterfaces.Layout.ActionLayoutInterface
{
    private final LayoutEndListener listener;
    private ArrayList<ActionInterfaces.Item.ActionItem> actions;

    public ActionLayoutBuilder(final LayoutEndListener listener)
    {
        this.listener = listener;
        actions = new ArrayList<ActionInterfaces.Item.ActionItem>();
    }

    @Override
    public ActionInterfaces.Layout.ActionLayoutInterface addAction(final ActionInterfaces.Item.ActionItem anItem)
    {
        // Null items are accepted; returns this so calls can be chained.
        actions.add(anItem);
        return this;
    }

    @Override
    public void endLayout()
    {
        // Each call notifies again; items added later still land in the same list.
        listener.onEndLayout(this);
    }

    @Override
    public List<ActionInterfaces.Item.ActionItem> getActions()
    {
        // The internal list itself; changes through it affect the builder.
        return this.actions;
    }
}
