package com.bralavo.internal.core.pub;

import com.bralavo.pro.Session;

/**
 * The licence check of the core's views: its answer is the task of the library's registration.
 */
public final class LicenseCheck {

	private LicenseCheck() {
	}

	public static Object check(int code, Class<?> type, Object target, Object[] args) {
		return Session.currentTask();
	}
}
