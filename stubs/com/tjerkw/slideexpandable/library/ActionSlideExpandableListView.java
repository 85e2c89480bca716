package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the slide-expandable list library (not served here): the list view that holds a
 * SlideExpandableListAdapter.
 */
public class ActionSlideExpandableListView extends ListView {

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
