package org.alvinia.common.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.alvinia.common.entitys.JewishDate;
import org.alvinia.common.entitys.Masechta;

/**
 * Daf Yomi schedule. It covers one day per page from the start date, with the masechtot in table
 * order, and repeats in cycles.
 */
public class JewishCalender {

    private static JewishCalender mInstace = null;
    static Calendar s_DafYomiStart = null;
    private static ArrayList<MasechtaContents> mMasechtot = new ArrayList<>();

    static {
        // Table order must match each index. getDateForDaf matches by index,
        // getMasecthaCurrentPage indexes the list with it, and getMasechtaName maps it into
        // Masechta.values().
        mMasechtot.add(new MasechtaContents("Berachos", 63, 0));
        mMasechtot.add(new MasechtaContents("Shabbos", 156, 1));
        mMasechtot.add(new MasechtaContents("Eruvin", 104, 2));
        mMasechtot.add(new MasechtaContents("Pesachim", 120, 3));
        mMasechtot.add(new MasechtaContents("Shekalim", 21, 4));
        mMasechtot.add(new MasechtaContents("Yoma", 87, 5));
        mMasechtot.add(new MasechtaContents("Succah", 55, 6));
        mMasechtot.add(new MasechtaContents("Beitzah", 39, 7));
        mMasechtot.add(new MasechtaContents("Rosh Hashanah", 34, 8));
        mMasechtot.add(new MasechtaContents("Taanis", 30, 9));
        mMasechtot.add(new MasechtaContents("Megillah", 31, 10));
        mMasechtot.add(new MasechtaContents("Moed Katan", 28, 11));
        mMasechtot.add(new MasechtaContents("Chagigah", 26, 12));
        mMasechtot.add(new MasechtaContents("Yevamos", 121, 13));
        mMasechtot.add(new MasechtaContents("Kesubos", 111, 14));
        mMasechtot.add(new MasechtaContents("Nedarim", 90, 15));
        mMasechtot.add(new MasechtaContents("Nazir", 65, 16));
        mMasechtot.add(new MasechtaContents("Sotah", 48, 17));
        mMasechtot.add(new MasechtaContents("Gitin", 89, 18));
        mMasechtot.add(new MasechtaContents("Kiddushin", 81, 19));
        mMasechtot.add(new MasechtaContents("Bava Kama", 118, 20));
        mMasechtot.add(new MasechtaContents("Bava Metzia", 118, 21));
        mMasechtot.add(new MasechtaContents("Bava Basra", 175, 22));
        mMasechtot.add(new MasechtaContents("Sanhedrin", 112, 23));
        mMasechtot.add(new MasechtaContents("Makos", 23, 24));
        mMasechtot.add(new MasechtaContents("Shevuos", 48, 25));
        mMasechtot.add(new MasechtaContents("Avodah Zarah", 75, 26));
        mMasechtot.add(new MasechtaContents("Horayos", 13, 27));
        mMasechtot.add(new MasechtaContents("Zevachim", 119, 28));
        mMasechtot.add(new MasechtaContents("Menachos", 109, 29));
        mMasechtot.add(new MasechtaContents("Chulin", 141, 30));
        mMasechtot.add(new MasechtaContents("Bechoros", 60, 31));
        mMasechtot.add(new MasechtaContents("Erchin", 33, 32));
        mMasechtot.add(new MasechtaContents("Temurah", 33, 33));
        mMasechtot.add(new MasechtaContents("Kerisos", 27, 34));
        mMasechtot.add(new MasechtaContents("Meilah", 36, 35));
        mMasechtot.add(new MasechtaContents("Nidah", 72, 36));
    }

    public static JewishCalender getInstance() {
        if (mInstace == null) {
            mInstace = new JewishCalender();
        }
        return mInstace;
    }

    private JewishCalender() {
        // singelton
    }

    /**
     * Jan 5, 2020 is first day of Berachos
     */
    private static Calendar getDafYomiStartDate() {
        if (s_DafYomiStart == null) {
            s_DafYomiStart = Calendar.getInstance();
            // Only year, month and day are set, and the time of day stays that of the first call.
            s_DafYomiStart.set(2020, Calendar.JANUARY, 5);
        }
        return (s_DafYomiStart);
    }

