package com.bralavo.components;

import android.app.Application;
import android.text.TextUtils;

import com.bralavo.pro.LibraryConfig;
import com.bralavo.pro.LibraryManager;

/**
 * Registration must run before components that use LibraryManager; UrlImageCache.Default reads the
 * application from it when constructed.
 */
public class BralaVoLib {
	private BralaVoLib(){
	}
	
	/**
	 * @return the resource prefix (branding) used for the library.
	 */
	public static String getResourcePrefix() {
		return LibraryManager.getBranding();
	}

	/**
	 * Registers the application with the library.  No branding will be used.
	 * @param app The Application on which this library will be used
	 */
	public static void register(Application app) {
		// All overloads funnel into the three-argument form with null for omitted values.
		register(app, null);
	}
	
	/**
	 * Registers the application with the library.
	 * @param app The Application on which this library will be used
	 * @param brand [optional] the branding to set
	 */
	public static void register(Application app, String brand) {
		register(null, app, brand);
	}

	/**
	 * Registers the application with the library.  No branding will be used.
	 *
	 * @param context optional value passed on to the library manager
	 * @param app The Application on which this library will be used
	 */
	public static void register(String context, Application app) {
		register(context, app, null);
	}

	/**
	 * Registers the application with the library.
	 * @param context optional value passed on to the library manager
	 * @param app The Application on which this library will be used
	 * @param brand [optional] the branding to set
	 */
	public static void register(String context, Application app, String brand) {
		LibraryManager manager = LibraryManager.initialize(app, new LibraryConfig(), context);
		// A null or empty brand leaves the manager's branding unchanged.
		if (!TextUtils.isEmpty(brand)) {
			manager.setBranding(brand);
		}
	}
	
	
}
