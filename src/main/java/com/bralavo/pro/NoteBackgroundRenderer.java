/*
 * Paints a ruled-paper background behind a TextView-backed note: an optional solid or gradient
 * paper fill, horizontal rules under each text line and on down to the bottom of the visible area,
 * then a left margin drawn as a double line, a single line or a shaded rounded box. draw reads
 * every setting from the NoteInterface on each call, so changes show on the next frame without
 * building a new renderer. The Paint and RectF fields are reused across calls rather than created
 * per frame. marginStrokePaint is shared by both line helpers and the box outline, so each helper
 * sets the properties it relies on.
 */
package com.bralavo.pro;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.bralavo.widget.editor.NoteInterface;

public class NoteBackgroundRenderer {
    /**
     * Horizontal gap between the two strokes of the double margin line, fixed once from 4dp.
     */
    private static final int MARGIN_INSET = DisplayUtils.dpToPx(4);
    /**
     * Static, so one Rect is shared by every renderer and overwritten by each draw that has a
     * margin; this relies on draws happening on a single thread.
     */
    private static final Rect visibleRect = new Rect();

    private final Paint marginFillPaint;
    private final Paint marginStrokePaint;
    private final Paint shadowPaint;
    private final Paint linePaint;
    private final RectF marginRect = new RectF();
    private final Paint paperPaint;
    private final RectF paperRect = new RectF();
    private NoteInterface noteView;

    private final Task renderBatch = LibraryManager.getServices();

