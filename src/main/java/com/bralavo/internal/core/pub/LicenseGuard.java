package com.bralavo.internal.core.pub;

/**
 * Runs a call of the library's effect layouts behind its licence check. It is not joined to the
 * library's start yet, so it refuses every call.
 */
public final class LicenseGuard {

	private LicenseGuard() {
	}

	public static void guardedCall(int id, Class<?> type, Object target, Object[] args) {
		throw new IllegalStateException("The library is not licensed");
	}
}
