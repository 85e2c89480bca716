/*
 * Declares the contracts between picker views and their listeners. Each Views interface describes
 * what a time, date or date-time picker exposes, and each listener method takes the picker itself
 * as its first argument. Both holder classes have private constructors, so only their nested
 * interfaces are used.
 */
package com.bralavo.interfaces;

import java.util.Date;

public class PickerInterfaces {
	private PickerInterfaces(){}

	public static class Listeners{
		private Listeners(){}

		public static interface OnTimeChangedListener {
			public void onTimeChanged(Views.TimePickerInterface view, int hourOfDay, int minute);
		}

		/**
		 * The month is 0-based, as in Calendar.
		 */
		public static interface OnDateChangedListener {
			public void onDateChanged(Views.DatePickerInterface view, int year, int month, int dayOfMonth);
		}

		public static interface OnDateTimeChangedListener {
			public void onDateTimeChanged(Views.DateTimePickerInterface view, int year, int month, int dayOfMonth,
					int hourOfDay, int minute);
		}
	}

	public static class Views{
		private Views(){}

		/**
		 * Declares no members; it only gives a type to the view passed to OnTimeChangedListener.
		 */
		public static interface TimePickerInterface {
		}

		public static interface DatePickerInterface {
			public int getYear();
			public int getMonth();
			public int getDayOfMonth();

			/**
			 * Sets the date without animation; the month is 0-based.
			 */
			public void updateDate(int year, int month, int dayOfMonth);

			public Listeners.OnDateChangedListener getOnDateChangedListener();
			public void setOnDateChangedListener(Listeners.OnDateChangedListener listener);
		}

		public static interface DateTimePickerInterface {
			public Date getSelectedDate();
			public void setSelectedDate(Date date);
			/**
			 * The two-argument form lets the caller choose whether the change animates; the
			 * one-argument form leaves that to the implementation.
			 */
			public void setSelectedDate(Date date, boolean animate);

			public Listeners.OnDateTimeChangedListener getOnDateTimeChangedListener();
			public void setOnDateTimeChangedListener(Listeners.OnDateTimeChangedListener listener);
		}
	}
}
