package com.bralavo.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A callout: a base drawable with an arrow on one side. The base fills the bounds less the arrow's
 * depth on that side, and the arrow is centred on arrowOffset along the side (from its left or top
 * edge).
 */
public class CalloutDrawable extends Drawable {

	public enum ArrowSide {
		LEFT, TOP, RIGHT, BOTTOM
	}

	private final Drawable base;
	private final Drawable[] arrows;
	private final Rect contentOffsets;
	private final boolean hasBaseColorOverlay;
	private final Rect rect = new Rect();
	private ArrowSide arrowSide = ArrowSide.TOP;
	private int arrowOffset;

	/**
	 * @param hasBaseColorOverlay true draws the base over the arrow, so the base's colour covers
	 *            the seam between them.
	 */
	public CalloutDrawable(Context context, int baseRes, int leftArrow, int topArrow, int rightArrow,
			int bottomArrow, Rect contentOffsets, boolean hasBaseColorOverlay) {
		base = context.getResources().getDrawable(baseRes);
		arrows = new Drawable[] { context.getResources().getDrawable(leftArrow),
				context.getResources().getDrawable(topArrow),
				context.getResources().getDrawable(rightArrow),
				context.getResources().getDrawable(bottomArrow) };
		this.contentOffsets = contentOffsets;
		this.hasBaseColorOverlay = hasBaseColorOverlay;
	}

	public ArrowSide getArrowSide() {
		return arrowSide;
	}

	public void setArrowSide(ArrowSide side) {
		arrowSide = side;
		invalidateSelf();
	}

	public int getArrowOffset() {
		return arrowOffset;
	}

	public void setArrowOffset(int offset) {
		arrowOffset = offset;
		invalidateSelf();
	}

	private Drawable getArrow() {
		return arrows[arrowSide.ordinal()];
	}

	/** The arrow's depth: its width on the left or right side, its height on the top or bottom. */
	private int getArrowDepth() {
		final Drawable arrow = getArrow();
		return arrowSide == ArrowSide.LEFT || arrowSide == ArrowSide.RIGHT ? arrow.getIntrinsicWidth()
				: arrow.getIntrinsicHeight();
	}

	@Override
	public boolean getPadding(Rect padding) {
		padding.set(contentOffsets);
		final int depth = getArrowDepth();
		switch (arrowSide) {
		case LEFT: padding.left += depth; break;
		case TOP: padding.top += depth; break;
		case RIGHT: padding.right += depth; break;
		case BOTTOM: padding.bottom += depth; break;
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		final Rect b = getBounds();
		final Drawable arrow = getArrow();
		final int depth = getArrowDepth();
		final int w = arrow.getIntrinsicWidth(), h = arrow.getIntrinsicHeight();
		rect.set(b);
		switch (arrowSide) {
		case LEFT: rect.left += depth; break;
		case TOP: rect.top += depth; break;
		case RIGHT: rect.right -= depth; break;
		case BOTTOM: rect.bottom -= depth; break;
		}
		base.setBounds(rect);
		// The arrow is kept within the side it sits on.
		if (arrowSide == ArrowSide.LEFT || arrowSide == ArrowSide.RIGHT) {
			final int top = Math.max(b.top, Math.min(b.top + arrowOffset - h / 2, b.bottom - h));
			final int left = arrowSide == ArrowSide.LEFT ? b.left : b.right - w;
			arrow.setBounds(left, top, left + w, top + h);
		} else {
			final int left = Math.max(b.left, Math.min(b.left + arrowOffset - w / 2, b.right - w));
			final int top = arrowSide == ArrowSide.TOP ? b.top : b.bottom - h;
			arrow.setBounds(left, top, left + w, top + h);
		}
		if (hasBaseColorOverlay) {
			arrow.draw(canvas);
			base.draw(canvas);
		} else {
			base.draw(canvas);
			arrow.draw(canvas);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		base.setAlpha(alpha);
		for (Drawable arrow : arrows)
			arrow.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		base.setColorFilter(cf);
		for (Drawable arrow : arrows)
			arrow.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
