package com.bralavo.pro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bralavo.interfaces.ActionInterfaces;

/**
 * A popup with a callout / pointer. Subclasses are responsible for
 * creating the content view.
 */
public abstract class CalloutPopup implements ActionInterfaces.Window.PopupWindowInterface {
    /**
     * Picks the grow animation from where the arrow points along the popup.
     */
    public static final int ANIM_AUTO = 4;
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_FADE = 5;
    public static final int ANIM_NONE = 0;
    /**
     * Evaluated once when the class loads. Around an explicit point, the target band is this many
     * pixels wide beside it, or twice this tall around it.
     */
    static final int arrowSize = DisplayUtils.getTouchSlop();
    static final Rect tmpRect = new Rect();
    /**
     * Every instance shares this Rect and each show overwrites it. Positioning must run on one
     * thread, and the value is only valid until the next show.
     */
    static final Rect displayFrame = new Rect();
    private static final int calloutBaseResId = DisplayUtils
            .getDrawableResourceId(ResourceIds.CalloutIds.calloutBase);
    private static final int calloutLeftArrowId = DisplayUtils
            .getDrawableResourceId(ResourceIds.CalloutIds.calloutLeftArrow);
    private static final int calloutTopArrowId = DisplayUtils
            .getDrawableResourceId(ResourceIds.CalloutIds.calloutTopArrow);
    private static final int calloutRightArrowId = DisplayUtils
            .getDrawableResourceId(ResourceIds.CalloutIds.calloutRightArrow);
    private static final int calloutBottomArrowId = DisplayUtils
            .getDrawableResourceId(ResourceIds.CalloutIds.calloutBottomArrow);
    /**
     * Every popup that keeps the default offsets shares this Rect, so changing it changes all of
     * their callouts.
     */
    private static final Rect calloutOffsets = new Rect(2, 2, 2, 4);
    static final int animStyleTopEdge = DisplayUtils
            .getStyleResourceId(ResourceIds.ColorIds.animTopEdge);
    static final int animStyleCenterTop = DisplayUtils
            .getStyleResourceId(ResourceIds.ColorIds.animCenterTop);
    static final int animStyleBottomEdge = DisplayUtils
            .getStyleResourceId(ResourceIds.ColorIds.animBottomEdge);
    static final int animStyleLeftEdge = DisplayUtils
            .getStyleResourceId(ResourceIds.ColorIds.animLeftEdge);
    static final int animStyleCenterLeft = DisplayUtils
            .getStyleResourceId(ResourceIds.ColorIds.animCenterLeft);
    static final int animStyleCenterRight = DisplayUtils
            .getStyleResourceId(ResourceIds.ColorIds.animCenterRight);
    static final int animStyleFade = DisplayUtils
            .getStyleResourceId(ResourceIds.ColorIds.animFade);
    private static final String stateErrorMessage = PackedStringCodec
            .decode(new long[] { 1442157345874049404L, -6637612061086018701L,
                    -1854586873898857247L, -2024550034187745740L,
                    -6874767512312912535L, 5707245126161067551L,
                    -7797652942908897919L, 5752351836547771308L });
    private CalloutDrawableWrapper calloutDrawable;
    private int stateFlags;
    private int contentWidth;
    private int contentHeight;
    private final Task popupTracker = Session.currentTask();
    final PopupWindow popupWindow;
    final WindowManager windowManager;
    protected final LayoutInflater layoutInflater;
    private ViewGroup contentView;
    private int animationStyle;

    public CalloutPopup(Context context) {
        popupWindow = new PopupWindow(context);
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // createContent() runs inside this constructor, before any subclass fields are assigned.
        // layoutInflater is already set, so it can be used there.
        contentView = createContent();
        animationStyle = ANIM_AUTO;
        // The window background is transparent, so only the callout drawable set on the content
        // view is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This also calls the overridable getCallout*Id() methods before subclass construction has
        // finished.
        resetCalloutDrawables();
        configureWindow();
    }

