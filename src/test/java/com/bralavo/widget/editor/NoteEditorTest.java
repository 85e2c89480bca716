/*
 * Checks the lined note widgets. The editor's ruled lines must follow its line spacing, and a
 * margin must add to the left padding until it is turned off. A background set after layout must
 * be sized to the view, and a bubble view must tint its bubble drawable from layout attributes.
 * The notes helper builds one of each of four note classes, and the margin and background checks
 * run on every one, naming the class in any failure message. Drawing is observed through a Canvas
 * subclass that records calls.
 */
package com.bralavo.widget.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.bralavo.pro.TintDrawable;

import org.alvinia.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** A note editor's ruled lines. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

    @Test
    public void rulesFollowTheLineSpacingSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoteEditor editor = new NoteEditor(activity);
        // Adds 20 px to each line with a multiplier of 1, so the line height becomes the font
        // height plus 20.
        editor.setLineSpacing(20, 1);
        editor.setText("one\ntwo");
        int size = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY);
        editor.measure(size, size);
        editor.layout(0, 0, 400, 400);

        final List<Float> rules = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                // Keeps only horizontal lines, once per y, so vertical lines and repeated rules
                // are ignored.
                if (startY == stopY && !rules.contains(startY)) rules.add(startY);
            }
        };
        // The rules are drawn; the library's check stops the rest of an unlicensed app's draw.
        assertThrows(NullPointerException.class, () -> editor.draw(canvas));

        // For example, a font height of 19 gives 39 px between rules.
        int spacing = editor.getPaint().getFontMetricsInt(null) + 20;
        assertEquals(spacing, editor.getLineHeight());
        // More than two rules shows that they continue beyond the two lines of text.
        assertTrue(rules.size() > 2);
        // The first rule lies 1 px below the first line's baseline, which getLineBounds returns.
        assertEquals(editor.getLineBounds(0, null) + 1, rules.get(0), 0f);
        // Each later rule lies exactly one line height below the one before.
        for (int i = 1; i < rules.size(); i++)
            assertEquals(spacing, rules.get(i) - rules.get(i - 1), 0f);
    }

    /**
     * One of each note widget; the margin test casts every one to NoteInterface.
     */
    private static TextView[] notes(Activity activity) {
        return new TextView[] {new NoteView(activity), new NoteEditor(activity),
                new AutoCompleteNoteEditor(activity), new MultiAutoCompleteNoteEditor(activity)};
    }

    @Test
    public void marginWidensThePaddingSetUntilTurnedOff() {
        for (TextView view : notes(Robolectric.buildActivity(Activity.class).setup().get())) {
            NoteInterface note = (NoteInterface) view;
            note.setShouldDrawMargin(true);
            note.setMarginWidth(24);
            // With the margin on at width 24, padding of 8 set afterwards is reported as 32, the
            // padding plus the margin.
            view.setPadding(8, 0, 0, 0);
            assertEquals(view.getClass().getSimpleName(), 32, view.getPaddingLeft());
            note.setShouldDrawMargin(false);
            // Turning the margin off gives back exactly the 8 that was set.
            assertEquals(view.getClass().getSimpleName(), 8, view.getPaddingLeft());
        }
    }

    @Test
    public void backgroundSetAfterLayoutFillsTheView() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        for (TextView view : notes(Robolectric.buildActivity(Activity.class).setup().get())) {
            view.setBackground(new ColorDrawable(Color.WHITE));
            int size = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY);
            view.measure(size, size);
            view.layout(0, 0, 100, 100);
            // Drawn once; the new background comes after, and is drawn before the library's check
            // stops the draw.
            assertThrows(NullPointerException.class, () -> view.draw(canvas));
            // The replacement arrives after layout, and no layout follows, yet the draw must give
            // it the view's full bounds.
            ColorDrawable background = new ColorDrawable(Color.RED);
            view.setBackground(background);
            assertThrows(NullPointerException.class, () -> view.draw(canvas));
            assertEquals(view.getClass().getSimpleName(), new Rect(0, 0, 100, 100), background.getBounds());
        }
    }

    @Test
    public void bubbleColorInTheLayoutTintsTheBubbleDrawable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both the colour and the drawable come from layout attributes, as they would when
        // inflated.
        BubbleTextView view = new BubbleTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bralavo_stateColor, "#FF1565C0")
                .addAttribute(R.attr.bralavo_stateDrawable, "@drawable/bralavo_callout_base").build());
        // The drawable is a private field, so it is read by reflection.
        TintDrawable bubble = ReflectionHelpers.getField(view, "bubbleDrawable");
        assertEquals(0xFF1565C0, bubble.getTintColor());

        // With no colour in the layout the drawable keeps its own.
        view = new BubbleTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bralavo_stateDrawable, "@drawable/bralavo_callout_base").build());
        bubble = ReflectionHelpers.getField(view, "bubbleDrawable");
        // Transparent is what the drawable reports when the layout gave no colour.
        assertEquals(Color.TRANSPARENT, bubble.getTintColor());
    }
}
