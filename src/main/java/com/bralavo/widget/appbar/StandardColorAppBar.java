/*
 * Tints an app bar's background and separator with one color. The background is a vertical
 * gradient of a fixed gray, brightened at the top and darkened at the bottom by shadeAmount,
 * wrapped in a TintDrawable. setTintColor pushes the color to that background and to the
 * separator. Outside calls that set a background drawable or resource are ignored, and
 * setBackgroundColor only changes the tint, so the background stays a TintDrawable.
 */
package com.bralavo.widget.appbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.bralavo.pro.HighlightAttributes;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.ViewHelper;
import com.bralavo.pro.ColorUtils;
import com.bralavo.pro.TintDrawable;

public class StandardColorAppBar extends StandardAppBar
{
	/**
	 * Last tint applied; setSeparatorDrawable reads it so a separator set later gets the same
	 * tint.
	 */
	private int tintColor = 0;
	private float shadeAmount;
	
	public StandardColorAppBar (Context context)
	{
		this(context, null);
	}
	
	public StandardColorAppBar(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		HighlightAttributes styleables = InstanceCache.getInstance(HighlightAttributes.class);
		
		TypedArray arrTypedAttrs = context
				.obtainStyledAttributes(attributes, styleables.getIndices());
		
		shadeAmount = styleables.getAlpha(arrTypedAttrs);
		// Built before setTintColor below, so the tint reaches the new background.
		updateBackground();
		/*
		 * Setup the Tint color
		 */
		setTintColor(styleables.getTintColor(arrTypedAttrs));
		arrTypedAttrs.recycle();
	}
	
	private void updateBackground()
	{
		int[] arrColors = new int[] {
			ColorUtils.brightenColor(0xffaaaaaa, shadeAmount),
			0xffaaaaaa,
			ColorUtils.darkenColor(0xffaaaaaa, shadeAmount)
		};
		TintDrawable tintDrawable = new TintDrawable(new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				arrColors), 0xffffffff);
		tintDrawable.setBounds(0, 0, getWidth(), getHeight());
		// Goes to the superclass directly because this class's own setBackgroundDrawable is a
		// no-op, so only this method can replace the background.
		super.setBackgroundDrawable(tintDrawable);
	}
	
	public void setBackgroundColor (int color)
	{
		// Changes the tint
		setTintColor(color);
	}
	
	public void setBackgroundColor (int color, float shade)
	{
		// The gradient is rebuilt only when the shade changes; the tint is applied either way.
		if (shade != shadeAmount)
		{
			shadeAmount = shade;
			updateBackground();
		}
		
		setBackgroundColor(color);
	}
	
	public void setBackgroundDrawable (Drawable d)
	{
		// No-op.
	}
	
	public void setBackgroundResource (int res)
	{
		// No-op.
	}
	
	@Override
	void setSeparatorDrawable (Drawable d)
	{
		// Every separator ends up as a TintDrawable (or null, for none), which lets setTintColor
		// cast getSeparatorDrawable without a type check.
		if (d != null && !(d instanceof TintDrawable))
		{
			d = new TintDrawable(d, tintColor);
		} else if (d != null)
		{
			((TintDrawable) d).setTintColor(tintColor);
		}
		
		super.setSeparatorDrawable(d);
	}
	
	public void setTintColor (int color)
	{
		tintColor = color;
		
		TintDrawable background = (TintDrawable) getBackground();
		if (background != null)
		{
			background.setTintColor(color);
		}
		
		TintDrawable separator = (TintDrawable) getSeparatorDrawable();
		if (separator != null)
		{
			separator.setTintColor(color);
		}
		
		// Besides this bar, each ActionSeparator child is also invalidated when hardware
		// acceleration is on (Honeycomb or later), so those children repaint with the new tint.
		invalidate();
		if (ViewHelper.isHoneycombOrLater())
		{
			if (ViewHelper.isViewHardwareAccelerated(this))
			{
				// Update all actions
				int count = getChildCount();
				for (int i = 0; i < count; i++)
				{
					View v = getChildAt(i);
					if (v instanceof AppBarActions.ActionSeparator)
					{
						v.invalidate();
					}
				}
			}
		}
	}
}
