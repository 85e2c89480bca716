package org.alvinia.common.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateTimeUtils {

    public static boolean isSameDate(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(Calendar date) {
        return isSameDate(date, Calendar.getInstance());
    }

    /**
     * True when the date's day lies from start's day to end's day, both included.
     */
    public static boolean isWithinRange(Calendar date, Calendar start, Calendar end) {
        return diffInDays(start, date) >= 0 && diffInDays(date, end) >= 0;
    }

    /**
     * Whole calendar days from one date to the other, negative when to is before from.
     */
    public static long diffInDays(Calendar from, Calendar to) {
        return TimeUnit.MILLISECONDS.toDays(utcDay(to) - utcDay(from));
    }

    private static long utcDay(Calendar c) {
        Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }

    public static Calendar DateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Formats milliseconds as a clock, e.g. 3725000 becomes "1:02:05" and 65000 becomes "01:05".
     */
    public static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }
}
