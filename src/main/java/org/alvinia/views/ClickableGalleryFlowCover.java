/*
 * A gallery cover that forwards every touch event to its selected child after its own touch
 * handling, so the image buttons on the centered card can respond to taps. The selected child must
 * be a DafCardView, or the cast throws ClassCastException.
 */
package org.alvinia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bralavo.ui.widgets.gallery.GalleryFlowCover;

public class ClickableGalleryFlowCover extends GalleryFlowCover  {

	public ClickableGalleryFlowCover(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClickableGalleryFlowCover(Context context, AttributeSet attrs) {
	    super(context, attrs);
    }

	public ClickableGalleryFlowCover(Context context) {
	    super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gallery handles the event first, and its result is the one returned; the card's
		// reaction never changes it.
		boolean res = super.onTouchEvent(event);
		
		// Check if this was a click on the "chained" control
		if (null != getSelectedView()) {
			((DafCardView)getSelectedView()).dispatchManualTouchEvent(event);
		}
		
		return res;
	}

}
