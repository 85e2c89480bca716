/*
 * Builds a time-of-day picker from hour and minute WheelSpinner children plus an AM/PM wheel,
 * which is created only when the 24-hour flag read from styled attributes is false. A shared
 * Calendar holds the time that positions the wheels: updateTime rolls it and
 * updateSpinnerSelection turns its fields into wheel positions. getHour and getMinute read the
 * values back from the wheels' selected items rather than from the calendar. The inner
 * NumberAdapter and AmPmAdapter supply wheel items and views. Once a time listener is set, every
 * wheel selection reports the hour of day and minute, and the calendar's milliseconds are saved
 * and restored through DateTimePicker.SavedState.
 */
package com.bralavo.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.interfaces.PickerInterfaces;
import com.bralavo.interfaces.WheelInterfaces;
import com.bralavo.pro.ButtonAttributes;
import com.bralavo.pro.ColorUtils;
import com.bralavo.pro.InstanceCache;
import com.bralavo.pro.ResourceIds;
import com.bralavo.pro.DisplayUtils;

import java.util.Calendar;

/**
 * A view for selecting the time of day, in either 24 hour or AM/PM mode. The
 * hour, the minute, and AM/PM (if applicable) are controlled by wheel
 * spinners. The view also allows you to set and get the current time.
 */
public class TimePicker extends WheelContainer implements PickerInterfaces.Views.TimePickerInterface {
    // --------------------------------------------------------
    // Instance References Layout Params
    private static final LinearLayout.LayoutParams weightlessParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
    /**
     * Every spinner is added with weight 1, so the wheels split the spare width equally; these
     * params are static and shared by all instances.
     */
    private static final LinearLayout.LayoutParams weightedParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

    // Layout binding
    private static final int itemLayoutId = DisplayUtils.getLayoutResourceId(ResourceIds.LayoutIds.wheelItem);
    /**
     * View ids are resolved once, when the class loads, and every TimePicker instance reuses them.
     */
    private static final int hourSpinnerId = DisplayUtils.getIdResource(ResourceIds.ViewIds.hourSpinner);
    private static final int minuteSpinnerId = DisplayUtils.getIdResource(ResourceIds.ViewIds.minuteSpinner);
    private static final int amPmSpinnerId = DisplayUtils.getIdResource(ResourceIds.ViewIds.amPmSpinner);

    // --------------------------------------------------------
    // Utility Members
    // --------------------------------------------------------
    private final LayoutInflater inflater;
    /**
     * Holds the time that drives wheel positions; only construction, updateTime and state restore
     * write to it.
     */
    private final Calendar calendar;

    // --------------------------------------------------------
    // Instance Members
    // --------------------------------------------------------
    // View Components
    private final WheelSpinner hourSpinner;
    private final WheelSpinner minuteSpinner;
    /**
     * Stays null in 24-hour mode, so every use of it is null-checked.
     */
    private WheelSpinner amPmSpinner = null;
    
    // Styling
    private int textAppearance;
    private int hourWheelColor;
    private int minuteWheelColor;
    private int amPmWheelColor;
    /**
     * Fixed during construction, because it decides whether the AM/PM spinner exists and which
     * Calendar hour field the hour wheel uses.
     */
    boolean twentyFourHourMode;
    
    // Listeners
    private PickerInterfaces.Listeners.OnTimeChangedListener timeChangedListener;
    
    /**
     * One shared listener for all wheels; a change on any wheel reports the full time, read fresh
     * from the spinners.
     */
    private WheelInterfaces.Listeners.OnWheelItemSelectedListener itemSelectedListener = new WheelInterfaces.Listeners.OnWheelItemSelectedListener() {
        public void onItemSelected(WheelInterfaces.Views.WheelViewInterface wvi, View view, int position,
                long id) {
            notifyTimeChanged();
        }
    };

    public TimePicker(Context context) {
        this(context, null);
    }

    /**
     * The steps must run in this order: the attributes set the 24-hour flag before the spinners
     * are created, and setupWheels needs every spinner to exist.
     */
    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        calendar = Calendar.getInstance();

