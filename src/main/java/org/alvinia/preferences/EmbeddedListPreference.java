/*
 * A Preference that draws its choices inline as a table of clickable rows instead of a dialog, and
 * stores the chosen entry's integer value. The constructor reads values, labels, icons, background
 * colors and selection mode from XML attributes. onCreateView builds one row per item, tagged with
 * its value. A click reads that tag, updates the highlighting through markSelected, writes the
 * value to SharedPreferences and calls notifyChanged. In icon mode each row carries an ImageView
 * whose id is the row position, and the selection drawable appears only on the selected row.
 */
package org.alvinia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.alvinia.R;

public class EmbeddedListPreference extends Preference implements View.OnClickListener
{
private TableLayout mRoot;
/**
 * Ordinals match the integer of the elpSelectionMode attribute: 0 marks the row's selected state,
 * and 1 shows a selection drawable in the row's ImageView.
 */
private enum SelectionMode
{
	singleChoiceSelection,
	singleChoiceSelectionIcon
}

private SelectionMode mMode = SelectionMode.singleChoiceSelection;
/**
 * Overwritten by onSetInitialValue.
 */
private int mOldValue = 3;

/**
 * Indexed by row position, like the labels, icons and values.
 */
private int[] mBackgroundColors = null;

private CharSequence[] mEntriesStrings = null;
private TypedArray mIcons = null;
private int[] mEntryValues = null;
private TableRow[] mRows = null;
private Drawable mSelectionDrawable = null;
private int mSelectedValue = 0;
/**
 * Taken from the entry values, or from the label count when no values are given.
 */
private int mItemCount = 0;


public EmbeddedListPreference(Context context, AttributeSet attrs)
{
	this(context, attrs, 0);
}
public EmbeddedListPreference(Context context) 
{
	this(context, null);
}

public EmbeddedListPreference(Context ctxt, AttributeSet attrs, int defStyle) {
	super(ctxt, attrs, defStyle);    
	TypedArray a = ctxt.obtainStyledAttributes(attrs, R.styleable.EmbeddedListPreference, 0, 0);

	if (a != null)
	{
		// entry values
		int res = a.getResourceId(R.styleable.EmbeddedListPreference_elpEntryValues, -1);
		if (res != -1)
		{
			mEntryValues = getContext().getResources().getIntArray(res);
			mItemCount = mEntryValues.length;
		}
		// entry images
		res = a.getResourceId(R.styleable.EmbeddedListPreference_elpEntryIcons, -1);
		if (res != -1)
		{
			mIcons = getContext().getResources().obtainTypedArray(res);
		}
		// entry labels
		mEntriesStrings = a.getTextArray(R.styleable.EmbeddedListPreference_elpEntryLabels);
		// onCreateView still reads mEntryValues[i] for each row's tag, so entry values must be
		// supplied with at least mItemCount entries.
		if (mItemCount == 0) mItemCount = mEntriesStrings.length;

		// entry background colors
		CharSequence[] colors = a.getTextArray(R.styleable.EmbeddedListPreference_elpBackgroundColors);
		if (colors != null)
		{
			mBackgroundColors = new int[colors.length];
			for (int index = 0; index < colors.length; index++)
			{
				// Color.parseColor accepts forms such as "#RRGGBB" and throws
				// IllegalArgumentException for text it cannot parse.
				mBackgroundColors[index] = Color.parseColor((String) colors[index]);
			}
		}	
		// selection mode
		int mode = a.getInt(R.styleable.EmbeddedListPreference_elpSelectionMode, 0);
		// A mode attribute outside 0..1 throws ArrayIndexOutOfBoundsException here.
		mMode = SelectionMode.values()[mode];
		if (mMode == SelectionMode.singleChoiceSelectionIcon)
		{
			// selection drawable
			mSelectionDrawable = a.getDrawable(R.styleable.EmbeddedListPreference_elpSelectionDrawable);
		}

	}
	// Returns the styled attribute array to the framework once it has been read.
	a.recycle();
}

@Override
protected View onCreateView(ViewGroup parent) {

	mRoot = new TableLayout(getContext());
	mRoot.setColumnStretchable(0, true);

	mRows = new TableRow[mItemCount];
	int px;
	TypedValue value = new TypedValue();
	// The row height comes from the theme's listPreferredItemHeight, converted to pixels; for
	// example, 48dp at density 2.0 gives 96 px, which also serves as the square icon size.
	getContext().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, value, true);
	TypedValue.coerceToString(value.type, value.data);
	DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
	px = (int) value.getDimension(metrics);



