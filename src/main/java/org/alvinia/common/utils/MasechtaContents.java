package org.alvinia.common.utils;

/**
 * This is a class that takes the name number of days of a maseches
 */
public class MasechtaContents {
    String mName;
    /**
     * The page count is also the number of days the masechta takes in the schedule.
     */
    int mPages;
    /**
     * Position in JewishCalender's table, which that class also uses as a list index.
     */
    int mIndex;

    /**
     * @param j_name  the name of the masechta
     * @param j_pages The number of pages (days) in days
     */
    public MasechtaContents(String j_name, int j_pages, int j_index) {
        mName = j_name;
        mPages = j_pages;
        mIndex = j_index;
    }

    public String getName() {
        return (mName);
    }

    public int getPages() {
        return (mPages);
    }

    public int getIndex() {
        return (mIndex);
    }
}
