package com.tjerkw.slideexpandable.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.bralavo.pro.ListAdapterWrapper;

/**
 * Stand-in for the slide-expandable list library (not served here): wraps a list adapter, and a
 * tap on a row's toggle view opens or closes that row's expandable view (closed at first).
 */
public class SlideExpandableListAdapter extends ListAdapterWrapper {

    private final int toggleId;
    private final int expandableId;

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleId, int expandableId) {
        super(wrapped);
        this.toggleId = toggleId;
        this.expandableId = expandableId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        final View expandable = row.findViewById(expandableId);
        final View toggle = row.findViewById(toggleId);
        // A row without the two views (the edit mode's) stays as it is.
        if (expandable == null || toggle == null) {
            return row;
        }
        expandable.setVisibility(View.GONE);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandable.setVisibility(expandable.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        return row;
    }
}
