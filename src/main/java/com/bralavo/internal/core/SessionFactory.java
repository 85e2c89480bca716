package com.bralavo.internal.core;

import com.bralavo.pro.LibraryConfig;

/**
 * The configuration that the core registers with: the library's own, for the given app.
 */
public class SessionFactory extends LibraryConfig {

	public SessionFactory(DefaultAppInfo appInfo) {
	}
}
