package com.bralavo.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.interfaces.PickerInterfaces;
import com.bralavo.interfaces.WheelInterfaces;
import com.bralavo.pro.ColorUtils;
import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.ResourceIds;
import com.bralavo.pro.WheelStyleReader;

import java.util.Arrays;
import java.util.Calendar;

/**
 * A view for selecting a date with three wheels for day, month and year.
 * 
 * @see android.widget.DatePicker
 */
public class DatePicker extends WheelContainer implements PickerInterfaces.Views.DatePickerInterface {

	/**
	 * Adapter that shows a range of numbers on a wheel.
	 */
	abstract class DateWheelAdapter extends WheelInterfaces.Adapters.BaseWheelAdapter {

		private final Context context;
		private final boolean cyclical;
		private int minValue, maxValue;

		DateWheelAdapter(Context context, int min, int max, boolean cyclical) {
			this.context = context;
			this.cyclical = cyclical;
			setRange(min, max);
		}

		@Override
		public int getCount() {
			// The range is inclusive: 1..31 gives 31 items, and equal bounds give one.
			return (maxValue - minValue) + 1;
		}

		@Override
		public Object getItem(int i) {
			// Cyclical adapters wrap the position into the range; others add the minimum, e.g.
			// range 1..31 maps position 0 to 1.
			return (isCyclical() ? i % getCount() : i) + minValue;
		}

		@Override
		public long getItemId(int i) {
			return (isCyclical() ? i % getCount() : i) + minValue;
		}

		@Override
		public View getView(int i, View v, ViewGroup p) {
			TextView tv = (TextView) (v == null ? inflater.inflate(itemLayoutRes,
					p, false) : v);
			final int item = (Integer) getItem(i);
			tv.setText(formatItem(item));
			styleItemView(tv, i);
			return tv;
		}

		@Override
		public boolean isCyclical() {
			return cyclical;
		}

		/**
		 * Called before {@link #getView(int, View, ViewGroup)} returns, to
		 * apply style to the text view.
		 * 
		 * @param view
		 *            - the text view to style.
		 * @param position
		 *            - the number of the view to be created.
		 */
		void styleItemView(TextView view, int position) {
			view.setTextAppearance(context, textAppearance);
			view.setGravity(Gravity.CENTER);
		}

		/**
		 * Adds extra left and right padding to a row once: a reused row already has it.
		 */
		void addPaddingOnce(TextView view, int left, int right) {
			if (view.getTag() == null) {
				view.setTag(Boolean.TRUE);
				view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop(),
						view.getPaddingRight() + right, view.getPaddingBottom());
			}
		}

		/**
		 * Called to create the string for a specific number.
		 * 
		 * @param number
		 *            - the number to format.
		 * @return the result string.
		 */
		String formatItem(int number) {
			return Integer.toString(number);
		}

