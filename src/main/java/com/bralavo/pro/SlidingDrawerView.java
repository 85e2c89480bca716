/*
 * Drives a drawer that opens from the right: the content slides left by offsetPixels, kept between
 * 0 and maxOffset, and the drawer behind it moves at a quarter of that rate. Dragging, touch
 * release and layout all update the same offset, and the drawing hooks use it to place the shadow,
 * shade and arrow at the content's right edge, which is the width minus the offset.
 */
package com.bralavo.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;

import com.bralavo.widget.action.ActionDrawer;

public class SlidingDrawerView extends DrawerBase {

	public SlidingDrawerView(Context context, ActionDrawer.Callback callback) {
		super(context, callback);
	}

    private void syncContentPosition(int offset) {
        if (trackContent && maxOffset != 0) {
            // Closed, at offset 0, the drawer is pushed right by a quarter of maxOffset, and fully
            // open it is at 0: maxOffset 300 and offset 100 give 50.
            float drawerOffset = (maxOffset - offset) * 0.25f;

            if (ViewHelper.isHoneycombOrLater()) {
                ViewHelper.setViewTranslationX(drawerView, (int) drawerOffset);
            } else {
                // Before Honeycomb the view is moved by the distance between its current right
                // edge and the width plus the shift.
                int offsetLeft = getWidth() + (int) drawerOffset - drawerView.getRight();
                drawerView.offsetLeftAndRight(offsetLeft);
            }
        }
    }
 
    @Override
    void onDrag(float deltaX) {
    	// A leftward drag has a negative deltaX and opens further: offset 100 and deltaX -30 give
    	// 130.
    	int newOffset = Math.min(Math.max(offsetPixels - (int) deltaX, 0), maxOffset);
    	setOffsetPixels(newOffset);
    }

    @Override
    void offsetContent(int offset) {
        if (ViewHelper.isHoneycombOrLater()) {
        	ViewHelper.setViewTranslationX(contentView, -offset);
        } else {
            // offsetLeftAndRight moves relative to the current position, so the current left is
            // subtracted to land at -offset.
            contentView.offsetLeftAndRight(-offset - contentView.getLeft());
        }
        syncContentPosition(offset);

    	invalidate();
    }

	@Override
	void drawArrow(Canvas canvas, int offset) {
		if(arrowBitmap == null)
			return;

		if(!(anchorView != null && anchorView.getParent() != null))
			return;

		// right is the content's right edge, where the arrow slides out.
		final int right = getWidth() - offset;
		float fraction = (float)offset / maxOffset;

		anchorView.getDrawingRect(anchorRect);
		offsetDescendantRectToMyCoords(anchorView, anchorRect);

		final int arrowWidth = arrowBitmap.getWidth();
		final int arrowHeight = arrowBitmap.getHeight();
		final int arrowTop = anchorRect.top + (anchorRect.height() - arrowBitmap.getHeight()) / 2;
		int arrowRight = right + (int)(arrowWidth * (1.0f - interpolator.getInterpolation(1.0f - fraction)));

		arrowRect.set(arrowRight - arrowWidth, arrowTop, arrowRight - arrowWidth + arrowWidth, arrowTop + arrowHeight);
		int sc = canvas.save();
		// The clip shows only the part of the arrow that lies past the content edge.
		canvas.clipRect(right, 0, arrowRight, getHeight());
		drawArrowBitmap(canvas, fraction);
		canvas.restoreToCount(sc);
	}

	@Override
	void layoutContent(boolean changed, int left, int top, int right, int bottom) {
    	final int width = right - left;
    	final int height = bottom - top;

		final int offset = offsetPixels;
    	// The drawer fills the rightmost maxOffset pixels. The content is moved by translation
    	// where that is available, otherwise by its layout position.
    	drawerView.layout(width - maxOffset, 0, width, height);
        syncContentPosition(offset);

        if (ViewHelper.isHoneycombOrLater()) {
            contentView.layout(0, 0, width, height);
        } else {
            contentView.layout(-offset, 0, width - offset, height);
        }
	}

    @Override
    boolean isOnContentArea(MotionEvent ev) {
    	// Touches left of the content's right edge count as being on the content.
    	return ev.getX() < getWidth() - offsetPixels;
    }

    @Override
    Rect getEdgeBounds(int edgeSize) {
        final int width = getWidth();

        edgeBounds.set(width - edgeSize, 0, width, getHeight());
        return edgeBounds;
    }

	@Override
    void drawShadow(Canvas canvas, int offset) {
        if (shadowEnabled && shadowWidth > 0) {
        	if(shadowDrawable == null) {
        		shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0xa0000000, 0x00000000});
        	}

        	final int height = getHeight();
        	final int left = getWidth() - offset;
        	final int right = left + shadowWidth;

        	shadowDrawable.setBounds(left, 0, right, height);
            shadowDrawable.draw(canvas);
        }
    }
 
    @Override
    boolean canIntercept(MotionEvent ev) {
        final int width = getWidth();
        // isOnEdge holds when edge swipe is off or the touch is within edgeSlop of the right edge.
        // When the drawer is open, only touches on the content are intercepted.
        boolean isOnEdge = !(edgeSwipe && (int) touchX < width - edgeSlop);
        return (!opened && isOnEdge) || (opened && (int) touchX <= width - offsetPixels);
    }
	
	@Override
	void drawContentShade(Canvas canvas, int offset) {
    	final int height = getHeight();
    	final int width = getWidth();
    	int left = width - offset;

		// The shade over the uncovered strip fades as the drawer opens: at offset 150 of 300 its
		// alpha is 185 times 0.5, or 92.
		float shade = (float) offset / maxOffset;
		if(left < width) {
    		edgeShadow.setBounds(left, 0, width, height);
    		edgeShadow.setAlpha((int) (185 * (1.0f - shade)));
    		edgeShadow.draw(canvas);
		}
	}

	@Override
	boolean canInterceptEdge(MotionEvent ev) {
        final int width = getWidth();
        boolean isOnEdge = !(edgeSwipe && (int) touchX < width - edgeSlop);
        return (!opened && isOnEdge) || (opened && (int) touchX <= width - offsetPixels);
	}

    @Override
    void drawEdgeShade(Canvas canvas, int edgeSize) {
    	final int height = getHeight();
    	final int width = getWidth();
    	int left = width - edgeSize;

        if(left < width) {
        	edgeShadow.setBounds(left, 0, width, height);
        	// Alpha grows with the strip width: a width of 1000 and an edge of 50 give 185 times
        	// 0.05, or 9.
        	edgeShadow.setAlpha((int) (185 * (1.0f - (float) left / width)));
        	edgeShadow.draw(canvas);
        }
    }

    @Override
    void onTouchEnd(MotionEvent ev) {
		final int offset = offsetPixels;
		final int width = getWidth();

		if (isDragging) {
			// Velocity is in pixels per second, capped at maxVelocity.
			velocityTracker.computeCurrentVelocity(1000, maxVelocity);
			int initialVelocity = (int) velocityTracker.getXVelocity();
			lastMotionX = ev.getX();
			// Below 500 px/s the drawer settles open if it is past half of maxOffset. Faster than
			// that, a leftward or zero velocity opens it and a rightward one closes it.
			boolean currentIsOpening = Math.abs(initialVelocity) < 500 ? offset > maxOffset / 2 : initialVelocity <= 0;
			final int finalX = currentIsOpening ? maxOffset : 0;
			settle(finalX, initialVelocity, true);
		} else {
			// A tap on the content while the drawer is open closes it.
			if(opened && ev.getX() < width - offset)
				close();
		}
    }

}
