/*
 * Lines the non-center children up along a ray at a fixed angle from the center child and sizes
 * the layout to hold them. Each child is spaced from the previous one by the gap plus half of both
 * widths. It also sets the stagger order so the item farthest from the center animates first.
 */
package com.bralavo.pro;

import android.content.Context;
import android.view.View;

public class LinearPathMenuLayout extends PathMenuLayout {
	private final int angle;
	private final int spacing;

	public LinearPathMenuLayout(Context context, int angle, int spacing) {
		super(context);
		this.angle = angle;
		this.spacing = spacing;
	}

	@Override
	int toVisualIndex(int index) {
		// Unlike the base version this ignores expanded, so expand and collapse share one order:
		// with the center at 0 of four children, children 1, 2 and 3 get 2, 1 and 0.
		int count = centerIndex < 0 ? getChildCount() : getChildCount() - 1;

		if(centerIndex >= 0 && index >= centerIndex) {
			if(index > centerIndex) {
				return count - index;
			}
			return index;
		}

		--count;
		return count - index;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float x = 0;
		float y = 0;

		if(centerIndex < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		int minX = 0, minY = 0, maxX = 0, maxY = 0;

		int count = getChildCount();
		itemPositions = new ItemBounds[count];
		ItemBounds pos = itemPositions[centerIndex] = new ItemBounds();
		View child = getChildAt(centerIndex);
		measureChild(child, widthMeasureSpec, heightMeasureSpec);
		pos.offsetX = (int)x;
		pos.offsetY = (int)y;
		pos.width = child.getMeasuredWidth();
		pos.height = child.getMeasuredHeight();

		int l = pos.offsetX - pos.width / 2;
		int t = pos.offsetY - pos.height / 2;
		int r = l + pos.width;
		int b = t + pos.height;
		minX = Math.min(minX, l);
		minY = Math.min(minY, t);
		maxX = Math.max(maxX, r);
		maxY = Math.max(maxY, b);

		for(int i = 0; i < count; i++) {
			if(i != centerIndex) {
				int viewIndex = i < centerIndex ? i : i - 1;
				// The previous item on the line is the previous child, passing over the center.
				int relativeIndex = viewIndex == 0 ? centerIndex : (i - 1 == centerIndex ? i - 2 : i - 1);
				ItemBounds relative = itemPositions[relativeIndex];
				ItemBounds itemPos = itemPositions[i] = new ItemBounds();
				child = getChildAt(i);
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				itemPos.width = child.getMeasuredWidth();
				itemPos.height = child.getMeasuredHeight();

				// x is the running distance along the line: a center 56 wide, spacing 8 and an
				// item 40 wide give 28 + 8 + 20 = 56.
				x += relative.width / 2.0f + spacing + itemPos.width / 2;

				// Angle 0 puts items to the right; 270 puts them above the center, since y grows
				// downward.
				final double rads = Math.toRadians(angle);
				itemPos.offsetX = (int)(x * Math.cos(rads));
				itemPos.offsetY = (int)(x * Math.sin(rads));

				// Each side of the box gets a quarter of the item's size, the same margin the arc
				// layout reserves; the center's box gets none.
				int inflateX = itemPos.width / 4;
				int inflateY = itemPos.height / 4;

				l = itemPos.offsetX - itemPos.width / 2 - inflateX;
				t = itemPos.offsetY - itemPos.height / 2 - inflateY;
				r = l + itemPos.width + inflateX * 2;
				b = t + itemPos.height + inflateY * 2;

				minX = Math.min(minX, l);
				minY = Math.min(minY, t);
				maxX = Math.max(maxX, r);
				maxY = Math.max(maxY, b);
			}
		}

		// Unlike the arc layout, no padding is added around these bounds.
		setMeasuredBounds(minX, minY, maxX, maxY, widthMeasureSpec, heightMeasureSpec);
	}
}
