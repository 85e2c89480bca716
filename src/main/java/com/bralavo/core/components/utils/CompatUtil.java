package com.bralavo.core.components.utils;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

public class CompatUtil {
	private CompatUtil() {
		// Private constructor to prevent instantiation and inheritance
	}

	/**
	 * Wrapper for { @link View#getLayerType() }.
	 *
	 * @return Returns LAYER_TYPE_SOFTWARE if API level 10 or below.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static int api11_getLayerType(View view) {
		if (CompatUtil.hasHoneycomb()) {
			return view.getLayerType();
		} else {
			// Views before API 11 have no layer API; software matches how they draw.
			return View.LAYER_TYPE_SOFTWARE;
		}
	}
	/**
	 * Wrapper for { @link Canvas#isHardwareAccelerated() }.
	 *
	 * @return True if drawing should be hardware accellerated, false otherwise.
	 * Returns false if API level 10 or below.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static boolean api11_isHardwareAccelerated(Canvas canvas) {
		return CompatUtil.hasHoneycomb() && canvas.isHardwareAccelerated();
	}

	/**
	 * Wrapper for { @link View#isHardwareAccelerated() }.  *
	 * @return returns true if the View is attached to a window and rendered in hardware.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static boolean api11_isHardwareAccelerated(View view) {
		// No level check here; call only on API 11 or higher.
		return view.isHardwareAccelerated();
	}

	/**
	 * Wrapper for { @link View#setAlpha(float) }.  No effect if API level 10 or below. *
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void api11_setAlpha(View view, float alpha) {
		if (CompatUtil.hasHoneycomb()) {
			view.setAlpha(alpha);
		}
	}

	/**
	 * Wrapper for { @link View#setLayerType(int, android.graphics.Paint) }.
	 * Does nothing if API level 10 or below.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void api11_setLayerType(View view, int mode, Paint paint) {
		if (CompatUtil.hasHoneycomb()) {
			view.setLayerType(mode, paint);
		}
	}

	/**
	 * Wrapper for { @link View#setTranslationX(float) }.
	 * Does nothing if API level 10 or below.
	 */

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void api11_setTranslationX(View view, int x) {
		if (CompatUtil.hasHoneycomb()) {
			// The int is widened to float, so only whole-pixel offsets are possible.
			view.setTranslationX(x);
		}
	}

	/**
	 * Wrapper for { @link ListView#smoothScrollToPositionFromTop(int,int) }.
	 * Does nothing if version is API level 10 or below.
	 */

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void api11_smoothScrollToPositionFromTop(ListView listView, int pos, int offset) {
		if (CompatUtil.hasHoneycomb()) {
			listView.smoothScrollToPositionFromTop(pos, offset);
		}
	}

	/**
	 * Builds a layer.
	 * Does nothing if version is API level 11 or below.
	 */

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static void api12_buildLayer(View v) {
		// buildLayer needs API 12, one level above the Honeycomb check used elsewhere.
		if (CompatUtil.hasApiLevel(Build.VERSION_CODES.HONEYCOMB_MR1)) {
			v.buildLayer();
		}
	}

	/**
	 * Wrapper for {@link View#postOnAnimation(Runnable)}.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void api16_postOnAnimation(View view, Runnable r) {
		// Below API 16 the runnable is dropped, not run, so callers that need it must post it
		// another way.
		if (hasApiLevel(Build.VERSION_CODES.JELLY_BEAN)) {
			view.postOnAnimation(r);
		}
	}

	/**
	 * Query if the device is running the given Android API Level or higher.
	 * @return true if the SDK version is >= apiLevel
	 */
	public static boolean hasApiLevel(int apiLevel) {
		return android.os.Build.VERSION.SDK_INT >= apiLevel;
	}
	public static boolean hasHoneycomb() { return hasApiLevel(Build.VERSION_CODES.HONEYCOMB); }
	public static boolean hasJellyBean() { return hasApiLevel(Build.VERSION_CODES.JELLY_BEAN); }
	public static boolean isApiLevel(int apiLevel) {
		// An exact match, unlike the >= test in hasApiLevel.
		return android.os.Build.VERSION.SDK_INT == apiLevel;
	}
}
