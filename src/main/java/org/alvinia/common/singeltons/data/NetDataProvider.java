package org.alvinia.common.singeltons.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.SortedSet;
import java.util.Vector;

import org.alvinia.R;
import org.alvinia.common.entitys.Daf;
import org.alvinia.common.entitys.HighlightMode;
import org.alvinia.common.entitys.Masechta;
import org.alvinia.common.utils.DateTimeUtils;

/**
 * NetDataProvider - This Class provides relative functionality for the app, it is used as a Lookup point for the Daf Data Object.
 *
 */

public class NetDataProvider {

    private static final String DEBUG_TAG = "DafHttpService";

    private static volatile NetDataProvider sInstance = null;

    private NetDataProvider() {
        // necessary to make class singleton
    }

    /**
     * Double-checked locking; the volatile field publishes the instance safely.
     */
    public static NetDataProvider getInstance() {
        if (sInstance == null) {
            synchronized (NetDataProvider.class) {
                if (sInstance == null)  // double check
                    sInstance = new NetDataProvider();
            }
        }
        return sInstance;
    }

    /**
     * get the data relative to the daf from the MasechtasDestributor
     *
     * @return Set of the masechta from Massechta Enum
     */
    public SortedSet<Masechta> getAvailibleMasechta() {
        MasechtasDestributer mMD = MasechtasDestributer.getInstance();
        return mMD.getAvailibleMasechtas();
    }

    /**
     * get the data relative to the daf from the DafMasechtasDestributor
     *
     * @param masechtaName the name string of the Masechta you want to look at
     * @return str vector of ll dafs in the masechta Matching name
     */
    public Vector<String> getAvailibleDafNameForMascheta(String masechtaName) {
        MasechtasDestributer mMD = MasechtasDestributer.getInstance();
        // The values are whatever follows the last "_" in each matching daf name.
        return mMD.getDafsForMasechta(masechtaName);
        // EX return value: { "01","2","3",...};
    }

    /**
     * @param context   : activity context
     * @param startDate : start date of the range
     * @param endDate   : end date of the range
     * @return list of the dafs within the range, or null if one of the dates is null
     */
    public ArrayList<Daf> getDafsInDateRange(Context context, Calendar startDate, Calendar endDate) {

        if (startDate == null || endDate == null) {
            return null;
        }

        // The formatter is used only for the log lines.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Log.e(DEBUG_TAG, "Rquesting dafs in range: " + sdf.format(startDate.getTime()) + " To:" + sdf.format(endDate.getTime()));
        Log.e(DEBUG_TAG, "Rquesting dafs in range: " + sdf.format(startDate.getTime()) + " To:" + sdf.format(endDate.getTime()));
        MasechtasDestributer db = MasechtasDestributer.getInstance();

        ArrayList<Daf> result = new ArrayList<>();
        for (Daf daf : db.getDafs()) {
            // Every loaded daf is tested, so a wide range returns dafs in the list's sorted order.
            if (DateTimeUtils.isWithinRange(daf.getDate(), startDate, endDate))
                result.add(daf);
        }
        Log.e(DEBUG_TAG, "found " + result.size() + " Results. db.getDafs().size=" + db.getDafs().size());
        return result;
    }

    /**
     * @return return the Daf that is relative to this time
     */
    public Daf getDafForToday() {
        MasechtasDestributer db = MasechtasDestributer.getInstance();
        // The window runs from this time yesterday to this time tomorrow. The first daf in list
        // order whose date falls inside it is returned.
        Calendar today = Calendar.getInstance();
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        today.add(Calendar.DATE, 1);
        for (Daf daf : db.getDafs()) {
            if (DateTimeUtils.isWithinRange(daf.getDate(), yesterday, today))
                return daf;
        }

        return null;
    }

    public int getSelectedPointerResId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored value is a position in the pointer icon array, with a default of 3.
        // pointer_pen is used when that entry has no resource.
        int selectedPos = sp.getInt("pref_key_pointer", 3);
        TypedArray pointers = context.getResources().obtainTypedArray(R.array.settings_input_title_pointer_icons);
        return pointers.getResourceId(selectedPos, R.drawable.pointer_pen);
    }

    public int getSelectedHighlightColor(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int selectedPos = sp.getInt("pref_key_highlight_color", 0);
        TypedArray colors = context.getResources().obtainTypedArray(R.array.settings_input_highlight_color_rgb_val);
        // The stored position selects a color string from the array, and that string is parsed as
        // a color.
        return Color.parseColor(colors.getString(selectedPos));
    }


    public HighlightMode getSelectedHighlightMode(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int selectedValue = sp.getInt("pref_key_highlight_mode", 0);

        // The stored value is an enum ordinal. Reordering HighlightMode changes its meaning, and a
        // value out of range throws.
        return HighlightMode.values()[selectedValue];
    }

    public int getSelectedBackgroundColor(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default of 1 gives the cream color. Any value other than 1 gives white.
        int selectedValue = sp.getInt("pref_key_daf_background", 1);
        switch (selectedValue) {
            case 1:
                return Color.parseColor("#f9f2e0");
            case 0:
            default:
                return Color.WHITE;
        }
    }

    public boolean isPrefferHLS() {
        // True on API 14 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

}