    /**
     * The view must also be a TextView because draw reads line geometry and padding from it;
     * anything else is rejected here.
     */
    NoteBackgroundRenderer(NoteInterface view){
        this.noteView = view;

        if(!(view instanceof TextView))
            throw new IllegalArgumentException("view must be an instance of TextView.");

        this.linePaint = new Paint();
        this.linePaint.setStyle(Paint.Style.STROKE);

        this.marginFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.marginFillPaint.setStyle(Paint.Style.FILL);

        this.marginStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.marginStrokePaint.setStyle(Paint.Style.STROKE);

        this.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.paperPaint = new Paint();
        paperPaint.setStyle(Paint.Style.FILL);


        // Shadow layers on shapes, used by drawMarginBox, are not rendered on hardware-accelerated
        // canvases on many Android versions, so the view is moved to a software layer.
        if(ViewHelper.isHoneycombOrLater()) {
            ViewHelper.setViewLayerType(((View) view), View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Draws the margin stroke at x and, when it stays right of zero, a second stroke MARGIN_INSET
     * to its left; e.g. x = 40 with an 8px inset gives a second line at 32, while x = 6 gives -2
     * and only one line is drawn.
     */
    private void drawDoubleLine(Canvas canvas, int color, float x, float top, float bottom, float weight){

        drawLine(canvas, color, x, top, bottom, weight);

        final int secondX = (int)x - MARGIN_INSET;

        if(secondX > 0)
            drawLine(canvas, color, secondX, top, bottom, weight);
    }

    /**
     * Three passes over the same rounded rect: a shadowed fill underneath, the gradient fill over
     * it, then an outline colored by darkenColor(marginColor, 0.35) with width weight; reordering
     * them would hide the outline or the shadow.
     */
    private void drawMarginBox(Canvas canvas, int marginColor, RectF bounds, float weight){

        Paint paint = shadowPaint;
        paint.setShadowLayer(1.5f, 1, 1, Color.BLACK);
        canvas.drawRoundRect(bounds, 3, 3, paint);

        // render the rect with a gradient.
        paint = marginFillPaint;
        paint.setShader(ColorUtils.createGradientShader(bounds, marginColor));
        canvas.drawRoundRect(bounds, 3, 3, paint);

        paint = marginStrokePaint;
        paint.setColor(ColorUtils.darkenColor(marginColor, 0.35f));
        paint.setStrokeWidth(weight);
        canvas.drawRoundRect(bounds, 3, 3, paint);
    }

    /**
     * Clears the shader and resets color and width on every call because marginStrokePaint is also
     * the outline paint in drawMarginBox; the stroke is always 1px and weight is not used.
     */
    private void drawLine(Canvas canvas, int color, float x, float top, float bottom, float weight){
        final Paint paint = marginStrokePaint;
        paint.setColor(color);
        paint.setShader(null);
        paint.setStrokeWidth(1);
        canvas.drawLine(x, top, x, bottom, paint);
    }

    public void draw(Canvas canvas){

        final NoteInterface note = noteView;

        if(!(note instanceof TextView))
            return;

        final TextView view = (TextView) noteView;
        final int lineCount = view.getLineCount();
        // Adding the scroll offsets turns width and height into the right and bottom edges of the
        // visible area in content coordinates.
        final int viewHeight = view.getHeight() + view.getScrollY();
        final int viewWidth = view.getWidth() + view.getScrollX();
        // getLineBounds returns the baseline y of a line, so this is the baseline of the last text
        // line.
        final int contentHeight = view.getLineBounds(lineCount - 1, null);
        final int lineHeight = view.getLineHeight();
        // Number of extra rules that fit between the last baseline and the bottom of the visible
        // area, e.g. (1000 - 400) / 50 = 12; integer division truncates, so content taller than
        // the view gives zero or less.
        final int lineCountDiff = (viewHeight - contentHeight) / lineHeight;

        final int marginType = note.getMarginType();
        final boolean drawMargin = note.getShouldDrawMargin();
        final boolean drawLine = note.getShouldDrawLine();
        final int paperColor = note.getPaperColor();
        final boolean isPaperless = Color.alpha(paperColor) == 0;  // 0 alpha == 0x00 == transparent

        if(!isPaperless) {

            switch (note.getPaperColorType()) {

                // solid paper
                case 0: {
                    canvas.drawColor(paperColor);
                    break;
                }

                // gradient paper
                case 1: {
                    final Paint paperPaint = this.paperPaint;
                    final RectF paperRect = this.paperRect;
                    // The shader spans the visible area, while the rect drawn below reaches a
                    // further scrollY downward.
                    paperRect.set(0, 0, viewWidth, viewHeight);
                    paperPaint.setShader(ColorUtils.createGradientShader(paperRect, paperColor));
                    canvas.drawRect(0, 0, viewWidth, viewHeight + view.getScrollY(), paperPaint);
                    break;
                }

            }

        }

        if(drawLine) {
            int color = note.getLineColor();
            final Paint linePaint = this.linePaint;

            // A transparent line color means use a default: light gray when there is no paper,
            // otherwise a color made from the paper color by darkenColor with 0.15.
            if (color == Color.TRANSPARENT) {
                if (isPaperless) {
                    color = 0xFFCCCCCC;
                }
                else {
                    color = ColorUtils.darkenColor(paperColor, 0.15f);
                }
            }

            linePaint.setColor(color);

            int lineLeft = 0;

            // Only the single- and double-line margin styles pull the rules left by the margin
            // width; the box style (0) and no margin start them at the left padding.
            if (drawMargin) {

                if(marginType != 0) {
                    lineLeft = view.getPaddingLeft() - note.getMarginWidth();
                }
                else {
                    lineLeft = view.getPaddingLeft();
                }

            }
            else {
                lineLeft = view.getPaddingLeft();
            }

            final int lineRight = viewWidth - view.getPaddingRight();

            for (int i = 0; i < lineCount; i++) {

                // One pixel below each baseline so the rule sits under the glyphs.
                float lineY = 1 + view.getLineBounds(i, null);
                canvas.drawLine(lineLeft, lineY, lineRight, lineY, linePaint);
            }

            // fill the remaining visible space below the text with lines
            for (int i = 0; i <= lineCountDiff; i++) {

                // Continues the same spacing down from the last baseline; the loop is inclusive,
                // so 12 gives 13 rules, and a negative count draws none.
                float lineY = i * lineHeight + contentHeight + 1;
                canvas.drawLine(lineLeft, lineY, lineRight, lineY, linePaint);
            }

        }

        renderBatch.run();

        if(drawMargin) {

            final int marginWidth = note.getMarginWidth();
            final int marginColor = note.getMarginColor();

            // The margin spans the taller of the visible bottom and the full text layout, so it
            // reaches the end of long notes.
            final int canvasHeight = Math.max(viewHeight, view.getLayout().getHeight());
            // A 5px box inset is used only for heights over 10, so tiny views keep their full box.
            final int boxInset = canvasHeight > 10 ? 5 : 0;

            final RectF bounds = this.marginRect;
            // Centered on x = 0, so only the right half shows and the margin's edge lies at x =
            // marginWidth; the outline weight is a fifth of the width, e.g. 20 gives 4.
            bounds.set(-marginWidth, 0, marginWidth, canvasHeight);
            final float weight = marginWidth * 0.2f;

            // When the view is at least partly on screen, the margin is clipped vertically to the
            // visible part; otherwise the full height is kept.
            if(view.getLocalVisibleRect(visibleRect)) {

                bounds.top = Math.max(bounds.top, visibleRect.top);
                bounds.bottom = Math.min(bounds.bottom, visibleRect.bottom);

            }

            // Any type other than 0 or 1 falls to the double line.
            switch (marginType) {
                default:
                    drawDoubleLine(canvas, marginColor, bounds.right, bounds.top, bounds.bottom, weight);
                    break;

                case 1:
                    drawLine(canvas, marginColor, bounds.right, bounds.top, bounds.bottom, weight);
                    break;

                case 0:
                    // Each box end moves inward when it touches the view edge and outward when it
                    // lies inside: with canvasHeight 1000, top 0 becomes 5 and bottom 1000 becomes
                    // 995, while a clipped top of 200 becomes 195.
                    bounds.top = (bounds.top <= boxInset) ? bounds.top + boxInset : bounds.top - boxInset;
                    bounds.bottom = (bounds.bottom < (canvasHeight - boxInset)) ? bounds.bottom + boxInset : bounds.bottom - boxInset;
                    drawMarginBox(canvas, marginColor, bounds, weight);
            }
        }
    }
}
