/*
 * Renders non-editable text over its own background drawable and a paper layer drawn by a
 * NoteBackgroundRenderer, with an optional left margin made by widening the left padding, using
 * the same logic as NoteEditor. Construction runs the attribute setters before creating the
 * renderer. setFrame and setBackgroundDrawable mark the background bounds stale for onDraw to
 * refresh, and setPadding, applyMarginPadding and setShouldDrawMargin share basePaddingLeft so the
 * margin is counted once.
 */
package com.bralavo.widget.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralavo.pro.CommonAttributes;
import com.bralavo.pro.NoteBackgroundRenderer;
import com.bralavo.pro.NoteBackgroundRendererFactory;

public class NoteView extends TextView implements NoteInterface {

	/**
	 * Owned by this class rather than View, which is why state, bounds, callback and minimum size
	 * are handled here.
	 */
	private Drawable backgroundDrawable;

	/**
	 * Raised by setFrame and setBackgroundDrawable, lowered by onDraw after setBounds, so resizing
	 * happens only when needed.
	 */
	private boolean boundsDirty;

	private final NoteBackgroundRenderer paperRenderer;

	private boolean shouldDrawLine, shouldDrawMargin;
	
	private int paperColor, paperColorType, lineColor,
		marginColor, marginWidth, marginType;
	
	private Rect tempPaddingRect;
	
	/**
	 * Requested left padding without the margin; with the margin drawn the applied left padding is
	 * this plus marginWidth.
	 */
	private int basePaddingLeft;

	public NoteView(Context context) {
		this(context, null);
	}

	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readStyleAttributes(context, attrs);
		// Must be assigned in every constructor path because onDraw calls it unguarded; the
		// one-argument constructor chains here.
		paperRenderer = NoteBackgroundRendererFactory.create(this);
	}

	// Shifts the text past the margin by widening the left padding.
	private void applyMarginPadding() {
		if (shouldDrawMargin) {
			// Goes to super so basePaddingLeft stays at its base and the margin is added once. A base
			// of 8 with width 24 yields 32 however often this runs.
			super.setPadding(basePaddingLeft + marginWidth,
					getPaddingTop(),
					getPaddingRight(),
					getPaddingBottom());
		}
	}

	private void readStyleAttributes(Context context, AttributeSet attrs) {
		final CommonAttributes attributes = STYLE_ATTRS;
		final TypedArray typedArray = context
				.obtainStyledAttributes(attrs,
						attributes.getIndices());
		
		setShouldDrawLine(attributes.isEnabled(typedArray));
		// With marginWidth still 0 here the margin call adds nothing; setMarginWidth below applies
		// the width once, e.g. 24 gives base plus 24.
		setShouldDrawMargin(attributes.isCollapsed(typedArray));
		
		setPaperColor(attributes.getPrimaryColor(typedArray));
		setPaperColorType(attributes.getMode(typedArray));

		setLineColor(attributes.getSecondaryColor(typedArray));
		setMarginColor(attributes.getAccentColor(typedArray));
		
		setMarginWidth(attributes.getSpacing(typedArray));
		setMarginType(attributes.getLayoutMode(typedArray));
		
		// Every read is done first, as a recycled array must not be read.
		typedArray.recycle();
	}

	/**
	 * The same Rect is handed out each time, so a caller's values last only until the next call.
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
			// Keeps a stateful background in step with the view's drawable state, such as focused
			// or pressed.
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
			// A drawable minimum can only raise the result: super 20 and drawable 36 give 36.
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
			// Registered only while attached, so the drawable can trigger redraws then and holds
			// no reference after detach.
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

			// Bounds are only recomputed once setFrame or a new background has flagged them.
			if (boundsDirty) {
				backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
				boundsDirty = false;
			}

			// Zero only when neither axis is scrolled; otherwise shifting by the scroll undoes the
			// canvas's scroll offset so the background stays over the visible area, and the
			// reverse shift restores it for the paper and text.
			if ((scrollX | scrollY) == 0) {
				backgroundDrawable.draw(canvas);
			} else {
				canvas.translate(scrollX, scrollY);
				backgroundDrawable.draw(canvas);
				canvas.translate(-scrollX, -scrollY);
			}
		}

		// Paper goes over the background and under the text drawn by super.
		paperRenderer.draw(canvas);

		super.onDraw(canvas);
	}

	/**
	 * Replaces the View method without calling super, so this class owns the drawable. Its padding
	 * overwrites all four sides, and null means zero padding; a margin drawn is added on the left.
	 */
	public void setBackgroundDrawable(Drawable background) {
		// Detaches the outgoing drawable so it stops invalidating this view.
		if (this.backgroundDrawable != null) {
			this.backgroundDrawable.setCallback(null);
		}

		this.backgroundDrawable = background;
		// sized on the next draw, even when the frame does not change again
		boundsDirty = true;

		final Rect padding = getTempPaddingRect();
		// Clearing first means null gives zero padding; a drawable fills in its own values
		// instead.
		padding.setEmpty();

		if (background != null) {
			background.getPadding(padding);
		}

		// Routed through the overridden setPadding: drawable left 8 with margin 24 shown gives 32
		// and records 8 as base.
		setPadding(padding.left, padding.top, padding.right, padding.bottom);
	}

	@Override
	protected boolean setFrame(int left, int top, int right, int bottom) {
		// Unchanged frames skip the flag, keeping the current bounds.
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
		// Applied now only if the margin is drawn; otherwise held until the margin is turned on.
		applyMarginPadding();
	}
	
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Saving the unmargined value lets a later margin toggle restore it.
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
		// Only switching from on to off restores the base; every other case reapplies base plus
		// width when the margin is on.
		if (this.shouldDrawMargin && !shouldDrawMargin) {
			// the margin goes, so the text goes back to the base padding
			super.setPadding(basePaddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		}
		this.shouldDrawMargin = shouldDrawMargin;
		applyMarginPadding();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Accepts the held drawable so its invalidations reach this view.
		return who == backgroundDrawable || super.verifyDrawable(who);
	}

}
