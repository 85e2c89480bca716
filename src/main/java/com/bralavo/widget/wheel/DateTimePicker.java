/*
 * A date-and-time picker built from four wheel spinners laid out left to right: a day-of-year
 * wheel, a 12-hour wheel, a minute wheel and an AM/PM wheel. One Calendar holds the current value.
 * updateWheelSelection turns that value into item indexes for the wheels, and
 * updateCalendarFromWheels reads the selected items back and rolls the calendar fields to match.
 * The date wheel's adapter works on its own copy of the calendar, anchored at the first moment of
 * one year, so a date in another year re-anchors the adapter and its observer makes the date wheel
 * lay out again. Wheel selections reach an OnDateTimeChangedListener only while one is set, and
 * the current time survives state saves as milliseconds in SavedState.
 */
package com.bralavo.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.interfaces.PickerInterfaces.Listeners.OnDateTimeChangedListener;
import com.bralavo.interfaces.PickerInterfaces.Views.DateTimePickerInterface;
import com.bralavo.interfaces.WheelInterfaces.Adapters.BaseWheelAdapter;
import com.bralavo.interfaces.WheelInterfaces.Adapters.WheelAdapterInterface;
import com.bralavo.interfaces.WheelInterfaces.Listeners.OnWheelItemSelectedListener;
import com.bralavo.interfaces.WheelInterfaces.Views.WheelViewInterface;
import com.bralavo.pro.ColorUtils;
import com.bralavo.pro.DisplayUtils;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.ResourceIds;
import com.bralavo.pro.TitleAttributes;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker extends WheelContainer implements DateTimePickerInterface {

		/**
		 * WRAP_PARAMS is shared by the hour, minute and AM/PM wheels, which take only their
		 * natural width; WEIGHTED_PARAMS gives the date wheel weight 1 so it takes whatever width
		 * is left.
		 */
		private static final LinearLayout.LayoutParams WRAP_PARAMS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		private static final LinearLayout.LayoutParams WEIGHTED_PARAMS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

		/**
		 * Layout and view ids are resolved once, when the class loads, through DisplayUtils;
		 * TEXT_ITEM_LAYOUT is inflated for hour, minute and AM/PM items and DATE_ITEM_LAYOUT for
		 * date items.
		 */
		private static final int TEXT_ITEM_LAYOUT = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.pickerTextItem);
		private static final int DATE_ITEM_LAYOUT = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.pickerDateItem);

		/**
		 * Ids assigned to the four wheels in the constructor.
		 */
		private static final int DATE_WHEEL_ID = DisplayUtils.getIdResource(ResourceIds.ViewIds.dateWheel);
		private static final int HOUR_WHEEL_ID = DisplayUtils.getIdResource(ResourceIds.ViewIds.hourWheel);
		private static final int MINUTE_WHEEL_ID = DisplayUtils.getIdResource(ResourceIds.ViewIds.minuteWheel);
		private static final int AM_PM_WHEEL_ID = DisplayUtils.getIdResource(ResourceIds.ViewIds.amPmWheel);

		/**
		 * Looked up inside each inflated date item and cached in its DateViewHolder.
		 */
		private static final int DAY_TEXT_ID = DisplayUtils.getIdResource(ResourceIds.ViewIds.dayText);
		private static final int DATE_TEXT_ID = DisplayUtils.getIdResource(ResourceIds.ViewIds.dateText);

		/**
		 * Shared by all three adapters to inflate their item views.
		 */
		private final LayoutInflater inflater;

		private final WheelSpinner dateSpinner;
		private final WheelSpinner hourSpinner;
		private final WheelSpinner minuteSpinner;
		private final WheelSpinner amPmSpinner;
		/**
		 * Filled by loadAttributes before any wheel is set up; the adapters read textAppearance
		 * and todayTextAppearance each time they build a new view.
		 */
		private int textAppearance;
		private int todayTextAppearance;
		private int dateWheelColor;
		private int timeWheelColor;
		private int amPmWheelColor;
		/**
		 * When true, today's date item shows todayLabel in place of its weekday and month-day
		 * text.
		 */
		private boolean showTodayLabel;
		private String todayLabel;
		/**
		 * Created lazily by getCalendar with the current time; setupDateWheel in the constructor
		 * already creates it, so onSaveInstanceState can read the field directly.
		 */
		private Calendar calendar;
		private OnDateTimeChangedListener onDateTimeChangedListener;
		// Set while detached, when dataSetObserver is unregistered.
		private boolean detached;

		/**
		 * Makes the date wheel lay out again when its adapter reports a change, which
		 * setSelectedDate triggers after a year change, because the number of days, and so of
		 * items, can differ between years.
		 */
		private final DataSetObserver dataSetObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				dateSpinner.requestLayout();
			}

			@Override
			public void onInvalidated() {
				dateSpinner.requestLayout();
			}
		};

		/**
		 * One instance shared by all four wheels; updateWheelListeners installs it only while an
		 * OnDateTimeChangedListener is set, so wheel moves do no work otherwise.
		 */
		private OnWheelItemSelectedListener wheelItemSelectedListener = new OnWheelItemSelectedListener() {

			@Override
			public void onItemSelected(WheelViewInterface wheel, View view, int index, long id) {
				notifyDateTimeChanged();
			}
		};

		public DateTimePicker(Context context) {
			this(context, null);
		}

		public DateTimePicker(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.inflater = LayoutInflater.from(context);

			// All four wheels are built from the same attribute set, so they share the styling it
			// carries.
			this.dateSpinner = new WheelSpinner(context, attrs);
			this.dateSpinner.setId(DATE_WHEEL_ID);

			this.hourSpinner = new WheelSpinner(context, attrs);
			this.hourSpinner.setId(HOUR_WHEEL_ID);

			this.minuteSpinner = new WheelSpinner(context, attrs);
			this.minuteSpinner.setId(MINUTE_WHEEL_ID);

			this.amPmSpinner = new WheelSpinner(context, attrs);
			this.amPmSpinner.setId(AM_PM_WHEEL_ID);

			// Inner static views are cleared so that only the date wheel's left view and the AM/PM
			// wheel's right view remain, the two that getLeftStaticView and getRightStaticView
			// expose.
			this.dateSpinner.setRightStaticView(null);
			this.hourSpinner.setLeftStaticView(null);
			this.hourSpinner.setRightStaticView(null);
			this.minuteSpinner.setLeftStaticView(null);
			this.minuteSpinner.setRightStaticView(null);
			this.amPmSpinner.setLeftStaticView(null);

			// Attributes must be loaded first: setupWheels applies the three wheel colors, and the
			// adapters' views use the text appearances.
			loadAttributes(context, attrs);
			setupWheels();
		}

		/**
		 * The seven values come from the typed array through the cached TitleAttributes instance's
		 * getters, and every read must come before recycle() releases the array.
		 */
		private void loadAttributes(Context context, AttributeSet attrs) {
			TitleAttributes textAttributes = InstanceCache.getInstance(TitleAttributes.class);
			TypedArray typedArray = context.obtainStyledAttributes(attrs, textAttributes.getIndices());

			this.textAppearance = textAttributes.getIconRes(typedArray);
			this.todayTextAppearance = textAttributes.getTextStyle(typedArray);
			this.dateWheelColor = textAttributes.getTextColor(typedArray);
			this.timeWheelColor = textAttributes.getHintColor(typedArray);
			this.amPmWheelColor = textAttributes.getLinkColor(typedArray);
			this.showTodayLabel = textAttributes.isBold(typedArray);
			this.todayLabel = textAttributes.getTitle(typedArray);

			typedArray.recycle();
		}

		/**
		 * The wheel gets two colors: the given color and a copy desaturated by the factor 0.5.
		 */
		private static void applyWheelColor(WheelSpinner wheel, int wheelColor) {
			wheel.setColors(ColorUtils.desaturateColor(wheelColor, 0.5f), wheelColor);
		}

		/**
		 * Turns calendar fields into zero-based item indexes. For 3:07 PM on February 3,
		 * DAY_OF_YEAR 34 minus the minimum 1 gives date index 33, HOUR 3 minus 0 gives index 3,
		 * the minute index is 7, and AM_PM 1 selects the PM item.
		 */
		private void updateWheelSelection(boolean animate) {
			final Calendar calendar = getCalendar();
			this.dateSpinner.setSelection(calendar.get(Calendar.DAY_OF_YEAR) - calendar.getActualMinimum(Calendar.DAY_OF_YEAR), animate);
			this.hourSpinner.setSelection(calendar.get(Calendar.HOUR) - calendar.getActualMinimum(Calendar.HOUR), animate);
			this.minuteSpinner.setSelection(calendar.get(Calendar.MINUTE) - calendar.getActualMinimum(Calendar.MINUTE), animate);
			this.amPmSpinner.setSelection(calendar.get(Calendar.AM_PM), animate);
		}

		/**
		 * Wheels are added in call order, so they appear as date, hour, minute, AM/PM from left to
		 * right; selection comes last because it needs every adapter in place.
		 */
		private void setupWheels() {
			setupDateWheel();
			setupTimeWheels();
			setupAmPmWheel();
			updateWheelSelection(false);
		}

		private void setupAmPmWheel() {
			final AmPmAdapter amPmWheelAdapter = new AmPmAdapter(getContext());
			this.amPmSpinner.setAdapter(amPmWheelAdapter);
			this.amPmSpinner.setGravity(Gravity.CENTER);

			setAmPmWheelColor(this.amPmWheelColor);

			addView(this.amPmSpinner, WRAP_PARAMS);
		}

		private void setupTimeWheels() {
			final Calendar calendar = getCalendar();

			// Hour items run from 0 through 11, the range of Calendar.HOUR, and wrap around.
			this.hourSpinner.setAdapter(new RangeAdapter(getContext(), calendar.getActualMinimum(Calendar.HOUR), calendar
					.getActualMaximum(Calendar.HOUR), true) {

				@Override
				void styleLabel(TextView label) {
					super.styleLabel(label);
					// Adds 15 pixels of left padding and right-aligns the hour numbers.
					label.setPadding(label.getPaddingLeft() + 15, label.getPaddingTop(), label.getPaddingRight(), label.getPaddingBottom());
					label.setGravity(Gravity.RIGHT);
				}

				// On a 12-hour clock hour 0 is shown as 12
				@Override
				public Object getItem(int itemIndex) {
					final Object item = super.getItem(itemIndex);
					return ((Integer) item == 0) ? 12 : item;
				}
			});

			this.hourSpinner.setGravity(Gravity.RIGHT);

			// Minute items run from 0 through 59 and wrap; formatValue pads one-digit values, so 5
			// shows as 05.
			this.minuteSpinner.setAdapter(new RangeAdapter(getContext(), calendar.getActualMinimum(Calendar.MINUTE), calendar
					.getActualMaximum(Calendar.MINUTE), true) {
				@Override
				String formatValue(int value) {
					return value <= 9 ? "0" + value : super.formatValue(value);
				}
			});

			this.minuteSpinner.setGravity(Gravity.CENTER);

			setTimeWheelColor(this.timeWheelColor);

			addView(this.hourSpinner, WRAP_PARAMS);
			addView(this.minuteSpinner, WRAP_PARAMS);
		}

		/**
		 * Most readers of the picker's time come through here, so the first caller creates the
		 * calendar at the current time.
		 */
		private Calendar getCalendar() {
			if (this.calendar == null)
				this.calendar = Calendar.getInstance();

			return this.calendar;
		}

		private void setupDateWheel() {
			// The observer registered here is removed in onDetachedFromWindow and registered
			// again in onAttachedToWindow.
			WheelAdapterInterface dateWheelAdapter = new DateAdapter(getContext(), getCalendar());
			dateWheelAdapter.registerDataSetObserver(this.dataSetObserver);
			this.dateSpinner.setAdapter(dateWheelAdapter);
			this.dateSpinner.setGravity(Gravity.LEFT);

			addView(this.dateSpinner, WEIGHTED_PARAMS);

			// Besides coloring the wheel, setDateWheelColor stores the color back into the field,
			// which here is the value loadAttributes already read.
			setDateWheelColor(this.dateWheelColor);
		}

		/**
		 * Rebuilds the calendar from the four selections. The date item is a day at 00:00 of the
		 * adapter's year, and each roll shifts one field by its gap to the selected value without
		 * carrying into other fields. Hour item 12 (index 0) on a 00:00 date rolls HOUR by 12,
		 * which wraps around the 12-value range back to 0. Minute 7 then rolls MINUTE by 7, and
		 * AM_PM 1 rolls by 1, giving 12:07 PM.
		 */
		private void updateCalendarFromWheels() {
			final Date date = (Date) this.dateSpinner.getSelectedItem();
			final int hour = (Integer) this.hourSpinner.getSelectedItem();
			final int minute = (Integer) this.minuteSpinner.getSelectedItem();
			final int amPm = (Integer) this.amPmSpinner.getSelectedItem();

			final Calendar calendar = getCalendar();
			calendar.setTime(date);
			calendar.roll(Calendar.HOUR, hour - calendar.get(Calendar.HOUR));
			calendar.roll(Calendar.MINUTE, minute - calendar.get(Calendar.MINUTE));
			calendar.roll(Calendar.AM_PM, amPm - calendar.get(Calendar.AM_PM));
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();

			if (this.detached) {
				this.dateSpinner.getAdapter().registerDataSetObserver(this.dataSetObserver);
				this.detached = false;
			}
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();

			if (this.dateSpinner != null) {
				this.dateSpinner.getAdapter().unregisterDataSetObserver(this.dataSetObserver);
				this.detached = true;
			}
		}

		/**
		 * Called whenever the listener changes; a null listener clears the callbacks on all four
		 * wheels.
		 */
		private void updateWheelListeners() {
			OnWheelItemSelectedListener listener = this.onDateTimeChangedListener != null ? this.wheelItemSelectedListener : null;
			this.dateSpinner.setOnWheelItemSelectedListener(listener);
			this.hourSpinner.setOnWheelItemSelectedListener(listener);
			this.minuteSpinner.setOnWheelItemSelectedListener(listener);
			this.amPmSpinner.setOnWheelItemSelectedListener(listener);
		}

		/**
		 * Syncs the calendar from the wheels, then reports it. The month is zero-based as Calendar
		 * keeps it, and the hour is HOUR_OF_DAY, so 3 PM is reported as 15 even though the hour
		 * wheel shows 3.
		 */
		private void notifyDateTimeChanged() {
			if (this.onDateTimeChangedListener != null) {
				updateCalendarFromWheels();
				final Calendar calendar = getCalendar();
				this.onDateTimeChangedListener.onDateTimeChanged(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			}
		}

		public int getAmPmWheelColor() {
			return this.amPmWheelColor;
		}

		public int getDateWheelColor() {
			return this.dateWheelColor;
		}

		/**
		 * The date wheel's left view is the picker's leftmost static view.
		 */
		public View getLeftStaticView() {
			return this.dateSpinner.getLeftStaticView();
		}

		@Override
		public OnDateTimeChangedListener getOnDateTimeChangedListener() {
			return this.onDateTimeChangedListener;
		}

		/**
		 * The AM/PM wheel's right view is the picker's rightmost static view.
		 */
		public View getRightStaticView() {
			return this.amPmSpinner.getRightStaticView();
		}

		@Override
		public Date getSelectedDate() {
			// Reads the wheels into the calendar first, so the result reflects the current
			// selections rather than the last value set.
			updateCalendarFromWheels();
			return getCalendar().getTime();
		}

		public int getTimeWheelColor() {
			return this.timeWheelColor;
		}

		@Override
		protected void onRestoreInstanceState(Parcelable state) {
			final SavedState savedState = (SavedState) state;
			super.onRestoreInstanceState(savedState.getSuperState());

			final Calendar calendar = getCalendar();
			calendar.setTimeInMillis(savedState.currentTimeInMillis);
			// The date wheel's items cover the restored year
			((DateAdapter) this.dateSpinner.getAdapter()).setDate(calendar.getTime());
			updateWheelSelection(false);
		}

		@Override
		protected Parcelable onSaveInstanceState() {
			// Only the time in milliseconds is saved; on restore, the wheel positions are rebuilt
			// from it.
			final SavedState savedState = new SavedState(super.onSaveInstanceState());
			savedState.currentTimeInMillis = this.calendar.getTimeInMillis();
			return savedState;
		}

		public void setAmPmWheelColor(int wheelColor) {
			this.amPmWheelColor = wheelColor;
			applyWheelColor(this.amPmSpinner, wheelColor);
		}

		/**
		 * Applies the same fling-callback setting to all four wheels.
		 */
		public void setCallbackDuringFling(boolean callbackDuringFling) {
			this.dateSpinner.setCallbackDuringFling(callbackDuringFling);
			this.hourSpinner.setCallbackDuringFling(callbackDuringFling);
			this.minuteSpinner.setCallbackDuringFling(callbackDuringFling);
			this.amPmSpinner.setCallbackDuringFling(callbackDuringFling);
		}

		public void setDateWheelColor(int wheelColor) {
			this.dateWheelColor = wheelColor;
			applyWheelColor(this.dateSpinner, wheelColor);
		}

		/**
		 * Requests layout and a redraw of the whole picker after replacing the view.
		 */
		public void setLeftStaticView(View view) {
			this.dateSpinner.setLeftStaticView(view);
			requestLayout();
			invalidate();
		}

		@Override
		public void setOnDateTimeChangedListener(OnDateTimeChangedListener onDateTimeChangedListener) {
			this.onDateTimeChangedListener = onDateTimeChangedListener;
			updateWheelListeners();
		}

		public void setRightStaticView(View view) {
			this.amPmSpinner.setRightStaticView(view);
			requestLayout();
			invalidate();
		}

		@Override
		public void setSelectedDate(Date date) {
			setSelectedDate(date, false);
		}

		@Override
		public void setSelectedDate(Date date, boolean animate) {
			// Calling getSelectedDate syncs the calendar from the wheels, so oldYear is the year
			// the wheels showed before the change.
			if (date == getSelectedDate())
				return;

			final Calendar calendar = getCalendar();
			final int oldYear = calendar.get(Calendar.YEAR);
			calendar.setTime(date);
			final DateAdapter adapter = (DateAdapter) this.dateSpinner.getAdapter();

			if (adapter != null) {
				adapter.setDate(calendar.getTime());
			}

			final boolean changedYear = oldYear != calendar.get(Calendar.YEAR);
			// Animation is suppressed when the year changes, because the adapter has been
			// re-anchored to a new year and the old and new indexes no longer refer to the same
			// list.
			updateWheelSelection(animate && !changedYear);
			notifyDateTimeChanged();

			if (changedYear && adapter != null) {
				// Fires after the listener has been told; through dataSetObserver it makes the
				// date wheel lay out again for the new year's day count.
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * One color serves both the hour and the minute wheel.
		 */
		public void setTimeWheelColor(int wheelColor) {
			this.timeWheelColor = wheelColor;
			applyWheelColor(this.hourSpinner, wheelColor);
			applyWheelColor(this.minuteSpinner, wheelColor);
		}

		/**
		 * Items are the Calendar.AM and Calendar.PM values themselves, 0 and 1, so
		 * updateCalendarFromWheels can roll AM_PM by the difference directly; the labels are the
		 * platform's AM/PM strings in upper case.
		 */
		class AmPmAdapter extends BaseWheelAdapter {
			private final Context context;

			private final String[] amPmLabels = { DateUtils.getAMPMString(Calendar.AM).toUpperCase(),
					DateUtils.getAMPMString(Calendar.PM).toUpperCase() };

			AmPmAdapter(Context context) {
				this.context = context;
			}

			@Override
			public int getCount() {
				return this.amPmLabels.length;
			}

			@Override
			public Object getItem(int itemIndex) {
				return itemIndex;
			}

			@Override
			public long getItemId(int itemIndex) {
				return itemIndex;
			}

			@Override
			public View getView(int itemIndex, View view, ViewGroup parent) {
				final TextView label;
				if (view == null) {
					// New labels get their text appearance once, when inflated; recycled labels
					// keep their style and only get new text.
					label = (TextView) DateTimePicker.this.inflater.inflate(DateTimePicker.TEXT_ITEM_LAYOUT, parent, false);
					label.setTextAppearance(this.context, textAppearance);
				} else {
					label = (TextView) view;
				}

				label.setText(this.amPmLabels[itemIndex]);
				return label;
			}
		}

		/**
		 * Items are the days of a single year, counted from the start date that clearTimeFields
		 * sets, and the wheel wraps from the last day back to the first.
		 */
		class DateAdapter extends BaseWheelAdapter {
			class DateViewHolder {
				TextView dayText;
				TextView dateText;

				private DateViewHolder() {
				}
			}

			private final Context context;
			private final Calendar calendar;
			private Date startDate;

			DateAdapter(Context context, Calendar calendar) {
				super();
				this.context = context;
				// The adapter works on its own copy, so shifting it for each item never moves the
				// picker's calendar.
				this.calendar = (Calendar) calendar.clone();
				clearTimeFields();
			}

			/**
			 * Resets to the start date before rolling, so the result depends only on the index.
			 * Rolling DAY_OF_YEAR wraps inside the year, so in a 365-day year index 0 is January 1
			 * and index 364 is December 31.
			 */
			private void shiftDays(int days) {
				final Calendar calendar = this.calendar;
				calendar.setTime(this.startDate);
				calendar.roll(Calendar.DAY_OF_YEAR, days);
			}

			/**
			 * After the appearance is applied, its default color has its brightness adjusted by
			 * 0.25 and is faded by 0.3. getTextSize is in pixels while setTextSize(float) takes
			 * scaled units, so the pixel size minus 2 is divided by the density; at density 2, 30
			 * pixels becomes 14.
			 */
			private void styleText(TextView textView, int style) {
				textView.setTextAppearance(this.context, style);

				final int textColor = textView.getTextColors().getDefaultColor();
				final int adjustedColor = ColorUtils.adjustBrightness(textColor, 0.25f, false);
				final int fadedColor = ColorUtils.fadeColor(adjustedColor, 0.3f);

				final float textSize = (textView.getTextSize() - 2) / DisplayUtils.getDensity();

				textView.setTextColor(fadedColor);
				textView.setTextSize(textSize);
			}

			// Moves the calendar to the first moment of its year and keeps that as the first item
			void clearTimeFields() {
				final Calendar calendar = this.calendar;
				calendar.set(calendar.get(Calendar.YEAR), calendar.getActualMinimum(Calendar.MONTH), calendar
						.getActualMinimum(Calendar.DAY_OF_YEAR), calendar.getActualMinimum(Calendar.HOUR), calendar
						.getActualMinimum(Calendar.MINUTE), calendar.getActualMinimum(Calendar.SECOND));

				this.startDate = calendar.getTime();
			}

			/**
			 * Any date in the target year works, because the calendar is then moved back to that
			 * year's start.
			 */
			void setDate(Date value) {
				this.calendar.setTime(value);
				clearTimeFields();
			}

			@Override
			public int getCount() {
				// Gives 365 or 366 items, depending on the anchored year.
				return this.calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
			}

			@Override
			public Object getItem(int itemIndex) {
				// Each call returns a new Date and leaves the adapter's calendar moved to that
				// day.
				shiftDays(itemIndex);
				return this.calendar.getTime();
			}

			@Override
			public long getItemId(int itemIndex) {
				return itemIndex;
			}

			@Override
			public View getView(int itemIndex, View view, ViewGroup parent) {
				final DateViewHolder holder;
				// The holder caches the two text views, so a recycled item view skips
				// findViewById.
				if (view == null) {
					view = DateTimePicker.this.inflater.inflate(DateTimePicker.DATE_ITEM_LAYOUT, parent, false);
					holder = new DateViewHolder();
					holder.dayText = (TextView) view.findViewById(DateTimePicker.DAY_TEXT_ID);
					holder.dateText = (TextView) view.findViewById(DateTimePicker.DATE_TEXT_ID);
					view.setTag(holder);
				} else {
					holder = (DateViewHolder) view.getTag();
				}
				// Moves the adapter's calendar to this item's day before any formatting.
				shiftDays(itemIndex);

				final Calendar calendar = this.calendar;
				final TextView dayText = holder.dayText;
				final TextView dateText = holder.dateText;

				final CharSequence dayString;
				final CharSequence dateString;

				// Today's item uses the today appearance; with showTodayLabel set, its weekday
				// line is emptied and the date line carries todayLabel.
				if (DateUtils.isToday(calendar.getTimeInMillis())) {
					styleText(dayText, todayTextAppearance);
					dateText.setTextAppearance(this.context, todayTextAppearance);

					if (showTodayLabel) {
						dayText.setText("");
						dateString = todayLabel;
					} else {
						dayText.setText(DateFormat.format("EEE", calendar));
						dateString = DateFormat.format("MMM d", calendar);
					}
				} else {
					styleText(dayText, textAppearance);
					dateText.setTextAppearance(this.context, textAppearance);

					// EEE gives the short weekday and MMM d the short month with the day, for
					// example Tue and Feb 3.
					dayString = DateFormat.format("EEE", calendar);
					dayText.setText(dayString);

					dateString = DateFormat.format("MMM d", calendar);
				}

				dateText.setText(dateString);
				return view;
			}

			@Override
			public boolean isCyclical() {
				return true;
			}
		}

		class RangeAdapter extends BaseWheelAdapter {

			private final Context context;
			private final int minValue;
			private final int maxValue;
			private final boolean cyclical;

			/**
			 * The bounds are sorted, so passing them in either order gives the same range.
			 */
			RangeAdapter(Context context, int startValue, int endValue, boolean cyclical) {
				super();
				this.context = context;
				this.cyclical = cyclical;
				this.minValue = startValue < endValue ? startValue : endValue;
				this.maxValue = endValue > startValue ? endValue : startValue;
			}

			String formatValue(int value) {
				return Integer.toString(value);
			}

			void styleLabel(TextView label) {
				label.setTextAppearance(this.context, textAppearance);
				label.setGravity(Gravity.CENTER);
			}

			@Override
			public int getCount() {
				// The range is inclusive, so 0 to 11 gives 12 items.
				return 1 + this.maxValue - this.minValue;
			}

			@Override
			public Object getItem(int itemIndex) {
				// With wrapping, indexes past the end start over: in the minute adapter, index 61
				// gives 61 % 60 + 0 = 1.
				return minValue + (isCyclical() ? itemIndex % getCount() : itemIndex);
			}

			@Override
			public long getItemId(int itemIndex) {
				return minValue + (isCyclical() ? itemIndex % getCount() : itemIndex);
			}

			@Override
			public View getView(int itemIndex, View view, ViewGroup parent) {
				final TextView label = view == null ? (TextView) DateTimePicker.this.inflater.inflate(DateTimePicker.TEXT_ITEM_LAYOUT, parent, false)
						: (TextView) view;
				// A reused label is already styled; styling it again would add the hour's padding again.
				if (view == null) styleLabel(label);
				label.setText(formatValue((Integer) getItem(itemIndex)));
				return label;
			}

			@Override
			public boolean isCyclical() {
				return this.cyclical;
			}
		}

		/**
		 * The parcel holds the superclass state followed by one long; the Parcel constructor must
		 * read them in the order writeToParcel writes them.
		 */
		public static class SavedState extends View.BaseSavedState {

			public long currentTimeInMillis = (long)0;

			public SavedState(Parcelable superState) {
				super(superState);
			}

			private SavedState(Parcel in) {
				super(in);
				currentTimeInMillis = in.readLong();
			}

			@Override
			public void writeToParcel(Parcel out, int flags) {
				super.writeToParcel(out, flags);
				out.writeLong(currentTimeInMillis);
			}

			/**
			 * The platform looks up this CREATOR field to rebuild SavedState from a parcel.
			 */
			public static final Parcelable.Creator<SavedState> CREATOR
					= new Parcelable.Creator<SavedState>() {
				public SavedState createFromParcel(Parcel in) {
					return new SavedState(in);
				}

				public SavedState[] newArray(int size) {
					return new SavedState[size];
				}
			};
		}
	}
