package com.bralavo.pro;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

public class ViewHelper {
	
	@TargetApi(11)
	static public boolean isCanvasHardwareAccelerated(Canvas canvas) {
		return canvas.isHardwareAccelerated();
	}
	
	@TargetApi(11)
	static public boolean isViewHardwareAccelerated(View v) {
		return v.isHardwareAccelerated();
	}
	
	@TargetApi(12)
	static public void buildViewLayer(View v) {
		v.buildLayer();
	}
	
	@TargetApi(11)
	static public int getLayerType(View v) {
		return v.getLayerType();
	}
	
	static public boolean isSdkAtLeast(int minSdk) {
		return (Build.VERSION.SDK_INT >= minSdk);
	}
	
	static public boolean isHoneycombOrLater() {
		return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
	}
	
	static public boolean isJellyBeanOrLater() {
		return isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN);
	}
	
	@TargetApi(11)
	static public void smoothScrollListToPosition(ListView list, 
			int position, int offset) {
		list.smoothScrollToPositionFromTop(position, offset);
	}
	
	@TargetApi(16)
	static public void postViewOnAnimation(View v, Runnable r) {
		v.postOnAnimation(r);
	}
	
	@TargetApi(11)
	static public void setViewLayerType(View v, int layerType, Paint paint) {
		v.setLayerType(layerType, paint);
	}
	
	@TargetApi(11)
	static public void setViewTranslationX(View v, int xOffset) {
		v.setTranslationX(xOffset);
	}
	
	@TargetApi(11)	
	static public void setViewAlpha(View v, float alpha) {
		v.setAlpha(alpha);
	}
}
