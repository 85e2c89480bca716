package com.bralavo.core.components.ui;

import android.graphics.Paint;

/**
 * Defines the interface that all classes implementing effects must implement.
 */
public interface EffectLayoutInterface {
	/**
	 * Get the Paint used for the effect.
	 * @return the paint.
	 */
	public Paint getEffectPaint();

	/**
	 * Set the Paint used for the effect.
	 * @param effectPaint the paint to use to apply the effect.
	 */
	public void setEffectPaint(Paint effectPaint);
}
