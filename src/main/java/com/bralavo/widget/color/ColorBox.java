/*
 * Draws a color swatch in three layers: a border rectangle filling the padded area, then a
 * checkerboard inset by the border width, then the color painted over the checkerboard, so a
 * translucent color lets the pattern show through. Attribute values read in the constructor set
 * the color, border color and border width. onSizeChanged computes the padded bounds, then the
 * inset area and checkerboard through layoutInner; setBorderWidth redoes the inset once bounds
 * exist. Each setter invalidates the view so the next onDraw uses the new value.
 */
package com.bralavo.widget.color;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralavo.pro.ShadowAttributes;
import com.bralavo.pro.LibraryManager;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.CheckerboardDrawable;
import com.bralavo.pro.EventTracker;

/**
 * Represents a color, drawn with an optional border over a checkerboard.
 */
public class ColorBox extends View
{
	/**
	 * Static, so one value is shared by every ColorBox and is reset from DisplayUtils by each
	 * constructor; only the checker cell size uses it.
	 */
	private static float density = 1;
	private int color;
	private int borderColor;
	private float borderWidth;
	private Paint borderPaint;
	private Paint fillPaint;
	private RectF bounds;
	private RectF innerBounds;
	private CheckerboardDrawable swatchDrawable;
	private final EventTracker renderHelper = LibraryManager.getServices();
	
	public ColorBox(Context context)
	{
		this(context, null);
	}

	public ColorBox(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ColorBox(Context context, AttributeSet attributes, int defStyle)
	{
		super(context, attributes, defStyle);
		initAttributes(context, attributes, defStyle);
	}

	/**
	 * Insets the swatch by borderWidth on every side. For example, bounds 0,0,100,50 with
	 * borderWidth 2 give 2,2,98,48. Checker cells are 5 * density pixels, so 10 px at density 2.
	 * Both are rebuilt on every size change, and on a border width set once laid out.
	 */
	private void layoutInner()
	{
		innerBounds = new RectF(
				bounds.left + borderWidth, 
				bounds.top + borderWidth, 
				bounds.right - borderWidth,
				bounds.bottom - borderWidth);
		swatchDrawable = new CheckerboardDrawable((int) ( 5 * density));
		swatchDrawable.setBounds(Math.round(innerBounds.left),
				Math.round(innerBounds.top), Math.round(innerBounds.right),
				Math.round(innerBounds.bottom));
	}

	private void initAttributes(Context context, AttributeSet attrs,
			int defStyle)
	{
		borderPaint = new Paint();
		fillPaint = new Paint();
		density = DisplayUtils.getDensity();
		ShadowAttributes managerAttributes = 
			InstanceCache.getInstance(ShadowAttributes.class);
		
		TypedArray arrTypedAttrs = context.obtainStyledAttributes(attrs, 
				managerAttributes.getIndices(), defStyle, 0);

		// Initialize the state
		setColor(managerAttributes.getShadowColor(arrTypedAttrs));

		setBorderColor(managerAttributes.getFillColor(arrTypedAttrs));

		setBorderWidth(managerAttributes.getStrokeWidth(arrTypedAttrs));
		arrTypedAttrs.recycle();
	}

	public int getBorderColor()
	{
		return borderColor;
	}

	public float getBorderWidth()
	{
		return borderWidth;
	}

	public int getColor()
	{
		return color;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		RectF rect = innerBounds;

		// The border is the whole bounds rectangle; the checkerboard and fill drawn after it cover
		// all but an edge of borderWidth. A width of 0 or less skips the border.
		if (borderWidth > 0)
		{
			borderPaint.setColor(borderColor);
			canvas.drawRect(bounds, borderPaint);
		}
		// Null until the first size change has run layoutInner.
		if (swatchDrawable != null) swatchDrawable.draw(canvas);
		fillPaint.setColor(color);
		renderHelper.track();
		canvas.drawRect(rect, fillPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Takes the offered sizes as they are, whatever the measure mode, so under wrap_content
		// the box fills all the space offered.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Setup the borders
		bounds = new RectF();
		// Padding is subtracted here: a 100x50 view with padding 4 on every side gives bounds
		// 4,4,96,46.
		bounds.left = getPaddingLeft();
		bounds.right = w - getPaddingRight();
		bounds.top = getPaddingTop();
		bounds.bottom = h - getPaddingBottom();

		layoutInner();
	}

	public void setBorderColor(int color)
	{
		borderColor = color;
		invalidate();
	}

	public void setBorderWidth(float width)
	{
		borderWidth = width;
		// Before the first layout, bounds is null, so the inset waits for onSizeChanged.
		if (bounds != null) layoutInner();
		invalidate();
	}

	public void setColor(int color)
	{
		this.color = color;
		invalidate();
	}
}
