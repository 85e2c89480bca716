/*
 * A horizontal LinearLayout that accepts only AppBarActions.ActionView children and keeps a
 * reference to the latest progress item and the latest title item added, so that setTitle and
 * showProgress can reach them. After each drawing pass over the children, it runs the Task it
 * captured at construction.
 */
package com.bralavo.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralavo.widget.appbar.AppBarActions;

/**
 * A horizontal bar holding action views, with an optional title
 * and progress item.
 */
public class AppBarView extends LinearLayout {
    private static final String invalidChildMessage = PackedStringCodec.decode(new long[] { -1062188109750181406L, -8061856760088337015L, -4271444743403074919L, 4037748458613473019L, 9007007524935948750L });
    protected final LayoutInflater inflater;
    private AppBarActions.ProgressItem progressView;
    private AppBarActions.TitleItem titleView;
    /**
     * Captured once from Session.currentTask() when the view is built, and run after every child
     * drawing pass in dispatchDraw.
     */
    private final Task tracker = Session.currentTask();

    public AppBarView(Context context) {
        this(context, null);
    }

    public AppBarView(Context context, AttributeSet params) {
        super(context, params);
        setOrientation(LinearLayout.HORIZONTAL);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The other addView overloads on ViewGroup pass through this three-argument form, so this
        // check also covers children inflated from XML; any other view type throws before it is
        // attached.
        final boolean isValid = child instanceof AppBarActions.ActionView;
        if (!isValid) {
            throw new IllegalArgumentException(invalidChildMessage);
        }
        // A second progress or title item replaces the stored reference, but the earlier one stays
        // in the layout.
        if (child instanceof AppBarActions.ProgressItem) {
            progressView = ((AppBarActions.ProgressItem) child);
        } else if (child instanceof AppBarActions.TitleItem) {
            titleView = (AppBarActions.TitleItem) child;
        }
        super.addView(child, index, params);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        tracker.execute();
    }

    public void setTitle(CharSequence text) {
        final AppBarActions.TitleItem actionView = titleView;
        // Null text leaves the title as it is. Empty text hides the text view and keeps its old
        // contents. Non-null text requires a TitleItem child to have been added already.
        if (text != null) {
            boolean hasText = false;
            if (!TextUtils.isEmpty(text)) {
                actionView.getTextView()
                        .setText(text);
                hasText = true;
            }
            actionView.showText(hasText);
        }
    }

    public void showProgress(final boolean show) {
        // Without a ProgressItem child, the call does nothing.
        if (progressView == null) {
            return;
        }
        progressView.showProgress(this, show);
    }
}
