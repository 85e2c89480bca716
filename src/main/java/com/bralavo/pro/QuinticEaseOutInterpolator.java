/*
 * Eases out with (t - 1)^5 + 1: input 0.5 gives 0.96875.
 */
package com.bralavo.pro;

import android.view.animation.Interpolator;

public class QuinticEaseOutInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		float t = input - 1.0f;
		return t * t * t * t * t + 1.0f;
	}
}