		/**
		 * Swap the values only if the min is greater than the max value.
		 * 
		 * @param min
		 * @param max
		 */
		void setRange(int min, int max) {
			// Orders the bounds so that minValue is never greater than maxValue, whichever way
			// they are passed.
			this.minValue = min < max ? min : max;
			this.maxValue = max > min ? max : min;
		}
	}

	private static final LinearLayout.LayoutParams wrapContentParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
	/**
	 * Weight 1 on every wheel shares extra width equally; the same params object is used for all
	 * three wheels.
	 */
	private static final LinearLayout.LayoutParams weightedParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

	private static final int itemLayoutRes = DisplayUtils
			.getLayoutResourceId(ResourceIds.LayoutIds.wheelItem);

	private static final int dayWheelId = DisplayUtils
			.getIdResource(ResourceIds.ViewIds.dayWheel);
	private static final int monthWheelId = DisplayUtils
			.getIdResource(ResourceIds.ViewIds.monthWheel);
	private static final int yearWheelId = DisplayUtils
			.getIdResource(ResourceIds.ViewIds.yearWheel);

	private int textAppearance;

	/**
	 * Text appearance for the item that represents the current date.
	 */
	int todayTextAppearance;

	private int dayWheelColor,
	monthWheelColor;
	private int yearWheelColor;

	private final WheelSpinner yearWheel, monthWheel, dayWheel;
	private final LayoutInflater inflater;

	/**
	 * Order of the wheels: 1 is month, day, year; 2 is year, month, day;
	 * anything else is day, month, year.
	 */
	private int layoutMode;

	/**
	 * The date that is set.
	 */
	private Calendar calendar;

	private PickerInterfaces.Listeners.OnDateChangedListener onDateChangedListener;

	/**
	 * A calendar used to determine if the item that is about to be
	 * drawn represents the current date.
	 */
	final Calendar todayCalendar = Calendar.getInstance();

	/**
	 * Updates the day wheel's range when the day adapter changes.
	 */
	private final DataSetObserver adapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Runs only through notifyDataSetChanged on the day adapter; it clamps the day to the
			// current month, sets the new range, then moves the wheel without animation.
			Calendar calendar = getCalendar();
			DateWheelAdapter adapter = (DateWheelAdapter) dayWheel.getAdapter();
			int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
			int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			if (day > max) {
				calendar.roll(Calendar.DAY_OF_MONTH, max - day);
			} else if (day < min) {
				calendar.roll(Calendar.DAY_OF_MONTH, day - min);
			}

			adapter.setRange(min, max);
			// Position is the day minus the month's first day, e.g. day 15 with minimum 1 gives
			// position 14.
			dayWheel.setSelection(
					calendar.get(Calendar.DAY_OF_MONTH)
							- calendar.getActualMinimum(Calendar.DAY_OF_MONTH),
					/*animate*/false);
		}

		@Override
		public void onInvalidated() {
		}
	};

	private WheelInterfaces.Listeners.OnWheelItemSelectedListener itemSelectedListener = new WheelInterfaces.Listeners.OnWheelItemSelectedListener() {
		@Override
		public void onItemSelected(
				WheelInterfaces.Views.WheelViewInterface wheel, View v,
				int pos, long id) {
			Calendar calendar = getCalendar();
			final int year = calendar.get(Calendar.YEAR);
			final int month = calendar.get(Calendar.MONTH);
			final int day = calendar.get(Calendar.DAY_OF_MONTH);
			boolean adapterNeedsNotify = false;

			if (wheel == yearWheel) {
				// Read before the roll so the old day range can be compared with the new one.
				int min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
				int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

				final int newYear = (Integer) yearWheel.getSelectedItem();
				// Calendar.roll leaves larger fields alone, so the year changes without touching
				// the month; the month is checked again after the roll and rolled back if it
				// moved.
				calendar.roll(Calendar.YEAR, newYear - year);

				int newMonth = calendar.get(Calendar.MONTH);
				if (newMonth != month) {
					calendar.roll(Calendar.MONTH, month - newMonth);
				}

				int newMin = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
				int newMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				// The day wheel is rebuilt only when the year changed and the month's day count
				// changed with it, e.g. February going from 28 days in 2023 to 29 in 2024.
				adapterNeedsNotify = year != newYear
						&& (max != newMax || min != newMin);

				// update day wheel
				if (day > newMax) {
					calendar.roll(Calendar.DAY_OF_MONTH, newMax - day);
				} else if (day < newMin) {
					calendar.roll(Calendar.DAY_OF_MONTH, newMin - day);
				}
			} else if (wheel == monthWheel) {
				final int newMonth = (Integer) monthWheel.getSelectedItem();
				// Any month change rebuilds the day wheel, since months differ in length.
				adapterNeedsNotify = newMonth != month;
				// Rolling keeps the year fixed, so December to January stays in the same year.
				calendar.roll(Calendar.MONTH, newMonth - month);
			} else if (wheel == dayWheel) {
				final int newDay = (Integer) dayWheel.getSelectedItem();
				calendar.roll(Calendar.DAY_OF_MONTH, newDay - day);
			}

			// notifyDataSetChanged reaches adapterObserver, which resets the day range and day
			// selection.
			if (adapterNeedsNotify) {
				((BaseAdapter) dayWheel.getAdapter()).notifyDataSetChanged();
			}

			// Fires on every selection, even when the date did not change.
			notifyDateChanged();
		}
	};

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.inflater = LayoutInflater.from(context);
		this.dayWheel = new WheelSpinner(context, attrs);
		this.dayWheel.setId(dayWheelId);
		this.monthWheel = new WheelSpinner(context, attrs);
		this.monthWheel.setId(monthWheelId);
		this.yearWheel = new WheelSpinner(context, attrs);
		this.yearWheel.setId(yearWheelId);
		// Must run before arrangeSpinners, which reads layoutMode and the wheel colors set here.
		readStyleAttributes(context, attrs);
		arrangeSpinners();
	}

	private void setDateInternal(int year, int month, int day, boolean animate) {
		Calendar calendar = getCalendar();
		int[] state = {
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)
		};

		// An unchanged date returns early, so neither the wheels move nor the listener fires.
		if (!Arrays.equals(state, new int[] { year, month, day })) {
			// Calendar.set is lenient, so out-of-range values roll over, e.g. day 31 of month 3
			// (April) becomes May 1; year and month are read back after the set for that reason.
			calendar.set(year, month, day);

			final int newYear = calendar.get(Calendar.YEAR);
			final int newMonth = calendar.get(Calendar.MONTH);
			// The day wheel's range depends only on year and month, so it is rebuilt only when one
			// of them changed.
			boolean adapterNeedsNotify = !(state[0] == newYear && (state[1] == newMonth));

			if (adapterNeedsNotify) {
				BaseAdapter adapter = (BaseAdapter) dayWheel.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			syncSpinnersToCalendar(animate);
			notifyDateChanged();
		}

	}

	/**
	 * Sets the colors of a wheel, derived from the given base color.
	 * 
	 * @param spinner
	 *            Spinner to apply the color to.
	 * @param baseColor
	 *            Desired color.
	 */
	private static void setWheelColor(WheelSpinner spinner, int baseColor) {
		// The first color is the base color at half saturation; the second is the base color
		// unchanged.
		spinner.setColors(
				ColorUtils.desaturateColor(baseColor, .5f),
				baseColor);
	}

	/**
	 * Reads the style attributes of this view.
	 * 
	 * @param context
	 * @param attrs
	 */
	private void readStyleAttributes(Context context, AttributeSet attrs) {
		WheelStyleReader styleReader = InstanceCache
				.getInstance(WheelStyleReader.class);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				styleReader.getIndices());
		this.textAppearance = styleReader.getIconRes(typedArray);
		this.todayTextAppearance = styleReader.getTextStyle(typedArray);

		this.dayWheelColor = styleReader.getLeft(typedArray);
		this.monthWheelColor = styleReader.getTop(typedArray);
		this.yearWheelColor = styleReader.getRight(typedArray);

		this.layoutMode = styleReader.getWheelGravity(typedArray);
		// The TypedArray must not be read after recycle.
		typedArray.recycle();
	}

	/**
	 * Moves the wheels to the date of the calendar.
	 */
	private void syncSpinnersToCalendar(boolean animate) {
		Calendar calendar = getCalendar();
		dayWheel.setSelection(calendar.get(Calendar.DAY_OF_MONTH)
				- calendar.getActualMinimum(Calendar.DAY_OF_MONTH), animate);
		monthWheel.setSelection(calendar.get(Calendar.MONTH)
				- calendar.getActualMinimum(Calendar.MONTH), animate);
		yearWheel.setSelection(calendar.get(Calendar.YEAR)
				- calendar.getActualMinimum(Calendar.YEAR), animate);
	}

	private void arrangeSpinners() {
		// Wheels are added in setup order, so that order is their left-to-right order; static
		// views are cleared on inner edges, leaving them only on the two outer edges.
		switch (layoutMode) {
		case 1: {
			// month, day, year
			monthWheel.setRightStaticView(null);
			dayWheel.setLeftStaticView(null);
			dayWheel.setRightStaticView(null);
			yearWheel.setLeftStaticView(null);

			setupMonthWheel();
			setupDayWheel();
			setupYearWheel();
			break;
		}
		case 2: {
			// year, month, day
			yearWheel.setRightStaticView(null);
			monthWheel.setLeftStaticView(null);
			monthWheel.setRightStaticView(null);
			dayWheel.setLeftStaticView(null);
			
			setupYearWheel();
			setupMonthWheel();
			setupDayWheel();
			
			break;
		}
		default: {
			// day, month, year
			dayWheel.setRightStaticView(null);
			monthWheel.setLeftStaticView(null);
			monthWheel.setRightStaticView(null);
			yearWheel.setLeftStaticView(null);
			
			setupDayWheel();
			setupMonthWheel();
			setupYearWheel();

			break;
		}
		}

		// Listeners are attached after the adapters exist, and the wheels are then moved to the
		// calendar's date without animation.
		registerSpinnerListeners();
		syncSpinnersToCalendar(false);
		setCallbackDuringFling(false);
	}

	/**
	 * Prepares the day wheel.
	 */
	private void setupDayWheel() {
		Calendar calendar = getCalendar();
		WheelInterfaces.Adapters.WheelAdapterInterface adapter = new DateWheelAdapter(
				getContext(),
				calendar.getActualMinimum(Calendar.DAY_OF_MONTH),
				calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
				false) {
			@Override
			void styleItemView(TextView view, int i) {
				super.styleItemView(view, i);
				// todayCalendar is refreshed for each item; only the day of month is compared, so
				// that day is highlighted in every month.
				Calendar c = todayCalendar;
				c.setTimeInMillis(System.currentTimeMillis());
				final int currentDay = c.get(Calendar.DAY_OF_MONTH);
				if (((Integer) getItem(i)) == currentDay) {
					view.setTextAppearance(getContext(), todayTextAppearance);
				}
				addPaddingOnce(view, 10, 0);
				view.setGravity(Gravity.RIGHT);
			}

		};
		// The observer lets notifyDataSetChanged recompute the day range for the selected month.
		adapter.registerDataSetObserver(adapterObserver);
		dayWheel.setAdapter(adapter);
		dayWheel.setGravity(Gravity.RIGHT);
		dayWheel.setNotifyOnChange(false);
		setDayWheelColor(dayWheelColor);
		addView(dayWheel, weightedParams);
	}

	/**
	 * Prepares the month wheel.
	 */
	private void setupMonthWheel() {
		Calendar calendar = getCalendar();
		int min = calendar.getActualMinimum(Calendar.MONTH);
		int max = calendar.getActualMaximum(Calendar.MONTH);
		monthWheel.setAdapter(new DateWheelAdapter(getContext(), min, max,
				false) {
			@Override
			String formatItem(int number) {
				// Month values are 0-based, as Calendar.MONTH uses, and are shown as long month
				// names.
				return DateUtils.getMonthString(number,
						DateUtils.LENGTH_LONG);
			};

			@Override
			void styleItemView(TextView view, int i) {
				super.styleItemView(view, i);
				Calendar c = todayCalendar;
				c.setTimeInMillis(System.currentTimeMillis());
				// Only the month is compared, so the current month is highlighted in every year.
				final int currentMonth = c.get(Calendar.MONTH);
				if (((Integer) getItem(i)) == currentMonth) {
					view.setTextAppearance(getContext(), todayTextAppearance);
				}
				addPaddingOnce(view, 20, 20);
			}
		});

		monthWheel.setGravity(Gravity.CENTER);
		setMonthWheelColor(monthWheelColor);

		addView(monthWheel, weightedParams);
	}

	/**
	 * Prepares the year wheel.
	 */
	private void setupYearWheel() {
		final Calendar calendar = getCalendar();
		final int min = calendar.getActualMinimum(Calendar.YEAR);
		final int max = calendar.getActualMaximum(Calendar.YEAR);
		yearWheel.setAdapter(new DateWheelAdapter(
				getContext(),
				min,
				max, false) {
			@Override
			void styleItemView(TextView v, int i) {
				super.styleItemView(v, i);
				Calendar c = todayCalendar;
				c.setTimeInMillis(System.currentTimeMillis());
				final int currentYear = c.get(Calendar.YEAR);
				if (((Integer) getItem(i)) == currentYear) {
					v.setTextAppearance(getContext(), todayTextAppearance);
				}
				addPaddingOnce(v, 0, 50);
				v.setGravity(Gravity.LEFT);
			}
		});
		yearWheel.setGravity(Gravity.LEFT);
		setYearWheelColor(yearWheelColor);
		addView(yearWheel, weightedParams);
	}

	private void registerSpinnerListeners() {
		WheelInterfaces.Listeners.OnWheelItemSelectedListener l = itemSelectedListener;
		dayWheel.setOnWheelItemSelectedListener(l);
		monthWheel.setOnWheelItemSelectedListener(l);
		yearWheel.setOnWheelItemSelectedListener(l);
	}

	private void notifyDateChanged() {
		PickerInterfaces.Listeners.OnDateChangedListener listener = onDateChangedListener;
		if (onDateChangedListener != null) {
			listener.onDateChanged(this, getYear(), getMonth(),
					getDayOfMonth());
		}
	}

	private Calendar getCalendar() {
		// Created on first use with the current date and the default time zone.
		return calendar == null ? calendar = Calendar.getInstance() : calendar;
	}

	/**
	 * @see WheelSpinner#getLeftStaticView()
	 * @return - null if there is no view aligned to the left edge.
	 */
	private WheelSpinner getLeftmostSpinner() {
		WheelSpinner result = null;
		// Only modes 0, 1 and 2 give a wheel; any other mode gives null, so the static view
		// getters and setters do nothing.
		switch (layoutMode) {
		case 0:
			result = dayWheel;
			break;
		case 1:
			result = monthWheel;
			break;
		case 2:
			result = yearWheel;
			break;
		}
		return result;
	}
	
	/**
	 * @see WheelSpinner#getRightStaticView()
	 * @return - null if there is no view aligned to the right edge.
	 */
	private WheelSpinner getRightmostSpinner() {
		WheelSpinner result = null;
		switch (layoutMode) {
		// Modes 0 and 1 both end with the year wheel.
		case 0:
			//$FALL-THROUGH$
		case 1:
			result = yearWheel;
			break;
		case 2:
			result = dayWheel;
			break;
		}
		return result;
	}
	
	@Override
	public int getDayOfMonth() {
		// The date getters read the wheels' selections, not the calendar.
		return (Integer) dayWheel.getSelectedItem();
	}

	/**
	 * @return - the day wheel color.
	 */
	public int getDayWheelColor() {
		return dayWheelColor;
	}

	/**
	 * Left - aligned view in spinner mode.
	 * 
	 * @return - the view or null if there's no view or there's no left aligned
	 *         view supported.
	 */
	public View getLeftStaticView() {
		WheelSpinner target = getLeftmostSpinner();
		return target != null ? target.getLeftStaticView() : null;
	}

	@Override
	public int getMonth() {
		return (Integer) monthWheel.getSelectedItem();
	}

	/**
	 * @return - the month wheel color.
	 */
	public int getMonthWheelColor() {
		return monthWheelColor;
	}

	@Override
	public PickerInterfaces.Listeners.OnDateChangedListener getOnDateChangedListener() {
		return onDateChangedListener;
	}

	/**
	 * Right - aligned view in spinner mode.
	 * 
	 * @return - the view or null if there's no view or there's no right aligned
	 *         view supported.
	 */
	public View getRightStaticView() {
		WheelSpinner target = getRightmostSpinner();
		return target != null ? target.getRightStaticView() : null;
	}

	@Override
	public int getYear() {
		return (Integer) yearWheel.getSelectedItem();
	}

	/**
	 * @return - the year wheel color.
	 */
	public int getYearWheelColor() {
		return yearWheelColor;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the state built by onSaveInstanceState.
		DateTimePicker.SavedState ss = (DateTimePicker.SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// Restores the wheels without animating and without calling the date listener.
		getCalendar().setTimeInMillis(ss.currentTimeInMillis);
		// The day wheel gets that month's days
		((BaseAdapter) dayWheel.getAdapter()).notifyDataSetChanged();
		// Set the views for that date
		// but don't animate the change
		syncSpinnersToCalendar(false);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		DateTimePicker.SavedState ss = new DateTimePicker.SavedState(
				superState);

		// Update the calendar with the selected date and hand it off to be saved.
		Calendar calendar = getCalendar();
		// Copies the wheel selections into the calendar first so the saved time is what the wheels
		// show.
		calendar.set(getYear(), getMonth(), getDayOfMonth());
		ss.currentTimeInMillis = calendar.getTimeInMillis();
		return ss;
	}

	public void setCallbackDuringFling(boolean callbackDuringFling) {
		dayWheel.setCallbackDuringFling(callbackDuringFling);
		monthWheel.setCallbackDuringFling(callbackDuringFling);
		yearWheel.setCallbackDuringFling(callbackDuringFling);
	}

	/**
	 * Set the color of the day wheel.
	 * 
	 * @param color
	 *            color to set.
	 */
	public void setDayWheelColor(int color) {
		dayWheelColor = color;
		setWheelColor(dayWheel, dayWheelColor);
	}

	/**
	 * @param view
	 *            - View that code be moved to the left region.
	 */
	public void setLeftStaticView(View view) {
		WheelSpinner target = getLeftmostSpinner();
		if (target != null) {
			target.setLeftStaticView(view);
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Set the color of the month wheel.
	 * 
	 * @param color
	 *            color to set.
	 */
	public void setMonthWheelColor(int color) {
		monthWheelColor = color;
		setWheelColor(monthWheel, monthWheelColor);
	}

	@Override
	public void setOnDateChangedListener(PickerInterfaces.Listeners.OnDateChangedListener onDateChangedListener) {
		this.onDateChangedListener = onDateChangedListener;
	}

	/**
	 * @param view
	 *            - View that code be moved to the right region.
	 */
	public void setRightStaticView(View view) {
		WheelSpinner target = getRightmostSpinner();
		if (target != null) {
			target.setRightStaticView(view);
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Set the color of the year wheel.
	 * 
	 * @param color
	 *            color to set.
	 */
	public void setYearWheelColor(int color) {
		yearWheelColor = color;
		setWheelColor(yearWheel, yearWheelColor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateDate(int year, int month, int day) {
		// Months are 0-based as in Calendar; the wheels move without animation.
		setDateInternal(year, month, day, false);
	}

}
