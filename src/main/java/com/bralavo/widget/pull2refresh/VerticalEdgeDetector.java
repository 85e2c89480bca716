/*
 * Exposes EdgeDetector's static top and bottom edge checks as instance methods for a given view.
 */
package com.bralavo.widget.pull2refresh;

import android.view.View;

import com.bralavo.pro.EdgeDetector;

public class VerticalEdgeDetector extends EdgeDetector {

	public boolean isBottomEdgeVisible(View view) {
		return EdgeDetector.detectBottomEdge(view);
	}

	public boolean isTopEdgeVisible(View view) {
		return EdgeDetector.detectTopEdge(view);
	}
}