    /**
     * Gets the jewish date for the given masechta and daf
     *
     * @return the date, or null if the masechta index is unknown
     */
    public static JewishDate getDateForDaf(int j_masechtaIndex, int j_daf) {
        JewishDate jewishDate = null;
        MasechtaContents theMasechta = null;
        int totalDays = 0;
        for (MasechtaContents masechta : mMasechtot) {
            if (masechta.getIndex() == j_masechtaIndex) {
                theMasechta = masechta;
                break;
            }
            // Sums the pages of every masechta before the match.
            totalDays += masechta.getPages();
        }
        if (theMasechta != null) {
            // Each masechta starts at daf 2, so daf 2 of Berachos falls on the start date.
            // Example: Shabbos (index 1) daf 2 is 63 + 2 - 2 = 63 days later, in the cycle that
            // today falls in (the first one before the start date).
            int daysToAdd = totalDays + j_daf - 2;
            long diff = DateTimeUtils.diffInDays(getDafYomiStartDate(), Calendar.getInstance());
            daysToAdd += (int) (Math.max(0, diff) / getCycleDays()) * getCycleDays();
            // Cloned so that adding days never moves the shared start date.
            Calendar theDafsDate = (Calendar) getDafYomiStartDate().clone();
            theDafsDate.add(Calendar.DAY_OF_MONTH, daysToAdd);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);

            // The date in US English, such as "Jan 05 2020", then the Masechta name, then the daf,
            // separated by commas.
            String dateString = String.format("%s,%s,%d", sdf.format(theDafsDate.getTime()), JewishCalender.getMasechtaName(theMasechta.getIndex()), j_daf);
            jewishDate = new JewishDate(dateString);
        }

        return jewishDate;
    }

    /**
     * Gets a string with the name of the current masechta
     *
     * @return string with name
     */
    public String getCurrentMasechtaDecoratedName() {
        String ret = "";
        int masechtaIndex = 0;

        MasechtaContents currentMasechta = getCurrentMasechta();
        // Throws NullPointerException before the start date, when getCurrentMasechta returns null.
        masechtaIndex = currentMasechta.getIndex();
        ret = getMasechtaName(masechtaIndex);

        return ret;
    }

    public static int getMasechtaIndex(String j_name) {
        int ret = -1;
        Masechta currentMasechta = Masechta.fromString(j_name);
        if (currentMasechta != null) {
            // The enum ordinal serves as the table index. An unknown name gives -1.
            ret = currentMasechta.ordinal();
        }

        return ret;
    }

    public static String getMasechtaName(int j_masechta) {
        // An index outside the enum, including -1, throws ArrayIndexOutOfBoundsException.
        String currentMasechta = Masechta.values()[j_masechta].toString();
        return currentMasechta;
    }

    public static int getMasecthaCurrentPage() {
        int ret = 1;
        MasechtaContents currentMasechta = getCurrentMasechta();
        int daysCount = 0;
        for (int index = 0;
             index < currentMasechta.getIndex();
             index++) {
            MasechtaContents masechta = mMasechtot.get(index);
            daysCount += masechta.getPages();
        }
        long diff = DateTimeUtils.diffInDays(getDafYomiStartDate(), Calendar.getInstance());
        // Days into the current cycle.
        ret = (int) (diff % getCycleDays());
        // Gives the 1-based day within the masechta, so day 1 is daf 2. Example: 70 days into a
        // cycle, during Shabbos, 70 - 63 + 1 = 8.
        ret = ret - daysCount + 1;
        return ret;
    }

    public static int getMasechtaRemainingDays() {
        int ret = 0;
        MasechtaContents currentMasechta = getCurrentMasechta();
        int currentDaf = getMasecthaCurrentPage();
        // Counts today as remaining. On day 63 of a 63-page masechta, 63 + 1 - 63 = 1.
        ret = currentMasechta.getPages() + 1 - currentDaf;
        return ret;
    }

    /**
     * Days of one cycle: the pages of every masechta in the table.
     */
    private static int getCycleDays() {
        int days = 0;
        for (MasechtaContents masechta : mMasechtot) {
            days += masechta.getPages();
        }
        return days;
    }

    /**
     * This gets the current masechta
     *
     * @return the current masechta, or null before the start date
     */
    public static MasechtaContents getCurrentMasechta() {
        Calendar now = Calendar.getInstance();
        MasechtaContents ret = null;

        long diff = DateTimeUtils.diffInDays(getDafYomiStartDate(), now);
        // There is no current masechta before the start date.
        if (diff < 0) {
            return ret;
        }
        long accumulatedDiff = 0;
        // The cycle repeats, so keep going through the list until the day is reached
        while (true) {
            for (int index = 0;
                 index < mMasechtot.size();
                 index++) {
                MasechtaContents contents = mMasechtot.get(index);
                accumulatedDiff += contents.getPages();
                // The strict comparison puts a day equal to the running total in the next
                // masechta: day 63 is the first of Shabbos.
                if (accumulatedDiff > diff) {
                    return contents;
                }
            }
        }
    }

}
