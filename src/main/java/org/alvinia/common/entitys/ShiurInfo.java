/*
 * Turns a shiur's JSON, an "amudim" array and a "timePoints" array, into an ordered list that
 * pairs each time with a highlight point, an amud key and an image URL, then answers playback
 * queries by time. Callers pass the current playback time to get the highlight data or image, and
 * use needToChangeImage with updateCurrentAmud, and needToHighLightScreen with
 * setCurrentDataPoint, to track what is on screen. Those two fields are the object's mutable
 * state. A JSONException is printed and leaves the list null, so every lookup then returns null.
 */
package org.alvinia.common.entitys;

import java.util.ArrayList;

import org.alvinia.common.utils.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiurInfo {

    private HightLightData dataPoint;
    private ArrayList<AmudimHighlightedPoints> amudimPoints;

    private String currentAmudDaf;

    /**
     * currJson json file is a text file that already be transform to json format
     */
    public ShiurInfo(JSONObject currJson, String imageUrlFormat) {

        // With null JSON all fields stay null.
        if (currJson != null) {

            try {


                // extract info from json
                ArrayList<Amud> amudim = extractAmudim(currJson, imageUrlFormat);
                TimePoints timePoints_obj = extractTimePoints(currJson);

                // The skip count tells the pairing step how many leading highlight points of the
                // first amud have no real time.
                AmudimPoints amudim_obj = extractAmudimPoints(amudim, timePoints_obj.getTimePoints(), timePoints_obj.getSkipPoints());
                amudimPoints = amudim_obj.getHighlightPoints();

                // Starting from the first point's key means needToChangeImage stays false until
                // playback reaches a point on another amud.
                if (amudimPoints != null && amudimPoints.size() > 0)
                    currentAmudDaf = amudimPoints.get(0).daf_amud_value;

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Create an array that hold the info about the points the shiur need to highlight and the daf that they belong to
     */

    private static AmudimPoints extractAmudimPoints(ArrayList<Amud> amudim, ArrayList<Integer> timePoints, int skipPoints) {

        // Walks amudim in order and each amud's points in order, giving the j-th point visited the
        // j-th time; once all times are used it adds nothing more, and the returned count is how
        // many pairs were made.
        ArrayList<AmudimHighlightedPoints> amudimPoints = new ArrayList<>();

        int j = 0;

        boolean deduct = false;

        for (int i = 0; i < amudim.size(); i++) {  // go daf by daf

            Amud amud = amudim.get(i);

            for (int z = 0; z < amud.mPoints.size(); z++) {

                // Check if this is the first time and then - what is the index to start with
                if (i == 0 && !deduct) {

                    // Runs once, on the first amud. Example: timePoints
                    // "null","null","null","12","40" give skipPoints 3 and times [0,12,40]; z
                    // starts at 2, so point 2 gets time 0 and points 3 and 4 get 12 and 40.
                    z = skipPoints > 0 ? skipPoints - 1 : skipPoints;
                    deduct = true;
                }

                if (j == timePoints.size())
                    break;

                // The key joins the amud's daf and amud value with an underscore;
                // needToChangeImage compares these keys.
                AmudimHighlightedPoints point = new AmudimHighlightedPoints(
                        timePoints.get(j),
                        amud.mPoints.get(z),
                        amud.mDaf + "_" + amud.mAmudValue,
                        amud.ImageUrl);
                amudimPoints.add(point);
                j++;

            }
        }

        return new AmudimPoints(j, amudimPoints);
    }

    private static ArrayList<Amud> extractAmudim(JSONObject currJson, String imageUrlFormat) throws JSONException {

        ArrayList<Amud> amudConteners = new ArrayList<>();

        JSONArray amudim_json = currJson.getJSONArray("amudim");

        for (int i = 0; i < amudim_json.length(); i++) {

            // Entries without "daf" are ignored, and amudim that fail to parse are logged and
            // dropped, so their points take no times and later points move up.
            if (amudim_json.getJSONObject(i).has("daf")) {

                Amud amud = new Amud(amudim_json.getJSONObject(i), imageUrlFormat);

                if (amud.parsed)
                    amudConteners.add(amud);
                else
                    Logger.e("Unable to parse: " + currJson.getString("_id") + ",fauilre at - daf:" + amud.mDaf + ", amoud:" + amud.mAmudValue);
            }
        }

        return amudConteners;
    }

    /**
     * A "null" or "0" entry counts toward skipPoints only before the first real time, and only the
     * first such entry anywhere adds a 0; later ones are dropped. Example: "0","5","null","9" give
     * skip 1 and [0,5,9]. Other text throws NumberFormatException, which the constructor does not
     * catch.
     */
    private static TimePoints extractTimePoints(JSONObject currJson) throws JSONException {
        int skipPoints = 0;
        boolean deduct = false;
        boolean isFirst = false;

        ArrayList<Integer> timePoints = new ArrayList<>();

        JSONArray timePoints_array = currJson.getJSONArray("timePoints");

        for (int time_i = 0; time_i < timePoints_array.length(); time_i++) {

            String currTimePoint_str = timePoints_array.getString(time_i);

            if (currTimePoint_str.equalsIgnoreCase("null") || currTimePoint_str.equalsIgnoreCase("0")) {

                if (!deduct) {

                    skipPoints++;
                }

                if (!isFirst) {

                    timePoints.add(0);
                    isFirst = true;
                }
            } else {

                int timePoint = Integer.parseInt(currTimePoint_str);
                timePoints.add(timePoint);
                deduct = true;
            }
        }

        return new TimePoints(skipPoints, timePoints);

    }

    /**
     * Decides if the image needs to change
     */
    public boolean needToChangeImage(int timePoint) {

        // Only reports; currentAmudDaf is moved by updateCurrentAmud, so until that is called
        // every later time on the new amud also returns true.
        boolean needToChange = false;

        AmudimHighlightedPoints highlightedPoint = getTheRightTimePoint(timePoint);

        if (highlightedPoint != null && !highlightedPoint.daf_amud_value.equals(currentAmudDaf)) {

            needToChange = true;
        }

        return needToChange;
    }

    /**
     * Updates the current amud value
     */
    public void updateCurrentAmud(int timePoint) {

        AmudimHighlightedPoints highlightedPoint = getTheRightTimePoint(timePoint);

        if (highlightedPoint != null) {

            currentAmudDaf = highlightedPoint.daf_amud_value;
        }
    }

    /**
     * Gets the highlight data points to show
     */
    public HightLightData getHighLighteedPoint(int timePoint) {

        AmudimHighlightedPoints highlightedPoint = getTheRightTimePoint(timePoint);

        return highlightedPoint == null ? null : highlightedPoint.data;
    }

    /**
     * Gets the image to show
     */
    public String getRightImageUrl(int timePoint) {

        AmudimHighlightedPoints highlightedPoint = getTheRightTimePoint(timePoint);

        return highlightedPoint == null ? null : highlightedPoint.imageUrl;
    }

    /**
     * To decide weather it is need to redraw
     */
    public boolean needToHighLightScreen(int timePoint) {

        // Until setCurrentDataPoint has been called this returns true, even when no point exists
        // for the time; after that a missing point gives false and a point whose data is not equal
        // gives true.
        if (dataPoint == null)
            return true;

        boolean needToHighLight = false;

        AmudimHighlightedPoints highLightedPoint = getTheRightTimePoint(timePoint);

        if (highLightedPoint == null) {

            needToHighLight = false;

        } else {

            if (!dataPoint.equals(highLightedPoint.data))
                needToHighLight = true;
        }

        return needToHighLight;
    }

    public void setCurrentDataPoint(HightLightData data) {

        dataPoint = data;
    }

    /**
     * Util function to pull the right highlight point
     */
    private AmudimHighlightedPoints getTheRightTimePoint(int timePoint) {

        // Returns the last point whose time is below the given time, except that the first entry
        // is always taken, so an early time still yields the first point and an empty or null list
        // yields null. Example with times [0,12,40]: time 12 stops at 12 and returns the point at
        // 0, 13 returns 12, and 100 returns 40.
        AmudimHighlightedPoints previous = null;

        if (amudimPoints != null) {

            for (int i = 0; i < amudimPoints.size(); i++) {

                if (previous == null || amudimPoints.get(i) == null) {

                    previous = amudimPoints.get(i);
                    continue;
                }

                if (amudimPoints.get(i).timePoint >= timePoint)
                    break;

                previous = amudimPoints.get(i);
            }
        }

        return previous;
    }
}
