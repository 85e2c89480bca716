/*
 * Renders an editable text field over its own background drawable and a paper layer drawn by a
 * NoteBackgroundRenderer, with an optional left margin made by widening the left padding. The
 * constructor reads style attributes through the setters, then builds the renderer. setFrame and
 * setBackgroundDrawable flag the background bounds as stale, and onDraw resizes the drawable once
 * before drawing. setPadding, applyMarginPadding and setShouldDrawMargin share basePaddingLeft, so
 * the margin width is added to the left padding at most once.
 */
package com.bralavo.widget.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bralavo.pro.CommonAttributes;
import com.bralavo.pro.NoteBackgroundRenderer;
import com.bralavo.pro.NoteBackgroundRendererFactory;

public class NoteEditor extends EditText implements NoteInterface {

	/**
	 * Kept here instead of by View, so this class sets its state, bounds, callback and minimum
	 * size.
	 */
	private Drawable backgroundDrawable;

	/**
	 * Set by setFrame and setBackgroundDrawable and cleared by onDraw, so setBounds runs only
	 * after a size change or a new drawable.
	 */
	private boolean boundsDirty;

	private final NoteBackgroundRenderer paperRenderer;

	private boolean shouldDrawLine, shouldDrawMargin;
	
	private int paperColor, paperColorType, lineColor,
		marginColor, marginWidth, marginType;
	
	private Rect tempPaddingRect;
	
	/**
	 * Left padding as requested, without the margin; while the margin is drawn, the real left
	 * padding equals this plus marginWidth.
	 */
	private int basePaddingLeft;

	public NoteEditor(Context context) {
		this(context, null);
	}

