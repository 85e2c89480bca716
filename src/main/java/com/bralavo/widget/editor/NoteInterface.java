/*
 * Declares the colour, margin and line settings that both note text views expose, plus the shared
 * style-attribute reader they use while constructing.
 */
package com.bralavo.widget.editor;

import com.bralavo.pro.CommonAttributes;
import com.bralavo.pro.InstanceCache;

public interface NoteInterface {

	/**
	 * Set once when the interface is initialised, and read by readStyleAttributes in both views.
	 */
	public static final CommonAttributes STYLE_ATTRS = InstanceCache.getInstance(CommonAttributes.class);
	
	/**
	 * Values for setMarginType; the views shown only store the chosen value.
	 */
	public static final int MARGIN_TYPE_EDGE = 0, MARGIN_TYPE_LINE = 1,
			MARGIN_TYPE_DOUBLE_LINE = 2;

	public int getLineColor();

	public int getMarginColor();

	public int getMarginType();

	public int getMarginWidth();

	public int getPaperColor();

	public int getPaperColorType();

	public boolean getShouldDrawLine();

	public boolean getShouldDrawMargin();
		
	public void setLineColor(int color);
	
	public void setMarginColor(int color);
	
	public void setMarginType(int marginType);
	
	public void setMarginWidth(int width);
	
	public void setPaperColor(int color);
	
	public void setPaperColorType(int color);
	
	public void setShouldDrawLine(boolean shouldDrawLine);

	public void setShouldDrawMargin(boolean shouldDrawMargin);

}
