/*
 * Masks a view's drawing to the shape of a content drawable by using offscreen layers. beginLayer
 * runs before the view draws: it sizes the content to the view and saves a layer. endLayer runs
 * after: it draws the content into a second layer saved with a DST_IN paint, then restores both
 * layers. Only pixels the content covers keep their alpha. With no content, neither call touches
 * the canvas.
 */
package com.bralavo.pro;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

public class LayerMask {
	private static final Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF layerBounds = new RectF();
	private int layerId;
	private Canvas layerCanvas;
	private Drawable content;

	static {
		clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	public Canvas beginLayer(View view, Canvas canvas) {
		// Cleared first so that endLayer does nothing when this call returns early without saving
		// a layer.
		layerCanvas = null;
		Drawable content = this.content;
		if (content == null)
			return canvas;

		content.setBounds(0, 0, view.getWidth(), view.getHeight());

		layerBounds.set(0, 0, view.getWidth(), view.getHeight());
		layerId = canvas.saveLayer(layerBounds, null, Canvas.ALL_SAVE_FLAG);
		layerCanvas = canvas;

		return canvas;
	}

	public Drawable getContent() {
		return content;
	}

	public void setContent(Drawable content) {
		this.content = content;
	}

	public void endLayer(View view) {
		if (layerCanvas == null)
			return;

		// nearly transparent fill on hardware-accelerated canvases
		if (ViewHelper.isHoneycombOrLater()
				&& ViewHelper.isCanvasHardwareAccelerated(layerCanvas))
			layerCanvas.drawColor(0x01FFFFFF);

		// restoreToCount(layerId) pops this layer and beginLayer's layer together, composing the
		// content's alpha onto the view's pixels.
		layerCanvas.saveLayer(layerBounds, clipPaint, Canvas.ALL_SAVE_FLAG);
		content.draw(layerCanvas);
		layerCanvas.restoreToCount(layerId);
	}
}
