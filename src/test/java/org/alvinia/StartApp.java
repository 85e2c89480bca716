package org.alvinia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.alvinia.activities.DedicationActivity;
import org.alvinia.activities.MainActivity;
import org.alvinia.activities.SettingsActivityWithFragment;
import org.alvinia.activities.VideoActivity;
import org.alvinia.common.entitys.Daf;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.Director;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command, not a test (surefire's names skip it): mvn -q test -Pstart
 * [-Dstart.qualifiers=land | -Dstart.qualifiers=w800dp-h1280dp ...] [-Dstart.png=target/start.png]
 * [-Dstart.daf=berachos_2 [-Dstart.second=45]] [-Dstart.open=settings (land or tablet) | -Dstart.open=dedication]
 * [-Dstart.menu=Downloads].
 * Starts the stand-in server, launches MainActivity, or plays the daf's shiur from it to the second,
 * or opens the screen (or dialog) of its menu's item, prints the texts on screen and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIn.serve();
        RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", ""));
        MainActivity main = StandIn.launch();
        Activity activity = main;
        Window window = null;
        String daf = System.getProperty("start.daf");
        String open = System.getProperty("start.open");
        if ("settings".equals(open)) {
            main.findViewById(R.id.dashboard_btn_settings).performClick();
            activity = StandIn.started(main, SettingsActivityWithFragment.class);
        } else if ("dedication".equals(open)) {
            // As a card's icon does, for the daf given
            Director.playDedicationVideo(main, new Daf(daf != null ? daf : "berachos_2"), VideoType.INTRODUCTION);
            activity = StandIn.started(main, DedicationActivity.class);
            WebView page = activity.findViewById(R.id.dedication_page);
            StandIn.await(() -> shadowOf(page).getLastLoadedUrl() != null);
            System.out.println("== page " + shadowOf(page).getLastLoadedUrl());
        } else if (daf != null) {
            VideoActivity video = StandIn.playShiur(main, daf);
            // A new page is highlighted from the next second on
            int second = Integer.getInteger("start.second", 1);
            StandIn.playTo(video, second);
            StandIn.playTo(video, second + 1);
            System.out.println("== page " + video.findViewById(R.id.img).getTag());
            activity = video;
        }
        String item = System.getProperty("start.menu");
        if (item != null) {
            // The menu's item of that title, and the screen it starts
            Menu menu = shadowOf(main).getOptionsMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getTitle().toString().equals(item)) {
                    main.onOptionsItemSelected(menu.getItem(i));
                }
            }
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            } else {
                // A dialog (Search's popup): shown over the dashboard
                window = ShadowDialog.getLatestDialog().getWindow();
            }
            StandIn.idle();
        }
        View decor = (window != null ? window : activity.getWindow()).getDecorView();
        System.out.println("== " + RuntimeEnvironment.getQualifiers() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
        print(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + png.getAbsolutePath());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
