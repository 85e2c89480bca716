package com.bralavo.widget.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.pro.ColorAttributes;
import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.EventTracker;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.LayoutEndListener;
import com.bralavo.pro.LibraryManager;
import com.bralavo.pro.PackedStringCodec;
import com.bralavo.pro.ResourceIds;
import com.bralavo.pro.ActionLayoutBuilder;
import com.bralavo.pro.TintDrawable;

import java.security.InvalidParameterException;
import java.util.List;

/**
 * A LinearLayout which contains a set of buttons styled as a segmented control.
 * Only a single button can be checked at a time.
 * Optional Listeners:
 * <ul>
 *  <li> OnActionListener of each action item - notified when its SegmentedButton is checked.
 *  <li> OnCheckedChangeListener{@link OnCheckedChangeListener} - notified when the checked action item changes.
 *  <li> OnHierarchyChangeListener{@link android.view.ViewGroup.OnHierarchyChangeListener} - relayed by HierarchyRelay on view additions/removals.
 * </ul>
 */
public class SegmentedButtonGroup extends LinearLayout implements LayoutEndListener {
    
    private static final int textButtonLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.TEXT_BUTTON);
    private static final int iconButtonLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.ICON_BUTTON);
    
    /**
     * Static and shared, so it only holds one child's padding between the read and the setPadding
     * within a single loop iteration; nothing may rely on its contents afterwards.
     */
    private static final Rect paddingRect = new Rect(); // shared by instances for paddings
    
    /** Callback when "this" group's checked state has changed.*/
    public interface OnCheckedChangeListener {
        
        void onCheckedChanged(SegmentedButtonGroup group, ActionInterfaces.Item.ActionItem item);
    }
    
    private static final String unsupportedAddViewMessage = PackedStringCodec.decode(new long[]{339536100394135044L, -1800215475142378689L, -3210654696037733980L, 8441761916379861577L, -3912700833966993589L, -8822089439812278284L, -6499803179303512750L, -5376480958382344408L, 7318801696121182541L, -3057727662474336879L, 6265376084577695254L, 115217429852651009L, 4943529178317139834L, 641218215117556585L});
    private static final String missingIconMessage = PackedStringCodec.decode(new long[]{-5802902866718417285L, -1870733119785573229L, 5279286874925326405L, 1446067581850229645L, 5632322717255248716L, 2802259678712307657L});
    private static final String missingTitleMessage = PackedStringCodec.decode(new long[]{4825309756629993960L, 863934851395441345L, 8559253622311014847L, 7226126732405481542L, 5690473579356306007L});
    private static final String missingTitleOrIconMessage = PackedStringCodec.decode(new long[]{1553634598009918480L, 2385993177574184034L, 2798276406790315301L, 1602584298013519076L, -134963780360033752L, 405369253704135713L, -2872634876103126737L});

    private final EventTracker eventTracker;
    private final SparseArray<ActionInterfaces.Item.ActionItem> actionItems;

    private int backgroundFirst, backgroundMiddle, backgroundLast, backgroundSingle, buttonMode,
            checkedId = -1, inflateFlags;
    private ColorStateList colorStates;
    private HierarchyRelay hierarchyRelay;
    private OnCheckedChangeListener checkedChangeListener;
    private SegmentedButton.OnCheckedChangeListener internalCheckListener;
    private LayoutInflater inflater;

    private boolean updatingChecked = false, callbackOnUncheck = false;

    public SegmentedButtonGroup(final Context context) {
        this(context, null);
    }
    
    public SegmentedButtonGroup(final Context context, final AttributeSet attributes) {
        super(context, attributes);
        
        eventTracker = LibraryManager.getServices();
        actionItems = new SparseArray<ActionInterfaces.Item.ActionItem>();
        inflater = LayoutInflater.from(LibraryManager.getApplication());
        
        // current initialization expects horizontal orientation
        setOrientation(HORIZONTAL);
        
        // The hierarchy relay must be installed before any child is added, otherwise a button
        // would never receive internalCheckListener.
        initListeners();
        readAttributes(context, attributes);
    }
    
    /**
     * Sets bit 2 of inflateFlags so the addView triggered by this inflation is accepted; addView
     * clears the bit again, so each call admits exactly one child. Inflating with this group as
     * root attaches the button and returns the group, hence the cast and the lookup of the last
     * child.
     */
    private SegmentedButton inflateButton(final int layoutId) {
        // flag the layout inflation so addView accepts the new button
        inflateFlags |= 2;
        
        // the inflated button is the last child of this group
        return (SegmentedButton) ((SegmentedButtonGroup) inflater.inflate(layoutId, this)).
                getChildAt(getChildCount() -1);
    }
    
    private void initListeners() {
        // required - buttons added to this group relay their checked changes to this object.
        internalCheckListener = new CheckedRelay();

        // relays hierarchy changes to a listener set by the developer.
        hierarchyRelay = new HierarchyRelay();
        super.setOnHierarchyChangeListener(hierarchyRelay);
    }
    
    // helper method to set a button's checked state
    private void setButtonChecked(final int buttonId, final boolean checked) {
        final View button = findViewById(buttonId);
        if (button != null && button instanceof SegmentedButton)
            ((SegmentedButton) button).setChecked(checked);
    }
    
    private void readAttributes(final Context context, final AttributeSet attributes) {
        final ColorAttributes colorAttributes = 
                InstanceCache.getInstance(ColorAttributes.class);
        
        final TypedArray a = context.obtainStyledAttributes(attributes, colorAttributes.getIndices());
        
        setColorStates(colorAttributes.getColors(a));
        
        buttonMode = colorAttributes.getStyle(a);
        
        backgroundFirst  = colorAttributes.getNormalColorRes(a);
        backgroundMiddle = colorAttributes.getPressedColorRes(a);
        backgroundLast   = colorAttributes.getDisabledColorRes(a);
        backgroundSingle = colorAttributes.getFocusedColorRes(a);
        
        a.recycle();
    }
    
    /**
     * Picks the background by position. For example, 3 children get first, middle, last; 1 child
     * gets single; 0 children get nothing.
     */
    private void applyBackgrounds(final boolean updatePadding) {
        final int size = super.getChildCount();
        if (size > 1) {
            for(int i=0; i<size; i++) {
                final int background = (i==0) ? backgroundFirst : (i==size-1) ? backgroundLast : backgroundMiddle;
                final View child = super.getChildAt(i);
                
                // Setting a background can replace the child's padding with the drawable's own.
                // The padding read here is then added on top of it. Passing true for children that
                // already went through this adds their padding a second time.
                if (updatePadding)
                    paddingRect.set(child.getPaddingLeft(), child.getPaddingTop(), 
                                    child.getPaddingRight(), child.getPaddingBottom());
                
                child.setBackgroundDrawable(new TintDrawable(getResources().getDrawable(background), colorStates));
                
                if (updatePadding)
                    child.setPadding(child.getPaddingLeft() + paddingRect.left, child.getPaddingTop() + paddingRect.top, 
                              child.getPaddingRight() + paddingRect.right, child.getPaddingBottom() + paddingRect.bottom);
            }
        }
        else if (size == 1) {
            super.getChildAt(0).setBackgroundDrawable(new TintDrawable(
                    getResources().getDrawable(backgroundSingle), colorStates));
        }
    }
    
    private void setCheckedAction(final ActionInterfaces.Item.ActionItem checkedAction) {
        // The action's hashCode is also its button's view id and its key in actionItems. An action
        // whose hashCode is -1 is treated the same as no selection.
        checkedId = (checkedAction == null) ? -1 : checkedAction.hashCode();
        
        // Broadcast the change to the listener
        if (checkedChangeListener != null)
            checkedChangeListener.onCheckedChanged(this, checkedAction);
    }
    
    /**
     * An id with no entry yields a null action, which resets checkedId to -1.
     */
    private void setCheckedId(final int id) {
        setCheckedAction(actionItems.get(id));
    }
   
    /**
     * Returns the ActionItem associated with the specified button
     * @param button The button which displays the item
     * @return the action item
     */
    ActionInterfaces.Item.ActionItem getActionForButton(final SegmentedButton button) {
        if (button == null)
            return null;
        return actionItems.get(button.getId());
    }
    
    /*
     * Adds a view to the layout (only while a button is being inflated by this group)
     */
    @Override
    public void addView(final View child, final int index, final android.view.ViewGroup.LayoutParams params) {
        
        // SegmentedButtonGroup only accepts views from itself during inflate layout (updating)
        final boolean isInflatedAdd = (inflateFlags&2) == 2;
        // ViewGroup routes every addView overload into this one, so XML children and direct
        // addView calls from outside inflateButton end up here and throw.
        if (!isInflatedAdd)
            throw new UnsupportedOperationException(unsupportedAddViewMessage);
        
        eventTracker.recordAddView();
        
        // only 1 button can be checked at a time
        if (child instanceof SegmentedButton) {
            SegmentedButton button = (SegmentedButton) child;
            if (button.isChecked()) {
                updatingChecked = true;
                
                // uncheck previous (if any)
                if (checkedId != -1) 
                    setButtonChecked(checkedId, false);
                
                updatingChecked = false;
                
                setCheckedId(button.getId());
            }
        }
        
        super.addView(child, index, params);
    
        // done updating
        inflateFlags &= ~2;
    }
    
    /**
     * Begins a layout update allowing a developer to add new buttons to this 
     * segmented control. 
     * @return Interface to a layout builder
     */
    public ActionInterfaces.Layout.ActionLayoutInterface beginLayout() {
        // clear previous entries; none of the new buttons is checked yet
        actionItems.clear();
        checkedId = -1;
        // Each removal goes through HierarchyRelay, which detaches the checked relay from the
        // removed button.
        removeAllViews();
        // The builder receives this group, and this group handles onEndLayout.
        return new ActionLayoutBuilder(this);
    }
    
    /**
     * Updates the state of the buttons to show this action item as checked (AS IF CLICKED) -
     * and fires the checked changed listener if registered.
     * @param action The action item to check
     */
    public void check(final ActionInterfaces.Item.ActionItem action) {
        
        // A repeat of the checked action returns without a callback. A null action still reaches
        // setCheckedAction, so clearCheck with nothing checked still notifies the listener with
        // null.
        final int actionId = (action == null) ? -1 : action.hashCode();
        
        if (actionId != -1 && actionId == checkedId)
            return; // already checked
        
        // the buttons change quietly: the listener hears of the new action once, below
        updatingChecked = true;
        // remove previous
        if (checkedId != -1)
            setButtonChecked(checkedId, false);
        
        // selection
        if (actionId != -1)
            setButtonChecked(actionId, true);
        updatingChecked = false;
        
        // update member
        setCheckedAction(action);
    }

    @Override
    protected boolean checkLayoutParams(final android.view.ViewGroup.LayoutParams p) {
        // Params of any other type fail this check and are replaced through generateLayoutParams.
        return p instanceof SegmentedButtonGroup.LayoutParams;
    }
        
    /**
     * Removes selection from all buttons
     */
    public void clearCheck() {
        check(null);
    }
    
    @Override
    protected android.widget.LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new SegmentedButtonGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    
    @Override
    public SegmentedButtonGroup.LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new SegmentedButtonGroup.LayoutParams(getContext(), attrs);
    }

    /**
     * Returns the view built for the item
     * @param action an item within this layout
     * @return view assigned to the item or null if the item is null or has no view in this group
     */
    public View getActionView(final ActionInterfaces.Item.ActionItem action) {
        
        if (action == null)
            return null;
        
        return findViewById(action.hashCode());
    }
    
    /**
     * Returns the ActionItem which is checked
     * @return the checked action item
     */
    public ActionInterfaces.Item.ActionItem getCheckedSegmentedButtonAction() {
        return actionItems.get(checkedId);
    }

    @Override
    public void onEndLayout(ActionInterfaces.Layout.ActionLayoutInterface layout) {
        // Builds one button per action, in list order. A missing title or icon throws on that
        // action, and the buttons inflated before it stay in place.
        final SparseArray<ActionInterfaces.Item.ActionItem> entries = this.actionItems;
        final List<ActionInterfaces.Item.ActionItem> actions = layout.getActions();
        for(int i = 0, size=actions.size();i<size;i++) {

            final ActionInterfaces.Item.ActionItem action = actions.get(i);
            
            final String title = action.getTitle();
            final Drawable icon = action.getIcon();
            
            SegmentedButton button = null;
            
            // With a buttonMode other than 0, 1 or 2, no button is inflated, but the action is
            // still stored in entries.
            switch(buttonMode) {
            
                case 0: // both
                    // allow text and/or icon
                    if (TextUtils.isEmpty(title) && icon == null)
                        throw new InvalidParameterException(missingTitleOrIconMessage);
                    // An empty title selects the icon layout. Otherwise the text layout is used,
                    // with the icon also set if present.
                    button = inflateButton(TextUtils.isEmpty(title) ? iconButtonLayoutId : textButtonLayoutId);
                    button.setText(title);
                    button.setButtonDrawable(icon);
                    break;
                    
                case 1: // text
                    if (TextUtils.isEmpty(title))
                        throw new InvalidParameterException(missingTitleMessage);
                    button = inflateButton(textButtonLayoutId);
                    button.setText(title);
                    // Clears any drawable the layout brings so that text mode shows no icon.
                    button.setButtonDrawable(null);
                    break;
                    
                case 2: // icon
                    if (icon == null)
                        throw new InvalidParameterException(missingIconMessage);
                    button = inflateButton(iconButtonLayoutId);
                    button.setText(null);
                    button.setButtonDrawable(icon);

                    break;
            }

            // Two actions with the same hashCode share one entry, and their buttons share one id,
            // so findViewById returns the first.
            final int id = action.hashCode();
            
            // keep track of each action
            entries.put(id, action);

            if (button != null) {
                
                // set the ID (required for checked group) match by hash code
                button.setId(id);

                // setup check listener which relays to the action's listener
                if (action.getOnActionListener()!=null) {
                    // Attached only if the action had a listener at build time. The item and its
                    // listener are looked up again on each event.
                    button.setOnCheckedChangeListener(new SegmentedButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final SegmentedButton segmentedButton, final boolean isChecked) {
                            
                            // an uncheck is only reported when callbackOnUncheck is set
                            if (!callbackOnUncheck && !isChecked)
                                        return;
                            
                            final ActionInterfaces.Item.ActionItem item = getActionForButton(segmentedButton);
                            
                            if (item != null && item.getOnActionListener() != null)
                                item.getOnActionListener().onAction(segmentedButton, item);
                        }
                    });
                }
            }
        }
        
        // positions first, last, middle backgrounds
        applyBackgrounds(true);
        
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // Re-applies the stored check with the relay suppressed, then notifies the listener.
        if (checkedId != -1) {
            updatingChecked = true;
            setButtonChecked(checkedId, true);
            updatingChecked = false;
            setCheckedId(checkedId);
        }
    }
    
    /**
     * Sets the drawable resource ids for the button backgrounds
     * @param first background of the first button
     * @param middle background of the middle buttons
     * @param last background of the last button
     * @param single background of a button which is the only child
     */
    public void setButtonBackgroundResources(final int first, final int middle, final int last, final int single) {
        backgroundFirst = first;
        backgroundMiddle = middle;
        backgroundLast = last;
        backgroundSingle = single;
        
        // Passes false so padding already added by onEndLayout is not added again.
        applyBackgrounds(false);
    }

    /**
     * Sets the color state list used to tint the button backgrounds
     * @param colors The color state list
     */
    public void setColorStates(final ColorStateList colors) {
        colorStates = colors;
        
        // Existing TintDrawables get the new list in place, other backgrounds are wrapped, and
        // children without a background are left alone. From the constructor there are no children
        // yet.
        for (int i=0, size=getChildCount(); i<size; i++) {
            final View child = getChildAt(i);
            
            final Drawable child_bkg = child.getBackground();
            if (child_bkg != null) {
                if (child_bkg instanceof TintDrawable)
                    ((TintDrawable) child_bkg).setTintList(colors);
                else
                    child.setBackgroundDrawable(new TintDrawable(child_bkg, colors));
            }
        }
        invalidate();
    }

    /** 
     * Set optional listener to be called whenever the selection changes
     * @param listener A listener that wants to react when a different action item is checked 
     */
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }
    
    /**
     * Sets the HierarchyChangeListener - also relays the methods to the listener set
     */
    @Override
    public void setOnHierarchyChangeListener(final OnHierarchyChangeListener listener) {
        // The relay itself stays installed, so buttons are still wired to the check relay; a null
        // listener only stops the forwarding.
        hierarchyRelay.delegate = listener;
    }
    
    /**
     * Only affects the per-action relay set up in onEndLayout; the group listener is not filtered
     * by this flag.
     */
    public void setShouldCallbackOnUncheck(boolean callbackOnUncheck) { 
        this.callbackOnUncheck = callbackOnUncheck;
    }

    /** Layout params whose width and height default to WRAP_CONTENT
     *  when the attributes are missing.
     **/
    public static class LayoutParams extends android.widget.LinearLayout.LayoutParams
    {
        public LayoutParams(final int width, final int height) {
            super(width, height);
        }

        public LayoutParams(final int width, final int height, float gravity) {
            super(width, height, gravity);
        }

        public LayoutParams(final Context context, final AttributeSet attrs) {
            super(context, attrs);
        }
        
        public LayoutParams(final ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(final ViewGroup.MarginLayoutParams source) {
            super(source);
        }
        
        // read layout_width/layout_height, falling back to WRAP_CONTENT instead of failing
        protected @Override void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr)
        {
            // Missing layout_width or layout_height falls back to WRAP_CONTENT instead of
            // throwing.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }
            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }
    
    /**
     * Hooks SegmentedButtons added to this group into the checked relay and
     * forwards hierarchy changes to the listener set by the developer.
     */
    class HierarchyRelay implements OnHierarchyChangeListener {
        
        private OnHierarchyChangeListener delegate;
        
        private HierarchyRelay() {}
        
        @Override
        public void onChildViewAdded(final View parent, final View view) {
            
            // Only direct SegmentedButton children are wired; other views are just forwarded to
            // the delegate.
            if (parent == SegmentedButtonGroup.this && view instanceof SegmentedButton) {
                
                // if id not used assign hashcode
                if (view.getId() == View.NO_ID)
                    view.setId(view.hashCode());
                
                // we need to know when any SegmentedButton we add is changed internally to update the checked
                ((SegmentedButton) view).setOnCheckedChangeWidgetListener(internalCheckListener);
            }
            
            // the delegate is notified regardless
            if (delegate != null)
                delegate.onChildViewAdded(parent, view);
        }

        @Override
        public void onChildViewRemoved(final View parent, final View view) {
            
            // detach the removed button from the checked relay
            if (parent == SegmentedButtonGroup.this && view instanceof SegmentedButton)
                ((SegmentedButton) view).setOnCheckedChangeWidgetListener(null);
            
            if (delegate != null)
                delegate.onChildViewRemoved(parent, view);
        }
    }
    
    /**
     * Callback when a subview changes check state (before this invokes the OnCheckedChangeListener)
     */
    class CheckedRelay implements SegmentedButton.OnCheckedChangeListener {
        
        private CheckedRelay() {}
        
        @Override
        public void onCheckedChanged(final SegmentedButton buttonView, boolean isChecked) {
            // stop here while checked states are being changed programmatically
            if (updatingChecked)
                return;
            
            // make sure only 1 can be checked
            updatingChecked = true;
            
            // uncheck the previously checked button
            if (checkedId != -1) 
                setButtonChecked(checkedId, false);
            
            updatingChecked = false;
            
            final int id = buttonView.getId();
            
            // Updates checkedId and notifies the group listener; an unchecked button leaves none.
            setCheckedId(isChecked ? id : -1);
        }
    }
}