    /**
     * Picks the window animation from animationStyle. side is true when the popup sits before the
     * target (left of it or above it), and it chooses between the two style sets. An unknown style
     * returns without touching the window, so the previous animation stays.
     */
    private void applyAnimation(final int windowDimen, final int offset,
            final boolean side) {
        final PopupWindow popup = this.popupWindow;
        final int style;
        switch (this.animationStyle) {
        case ANIM_NONE:
            style = 0;
            break;

        case ANIM_GROW_FROM_LEFT:
            style = !side ? animStyleLeftEdge : animStyleTopEdge;
            break;

        case ANIM_GROW_FROM_RIGHT:
            style = !side ? animStyleCenterRight : animStyleBottomEdge;
            break;

        case ANIM_GROW_FROM_CENTER:
            style = !side ? animStyleCenterLeft : animStyleCenterTop;
            break;

        case ANIM_AUTO: {
            // Example: windowDimen 800 gives 200. Offsets up to 200 grow from the near edge, 201
            // to 599 from the center, and 600 and up from the far edge.
            final int quarterEdge = windowDimen / 4;
            if (offset <= quarterEdge) {
                style = side ? animStyleTopEdge : animStyleLeftEdge;
            } else {
                if (offset > (quarterEdge)
                        && offset < (quarterEdge * 3)) {
                    style = !side ? animStyleCenterLeft
                            : animStyleCenterTop;
                } else {
                    style = side ? animStyleBottomEdge : animStyleCenterRight;
                }
            }
            break;
        }

        case ANIM_FADE:
            style = animStyleFade;
            break;

        default:
            return;
        }

        popup.setAnimationStyle(style);
    }

    /**
     * Shows the popup beside the target. With excludeDecor the target is the point (x, y) with an
     * arrowSize-wide band to its right. Otherwise the target is the anchor view, and the arrow
     * aims at its vertical center.
     */
    private void positionHorizontal(final View anchor, final int x, final int y,
            final boolean excludeDecor) {
        final int[] coords = new int[2];

        int widthScene = DisplayUtils.getDefaultDisplay().getWidth();
        final int heightScene = DisplayUtils.getDefaultDisplay().getHeight();
        popupTracker.execute();
        final int anchorHeight;
        if (excludeDecor) {
            coords[0] = 0;
            coords[1] = 0;
            anchorHeight = heightScene;
        } else {
            anchor.getLocationOnScreen(coords);
            widthScene = anchor.getWidth();
            anchorHeight = anchor.getHeight();
        }
        final Rect anchorFrame = new Rect(coords[0], coords[1], coords[0] + widthScene, coords[1]
                + anchorHeight);
        final PopupWindow p = popupWindow;

        int yTarget = y;
        if (!excludeDecor) {
            yTarget = anchorFrame.centerY();
        }

        final int left;
        final int right;
        if (excludeDecor) {
            left = x;
            right = x + arrowSize;
        } else {
            left = anchorFrame.left;
            right = anchorFrame.right;
        }
        final Rect displayFrame = CalloutPopup.displayFrame;
        anchor.getWindowVisibleDisplayFrame(displayFrame);
        final int sceneLeft = left - displayFrame.left;
        final int sceneRight = displayFrame.right - right;
        // Place the popup on the side with more room.
        final boolean onRight = sceneLeft > sceneRight;
        // onRight means the arrow is on the popup's right edge, so the popup lies left of the
        // target. On a tie it goes to the right.
        if (onRight) {
            calloutDrawable.setArrowSide(CalloutDrawable.ArrowSide.RIGHT);
        } else {
            calloutDrawable.setArrowSide(CalloutDrawable.ArrowSide.LEFT);
        }
        refreshBackground();
        // Bit 2 marks a finished measurement. It is cleared here so the check below fails if
        // measureContent() is overridden without calling setContentSize().
        stateFlags &= ~2;
        // Width is limited to the room on the chosen side, height to the display height.
        measureContent(onRight ? sceneLeft : sceneRight,
                DisplayUtils.getDisplayHeight());
        if ((stateFlags & 2) != 2) {
            throw new IllegalStateException(stateErrorMessage);
        }
        final int measuredContentWidth = contentWidth;
        final int measuredContentHeight = contentHeight;
        // Center the popup vertically on the target, kept inside the display frame.
        final int y1 = yTarget - measuredContentHeight / 2;
        final int top;
        // Example: yTarget 100 and height 300 give -50. With a frame top of 0 the popup starts at
        // 0, and the arrow sits 100 px down.
        if (y1 < displayFrame.top) {
            top = displayFrame.top;
        } else {
            if (y1 + measuredContentHeight > displayFrame.bottom) {
                top = displayFrame.bottom - measuredContentHeight;
            } else {
                top = y1;
            }
        }
        p.setHeight(measuredContentHeight);
        p.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        final int calcdX;
        if (onRight) {
            // If the content fits, the popup's right edge meets the target's left. Otherwise it is
            // pinned to the frame's left edge and narrowed to the room left over.
            if (measuredContentWidth < sceneLeft) {
                calcdX = left - measuredContentWidth;
            } else {
                calcdX = displayFrame.left;
                p.setWidth(sceneLeft);
            }
        } else {
            calcdX = right;
            // The popup starts at the target's right edge and is narrowed to the room when the
            // content would not fit.
            if (measuredContentWidth >= sceneRight) {
                p.setWidth(sceneRight);
            }
        }
        // The arrow offset is measured from the popup's top, so it still points at the target
        // after clamping.
        calloutDrawable.setArrowOffset(yTarget - top);
        applyAnimation(heightScene, yTarget - top, onRight);
        p.showAtLocation(anchor, Gravity.NO_GRAVITY, calcdX, top);
    }

