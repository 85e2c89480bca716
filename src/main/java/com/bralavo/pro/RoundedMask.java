/*
 * A LayerMask whose content is a round-rect shape built from four corner radii, so beginLayer and
 * endLayer clip a view to rounded corners. Radii are taken as absolute values. When all four are
 * under 0.001, the content is cleared and the mask no longer clips.
 */
package com.bralavo.pro;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

public class RoundedMask extends LayerMask {
	private final RectF cornerRect = new RectF();

	public void setCornerRadius(float radius) {
		setCornerRadii(radius, radius, radius, radius);
	}

	public void setCornerRadii(float topLeft, float topRight,
			float bottomRight, float bottomLeft) {
		topLeft = Math.abs(topLeft);
		topRight = Math.abs(topRight);
		bottomRight = Math.abs(bottomRight);
		bottomLeft = Math.abs(bottomLeft);

		if (topLeft < 0.001f && topRight < 0.001f && bottomRight < 0.001f
				&& bottomLeft < 0.001f) {
			setContent(null);
			cornerRect.setEmpty();
		} else {
			// RoundRectShape wants an x and a y radius per corner, clockwise from top-left; giving
			// both the same value makes each corner a circular arc.
			float[] radii = new float[] { topLeft, topLeft, topRight, topRight,
					bottomRight, bottomRight, bottomLeft, bottomLeft };

			setContent(new RoundRectDrawable(radii));

			// The rect packs radii rather than bounds: left is topLeft, top is topRight, right is
			// bottomRight and bottom is bottomLeft.
			cornerRect.set(topLeft, topRight, bottomRight, bottomLeft);
		}
	}

	public boolean getCornerRadii(RectF radii) {
		if (radii != null)
			radii.set(cornerRect);
		return cornerRect.isEmpty();
	}

	static class RoundRectDrawable extends ShapeDrawable {
		public RoundRectDrawable(float[] radii) {
			super(new RoundRectShape(radii, null, null));

			// Under DST_IN only the source alpha matters, so this opaque colour just marks where
			// the view's pixels are kept.
			getPaint().setColor(0xFF0000FF);
		}

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			shape.draw(canvas, paint);
		}
	}
}
