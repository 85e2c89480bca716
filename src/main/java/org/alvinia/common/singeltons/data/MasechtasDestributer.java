package org.alvinia.common.singeltons.data;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import org.alvinia.common.entitys.Daf;
import org.alvinia.common.entitys.JewishDate;
import org.alvinia.common.entitys.Masechta;
import org.alvinia.common.singeltons.DafHttpService;
import org.alvinia.common.utils.Utils;
import org.alvinia.common.utils.JewishCalender;
import org.alvinia.interfaces.IMasechtaLoaded;

/**
 *
 * this singelton holds a Vector of all Avaliable Dafs On the server with their detailed info inside a DAF Object.
 * it will also hold the extra info of all the Masechtas avaliable.
 */
public class MasechtasDestributer {

    static final String TAG = "MasechtasDestributer";

    private final String BRACHOS_NAME_TOKKEN = "Berachos";
    private final String SHABBOS_NAME_TOKKEN = "Shabbos";
    private final String ERUVIN_NAME_TOKKEN = "Eruvin";

    /**
     * Each %s takes the lowercased daf name, for example "berachos_2".
     */
    private final String SHIUR_URL_FORMAT = Utils.serverUrl("http://s3.amazonaws.com/com.example.hls/%s.shiur_150.m3u8");
    private final String INTRODUCTION_URL_FORMAT = Utils.serverUrl("http://s3.amazonaws.com/com.example.hls/%s.intro_720.m3u8");
    private final String REVIEW_URL_FORMAT = Utils.serverUrl("http://s3.amazonaws.com/com.example.hls/%s.review_720.m3u8");
    /**
     * PAGE_URL_FORMAT has three %s slots. Only the first is filled at load time (see below).
     */
    private final String PAGE_URL_FORMAT = Utils.serverUrl("https://assets.example/dappim/%s/%s/%s_1376.png"); //<Masechta Name Smallcapse >/<page num full formation> / < PageNum >.png,

    private static volatile MasechtasDestributer instance = null;

    /**
     * A TreeSet keeps the masechtas in enum declaration order and drops duplicates. Both are put
     * in place whole when a load ends and never changed after, so readers need no lock.
     */
    private volatile SortedSet<Masechta> mAvailbleMasechtas = new TreeSet<>();
    private volatile Vector<Daf> mDafs;
    /**
     * Told when the running load ends.
     */
    private final Vector<IMasechtaLoaded> mListeners = new Vector<>();

    Thread loadingThread;

    volatile boolean isLoading = false;

    private MasechtasDestributer() {
        mDafs = new Vector<>();
    }

    public static MasechtasDestributer getInstance() {
        if (instance == null) {
            synchronized (MasechtasDestributer.class) {
                if (instance == null)  // double check
                    instance = new MasechtasDestributer();
            }
        }
        return instance;
    }

    /**
     * @param aIndex : Daf Index
     * @return the Daf at that index, or null if there is none
     */
    public Daf getDafAtIndex(int aIndex) {

        // Returns null for an index past the end.
        if (mDafs == null || aIndex >= mDafs.size())
            return null;
        return mDafs.get(aIndex);
    }

