package com.bralavo.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;

import com.bralavo.components.BralaVoLib;
import com.bralavo.widget.color.ColorBox;

import org.alvinia.R;
import org.alvinia.common.singeltons.App;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The library's start from the app, its licence check, and a control's attributes by name. */
@RunWith(RobolectricTestRunner.class)
public class LibraryStartTest {

    @Test
    public void startRegistersAndTheCheckRefusesWithoutKey() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // App.onCreate's registration reached the library: it holds the app, but no services.
        assertSame(app, LibraryManager.getApplication());
        assertNull(LibraryManager.getServices());

        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> BralaVoLib.register(app));
        assertEquals(BaseCommand.message, refused.getMessage());
        assertEquals(Guard.errorMessage, refused.getCause().getMessage());
    }

    @Test
    public void controlReadsItsAttributesByNameAndCannotDrawUnlicensed() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bralavo_color, "#FF00FF00")
                .addAttribute(R.attr.bralavo_borderColor, "#FF0000FF")
                .addAttribute(R.attr.bralavo_borderWidth, "3px")
                .build();
        ColorBox box = new ColorBox(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(0xFF00FF00, box.getColor());
        assertEquals(0xFF0000FF, box.getBorderColor());
        assertEquals(3f, box.getBorderWidth(), 0f);

        box.layout(0, 0, 20, 20);
        Canvas canvas = new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        // Unlicensed, the library has no services for the control to call.
        NullPointerException noServices = assertThrows(NullPointerException.class, () -> box.draw(canvas));
        assertTrue(noServices.getMessage().contains("track()"));
    }

    @Test
    public void aKeyThatFailsTheCheckGetsTheTrialTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try {
            BralaVoLib.register("not-a-key-of-this-app", app);
            // Registered: a second registration returns the same manager, whatever it passes.
            LibraryManager manager = LibraryManager.initialize(app, new LibraryConfig(), null);
            assertSame(manager, LibraryManager.initialize(null, new LibraryConfig(), null));

            LibraryManager.getServices().perform();
            assertEquals(Operation.messageA, ShadowToast.getTextOfLatestToast());
            assertThrows(IllegalAccessError.class, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)));
        } finally {
            unregister();
        }
    }

    /** Puts the process-wide manager back as the app's start leaves it, for the other tests. */
    static void unregister() throws Exception {
        Field instance = LibraryManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Object manager = instance.get(null);
        set(manager, "initialized", false);
        set(manager, "services", null);
        set(null, "cachedVersion", null);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = LibraryManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
