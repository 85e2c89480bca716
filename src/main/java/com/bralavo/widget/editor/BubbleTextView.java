/*
 * Text view that can paint a rounded bubble or a tinted drawable behind its text. At construction
 * it reads the bubble switch, colour and drawable from style attributes. It then takes the view's
 * own background away from View and draws it itself in draw, beneath the bubble and the text. The
 * bubble box is computed on each draw from the text layout's widest line extent plus
 * density-scaled insets, and a bubble drawable, when set, replaces the round rect painted in
 * bubblePaint's colour.
 */
package com.bralavo.widget.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralavo.pro.StateAttributes;
import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.EventTracker;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.LibraryManager;
import com.bralavo.pro.TintDrawable;

public class BubbleTextView extends TextView
{
	private boolean boundsChanged, drawBubble;
	private Drawable backgroundDrawable;
	private TintDrawable bubbleDrawable;
	private float bubbleRadius, bubbleHorizontalInset, bubbleVerticalInset;
	private final EventTracker bubbleRenderer = LibraryManager.getServices();
	private final RectF bubbleRect = new RectF();
	private final Rect paddingRect = new Rect();
	private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BubbleTextView(final Context context)
	{
		this(context, null);
	}

	public BubbleTextView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public BubbleTextView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		final StateAttributes attributes = InstanceCache.getInstance(StateAttributes.class);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, attributes.getIndices(), defStyle, 0);
		setDrawBubble(attributes.isEnabled(typedArray));
		// setBubbleColor runs before the drawable exists, so at this point it sets only the paint
		// colour, and the check below tints the drawable afterwards.
		setBubbleColor(attributes.getColor(typedArray));
		setBubbleDrawable(attributes.getDrawable(typedArray));
		// A colour given in the layout (StateAttributes' key 1001) then tints the drawable too.
		if (bubbleDrawable != null && typedArray.hasValue(attributes.getIndex(1001)))
			bubbleDrawable.setTintColor(bubblePaint.getColor());
		typedArray.recycle();
		initBubble();
	}

	private void initBubble()
	{
		setFocusable(true);
		// The background moves into backgroundDrawable and is removed from View, so super.draw
		// paints none and this class draws it under the bubble.
		backgroundDrawable = getBackground();
		setBackgroundDrawable(null);
		final float density = DisplayUtils.getDensity();
		// Sizes are dp scaled by density; at density 2 the corner radius is 16 px, each side inset
		// 10 px and the top and bottom insets 2 px.
		bubbleRadius = 8 * density;
		bubbleHorizontalInset = 5 * density;
		bubbleVerticalInset = 1 * density;
	}

	private void setBubbleDrawable(final Drawable newDrawable)
	{
		if (bubbleDrawable != null)
			bubbleDrawable.setCallback(null);
		Drawable drawable = newDrawable;
		if (drawable != null)
		{
			// Any other drawable is wrapped in a TintDrawable with a transparent tint, so the
			// field can hold it and it can take a tint colour later.
			if (!(drawable instanceof TintDrawable))
				drawable = new TintDrawable(drawable, Color.TRANSPARENT);
			drawable.setCallback(this);
		}
		bubbleDrawable = (TintDrawable)drawable;
	}

	@Override
	public void draw(final Canvas canvas)
	{
		final Drawable background = backgroundDrawable;
		if (background != null)
		{
			final int scrollX = getScrollX(), scrollY = getScrollY();
			if (boundsChanged)
			{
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
		bubbleRenderer.track();
		final TintDrawable bubble = bubbleDrawable;
		// A bubble is drawn only when it is enabled and there is something to show: a
		// non-transparent paint colour or a drawable.
		if (drawBubble && (bubblePaint.getColor() != Color.TRANSPARENT || bubble != null))
		{
			final Layout layout = getLayout();
			final RectF rect = bubbleRect;
			final int left = getCompoundPaddingLeft(), top = getExtendedPaddingTop(), lineCount = layout.getLineCount(), lastLineIndex = lineCount - 1;
			// The loop finds the leftmost line start and the rightmost line end over all lines, so
			// the bubble covers the widest line of multi-line text.
			float contentLineLeft = layout.getLineLeft(0), contentLineRight = layout.getLineRight(0);
			for (int i = 1; i < lineCount; i++)
			{
				final float next = layout.getLineLeft(i);
				if (next < contentLineLeft)
					contentLineLeft = next;
				final float nextRight = layout.getLineRight(i);
				if (nextRight > contentLineRight)
					contentLineRight = nextRight;
			}
			// Example at density 2 with compound left padding 8 and line extents 0 to 100: left =
			// 8 + 0 - 10 = -2 and right = min(118, scrollX + width), clamped to the visible right
			// edge before any nine-patch padding is added; the top and bottom run from the first
			// line's top to the last line's bottom, widened by 2 px each.
			rect.set(left + contentLineLeft - bubbleHorizontalInset, top + layout.getLineTop(0) - bubbleVerticalInset, Math.min(left + contentLineRight + bubbleHorizontalInset, getScrollX() + getWidth()), top + layout.getLineBottom(lastLineIndex) + bubbleVerticalInset);
			if (bubble != null)
			{
				final Drawable wrapped = bubble.getWrappedDrawable();
				final Rect bgPadding = paddingRect;
				bgPadding.setEmpty();
				// A nine-patch reports its content padding, and growing the rect by it puts the
				// text inside the patch's content area rather than under its border.
				if (wrapped instanceof NinePatchDrawable && ((NinePatchDrawable)wrapped).getPadding(bgPadding))
				{
					rect.left -= bgPadding.left;
					rect.top -= bgPadding.top;
					rect.right += bgPadding.right;
					rect.bottom += bgPadding.bottom;
				}
				bubble.setBounds((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
				bubble.draw(canvas);
			}
			else
				canvas.drawRoundRect(rect, bubbleRadius, bubbleRadius, bubblePaint);
		}
		// super.draw comes last so the text is painted over the background and the bubble.
		super.draw(canvas);
	}

	@Override
	protected void drawableStateChanged()
	{
		final int[] state = getDrawableState();
		final Drawable background = backgroundDrawable;
		if (background != null && (background.isStateful()))
			background.setState(state);
		final Drawable bubble = bubbleDrawable;
		if (bubble != null && (bubble.isStateful()))
			bubble.setState(state);
		super.drawableStateChanged();
	}

	public boolean getDrawBubble()
	{
		return drawBubble;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		final Drawable background = backgroundDrawable;
		if (background != null)
			background.setCallback(this);
		final TintDrawable bubble = bubbleDrawable;
		if (bubble != null)
			bubble.setCallback(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		final Drawable background = backgroundDrawable;
		if (background != null)
			background.setCallback(null);
		final TintDrawable bubble = bubbleDrawable;
		if (bubble != null)
			bubble.setCallback(null);
	}

	/**
	 * Sets the fill of the round rect and, once a drawable exists, its tint; invalidate redraws
	 * the view in the new colour.
	 */
	public void setBubbleColor(final int bubbleColor)
	{
		bubblePaint.setColor(bubbleColor);
		if (bubbleDrawable != null)
			bubbleDrawable.setTintColor(bubbleColor);
		invalidate();
	}

	public void setDrawBubble(final boolean drawBubble)
	{
		this.drawBubble = drawBubble;
	}

	@Override
	protected boolean setFrame(final int l, final int t, final int r, final int b)
	{
		// Any change of edge marks the background for resizing to the new width and height on the
		// next draw.
		if (getLeft() != l || getRight() != r || getTop() != t || getBottom() != b)
			boundsChanged = true;
		return super.setFrame(l, t, r, b);
	}

	@Override
	protected boolean verifyDrawable(final Drawable who)
	{
		return who == backgroundDrawable || who == bubbleDrawable || super.verifyDrawable(who);
	}
}