    /**
     * Loads the available dafs from the server on a background thread and notifies the listener.
     * If the dafs are already loaded, the listener is notified right away.
     *
     * @param listner
     * @param context
     */
    public synchronized void loadAvailableMasechtas(final Context context, final IMasechtaLoaded listner) {
        // When the dafs are already loaded, the listener runs on the caller's thread. Otherwise it
        // runs on the loader thread.
        if (mDafs != null && mDafs.size() > 0) {
            listner.masechtaLoaded();
            return;
        }

        // A load already running tells this listener too when it ends.
        mListeners.add(listner);
        if (isLoading)
            return;
        isLoading = true;

        loadingThread = new Thread(new Runnable() {
            @Override
            public void run() {

                DafHttpService service = new DafHttpService();
                Vector<String> availabledafs = service.getAvailableDafs(context);
                SortedSet<Masechta> masechtas = new TreeSet<>();
                Vector<Daf> dafs = new Vector<>();
                // When the service returns null, the listeners are told all the same, with no dafs.
                if (availabledafs != null) {
                    for (String source : availabledafs) {
                        String foundMst = findMasechtaInString(source);
                        Masechta mst = Masechta.fromString(foundMst);
                        if (mst == null) {
                            Log.d(TAG, "Masechta is null: " + foundMst);
                            continue;
                        }
                        if (!masechtas.contains(mst))
                            masechtas.add(mst);
                        // For example, source "Berachos2" gives creatingName "berachos_2" and
                        // dafnum "2".
                        String creatingName = source.replace(foundMst, foundMst + "_");
                        creatingName = creatingName.toLowerCase(Locale.US);
                        //the rest of the source is the daf number
                        String dafnum = source.replace(foundMst, "");

                        String finalShiurUrl = String.format(SHIUR_URL_FORMAT, creatingName);
                        String[] split = creatingName.split("_");
                        JewishDate date;
                        try {
                            // The text after the last "_" is read as the daf number. A parse or
                            // date-lookup failure skips only this entry.
                            date = JewishCalender.getDateForDaf(JewishCalender.getMasechtaIndex(foundMst), Integer.parseInt(split[split.length - 1]));
                        } catch (Exception e) {
                            Log.e("MASECHTA_DIST", "Bad Masechta: " + creatingName);
                            continue;
                        }

                        // The last two slots are filled with "%s" again, so the result remains a
                        // format with two open placeholders.
                        String pagesFormattedUrl = String.format(PAGE_URL_FORMAT, foundMst.toLowerCase(Locale.US), "%s", "%s");

                        // The index is the insertion position. The sort below can reorder the
                        // list, so it need not match the final position.
                        Daf d = new Daf(dafs.size(), Integer.valueOf(dafnum),
                                creatingName,
                                String.format(INTRODUCTION_URL_FORMAT, creatingName),
                                finalShiurUrl,
                                String.format(REVIEW_URL_FORMAT, creatingName), pagesFormattedUrl,
                                date);
                        dafs.add(d);
                    }
                    // The sort runs before the listener is called, so listeners always see the
                    // dafs in sorted order.
                    Collections.sort(dafs);
                }
                Vector<IMasechtaLoaded> listeners;
                synchronized (MasechtasDestributer.this) {
                    mAvailbleMasechtas = masechtas;
                    mDafs = dafs;
                    listeners = new Vector<>(mListeners);
                    mListeners.clear();
                    isLoading = false;
                }
                for (IMasechtaLoaded l : listeners)
                    l.masechtaLoaded();
            }
        });
        loadingThread.start();
    }

    /**
     * @param source - some daf string
     * @return the masechta name if it is found in the Masechta Enum, otherwise an empty string
     */
    private String findMasechtaInString(String source) {

        // The first enum constant whose name appears in the string wins, checked in declaration
        // order and ignoring case.
        for (Masechta masechta : Masechta.values()) {
            if (source.toLowerCase(Locale.US).contains(masechta.name().toLowerCase(Locale.US)))
                return masechta.name();
        }
        return "";
    }

    public Vector<Daf> getDafs() {
        return mDafs;
    }

    public Vector<String> getMasechtaNames() {
        Vector<String> masechtas = new Vector<>();
        for (Daf d : mDafs
                ) {
            masechtas.add(d.name);
        }
        return masechtas;
    }

    public SortedSet<Masechta> getAvailibleMasechtas() {
        return mAvailbleMasechtas;
    }

    public int getIndexByName(String name) {
        for (int i = 0; i < mDafs.size(); i++) {
            if (mDafs.get(i).name.equals(name))
                return i;
        }
        // Past the last index when nothing matches, so that getDafAtIndex answers null.
        return mDafs.size();
    }

    public Vector<String> getDafsForMasechta(String aMasechta) {
        Vector<String> results = new Vector<>();
        if (aMasechta == null)
            return results;
        // Spaces become underscores, so "Bava Kamma" matches names starting with "bava_kamma".
        String namePrefix = aMasechta.replace(" ", "_");
        for (Daf daf : mDafs
                ) {
            if (daf.name.toLowerCase(Locale.US).startsWith(namePrefix.toLowerCase(Locale.US))) {
                int lastUnderscore = daf.name.lastIndexOf("_");
                // Keeps only the part after the last "_", for example "berachos_2" gives "2".
                results.add(daf.name.substring(lastUnderscore + 1));
            }
        }
        return results;
    }

    public boolean isEmpty() {
        if (mDafs.isEmpty())
            return true;
        else
            return false;
    }

    public Daf GetDafFromEnum(Masechta aMasechta, int aIndex) {
        for (Daf d : mDafs) {
            if (d.getMasechta() == aMasechta && d.dafIndex == aIndex)
                return d;
        }
        return null;
    }

    /**
     * Compares the masechta's toString() with the given name, ignoring case.
     */
    public Daf GetDafFromName(String aMasechta, int aIndex) {
        for (Daf d : mDafs) {
            if ((d.getMasechta().toString().equalsIgnoreCase(aMasechta)) && d.dafIndex == aIndex)
                return d;
        }
        return null;
    }
}
