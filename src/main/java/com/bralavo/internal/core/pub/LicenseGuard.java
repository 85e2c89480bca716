package com.bralavo.internal.core.pub;

import com.bralavo.pro.Task;

/**
 * Runs the task that LicenseCheck answered (the first argument) for a view's call.
 */
public final class LicenseGuard {

	private LicenseGuard() {
	}

	public static void guardedCall(int code, Class<?> type, Object target, Object[] args) {
		((Task) args[0]).perform();
	}
}
