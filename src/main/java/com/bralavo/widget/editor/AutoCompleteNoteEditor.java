/*
 * Autocomplete text field that paints a note-paper look. It keeps its background drawable to
 * itself instead of passing it to the superclass, draws it in onDraw under the paper renderer's
 * output and the text, and forwards state, callbacks, drawable checks and minimum size for it. The
 * left padding is held as a base value plus marginWidth while a margin is drawn, and setPadding,
 * setMarginWidth and setShouldDrawMargin keep that sum in step.
 */
package com.bralavo.widget.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.bralavo.pro.CommonAttributes;
import com.bralavo.pro.NoteBackgroundRenderer;
import com.bralavo.pro.NoteBackgroundRendererFactory;

public class AutoCompleteNoteEditor extends AutoCompleteTextView implements NoteInterface
{
	private boolean drawLine;
	private int paperColor, paperColorType;
	private int lineColor, marginColor, marginWidth, marginType;
	private boolean drawMargin, boundsChanged;
	private Drawable backgroundDrawable;
	/**
	 * Created lazily because setBackgroundDrawable can run from the superclass constructor, before
	 * this class's own fields are initialised.
	 */
	private Rect tempPaddingRect;
	private int basePaddingLeft;
	private final NoteBackgroundRenderer paperRenderer;

	public AutoCompleteNoteEditor(final Context context)
	{
		this(context, null);
	}

	public AutoCompleteNoteEditor(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		readStyleAttributes(context, attrs);
		paperRenderer = NoteBackgroundRendererFactory.create(this);
	}

	/**
	 * Calls super.setPadding so that basePaddingLeft keeps the base value and is not overwritten
	 * with the sum; top, right and bottom stay as they are.
	 */
	private void updateMarginPadding()
	{
		if (drawMargin)
			super.setPadding(basePaddingLeft + marginWidth, getPaddingTop(), getPaddingRight(), getPaddingBottom());
	}