	for (int i = 0 ; i < mItemCount; i ++)
	{
		TableRow row = new TableRow(getContext());
		// The tag carries the entry value that onClick reads back.
		row.setTag(Integer.valueOf(mEntryValues[i]));
		row.setClickable(true);
		row.setOnClickListener(this);

		row.setMinimumHeight(px);
		if (mEntriesStrings != null)
		{
			TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);			
			TextView tvLabel = new TextView(getContext());
			tvLabel.setPadding(20, 0, 0, 0);
			tvLabel.setText(mEntriesStrings[i]);
			tvLabel.setTextAppearance(getContext(), android.R.style.TextAppearance_DeviceDefault_Medium);
			tvLabel.setGravity(Gravity.CENTER_VERTICAL);
			row.addView(tvLabel, lp);
		}

		// In icon mode the ImageView is added even without icons, so markSelected can fill it; its
		// id equals the row position so it can be found again.
		if (mMode == SelectionMode.singleChoiceSelectionIcon || (mIcons != null && mIcons.length() > 0))
		{
			ImageView image = new ImageView(getContext());
			image.setId(i);
			if (mMode != SelectionMode.singleChoiceSelectionIcon)
			{
				// getResourceId returns -1 when the entry is not a resource, and the image is then
				// left empty.
				int icon = mIcons.getResourceId(i, -1);
				if (icon != -1)
				{
					image.setImageResource(icon);
				}
			}
			TableRow.LayoutParams lp = new TableRow.LayoutParams(px,px);
			lp.gravity = Gravity.RIGHT;
			row.addView(image, lp);
		}
		if (mBackgroundColors != null)
		{
			// A color array shorter than mItemCount throws ArrayIndexOutOfBoundsException here.
			row.setBackgroundColor(mBackgroundColors[i]);
		}
		else
		{
			row.setBackgroundResource(R.drawable.bg_pref_list_item);
		}
		mRows[i] = row;
		mRoot.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
	}
	// Applies the current value once the rows exist.
	markSelected(mSelectedValue);
	mRoot.setPadding(0, 0, 0, 8);
	return mRoot;
}

@Override
protected Object onGetDefaultValue(TypedArray a, int index) {
	// The default is read as an int, 0 when absent.
	return a.getInt(index, 0);
}

@Override
protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
	// The fallback is the first entry value, or 0 when there are none; it is passed as the default
	// to getPersistedInt.
	int value = (mEntryValues != null && mEntryValues.length > 0) ? mEntryValues[0] : 0;
	if (restorePersistedValue) {
		value = getPersistedInt(value);
	} else {
		value = (Integer)defaultValue;
	}
	// Only a freshly applied default is written; a restored value is already stored.
	if(!restorePersistedValue) {
		persistInt(value);
	}
	mOldValue = value;
	mSelectedValue = value;
}




@Override
public void onClick(View v) {
	mSelectedValue = (Integer) v.getTag();
	markSelected(mSelectedValue);
	// Writes through the editor, then notifyChanged lets the framework rebind the view.
	updatePreference(mSelectedValue);
	notifyChanged();
}

private void markSelected(int id)
{

	// Child positions in mRoot equal row positions, because the rows are its only children and
	// were added in order.
	for (int index = 0; index < mRows.length; index++)
	{
		TableRow row = (TableRow) mRoot.getChildAt(index);

		switch (mMode)
		{
		case singleChoiceSelection:
			// Marks the row whose position equals id as selected and clears every other row.
			if (index == id) row.setSelected(true);
			else row.setSelected(false);
			break;

		case singleChoiceSelectionIcon:
			// Finds the icon by the id set in onCreateView, which equals the row position.
			ImageView selection = (ImageView) row.findViewById(index);
			if (mSelectionDrawable != null && selection != null)
			{
				if (index == id)
				{
					selection.setVisibility(View.VISIBLE);
					selection.setImageDrawable(mSelectionDrawable);
				}
				else
				{
					selection.setVisibility(View.GONE);
				}
			}
			break;

		}
	}
	// Forces a redraw so the new highlighting appears.
	mRoot.invalidate();
}



private void updatePreference(int newValue) {
	SharedPreferences.Editor editor = getEditor();
	editor.putInt(getKey(), newValue);
	// commit writes synchronously and returns whether the write succeeded.
	editor.commit();
}

}
