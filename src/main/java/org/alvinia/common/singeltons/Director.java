package org.alvinia.common.singeltons;

import android.content.Context;
import android.content.Intent;

import java.util.Locale;

import org.alvinia.CachedDafListActivity;
import org.alvinia.activities.DedicationActivity;
import org.alvinia.activities.SettingsActivityWithFragment;
import org.alvinia.activities.VideoActivity;
import org.alvinia.common.entitys.Daf;
import org.alvinia.common.entitys.Masechta;
import org.alvinia.common.entitys.VideoItem;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.data.DataDistributor;
import org.alvinia.common.utils.Globals;

/**
 * Provides a set of static methods for launching the app's screens.
 *
 */

public class Director {

    /**
     * Sets up and launches video screen to watch a Daf.
     */
    public static void playVideo(Context context, String masechtaName, int daf, VideoType state) {

        // The name must resolve through Masechta.fromString, because the other overload
        // dereferences the masechta. Playback starts at position 0.
        playVideo(context, new VideoItem(state, Masechta.fromString(masechtaName), daf, 0));
    }

    public static void playDedicationVideo(Context context, Daf daf, VideoType type){

        Intent mIntent = new Intent(context, DedicationActivity.class);
        mIntent.putExtra(DedicationActivity.DAF_LOCAL_FILENAME, daf.toLocalFileName());
        mIntent.putExtra(DedicationActivity.DAF_SERVER_EXT, daf.toServerExt());
        // Locale.US keeps the lowercasing independent of the device locale.
        mIntent.putExtra(DedicationActivity.DAF_MASECHTA, daf.getMasechta().toString().toLowerCase(Locale.US));
        mIntent.putExtra(DedicationActivity.DAF_INDEX, daf.getDafIndex());
        mIntent.putExtra(DedicationActivity.DAF_TYPE, type);
        context.startActivity(mIntent);
    }

    public static void playVideo(Context context, VideoItem video) {

        // Recorded in recents before playback, even if the launch fails.
        DataDistributor.getInstance().addRecents(video);

        // Example: Shabbos daf 12 gives "shabbos_12".
        String dafName = video.getMasechta().name().toLowerCase() + "_" + video.getDaf();
        VideoType state = video.getType();
        int startPos = video.getPosition();
        // A context that is not a VideoActivity throws ClassCastException. That, or any exception
        // from playVideo, leads to launching a new VideoActivity.
        try {
            //If VideoActivity is still alive then refresh its content
            ((VideoActivity) context).playVideo(dafName, state, startPos);
        } catch (Exception e) {
            //If Activity couldn't be found
            Intent mIntent = new Intent(context, VideoActivity.class);
            // These keys must match what VideoActivity reads; the VideoType goes in as a
            // Serializable.
            mIntent.putExtra(Globals.BRACHOS_NAME_KEY, dafName);
            mIntent.putExtra(Globals.BRACHOS_STATE_KEY, state);
            mIntent.putExtra(Globals.BRACHOS_START_POS, startPos);
            context.startActivity(mIntent);
        }
    }

    /**
     * Launches the settings screen.
     *
     * @param act The launching activity.
     */
    public static void showSettingsScreen(Context act) {

        Intent mIntent = new Intent(act, SettingsActivityWithFragment.class);
        act.startActivity(mIntent);
    }

    /**
     * Launches CachedDafListActivity to view all dafs available on the device.
     *
     * @param act The launching activity.
     */
    public static void showDownloadScreen(Context act) {

        Intent mIntent = new Intent(act, CachedDafListActivity.class);
        act.startActivity(mIntent);
    }

}
