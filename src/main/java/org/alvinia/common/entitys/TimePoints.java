package org.alvinia.common.entitys;

import java.util.ArrayList;

/**
 * A timepoint object in the json include 2 parts
 * 1) how many points to skip in the start of the file (some shiurim don't contains info from the start)
 * 2) all the timepoints
 */
class TimePoints {

    /**
     * Counts the leading "null"/"0" entries, which mTimePoints replaces with a single 0.
     */
    int mSkipPoints;
    ArrayList<Integer> mTimePoints;

    public TimePoints(int skipPoints, ArrayList<Integer> timePoints) {

        mSkipPoints = skipPoints;
        mTimePoints = timePoints;
    }

    public ArrayList<Integer> getTimePoints() {

        return mTimePoints;
    }

    public int getSkipPoints() {

        return mSkipPoints;
    }
}
