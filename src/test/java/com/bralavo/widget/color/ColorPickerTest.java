/*
 * Drives the colour picker by dispatching synthetic touches to its panel inside a shown dialog.
 * The tests then check the colours the dialog's listener hears, the colour a preference stores,
 * the refusal of a short hex string and where a bordered swatch is drawn. The pick helper walks
 * the dialog's view tree to find the panel. It computes its touch points from the panel's padding,
 * width and screen density, so the same gestures work in both the plain dialog and the
 * preference's dialog. Drawing is observed by overriding Canvas methods that record their
 * arguments, not by reading pixels.
 */
package com.bralavo.widget.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorDialogListener;
import com.bralavo.pro.ColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A colour picked on the panel, through the dialog and the preference that host it. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void pickedColorReachesTheDialogListener() {
        final List<String> heard = new ArrayList<>();
        // The dialog starts at grey, whose hue is 0 and saturation 0.
        ColorPickerDialog dialog = new ColorPickerDialog(activity, Color.GRAY, new OnColorDialogListener() {
            public void onColorChanged(DialogInterface d, int color) { heard.add("changed " + Integer.toHexString(color)); }
            public void onColorSelected(DialogInterface d, int color) { heard.add("selected " + Integer.toHexString(color)); }
        });
        dialog.show();
        ColorPickerPanel panel = pick(dialog);

        // The first entry is left out. Full saturation and value on hue 0 give red, the hue bar's
        // middle gives cyan, and the alpha bar's middle halves alpha to 0x80. The tap on the new
        // colour then selects it.
        assertEquals(List.of("changed ffff0000", "changed ff00ffff", "changed 8000ffff", "selected 8000ffff"),
                heard.subList(1, heard.size()));
        assertEquals(0x8000FFFF, dialog.getColor());
        // Drawing is where the library's check stops an unlicensed app.
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertThrows(NullPointerException.class, () -> panel.draw(canvas));
    }

    @Test
    public void preferenceStoresTheSelectedColor() {
        ColorPickerPreference preference = new ColorPickerPreference(activity);
        PreferenceManager manager = new PreferenceManager(activity, 0);
        preference.setKey("colour");
        PreferenceScreen screen = manager.createPreferenceScreen(activity);
        screen.addPreference(preference);
        // With nothing stored under the key, the preference reports black.
        assertEquals(Color.BLACK, preference.getColor());

        // The click opens the preference's dialog, which pick then works on.
        preference.performClick(screen);
        Dialog dialog = preference.getDialog();
        pick(dialog);

        // Selecting the colour dismisses the dialog and stores the colour under the key "colour".
        assertFalse(dialog.isShowing());
        assertEquals(0x8000FFFF, preference.getColor());
        assertEquals(0x8000FFFF, manager.getSharedPreferences().getInt("colour", 0));
    }

    /**
     * Three digits, as in "#ABC", are neither six nor eight, so parsing throws instead of
     * expanding the shorthand.
     */
    @Test
    public void colourOfNeitherSixNorEightDigitsIsRefused() {
        // The preference's default is then black, as for any colour it cannot read.
        assertThrows(NumberFormatException.class, () -> ColorUtils.parseColor("#ABC"));
    }

    @Test
    public void borderWidthSetAfterLayoutInsetsTheSwatch() {
        ColorBox box = new ColorBox(activity);
        box.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        box.layout(0, 0, 100, 50);
        // The border is set after layout and must still take effect on the next draw, with no new
        // layout.
        box.setBorderWidth(5);
        final List<Rect> swatch = new ArrayList<>();
        // Records only the destination rectangle of each bitmap draw, which here is the
        // checkerboard behind the swatch.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                swatch.add(new Rect(dst));
            }
        };
        // The checkerboard is drawn before the library's check stops the draw.
        assertThrows(NullPointerException.class, () -> box.draw(canvas));
        // A border of 5 on a 100 by 50 box insets every side by 5: from 5 to 95 across and from 5
        // to 45 down.
        assertEquals(List.of(new Rect(5, 5, 95, 45)), swatch);
    }

    /**
     * On the shown dialog's panel: a drag from the square's middle past its top right (full
     * saturation and value), the hue bar's middle (cyan), the alpha bar's middle, then a tap on
     * the new colour.
     */
    private ColorPickerPanel pick(Dialog dialog) {
        // Runs pending main-thread work so the shown dialog is laid out and the panel has its size
        // before touch points are worked out.
        ShadowLooper.idleMainLooper();
        ColorPickerPanel panel = find(dialog.getWindow().getDecorView());
        // The panel's content area runs from its left padding to its width less its right padding,
        // starting at its top padding.
        int left = panel.getPaddingLeft(), right = panel.getWidth() - panel.getPaddingRight(), top = panel.getPaddingTop();
        // The square's side is the content width less 40 dp, which leaves the hue bar on the
        // right; for example, 300 px of content at density 1 gives a 260 px square.
        float side = right - left - dp(40);
        touch(panel, MotionEvent.ACTION_DOWN, left + side / 2, top + side / 2);
        // Ending 5 px beyond the square's top right corner still gives full saturation and value,
        // as the expected red shows.
        touch(panel, MotionEvent.ACTION_MOVE, left + side + 5, top - 5);
        touch(panel, MotionEvent.ACTION_UP, left + side + 5, top - 5);
        // Tapping one pixel inside the right edge, halfway down the square, hits the hue bar's
        // middle.
        tap(panel, right - 1, top + side / 2);
        // The alpha bar lies below the square; 20 dp down reaches it, and the horizontal middle
        // gives half alpha.
        tap(panel, (left + right) / 2f, top + side + dp(20));
        // At 70 dp below the square and at the right edge lies the new-colour swatch, which
        // selects the colour when tapped.
        tap(panel, right - 1, top + side + dp(70));
        return panel;
    }

    /**
     * Depth-first search of the view tree that returns the first panel found, or null when there
     * is none.
     */
    private static ColorPickerPanel find(View view) {
        if (view instanceof ColorPickerPanel) return (ColorPickerPanel) view;
        // A view that is not a group skips the loop, because the instanceof test fails on the
        // first check.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ColorPickerPanel panel = find(((ViewGroup) view).getChildAt(i));
            if (panel != null) return panel;
        }
        return null;
    }

    /**
     * Scales dp by the display density; for example, at density 1.5, 40 dp is 60 px.
     */
    private float dp(int dp) {
        return dp * activity.getResources().getDisplayMetrics().density;
    }

    private static void tap(ColorPickerPanel panel, float x, float y) {
        touch(panel, MotionEvent.ACTION_DOWN, x, y);
        touch(panel, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(ColorPickerPanel panel, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both the down time and the event time are now; the event is recycled after dispatch,
        // since the panel handles it synchronously.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        panel.dispatchTouchEvent(event);
        event.recycle();
    }
}
