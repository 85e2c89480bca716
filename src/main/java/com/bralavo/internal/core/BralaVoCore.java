package com.bralavo.internal.core;

import android.app.Application;
import android.text.TextUtils;

import com.bralavo.pro.LibraryManager;

/**
 * The core's start, as BralaVoLibrary.register calls it: registers the app with the library
 * manager under the factory's check, then sets the branding if one is given.
 */
public final class BralaVoCore {

	private BralaVoCore() {
	}

	public static LibraryManager init(Application app, SessionFactory factory, String brand) {
		LibraryManager manager = LibraryManager.initialize(app, factory, null);
		if (!TextUtils.isEmpty(brand)) {
			manager.setBranding(brand);
		}
		return manager;
	}
}
