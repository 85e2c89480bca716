package com.bralavo.pro;

import android.view.View;
import android.view.ViewGroup;

public class ViewGeometry {
	
	static public int getCenterX(View v) {
		return v.getLeft() + (v.getWidth() / 2);
	}
	
    static public void replaceView(ViewGroup container, 
			View oldView, View newView) {
		
		if (null != container && oldView != newView) {
			if (null != oldView) {
				container.removeView(oldView);
			}
			if (null != newView) {
				container.addView(newView);
			}
		}
	}
    
    static public void replaceViewWithParams(ViewGroup container, 
			View oldView, View newView, ViewGroup.LayoutParams params) {
		
		if (null != container && oldView != newView) {
			if (null != oldView) {
				container.removeView(oldView);
			}
			if (null != newView) {
				if (null != params) {
					container.addView(newView, params);
				} else {
					container.addView(newView);
				}
			}
		}
	}
}
