package com.bralavo.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;

import com.bralavo.widget.action.ActionDrawer;

/**
 * Drawer that slides in from the left edge: the mirror of SlidingDrawerView. The content moves
 * right by the current offset, from 0 (closed) to maxOffset (fully open).
 */
public class LeftDrawer extends DrawerBase {

	public LeftDrawer(Context context, ActionDrawer.Callback callback) {
		super(context, callback);
	}

	private void syncContentPosition(int offset) {
		if (trackContent && maxOffset != 0) {
			// The drawer moves at a quarter of the content's speed, maxOffset/4 to the left when
			// closed.
			ViewHelper.setViewTranslationX(drawerView, (int) (-(maxOffset - offset) * 0.25f));
		}
	}

	@Override
	void onDrag(float deltaX) {
		// A rightward drag opens the drawer.
		setOffsetPixels(Math.min(Math.max(offsetPixels + (int) deltaX, 0), maxOffset));
	}

	@Override
	void offsetContent(int offset) {
		ViewHelper.setViewTranslationX(contentView, offset);
		syncContentPosition(offset);
		invalidate();
	}

	@Override
	void drawArrow(Canvas canvas, int offset) {
		if (arrowBitmap == null || anchorView == null || anchorView.getParent() == null)
			return;

		final float fraction = (float) offset / maxOffset;
		anchorView.getDrawingRect(anchorRect);
		offsetDescendantRectToMyCoords(anchorView, anchorRect);

		final int arrowWidth = arrowBitmap.getWidth();
		final int arrowHeight = arrowBitmap.getHeight();
		final int arrowTop = anchorRect.top + (anchorRect.height() - arrowHeight) / 2;
		// The arrow comes out of the content's left edge, its whole width when fully open.
		final int arrowLeft = offset - (int) (arrowWidth * (1.0f - interpolator.getInterpolation(1.0f - fraction)));

		arrowRect.set(arrowLeft, arrowTop, arrowLeft + arrowWidth, arrowTop + arrowHeight);
		final int sc = canvas.save();
		canvas.clipRect(arrowLeft, 0, offset, getHeight());
		drawArrowBitmap(canvas, fraction);
		canvas.restoreToCount(sc);
	}

	@Override
	void layoutContent(boolean changed, int left, int top, int right, int bottom) {
		final int width = right - left;
		final int height = bottom - top;
		drawerView.layout(0, 0, maxOffset, height);
		syncContentPosition(offsetPixels);
		contentView.layout(0, 0, width, height);
	}

	@Override
	boolean isOnContentArea(MotionEvent ev) {
		return ev.getX() > offsetPixels;
	}

	@Override
	Rect getEdgeBounds(int edgeSize) {
		edgeBounds.set(0, 0, edgeSize, getHeight());
		return edgeBounds;
	}

	@Override
	void drawShadow(Canvas canvas, int offset) {
		if (shadowEnabled && shadowWidth > 0) {
			if (shadowDrawable == null) {
				shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
						new int[] { 0xa0000000, 0x00000000 });
			}
			shadowDrawable.setBounds(offset - shadowWidth, 0, offset, getHeight());
			shadowDrawable.draw(canvas);
		}
	}

	@Override
	boolean canIntercept(MotionEvent ev) {
		// Closed, with edgeSwipe on, only touches within edgeSlop of the left edge count; open,
		// only those on the visible content.
		final boolean isOnEdge = !(edgeSwipe && (int) touchX > edgeSlop);
		return (!opened && isOnEdge) || (opened && (int) touchX >= offsetPixels);
	}

	@Override
	void drawContentShade(Canvas canvas, int offset) {
		// Shades the drawer: alpha 185 when closed down to 0 when open.
		if (offset > 0) {
			edgeShadow.setBounds(0, 0, offset, getHeight());
			edgeShadow.setAlpha((int) (185 * (1.0f - (float) offset / maxOffset)));
			edgeShadow.draw(canvas);
		}
	}

	@Override
	boolean canInterceptEdge(MotionEvent ev) {
		return canIntercept(ev);
	}

	@Override
	void drawEdgeShade(Canvas canvas, int edgeSize) {
		// Dims the content as the drawer opens.
		final int width = getWidth();
		if (edgeSize > 0) {
			edgeShadow.setBounds(edgeSize, 0, width, getHeight());
			edgeShadow.setAlpha((int) (185 * ((float) edgeSize / width)));
			edgeShadow.draw(canvas);
		}
	}

	@Override
	void onTouchEnd(MotionEvent ev) {
		final int offset = offsetPixels;
		if (isDragging) {
			velocityTracker.computeCurrentVelocity(1000, maxVelocity);
			final int initialVelocity = (int) velocityTracker.getXVelocity();
			lastMotionX = ev.getX();
			// A slow release opens past half way; a fling opens to the right.
			final boolean opening = Math.abs(initialVelocity) < 500 ? offset > maxOffset / 2 : initialVelocity >= 0;
			settle(opening ? maxOffset : 0, initialVelocity, true);
		} else if (opened && ev.getX() > offset) {
			// A tap on the visible content while open closes the drawer.
			close();
		}
	}
}
