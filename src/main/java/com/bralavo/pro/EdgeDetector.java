package com.bralavo.pro;

import android.view.View;

/**
 * Tells whether a scrolling view shows its top or bottom edge, that is, cannot scroll further
 * that way. A list with no rows shows both.
 */
public class EdgeDetector {

	public static boolean detectTopEdge(View view) {
		return !view.canScrollVertically(-1);
	}

	public static boolean detectBottomEdge(View view) {
		return !view.canScrollVertically(1);
	}
}
