/*
 * Parses a comma-separated entry of date, tractate and daf, in the form "MMM d yyyy,tractate,daf"
 * with US month names. It keeps a Calendar, a tractate index from JewishCalender and the daf
 * number.
 */
package org.alvinia.common.entitys;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.alvinia.common.utils.DateTimeUtils;
import org.alvinia.common.utils.JewishCalender;

public class JewishDate {
	private Calendar mDate;
	private int masechta;
	private int daf;

	/**
	 * On a ParseException the date stays null and the tractate and daf stay 0, because both are
	 * read after the date. The daf field must be a plain integer, since parseInt does not trim
	 * spaces.
	 */
	public JewishDate(String date) {
		String[] dmd = date.split(",");
		SimpleDateFormat sdf = new SimpleDateFormat("MMM d yyyy", Locale.US);
		try {
			mDate = (DateTimeUtils.DateToCalendar(sdf.parse(dmd[0])));
			masechta = JewishCalender.getMasechtaIndex(dmd[1]);
			
			daf = Integer.parseInt(dmd[2]);

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	public Calendar getDate() {
		return mDate;
	}

	public int getMasechta() {
		return masechta;
	}

	public int getDaf() {
		return daf;
	}
}
