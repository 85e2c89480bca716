/*
 * Lays out an app bar as a horizontal row of views built from action items. A builder returned by
 * beginAppBarLayout collects start actions, an optional title and an optional progress action. Its
 * endLayout hands the ordered list back to onEndLayout, which creates buttons, a title or
 * springer, progress views and separators. Direct addView calls are refused unless addActionView
 * has just set a permit bit, so children only come from this path. Each action's view gets the
 * action's hashCode as its id, which is how getActionView finds it later.
 */
package com.bralavo.widget.appbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.interfaces.ActionInterfaces.Layout.ActionLayoutInterface;
import com.bralavo.interfaces.ActionInterfaces.Layout.AppBarLayoutInterface;
import com.bralavo.pro.AppBarView;
import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.HeaderAttributes;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.LayoutEndListener;
import com.bralavo.pro.PackedStringCodec;
import com.bralavo.pro.ResourceIds;
import com.bralavo.pro.ShadowDrawable;
import com.bralavo.pro.TintDrawable;
import com.bralavo.widget.appbar.AppBarActions.ActionButton;
import com.bralavo.widget.appbar.AppBarActions.ActionProgress;
import com.bralavo.widget.appbar.AppBarActions.ActionSeparator;
import com.bralavo.widget.appbar.AppBarActions.ActionSpringer;
import com.bralavo.widget.appbar.AppBarActions.ActionTitle;
import com.bralavo.widget.appbar.AppBarActions.ActionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LayoutEndListener so the builder can call back onEndLayout once endLayout has fixed
 * the order of the actions.
 */
public class StandardAppBar extends AppBarView implements LayoutEndListener {

    /** The Constant TITLE_MODE_AUTO. */
    public static final int TITLE_MODE_AUTO = 0, TITLE_MODE_LOGO = 1, TITLE_MODE_TEXT = 2;