	public NoteEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		readStyleAttributes(context, attrs);
		// paperRenderer is final and onDraw uses it without a null check, so each constructor path
		// must reach this line; the one-argument constructor does by chaining.
		paperRenderer = NoteBackgroundRendererFactory.create(this);
	}

	// Shifts the text past the margin by widening the left padding.
	private void applyMarginPadding() {
		if (shouldDrawMargin) {
			// Calls super to skip the override, so basePaddingLeft keeps the base value and repeated
			// calls never pile up. A base of 10 with width 30 gives 40 every time.
			super.setPadding(basePaddingLeft + marginWidth,
					getPaddingTop(),
					getPaddingRight(),
					getPaddingBottom());
		}
	}

	private void readStyleAttributes(Context context, AttributeSet attrs) {
		final CommonAttributes attributes = STYLE_ATTRS;
		// The margin flag is set before the width; at that point marginWidth is still 0, so that
		// call adds nothing, and setMarginWidth then adds the real width once, e.g. width 30 gives
		// base plus 30.
		final TypedArray typedArray = context
				.obtainStyledAttributes(attrs,
						attributes.getIndices());
		
		setShouldDrawLine(attributes.isEnabled(typedArray));
		setShouldDrawMargin(attributes.isCollapsed(typedArray));
		
		setPaperColor(attributes.getPrimaryColor(typedArray));
		setPaperColorType(attributes.getMode(typedArray));

		setLineColor(attributes.getSecondaryColor(typedArray));
		setMarginColor(attributes.getAccentColor(typedArray));
		
		setMarginWidth(attributes.getSpacing(typedArray));
		setMarginType(attributes.getLayoutMode(typedArray));
		
		// Recycled only after the last read, since the array must not be read once recycled.
		typedArray.recycle();
	}

	/**
	 * One lazily made Rect is reused across calls, so its contents hold only until the next caller
	 * overwrites them.
	 */
	private Rect getTempPaddingRect() {
		if (tempPaddingRect == null) {
			tempPaddingRect = new Rect();
		}
		return tempPaddingRect;
	}
	
	@Override
	protected void drawableStateChanged() {
		final Drawable background = this.backgroundDrawable;
		if (background != null && background.isStateful()) {
			// Copies the view state, such as pressed or focused, to the drawable so a stateful
			// background matches the view.
			background.setState(getDrawableState());
		}
		super.drawableStateChanged();
	}

	public int getLineColor() {
		return lineColor;
	}
	
	public int getMarginColor() {
		return marginColor;
	}
	
	public int getMarginType() {
		return marginType;
	}
	
	public int getMarginWidth() {
		return marginWidth;
	}

	public int getPaperColor() {
		return paperColor;
	}

	public int getPaperColorType() {
		return paperColorType;
	}

	public boolean getShouldDrawLine() {
		return shouldDrawLine;
	}

	public boolean getShouldDrawMargin() {
		return shouldDrawMargin;
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		int suggested = super.getSuggestedMinimumHeight();

		final Drawable dr = backgroundDrawable;
		if (dr != null) {
			// The drawable can raise the floor: a super minimum of 0 with a drawable minimum of 48
			// gives 48.
			suggested = Math.max(suggested, dr.getMinimumHeight());
		}

		return suggested;
	}

	@Override
	protected int getSuggestedMinimumWidth() {
		int suggested = super.getSuggestedMinimumWidth();

		final Drawable dr = backgroundDrawable;
		if (dr != null) {
			suggested = Math.max(suggested, dr.getMinimumWidth());
		}

		return suggested;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (backgroundDrawable != null) {
			// The callback lets an animated or changing drawable ask this view to redraw; it is
			// cleared on detach so the drawable stops referring to the view.
			backgroundDrawable.setCallback(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (backgroundDrawable != null) {
			backgroundDrawable.setCallback(null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (backgroundDrawable != null) {
			final int scrollX = getScrollX();
			final int scrollY = getScrollY();

			// Bounds are refreshed only after setFrame has seen the frame change, or a new background.
			if (boundsDirty) {
				backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
				boundsDirty = false;
			}

			// The OR is zero only when both offsets are zero, so the translation is skipped for an
			// unscrolled view. Otherwise the canvas arrives shifted by the scroll, and moving it
			// back by scrollX and scrollY keeps the background over the visible area; the reverse
			// translate restores the scrolled coordinates for what follows.
			if ((scrollX | scrollY) == 0) {
				backgroundDrawable.draw(canvas);
			} else {
				canvas.translate(scrollX, scrollY);
				backgroundDrawable.draw(canvas);
				canvas.translate(-scrollX, -scrollY);
			}
		}

		// Layers go background, then paper, then the text from super, so text stays on top.
		paperRenderer.draw(canvas);

		super.onDraw(canvas);
	}

	/**
	 * Overrides the View method without calling it, so only this class keeps, sizes and draws the
	 * drawable. Its padding replaces all four values, and null sets them to zero; a margin drawn is
	 * added on the left.
	 */
	public void setBackgroundDrawable(Drawable background) {
		// Releases the old drawable's callback so it can no longer invalidate this view.
		if (this.backgroundDrawable != null) {
			this.backgroundDrawable.setCallback(null);
		}

		this.backgroundDrawable = background;
		// sized on the next draw, even when the frame does not change again
		boundsDirty = true;

		final Rect padding = getTempPaddingRect();
		// Emptied first so a null background yields zero on all sides; otherwise getPadding writes
		// the drawable's padding into it.
		padding.setEmpty();

		if (background != null) {
			background.getPadding(padding);
		}

		// Goes through the overridden setPadding, so the base is recorded and the margin added: a
		// drawable left padding of 12 with margin 30 shown gives 42, with basePaddingLeft 12.
		setPadding(padding.left, padding.top, padding.right, padding.bottom);
	}

	@Override
	protected boolean setFrame(int left, int top, int right, int bottom) {
		// Only a real change flags the bounds; a layout pass that keeps the same frame leaves them
		// as they are.
		if (left != getLeft() || right != getRight() || top != getTop()
				|| bottom != getBottom()) {
			boundsDirty = true;
		}
		return super.setFrame(left, top, right, bottom);
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
	
	public void setMarginColor(int marginColor) {
		this.marginColor = marginColor;
	}
	
	public void setMarginType(int marginType) {
		this.marginType = marginType;
	}
	
	public void setMarginWidth(int marginWidth) {
		this.marginWidth = marginWidth;
		// Takes effect at once only while the margin is drawn; otherwise the width waits until
		// setShouldDrawMargin(true).
		applyMarginPadding();
	}
	
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Recorded before the margin is added, so turning the margin off later returns to exactly
		// this value.
		basePaddingLeft = left;
		super.setPadding(shouldDrawMargin ? left + marginWidth : left, top, right, bottom);
	}
	
	public void setPaperColor(int paperColor) {
		this.paperColor = paperColor;
	}

	public void setPaperColorType(int paperColorType) {
		this.paperColorType = paperColorType;
	}

	public void setShouldDrawLine(boolean shouldDrawLine) {
		this.shouldDrawLine = shouldDrawLine;
	}

	public void setShouldDrawMargin(boolean shouldDrawMargin) {
		// Only the on-to-off change resets the padding; off-to-on and on-to-on both go through
		// applyMarginPadding, which sets the same value again.
		if (this.shouldDrawMargin && !shouldDrawMargin) {
			// the margin goes, so the text goes back to the base padding
			super.setPadding(basePaddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		}
		this.shouldDrawMargin = shouldDrawMargin;
		applyMarginPadding();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// True for the held drawable so the view honours its invalidate requests; other drawables
		// go to View's own check.
		return who == backgroundDrawable || super.verifyDrawable(who);
	}

}
