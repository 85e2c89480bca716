package com.bralavo.widget.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorChangedListener;
import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorDialogListener;
import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorSelectedListener;
import com.bralavo.pro.ResourceIds;
import com.bralavo.pro.DisplayUtils;

/**
 * A plain Dialog variant with no buttons; a final color arrives only through the panel's own
 * selection event.
 */
public class ColorPickerDialog extends Dialog
{
	private static final int layoutRes = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.colorPickerPanel);
	private static final int titleRes = DisplayUtils.getStringResourceId(ResourceIds.StringIds.colorPickerTitle);
	
	private ColorPickerPanel panel;
	private OnColorDialogListener listener;
	
	public ColorPickerDialog (Context context, int initialColor, 
			OnColorDialogListener listener)
	{
		super(context);
		
		this.listener = listener;
		initWindow(initialColor);
	}
	
	private void initWindow (int inititalColor) 
	{
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		buildContent(inititalColor);
	}
	
	private void buildContent (int initialColor)
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated without a parent; setContentView below makes it the whole dialog content.
		panel = (ColorPickerPanel) inflater.inflate(layoutRes, null);
		
		panel.setColor(initialColor);
		panel.setOnColorChangedListener(new OnColorChangedListener ()
		{
			@Override
			public void onColorChanged (View view, int newColor)
			{
				// Read at call time, so a listener replaced later still receives events; null
				// skips them.
				if (listener != null) 
					listener.onColorChanged(ColorPickerDialog.this, newColor);
			}
		});
		
		panel.setOnColorSelectedListener(new OnColorSelectedListener () {
			@Override
			public void onColorSelected (View view, int newColor)
			{
				// The dialog is not dismissed here; closing it is left to the listener.
				if (listener != null) 
					listener.onColorSelected(ColorPickerDialog.this, newColor);
			}
		});
		
		setContentView(panel);
		setTitle(titleRes);
	}
	
	/**
	 * <p>Returns the current color.</p>
	 * 
	 * @return int - The Alpha-RGB color value.
	 */
	public int getColor()
	{
		return panel.getColor();
	}
	
	/**
	 * <p>Sets the color in the UI.</p>
	 * 
	 * @param newColor - The new Alpha-RGB color value.
	 */
	public void setColor(int newColor)
	{
		panel.setColor(newColor);
	}
	
	/**
	 * <p>Sets the object the handle the user selecting the new color.</p>
	 * @param listener - The new event-handler.
	 */
	public void setOnColorDialogListener(OnColorDialogListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * <p>Shows or hides the alpha panel.</p>
	 * @param isVisible - If the panel is visible or not.
	 */
	public void showAlphaPanel(boolean isVisible)
	{
		panel.showAlphaPanel(isVisible);
	}
	
	/**
	 * <p>Shows or hides the selection panel.</p>
	 * @param isVisible - If the panel is visible or not.
	 */
	public void showSelectionPanel(boolean isVisible)
	{
		panel.showSelectionPanel(isVisible);
	}
}