    private void configureWindow() {
        popupWindow
                .setTouchInterceptor(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            CalloutPopup.this.dismiss();
                            return true;
                        }
                        return false;
                    }

                });
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Vertical counterpart of positionHorizontal(): places the popup above or below the target.
     * With excludeDecor the target is a band 2 * arrowSize tall centred on y.
     */
    private void positionVertical(final View anchor, final int x, final int y,
            final boolean excludeDecor) {
        final int[] coords = new int[2];

        final int widthScene = DisplayUtils.getDefaultDisplay().getWidth();
        int heightScene = DisplayUtils.getDefaultDisplay().getHeight();

        final int anchorWidth;
        if (excludeDecor) {
            coords[0] = 0;
            coords[1] = 0;
            anchorWidth = widthScene;
        } else {
            anchor.getLocationOnScreen(coords);
            anchorWidth = anchor.getWidth();
            heightScene = anchor.getHeight();
        }
        final Rect anchorFrame = new Rect(coords[0], coords[1], coords[0] + anchorWidth, coords[1]
                + heightScene);
        popupTracker.execute();
        final PopupWindow p = popupWindow;

        int xTarget = x;
        if (!excludeDecor) {
            xTarget = anchorFrame.centerX();
        }

        final int top;
        final int bottom;
        if (excludeDecor) {
            top = y - CalloutPopup.arrowSize;
            bottom = y + CalloutPopup.arrowSize;
        } else {
            top = anchorFrame.top;
            bottom = anchorFrame.bottom;
        }
        final Rect displayFrame = CalloutPopup.displayFrame;
        anchor.getWindowVisibleDisplayFrame(displayFrame);
        final int sceneTop = top - displayFrame.top;
        final int sceneBottom = displayFrame.bottom - bottom;
        // Place the popup on the side with more room.
        final boolean onBottom = sceneTop > sceneBottom;
        // onBottom means the arrow is on the popup's bottom edge, so the popup lies above the
        // target. On a tie it goes below.
        if (onBottom) {
            calloutDrawable.setArrowSide(CalloutDrawable.ArrowSide.BOTTOM);
        } else {
            calloutDrawable.setArrowSide(CalloutDrawable.ArrowSide.TOP);
        }
        refreshBackground();
        // Same measurement check as in positionHorizontal().
        stateFlags &= ~2;
        measureContent(DisplayUtils.getDisplayWidth(),
                onBottom ? sceneTop : sceneBottom);
        if ((stateFlags & 2) != 2) {
            throw new IllegalStateException(stateErrorMessage);
        }
        final int measuredContentWidth = contentWidth;
        final int measuredContentHeight = contentHeight;
        // Center the popup horizontally on the target, kept inside the display frame.
        final int x1 = xTarget - measuredContentWidth / 2;
        final int left;
        if (x1 < displayFrame.left) {
            left = displayFrame.left;
        } else {
            if (x1 + measuredContentWidth > displayFrame.right) {
                left = displayFrame.right - measuredContentWidth;
            } else {
                left = x1;
            }
        }
        p.setWidth(measuredContentWidth);
        p.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        final int calcdY;
        if (onBottom) {
            // If the content fits, the popup's bottom meets the target's top. Otherwise it is
            // pinned to the frame top and shortened to the room above.
            if (measuredContentHeight < sceneTop) {
                calcdY = top - measuredContentHeight;
            } else {
                calcdY = displayFrame.top;
                p.setHeight(sceneTop);
            }
        } else {
            calcdY = bottom;
            if (measuredContentHeight >= sceneBottom) {
                p.setHeight(sceneBottom);
            }
        }
        // The arrow offset is measured from the popup's left edge after horizontal clamping.
        calloutDrawable.setArrowOffset(xTarget - left);
        applyAnimation(widthScene, xTarget - left, onBottom);
        p.showAtLocation(anchor, Gravity.NO_GRAVITY, left, calcdY);
    }

    /**
     * Reapplies the callout drawable as the background of the content view.
     */
    private void refreshBackground() {
        // Clearing first makes the view take the drawable again even when it is the same instance,
        // so a changed arrow side is picked up.
        contentView.setBackgroundDrawable(null);
        contentView.setBackgroundDrawable(calloutDrawable);
    }

    /**
     * Subclasses are responsible for creating the content view for this popup.
     * 
     * @return - The ViewGroup that will be set as the contentView for the popup.
     * @see {@link CalloutPopup#getContent()}
     */
    protected abstract ViewGroup createContent();

    /**
     * Measures with AT_MOST limits and stores the result through setContentSize(), which
     * positioning requires. prepareContent() runs first so subclasses can update the content.
     */
    void measureContent(final int widthSpec, final int heightSpec) {
        prepareContent();
        final ViewGroup contentView = this.contentView;
        contentView.measure(View.MeasureSpec.makeMeasureSpec(widthSpec,
                View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(heightSpec, View.MeasureSpec.AT_MOST));
        setContentSize(contentView.getMeasuredWidth(),
                contentView.getMeasuredHeight());
    }

    void showAnchored(final View view, final int x, final int y,
            boolean excludeDecor, final boolean horizontal) {
        if (horizontal) {
            positionHorizontal(view, x, y, excludeDecor);
        } else {
            positionVertical(view, x, y, excludeDecor);
        }
    }

    /**
     * Stores the measured content size and marks it as measured.
     * 
     * @param width
     * @param height
     */
    void setContentSize(final int width, final int height) {
        contentWidth = width;
        contentHeight = height;
        // The positioning methods check this after measureContent(). Without it, show throws
        // IllegalStateException.
        stateFlags |= 2;
    }

    /**
     * Dismiss the popup window.
     */
    @Override
    public void dismiss() {
        final PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * @return - {@link CalloutPopup}'s contentView ViewGroup.
     */
    protected ViewGroup getContent() {
        return contentView;
    }

    /**
     * Subclasses prepare the contentView here before it is measured.
     */
    protected abstract void prepareContent();

    protected int getCalloutBaseId() {
        return calloutBaseResId;
    }

    protected int getCalloutBottomArrowId() {
        return calloutBottomArrowId;
    }

    protected int getCalloutLeftArrowId() {
        return calloutLeftArrowId;
    }

    protected Rect getCalloutOffsets() {
        return calloutOffsets;
    }

    protected int getCalloutRightArrowId() {
        return calloutRightArrowId;
    }

    protected int getCalloutTopArrowId() {
        return calloutTopArrowId;
    }

    /**
     * @return True if the popup is showing, false otherwise.
     */
    @Override
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Reset this popup's callout drawables to their defaults.
     * 
     * @see {@link CalloutPopup#setCalloutDrawables(int, int, int, int, int, Rect, boolean)}
     */
    public void resetCalloutDrawables() {
        setCalloutDrawables(getCalloutBaseId(), getCalloutLeftArrowId(),
                getCalloutTopArrowId(), getCalloutRightArrowId(),
                getCalloutBottomArrowId(), getCalloutOffsets());
    }

    /**
     * Set the Animation Style that determines how we present the popup on screen.
     * 
     * @param animId
     */
    public void setAnimationStyle(int animId) {
        // Takes effect at the next show. Values outside the ANIM_* constants leave the window's
        // current animation unchanged.
        animationStyle = animId;
    }

    /**
     * Sets the drawables used to render the callout: the base and the
     * left/top/right/bottom arrows.
     * 
     * @param baseRes The resource id of the callout's base.
     * @param leftArrow The left arrow resource id.
     * @param topArrow The top arrow resource id.
     * @param rightArrow The right arrow resource id.
     * @param bottomArrow The bottom arrow resource id.
     * @param contentOffsets The offsets between the base and content.
     */
    public void setCalloutDrawables(final int baseRes, final int leftArrow,
            final int topArrow, final int rightArrow, final int bottomArrow,
            final Rect contentOffsets) {
        setCalloutDrawables(baseRes, leftArrow, topArrow, rightArrow,
                bottomArrow, contentOffsets, true);
    }

    /**
     * Sets the drawables used to render the callout: the base and the
     * left/top/right/bottom arrows.
     * 
     * @param baseRes The resource id of the callout's base.
     * @param leftArrow The left arrow resource id.
     * @param topArrow The top arrow resource id.
     * @param rightArrowRes The right arrow resource id.
     * @param bottomArrowRes The bottom arrow resource id.
     * @param contentOffsets The offsets between the base and content.
     * @param hasBaseColorOverlay - Passed on to the {@link CalloutDrawable}.
     */
    public void setCalloutDrawables(final int baseRes, final int leftArrow,
            final int topArrow, final int rightArrowRes,
            final int bottomArrowRes, final Rect contentOffsets,
            final boolean hasBaseColorOverlay) {

        // Detaches the old drawable so it stops invalidating the content view. The new one only
        // becomes the background at the next show.
        if (calloutDrawable != null) {
            calloutDrawable.setCallback(null);
        }
        final CalloutDrawable callout = new CalloutDrawable(
                layoutInflater.getContext(), baseRes, leftArrow, topArrow,
                rightArrowRes, bottomArrowRes, contentOffsets,
                hasBaseColorOverlay);
        calloutDrawable = new CalloutDrawableWrapper(callout);
    }

    /**
     * Sets a new tint color for the callout.
     * 
     * @param color - The ARGB packed color value.
     */
    public void setCalloutTintColor(int color) {
        calloutDrawable.setTintColor(color);
    }

    /**
     * Set a callback to be called when this PopupWindow is dismissed.
     * 
     * @param onDismissListener the listener implementation to receive callbacks.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    @Override
    public void show(View anchor) {
        show(anchor, false);
    }

    @Override
    public void show(final View v, final int x, final int y) {
        show(v, x, y, false);
    }

    /**
     * Shows this popup at the given x/y coordinates.
     * 
     * @param v
     * @param x
     * @param y
     * @param isHorizontal - True to place the popup beside the target, false to place
     *            it above or below.
     * 
     * @see {@link #show(View, boolean)}
     */
    public void show(final View v, final int x, final int y,
            final boolean isHorizontal) {
        // excludeDecor is true: x and y form the target instead of the view's bounds. The view
        // still supplies the visible display frame and the window to show in.
        showAnchored(v, x, y, true, isHorizontal);
    }

    /**
     * Shows this popup anchored to the given view.
     * 
     * @param anchor - The view this popup should anchor to.
     * @param isHorizontal - True to place the popup beside the anchor, false to place
     *            it above or below.
     */
    public void show(final View anchor, final boolean isHorizontal) {
        // The coordinates are ignored; the anchor's screen bounds define the target.
        showAnchored(anchor, 0, 0, false, isHorizontal);
    }

    /**
     * {@link TintDrawable} extension for {@link CalloutDrawable} integration.
     */
    static class CalloutDrawableWrapper extends TintDrawable {
        public CalloutDrawableWrapper(CalloutDrawable drawable) {
            super(drawable);
        }

        /**
         * Set the side on which the arrow is drawn.
         * 
         * @param newArrowSide
         */
        void setArrowSide(CalloutDrawable.ArrowSide newArrowSide) {
            // updateCache() runs only on a real change, so repeated shows on the same side do not
            // rebuild the drawable.
            final CalloutDrawable callout = (CalloutDrawable) getWrappedDrawable();
            if (callout.getArrowSide() != newArrowSide) {
                callout.setArrowSide(newArrowSide);
                updateCache();
            }
        }

        /**
         * Moves the arrow of the wrapped callout to the given offset.
         * 
         * @param position
         */
        void setArrowOffset(final int position) {
            // An unchanged offset skips updateCache().
            final CalloutDrawable callout = (CalloutDrawable) getWrappedDrawable();
            if (callout.getArrowOffset() != position) {
                callout.setArrowOffset(position);
                updateCache();
            }
        }
    }
}