	private void readStyleAttributes(final Context context, final AttributeSet attrs)
	{
		// Order matters: setShouldDrawMargin runs while marginWidth is still 0, and the later
		// setMarginWidth applies the real width to the padding.
		final CommonAttributes attributes = STYLE_ATTRS;
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, attributes.getIndices());
		setShouldDrawLine(attributes.isEnabled(typedArray));
		setShouldDrawMargin(attributes.isCollapsed(typedArray));
		setPaperColor(attributes.getPrimaryColor(typedArray));
		setPaperColorType(attributes.getMode(typedArray));
		setLineColor(attributes.getSecondaryColor(typedArray));
		setMarginColor(attributes.getAccentColor(typedArray));
		setMarginWidth(attributes.getSpacing(typedArray));
		setMarginType(attributes.getLayoutMode(typedArray));
		typedArray.recycle();
	}

	private Rect getTempPaddingRect()
	{
		if (tempPaddingRect == null)
			tempPaddingRect = new Rect();
		return tempPaddingRect;
	}

	@Override
	protected void drawableStateChanged()
	{
		// The background is never handed to View, so without this forwarding its drawable state
		// would not follow pressed or focused changes.
		final Drawable d = backgroundDrawable;
		if (d != null && (d.isStateful()))
			d.setState(getDrawableState());
		super.drawableStateChanged();
	}

	@Override
	public int getLineColor()
	{
		return lineColor;
	}

	@Override
	public int getMarginColor()
	{
		return marginColor;
	}

	@Override
	public int getMarginType()
	{
		return marginType;
	}

	@Override
	public int getMarginWidth()
	{
		return marginWidth;
	}

	@Override
	public int getPaperColor()
	{
		return paperColor;
	}

	@Override
	public int getPaperColorType()
	{
		return paperColorType;
	}

	@Override
	public boolean getShouldDrawLine()
	{
		return drawLine;
	}

	@Override
	public boolean getShouldDrawMargin()
	{
		return drawMargin;
	}

	@Override
	protected int getSuggestedMinimumHeight()
	{
		// Keeps the private background's minimum in measurement; for example, 0 from super and 48
		// from the background gives 48.
		int suggestedMinHeight = super.getSuggestedMinimumHeight();
		if (backgroundDrawable != null)
		{
			final int bgMinHeight = backgroundDrawable.getMinimumHeight();
			if (suggestedMinHeight < bgMinHeight)
				suggestedMinHeight = bgMinHeight;
		}
		return suggestedMinHeight;
	}

	@Override
	protected int getSuggestedMinimumWidth()
	{
		int suggestedMinWidth = super.getSuggestedMinimumWidth();
		if (backgroundDrawable != null)
		{
			final int bgMinWidth = backgroundDrawable.getMinimumWidth();
			if (suggestedMinWidth < bgMinWidth)
				suggestedMinWidth = bgMinWidth;
		}
		return suggestedMinWidth;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The callback is set only here and cleared on detach, so the background can invalidate
		// this view only while it is attached.
		final Drawable background = backgroundDrawable;
		if (background != null)
			background.setCallback(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		final Drawable background = backgroundDrawable;
		if (background != null)
			background.setCallback(null);
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		final Drawable background = backgroundDrawable;
		if (background != null)
		{
			// The canvas in onDraw is offset by the scroll position, and translating by it and
			// back keeps the background over the visible area; (scrollX | scrollY) is 0 only when
			// both are 0.
			final int scrollX = getScrollX(), scrollY = getScrollY();
			if (boundsChanged)
			{
				// Bounds are reset only after setFrame saw a change, or a new background came.
				background.setBounds(0, 0, getWidth(), getHeight());
				boundsChanged = false;
			}
			if ((scrollX | scrollY) == 0)
				background.draw(canvas);
			else
			{
				canvas.translate(scrollX, scrollY);
				background.draw(canvas);
				canvas.translate(-scrollX, -scrollY);
			}
		}
		// The paper is drawn after the background and before super.onDraw, so the text lies on top
		// of it.
		paperRenderer.draw(canvas);
		super.onDraw(canvas);
	}

	@Override
	public void setBackgroundDrawable(final Drawable background)
	{
		if (backgroundDrawable != null)
			backgroundDrawable.setCallback(null);
		backgroundDrawable = background;
		// sized on the next draw, even when the frame does not change again
		boundsChanged = true;
		final Rect padding = getTempPaddingRect();
		padding.setEmpty();
		// A null background leaves the rect empty, so all four paddings become zero, but for a
		// margin drawn.
		if (background != null)
			background.getPadding(padding);
		// The background's padding goes through the overridden setPadding, so its left value
		// becomes the new base and the margin width is added on top.
		setPadding(padding.left, padding.top, padding.right, padding.bottom);
	}

	@Override
	protected boolean setFrame(final int l, final int t, final int r, final int b)
	{
		// Any change of edge, including a move without a resize, marks the bounds for resetting in
		// the next onDraw.
		if (l != getLeft() || r != getRight() || t != getTop() || b != getBottom())
			boundsChanged = true;
		return super.setFrame(l, t, r, b);
	}

	@Override
	public void setLineColor(final int lineColor)
	{
		this.lineColor = lineColor;
	}

	@Override
	public void setMarginColor(final int marginColor)
	{
		this.marginColor = marginColor;
	}

	@Override
	public void setMarginType(final int marginType)
	{
		this.marginType = marginType;
	}

	@Override
	public void setMarginWidth(final int marginWidth)
	{
		this.marginWidth = marginWidth;
		updateMarginPadding();
	}

	@Override
	public void setPadding(final int left, final int top, final int right, final int bottom)
	{
		basePaddingLeft = left;
		super.setPadding(drawMargin ? left + marginWidth : left, top, right, bottom);
	}

	@Override
	public void setPaperColor(final int paperColor)
	{
		this.paperColor = paperColor;
	}

	@Override
	public void setPaperColorType(final int paperColorType)
	{
		this.paperColorType = paperColorType;
	}

	@Override
	public void setShouldDrawLine(final boolean drawLine)
	{
		this.drawLine = drawLine;
	}

	@Override
	public void setShouldDrawMargin(final boolean drawMargin)
	{
		// the margin goes, so the text goes back to the base padding
		if (this.drawMargin && !drawMargin)
			super.setPadding(basePaddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		this.drawMargin = drawMargin;
		// When the margin is on, the width is added back here; turning it off after the example
		// above returns the left padding from 32 to 12.
		updateMarginPadding();
	}

	@Override
	protected boolean verifyDrawable(final Drawable who)
	{
		// Claiming the private background lets its invalidation requests redraw this view, since
		// View does not know this drawable.
		return who == backgroundDrawable || super.verifyDrawable(who);
	}
}
