package com.bralavo.widget.appbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.ProgressAttrs;
import com.bralavo.pro.ResourceIds;

/**
 * Special Views used with AppBars.<br>
 * 
 */
public class AppBarActions {

    /** The overlay id. */
    private static final int overlayId = DisplayUtils.getIdResource(ResourceIds.ViewIds.overlayId);

    /**
     * Instantiates a new app bar actions.
     */
    private AppBarActions() {
    };

    /**
     * The Interface ActionView.
     */
    public interface ActionView {

        /**
         * As view.
         * 
         * @return the view
         */
        public View asView();
    }

    /**
     * The Interface TitleItem.
     */
    public interface TitleItem extends ActionView {

        /**
         * Show text.
         * 
         * @param visible
         *            the visible
         */
        public void showText(boolean visible);

        /**
         * Gets the text view.
         * 
         * @return the text view
         */
        public TextView getTextView();
    }

    /**
     * The Interface ProgressItem.
     */
    public interface ProgressItem extends ActionView {

        /**
         * Show progress.
         * 
         * @param parent
         *            the parent
         * @param show
         *            the show
         */
        public void showProgress(View parent, boolean show);
    }

    /**
     * The Interface SpringerItem.
     */
    interface SpringerItem extends ActionView {
    }

    /**
     * The Interface SeparatorItem.
     */
    interface SeparatorItem extends ActionView {
    }

    /**
     * The Class ActionButton.
     */
    public static class ActionButton extends ImageButton implements ActionView {

        /**
         * Instantiates a new action button.
         * 
         * @param context
         *            the context
         */
        public ActionButton(Context context) {
            super(context);
        }

        /**
         * Instantiates a new action button.
         * 
         * @param context
         *            the context
         * @param attrs
         *            the attrs
         */
        public ActionButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Instantiates a new action button.
         * 
         * @param context
         *            the context
         * @param attrs
         *            the attrs
         * @param defStyle
         *            the def style
         */
        public ActionButton(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Each item returns itself, so callers can treat any ActionView as a plain View.
         */
        @Override
        public View asView() {
            return this;
        }
    }

    /**
     * The Class ActionTextView.
     */
    public static class ActionTextView extends TextView implements ActionView {

        /**
         * Instantiates a new action text view.
         * 
         * @param context
         *            the context
         */
        public ActionTextView(Context context) {
            super(context);
        }

        /**
         * Instantiates a new action text view.
         * 
         * @param context
         *            the context
         * @param attrs
         *            the attrs
         */
        public ActionTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Instantiates a new action text view.
         * 
         * @param context
         *            the context
         * @param attrs
         *            the attrs
         * @param defStyle
         *            the def style
         */
        public ActionTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public View asView() {
            return this;
        }
    }

    /**
     * The Class ActionTitle.
     */
    public static class ActionTitle extends LinearLayout implements TitleItem {

        /** The title id. */
        private static final int titleId = DisplayUtils.getIdResource(ResourceIds.ViewIds.textId),
                logoId = DisplayUtils.getIdResource(ResourceIds.ViewIds.logoId);

        /** The title view. */
        private TextView titleView;

        /** The logo view. */
        private ImageView logoView;

        /**
         * Instantiates a new action title.
         * 
         * @param context
         *            the context
         */
        public ActionTitle(Context context) {
            // Passing null attrs reuses the two-argument constructor with no XML attributes.
            this(context, null);
        }

        /**
         * Instantiates a new action title.
         * 
         * @param context
         *            the context
         * @param attrs
         *            the attrs
         */
        public ActionTitle(Context context, AttributeSet attrs) {
            super(context, attrs);
            // The logo and the title sit side by side.
            setOrientation(HORIZONTAL);
        }

        @Override
        public View asView() {
            return this;
        }

        /**
         * Gets the logo view.
         * 
         * @return the logo view
         */
        public ImageView getLogoView() {
            return logoView;
        }

        @Override
        public TextView getTextView() {
            return titleView;
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            // Both fields stay null until inflation finishes. An ActionTitle built in code has no
            // children with these ids, so showLogo, showText and the getters need one inflated
            // from a layout.
            titleView = (TextView) findViewById(titleId);
            logoView = (ImageView) findViewById(logoId);
        }

        public void showLogo(boolean show) {
            logoView.setVisibility(show ? VISIBLE : GONE);
        }

