package com.bralavo.pro;

/**
 * The current session of the library: the services of the registration.
 */
public final class Session {

	private Session() {
	}

	public static Task currentTask() {
		return LibraryManager.getServices();
	}
}
