/*
 * One reset hook; ShimmerDrawable uses it to stop animation and drop its bitmaps.
 */
package com.bralavo.pro;

public interface Resettable {
	void reset();	
}
