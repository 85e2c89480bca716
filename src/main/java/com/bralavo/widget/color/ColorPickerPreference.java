/*
 * Stores an int color as a preference: the summary row shows it in a ColorBox, and a click opens a
 * dialog holding a ColorPickerPanel. getColor reads the persisted value and falls back to the
 * default from the attributes. The panel and the box are loaded from getColor each time they are
 * bound or built. A new color is saved either by the positive button, which takes the panel's
 * current color, or by a selection in the panel, which also dismisses the dialog. Saving persists
 * the value, refreshes the box and calls any change listener.
 */
package com.bralavo.widget.color;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorSelectedListener;
import com.bralavo.pro.BorderAttributes;
import com.bralavo.pro.ResourceIds;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.DisplayUtils;

/**
 * A preference that lets the user pick a color in a dialog.
 */
public class ColorPickerPreference extends DialogPreference implements OnColorSelectedListener {
	private static final int
		titleRes = DisplayUtils.getStringResourceId(ResourceIds.StringIds.colorPickerTitle),
		positiveButtonRes = DisplayUtils.getStringResourceId(ResourceIds.StringIds.colorPickerPositive),
		negativeButtonRes = DisplayUtils.getStringResourceId(ResourceIds.StringIds.colorPickerNegative),
		layoutRes = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.colorPickerPanel),
		widgetLayoutRes = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.colorPickerWidget),
		colorBoxId = DisplayUtils.getIdResource(ResourceIds.ViewIds.colorBox);
	
	/**
	 * When set, this listener replaces the preference as the panel's selection handler, so a
	 * selection then neither saves nor dismisses; only the positive button saves.
	 */
	private OnColorSelectedListener colorSelectedListener;
	private ColorPickerPanel panel;

	ColorBox colorBox;

	int defaultColor = Color.BLACK;
	private int color = Color.BLACK;
	private boolean alphaEnabled = false;

	public ColorPickerPreference(Context context) {
		this(context, null);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
		
		setPositiveButtonText(positiveButtonRes);
		setNegativeButtonText(negativeButtonRes);
		setDialogTitle(titleRes);
		setWidgetLayoutResource(widgetLayoutRes);
	}
	
	private void updateColorBox()
	{
		if (colorBox == null) return;
		
		colorBox.setColor(getColor());
	}

	private void saveColor(int newColor) {
		if (isPersistent())
			persistInt(newColor);
		
		color = newColor;
		updateColorBox();

		// With no change listener set, this call throws NullPointerException, which is caught so
		// the save still stands.
		try {
			getOnPreferenceChangeListener().onPreferenceChange(this, newColor);
		} catch (NullPointerException e) {
			// do nothing
		}
	}
	
	private void readAttributes(Context context, AttributeSet attributes, 
			int defStyle) {
		BorderAttributes styleables = InstanceCache.getInstance(BorderAttributes.class);
		TypedArray arrTypedAttrs = context.obtainStyledAttributes(attributes,
        		styleables.getIndices(), defStyle, 0);

		// The current color starts at the attribute default until a persisted value is read.
		defaultColor = styleables.parseColorOrDefault(arrTypedAttrs);
		alphaEnabled = styleables.isShown(arrTypedAttrs);
		color = defaultColor;
		arrTypedAttrs.recycle();
	}

	public int getColor() {
		try {
			// A stored value of another type throws ClassCastException and falls back to the
			// default; a preference that is not persistent keeps the last saved color.
			if (isPersistent())
				color = getPersistedInt(defaultColor);
		} catch (ClassCastException e) {
			color = defaultColor;
		}
		return color;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		ColorPickerPanel panel = (ColorPickerPanel) view;
		
		panel.setColor(getColor());
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		View colorBoxView = view.findViewById(colorBoxId);
		// Null when the widget layout has no ColorBox with that id; updateColorBox then does
		// nothing.
		colorBox = colorBoxView instanceof ColorBox && 
				colorBoxView != null ? 
						(ColorBox) colorBoxView : null;
		
		updateColorBox();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);

		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// panel is the one built by onCreateDialogView for this dialog.
			saveColor(panel.getColor());
			break;

		default:
			break;
		}
	}

	@Override
	public void onColorSelected(View view, int newColor) {
		saveColor(newColor);
		getDialog().dismiss();
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		panel = (ColorPickerPanel) inflater.inflate(layoutRes, null);
		
		if(colorSelectedListener != null)
			panel.setOnColorSelectedListener(colorSelectedListener);
		else panel.setOnColorSelectedListener(this);

		// showAlphaPanel only stores the flag, so the flag reaches the panel here, the next time
		// the dialog view is built.
		panel.showAlphaPanel(alphaEnabled);
		panel.setColor(getColor());

		return panel;
	}
	
	/**
	 * <p>Forwards any selection-events to a listener.</p> 
	 * @param listener - The client listener.
	 */
	public void setOnColorSelectedListener(OnColorSelectedListener listener)
	{
		this.colorSelectedListener = listener;
	}
	
	public void showAlphaPanel (boolean isShown)
	{
		alphaEnabled = isShown;
	}
}
