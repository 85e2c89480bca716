package com.bralavo.pro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public final class DisplayUtils {

	static private Display defaultDisplay;

	static private final DisplayMetrics displayMetrics = 
			new DisplayMetrics();

	static private final StringBuilder keyBuilder = new StringBuilder();

	static public float getDensity() {
		DisplayMetrics metrics = getDisplayMetrics();
		return metrics == null ? 1f : metrics.density;
	}

	static public int dpToPx(int dp) {
		return (int)((dp * getDensity()) + 0.5f);
	}

	static public Drawable getDrawableByName(String name) {
		return getDrawableById(getDrawableResourceId(name));
	}

	static public Drawable getDrawableById(int id) {
		return LibraryManager.getApplication().getResources().
				getDrawable(id);
	}

	static public int getAttrResourceId(String name) {
		return GraphicCacheProvider.getGraphicCache().getAttrResourceId(name);
	}

	static public int getDimenResourceId(String name) {
		return GraphicCacheProvider.getGraphicCache().getDimenResourceId(name);
	}	

	static public int getDisplayHeight() {
		Display display = getDefaultDisplay();
		return (display == null ? 0 : display.getHeight());
	}

	static public int getColorResourceId(String name) {
		return GraphicCacheProvider.getGraphicCache().getColorResourceId(name);
	}

	static public int getDisplayWidth() {
		Display display = getDefaultDisplay();
		return display == null ? 0 : display.getWidth();
	}

	static public int getRawResourceId(String name) {
		return GraphicCacheProvider.getGraphicCache().getRawResourceId(name);
	}

	static public int getStyleResourceId(String name) {
		return GraphicCacheProvider.getGraphicCache().getStyleResourceId(name);
	}

	static public int getDrawableResourceId(String name) {
		return GraphicCacheProvider.getGraphicCache().getDrawableResourceId(name);
	}

	static public Display getDefaultDisplay() {
		if (defaultDisplay == null) {
			Context app = LibraryManager.getApplication();
			WindowManager manager = 
					(WindowManager)app.getSystemService(Context.WINDOW_SERVICE);
			if (manager != null) {
				defaultDisplay = manager.getDefaultDisplay();
			}
		}
		return defaultDisplay;
	}

	static public DisplayMetrics getDisplayMetrics() {
		Display display = getDefaultDisplay();
		if (display != null) {
			display.getMetrics(displayMetrics);
		}
		return displayMetrics;
	}

	static public int getLayoutResourceId(String name) {
		return GraphicCacheProvider.getGraphicCache().getLayoutResourceId(name);
	}

	static public int getIdResource(String name) {
		return GraphicCacheProvider.getGraphicCache().getIdResource(name);
	}

	static public int getStringResourceId(String name) {
		return GraphicCacheProvider.getGraphicCache().getStringResourceId(name);
	}

	static public int getAnimationResourceId(String name) {
		return GraphicCacheProvider.getGraphicCache().getAnimResourceId(name);
	}

	static public String getMetaDataString(String name) {
		Context context = LibraryManager.getApplication();
		String meta = null;
		try {
			PackageManager manager = context.getPackageManager();
			ApplicationInfo info = 
					manager.getApplicationInfo(LibraryManager.
							getPackageName2(), PackageManager.GET_META_DATA);
			meta = info.metaData.getString(name);		
		} catch (PackageManager.NameNotFoundException  e) { 
		} catch (NullPointerException e) { }
		return meta;
	}

	static public String getStringById(int id) {
		return LibraryManager.getApplication().getResources().getString(id);
	}

	static public boolean isPortrait() {
		Context app = LibraryManager.getApplication();
		return app.getResources().getConfiguration().orientation == 
				Configuration.ORIENTATION_PORTRAIT;
	}

	static public int getTouchSlop() {
		Context app = LibraryManager.getApplication();
		return ViewConfiguration.get(app).getScaledTouchSlop();
	}

	static public int getMinFlingVelocity() {
		Context app = LibraryManager.getApplication();
		return ViewConfiguration.get(app).getScaledMinimumFlingVelocity();
	}

	static public int getMaxFlingVelocity() {
		Context app = LibraryManager.getApplication();
		return ViewConfiguration.get(app).getScaledMaximumFlingVelocity();
	}

	static public String prefixWithAppName(String key) {
		String branding = LibraryManager.getBranding();
		if (!TextUtils.isEmpty(branding)) {
			keyBuilder.setLength(0);
			key = keyBuilder.append(branding).append("_").append(key).toString();
		}
		return key;
	}
}
