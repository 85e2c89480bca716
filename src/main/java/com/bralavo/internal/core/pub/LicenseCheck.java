package com.bralavo.internal.core.pub;

/**
 * The library's licence check for its effect layouts. It is not joined to the library's start
 * yet, so it refuses every call.
 */
public final class LicenseCheck {

	private LicenseCheck() {
	}

	public static Object check(int id, Class<?> type, Object target, Object[] args) {
		throw new IllegalStateException("The library is not licensed");
	}
}
