/*
 * Multi-token autocomplete field with a note-paper look. Its background drawable is held privately
 * rather than given to the superclass, and it is drawn in onDraw under the paper renderer's output
 * and the text, with state, callbacks, drawable checks and minimum size forwarded for it. Style
 * attributes set the line, margin and paper values at construction. The real left padding is a
 * base value plus marginWidth whenever a margin is drawn, and the padding and margin setters keep
 * that in step.
 */
package com.bralavo.widget.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.bralavo.pro.CommonAttributes;
import com.bralavo.pro.NoteBackgroundRenderer;
import com.bralavo.pro.NoteBackgroundRendererFactory;

public class MultiAutoCompleteNoteEditor extends MultiAutoCompleteTextView implements NoteInterface
{
	private boolean drawLine;
	private int paperColor, paperColorType;
	private int lineColor, marginColor, marginWidth, marginType;
	private boolean drawMargin, boundsChanged;
	private Drawable backgroundDrawable;
	/**
	 * Lazily created because the superclass constructor can call the overridden
	 * setBackgroundDrawable before this class's fields are set up.
	 */
	private Rect tempPaddingRect;
	private int basePaddingLeft;
	private final NoteBackgroundRenderer paperRenderer;

	public MultiAutoCompleteNoteEditor(final Context context)
	{
		this(context, null);
	}

	public MultiAutoCompleteNoteEditor(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		readStyleAttributes(context, attrs);
		paperRenderer = NoteBackgroundRendererFactory.create(this);
	}

	/**
	 * Goes to super.setPadding directly so the summed value does not replace basePaddingLeft; the
	 * other three paddings are kept.
	 */
	private void updateMarginPadding()
	{
		if (drawMargin)
			super.setPadding(basePaddingLeft + marginWidth, getPaddingTop(), getPaddingRight(), getPaddingBottom());
	}

	private void readStyleAttributes(final Context context, final AttributeSet attrs)
	{
		// setShouldDrawMargin runs while marginWidth is still 0, so the margin only reaches the
		// padding when setMarginWidth runs later.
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
		// View never holds this background, so pressed, focused and other states reach it only
		// through this call.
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
		// Measurement keeps the private background's minimum; for example, super's 20 against the
		// background's 40 gives 40.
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
		// This is the only place the callback is set, and detaching clears it, so the background
		// invalidates this view only while it is attached.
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
			// The onDraw canvas carries the scroll offset, and the translate pair cancels it so
			// the background stays over the visible area; the OR is 0 only when both offsets are
			// 0.
			final int scrollX = getScrollX(), scrollY = getScrollY();
			if (boundsChanged)
			{
				// Bounds are reset only when setFrame recorded a size or position change, or a new
				// background came.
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
		// The paper sits between the background and the text drawn by super.onDraw.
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
		// With a null background the rect stays empty and every padding becomes zero, but for a
		// margin drawn.
		if (background != null)
			background.getPadding(padding);
		// Routing through the overridden setPadding makes the background's left padding the new
		// base, with the margin width still added when drawn.
		setPadding(padding.left, padding.top, padding.right, padding.bottom);
	}

	@Override
	protected boolean setFrame(final int l, final int t, final int r, final int b)
	{
		// A move alone also counts as a change here, which resets the bounds in the next onDraw.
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
		// The given left value is stored as the base; for example, base 10 with a drawn margin of
		// 24 sets the real left padding to 34.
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
		// After the flag is stored, updateMarginPadding adds the width back when the margin is on;
		// switching it off after the example above goes from 34 back to 10.
		this.drawMargin = drawMargin;
		updateMarginPadding();
	}

	@Override
	protected boolean verifyDrawable(final Drawable who)
	{
		// Recognising the private background lets its invalidation requests redraw this view,
		// since View does not track it.
		return who == backgroundDrawable || super.verifyDrawable(who);
	}
}
