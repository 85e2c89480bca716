package com.bralavo.core.components;

import android.app.Application;

import com.bralavo.internal.core.DefaultAppInfo;
import com.bralavo.internal.core.BralaVoCore;
import com.bralavo.internal.core.SessionFactory;

/**
 * Registers the core utilities with the app.
 */
public class BralaVoLibrary {

	private BralaVoLibrary() {
	}

	/**
	 * The brand comes first here, unlike in BralaVoLib.register, where it is last.
	 */
	public static void register(String brand, Application app) {
		BralaVoCore.init(app, new SessionFactory(new DefaultAppInfo()), brand);
	}
}
