/*
 * Checks the date helpers, the byte-count formatting and the unzipping of a downloaded daf's zip.
 * Dates are built at set hours to show that range, difference and same-day checks go by calendar
 * day and ignore the time. The unzip test writes a real zip into a temporary folder and reads back
 * the files extracted beside it.
 */
package org.alvinia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.alvinia.common.utils.DateTimeUtils;
import org.alvinia.common.utils.Decompress;
import org.alvinia.common.utils.Utils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Date rules, byte counts and the unzip of a downloaded daf. */
public class UtilsTest {

    /**
     * JUnit gives each test a new folder and deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The month is zero-based; clear() leaves seconds and milliseconds at zero.
     */
    private static Calendar at(int y, int m, int d, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d, hour, 0);
        return c;
    }

    @Test
    public void datesCompareByCalendarDay() {
        Calendar start = at(2024, Calendar.MARCH, 1, 23);
        Calendar end = at(2024, Calendar.MARCH, 9, 0);
        // Inclusive at both ends whatever the hour.
        assertTrue(DateTimeUtils.isWithinRange(at(2024, Calendar.MARCH, 1, 0), start, end));
        assertTrue(DateTimeUtils.isWithinRange(at(2024, Calendar.MARCH, 9, 22), start, end));
        // 2024 is a leap year, so February 29 is the day before the range.
        assertFalse(DateTimeUtils.isWithinRange(at(2024, Calendar.FEBRUARY, 29, 12), start, end));
        // Two hours apart, but they cross midnight, so the difference is one day.
        assertEquals(1, DateTimeUtils.diffInDays(at(2024, Calendar.MARCH, 1, 23), at(2024, Calendar.MARCH, 2, 1)));
        // The result is negative when the second date is earlier, and it is 366 because the span
        // includes February 29 2024.
        assertEquals(-366, DateTimeUtils.diffInDays(at(2024, Calendar.MARCH, 1, 0), at(2023, Calendar.MARCH, 1, 0)));
        assertTrue(DateTimeUtils.isSameDate(at(2024, Calendar.MAY, 5, 1), at(2024, Calendar.MAY, 5, 23)));
        // Same day and month in another year is not the same date, so the year is compared too.
        assertFalse(DateTimeUtils.isSameDate(at(2024, Calendar.MAY, 5, 1), at(2025, Calendar.MAY, 5, 1)));
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s; the hours are not padded, and times under an
        // hour show only minutes and seconds.
        assertEquals("1:02:05", DateTimeUtils.stringForTime(3725000));
        assertEquals("01:05", DateTimeUtils.stringForTime(65000));
    }

    @Test
    public void byteCounts() {
        // With true the unit is 1000 and with false it is 1024; values below one unit are shown as
        // whole bytes, so 1500 becomes 1.5 kB and 64000000 becomes 64.0 MB.
        assertEquals("999 B", Utils.humanReadableByteCount(999, true));
        assertEquals("1.5 kB", Utils.humanReadableByteCount(1500, true));
        assertEquals("1.0 KiB", Utils.humanReadableByteCount(1024, false));
        assertEquals("64.0 MB", Utils.humanReadableByteCount(64000000, true));
    }

    @Test
    public void unzipExtractsEveryEntryBesideTheZip() throws Exception {
        File dir = tmp.newFolder("berachos_2");
        // try-with-resources closes the stream, which writes the zip's end records before unzip
        // reads the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "berachos_2.shiur.zip")))) {
            zip.putNextEntry(new ZipEntry("timepoints.json"));
            zip.write("{\"timePoints\":[]}".getBytes(StandardCharsets.UTF_8));
            // A nested entry checks that unzip creates the pages folder itself.
            zip.putNextEntry(new ZipEntry("pages/2a_1376.png"));
            zip.write(new byte[] {1, 2, 3});
        }
        // The folder is passed with a trailing separator and the zip's name is passed apart.
        assertTrue(Decompress.unzip(dir.getAbsolutePath() + File.separator, "berachos_2.shiur.zip"));
        assertEquals("{\"timePoints\":[]}", new String(Files.readAllBytes(new File(dir, "timepoints.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(3, new File(dir, "pages/2a_1376.png").length());
    }
}
