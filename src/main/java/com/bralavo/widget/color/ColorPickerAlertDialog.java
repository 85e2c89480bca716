/*
 * Shows a ColorPickerPanel inside an AlertDialog with a title and positive and negative buttons,
 * and forwards panel events to an OnColorDialogListener with the dialog as source. Live changes go
 * to onColorChanged. A selection in the panel and a press of the positive button both go to
 * onColorSelected; the button passes the panel's current color. The panel is inflated in the
 * constructor, so the getters and setters work right after construction.
 */
package com.bralavo.widget.color;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorChangedListener;
import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorDialogListener;
import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorSelectedListener;
import com.bralavo.pro.ResourceIds;
import com.bralavo.pro.DisplayUtils;

public class ColorPickerAlertDialog extends AlertDialog {
	/**
	 * Resource ids are resolved once, when the class is loaded, and are shared by all instances.
	 */
	private static final int layoutRes = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.colorPickerPanel);

	private static final int titleRes = DisplayUtils.getStringResourceId(ResourceIds.StringIds.colorPickerTitle),
			positiveButtonRes = DisplayUtils.getStringResourceId(ResourceIds.StringIds.colorPickerPositive),
			negativeButtonRes = DisplayUtils.getStringResourceId(ResourceIds.StringIds.colorPickerNegative);

	private ColorPickerPanel panel;
	private OnColorDialogListener listener;

	public ColorPickerAlertDialog(Context context, int initialColor,
			OnColorDialogListener listener) {
		super(context);

		this.listener = listener;
		initWindow(initialColor);
	}

	private void initWindow(int inititalColor) {
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		buildContent(inititalColor);
	}

	private void buildContent(int inititalColor) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		panel = (ColorPickerPanel) inflater.inflate(layoutRes, null);

		panel.setColor(inititalColor);
		panel.setOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(View view, int newColor) {
				// Each callback reads the listener field when it fires, so
				// setOnColorDialogListener takes effect for a dialog already built; with a null
				// listener the event is dropped.
				if(listener != null)
					listener.onColorChanged(ColorPickerAlertDialog.this, newColor);
			}
		});

		panel.setOnColorSelectedListener(new OnColorSelectedListener() {
			@Override
			public void onColorSelected(View view, int newColor) {
				// The panel is set to the picked color before the listener hears of it.
				panel.setColor(newColor);

				if(listener != null)
					listener.onColorSelected(ColorPickerAlertDialog.this, newColor);
			}
		});

		setView(panel);
		setTitle(titleRes);

		setButton(DialogInterface.BUTTON_POSITIVE,
				getContext().getResources().getString(positiveButtonRes),
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reports whatever the panel holds when the button is pressed, which may
						// be a color that was only previewed, not selected.
						if (listener != null)
							listener.onColorSelected(dialog, panel.getColor());
					}
				});

		// The negative button does nothing beyond AlertDialog's own dismissal on a button press.
		setButton(BUTTON_NEGATIVE,
				getContext().getResources().getString(negativeButtonRes),
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	public int getColor()
	{
		return panel.getColor();
	}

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
