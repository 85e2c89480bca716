/*
 * Robolectric tests for the dedication page shown before a daf's introduction or review video, and
 * for the settings that the shiur's page reads. The page helper starts the dedication screen and
 * waits until its WebView has loaded a URL. It returns the local file behind that URL and passes
 * the screen back through a one-element array. Tests then idle the main looper for SHOW_TIME and
 * check which video follows. The settings test taps preference rows, reads each value back through
 * NetDataProvider, then opens a shiur and reads TouchImageView's private fields by reflection.
 */
package org.alvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.alvinia.activities.DedicationActivity;
import org.alvinia.activities.MainActivity;
import org.alvinia.activities.SettingsActivityWithFragment;
import org.alvinia.activities.VideoActivity;
import org.alvinia.common.entitys.Daf;
import org.alvinia.common.entitys.HighlightMode;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.Director;
import org.alvinia.common.singeltons.data.MasechtasDestributer;
import org.alvinia.common.singeltons.data.NetDataProvider;
import org.alvinia.views.DafCardView;
import org.alvinia.views.TouchImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dedication page before a daf's introduction, and the settings of the shiur's page. */
@RunWith(RobolectricTestRunner.class)
public class DedicationAndSettingsTest extends StandIn {

    /** The dedication screen started from the activity, once its page is loaded: the file it shows. */
    private static File page(Activity from, DedicationActivity[] screen) {
        // The screen goes into the caller's array slot because the method already returns the
        // file, and the tests need both.
        screen[0] = started(from, DedicationActivity.class);
        WebView web = screen[0].findViewById(R.id.dedication_page);
        // The WebView loads its page some time after the screen starts, so the URL is polled until
        // it is not null; reading it at once could give null to Uri.parse.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Only the URL's path is kept, so a file URL turns into the local file the page was loaded
        // from, and tests can read or overwrite it.
        return new File(Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath());
    }

    @Test
    public void aCardsIconShowsTheDafsDedicationFromTheServerThenItsIntroduction() throws Exception {
        MainActivity main = launch();
        DafCardView card = new DafCardView(main);
        // The daf is looked up by its key through its catalogue index, so the card holds the
        // catalogue's own Daf object.
        card.setDaf(MasechtasDestributer.getInstance().getDafAtIndex(MasechtasDestributer.getInstance().getIndexByName("berachos_2")));
        card.onClick(card.findViewById(R.id.cardview_iv_introduction));
        DedicationActivity[] dedication = new DedicationActivity[1];
        // The heading in the page shows that the daf's own dedication was fetched.
        assertTrue(new String(Files.readAllBytes(page(main, dedication).toPath())).contains("<h2>Berachos 2</h2>"));

        // No video is started before SHOW_TIME has passed; idling the main looper for exactly that
        // long lets the delayed start run.
        assertNull(shadowOf(dedication[0]).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DedicationActivity.SHOW_TIME));
        VideoActivity video = started(dedication[0], VideoActivity.class);
        // The expected stream is the server property followed by the HLS path, with intro_720 in
        // the name for an introduction.
        assertEquals(System.getProperty("alvinia.server") + "/com.example.hls/berachos_2.intro_720.m3u8",
                shadowOf((VideoView) video.findViewById(R.id.video)).getVideoURIString());
        // The dedication screen finishes once the video starts, so it is not left on the back
        // stack.
        assertTrue(dedication[0].isFinishing());
    }

    @Test
    public void aCardsReviewIconPlaysTheReviewAfterTheDedication() {
        MainActivity main = launch();
        DafCardView card = new DafCardView(main);
        card.setDaf(MasechtasDestributer.getInstance().getDafAtIndex(MasechtasDestributer.getInstance().getIndexByName("berachos_2")));
        // This differs from the introduction case only in the icon tapped; that choice carries
        // through to review_720 in the stream name.
        card.onClick(card.findViewById(R.id.cardview_iv_review));
        DedicationActivity[] dedication = new DedicationActivity[1];
        page(main, dedication);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DedicationActivity.SHOW_TIME));
        VideoActivity video = started(dedication[0], VideoActivity.class);
        assertEquals(System.getProperty("alvinia.server") + "/com.example.hls/berachos_2.review_720.m3u8",
                shadowOf((VideoView) video.findViewById(R.id.video)).getVideoURIString());
    }

    @Test
    public void aDedicationOnceFetchedIsShownFromItsKeptFile() throws Exception {
        MainActivity main = launch();
        DedicationActivity[] dedication = new DedicationActivity[1];
        // Director is called directly here, with a Daf built from its key, without a card.
        Director.playDedicationVideo(main, new Daf("rosh_hashana_5"), VideoType.INTRODUCTION);
        File kept = page(main, dedication);
        // The kept file is named after the masechta's display name and the daf number, not the
        // key, so rosh_hashana_5 becomes "Rosh hashana_5.html".
        assertEquals("Rosh hashana_5.html", kept.getName());
        // The page is overwritten with a marker, so reading the marker back after the second
        // showing proves the kept file was used and not fetched again.
        Files.write(kept.toPath(), "kept".getBytes());

        Director.playDedicationVideo(main, new Daf("rosh_hashana_5"), VideoType.INTRODUCTION);
        assertEquals(kept, page(main, dedication));
        assertEquals("kept", new String(Files.readAllBytes(kept.toPath())));
    }

    /** Taps the row of the setting on the settings screen. */
    private static void choose(PreferenceFragment settings, String key, int row) {
        ((ViewGroup) settings.findPreference(key).getView(null, null)).getChildAt(row).performClick();
    }

    /**
     * getDeclaredField finds only fields declared on TouchImageView itself, and setAccessible lets
     * a private one be read.
     */
    private static Object field(TouchImageView page, String name) throws Exception {
        Field field = TouchImageView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(page);
    }

    @Test
    public void eachSettingChosenIsReadBackAndTakesEffectOnTheShiursPage() throws Exception {
        MainActivity main = launch();
        Director.showSettingsScreen(main);
        SettingsActivityWithFragment screen = started(main, SettingsActivityWithFragment.class);
        // The settings fragment is looked up in the activity's content view.
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        // Each other than its default
        choose(settings, "pref_key_pointer", 0);
        // Row 2 of the colour list is the one read back below as #03A9F4; the rows of each setting
        // map to the values asserted in the next block.
        choose(settings, "pref_key_highlight_color", 2);
        choose(settings, "pref_key_highlight_mode", 1);
        choose(settings, "pref_key_daf_background", 0);

        // Each value is read back with the dashboard's context, which shows the choice was saved,
        // not only shown.
        NetDataProvider provider = NetDataProvider.getInstance();
        assertEquals(R.drawable.pointer_none, provider.getSelectedPointerResId(main));
        assertEquals(Color.parseColor("#03A9F4"), provider.getSelectedHighlightColor(main));
        assertEquals(HighlightMode.UNDERLINE, provider.getSelectedHighlightMode(main));
        assertEquals(Color.WHITE, provider.getSelectedBackgroundColor(main));

        TouchImageView page = playShiur(main, "berachos_2").findViewById(R.id.img);
        // A null pen on the page matches the pointer_none choice.
        assertNull(field(page, "pen"));
        assertEquals(Color.parseColor("#03A9F4"), field(page, "mHighlighColor"));
        assertEquals(HighlightMode.UNDERLINE, field(page, "mHighlighMode"));
        // The background is checked as a ColorDrawable, so a white choice must be set as a plain
        // colour.
        assertEquals(Color.WHITE, ((ColorDrawable) page.getBackground()).getColor());
    }
}
