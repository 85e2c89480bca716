package com.bralavo.core.components.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtil {

	private ResourceUtil() {
		// No public constructor for Utility Classes
	}

	/**
	 * Convert a dp or dip value to an equivalent pixel value.  This should always be used for dynamic
	 * layout sizes.
	 * @param context cannot be null.
	 */
	public static float convertDpToPx(Context context, float value) {
		// For example, 16 dp at density 2.0 gives 32.0 px; callers round the float as needed.
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				value,
				context.getResources().getDisplayMetrics());
	}

	public static String getAppStoreInstallerPackage(Context context) {
		// Can return null, e.g. for apps installed outside a store.
		return context.getPackageManager().getInstallerPackageName(context.getPackageName());
	}

	public static int getAppVersionCode(Context context) {
		// -1 means the package info was not found.
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			//ignore
		}
		return versionCode;
	}

	public static String getAppVersionName(Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			//ignore
		}
		return versionName;
	}

	/**
	 * Get a Bitmap from an asset.
	 * @param context the context to use (can be an application context.
	 * @param assetPath path/file name of the asset
	 * @throws IOException if the file is not found or there is no data to be read.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String assetPath) throws IOException {
		// The asset stream is not closed here. Undecodable data returns null rather than throwing.
		return BitmapFactory.decodeStream(context.getAssets().open(assetPath));
	}
	/**
	 * Query the system packages via the Package Manager to check if the app is installed
	 * or at least has a launch intent.
	 *
	 * @param packageName the package name to query
	 *
	 * @return true if the package is installed and has launchable activity
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		// Packages without a launchable activity count as not installed.
		return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}                                       

	/**
	 * Get the full contents of a file.
	 * @param context the context to use.
	 * @param assetPath the path/filename of the asset to read
	 * @return the contents of the file as a String
	 */
	public static String readAssetFile(Context context, String assetPath) throws IOException {
		return readInputStream(context.getAssets().open(assetPath));
	}

	/**
	 * Reads in 1024-byte chunks until end of stream and closes the stream only on success.
	 * toString() decodes with the platform default charset.
	 */
	private static String readInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int i;
		byte[] buffer = new byte[1024];
		while ((i = is.read(buffer)) != -1) {
			bo.write(buffer, 0, i);
		}
		bo.close();
		is.close();
		return bo.toString();
	}

	/**
	 * Get the full contents of a raw resource given an id.
	 * @param context the context to use.
	 * @param resId the resource id of the raw item to read
	 * @return the contents of the file as a String
	 */
	public static String readRawText(Context context, int resId) throws IOException {
		return readInputStream(context.getResources().openRawResource(resId));
	}
}
