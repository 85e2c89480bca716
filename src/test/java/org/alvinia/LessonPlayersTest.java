/*
 * Robolectric tests for the lesson screen, VideoActivity. ShiurPlayer shows the daf's page and
 * highlights the line for the current second; VideoPlayer plays the introduction or review; the
 * tests also cover LessonMediaController's buttons and TouchImageView's fit and memory fallback.
 * Small helpers read state off the screen: the page path from the image's tag, the fragment in
 * video_container, the URI recorded by Robolectric's VideoView shadow, and ShiurPlayer's private
 * mLastHighlightData by reflection. Tests start the screen from the recents list, from Director,
 * or through the shiur helper. They move playback with playTo and follow each tap with idle, so
 * posted work runs before the asserts.
 */
package org.alvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.alvinia.activities.MainActivity;
import org.alvinia.activities.VideoActivity;
import org.alvinia.common.entitys.Masechta;
import org.alvinia.common.entitys.VideoItem;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.App;
import org.alvinia.common.singeltons.Director;
import org.alvinia.common.singeltons.data.DataDistributor;
import org.alvinia.fragments.ShiurPlayer;
import org.alvinia.fragments.VideoPlayer;
import org.alvinia.interfaces.IShiurMediaController;
import org.alvinia.views.FloatingVideoView;
import org.alvinia.views.LessonMediaController;
import org.alvinia.views.TouchImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The lesson screen: the shiur with its page and lines, its controls, the introduction and the review. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class LessonPlayersTest extends StandIn {

    private static String server(String path) {
        // Expected URLs are the alvinia.server system property followed by a path, such as server
        // + "/dappim/berachos/2/a_1376.png".
        return System.getProperty("alvinia.server") + path;
    }

    private static Fragment player(VideoActivity video) {
        // The current player fragment, a ShiurPlayer or a VideoPlayer, sits in video_container and
        // is swapped there.
        return video.getSupportFragmentManager().findFragmentById(R.id.video_container);
    }

    private static String page(VideoActivity video) {
        // The player sets the loaded page's URL or file path as the image view's tag.
        return (String) video.findViewById(R.id.img).getTag();
    }

    /** The line the shiur player highlighted last. */
    private static String line(VideoActivity video) throws Exception {
        Field last = ShiurPlayer.class.getDeclaredField("mLastHighlightData");
        last.setAccessible(true);
        // String.valueOf gives "null" before any line is highlighted; otherwise the text comes
        // from the highlight data's toString.
        return String.valueOf(last.get(player(video)));
    }

    private static VideoView video(VideoActivity video) {
        return video.findViewById(R.id.video);
    }

    private static String uri(VideoView view) {
        return shadowOf(view).getVideoURIString();
    }

    private static void tap(VideoActivity video, int id) {
        // idle runs what the click posted, such as a fragment swap, before the caller checks.
        video.findViewById(id).performClick();
        idle();
    }

    @Test
    public void aDafFromTheRecentsPlaysItsShiurWithThePageAndLineOfEachSecond() throws Exception {
        // The recent is added before launch, so the dashboard lists it first.
        DataDistributor.getInstance().addRecents(new VideoItem(VideoType.SHIUR, Masechta.Berachos, 2, 0));
        MainActivity main = launch();
        ListView recents = main.findViewById(R.id.dashboard_recent_holder).findViewById(R.id.videoList_list);
        // A null view is passed because the list's listener needs only the position.
        recents.performItemClick(null, 0, 0);
        VideoActivity video = started(main, VideoActivity.class);
        // The page loads asynchronously, so the test waits for the image's drawable.
        assertTrue(await(() -> ((ImageView) video.findViewById(R.id.img)).getDrawable() != null));
        assertEquals(server("/dappim/berachos/2/a_1376.png"), page(video));
        // The drawable keeps the page's full width of 540 px.
        assertEquals(540, ((ImageView) video.findViewById(R.id.img)).getDrawable().getIntrinsicWidth());
        FloatingVideoView floating = video.findViewById(R.id.lesson_player_video);
        // The shiur streams at quality 150, while the introduction streams at 720.
        assertEquals(server("/com.example.hls/berachos_2.shiur_150.m3u8"), uri(floating.getVideoView()));
        assertEquals("Berachos 2", video.getSupportActionBar().getSubtitle());

        // The timepoints give amud a the seconds to 40 and amud b those after, a line each ten
        playTo(video, 25);
        // At second 25 the highlight is a line on amud a at Y 320; the value is what the highlight
        // data's toString prints.
        assertEquals("mFromX:40.0,mToX:500.0,mAtY:320.0", line(video));
        playTo(video, 45);
        // By second 45 the page has switched to amud b, and the highlight there follows at second
        // 46.
        assertEquals(server("/dappim/berachos/2/b_1376.png"), page(video));
        playTo(video, 46);
        assertEquals("mFromX:40.0,mToX:500.0,mAtY:120.0", line(video));
    }

    @Test
    public void theShiurPlayersControls() {
        VideoActivity video = playShiur(launch(), "berachos_2");
        playTo(video, 45);
        FloatingVideoView floating = video.findViewById(R.id.lesson_player_video);

        // The bookmark is taken at second 45, the time the dashboard shows below.
        tap(video, R.id.mediacontroller_favorite_toggle);
        tap(video, R.id.mediacontroller_back);
        // Back jumps 30 seconds, so 45 seconds becomes 15000 ms.
        assertEquals(15000, floating.getCurrentPosition());
        AudioManager audio = (AudioManager) video.getSystemService(Context.AUDIO_SERVICE);
        // The sound toggle mutes and unmutes the music stream through AudioManager.
        tap(video, R.id.mediacontroller_sound_toggle);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        tap(video, R.id.mediacontroller_sound_toggle);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // The man toggle hides the video picture by setting its alpha to 0, and restores it with
        // alpha 1.
        tap(video, R.id.mediacontroller_man_toggle);
        assertEquals(0f, floating.getVideoView().getAlpha(), 0f);
        tap(video, R.id.mediacontroller_man_toggle);
        assertEquals(1f, floating.getVideoView().getAlpha(), 0f);

        tap(video, R.id.mediacontroller_fullscreen);
        assertFalse(video.getSupportActionBar().isShowing());
        assertEquals(View.GONE, video.getLessonMediaController().getVisibility());
        // In fullscreen the action bar and controller are hidden, and tapping the page brings the
        // controller back.
        tap(video, R.id.img);
        assertEquals(View.VISIBLE, video.getLessonMediaController().getVisibility());

        tap(video, R.id.mediacontroller_introduction);
        // The introduction button swaps in a VideoPlayer, which plays the intro_720 stream.
        assertTrue(player(video) instanceof VideoPlayer);
        assertEquals(server("/com.example.hls/berachos_2.intro_720.m3u8"), uri(video(video)));

        // The bookmark, at the second it was taken, is listed on the dashboard
        View bookmarks = launch().findViewById(R.id.dashboard_bookmark_holder);
        ListView list = bookmarks.findViewById(R.id.videoList_list);
        assertEquals(1, list.getCount());
        assertEquals("Berachos 2", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_left)).getText().toString());
        assertEquals("00:45", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_right)).getText().toString());
    }

    @Test
    public void theControllerTicksAgainWhenItIsAttachedAgain() {
        VideoActivity video = playShiur(launch(), "berachos_2");
        LessonMediaController controller = video.getLessonMediaController();
        ViewGroup parent = (ViewGroup) controller.getParent();
        // The controller is detached and attached again; its clock must resume, or the time would
        // stay at its old value.
        parent.removeView(controller);
        parent.addView(controller);
        playTo(video, 45);
        assertEquals("00:45", ((TextView) video.findViewById(R.id.mediacontroller_time_current)).getText().toString());
    }

    @Test
    public void theControlsUsedBeforeThereIsAPlayerAreLeftAlone() {
        // A controller with no player behind it; the proxy listener answers every call with null.
        LessonMediaController controller = new LessonMediaController(RuntimeEnvironment.getApplication());
        controller.setListner((IShiurMediaController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IShiurMediaController.class}, (proxy, method, args) -> null));
        SeekBar bar = controller.findViewById(R.id.mediacontroller_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The drag, the back button and the media stop key are all tried; the test passes if none
        // of them throws.
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 500, true);
        drag.onStopTrackingTouch(bar);
        controller.findViewById(R.id.mediacontroller_back).performClick();
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void aControllerMadeWithoutTheLessonButtonsHidesThemOnATablet() {
        // The false flag builds the controller without the lesson-only favourite and man buttons,
        // and they stay hidden on a tablet.
        LessonMediaController controller = new LessonMediaController(RuntimeEnvironment.getApplication(), false);
        assertEquals(View.GONE, controller.findViewById(R.id.mediacontroller_favorite_toggle).getVisibility());
        assertEquals(View.GONE, controller.findViewById(R.id.mediacontroller_man_toggle).getVisibility());
    }

    /** A page of 540 px set in a view 270 px wide: the fit scale is a half. */
    @Test
    public void aPageSetWithItsViewsSizeFitsThatWidth() {
        TouchImageView page = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        // The layout sets the view's size to 270 by 400, and the same size is passed to
        // setImageBitmap.
        page.layout(0, 0, 270, 400);
        page.setImageBitmap(Bitmap.createBitmap(540, 1376, Bitmap.Config.ARGB_8888), 270, 400);
        float[] values = new float[9];
        page.getImageMatrix().getValues(values);
        // The fit scale is the view's width over the page's: 270 / 540 = 0.5.
        assertEquals(0.5f, values[Matrix.MSCALE_X], 0f);
    }

    /** Memory for pages up to 300 px wide only: a page of 540 px is shown at half its size. */
    @Test
    public void aPageTooBigForMemoryIsShownAtHalfItsSize() {
        // The override throws OutOfMemoryError for bitmaps wider than 300 px, as a device short of
        // memory would.
        TouchImageView page = new TouchImageView(RuntimeEnvironment.getApplication(), null) {
            @Override
            public void setImageBitmap(Bitmap bm) {
                if (bm.getWidth() > 300) {
                    throw new OutOfMemoryError();
                }
                super.setImageBitmap(bm);
            }
        };
        page.setImageBitmap(Bitmap.createBitmap(540, 1376, Bitmap.Config.ARGB_8888), 270, 400);
        // After the error the page is scaled down by half: 540 px becomes 270, which fits under
        // the 300 px limit.
        assertEquals(270, page.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void theIntroductionStartsAtItsPositionAndItsEndHandsOnToTheShiur() {
        MainActivity main = launch();
        // The item's last field, 30000, is the position in ms where the introduction starts.
        Director.playVideo(main, new VideoItem(VideoType.INTRODUCTION, Masechta.Berachos, 2, 30000));
        VideoActivity video = started(main, VideoActivity.class);
        assertEquals(server("/com.example.hls/berachos_2.intro_720.m3u8"), uri(video(video)));
        assertEquals(30000, video(video).getCurrentPosition());

        // Completion is simulated by calling the recorded listener directly, with no MediaPlayer.
        shadowOf(video(video)).getOnCompletionListener().onCompletion(null);
        idle();
        // The end of the introduction swaps in a ShiurPlayer, which then loads amud a's page.
        assertTrue(player(video) instanceof ShiurPlayer);
        assertTrue(await(() -> server("/dappim/berachos/2/a_1376.png").equals(page(video))));
    }

    @Test
    public void theReviewPlaysItsCachedFileIsTrackedAndItsEndCloses() throws Exception {
        MainActivity main = launch();
        // An empty file at the review's cache path makes the review play from the device instead
        // of the stream.
        File cached = new File(main.getExternalFilesDir(null), "dafs/rosh_hashana_5/rosh_hashana_5.review_720.mp4");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        Director.playVideo(main, "Rosh hashana", 5, VideoType.INTRODUCTION);
        VideoActivity video = started(main, VideoActivity.class);
        assertEquals(server("/com.example.hls/rosh_hashana_5.intro_720.m3u8"), uri(video(video)));

        tap(video, R.id.mediacontroller_review);
        assertEquals(cached.getPath(), uri(video(video)));
        List<Map<String, String>> hits = App.getInstance().getDefaultTracker().getHits();
        // The last analytics hit names the daf's review screen.
        assertEquals("/daf/rosh_hashana_5/review", hits.get(hits.size() - 1).get("screenName"));

        shadowOf(video(video)).getOnCompletionListener().onCompletion(null);
        // Unlike the introduction, the review's end finishes the activity.
        assertTrue(video.isFinishing());
    }

    @Test
    public void aDafMissingFromTheCatalogueIsPlayedByItsNameNotAsTheFirst() {
        MainActivity main = launch();
        // Berachos' dafim end at 64
        Director.playVideo(main, "Berachos", 70, VideoType.INTRODUCTION);
        VideoActivity video = started(main, VideoActivity.class);
        // The subtitle comes from the name and number given, even for a daf outside the catalogue,
        // and there is no stream, so the URI is empty.
        assertEquals("Berachos 70", video.getSupportActionBar().getSubtitle());
        assertEquals("", uri(video(video)));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void onATabletARotationKeepsTheShiurAndMovesTheSeekBoxIntoTheButtonRow() {
        MainActivity main = launch();
        Director.playVideo(main, "Berachos", 2, VideoType.SHIUR);
        // The screen is built from the started intent so that its controller can apply a
        // configuration change later.
        ActivityController<VideoActivity> controller =
                Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        VideoActivity video = controller.get();
        assertTrue(await(() -> ((ImageView) video.findViewById(R.id.img)).getDrawable() != null));
        View holder = video.findViewById(R.id.media_controller_inline_seekbar_holder);
        // In portrait the seek box sits in the controller's own layout.
        assertEquals(R.id.mediacontroller_layout, ((View) video.findViewById(R.id.mediacontroller_seekbox).getParent()).getId());

        RuntimeEnvironment.setQualifiers("+land");
        // After the switch to landscape the same activity instance is kept, and the seek box moves
        // into the inline holder found before the rotation.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertSame(video, controller.get());
        assertSame(holder, video.findViewById(R.id.mediacontroller_seekbox).getParent());
    }
}