    /** The Constant buttonLayoutId. */
    private static final int buttonLayoutId = DisplayUtils
            .getLayoutResourceId(ResourceIds.LayoutIds.buttonLayoutId),
            titleLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.titleLayoutId),
            progressLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.progressLayoutId);

    /** The Constant addViewMessage. */
    private static final String addViewMessage = PackedStringCodec
            .decode(new long[] { 339536100394135044L, -1800215475142378689L, -3210654696037733980L,
                    8441761916379861577L, -3912700833966993589L, -8822089439812278284L,
                    -6499803179303512750L, -5376480958382344408L, 7318801696121182541L,
                    -3057727662474336879L, 6265376084577695254L, 115217429852651009L,
                    4943529178317139834L, 641218215117556585L });

    /** The Constant noIconMessage. */
    private static final String noIconMessage = PackedStringCodec
            .decode(new long[] { -2378396758450034052L, -8567834067710762593L,
                    5342052095713306424L, 2070117578301821518L, -5874231476990315226L });

    /** The Constant progressSetMessage. */
    private static final String progressSetMessage = PackedStringCodec
            .decode(new long[] { -3038090371354471637L, -9094684708177203523L,
                    -1334990457057410222L, 9013823482726306458L, -6680815292339213855L,
                    8360705830764521105L, 1273690449568651875L });

    /** The Constant titleSetMessage. */
    private static final String titleSetMessage = PackedStringCodec
            .decode(new long[] { -8765540967913351901L, -3671267494988683954L,
                    233991838303449850L, 5782480666099302322L,
                    7548185988017401540L, 8396268437660878344L, 455722859541816759L });

    /** The tint list. */
    ColorStateList tintList;

    /** The icon mode. */
    int iconMode;

    /** The separator width. */
    private int pendingFlags, separatorWidth;

    /**
     * True only when a separator drawable exists and either separatorWidth is positive or
     * MATCH_PARENT, or the drawable has a positive intrinsic width. It is recomputed by
     * updateSeparator.
     */
    private boolean hasSeparator;

    /** The title mode. */
    private int titleMode;

    /** The icon scale. */
    float iconScale;

    /** The separator drawable. */
    private Drawable separatorDrawable;

    /**
     * Instantiates a new standard app bar.
     * 
     * @param context
     *            the context
     */
    public StandardAppBar(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new standard app bar.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public StandardAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after the superclass constructor. setSeparatorDrawable is overridable, so a
        // subclass override runs here before the subclass constructor body and sees its own fields
        // at their default values.
        readAttributes(context, attrs);
    }

    /**
     * This method handles the creation of a new action button.
     * 
     * @param action
     *            the action
     * @return the view
     */
    private ActionView createActionButton(
            ActionInterfaces.Item.ActionItem action) {
        // A null action produces no view and never reaches addActionView.
        if (action == null)
            return null;

        Drawable drawable = action.getIcon();
        // Every button needs an icon. An action without one stops the layout with an
        // IllegalStateException whose message comes from a decoded constant.
        if (drawable == null)
            throw new IllegalStateException(StandardAppBar.noIconMessage);

        final View.OnClickListener l;
        // iconMode is read from attributes. Mode 2 wraps the icon in a TintDrawable unless it
        // already is one. Mode 1 adds a shadow, but only to BitmapDrawable icons. Any other value
        // uses the icon unchanged.
        switch (iconMode) {
            case 2: // tinted
                if (!(drawable instanceof TintDrawable))
                    drawable = new TintDrawable(drawable, tintList);
                break;

            case 1: // shadowed
                if ((drawable instanceof BitmapDrawable))
                    drawable = new ShadowDrawable((BitmapDrawable) drawable, tintList, iconScale);
                break;
        }

        l = action.getListenerAsOnClickListener();

        // Create action button
        final ActionButton button = (ActionButton) inflater.inflate(
                buttonLayoutId, this, false);
        button.setImageDrawable(drawable);
        if (l != null)
            button.setOnClickListener(l);
        // Using the action's hashCode as the view id lets getActionView look the button up. Two
        // actions with equal hash codes get the same id, and findViewById returns only the first
        // match.
        button.setId(action.hashCode());

        // Set view
        addActionView(button);
        return button;
    }

    /**
     * Read attributes.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // The shared HeaderAttributes instance supplies the index array that
        // obtainStyledAttributes reads. Every value is read out before the TypedArray is recycled
        // at the end.
        final HeaderAttributes a = InstanceCache.getInstance(HeaderAttributes.class);
        final TypedArray t = context.obtainStyledAttributes(attrs, a.getIndices());
        setSeparatorDrawable(a.getIcon(t));
        // The width is applied after the drawable, so this second updateSeparator call is the one
        // that settles hasSeparator and resolves a MATCH_PARENT width.
        setSeparatorWidth(a.getHeight(t));
        // setTitleMode maps any unknown value to TITLE_MODE_AUTO.
        setTitleMode(a.getAlignment(t));
        iconMode = a.getMode(t);
        tintList = a.getTint(t);
        iconScale = a.getScale(t);
        t.recycle();
    }

    /**
     * Adds the action view.
     * 
     * @param v
     *            the v
     */
    private void addActionView(View v) {
        // Flag 2 permits the next addView call
        pendingFlags |= 2;
        // Setting bit 2 just before addView lets the overridden addView accept exactly this one
        // child.
        addView(v);
    }

    /**
     * Adds the progress action.
     * 
     * @param progressAction
     *            the progress action
     */
    private void addProgressAction(ProgressAction progressAction) {
        final ActionView av;
        final ActionProgress pv;
        ActionItem action;

        action = progressAction.wrapped;

        // With a wrapped action, a separator and its button go in before the progress view.
        // Without one, only the progress view is added, with no separator of its own.
        if (action != null) {
            addSeparator();
            av = createActionButton(action);
        } else
            av = null;

        // The view is inflated without attaching, so no addView runs before addActionView grants
        // the permit. The view starts out GONE, as its constructor sets.
        pv = (ActionProgress) inflater.inflate(progressLayoutId, this, false);
        // Linking the button as the overlay makes showProgress hide the button while the progress
        // view is visible, and restore it when progress stops.
        if (av != null)
            pv.setOverlayView(av.asView());
        addActionView(pv);
    }

    /**
     * Adds the title action.
     * 
     * @param titleAction
     *            the title action
     */
    private void addTitleAction(TitleAction titleAction) {
        final View tv;
        final View.OnClickListener l;
        final ActionItem action;
        final Drawable d;
        final String title;
        final boolean hasLogo, hasTitle;

        // A title action that wraps null adds no view at all.
        action = titleAction.wrapped;
        if (action == null)
            return;

        d = action.getIcon();
        title = action.getTitle();
        l = action.getListenerAsOnClickListener();

        // For example, in TITLE_MODE_LOGO an action with both an icon and a title shows only the
        // logo. In TITLE_MODE_TEXT, the same action with an empty title shows neither, so a
        // springer is used instead.
        switch (titleMode) {
            case TITLE_MODE_AUTO:
                hasLogo = d != null;
                hasTitle = !TextUtils.isEmpty(title);
                break;

            case TITLE_MODE_LOGO:
                hasLogo = d != null;
                hasTitle = false;
                break;

            case TITLE_MODE_TEXT:
                hasLogo = false;
                hasTitle = !TextUtils.isEmpty(title);
                break;

            // setTitleMode is the only writer of titleMode and stores only the three known modes,
            // so this branch is not reached.
            default:// Shouldn't happen!
                hasLogo = false;
                hasTitle = false;
                break;
        }

        if (!hasLogo && !hasTitle) {
            // Nothing to show: fill the space instead
            tv = new ActionSpringer(getContext());
            // A weight of 1 lets the springer take the row's leftover width, pushing the views
            // that follow toward the end.
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
        } else {
            final ActionTitle at = (ActionTitle) inflater.inflate(
                    titleLayoutId, this, false);

            // Visibility is set for both parts every time, and content is filled in only for the
            // parts that are shown.
            at.showLogo(hasLogo);
            if (hasLogo)
                at.getLogoView().setImageDrawable(d);
            at.showText(hasTitle);
            if (hasTitle)
                at.getTextView().setText(title);
            tv = at;
        }

        // The click listener goes on the whole title or springer view, not on its logo or text
        // alone.
        if (l != null)
            tv.setOnClickListener(l);

        // Set view
        tv.setId(action.hashCode());
        addActionView(tv);
    }

    /**
     * Update separator.
     */
    private void updateSeparator() {
        final Drawable d;
        final int width;
        boolean hasWidth;

        d = separatorDrawable;
        width = separatorWidth;
        // hasWidth is true for a positive pixel width or MATCH_PARENT. WRAP_CONTENT and 0 count as
        // no width, leaving the drawable's intrinsic width to decide.
        hasWidth = width > 0 || width == ViewGroup.LayoutParams.MATCH_PARENT;

        // For example, a drawable with intrinsic width 0 and separatorWidth 0 gives no separator.
        // The same drawable with separatorWidth 2 gives a separator 2 pixels wide, and with
        // MATCH_PARENT one pixel wide.
        hasSeparator = d != null && (hasWidth || d.getIntrinsicWidth() > 0);

        // A MATCH_PARENT width becomes the drawable's own width, or 1 pixel
        if (hasSeparator && width == ViewGroup.LayoutParams.MATCH_PARENT) {
            // The rewritten value is stored in separatorWidth, so a later updateSeparator sees
            // WRAP_CONTENT or 1 rather than MATCH_PARENT.
            if ((hasWidth = d.getIntrinsicWidth() > 0))
                separatorWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            else
                separatorWidth = 1;
        }
        requestLayout();
        invalidate();
    }

    /**
     * Adds the separator.
     */
    private void addSeparator() {
        final ActionSeparator as;
        final Drawable d;
        final LinearLayout.LayoutParams params;
        final int width;

        // Returns without adding anything when updateSeparator found no usable separator, so
        // callers may call this unconditionally.
        if (!hasSeparator)
            return;

        as = new ActionSeparator(getContext());

        d = separatorDrawable;
        width = separatorWidth;
        // Each separator gets its own view, using the current stored width (pixels, WRAP_CONTENT
        // or 1) and full height. All separator views are given the same separatorDrawable object.
        params = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.MATCH_PARENT);

        as.setImageDrawable(d);
        as.setLayoutParams(params);

        addActionView(as);
    }

    /**
     * Sets the title mode.
     * 
     * @param titleMode
     *            the new title mode
     */
    private void setTitleMode(int titleMode) {
        // For example, a value of 5 read from attributes is stored as TITLE_MODE_AUTO (0).
        this.titleMode = titleMode == TITLE_MODE_AUTO ||
                titleMode == TITLE_MODE_LOGO || titleMode==TITLE_MODE_TEXT ? titleMode : TITLE_MODE_AUTO;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only views added through addActionView are accepted
        if ((pendingFlags & 2) != 2)
            throw new IllegalStateException(StandardAppBar.addViewMessage);
        super.addView(child, index, params);
        // Clearing the bit afterwards limits each permit to a single child.
        pendingFlags &= ~2;
    }

    /**
     * Both entry points clear the bar first. Views come back only when endLayout is called on the
     * returned builder.
     */
    public ActionInterfaces.Layout.ActionLayoutInterface beginLayout() {
        return beginAppBarLayout();
    }

    public ActionInterfaces.Layout.AppBarLayoutInterface beginAppBarLayout() {
        removeAllViews();
        return new StandardAppBar.ActionLayoutBuilder(this);
    }

    /**
     * Returns null for a null action, or when no child carries the action's hashCode as its id,
     * for example before endLayout has run.
     */
    public View getActionView(ActionInterfaces.Item.ActionItem action) {
        return action != null ? findViewById(action.hashCode()) : null;
    }

    /**
     * Gets the separator drawable.
     * 
     * @return the separator drawable
     */
    Drawable getSeparatorDrawable() {
        return separatorDrawable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The drawable's callback points at this view only while the bar is attached to a window.
        // Together with verifyDrawable, this lets the separator request redraws.
        if (separatorDrawable != null)
            separatorDrawable.setCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (separatorDrawable != null)
            separatorDrawable.setCallback(null);
    }

    @Override
    public void onEndLayout(ActionLayoutInterface layout) {
        ActionItem action;
        final List<ActionItem> actions;
        int size, i;

        actions = layout.getActions();
        // For example, start [A], title T and end [B, P], where P wraps C, builds: A; a separator
        // and T; a separator and B; then P adds a separator, C and the progress view. No separator
        // precedes the first item.
        for (i = 0, size = actions.size(); i < size; i++) {
            action = actions.get(i);
            // The separator goes in before the item's own views, so it sits between the previous
            // item and this one.
            if (i > 0 && !(action instanceof ProgressAction))
                addSeparator();
            if (action instanceof TitleAction)
                addTitleAction((TitleAction) action);
            else if (action instanceof ProgressAction)
                addProgressAction((ProgressAction) action);
            else
                createActionButton(action);
        }
    }

    /**
     * Sets the separator drawable.
     * 
     * @param d
     *            the new separator drawable
     */
    void setSeparatorDrawable(Drawable d) {
        // The old drawable's callback is cleared so it no longer refers back to this view. The new
        // drawable gets its callback in onAttachedToWindow.
        if (separatorDrawable != null)
            separatorDrawable.setCallback(null);
        separatorDrawable = d;
        updateSeparator();
    }

    /**
     * Sets the separator width.
     * 
     * @param width
     *            the new separator width
     */
    void setSeparatorWidth(int width) {
        // Takes a pixel width, MATCH_PARENT or WRAP_CONTENT. updateSeparator may replace
        // MATCH_PARENT immediately.
        separatorWidth = width;
        updateSeparator();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claiming the separator drawable lets its invalidation requests redraw this view.
        return who == separatorDrawable || super.verifyDrawable(who);
    }

    /**
     * The Class ActionLayoutBuilder.
     */
    static final class ActionLayoutBuilder implements AppBarLayoutInterface {

        /** The app bar. */
        private final StandardAppBar appBar;

        /** The start actions. */
        private final ArrayList<ActionItem> startActions = new ArrayList<ActionItem>();

        /** The end actions. */
        private final ArrayList<ActionItem> endActions = new ArrayList<ActionItem>();

        /** The progress action. */
        private ProgressAction progressAction;

        /** The title action. */
        private TitleAction titleAction;

        /** The action list. */
        private ArrayList<ActionItem> actionList;

        /**
         * Instantiates a new action layout builder.
         * 
         * @param appBar
         *            the app bar
         */
        ActionLayoutBuilder(StandardAppBar appBar) {
            // The builder only collects actions; nothing is added to appBar until endLayout.
            this.appBar = appBar;
        }

        @Override
        public AppBarLayoutInterface setTitleAction(ActionItem action) {
            return withTitleAction(action);
        }

        public ActionLayoutBuilder withTitleAction(
                ActionItem action) {
            // Only one title is allowed per layout. A second call throws IllegalStateException
            // with a decoded message.
            if (titleAction!=null)
                throw new IllegalStateException(StandardAppBar.titleSetMessage);
            // The title is kept apart from both section lists. endLayout places it right after the
            // start actions, no matter when it was set.
            titleAction = new TitleAction(action);
            return this;
        }

        @Override
        public AppBarLayoutInterface setProgressAction(ActionItem action) {
            // Without a position, the progress action goes to the end section.
            return appendProgress(action);
        }

        @Override
        public AppBarLayoutInterface setProgressAction(ActionItem action, boolean atStart) {
            return addProgress(action, atStart);
        }

        @Override
        public ActionLayoutInterface addAction(ActionItem action) {
            // A plain addAction appends to the end section.
            return appendAction(action);
        }

        @Override
        public AppBarLayoutInterface addAction(ActionItem action, boolean atStart) {
            return addToSection(action, atStart);
        }

        public ActionLayoutBuilder appendAction(ActionItem action) {
            return addToSection(action, false);
        }

        /**
         * Actions keep their insertion order within a section. A null action is stored as given
         * and later produces no view, though a separator may still be placed before it.
         */
        public ActionLayoutBuilder addToSection(ActionItem action, boolean atStart) {
            (atStart ? startActions : endActions).add(action);
            return this;
        }

        @Override
        public void endLayout() {
            final ArrayList<ActionItem> list, startActions, endActions;
            final ActionItem action;
            int i, size;

            startActions = this.startActions;
            endActions = this.endActions;
            // A new list is built on each call, so getActions reflects the sections as they stood
            // at the last endLayout.
            list = new ArrayList<ActionItem>();

            for (i = 0, size = startActions.size(); i < size; i++)
                list.add(startActions.get(i));

            // The title action comes right after the "start" actions
            if ((action = titleAction) != null)
                list.add(action);

            for (i = 0, size = endActions.size(); i < size; i++)
                list.add(endActions.get(i));
            actionList = list;
            // This callback is what actually creates and adds the views.
            appBar.onEndLayout(this);
        }

        @Override
        public List<ActionItem> getActions() {
            // Null until endLayout has run.
            return actionList;
        }

        public ActionLayoutBuilder appendProgress(
                ActionItem action) {
            return addProgress(action, false);
        }

        public ActionLayoutBuilder addProgress(
                ActionItem action, boolean atStart) {
            final ProgressAction progressAction;
            // Only one progress action is allowed per layout; a second one throws.
            if (this.progressAction != null)
                throw new IllegalStateException(
                        StandardAppBar.progressSetMessage);
            // The progress action is kept in its field to detect a second one, and in the chosen
            // section to fix its position.
            this.progressAction = progressAction = new ProgressAction(action);
            (atStart ? startActions : endActions).add(progressAction);
            return this;
        }
    }

    /**
     * The Class ProgressAction.
     */
    static final class ProgressAction extends WrappedAction {

        /**
         * Instantiates a new progress action.
         * 
         * @param action
         *            the action
         */
        ProgressAction(ActionItem action) {
            super(action);
        }
    }

    /**
     * The Class TitleAction.
     */
    static final class TitleAction extends WrappedAction {

        /**
         * Instantiates a new title action.
         * 
         * @param action
         *            the action
         */
        TitleAction(ActionItem action) {
            super(action);
        }
    }

    /**
     * The Class WrappedAction.
     */
    static class WrappedAction extends ActionItem {

        /** The wrapped. */
        ActionItem wrapped;

        /**
         * Instantiates a new wrapped action.
         * 
         * @param action
         *            the action
         */
        WrappedAction(ActionItem action) {
            // WrappedAction is itself an ActionItem, so title and progress entries share one list
            // with plain actions, and onEndLayout tells them apart by class. The wrapped action
            // may be null.
            wrapped = action;
        }
    }
}
