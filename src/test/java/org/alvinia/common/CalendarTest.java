/*
 * Checks the Daf Yomi schedule against fixed day counts: the date of a given daf, today's
 * masechta, page and remaining days, and Hebrew numerals and masechta names. Each masechta's dafim
 * run from 2 to pages + 1, one a day, in a cycle of 2711 days. One test moves the static cycle
 * start back by reflection, so the later asserts hold in any cycle, and it must put that field
 * back in a finally block.
 */
package org.alvinia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.alvinia.common.dateutils.JewishUtil;
import org.alvinia.common.entitys.JewishDate;
import org.alvinia.common.entitys.Masechta;
import org.alvinia.common.utils.DateTimeUtils;
import org.alvinia.common.utils.JewishCalender;
import org.alvinia.common.utils.MasechtaContents;
import org.junit.Test;

/** The Daf Yomi calendar and the Hebrew names and numbers. */
public class CalendarTest {

    /**
     * clear() zeroes the hour, minute, second and millisecond fields, so the result depends only
     * on the given date; the month is zero-based, so callers pass Calendar constants.
     */
    private static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d);
        return c;
    }

    @Test
    public void dateOfADafCountsThePagesBeforeIt() {
        // Berachos 2 falls on 5 Jan 2020, or a whole cycle of 2711 days later in a later cycle.
        JewishDate first = JewishCalender.getDateForDaf(Masechta.Berachos.ordinal(), 2);
        // Java's % keeps the sign, but a difference of 0, 2711 or -2711 days gives 0 either way.
        assertEquals(0, DateTimeUtils.diffInDays(day(2020, Calendar.JANUARY, 5), first.getDate()) % 2711);
        // Berachos has 63 dafim, so Shabbos 2 is 63 days later.
        JewishDate shabbos = JewishCalender.getDateForDaf(Masechta.Shabbos.ordinal(), 2);
        assertEquals(63, DateTimeUtils.diffInDays(first.getDate(), shabbos.getDate()));
        // The returned date also carries back the masechta index and daf it was asked for.
        assertEquals(Masechta.Shabbos.ordinal(), shabbos.getMasechta());
        assertEquals(2, shabbos.getDaf());
        // Kinnim, Tamid and Midos have no row in the schedule.
        assertNull(JewishCalender.getDateForDaf(Masechta.Tamid.ordinal(), 2));
    }

    @Test
    public void todaysMasechtaPageAndRemainingDaysAgreeWithTheDateOfTheDaf() {
        MasechtaContents current = JewishCalender.getCurrentMasechta();
        int page = JewishCalender.getMasecthaCurrentPage();
        // The page is 1-based within the masechta, and daf 2 is its first day.
        JewishDate todays = JewishCalender.getDateForDaf(current.getIndex(), page + 1);
        assertTrue(DateTimeUtils.isToday(todays.getDate()));
        // Remaining days count today: Shabbos has 156 pages, so on page 8 this is 156 + 1 - 8 =
        // 149.
        assertEquals(current.getPages() + 1 - page, JewishCalender.getMasechtaRemainingDays());
        assertEquals(JewishCalender.getMasechtaName(current.getIndex()),
                JewishCalender.getInstance().getCurrentMasechtaDecoratedName());
    }

    @Test
    public void inALaterCycleTodaysPageAndDafCountFromThatCyclesStart() throws Exception {
        // s_DafYomiStart is private and static, so it is reached by reflection with setAccessible,
        // and set with a null target.
        Field start = JewishCalender.class.getDeclaredField("s_DafYomiStart");
        start.setAccessible(true);
        // A whole cycle of 2711 days and 70 more: day 8 of Shabbos
        Calendar cycleAndMore = Calendar.getInstance();
        // Berachos takes days 0 to 62 of the cycle and Shabbos starts on day 63, so day 70 is
        // Shabbos page 8, daf 9.
        cycleAndMore.add(Calendar.DAY_OF_MONTH, -(2711 + 70));
        start.set(null, cycleAndMore);
        try {
            assertEquals("Shabbos", JewishCalender.getCurrentMasechta().getName());
            assertEquals(8, JewishCalender.getMasecthaCurrentPage());
            assertEquals(156 + 1 - 8, JewishCalender.getMasechtaRemainingDays());
            assertTrue(DateTimeUtils.isToday(JewishCalender.getDateForDaf(Masechta.Shabbos.ordinal(), 9).getDate()));
        } finally {
            // Resets the shared static so the moved start does not reach other tests.
            start.set(null, null);
        }
    }

    @Test
    public void hebrewNumbersAndNames() {
        assertEquals("ב", JewishUtil.getHebrewNumber(2));
        assertEquals("קכג", JewishUtil.getHebrewNumber(123));
        // 15 is tet-vav and 116 ends in tet-zayin, where a plain sum of letters would give yud-heh
        // and yud-vav.
        assertEquals("טו", JewishUtil.getHebrewNumber(15));
        assertEquals("קטז", JewishUtil.getHebrewNumber(116));
        assertEquals("ר", JewishUtil.getHebrewNumber(200));
        assertEquals("בבא מציעא", JewishUtil.getHebrewMasechta("Bava metzia"));
        // An unknown name gives an empty string, not null.
        assertEquals("", JewishUtil.getHebrewMasechta("nothing"));
    }
}
