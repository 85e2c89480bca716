/*
 * Keeps two lists of video items, bookmarks and recents, in one private shared-preferences file,
 * each stored as a single string of entries joined by "#". The public methods pass a list key to
 * the private helpers, which read the whole string, rebuild it and write it back with a blocking
 * commit. New items go first; recents drop older copies of the item and keep only a short tail,
 * while bookmarks allow repeats. The single instance is built lazily from the application context.
 */
package org.alvinia.common.singeltons.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Vector;

import org.alvinia.common.entitys.VideoItem;
import org.alvinia.common.singeltons.App;
import org.alvinia.common.utils.Logger;

/**
 * This Class holds Application's Persistant Data, such as bookmarks, recent item and more.
 * At the moment it uses Shared Preferences Storage.
 */
public class DataDistributor {

    /**
     * Volatile so the double-checked creation in getInstance never hands out a half-built
     * instance.
     */
    private static volatile DataDistributor instance = null;
    private static final String SHARED_DATASET = "DAF_DATABASE";
    private static final String BOOKMARKS_NAMES_KEY = "BOOKMARKS";
    private static final String RECENTS_NAMES_KEY = "RECENTS";
    /**
     * Entry text must not contain this character, since stored lists are split on it; the same
     * string is also the default that marks a missing list.
     */
    private static final String DELIMITER = "#";
    private static String DEBUG_TAG = "DataDistributor";
    SharedPreferences sharedPreferences;

    private DataDistributor() {
        sharedPreferences = App.getInstance().getSharedPreferences(SHARED_DATASET, Context.MODE_PRIVATE);
    }

    public static DataDistributor getInstance() {
        if (instance == null) {
            synchronized (DataDistributor.class) {
                if (instance == null)  // double check
                    instance = new DataDistributor();
            }
        }
        return instance;
    }

    public Vector<VideoItem> getBookMarks() {
        return getItems(BOOKMARKS_NAMES_KEY);
    }

    public void addBookMark(VideoItem aItem) {
        addItem(BOOKMARKS_NAMES_KEY, aItem, false, 999);
    }

    public void removeBookMark(VideoItem aItem) {
        removeItem(BOOKMARKS_NAMES_KEY, aItem);
    }

    public Vector<VideoItem> getRecents() {
        return getItems(RECENTS_NAMES_KEY);
    }

    public void addRecents(VideoItem aItem) {
        addItem(RECENTS_NAMES_KEY, aItem, true, 10);
    }

    public void removeRecents(VideoItem aItem) {
        removeItem(RECENTS_NAMES_KEY, aItem);
    }

    private Vector<VideoItem> getItems(String aKey) {
        Vector<VideoItem> results = new Vector<VideoItem>();
        // An empty string, which removeItem stores after deleting the last entry, is not equal to
        // the marker, so it splits to one empty entry that is passed to parseString.
        String fromMemory = sharedPreferences.getString(aKey, DELIMITER);
        if (fromMemory.equals(DELIMITER)) {
            Logger.d(DEBUG_TAG, "getItems(" + aKey + ") no items");
            return results;
        }
        String[] lines = fromMemory.split(DELIMITER);

        Logger.d(DEBUG_TAG, "getItems(" + aKey + ") got " + lines.length + " items");
        for (String line : lines) {
            try {
                VideoItem item = VideoItem.parseString(line);
                results.add(item);
            } catch (Exception e) {
                // A bad entry is dropped so the rest of the list still loads.
                continue;
            }
        }
        return results;
    }

    private void addItem(String arrayName, VideoItem aItem, boolean deleteOldDuplications, int maxItems) {
        String currListFlat = sharedPreferences.getString(arrayName, DELIMITER);

        String newFlatString;
        // After removeItem empties a list the stored value is "", so this branch is skipped and
        // the result gets a trailing "#", which split later ignores.
        if (currListFlat.equals(DELIMITER)) {
            newFlatString = aItem.toString();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(aItem.toString());
            String[] items = currListFlat.split(DELIMITER);

            // Example: recents "a#b#c", adding "b" with limit 10 gives "b", then a, skips b, then
            // c: "b#a#c".
            for (int i = 0; i < items.length; i++) {
                // The limit counts old indexes, skipped duplicates included, so a list can reach
                // maxItems plus one entries.
                if (i >= maxItems)
                    break;

                // Duplicates match case-insensitively here, while removeItem matches exactly.
                if (deleteOldDuplications && items[i].equalsIgnoreCase(aItem.toString()))
                    continue;

                builder.append(DELIMITER + items[i]);
            }
            newFlatString = builder.toString();

        }
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(arrayName, newFlatString);
        // commit writes synchronously and reports failure, which is only logged; the list stays
        // unchanged on disk.
        if (editor.commit())
            Logger.d(DEBUG_TAG, "added " + aItem + " to " + arrayName);
        else
            Logger.e(DEBUG_TAG, "Failed To Add " + aItem + " to " + arrayName);
        Logger.d(DEBUG_TAG, "Current Array : " + newFlatString);
    }


    private void removeItem(String arrayName, VideoItem aItem) {
        // The empty default splits into one empty entry, which the isEmpty check drops.
        String currListFlat = sharedPreferences.getString(arrayName, "");
        // Every entry equal to the item is removed; entries that only contain its text stay.
        StringBuilder kept = new StringBuilder();
        for (String item : currListFlat.split(DELIMITER)) {
            if (!item.isEmpty() && !item.equals(aItem.toString())) {
                // The separator goes only between kept entries, so the string has no leading or
                // trailing "#".
                kept.append(kept.length() > 0 ? DELIMITER : "").append(item);
            }
        }
        String newFlatString = kept.toString();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(arrayName, newFlatString);
        if (editor.commit())
            Logger.d(DEBUG_TAG, "removed Item " + aItem + " to " + arrayName);
        else
            Logger.e(DEBUG_TAG, "Failed To remove " + aItem + " to " + arrayName);
        Logger.d(DEBUG_TAG, "Current Array : " + newFlatString);
    }

}
