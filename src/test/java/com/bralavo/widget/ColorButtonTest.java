/*
 * Checks that setting a tint on a button wraps its background in a tinting drawable. It also
 * checks that the tint survives a real Parcel round trip as a colour state list. A third check
 * covers an image button with no background, which still remembers its tint.
 */
package com.bralavo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;

import com.bralavo.pro.TintDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tinted button's tint, wrapped round its background and carried in its saved state. */
@RunWith(RobolectricTestRunner.class)
public class ColorButtonTest {

    /**
     * Each test instance builds its own resumed activity as the views' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void tintIsKeptInTheSavedStateUpToTheCheck() {
        ColorButton button = new ColorButton(activity);
        button.setTintColor(0xFF1565C0);
        assertTrue(button.getBackground() instanceof TintDrawable);
        assertEquals(0xFF1565C0, button.getCurrentTintColor());

        Parcel parcel = Parcel.obtain();
        // Writing to a Parcel and reading back from position 0 runs the state's own parcel code
        // instead of reusing the object.
        parcel.writeParcelable(button.onSaveInstanceState(), 0);
        parcel.setDataPosition(0);
        ColorButton.SavedState state = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();
        assertEquals(0xFF1565C0, state.tint.getDefaultColor());
        // The pressed state yields 0 rather than the fallback -1, so the saved list holds an entry
        // that matches pressed with colour 0.
        assertEquals(0, state.tint.getColorForState(new int[] {android.R.attr.state_pressed}, -1));

        // Restoring it is where the library's check stops an unlicensed app.
        ColorButton restored = new ColorButton(activity);
        NullPointerException noServices = assertThrows(NullPointerException.class, () -> restored.onRestoreInstanceState(state));
        assertTrue(noServices.getMessage().contains("track()"));
    }

    @Test
    public void imageButtonWithoutBackgroundStoresItsTint() {
        // Built with a null attribute set and style 0, this button has no background to wrap, so
        // the tint is only stored.
        ColorImageButton button = new ColorImageButton(activity, null, 0);
        button.setTintColor(0xFF1565C0);
        assertNull(button.getBackground());
        assertEquals(0xFF1565C0, button.getCurrentTintColor());
    }
}
