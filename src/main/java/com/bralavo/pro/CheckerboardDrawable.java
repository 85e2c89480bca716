/*
 * Draws a checkerboard of white and light-grey squares, each tileSize pixels wide. It paints them
 * once into a bitmap the size of the bounds, then stretches that bitmap into the bounds on each
 * draw. onBoundsChange recomputes the row and column counts and recycles the old bitmap. This
 * makes the next draw rebuild the bitmap at the new size. Alpha and color filters are not
 * supported, and both setters throw.
 */
package com.bralavo.pro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a checkerboard of light and dark squares.
 */
public class CheckerboardDrawable extends Drawable {
    private static final String alphaErrorMessage = PackedStringCodec.decode(new long[] { 3036369275434796885L, 8646523648835583449L, 305471800522808942L, -6551599272290129823L });
    private static final String colorFilterErrorMessage = PackedStringCodec.decode(new long[] { 2605270664596793689L, -5427183035210008432L, 1142260036826594343L, 1811712854597341598L, -6368871786062551635L });
    private Paint bitmapPaint;
    private int columnCount;
    private Paint darkTilePaint;
    private Paint lightTilePaint;
    private int rowCount;
    private Bitmap tileBitmap;
    /**
     * The constructor always overwrites this default.
     */
    private int tileSize = 10;

    /**
     * Create an instance that uses the given square size.
     * 
     * @param size square size of the desired checkerboard squares
     */
    public CheckerboardDrawable(int size) {
        // A size of 0 makes the integer division in onBoundsChange throw ArithmeticException.
        tileSize = size;
        bitmapPaint = new Paint();
        lightTilePaint = new Paint();
        lightTilePaint.setColor(Color.WHITE);
        darkTilePaint = new Paint();
        darkTilePaint.setColor(0xFFCBCBCB);
    }

    private void buildTiles() {
        // With empty bounds, tileBitmap stays null, and draw paints nothing.
        if ((getBounds().width() > 0) && (getBounds().height() > 0)) {
            tileBitmap = Bitmap.createBitmap(getBounds().width(), getBounds()
                    .height(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(tileBitmap);
            Rect rect = new Rect();
            // Holds the starting colour of each row and flips once per row, so neighbouring rows
            // start on opposite colours: row 0 starts white and row 1 starts grey.
            boolean flopFlip = true;
            // The inclusive bounds draw one extra row and column to cover a partial tile at the
            // edge. The canvas clips any part that falls outside the bitmap.
            for (int row = 0; row <= rowCount; row++) {
                boolean flipFlop = flopFlip;
                for (int col = 0; col <= columnCount; col++) {
                    rect.top = (row * tileSize);
                    rect.left = (col * tileSize);
                    rect.bottom = (rect.top + tileSize);
                    rect.right = (rect.left + tileSize);
                    bitmapCanvas.drawRect(rect, flipFlop ? lightTilePaint
                            : darkTilePaint);
                    flipFlop = !flipFlop;
                }
                flopFlip = !flopFlip;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The isRecycled check also rebuilds the bitmap after onBoundsChange or other code has
        // recycled it.
        if ((tileBitmap == null) || (tileBitmap.isRecycled())) {
            buildTiles();
        }
        if (tileBitmap != null)
            canvas.drawBitmap(tileBitmap, null, getBounds(), bitmapPaint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The division is done on ints, so the count is floored before Math.ceil sees it. For
        // example, width 95 with size 10 gives 9, and the inclusive loops then draw columns 0 to
        // 9, which covers 100 px.
        columnCount = (int) Math.ceil(bounds.width() / tileSize);
        rowCount = (int) Math.ceil(bounds.height() / tileSize);
        // Recycling frees the old bitmap's pixels, and clearing the field forces draw to rebuild
        // the bitmap at the new size.
        if (tileBitmap != null) {
            tileBitmap.recycle();
            tileBitmap = null;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        throw new UnsupportedOperationException(alphaErrorMessage);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        throw new UnsupportedOperationException(colorFilterErrorMessage);
    }
}