        inflater = LayoutInflater.from(context);

        // Fills textAppearance, the three wheel colours and the 24-hour flag that the rest of the
        // constructor relies on.
        readStyledAttributes(context, attrs);

        hourSpinner = new WheelSpinner(context, attrs);
        hourSpinner.setId(hourSpinnerId);

        minuteSpinner = new WheelSpinner(context, attrs);
        minuteSpinner.setId(minuteSpinnerId);

        // In AM/PM mode a third spinner is created; otherwise the picker has only hour and minute
        // wheels.
        if (!this.twentyFourHourMode) {
            amPmSpinner = new WheelSpinner(context, attrs);
            amPmSpinner.setId(amPmSpinnerId);
        }

        // Static Views are explicitly set up for this use-case.
        hourSpinner.setRightStaticView(null);
        // Clears the static views on the sides where two wheels meet, so only the outer edges can
        // carry a static view through setLeftStaticView and setRightStaticView.
        minuteSpinner.setLeftStaticView(null);
        if (amPmSpinner != null) {
            minuteSpinner.setRightStaticView(null);
            amPmSpinner.setLeftStaticView(null);
        }

        // Installs adapters, colours and children, then selects the calendar's current time
        // without animation.
        setupWheels();
    }

    /**
     * The hour colour comes from the border-colour attribute, the minute colour from the hint
     * colour, the AM/PM colour from the icon colour, and the 24-hour flag from the attribute that
     * isTransparent reads.
     */
    private void readStyledAttributes(Context context, AttributeSet attrs) {
        ButtonAttributes attributes = InstanceCache
                .getInstance(ButtonAttributes.class);

        TypedArray a = context.obtainStyledAttributes(attrs, attributes.getIndices());

        textAppearance = attributes.getStyleRes(a);
        hourWheelColor = attributes.getBorderColor(a);
        minuteWheelColor = attributes.getHintColor(a);
        amPmWheelColor = attributes.getIconColor(a);
        // The TypedArray must be recycled after the last read; no value is taken from it after
        // this.
        this.twentyFourHourMode = attributes.isTransparent(a);

        a.recycle();
    }

    /**
     * The null guard lets callers pass the AM/PM spinner even in 24-hour mode, where it does not
     * exist.
     */
    private static void setSpinnerColors(WheelSpinner spinner, int color) {
        if (spinner == null) return;

        // The first colour is the given colour desaturated by a factor of 0.5; the second is the
        // colour unchanged.
        spinner.setColors(ColorUtils.desaturateColor(color, 0.5f), color);
    }

    /**
     * Turns calendar fields into adapter positions by subtracting the field's actual minimum; for
     * example, 3 PM in AM/PM mode has HOUR 3 and minimum 0, so hour position 3, and AM_PM 1
     * selects the second AM/PM item.
     */
    private void updateSpinnerSelection(boolean animate) {
        Calendar calendar = this.calendar;

        int hourIndex = this.twentyFourHourMode ? Calendar.HOUR_OF_DAY
                : Calendar.HOUR;
        hourSpinner.setSelection(calendar.get(hourIndex)
                - calendar.getActualMinimum(hourIndex), animate);
        minuteSpinner.setSelection(calendar.get(Calendar.MINUTE)
                - calendar.getActualMinimum(Calendar.MINUTE), animate);
        if (amPmSpinner != null) {
            // Calendar.AM_PM is 0 or 1, which matches AmPmAdapter's position order: AM first, then
            // PM.
            amPmSpinner.setSelection(calendar.get(Calendar.AM_PM), animate);
        }
    }

    /**
     * Children are added in this order, so the wheels appear as hour, minute, then AM/PM.
     */
    private void setupWheels() {
        setupHourWheel();
        setupMinuteWheel();
        setupAmPmWheel();
        updateSpinnerSelection(false);
    }

    private void setupAmPmWheel() {
        if (amPmSpinner != null) {
            amPmSpinner.setAdapter(new AmPmAdapter(getContext()));
            amPmSpinner.setGravity(Gravity.CENTER);

            // Also stores the colour, so getAmPmWheelColor returns the value the spinner was
            // styled with.
            setAmPmWheelColor(amPmWheelColor);

            addView(amPmSpinner, weightedParams);
        }
    }

    /**
     * The hour range comes from the calendar: HOUR gives 0 to 11 in AM/PM mode and HOUR_OF_DAY
     * gives 0 to 23 otherwise.
     */
    private void setupHourWheel() {
        Calendar calendar = this.calendar;

        // Calculate proper display.
        int hourIndex = this.twentyFourHourMode ? Calendar.HOUR_OF_DAY
                : Calendar.HOUR;
        // These bounds set the adapter's item count; for 0 to 11 the count is 12.
        int hourMin = calendar.getActualMinimum(hourIndex);
        int hourMax = calendar.getActualMaximum(hourIndex);

        hourSpinner.setAdapter(new NumberAdapter(this.getContext(), hourMin,
                hourMax, true) {
            @Override
            void styleView(TextView v) {
                super.styleView(v);
                v.setPadding(v.getPaddingLeft() + 15, v.getPaddingTop(), v
                        .getPaddingRight(), v.getPaddingBottom());
                v.setGravity(Gravity.RIGHT);
            }

            @Override
            public Object getItem(int position) {
                // Only the displayed and returned value changes; the position stays the same, so
                // position 0 still matches calendar HOUR 0.
                Integer num = (Integer) super.getItem(position);

                // In AM/PM mode hour 0 is shown as 12.
                return num == 0 && !TimePicker.this.twentyFourHourMode ? 12
                        : num;
            }
        });
        hourSpinner.setGravity(Gravity.RIGHT);

        setHourWheelColor(hourWheelColor);

        addView(hourSpinner, weightedParams);
    }

    /**
     * Minutes run from the calendar's actual minimum to its maximum, normally 0 to 59, on a
     * cyclical wheel.
     */
    private void setupMinuteWheel() {
        Calendar calendar = this.calendar;

        int minuteMin = calendar.getActualMinimum(Calendar.MINUTE);
        int minuteMax = calendar.getActualMaximum(Calendar.MINUTE);

        minuteSpinner.setAdapter(new NumberAdapter(this.getContext(),
                minuteMin, minuteMax, true) {
            @Override
            String formatValue(int number) {
                // Single digits get a leading zero, so 5 is shown as "05" while 10 and above use
                // the default format.
                return number <= 9 ? ("0" + number) : super
                        .formatValue(number);
            }
        });

        minuteSpinner.setGravity(Gravity.CENTER);

        setMinuteWheelColor(minuteWheelColor);

        addView(minuteSpinner, weightedParams);
    }

    /**
     * The wheels notify only while a time listener is set; when it is cleared, they get null and
     * stop calling back.
     */
    private void updateWheelListeners() {
        WheelInterfaces.Listeners.OnWheelItemSelectedListener listener = (this.timeChangedListener != null ? itemSelectedListener
                : null);

        hourSpinner.setOnWheelItemSelectedListener(listener);
        minuteSpinner.setOnWheelItemSelectedListener(listener);
        if (amPmSpinner != null) {
            amPmSpinner.setOnWheelItemSelectedListener(listener);
        }
    }
    
    /**
     * Reads the time from the spinners' current selections, not from the calendar, so it reports
     * what the wheels show.
     */
    private void notifyTimeChanged() {
        if(timeChangedListener != null) {
            int hour = getHour();
            int minute = getMinute();
            timeChangedListener.onTimeChanged(this, hour, minute);
        }
    }

    public int getAmPmWheelColor() {
        return amPmWheelColor;
    }

    /**
     * The hour wheel's item is 1 to 12 in AM/PM mode (0 is shown as 12) or 0 to 23 in 24-hour
     * mode.
     */
    public int getHour() {
        int hour = ((Integer) this.hourSpinner.getSelectedItem());

        if (this.amPmSpinner != null) {
            // Convert the 12-hour display value to the hour of day.
            if (((Integer) this.amPmSpinner.getSelectedItem()) == Calendar.PM) {
                // With PM selected, 3 becomes 15 and 12 stays 12, so 12 PM is noon.
                if (hour < 12) {
                    hour += 12;
                }
            } else {
                // With AM selected, 12 becomes 0 (midnight) and 1 to 11 are unchanged.
                hour %= 12;
            }
        }
        return hour;
    }

    public int getHourWheelColor() {
        return hourWheelColor;
    }

    public View getLeftStaticView() {
        return hourSpinner.getLeftStaticView();
    }

    /**
     * The cyclical adapter already maps the position into the minute range, so the selected item
     * is the minute.
     */
    public int getMinute() {
        return ((Integer) this.minuteSpinner.getSelectedItem());
    }

    public int getMinuteWheelColor() {
        return minuteWheelColor;
    }

    public PickerInterfaces.Listeners.OnTimeChangedListener getOnTimeChangedListener() {
        return timeChangedListener;
    }

    /**
     * The right edge belongs to the last wheel: the AM/PM wheel if it exists, otherwise the minute
     * wheel.
     */
    public View getRightStaticView() {
        WheelSpinner lastSpinner = amPmSpinner != null ? amPmSpinner : minuteSpinner;
        return lastSpinner.getRightStaticView();
    }

    public boolean is24HourMode() {
        return twentyFourHourMode;
    }

    /**
     * Used to attempt reassignment of spinner data.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state must be the DateTimePicker.SavedState written by onSaveInstanceState; any
        // other Parcelable fails this cast.
        DateTimePicker.SavedState ss = (DateTimePicker.SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        Calendar calendar = this.calendar;
        // Sets the calendar from the saved milliseconds, then repositions the wheels to match
        // without animation.
        calendar.setTimeInMillis(ss.currentTimeInMillis);

        updateSpinnerSelection(false);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Stores the calendar's milliseconds, which reflect the last updateTime or restore rather
        // than wheel movement since then.
        DateTimePicker.SavedState ss = new DateTimePicker.SavedState(
                super.onSaveInstanceState());
        ss.currentTimeInMillis = this.calendar.getTimeInMillis();

        return ss;
    }

    /**
     * In 24-hour mode the colour is still stored even though there is no spinner to style.
     */
    public void setAmPmWheelColor(int color) {
        this.amPmWheelColor = color;

        setSpinnerColors(amPmSpinner, color);
    }

    /**
     * Applies the fling-callback setting to every wheel that exists, so the wheels notify
     * consistently.
     */
    public void setCallbackDuringFling(boolean shouldCallback) {
        hourSpinner.setCallbackDuringFling(shouldCallback);
        minuteSpinner.setCallbackDuringFling(shouldCallback);
        if (amPmSpinner != null) {
            amPmSpinner.setCallbackDuringFling(shouldCallback);
        }
    }

    public void setHourWheelColor(int color) {
        this.hourWheelColor = color;

        setSpinnerColors(hourSpinner, color);
    }

    /**
     * requestLayout and invalidate follow because a new static view can change the picker's size
     * and drawing.
     */
    public void setLeftStaticView(View view) {
        hourSpinner.setLeftStaticView(view);

        requestLayout();
        invalidate();
    }

    public void setMinuteWheelColor(int color) {
        this.minuteWheelColor = color;

        setSpinnerColors(minuteSpinner, color);
    }

    /**
     * Replacing or clearing the listener also attaches or detaches the shared wheel listener on
     * every spinner.
     */
    public void setOnTimeChangedListener(PickerInterfaces.Listeners.OnTimeChangedListener callback) {
        this.timeChangedListener = callback;

        updateWheelListeners();
    }

    /**
     * Uses the same last-wheel choice as getRightStaticView, so the getter returns the view set
     * here.
     */
    public void setRightStaticView(View view) {
        WheelSpinner lastSpinner = amPmSpinner != null ? amPmSpinner : minuteSpinner;
        lastSpinner.setRightStaticView(view);

        requestLayout();
        invalidate();
    }

    public void updateTime(int currentHour, int currentMinute) {
        updateTime(currentHour, currentMinute, false);
    }

    /**
     * Takes an hour of day from 0 to 23, whatever the display mode.
     */
    public void updateTime(int currentHour, int currentMinute, boolean animate) {
        Calendar calendar = this.calendar;
        int oldHour = calendar.get(Calendar.HOUR_OF_DAY);
        int oldMinute = calendar.get(Calendar.MINUTE);

        // roll shifts a field by the difference without carrying into larger fields; from 22:50 to
        // 01:05, hours roll by -21 and minutes by -45, and the date is unchanged.
        calendar.roll(Calendar.HOUR_OF_DAY, currentHour - oldHour);
        calendar.roll(Calendar.MINUTE, currentMinute - oldMinute);

        updateSpinnerSelection(animate);
    }

    /**
     * Maps positions to a continuous range of integers; when cyclical, positions past the end wrap
     * around with a modulo.
     */
    class NumberAdapter extends WheelInterfaces.Adapters.BaseWheelAdapter {
        private final Context context;
        private final boolean cyclical;
        private final int minValue;
        private final int maxValue;

        NumberAdapter(Context context, int min, int max, boolean isCircular) {
            super();

            this.context = context;
            this.cyclical = isCircular;
            // Swapped bounds are put in order, so NumberAdapter(c, 11, 0, ...) covers the same
            // range as (c, 0, 11, ...).
            this.minValue = min < max ? min : max;
            this.maxValue = max > min ? max : min;
        }

        void styleView(TextView v) {
            v.setTextAppearance(context, TimePicker.this.textAppearance);
            v.setGravity(Gravity.CENTER);
        }

        String formatValue(int number) {
            return Integer.toString(number);
        }

        @Override
        public int getCount() {
            // Inclusive range size; 0 to 59 gives 60 items.
            return this.maxValue - this.minValue + 1;
        }

        @Override
        public Object getItem(int position) {
            // For a cyclical wheel, position 61 in a 0 to 59 range gives 61 % 60 + 0 = 1.
            return (isCyclical() ? position % getCount() : position)
                    + this.minValue;
        }

        @Override
        public long getItemId(int position) {
            return (isCyclical() ? position % getCount() : position)
                    + this.minValue;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when it is supplied; styleView then runs on every bind, whether
            // the view is new or recycled.
            TextView textView = (TextView) (convertView != null ? convertView
                    : inflater.inflate(itemLayoutId, parent, false));

            styleView(textView);
            textView.setText(formatValue((Integer) getItem(position)));

            return textView;
        }

        @Override
        public boolean isCyclical() {
            return this.cyclical;
        }
    }

    /**
     * Two items, AM at position 0 and PM at position 1; each item's value is its position, which
     * matches Calendar.AM and Calendar.PM.
     */
    class AmPmAdapter extends WheelInterfaces.Adapters.BaseWheelAdapter {
        private final Context context;

        AmPmAdapter(Context context) {
            String[] strings = {
                    DateUtils.getAMPMString(Calendar.AM).toUpperCase(), DateUtils.getAMPMString(Calendar.PM).toUpperCase()
            };

            this.context = context;
            // Uses the platform's localized AM/PM labels, upper-cased, in Calendar order.
            this.amPmStrings = strings;
        }

        private final String[] amPmStrings;

        @Override
        public int getCount() {
            return this.amPmStrings.length;
        }

        @Override
        public Object getItem(int pos) {
            return Integer.valueOf(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            TextView textView = (TextView) (convertView != null ? convertView
                    : inflater.inflate(itemLayoutId, parent, false));

            // The text appearance is set only on freshly inflated views; recycled views keep the
            // styling they already have.
            if (convertView == null) {
                textView.setTextAppearance(context,
                        TimePicker.this.textAppearance);
            }

            textView.setText(amPmStrings[pos]);

            return textView;
        }
    }
}
