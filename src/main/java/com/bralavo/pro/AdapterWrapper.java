/*
 * Keeps at most one observer on the wrapped adapter. The constructor registers it, and
 * setWrappedAdapter moves it to the new adapter and then notifies. Each change or invalidation of
 * the wrapped adapter is passed on to this adapter's own observers. Subclasses may override
 * createDataSetObserver to change how those notices pass through.
 */
package com.bralavo.pro;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

/**
 * Base of the adapter wrappers: every Adapter call goes to the wrapped adapter, and its change
 * notices come back through the observer that createDataSetObserver makes.
 */
public abstract class AdapterWrapper<T extends Adapter> extends BaseAdapter {

    protected T adapter;
    private DataSetObserver observer;

    public AdapterWrapper(T adapter) {
        this.adapter = adapter;
        registerObserver();
    }

    /**
     * getAdapter and getWrappedAdapter return the same field.
     */
    public T getAdapter() {
        return adapter;
    }

    public T getWrappedAdapter() {
        return adapter;
    }

    public void setWrappedAdapter(T adapter) {
        // Unregistering first stops the old adapter from notifying this wrapper after the swap;
        // the final notify makes views reload from the new adapter.
        unregisterObserver();
        this.adapter = adapter;
        registerObserver();
        notifyDataSetChanged();
    }

    /**
     * Called once per registration, so each registration gets a fresh observer.
     */
    protected DataSetObserver createDataSetObserver() {
        return new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
    }

    /**
     * Observes the wrapped adapter again after unregisterObserver; does nothing while observing.
     */
    public void registerObserver() {
        // A null adapter, which clears a gallery, has nothing to observe.
        if (adapter == null || observer != null) {
            return;
        }
        observer = createDataSetObserver();
        adapter.registerDataSetObserver(observer);
    }

    public void unregisterObserver() {
        if (observer != null) {
            adapter.unregisterDataSetObserver(observer);
            // Clearing the field lets a later registerObserver attach a new observer.
            observer = null;
        }
    }

    @Override
    public int getCount() {
        // Of the delegating Adapter methods, only getCount allows a null wrapped adapter,
        // reporting 0 items.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
}
