/*
 * Places the center child at the origin and every other child on a circle around it, spread evenly
 * over a sweep of angles, then sizes the layout to the box that holds all of them. Offsets are
 * stored in itemPositions relative to the center, and setMeasuredBounds then places that center
 * inside the view. Without a center child the default ViewGroup measuring runs and no positions
 * are built.
 */
package com.bralavo.pro;

import android.content.Context;
import android.view.View;

public class ArcPathMenuLayout extends PathMenuLayout {
	public final static int defaultRadius = DisplayUtils.dpToPx(140);
	private final int radius;
	private final int startAngle;
	private final int sweepAngle;

	public ArcPathMenuLayout(Context context, int radius, int startAngle, int sweepAngle) {
		super(context);
		this.radius = Math.abs(radius);
		// A negative start angle keeps its sign after %, so -30 stays -30. Any sweep of 360 or
		// more becomes exactly 360.
		this.startAngle = startAngle % 360;
		this.sweepAngle = sweepAngle < 360 ? sweepAngle % 360 : 360;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int x = 0;
		int y = 0;

		if(centerIndex < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		int count = getChildCount();
		itemPositions = new ItemBounds[count];

		int angle = startAngle;
		// There are count - 1 items with count - 2 gaps, so the first and last items sit at both
		// ends of the sweep. A sweep of 90 with four children gives 0, 45 and 90. A single item
		// sits at the start angle.
		int deltaAngle = count > 2 ? sweepAngle / (count - 2) : 0;

		int minX = 0, minY = 0, maxX = 0, maxY = 0;
		for(int i = 0; i < count; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			ItemBounds pos = itemPositions[i] = new ItemBounds();
			int inflateX = 0;
			int inflateY = 0;

			if(i == centerIndex) {
				pos.offsetX = x;
				pos.offsetY = y;
				pos.width = child.getMeasuredWidth();
				pos.height = child.getMeasuredHeight();
			} else {
				// Angles follow screen axes, where y grows downward, so 90 degrees puts an item
				// below the center: radius 100 gives offset (0, 100).
				final double rads = Math.toRadians(angle);
				pos.offsetX = (int)(radius * Math.cos(rads));
				pos.offsetY = (int)(radius * Math.sin(rads));
				pos.width = child.getMeasuredWidth();
				pos.height = child.getMeasuredHeight();
	
				angle += deltaAngle;
	
				// Each side of an item's box gets a quarter of its size, which is as much as a 1.5
				// scale adds: width 40 reserves 60.
				inflateX = pos.width / 4;
				inflateY = pos.height / 4;
			}

			int l = pos.offsetX - pos.width / 2 - inflateX;
			int t = pos.offsetY - pos.height / 2 - inflateY;
			int r = l + pos.width + inflateX * 2;
			int b = t + pos.height + inflateY * 2;

			minX = Math.min(minX, l);
			minY = Math.min(minY, t);
			maxX = Math.max(maxX, r);
			maxY = Math.max(maxY, b);
		}

		setMeasuredBounds(minX - padding, minY - padding, maxX + padding, maxY + padding, widthMeasureSpec, heightMeasureSpec);
	}
}