        @Override
        public void showText(boolean show) {
            titleView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * The Class ActionProgress.
     */
    public static class ActionProgress extends FrameLayout implements ProgressItem {

        /** The overlay view id. */
        private int overlayViewId;

        /** The overlay view. */
        private View overlayView;

        /**
         * Instantiates a new action progress.
         * 
         * @param context
         *            the context
         */
        public ActionProgress(Context context) {
            this(context, null);
        }

        /**
         * Instantiates a new action progress.
         * 
         * @param context
         *            the context
         * @param attrs
         *            the attrs
         */
        public ActionProgress(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        /**
         * Instantiates a new action progress.
         * 
         * @param context
         *            the context
         * @param attrs
         *            the attrs
         * @param style
         *            the style
         */
        public ActionProgress(Context context, AttributeSet attrs, int style) {
            super(context, attrs, style);

            // Hidden until showProgress is called with true.
            setVisibility(View.GONE);

            // Lookup attrs for overlay view id
            final ProgressAttrs progAttrs = InstanceCache.getInstance(ProgressAttrs.class);
            // Only the overlay id is read here. The view itself is looked up lazily in
            // findOverlayView, because the overlay need not be in the hierarchy yet.
            final TypedArray a = context.obtainStyledAttributes(attrs, progAttrs.getIndices());
            overlayViewId = progAttrs.getResourceId(a);
            // The TypedArray is recycled right after the single read and must not be used
            // afterwards.
            a.recycle();
        }

        /**
         * Find overlay view.
         * 
         * @param parent
         *            the parent
         * @return the view
         */
        private View findOverlayView(View parent) {
            // Resolves and caches the overlay view. NO_ID always yields null. A cached view is
            // returned without another lookup. If the id is not found under parent, the id is
            // reset to NO_ID, so later calls stop searching. A null parent with nothing cached
            // returns null but keeps the id for a later call.
            int viewId = overlayViewId;
            View view = overlayView;
            if (viewId == View.NO_ID) {
                view = null;
            } else if (view == null && parent != null) {
                view = parent.findViewById(viewId);
                if (view == null)
                    viewId = View.NO_ID;
            }
            overlayViewId = viewId;
            overlayView = view;
            return view;
        }

        @Override
        public View asView() {
            return this;
        }

        /**
         * Sets the overlay view.
         * 
         * @param view
         *            the new overlay view
         */
        public void setOverlayView(View view) {
            // A view without an id is given the shared overlayId, so findOverlayView can find it
            // again by id. A null view clears both the view and the id.
            if ((overlayView = view) != null) {
                final int vid = view.getId();
                overlayViewId = (vid != View.NO_ID) ? vid : AppBarActions.overlayId;
                if (vid == View.NO_ID)
                    view.setId(overlayViewId);
            } else
                overlayViewId = View.NO_ID;
        }

        @Override
        public void showProgress(View parent, boolean show) {
            // The progress indicator and the overlay swap places: when one is visible, the other
            // is GONE.
            setVisibility(show ? VISIBLE : GONE);

            // The parameter is reused to hold the overlay; nothing changes when there is no
            // overlay.
            if ((parent = findOverlayView(parent)) != null)
                parent.setVisibility(show ? GONE : VISIBLE);
        }
    }

    /**
     * The Class ActionSeparator.
     */
    public static class ActionSeparator extends ImageView implements SeparatorItem {

        /**
         * Instantiates a new action separator.
         * 
         * @param context
         *            the context
         */
        public ActionSeparator(Context context) {
            super(context);
        }

        /**
         * Instantiates a new action separator.
         * 
         * @param context
         *            the context
         * @param attrs
         *            the attrs
         */
        public ActionSeparator(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Instantiates a new action separator.
         * 
         * @param context
         *            the context
         * @param attrs
         *            the attrs
         * @param defStyle
         *            the def style
         */
        public ActionSeparator(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public View asView() {
            return this;
        }

        /**
         * Checks for intrinsic width.
         * 
         * @return true, if successful
         */
        public boolean hasIntrinsicWidth() {
            // A drawable must already be set, because getDrawable() is dereferenced directly.
            return getDrawable().getIntrinsicWidth() > 0;
        }
    }

    /**
     * The Class ActionSpringer.
     */
    public static class ActionSpringer extends View implements SpringerItem {

        /**
         * Instantiates a new action springer.
         * 
         * @param context
         *            the context
         */
        public ActionSpringer(Context context) {
            super(context);
        }

        /**
         * Instantiates a new action springer.
         * 
         * @param context
         *            the context
         * @param attrs
         *            the attrs
         */
        public ActionSpringer(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Instantiates a new action springer.
         * 
         * @param context
         *            the context
         * @param attrs
         *            the attrs
         * @param defStyle
         *            the def style
         */
        public ActionSpringer(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public View asView() {
            return this;
        }
    }
}
